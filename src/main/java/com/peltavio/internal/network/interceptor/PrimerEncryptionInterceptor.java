/*
 * Encrypts outgoing request bodies and decrypts incoming response bodies for OkHttp. For a request
 * with a body, one PrimerEncryption instance is created. The original body is read as UTF-8 text,
 * encrypted, and replaced with a JSON envelope holding the IV, the ciphertext and the encrypted
 * key. The request then proceeds, and a successful response has its body decrypted with the same
 * instance. Requests without a body pass through untouched, and unsuccessful responses are
 * returned still encrypted.
 */
package com.peltavio.internal.network.interceptor;

import com.peltavio.internal.network.security.PrimerEncryption;
import com.peltavio.internal.utils.log.PrimerLog;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okio.Buffer;
import okio.BufferedSink;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Encryption {@link Interceptor} for our network requests.
 *
 * This interceptor takes the contents of a {@link Request} body and encrypts it by using
 * our {@link PrimerEncryption} util class.  It is expected that the request and response
 * have already been JSON stringified. This interceptor decrypts that data and passes
 * it along the chain.
 *
 * {
 *      "encrypted_key": "",
 *      "iv": "",
 *      "encrypted_data": "",
 * }
 *
 */
public class PrimerEncryptionInterceptor implements Interceptor {

    public static final String TAG = "PrimerEncryptionInterceptor";

    private static final String ENCRYPTED_DATA = "encrypted_data";
    private static final String IV = "iv";
    private static final String ENCRYPTED_KEY = "encrypted_key";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;
        Request request = chain.request();
        try {
            // A request without a body, such as a GET, skips both encryption and decryption.
            if (request.body() == null) {
                response = chain.proceed(request);
            } else {
                // One instance is used for both the request and its response in this exchange.
                final PrimerEncryption primerEncryption = new PrimerEncryption();
                final RequestBody requestBody = request.body();
                final RequestBody encodedRequestBody = encryptRequestBody(requestBody, primerEncryption);
                final Request encodedRequest =
                        request.newBuilder()
                                .method(request.method(), encodedRequestBody)
                                .build();

                // do the request
                response = chain.proceed(encodedRequest);

                // decrypt the response
                if (response.isSuccessful()) {
                    final ResponseBody encodedResponseBody = response.body();
                    final ResponseBody decodedResponseBody = decrypt(encodedResponseBody, primerEncryption);
                    response = response.newBuilder()
                            .body(decodedResponseBody)
                            .build();
                }
            }
        } catch (InterruptedIOException interruptException) {
            // InterruptedIOException, which includes socket timeouts and cancellation, is rethrown
            // unchanged so that OkHttp still sees it as such.
            throw interruptException;
        } catch (Exception e) {
            PrimerLog.e(TAG, "Exception with encryption network interceptor", e);
            // intercept may only throw IOException, so crypto and JSON errors are wrapped and
            // surface as a failed call.
            throw new IOException("Exception with encryption network interceptor", e);
        }

        return response;
    }

    private ResponseBody decrypt(ResponseBody responseBody, PrimerEncryption primerEncryption) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

        // Starts as the original body, so a null body is returned unchanged after logging.
        ResponseBody decryptedResponseBody = responseBody;
        if (responseBody == null) {
            PrimerLog.e(TAG, "cannot decrypt a null ResponseBody");
        } else {
            // bytes() reads the entire body into memory and closes it, so the original body cannot
            // be read again afterwards.
            final byte[] encrypted = responseBody.bytes();
            if (encrypted == null) {
                PrimerLog.e(TAG, "cannot decrypt a ResponseBody that does not have a byte[]" +
                        " in its response");
            } else {
                final byte[] decryptedResponseBytes = primerEncryption.decryptIntoBytes(encrypted);
                // The decrypted body keeps the encrypted response's content type, and its length
                // comes from the decrypted bytes.
                decryptedResponseBody = ResponseBody.create(responseBody.contentType(), decryptedResponseBytes);
            }
        }

        return decryptedResponseBody;
    }


    private static byte[] getEncryptedPayloadFromBody(RequestBody requestBody, PrimerEncryption primerEncryption)
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException, JSONException {
        final Buffer bodyBuffer = new Buffer();
        // Serialises the original body into an in-memory buffer so its text can be encrypted as a
        // whole.
        requestBody.writeTo(bodyBuffer);
        final String plainTextStringBody = bodyBuffer.readUtf8();
        bodyBuffer.close();

        final String encryptedEncodedKey = primerEncryption.getEncryptedAesKeyWithRsaPubKey();

        final JSONObject payload = new JSONObject();

        // get the encrypted text
        final PrimerEncryption.PrimerTextIvHolder ivHolder = primerEncryption.encrypt(plainTextStringBody);
        payload.put(IV, ivHolder.getIvAsString());
        payload.put(ENCRYPTED_DATA, ivHolder.getCipherTextAsString());
        payload.put(ENCRYPTED_KEY, encryptedEncodedKey);

        // The envelope's JSON text, for example {"iv":…,"encrypted_data":…,"encrypted_key":…}, is
        // sent as UTF-8 bytes.
        return payload.toString().getBytes(Util.UTF_8);
    }

    private static RequestBody encryptRequestBody(final RequestBody requestBody, PrimerEncryption primerEncryption) {
        RequestBody encodedRequestBody = requestBody;
        try {
            // The payload is computed once, up front, so contentLength is known and writeTo sends
            // the same bytes each time it is called.
            final byte[] payload = getEncryptedPayloadFromBody(requestBody, primerEncryption);
            encodedRequestBody = new RequestBody() {
                @Override
                public MediaType contentType() {
                    // Keeps the original content type, which for PrimerEndpointClient requests is
                    // JSON.
                    return requestBody.contentType();
                }

                @Override
                public long contentLength() {
                    return payload.length;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    sink.write(payload);
                }
            };
        } catch (Exception e) {
            PrimerLog.e(TAG, "Exception trying to encrypt the requestBody " + requestBody);
            // The original exception is rethrown unchanged, and intercept's catch block wraps it
            // in an IOException.
            throw sneakyThrow(e);
        }
        return encodedRequestBody;
    }

    /**
     * Rethrows any throwable without requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
