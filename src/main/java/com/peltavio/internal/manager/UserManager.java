/*
 * Keeps the current PrimerUser in memory, restores it from PrimerUserDataStore on construction,
 * and merges user properties into it from submission results, launch responses and background
 * syncs. Every PrimerUser built here gets this manager as its property change listener.
 * onPropertyChange writes the whole user back to the store, pushes property changes into the
 * dynamic variables and starts a sync when the name changes. Syncs run as a single tracked
 * SyncUserDataAsyncTask on the thread pool executor, and starting one cancels any still running.
 * Login rebuilds the user with a new ID and syncs; logout cancels the sync and clears the stored
 * data and the dynamic variables.
 */
package com.peltavio.internal.manager;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.peltavio.PrimerUser;
import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.events.deliverables.FacebookLoginEvent;
import com.peltavio.internal.events.deliverables.FacebookSignupEvent;
import com.peltavio.internal.events.deliverables.LoginEvent;
import com.peltavio.internal.events.deliverables.SignupEvent;
import com.peltavio.internal.model.ExperienceType;
import com.peltavio.internal.model.Screen;
import com.peltavio.internal.model.UserABNTest;
import com.peltavio.internal.network.PrimerEndpointClient;
import com.peltavio.internal.user.PrimerUserDataStore;
import com.peltavio.internal.user.PrimerUserPropertyChangeListener;
import com.peltavio.internal.user.SyncUserDataAsyncTask;
import com.peltavio.internal.user.UserDataSyncCallback;
import com.peltavio.internal.utils.PrimerUtils;
import com.peltavio.internal.utils.log.PrimerLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager implements PrimerUserPropertyChangeListener, UserDataSyncCallback {

    private static final String TAG = "UserManager";

    /**
     * These names are what onPropertyChange compares against; only the properties and name values
     * there lead to extra work beyond storing the user.
     */
    public static final String USER_PROPERTY_NAME = "name";
    public static final String USER_PROPERTY_PROPERTIES = "mProperties";
    public static final String USER_PROPERTY_AB_TESTS = "mABNTests";

    private final DynamicVariableManager mDynamicVariableManager;
    /**
     * Every constructor path overwrites this. Login, logout, launch-free variation updates replace
     * the object wholesale instead of mutating it.
     */
    private PrimerUser mPrimerUser = new PrimerUser(this);
    private final PrimerUserDataStore mDataStore;
    private final EventsManager mEventsManager;

    /**
     * Holds the newest sync task so a running one can be cancelled by a later sync or on logout.
     */
    private SyncUserDataAsyncTask mUserPropertiesSyncTask;

    final PrimerEndpointClient mEndpointClient;

    public UserManager(DynamicVariableManager dynamicVariableManager, PrimerUserDataStore userDataStore, PrimerEndpointClient endpointClient, EventsManager eventsManager) {

        this.mDynamicVariableManager = dynamicVariableManager;
        this.mEndpointClient = endpointClient;
        this.mDataStore = userDataStore;
        this.mEventsManager = eventsManager;

        // initialize the PrimerUser
        if (mDataStore.getUserProperties() != null) {
            // A stored properties object is taken as proof a user was persisted, so ID, name,
            // tests and last variation are restored together.
            mPrimerUser = new PrimerUser(mDataStore.getId(), mDataStore.getName(), mDataStore.getUserProperties(), mDataStore.getABNTests(), mDataStore.getLastViewedVariation(), this);
        } else {
            mPrimerUser = new PrimerUser(this);
        }
    }


    /**
     * Builds a map of string values from the given results, skipping null keys and values
     */
    private Map<String, String> normalizedUserProperties(Map<String, Object> results) {
        Map<String, String> userProperties = new HashMap<>();
        for (Map.Entry<String, Object> entry : results.entrySet()) {
            Object value = entry.getValue();
            if (entry.getKey() != null && value != null) {
                // Each kept value is turned into a string through PrimerUtils.getStringForObject,
                // because the properties map holds only strings.
                userProperties.put(entry.getKey(), PrimerUtils.getStringForObject(value));
            }
        }
        return userProperties;
    }

    /**
     * Entry point for sync responses. It merges with shouldSync false, so an answer from the
     * server does not start another sync by itself.
     */
    void appendProperties(JSONObject userProperties) {
        Iterator<String> keys = userProperties.keys();
        Map<String, String> mapUserProperties = new HashMap<>();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // A key that getString rejects is skipped, and the remaining keys are still
                // merged.
                mapUserProperties.put(key, userProperties.getString(key));
            } catch (JSONException e) {
                // Ignore key
            }
        }
        appendUserProperties(mapUserProperties, false);
    }

    public synchronized void appendUserProperties(Map<String, String> appendProperties, boolean shouldSync) {
        // Null or empty maps change nothing and never trigger a sync.
        if (appendProperties != null && appendProperties.size() >= 1) {
            mPrimerUser.appendUserProperties(appendProperties);

            if (shouldSync) {
                // Passes this manager as the UserDataSyncCallback, whose handlePropSyncResponse
                // below merges returned properties.
                syncUserData(UserManager.this);
            }
        }
    }

    public synchronized void updateLastViewedVariation(String variation) {
        // All other fields are copied from the current user and only the variation changes. The
        // new object is stored directly here rather than through onPropertyChange.
        mPrimerUser = new PrimerUser(mPrimerUser.getUserId(), mPrimerUser.getUserName(), mPrimerUser.getUserProperties(), mPrimerUser.getActiveABNTests(), variation, this);
        mDataStore.storeUserData(mPrimerUser);
    }

    public boolean isLoggedIn() {
        // Reads the persisted ID, not mPrimerUser, so this reflects what is in the store.
        return (mDataStore.getId() != null);
    }

    public JSONObject getAllUserProperties() {
        return mPrimerUser.getUserProperties();
    }

    public boolean isLoggedInLifetime() {
        // loginUser sets this to true; handleLogout here never sets it back.
        return mDataStore.isLoggedInLifetime();
    }

    /**
     * Replaces the current PrimerUser with one carrying the given user ID, stores it, marks the
     * user as logged in and syncs the user data asynchronously
     * @param userID the user ID given to us by the client to configure the PrimerUser object
     */
    public void loginUser(String userID) {
        PrimerLog.d(TAG, "loginUser");
        // A null ID leaves the user, the store and any sync untouched.
        if (userID != null) {
            mPrimerUser = new PrimerUser(userID, mPrimerUser.getUserName(), mPrimerUser.getUserProperties(), mPrimerUser.getActiveABNTests(), mPrimerUser.getLastViewedVariation(), this);

            // The user and the lifetime flag are stored before the sync starts, so they persist
            // even if that sync is later cancelled.
            mDataStore.storeUserData(mPrimerUser);
            mDataStore.storeLoggedInLifetime(true);

            syncUserData(UserManager.this);
        }
    }

    public void handleLogout() {
        PrimerLog.d(TAG, "handleLogout");
        // a sync still under way answers for the previous user: its answer is dropped
        if (mUserPropertiesSyncTask != null) {
            mUserPropertiesSyncTask.cancel(true);
        }
        // deleting the stored user data
        mDataStore.clearUserData();
        // clearing the internal dynamic variables
        mDynamicVariableManager.clear();

        // A blank user replaces the logged-out one, so later reads and property changes no longer
        // see the old user's data.
        mPrimerUser = new PrimerUser(this);
    }

    public void handleSubmissionResult(ExperienceType type, String userId, Screen fromScreen, Map<String, Object> results) {
        // first, append our current results object to our user properties so we
        // make sure we have all the previously entered fields available when we
        // log in
        appendUserProperties(normalizedUserProperties(results), false);

        // Without a user ID the results are still kept as properties, but no login happens and no
        // event is scheduled.
        if (userId != null) {
            loginUser(userId);

            // And last, schedule the user signup/login event
            if (ExperienceType.NewUser == type) {
                SignupEvent signupEvent;
                if (fromScreen == null) {
                    signupEvent = new SignupEvent();
                } else {
                    signupEvent = new SignupEvent(fromScreen);
                }
                mEventsManager.schedulePrimerEvent(signupEvent);
            } else if (ExperienceType.Login == type) {
                LoginEvent loginEvent;
                if (fromScreen == null) {
                    loginEvent = new LoginEvent();
                } else {
                    loginEvent = new LoginEvent(fromScreen);
                }
                mEventsManager.schedulePrimerEvent(loginEvent);
            }
        }
    }

    public void handleFacebookSubmissionResult(Map<String, Object> results, String userId, Screen fromScreen, boolean isSignup) {

        PrimerLog.d(TAG, "handleFacebookSubmissionResult() userID = %s, isSignup = %s", userId, isSignup);

        // Unlike handleSubmissionResult, the results are dropped entirely when userId is null.
        if (userId != null) {
            appendUserProperties(normalizedUserProperties(results), false);
            loginUser(userId);

            if (isSignup) {
                // fromScreen is passed through here even when it is null.
                mEventsManager.schedulePrimerEvent(new FacebookSignupEvent(fromScreen));
            } else {
                mEventsManager.schedulePrimerEvent(new FacebookLoginEvent(fromScreen));
            }
        }
    }

    /**
     * Reads app_user.user_properties and app_user.ab_tests. For example, user_properties
     * {"plan":"pro","x":""} appends only plan=pro, because optString gives an empty string for "x"
     * and empty values are skipped.
     */
    public void processLaunchResponse(JSONObject fullResponseJson) {
        JSONObject app_user = fullResponseJson.optJSONObject("app_user");
        if (app_user != null) {
            JSONObject user_properties = app_user.optJSONObject("user_properties");
            if (user_properties != null) {
                Iterator<String> keys = user_properties.keys();

                Map<String, String> launchResponseUserProperties = new HashMap<>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = user_properties.optString(key);
                    if (!TextUtils.isEmpty(value)) {
                        launchResponseUserProperties.put(key, value);
                    }
                }
                appendUserProperties(launchResponseUserProperties, false);
            }

            JSONArray abnTestArray = app_user.optJSONArray("ab_tests");
            if (abnTestArray != null) {
                // Array elements that are not objects, or that initWithProperties returns null
                // for, are skipped. The collected list is passed on even when it is empty.
                List<UserABNTest> abnTests = new LinkedList<>();
                for (int i = 0; i < abnTestArray.length(); i++) {
                    JSONObject abnTestJSONObject = abnTestArray.optJSONObject(i);
                    if (abnTestJSONObject != null) {
                        UserABNTest abnTest = UserABNTest.initWithProperties(abnTestJSONObject);
                        if (abnTest != null) {
                            abnTests.add(abnTest);
                        }
                    }
                }
                mPrimerUser.setUserABNTests(abnTests);
            }
        }
    }

    public PrimerUser getCurrentUser() {
        return mPrimerUser;
    }

    synchronized void syncUserData(UserDataSyncCallback callback) {
        // A task still RUNNING is cancelled before the field is pointed at the new task.
        if (mUserPropertiesSyncTask != null && mUserPropertiesSyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mUserPropertiesSyncTask.cancel(true);
        }
        mUserPropertiesSyncTask = new SyncUserDataAsyncTask(callback);
        // THREAD_POOL_EXECUTOR lets the sync run in parallel with other AsyncTasks instead of
        // queuing on the default serial executor.
        mUserPropertiesSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPropertyChange(String propertyName) {
        // Any property change persists the whole user first, whatever the property was.
        mDataStore.storeUserData(mPrimerUser);
        if (propertyName.equals(USER_PROPERTY_PROPERTIES)) {
            // Uses the DynamicVariableManager reached through PrimerGlobalHelper's core component,
            // not the injected mDynamicVariableManager.
            PrimerGlobalHelper.getInstance().getCoreComponent().getDynamicVariableManager().appendVariablesFromUserProperties(mPrimerUser.getUserProperties());
        }
        if (propertyName.equals(USER_PROPERTY_NAME)) {
            // A name change passes null instead of this manager as the sync callback.
            syncUserData(null);
        }
    }

    public synchronized void parseCachedData(JSONObject cachedFullResponseJson) {
        // Cached launch data goes through the same parsing as a live launch response, but while
        // holding this manager's lock.
        processLaunchResponse(cachedFullResponseJson);
    }

    @Override
    public void handlePropSyncResponse(JSONObject jsonResponse) {
        PrimerLog.d(TAG, "Received sync result  = " + jsonResponse);
        if (jsonResponse != null) {
            JSONObject userProperties = jsonResponse.optJSONObject("user_properties");
            if (userProperties != null) {
                // The name and user-ID keys are removed so they are not merged in as ordinary
                // properties.
                userProperties.remove("pmr_name");
                userProperties.remove("pmr_user_id");
                appendProperties(userProperties);
            }
        }
    }
}
