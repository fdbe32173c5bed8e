package com.peltavio;

import android.text.TextUtils;
import android.util.Log;

import com.peltavio.internal.exception.PrimerInvalidConfigurationException;

import java.util.concurrent.TimeUnit;

/**
 * Options available to initialize the Primer SDK.
 *
 * Primer must be configured with settings which are used for authentication
 * and configuration purposes.
 *
 * <h2>Authentication</h2>
 *
 * The below attributes are required to allow the SDK to be authenticated.
 *
 * <b>Primer SDK Token:</b> This token must be configured correctly for
 * proper authentication.
 *
 * <h2>Logging Settings</h2>
 *
 * The below attributes configure SDK logging.
 *
 * <h3>Min Logging Level</h3>
 *
 * This setting changes the verbosity of logging used by the SDK. The minimum
 * level of output will be as specified by this setting. Default value
 * is a value WARN or higher (WARN/ERROR).
 *
 */
public class PrimerOptions {

    /**
     * Default timeout to get the Ad ID as a unique identifier.
     */
    static final long ADVERTISER_ID_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Default timeout for launch calls to complete.
     */
    static final long LAUNCH_CALL_TIMEOUT = TimeUnit.SECONDS.toMillis(4);

    private boolean requiresLogin = true;

    private boolean shouldUseAdId = true;

    /**
     * Uses android.util.Log priority constants; WARN is the default minimum.
     */
    private int logLevel = Log.WARN;

    private String fontLocation = null;

    /**
     * Held in milliseconds: the default is 1000, taken from ADVERTISER_ID_TIMEOUT_MILLIS.
     */
    private long adIdTimeoutMillis = ADVERTISER_ID_TIMEOUT_MILLIS;

    private long launchCallTimeoutMillis = LAUNCH_CALL_TIMEOUT;

    private String token;

    /**
     * Package-private; outside code gets instances only through builder().
     */
    PrimerOptions() {}

    public static Builder builder() {
        return new Builder();
    }

    public long getAdIdTimeoutMillis() {
        return adIdTimeoutMillis;
    }

    public String getFontLocation() {
        return fontLocation;
    }

    public long getLaunchCallTimeoutMillis() {
        return launchCallTimeoutMillis;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public boolean getShouldUseAdvertiserId() {
        return shouldUseAdId;
    }

    public String getToken() {
        return token;
    }

    public void setFontLocation(String assetFontLocation) {
        fontLocation = assetFontLocation;
    }

    public void setGetAdIdTimeoutMillis(long timeout) {
        // Negative timeouts are clamped to 0; any non-negative value is kept, so 0 is allowed.
        adIdTimeoutMillis = Math.max(0, timeout);
    }

    public void setLaunchTimeoutMillis(long timeout) {
        // The launch timeout can only be raised: LAUNCH_CALL_TIMEOUT (4000 ms) is the floor, so
        // withLaunchTimeout(1000) still yields 4000 and withLaunchTimeout(6000) yields 6000.
        launchCallTimeoutMillis = Math.max(LAUNCH_CALL_TIMEOUT, timeout);
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public void setShouldUseAdvertiserId(boolean shouldUseAdvertiserId) {
        shouldUseAdId = shouldUseAdvertiserId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public static final class Builder {

        /**
         * A single instance is created per Builder, and every setter writes straight into it.
         */
        private PrimerOptions options = new PrimerOptions();

        private Builder() {}

        /**
         * Constructs a new {@link PrimerOptions} instance, validates the
         * fields and returns it.
         *
         * @return a new PrimerOptions
         */
        public PrimerOptions build() {
            // Both null and "" are rejected here, so an SDK token is the only field build()
            // requires.
            if ( TextUtils.isEmpty(options.token)) {
                throw new PrimerInvalidConfigurationException(
                        "Primer SDK Token must be provided in the PrimerOptions builder");
            }
            // Returns the builder's own instance rather than a copy, so later calls on this
            // Builder still change the options that were returned.
            return options;
        }

        public Builder setFontAssetLocation(String assetFontLocation) {
            options.setFontLocation(assetFontLocation);
            return this;
        }

        public Builder shouldUseAdvertiserId(boolean shouldUseAdId) {
            options.setShouldUseAdvertiserId(shouldUseAdId);
            return this;
        }

        public Builder withGetAdIdTimeout(long timeout) {
            options.setGetAdIdTimeoutMillis(timeout);
            return this;
        }

        public Builder withLaunchTimeout(long timeout) {
            options.setLaunchTimeoutMillis(timeout);
            return this;
        }

        public Builder withMinLogLevel(int logLevel) {
            options.setLogLevel(logLevel);
            return this;
        }

        public Builder withToken(String token) {
            options.setToken(token);
            return this;
        }
    }
}
