package com.peltavio.internal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trades a flow key for the live-edit token of that flow: a live-edit launch that sends the key.
 */
public class GetTokenForHashAsyncTask extends LiveEditGetTokenLaunchTask {

    public interface GetTokenCallback {
        void onTokenReceived(String token);

        void onFailure(Throwable t);
    }

    private final String mHash;
    // the launch task holds its listener weakly; this keeps it for the task's life
    private final LiveEditGetTokenLaunchCallback mRelay;

    public GetTokenForHashAsyncTask(Context context, String hash, GetTokenCallback callback) {
        // The private constructor takes the relay so that one instance reaches both super and
        // mRelay; building it inline twice would give two separate objects.
        this(context, hash, relay(callback));
    }

    private GetTokenForHashAsyncTask(Context context, String hash,
            LiveEditGetTokenLaunchCallback relay) {
        super(context, relay);
        mHash = hash;
        mRelay = relay;
    }

    private static LiveEditGetTokenLaunchCallback relay(final GetTokenCallback callback) {
        return new LiveEditGetTokenLaunchCallback() {
            @Override
            public void onLiveEditLaunchSuccess(String token) {
                callback.onTokenReceived(token);
            }

            @Override
            public void onLiveEditLaunchError(Throwable error) {
                callback.onFailure(error);
            }
        };
    }

    @Override
    protected JSONObject getLaunchParams() throws JSONException {
        // Adds flow_key to the base launch parameters; with a null hash JSONObject.put removes the
        // key instead.
        return super.getLaunchParams().put("flow_key", mHash);
    }
}
