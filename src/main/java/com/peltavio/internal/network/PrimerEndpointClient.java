/*
 * Posts JSON to the Primer API through one lazily built OkHttpClient. The constructor resolves the
 * base address once into one URL per endpoint. Every request method builds a POST of the JSON text
 * and passes it to createCall, which builds the shared client on first use. The methods handle
 * failure in three ways. deliverEvent and fetchPhoneValidation log any exception and return false.
 * getTargetingLink and syncUserData wrap any failure in PMRNetworkEndpointException.
 * fetchLaunchJson rethrows the original exception without declaring it.
 */
package com.peltavio.internal.network;

import android.net.Uri;

import com.peltavio.internal.exception.PMRNetworkEndpointException;
import com.peltavio.internal.model.DeviceInfo;
import com.peltavio.internal.utils.log.PrimerLog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * An HTTP Client that wraps pre-configured {@link OkHttpClient} with the Primer API.
 * The {@link PrimerEndpointClient} hides any details regarding what interceptors
 * and or network calls our API uses.
 */
public class PrimerEndpointClient {
    /**
     * Content type used for every request body this client sends.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final String HTTP_SCHEME = "http";
    public static final String HTTPS_SCHEME = "https";
    public static final String ENDPOINT_EVENT = "event";
    private static final String TAG = "PrimerEndpointClient";
    private static final String ENDPOINT_LAUNCH = "launch_v3";
    private static final String ENDPOINT_LINK = "tracking_link";
    private static final String ENDPOINT_USER_PROPERTIES = "user_properties";
    private static final String ENDPOINT_SEND_PARAMETERS = "send_parameters";
    private static final String ENDPOINT_VERIFY_PHONE_ENDPOINT = "verify_phone_number";

    /**
     * Lazily constructed OkHttpClient. It is {@code null} until the first call is created.
     */
    private OkHttpClient mOkHttpClient;

    final String mEventEndpointUrl;
    final String mToken;
    final String mLaunchEndpointUrl;
    final String mVerifyPhoneEndpointUrl;
    final String mLinkEndpointUrl;
    final String mUserSyncEndpointUrl;
    final String mSendParametersEndpointUrl;

    private final DeviceInfo mDeviceInfo;
    /**
     * Kept until the first createCall so that the client is only built when a request is actually
     * made.
     */
    private final OkHttpClient.Builder mOkHttpClientBuilder;

    public PrimerEndpointClient(String baseUrl, String token, DeviceInfo deviceInfo, OkHttpClient.Builder okHttpClientBuilder) {
        mToken = token;
        mDeviceInfo = deviceInfo;
        mOkHttpClientBuilder = okHttpClientBuilder;
        // https, unless the address names its scheme (a local server's "http://host:port")
        Uri base = Uri.parse(baseUrl.contains("://") ? baseUrl : HTTPS_SCHEME + "://" + baseUrl);

        mLaunchEndpointUrl = new Uri.Builder()
                .scheme(base.getScheme())
                .encodedAuthority(base.getEncodedAuthority())
                .appendPath(ENDPOINT_LAUNCH)
                .build()
                .toString();

        mVerifyPhoneEndpointUrl = new Uri.Builder()
                .scheme(base.getScheme())
                .encodedAuthority(base.getEncodedAuthority())
                .appendPath(ENDPOINT_VERIFY_PHONE_ENDPOINT)
                .build()
                .toString();

        mEventEndpointUrl = new Uri.Builder()
                .scheme(base.getScheme())
                .encodedAuthority(base.getEncodedAuthority())
                .appendPath(ENDPOINT_EVENT)
                .build()
                .toString();

        mLinkEndpointUrl = new Uri.Builder()
                .scheme(base.getScheme())
                .encodedAuthority(base.getEncodedAuthority())
                .appendPath(ENDPOINT_LINK)
                .build()
                .toString();

        mUserSyncEndpointUrl = new Uri.Builder()
                .scheme(base.getScheme())
                .encodedAuthority(base.getEncodedAuthority())
                .appendPath(ENDPOINT_USER_PROPERTIES)
                .build()
                .toString();

        mSendParametersEndpointUrl = new Uri.Builder()
                .scheme(base.getScheme())
                .encodedAuthority(base.getEncodedAuthority())
                .appendPath(ENDPOINT_SEND_PARAMETERS)
                .build()
                .toString();
    }

    /**
     * Returns a new {@link Call} using this client's {@link OkHttpClient}
     */
    public synchronized Call createCall(Request request) {
        // The method is synchronized, so concurrent first calls build exactly one client from the
        // builder.
        if (mOkHttpClient == null) {
            PrimerLog.d(TAG, "createCall() - OkHttpClient is not built yet. Will build now");
            mOkHttpClient = mOkHttpClientBuilder.build();
        }

        return mOkHttpClient.newCall(request);
    }

    /**
     * Runs synchronously on the calling thread. It returns true only for a 2xx response and
     * returns false for any Exception instead of throwing.
     */
    public boolean deliverEvent(JSONObject jsonObject, int timeout) {
        Response response = null;
        try {
            final RequestBody body = RequestBody.create(JSON, jsonObject.toString());
            final Request request = new Request.Builder()
                    .url(mEventEndpointUrl)
                    .post(body)
                    .build();

            // execute() blocks until the response arrives. The finally block closes it whatever
            // the result.
            response = createCall(request).execute();
            return response.isSuccessful();
        } catch (Exception e) {
            PrimerLog.e(TAG, "Exception trying to send PrimerEvent", e);
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Hits the Primer launch endpoint and returns the resuting launch json.
     * This call blocks the calling thread. It also uses {@link CountDownLatch}
     * to block while waiting for the network callback.
     */
    public JSONObject fetchLaunchJson(JSONObject launchParameters) {
        // Every Throwable raised inside, including IOException, JSONException and
        // InterruptedException, is rethrown unchanged through sneakyThrow, so callers get checked
        // exceptions that the signature does not declare.
        try {
            // A count of one: whichever callback fires first releases the waiting thread.
            final CountDownLatch launchCallLatch = new CountDownLatch(1);
            // The callbacks run on OkHttp's dispatcher thread, so results are handed back through
            // atomic references. The latch's countDown/await pair makes them visible to the
            // waiting thread.
            final AtomicReference<Response> responseAtomicReference = new AtomicReference<>();
            final AtomicReference<IOException> exceptionAtomicReference = new AtomicReference<>();

            final RequestBody body = RequestBody.create(JSON, launchParameters.toString());
            final Request request = new Request.Builder()
                    .url(mLaunchEndpointUrl)
                    .post(body)
                    .build();

            final Call launchCall = createCall(request);
            launchCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    exceptionAtomicReference.set(e);
                    launchCallLatch.countDown();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // closed by the waiting thread once it has read the body
                    responseAtomicReference.set(response);
                    launchCallLatch.countDown();
                }
            });

            try {
                launchCallLatch.await();
            } catch (InterruptedException e) {
                // Cancelling stops the queued or running request so it does not finish unobserved
                // after this thread gives up waiting.
                launchCall.cancel();
                throw e;
            }

            Response response = responseAtomicReference.get();
            IOException exception = exceptionAtomicReference.get();

            // A failure reported through onFailure takes precedence, and its original IOException
            // is what the caller sees.
            if (exception != null) {
                throw exception;
            }

            if (response == null) {
                throw new IOException("Null response, but no exception thrown");
            }

            if (!response.isSuccessful()) {
                // The body is closed here because a failed response is never read.
                response.close();
                throw new IOException("Response was not successful" + response);
            }

            // string() closes the body
            return new JSONObject(response.body().string());
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Works like deliverEvent against the phone-verification endpoint: it returns true only on a
     * 2xx response and false on any Exception.
     */
    public boolean fetchPhoneValidation(JSONObject launchParameters, int timeout) {
        Response response = null;
        try {
            final RequestBody body = RequestBody.create(JSON, launchParameters.toString());
            final Request request = new Request.Builder()
                    .url(mVerifyPhoneEndpointUrl)
                    .post(body)
                    .build();

            response = createCall(request).execute();
            return response.isSuccessful();
        } catch (Exception e) {
            PrimerLog.e(TAG, "Exception trying to hit our phone validation endpoint", e);
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Returns the targeting link resolved from the params.
     *
     * @return the link, or null if the response has none
     * @throws PMRNetworkEndpointException thrown if we encounter any network errors
     */
    public String getTargetingLink(JSONObject params, int timeout) {
        // Non-2xx responses, network errors and unparseable JSON all end up in the catch block and
        // are rethrown as PMRNetworkEndpointException.
        Response response = null;
        PrimerLog.d(TAG, "getTargetingLink()");
        try {
            final RequestBody body = RequestBody.create(JSON, params.toString());
            final Request request = new Request.Builder()
                    .url(mLinkEndpointUrl)
                    .post(body)
                    .build();

            response = createCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

            // The link is read from the response field "tracking_link", the same string as the
            // endpoint path.
            return new JSONObject(response.body().string()).optString(ENDPOINT_LINK, null);
        } catch (Exception e) {
            throw new PMRNetworkEndpointException("Exception trying to get the targeting link", e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Takes the pertinent user data and syncs it with our systems.
     *
     * @param params the user data parameters
     * @return the response json
     * @throws PMRNetworkEndpointException thrown if the request fails or is unsuccessful
     */
    public JSONObject syncUserData(JSONObject params, int timeout) {
        Response response = null;
        try {
            final RequestBody body = RequestBody.create(JSON, params.toString());
            final Request request = new Request.Builder()
                    .url(mUserSyncEndpointUrl)
                    .post(body)
                    .build();

            response = createCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

            // Returns the whole parsed response object. A body that is not JSON throws
            // JSONException, which the catch block wraps.
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            throw new PMRNetworkEndpointException("Exception trying to sync the user data", e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Rethrows any throwable without requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the unchecked cast is erased, so
        // the original throwable propagates as-is. The return type only lets callers write "throw
        // sneakyThrow(e)"; the method never returns.
        throw (T) thrown;
    }
}
