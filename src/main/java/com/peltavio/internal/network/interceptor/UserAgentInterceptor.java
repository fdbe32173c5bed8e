/*
 * An OkHttp interceptor that sets the User-Agent header of every request to the JVM's "http.agent"
 * system property. The property is looked up on the first request and then reused.
 */
package com.peltavio.internal.network.interceptor;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class UserAgentInterceptor implements Interceptor {
    private static final String USER_AGENT = "User-Agent";

    /**
     * Cached after the first lookup. It stays null, and is looked up again, only while the
     * property is unset.
     */
    private String userAgent = null;

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (userAgent == null) {
            userAgent = System.getProperty("http.agent");
        }

        // header() replaces any User-Agent header already on the request instead of adding a
        // second one.
        Request request = chain.request().newBuilder()
                .header(USER_AGENT, userAgent)
                .build();

        return chain.proceed(request);
    }
}
