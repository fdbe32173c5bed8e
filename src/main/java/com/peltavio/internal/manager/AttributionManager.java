/*
 * Keeps app attribution state: the install and latest attribution records, the install referrer,
 * the first launch time and the advertising ID. The constructor restores both attributions from
 * SharedPreferences and pushes their parameters into DynamicVariableManager. handleLaunchResponse
 * later replaces them from a server response, saves them and publishes the variables again.
 * refreshAdId fetches the advertising ID on a background thread and then releases launchLatch, so
 * code waiting on getLaunchLatch resumes once that first fetch has finished or failed.
 * getTargetingLinkAsync requests a link through PrimerEndpointClient off the main thread and
 * reports the result through its callback.
 */
package com.peltavio.internal.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Process;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.peltavio.PrimerAttribution;
import com.peltavio.PrimerAttributionMapper;
import com.peltavio.callbacks.TargetingLinkCallback;
import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.dagger.CoreComponent;
import com.peltavio.internal.events.deliverables.statistical.GetAdvertiserIdentifierTimingEvent;
import com.peltavio.internal.events.util.Status;
import com.peltavio.internal.exception.PMRNetworkEndpointException;
import com.peltavio.internal.network.PrimerEndpointClient;
import com.peltavio.internal.utils.CommonUtils;
import com.peltavio.internal.utils.log.PrimerLog;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributionManager {
    private static final String TAG = "AttributionManager";

    /**
     * Key for the raw install referrer string; handleInstallReferrer stores its arrival time
     * separately under the key "time".
     */
    private static final String PREFS_REFERRAL_KEY = "referral_key";
    /**
     * Read from the launch response by handleLaunchResponse; an absent key counts as false.
     */
    public static final String LAUNCH_RESPONSE_QA_KEY = "is_qa";

    public static final String PMRTrackingParametersLatestTargetingIDKey = "pmr_return_targeting_id";
    public static final String PMRTrackingParametersLatestTargetingNameKey = "pmr_return_targeting";
    public static final String PMRTrackingParametersLatestSourceKey = "pmr_return_source";
    public static final String PMRTrackingParametersInstallTargetingIDKey = "pmr_install_targeting_id";
    public static final String PMRTrackingParametersInstallTargetingNameKey = "pmr_install_targeting";
    public static final String PMRTrackingParametersInstallSourceKey = "pmr_install_source";
    /**
     * Epoch milliseconds of the first construction on the device; it is written only once, so
     * later launches keep the original value.
     */
    static final String PREFS_FIRST_LAUNCH_KEY = "first_launch";
    static final String PREFS_INSTALL_ATTRIBUTION_KEY = "installAttribution";
    static final String PREFS_LATEST_ATTRIBUTION_KEY = "latestAttribution";


    private final Context mAppContext;
    private final SharedPreferences mPrefs;
    private final DynamicVariableManager mDynamicVariableManager;
    private final PrimerEndpointClient mPrimerEndpointClient;
    private long adIdStartTime;
    PrimerAttribution mInstallAttribution;
    PrimerAttribution mLatestAttribution;
    /**
     * Starts at one and is released by the first GetAdIDTask to finish; later refreshAdId calls
     * find it already at zero. handleInstallReferrer also uses it as its lock.
     */
    private final CountDownLatch launchLatch = new CountDownLatch(1);
    private boolean mIsQa = false;
    /**
     * Combines the host's choice with the device's limit ad tracking setting. Once GetAdIDTask
     * sees tracking limited, this turns false, and only setShouldUseAdvertiserId can turn it back
     * on.
     */
    AtomicBoolean mShouldUseAdvertiserId = new AtomicBoolean(true);

    /**
     * Static, so every instance shares it. It stays empty until a GetAdIDTask returns a result,
     * and getAdvertiserId returns that empty string while the flag is on.
     */
    public static String sAdId = "";

    public AttributionManager(Context appContext, SharedPreferences preferences, DynamicVariableManager dynamicVariableManager,
                              PrimerEndpointClient primerEndpointClient) {
        this.mAppContext = appContext.getApplicationContext();
        this.mPrefs = preferences;
        this.mDynamicVariableManager = dynamicVariableManager;
        this.mPrimerEndpointClient = primerEndpointClient;

        // first launch variables
        if (!mPrefs.contains(PREFS_FIRST_LAUNCH_KEY)) {
            mPrefs.edit()
                    .putLong(PREFS_FIRST_LAUNCH_KEY, System.currentTimeMillis())
                    .apply();
        }
        // populating install and latest attribution variables
        try {
            // Install is parsed before latest inside one try, so a parse failure on the install
            // record also leaves the latest attribution unloaded.
            mInstallAttribution = PrimerAttributionMapper.fromJsonString(mPrefs.getString(PREFS_INSTALL_ATTRIBUTION_KEY, null), true);
            this.appendInstallAttributionDynamicVariables();
            mLatestAttribution = PrimerAttributionMapper.fromJsonString(mPrefs.getString(PREFS_LATEST_ATTRIBUTION_KEY, null), false);
            this.appendLatestAttributionDynamicVariables();
        } catch (JSONException e) {
            PrimerLog.e(TAG, "unable to parse attributions", e);
        }
    }

    /**
     * Publishes install parameters under their bare keys and sender fields under "sender.". For
     * example, parameter campaign becomes variable campaign and sender field name becomes
     * sender.name.
     */
    void appendInstallAttributionDynamicVariables() {
        if (mInstallAttribution != null) {
            JSONObject params = mInstallAttribution.getParameters();
            mDynamicVariableManager.appendVariablesFromJson(params);
            mDynamicVariableManager.appendVariablesFromJson(mInstallAttribution.getSender(), "sender");
        }
    }

    /**
     * Latest data is namespaced apart from install keys: parameter campaign becomes
     * return.campaign and sender field name becomes return.sender.name.
     */
    void appendLatestAttributionDynamicVariables() {
        if (mLatestAttribution != null) {
            JSONObject params = mLatestAttribution.getParameters();
            mDynamicVariableManager.appendVariablesFromJson(params, "return");
            mDynamicVariableManager.appendVariablesFromJson(mLatestAttribution.getSender(), "return.sender");
        }
    }

    /**
     * Returns null when advertiser ID use is off. Otherwise it returns the cached static ID, which
     * is empty before the first successful fetch.
     */
    public String getAdvertiserId() {
        return (mShouldUseAdvertiserId.get()) ? sAdId : null;
    }

    public Date getFirstAppLaunchDate() {
        // -1 marks a missing value; any stored value of zero or more becomes a Date, otherwise the
        // result is null.
        long firstLaunchLong = mPrefs.getLong(PREFS_FIRST_LAUNCH_KEY, -1);
        Date date = null;
        if (firstLaunchLong >= 0) {
            date = new Date(firstLaunchLong);
        }
        return date;
    }

    public PrimerAttribution getInstallAttribution() {
        return mInstallAttribution;
    }

    public boolean getIsQa() {
        return mIsQa;
    }

    public PrimerAttribution getLatestAttribution() {
        return mLatestAttribution;
    }

    public CountDownLatch getLaunchLatch() {
        return launchLatch;
    }


    /**
     * Reads the time written next to the referrer in handleInstallReferrer; the result is null if
     * no referrer has been received.
     */
    public Date getReferralDate() {
        long timeLong = mPrefs.getLong("time", -1);
        Date date = null;
        if (timeLong >= 0) {
            date = new Date(timeLong);
        }
        return date;
    }

    public String getReferralString() {
        return mPrefs.getString(PREFS_REFERRAL_KEY, null);
    }

    public boolean getShouldUseAdvertiserId() {
        return mShouldUseAdvertiserId.get();
    }

    /**
     * Runs on the shared thread pool, so several requests can be in flight at once; the callback
     * fires from onPostExecute.
     */
    public void getTargetingLinkAsync(final JSONObject requestJson, TargetingLinkCallback targetingLinkCallback) {
        PrimerLog.d(TAG, "getTargetingLinkAsync()");
        final GetTargetingLinkTask task = new GetTargetingLinkTask(requestJson, targetingLinkCallback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Uses commit, so the referrer and its timestamp are both written before the method returns.
     * Holding the launchLatch lock keeps two referrer writes from interleaving.
     */
    @SuppressLint("CommitPrefEdits")
    public void handleInstallReferrer(String installReferrerString) {
        synchronized (launchLatch) {
            PrimerLog.d(TAG, "received install referrer data == " + installReferrerString);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(PREFS_REFERRAL_KEY, installReferrerString);
            editor.putLong("time", System.currentTimeMillis());
            editor.commit();
        }
    }

    /**
     * Install is updated first because updateLatestAttributionFromResponse builds the latest
     * record on top of mInstallAttribution. A null body leaves all state unchanged, including the
     * QA flag.
     */
    public void handleLaunchResponse(JSONObject jsonBody) {
        if (jsonBody != null) {
            updateInstallAttributionFromResponse(jsonBody);
            updateLatestAttributionFromResponse(jsonBody);
            mIsQa = jsonBody.optBoolean(LAUNCH_RESPONSE_QA_KEY, false);
        }
    }

    /**
     * Each call starts a new fetch; its result overwrites sAdId and may clear
     * mShouldUseAdvertiserId.
     */
    public void refreshAdId() {
        GetAdIDTask task = new GetAdIDTask(mAppContext);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    public void setShouldUseAdvertiserId(boolean useIDFA) {
        mShouldUseAdvertiserId.set(useIDFA);
    }


    /**
     * Pushes both attributions into the variable map again, for example after
     * DynamicVariableManager.clear has emptied it.
     */
    public void updateDynamicVariableData() {
        appendInstallAttributionDynamicVariables();
        appendLatestAttributionDynamicVariables();
    }

    /**
     * A null mapping result means the response held no install data, and the stored record is
     * kept. Otherwise the new record replaces the old one, is saved as JSON and has its variables
     * published.
     */
    void updateInstallAttributionFromResponse(JSONObject jsonBody) {
        PrimerAttribution newInstallAttribution = PrimerAttributionMapper.fromJsonObject(jsonBody, true);
        if (newInstallAttribution != null) {
            mInstallAttribution = newInstallAttribution;
            PrimerLog.d(TAG, "We received install attribution data ==" + mInstallAttribution);
            try {
                mPrefs.edit().putString(PREFS_INSTALL_ATTRIBUTION_KEY, PrimerAttributionMapper.toJsonString(mInstallAttribution, true)).apply();
            } catch (JSONException e) {
                PrimerLog.e(TAG, "unable to parse install attributions", e);
            }
            appendInstallAttributionDynamicVariables();
        }
    }

    /**
     * Latest becomes a copy of install with the new latest data merged over it, so fields missing
     * from the response fall back to install values. With no new data and no stored latest,
     * install is copied instead; that branch publishes no return variables.
     */
    void updateLatestAttributionFromResponse(JSONObject jsonBody) {
        PrimerAttribution newLatestAttribution = PrimerAttributionMapper.fromJsonObject(jsonBody, false);
        if (newLatestAttribution != null) {
            PrimerLog.d(TAG, "We received latest attribution data ==" + newLatestAttribution);
            if (mInstallAttribution != null) {
                mLatestAttribution = new PrimerAttribution(mInstallAttribution);
                mLatestAttribution.mergeWith(newLatestAttribution);
            } else {
                mLatestAttribution = new PrimerAttribution(newLatestAttribution);
            }
            appendLatestAttributionDynamicVariables();
        } else if (mLatestAttribution == null && mInstallAttribution != null) {
            mLatestAttribution = new PrimerAttribution(mInstallAttribution);
        }
        // Saved on every call, whichever branch ran above.
        try {
            mPrefs.edit().putString(PREFS_LATEST_ATTRIBUTION_KEY, PrimerAttributionMapper.toJsonString(mLatestAttribution, false)).apply();
        } catch (JSONException e) {
            PrimerLog.e(TAG, "unable to parse return attributions", e);
        }
    }


    /**
     * Fetches the advertising ID from Google Play services off the main thread and applies the
     * result on the main thread.
     */
    class GetAdIDTask extends AsyncTask<Void, Void, AdvertisingIdClient.Info> {
        private Context mContext;

        GetAdIDTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected AdvertisingIdClient.Info doInBackground(Void... params) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            AdvertisingIdClient.Info adInfo = null;
            try {
                // Any Throwable is logged and turned into a null result, which onPostExecute
                // reports as FAILURE.
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            } catch (Throwable t) {
                PrimerLog.e(TAG, "Exception trying to get the Advertiser ID", t);
            }
            return adInfo;
        }

        @Override
        protected void onPostExecute(AdvertisingIdClient.Info result) {
            // adIdStartTime was set in onPreExecute, so the duration covers the whole background
            // fetch.
            double adIdRequestDuration = CommonUtils.calculateDurationFromStartTime(adIdStartTime);
            if (result != null) {
                sAdId = result.getId();
                // This can only narrow permission. True stays true only when tracking is not
                // limited, so true with tracking limited gives false, and false stays false either
                // way.
                mShouldUseAdvertiserId.set(mShouldUseAdvertiserId.get() && !result.isLimitAdTrackingEnabled());
            }
            PrimerLog.d(TAG, "getting ad id took %.2f seconds. ID = %s, shouldUseAdId = %s", adIdRequestDuration, sAdId, mShouldUseAdvertiserId.get());
            try {
                // Event reporting is best effort: a missing component skips it and exceptions are
                // only logged, so the latch below is still released.
                CoreComponent coreComponent = PrimerGlobalHelper.getInstance().getCoreComponent();
                if (coreComponent != null) {
                    EventsManager eventsManager = coreComponent.getEventsManager();
                    if (eventsManager != null) {
                        // The last argument is true when the ID must not be used.
                        eventsManager.schedulePrimerEvent(new GetAdvertiserIdentifierTimingEvent(adIdRequestDuration,
                                ((result == null) ? com.peltavio.internal.events.util.Status.FAILURE : com.peltavio.internal.events.util.Status.SUCCESS), sAdId, !mShouldUseAdvertiserId.get()));
                    }
                }
            } catch (Exception e) {
                PrimerLog.d(TAG, "Exception trying to send the ad id timing event %s", e.getMessage());
            }
            // Reached after a null result as well as a successful one, so waiters do not stay
            // blocked after a failed fetch.
            launchLatch.countDown();
        }

        @Override
        protected void onPreExecute() {
            adIdStartTime = System.currentTimeMillis();
        }
    }


    /**
     * One-shot request for a targeting link. A null or empty link goes to onError, and a non-empty
     * one goes to onSmartLinkCreated.
     */
    class GetTargetingLinkTask extends AsyncTask<Void, Void, String> {
        private final JSONObject mRequestJson;
        private TargetingLinkCallback mTargetingLinkCallback;
        private long targetingStartTime;

        GetTargetingLinkTask(final JSONObject requestJson, TargetingLinkCallback targetingLinkCallback) {
            this.mRequestJson = requestJson;
            this.mTargetingLinkCallback = targetingLinkCallback;
        }

        @Override
        protected String doInBackground(Void... params) {
            String targetingLink = null;

            try {
                // A network endpoint exception leaves the link null, which onPostExecute turns
                // into an onError call.
                targetingLink = mPrimerEndpointClient.getTargetingLink(mRequestJson, 5);
            } catch (PMRNetworkEndpointException e) {
                // Ignore exception
            }

            return targetingLink;
        }

        @Override
        protected void onPostExecute(String targetingLink) {
            double targetingRequestDuration = CommonUtils.calculateDurationFromStartTime(targetingStartTime);
            PrimerLog.d(TAG, "getting targeting link took %.2f seconds. link = %s", targetingRequestDuration, targetingLink);
            if (TextUtils.isEmpty(targetingLink)) {
                mTargetingLinkCallback.onError("There was a problem retrieving the targeting link");
            } else {
                mTargetingLinkCallback.onSmartLinkCreated(targetingLink);
                mTargetingLinkCallback = null;
            }
        }

        @Override
        protected void onPreExecute() {
            targetingStartTime = System.currentTimeMillis();
        }

    }

}
