/*
 * Keeps the current flows and screens in two maps keyed by string, built from a response JSON that
 * comes from the network, the database cache or bundled asset defaults. The constructor fills the
 * maps from the latest cached response, or from asset defaults when there is none.
 * handleLaunchResponse first stores each screen's json_data under its json_version, then parses.
 * Later responses that omit json_data can then be filled from that store. parseResponseData builds
 * a flow map and a screen map, swaps them in, then links each flow to its ordered screens and each
 * screen back to its flow. Live-edit bus events merge partial JSON into a held screen's parsed
 * JSON in place.
 */
package com.peltavio.internal.manager;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import com.peltavio.internal.database.RemoteDataManager;
import com.peltavio.internal.exception.PMRIllegalStateException;
import com.peltavio.internal.model.Flow;
import com.peltavio.internal.model.Screen;
import com.peltavio.internal.utils.CommonUtils;
import com.peltavio.internal.utils.JsonUtils;
import com.peltavio.internal.utils.liveedit.PartialScreenUpdateLiveEditMessage;
import com.peltavio.internal.utils.log.PrimerLog;
import com.squareup.otto.Subscribe;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class FlowManager {

    /**
     * Flow data from response Json
     */
    public static final String KEY_FLOW = "flow";

    /**
     * All Screen data from response Json
     */
    public static final String KEY_SCREENS = "splash_screen";

    private static final String TAG = "FlowManager";
    private static final String KEY_METADATA = "metadata";
    /**
     * Top-level key in the asset defaults whose object maps screen keys to screen JSON bodies;
     * loadLocalDefaultData copies each body into the matching screen's json_data.
     */
    private static final String KEY_SPLASH = "splash";
    private final PrimerAssetManager mPrimerAssetManager;

    /**
     * Replaced as a whole by parseResponseData rather than edited; read through the synchronized
     * getters.
     */
    Map<String, Flow> mFlowMap = new ArrayMap<String, Flow>();
    /**
     * Besides serving lookups, the current map is the reuse source for createScreenMap, so it must
     * still hold the previous screens while a new map is built.
     */
    Map<String, Screen> mScreenMap = new ArrayMap<String, Screen>();
    private final RemoteDataManager mRemoteDataManager;
    UserManager mUserManager;
    AttributionManager mAttributionManager;

    public FlowManager(RemoteDataManager remoteDataManager, PrimerAssetManager primerAssetManager,
                       UserManager userManager, AttributionManager attributionManager) {
        mRemoteDataManager = remoteDataManager;
        mPrimerAssetManager = primerAssetManager;
        mUserManager = userManager;
        mAttributionManager = attributionManager;

        PrimerLog.d(TAG, "Creating FlowManager");

        // A JSONException here is only logged, so construction still succeeds and the maps may
        // stay empty until handleLaunchResponse runs.
        try {
            initCachedData();
        } catch (JSONException e) {
            PrimerLog.e(TAG, "Exception trying load cache/local data", e);
        }
    }

    /**
     * Each key of allFlowJson is a flow key whose value must be a JSON object; getJSONObject
     * throws JSONException for any other value, which aborts the whole parse.
     */
    public Map<String, Flow> createFlowMap(LoadedFrom from, JSONObject allFlowJson) throws JSONException {
        Iterator iter = allFlowJson.keys();
        String key;

        Map<String, Flow> flowMap = new ArrayMap<String, Flow>();
        while (iter.hasNext()) {
            key = (String) iter.next();
            JSONObject flowJson = allFlowJson.getJSONObject(key);
            Flow flow = new Flow(key, flowJson, from);
            Flow prev = flowMap.put(key, flow);
            PrimerLog.d(TAG, "Flow: " + (prev != null ? "overriding" : "inserting")
                    + " key %s into Flow map, flow = %s", key, flow);
        }
        return flowMap;
    }

    /**
     * Creates the Screen Map. It also handles the parsing of
     * our screen data as well. We try to save off data for
     * screens we have already created
     *
     * @throws JSONException
     */
    public Map<String, Screen> createScreenMap(JSONObject allScreensJson) throws JSONException {
        Iterator iter = allScreensJson.keys();
        String key;

        Map<String, Screen> screenMap = new ArrayMap<String, Screen>();
        PrimerLog.d(TAG, "createScreenMap()");
        while (iter.hasNext()) {
            key = (String) iter.next();
            JSONObject screenObj = allScreensJson.getJSONObject(key);
            // json_version is required: getString throws JSONException when it is absent, ending
            // the parse for every screen.
            String jsonVersion = screenObj.getString("json_version");
            String jsonData = screenObj.optString("json_data", null);

            // Reuse happens only when the held screen has the same version, compared ignoring
            // case, and already has parsed JSON. For example, held "v3" and incoming "V3" keep the
            // existing Screen object, including any live-edit merges applied to it.
            Screen screen = mScreenMap.get(key);
            if (screen != null && jsonVersion.equalsIgnoreCase(screen.getJsonVersion())) {
                // check FM master map to see if we already have a Screen
                // parsed out with the matching JSON version.
                if (screen.getJsonScreen() != null) {
                    PrimerLog.d(TAG, "createScreenMap() - We already have a screen created " +
                            "in the FM map for key %s with json version %s", key, jsonVersion);
                    screenMap.put(key, screen);
                    continue;
                }
            }

            // Missing or empty json_data is looked up in the store by version. When found, it is
            // written back into screenObj (mutating the caller's JSON), so the Screen constructor
            // below reads it like inline data.
            if (TextUtils.isEmpty(jsonData)) {
                PrimerLog.d(TAG, "createScreenMap() - Screen: does not contain the json_data. going to check our cache");
                jsonData = mRemoteDataManager.getJsonDataForVersion(jsonVersion);
                if (!TextUtils.isEmpty(jsonData)) {
                    screenObj.put("json_data", jsonData);
                }
            }

            // has() is true even for an empty inline json_data string. When no data is inline or
            // stored, the exception aborts the whole map, and parseResponseData then keeps the
            // previous maps.
            if (screenObj.has("json_data")) {
                screen = new Screen(key, screenObj);
                PrimerLog.d(TAG, "Screen: inserting screen key %s into Screen map, screen = %s. " +
                        "json version = %s", key, screen, jsonVersion);
                screenMap.put(key, screen);
            } else {
                throw new PMRIllegalStateException(
                        "flow response is missing jsonData, and DB does NOT contain it for key = " + key);
            }
        }
        return screenMap;
    }

    /**
     * Lists the json_version of each held screen whose JSON body is in the store. Two screens
     * sharing a version add it twice.
     */
    public JSONArray getCachedScreenVersions() {
        JSONArray jsonArray = new JSONArray();
        for (Screen screen : mScreenMap.values()) {
            String jsonVersion = screen.getJsonVersion();
            if (mRemoteDataManager.hasJsonForVersion(jsonVersion)) {
                jsonArray.put(screen.getJsonVersion());
            }
        }
        return jsonArray;
    }

    /**
     * Gets a flow object from the map of Flow objects that we currently have.
     *
     * @param flowKey the key that represents a Flow object
     * @return a Flow object, or null if one could not be retrieved
     */
    public synchronized Flow getFlow(String flowKey) {
        Flow flow = null;

        if (flowKey != null) {
            flow = mFlowMap.get(flowKey);
        }

        return flow;
    }

    public synchronized Screen getScreenForKey(String screenKey) {
        Screen s = null;
        if (screenKey != null) {
            s = mScreenMap.get(screenKey);
        }

        return s;
    }

    /**
     * Linear scan comparing names ignoring case; the first match in the map's iteration order
     * wins. An empty or null name returns null.
     */
    public synchronized Screen getScreenForName(String screenName) {
        Screen returnScreen = null;
        if (!TextUtils.isEmpty(screenName)) {
            Collection<Screen> allScreens = mScreenMap.values();
            for (Screen screen : allScreens) {
                if (screenName.equalsIgnoreCase(screen.getName())) {
                    returnScreen = screen;
                    break;
                }
            }
        }
        return returnScreen;
    }

    /**
     * Persisting runs first, so every inline json_data is stored by version even if parsing later
     * throws. Synchronized with the getters, so they never run while the maps are being replaced.
     */
    public synchronized void handleLaunchResponse(JSONObject allFlowJsonData) throws JSONException {
        persistScreenJsonData(allFlowJsonData);
        parseResponseData(allFlowJsonData, LoadedFrom.NETWORK);
    }

    /**
     * Merge in the partial json updates. This can be a difficult task considering that
     * we have no guarantee that the json sections we will modify the Screen's Json TO
     * will have those values in the live edit messages.
     */
    @Subscribe
    public void handlePartialScreenUpdates(PartialScreenUpdateLiveEditMessage event) {
        // Not synchronized: it reads the screen through getScreenForKey and then edits that
        // screen's JSON object directly, outside the lock.
        PrimerLog.d("FlowManager-LiveEdit", "got message == %s", event);
        String key = event.getKey();
        Screen screen = getScreenForKey(key);
        if (screen == null) {
            PrimerLog.d("FlowManager-LiveEdit", "No screen found in Flow manager with key == " + key);
        } else {
            boolean foundMatch = false;
            PrimerLog.d("FlowManager-LiveEdit", "Will update the Json for screen with key == " + key);
            JSONObject screenJson = screen.getJsonScreen();
            Iterator allJsonKeys;
            try {
                String actionDataStr = event.getActionDataString();
                JSONObject actionDataObj = new JSONObject(actionDataStr);
                // Each key of "targets" names an element; its value is merged into a child of a
                // top-level object in the screen JSON. For example, targets {"title": {...}}
                // applied to screen JSON {"header": {"title": {...}}} merges into header.title.
                // The search goes only that one level deep.
                JSONObject targetsObj = actionDataObj.optJSONObject("targets");
                if (targetsObj != null) {
                    allJsonKeys = targetsObj.keys();
                    String targetKey;
                    while (allJsonKeys.hasNext()) {
                        targetKey = (String) allJsonKeys.next();
                        // Reset for each target, so each target is merged into at most the first
                        // matching element found.
                        foundMatch = false;
                        JSONObject jsonTargetObject = targetsObj.getJSONObject(targetKey);
                        Iterator allScreenJsonKeys = screenJson.keys();
                        while (allScreenJsonKeys.hasNext()) {
                            Object jsonObj = screenJson.get((String) allScreenJsonKeys.next());
                            if (jsonObj instanceof JSONObject) {
                                JSONObject jsonObjectToUpdate = (JSONObject) jsonObj;
                                Iterator elementKeys = jsonObjectToUpdate.keys();
                                while (elementKeys.hasNext()) {
                                    String jsonKey = (String) elementKeys.next();
                                    if (jsonKey.equalsIgnoreCase(targetKey)) {
                                        PrimerLog.d("FlowManager-LiveEdit", "found target json with key == "
                                                + jsonKey + " . Will udpate the Screen's Json");
                                        // getJSONObject throws if the matching value is not an
                                        // object. The catch below then stops processing later
                                        // targets, but earlier merges stay applied.
                                        jsonObjectToUpdate = jsonObjectToUpdate.getJSONObject(jsonKey);
                                        JsonUtils.deepMerge(jsonTargetObject, jsonObjectToUpdate);
                                        foundMatch = true;
                                        break;
                                    }

                                }
                            }
                            if (foundMatch) {
                                break;
                            }
                        }
                    }
                } else {
                    PrimerLog.d("FlowManager-LiveEdit", "no targets found in live edit message");
                }
            } catch (Throwable t) {
                PrimerLog.e(TAG, "exception trying to merge in partial json changes", t);
            }
        }
    }

    /**
     * A flow's screen order follows its getScreenKeys list; keys with no screen in screenMap are
     * skipped. A screen listed by several flows ends up pointing at whichever flow is visited
     * last.
     */
    public void hookUpScreenToFlow(Map<String, Flow> flowMap, Map<String, Screen> screenMap) {
        for (Flow flow : flowMap.values()) {
            List<String> screenKeys = flow.getScreenKeys();
            List<Screen> listOfScreens = new LinkedList<Screen>();
            for (String key : screenKeys) {
                if (screenMap.containsKey(key)) {
                    Screen screen = screenMap.get(key);
                    listOfScreens.add(screen);
                    screen.setFlow(flow);
                }
            }
            flow.setScreens(listOfScreens);
        }
    }

    /**
     * Load all the cached and default flow data into the Map objects
     *
     * @throws JSONException
     */
    void initCachedData() throws JSONException {
        // first, try and load the latest response from our table
        Pair<Long, JSONObject> flowsRow = mRemoteDataManager.getLatestFlowResponse();
        // A null row means nothing was ever cached, so the bundled defaults are the only source.
        if (flowsRow == null) {
            PrimerLog.d(TAG, "We do not have a cached response in the DB. will try and load local defaults");
            loadLocalDefaultData();
        } else {
            PrimerLog.d(TAG, "We have a cached response in the DB. will try and load local defaults");
            JSONObject fullResponseJson = flowsRow.second;
            if (fullResponseJson == null) {
                PrimerLog.e(TAG, "No response Json found in cache");
            } else {
                PrimerLog.d(TAG, "Loaded cached response JSON");
                // Flows and screens are parsed before the user manager reads the same JSON, and
                // attribution variables are refreshed last.
                parseResponseData(fullResponseJson, LoadedFrom.CACHE);
                mUserManager.parseCachedData(fullResponseJson);
                mAttributionManager.updateDynamicVariableData();
            }
        }
    }

    synchronized void loadLocalDefaultData() throws JSONException {
        JSONObject defaultJson = mPrimerAssetManager.getDefaultJsonResponse();
        if (defaultJson == null) {
            PrimerLog.w(TAG, "No local defaults Json found in assets");
        } else {
            // Defaults keep their screens under metadata, unlike network responses, so they are
            // copied to the top level below.
            JSONObject metdataJson = defaultJson.optJSONObject(KEY_METADATA);
            if (metdataJson == null) {
                PrimerLog.w(TAG, "No local defaults Json found in assets");
            } else {
                // If this is null, put(KEY_SCREENS, null) removes the key instead of storing it,
                // and the check below skips parsing.
                JSONObject screensJsonObj = metdataJson.optJSONObject(KEY_SCREENS);
                // create a top level screens object so that we can call parse()
                defaultJson.put(KEY_SCREENS, screensJsonObj);

                JSONObject splashJsonObj = defaultJson.optJSONObject(KEY_SPLASH);
                if (splashJsonObj != null && screensJsonObj != null) {
                    JSONObject scrJSonObj;
                    Iterator iter = splashJsonObj.keys();
                    while (iter.hasNext()) {
                        String scrKey = (String) iter.next();
                        JSONObject splashScrObj = splashJsonObj.getJSONObject(scrKey);
                        // Splash entries without a matching screen are ignored. A matched splash
                        // body is stored as a JSON object, not a string; createScreenMap's
                        // optString still yields its text, so it counts as present.
                        JSONObject dataJsonObj = screensJsonObj.optJSONObject(scrKey);
                        // it's not necessary that each one of these have screens
                        // defined in our Json
                        if (dataJsonObj != null && splashScrObj != null) {
                            dataJsonObj.put("json_data", splashScrObj);
                        }
                    }
                    // Defaults are parsed only when a splash object and screens exist; otherwise
                    // both maps stay empty.
                    parseResponseData(defaultJson, LoadedFrom.ASSETS);
                }
            }
        }
    }

    /**
     * Shared by all three sources. `from` only tags the created Flow objects, while the screen
     * path is the same for every source.
     */
    void parseResponseData(JSONObject allFlowJson, LoadedFrom from) throws JSONException {
        long start = System.currentTimeMillis();

        PrimerLog.d(TAG, "parseResponseData()");
        JSONObject flowsJsonObj = allFlowJson.optJSONObject(KEY_FLOW);
        JSONObject screensJsonObj = allFlowJson.optJSONObject(KEY_SCREENS);
        // Returning early leaves the current maps untouched, so a response lacking either section
        // does not clear them.
        if (flowsJsonObj == null || screensJsonObj == null) {
            PrimerLog.d(TAG, "parseResponseData() -no flows or screens defined in JSON response");
            return;
        }
        // Both maps are reassigned only once both are built, so a failure keeps the old pair;
        // createScreenMap still sees the old mScreenMap for reuse.
        Map<String, Flow> flowMap = createFlowMap(from, flowsJsonObj);
        mScreenMap = createScreenMap(screensJsonObj);
        mFlowMap = flowMap;

        // Linking runs after the swap. Screens reused from the old map are pointed at the new Flow
        // objects here, replacing links to the discarded flows.
        hookUpScreenToFlow(mFlowMap, mScreenMap);
        double duration = CommonUtils.calculateDurationFromStartTime(start);
        // The format prints seconds to two decimals, as returned by
        // calculateDurationFromStartTime.
        PrimerLog.d(TAG, "parseResponseData() - parsing flow took %.2f seconds", duration);
    }

    /**
     * Since we persist our screen data on a per Screen JSON schema version basis, persiste
     * the screen data under it's specific version number.
     *
     * @throws JSONException
     */
    void persistScreenJsonData(JSONObject allFlowJson) throws JSONException {
        PrimerLog.d(TAG, "persistScreenJsonData()");
        // Only the screens section is needed here; flows are not persisted by this method.
        JSONObject screensJsonObj = allFlowJson.optJSONObject(KEY_SCREENS);
        if (screensJsonObj == null) {
            PrimerLog.d(TAG, "persistScreenJsonData() - no flows or screens defined in JSON response");
            return;
        }

        Iterator iter = screensJsonObj.keys();
        while (iter.hasNext()) {
            String screenKey = (String) iter.next();
            JSONObject screenJson = screensJsonObj.getJSONObject(screenKey);

            // A screen without json_version throws here, stopping persistence of the remaining
            // screens. In handleLaunchResponse it also skips parsing.
            String jsonVersion = screenJson.getString("json_version");
            String screenJsonData = screenJson.optString("json_data", null);
            if (!TextUtils.isEmpty(screenJsonData)) {
                PrimerLog.d(TAG, "persistScreenJsonData() - Screen: %s JSON does contain 'json_data' so we will persist it with version %s",
                        screenKey, jsonVersion);
                // Data is stored under the version string, not the screen key, which is why
                // createScreenMap and getCachedScreenVersions look it up by version.
                mRemoteDataManager.saveScreenJson(jsonVersion, screenJsonData);
            } else {
                PrimerLog.d(TAG, "persistScreenJsonData() - Screen %s does not contain the json_data. nothing to persist", screenKey);
            }

        }
    }
}
