/*
 * Reports a Throwable to a remote event endpoint. sendErrorEvent drops any call with a null
 * argument. buildErrorJson starts from the device-info JSON and adds the event name and type, a
 * random id, the token, the stack trace of the whole cause chain, the message and the class name,
 * and sendErrorJson then POSTs that object asynchronously. The OkHttpClient and the device info
 * are each created lazily once and shared through static fields guarded by the class lock. A
 * failure while building the JSON is logged and leaves a partial object rather than aborting, and
 * the network outcome is only logged.
 */
package com.peltavio.internal.utils;

import android.content.Context;

import com.peltavio.internal.events.util.EventKeys;
import com.peltavio.internal.manager.AttributionManager;
import com.peltavio.internal.model.DeviceInfo;
import com.peltavio.internal.network.PrimerEndpointClient;
import com.peltavio.internal.utils.log.PrimerLog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorUtils {

    /**
     * Created by getClient on first use and reused for every later report.
     */
    static OkHttpClient sClient;

    /**
     * Built from the Context of the first report; contexts passed in later reports are not used to
     * rebuild it.
     */
    static ErrorDeviceInfo sDeviceInfo;

    private static String TAG = "ErrorUtils";

    static JSONObject buildErrorJson(Context context, String token, Throwable t) {
        JSONObject logObj = new JSONObject();
        try {
            // deepMerge copies the device fields into the empty object; if building the device
            // info throws, logObj stays empty and the event fields below are still added.
            logObj = JsonUtils.deepMerge(getDeviceInfo(context).getJson(), logObj);
        } catch (Exception e) {
            PrimerLog.e(TAG, "Error creating the DeviceInfoObject");
        }
        try {
            logObj.put(EventKeys.EVENT, EventKeys.EXCEPTION);
            logObj.put(EventKeys.EVENT_TYPE, "$$PMR Error");
            logObj.put(EventKeys.EVENT_ID, UUID.randomUUID());
            logObj.put(EventKeys.TOKEN, token);
            logObj.put(EventKeys.TRACE_KEY, getStackTrace(t));
            logObj.put(EventKeys.REASON_KEY, t.getMessage());
            logObj.put(EventKeys.NAME_KEY, t.getClass().getName());

        } catch(JSONException e){
            PrimerLog.e(TAG, "Error constructing error event Json");
        }
        return logObj;
    }


    static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder().build();
        }
        return sClient;
    }

    static synchronized DeviceInfo getDeviceInfo(Context context) {
        if (sDeviceInfo == null) {
            sDeviceInfo = new ErrorDeviceInfo(context);
        }
        return sDeviceInfo;
    }

    static String getStackTrace(final Throwable tr) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        Throwable throwable = tr;
        while (throwable != null) {
            // Each Throwable in the chain is printed in turn, and printStackTrace already includes
            // "Caused by" sections, so a cause appears inside its parent's trace and again as its
            // own entry.
            throwable.printStackTrace(printWriter);
            throwable = throwable.getCause();
        }
        final String stacktraceAsString = result.toString();
        printWriter.close();
        return stacktraceAsString;
    }



    /**
     * Synchronized on the class, so concurrent reports build their JSON one at a time; the send
     * itself is only enqueued and does not wait for the network.
     */
    public synchronized static void sendErrorEvent(Context context, String token, Throwable t) {
        if (context == null || token == null || t == null) {
            return;
        }
        sendErrorJson(buildErrorJson(context, token, t));
    }

    static void sendErrorJson(JSONObject logObj) {
        HttpUrl url = new HttpUrl.Builder()
                .scheme("https")
                .host("sdk-events.example")
                .addPathSegment("event")
                .build();
        RequestBody body = RequestBody.create(PrimerEndpointClient.JSON, logObj.toString());
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // enqueue runs the call on OkHttp's dispatcher threads; both callbacks only log, and
        // onResponse closes the response so its connection is released.
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PrimerLog.d(TAG, "Failed to send stack trace in request = %s ", request);
            }

            @Override
            public void onResponse(Call call, Response response) {
                PrimerLog.d(TAG, "Successfully sent stack trace. response = %s", response);
                response.close();
            }
        });
    }


    /**
     * DeviceInfo that reports the advertiser id cached by {@link AttributionManager}.
     */
    static class ErrorDeviceInfo extends DeviceInfo {

        public ErrorDeviceInfo(Context context) {
            super(context);
        }

        @Override
        public String getAdvertiserId() {
            // Returns whatever AttributionManager.sAdId holds at the moment of the call instead of
            // looking the id up.
            return AttributionManager.sAdId;
        }
    }

}
