/*
 * Sends the current user's id and properties, together with the token, advertiser id and device
 * fingerprint, to the endpoint client on a background thread, then hands the response to an
 * optional callback. Dependencies arrive through the nested holder, which the constructor injects
 * from the global core component. doInBackground builds the request only after waiting, up to a
 * configured limit, on the attribution manager's launch latch. Any failure yields an empty JSON
 * object, and onPostExecute passes the result to the callback on the UI thread once before
 * dropping the reference.
 */
package com.peltavio.internal.user;

import android.os.AsyncTask;

import com.peltavio.PrimerUser;
import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.dagger.CoreComponent;
import com.peltavio.internal.exception.PMRNetworkEndpointException;
import com.peltavio.internal.manager.AttributionManager;
import com.peltavio.internal.manager.UserManager;
import com.peltavio.internal.model.DeviceInfo;
import com.peltavio.internal.network.PrimerEndpointClient;
import com.peltavio.internal.utils.CommonUtils;
import com.peltavio.internal.utils.JsonUtils;
import com.peltavio.internal.utils.log.PrimerLog;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncUserDataAsyncTask extends AsyncTask<Void, Void, JSONObject> {

    private static final String TAG = "SyncUserDataAsyncTask";

    /**
     * Network timeout for the sync call: 5 seconds converted to 5000 milliseconds.
     */
    private static final int TIMEOUT_MILLISECONDS = (int) TimeUnit.SECONDS.toMillis(5);

    /**
     * May be null; whether it is set also decides whether the request asks for properties back.
     */
    UserDataSyncCallback mCallback;

    final long mGetAdIdTimeoutMillis;

    DaggerHolder mDaggerHolder = new DaggerHolder();

    /**
     * Holder for injected dependencies; every field stays null when no core component exists at
     * construction time.
     */
    public class DaggerHolder {
        @Inject
        PrimerEndpointClient mEndpointClient;

        @Inject
        UserManager mUserManager;

        @Inject
        @Named("token")
        String mToken;

        @Inject
        DeviceInfo mDeviceInfo;

        @Inject
        AttributionManager mAttributionManager;
    }

    @Inject
    public SyncUserDataAsyncTask(UserDataSyncCallback callback) {
        CoreComponent coreComponent = PrimerGlobalHelper.getInstance().getCoreComponent();
        if (coreComponent != null) {
            coreComponent.inject(mDaggerHolder);
        }

        mCallback = callback;
        PrimerLog.d(TAG, "SyncUserDataAsyncTask() constructor");

        mGetAdIdTimeoutMillis = PrimerGlobalHelper.getInstance().getAdvertiserIdTimeoutMillis();
    }

    private JSONObject prepareSyncJsonObject() throws InterruptedException, JSONException {

        JSONObject params = new JSONObject();
        long now = System.currentTimeMillis();
        PrimerLog.d(TAG, "before latch await. going to wait %d milliseconds for the AD ID", mGetAdIdTimeoutMillis);
        // await returns false when the wait runs out before the latch opens; the request is still
        // built and sent in that case.
        boolean timeoutReached = !mDaggerHolder.mAttributionManager.getLaunchLatch().await(mGetAdIdTimeoutMillis, TimeUnit.MILLISECONDS);
        if (timeoutReached) {
            PrimerLog.d(TAG, "timeout reached on the ad id latch");
        }
        PrimerLog.d(TAG, "after latch await. took %.2f seconds ", CommonUtils.calculateDurationFromStartTime(now));

        params.put("token", mDaggerHolder.mToken);
        params.put("advertiser_id", mDaggerHolder.mDeviceInfo.getAdvertiserId());

        JsonUtils.deepMerge(mDaggerHolder.mDeviceInfo.getDeviceFingerprint(), params);

        // Asks the server to return properties only when a callback is listening for the response.
        if (mCallback != null) {
            params.put("return_properties", "1");
        }

        PrimerUser user = mDaggerHolder.mUserManager.getCurrentUser();
        params.put("pmr_user_id", user.getUserId());
        JSONObject userProperties= user.getUserProperties();
        userProperties.put("pmr_name", user.getUserName());
        params.put("user_properties", userProperties);

        return params;
    }

    /**
     * Only the endpoint client and attribution manager are checked. Any exception, including
     * interruption of the latch wait, is logged and leaves the empty response in place.
     */
    @Override
    protected JSONObject doInBackground(Void... voids) {
        PrimerLog.d(TAG, "doInBackground");
        JSONObject response = new JSONObject();
        if (mDaggerHolder.mEndpointClient != null && mDaggerHolder.mAttributionManager != null) {
            try {
                JSONObject params = prepareSyncJsonObject();
                PrimerLog.d(TAG, "doInBackground params = " + params);
                response = mDaggerHolder.mEndpointClient.syncUserData(params, TIMEOUT_MILLISECONDS);
            } catch (PMRNetworkEndpointException exc) {
                PrimerLog.e(TAG, "Network exception trying to sync user properties", exc.getCause());
            } catch (JSONException exc) {
                PrimerLog.e(TAG, "JSON exception trying to sync user properties", exc);
            } catch (InterruptedException exc) {
                PrimerLog.d(TAG, "InterruptedException trying to sync user properties", exc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            PrimerLog.e(TAG, "Failed to initialize and inject members. returning blank JSON");
        }
        return response;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        PrimerLog.d(TAG, "onCancelled");
    }

    /**
     * Does not call super, so the no-argument onCancelled is not reached from here; on
     * cancellation the callback is never invoked.
     */
    @Override
    protected void onCancelled(JSONObject jsonObject) {
        PrimerLog.d(TAG, "onCancelled param = " + jsonObject);
    }

    /**
     * Runs on the UI thread; clearing mCallback makes delivery happen at most once and releases
     * the listener.
     */
    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        PrimerLog.d(TAG, "onPostExecute result = " + jsonObject);
        // The callback is optional.
        if (mCallback != null) {
            mCallback.handlePropSyncResponse(jsonObject);
            mCallback = null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PrimerLog.d(TAG, "onPreExecute");
    }
}
