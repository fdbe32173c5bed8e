/*
 * Lets the user type a key, resolves it to a token in a background GetTokenForHashAsyncTask and
 * hands the token to a registered listener. The keyboard Go action and the launch button both call
 * getToken, which shows a loading view and starts the task. The task reports back through
 * onTokenReceived or onFailure; both post to the loading view, so UI changes run on the main
 * thread whichever thread calls back. An empty token or a failure shows an error dialog. When the
 * activity stops, the listener is dropped and a running task is cancelled.
 */
package com.peltavio.app.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peltavio.app.R;
import com.peltavio.internal.GetTokenForHashAsyncTask;
import com.peltavio.internal.utils.log.PrimerLog;
import com.bluelinelabs.conductor.Controller;

public class FlowLaunchController extends Controller implements GetTokenForHashAsyncTask.GetTokenCallback {


    private static String TAG = "FlowLaunchController";
    
    OnTokenReceivedListener mListener;

    private View mLoadingView;
    EditText mFlowKeyEditText;
    Button mLaunchButton;
    GetTokenForHashAsyncTask mGetTokenForHashAsyncTask;

    /**
     * Empty input sets an error on the field and starts nothing. Otherwise the key is trimmed and
     * a new task is started, replacing the stored reference to any earlier task.
     */
    void getToken(String hash) {
        if (TextUtils.isEmpty(hash)) {
            mFlowKeyEditText.setError("please provide a 5 digit key");
            mFlowKeyEditText.requestFocus();
        } else {
            mFlowKeyEditText.setError(null);
            mLoadingView.setVisibility(View.VISIBLE);
            mGetTokenForHashAsyncTask = new GetTokenForHashAsyncTask(
                    getActivity(),
                    hash.trim(),
                    FlowLaunchController.this);
            mGetTokenForHashAsyncTask.execute();
        }
    }

    @Override
    protected void onActivityStopped(Activity activity) {
        PrimerLog.d(TAG, "onActivityStopped");
        mListener = null;
        if (mGetTokenForHashAsyncTask != null && mGetTokenForHashAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGetTokenForHashAsyncTask.cancel(true);
        }
        super.onActivityStopped(activity);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.live_edit_input_hash, container, false);

        mLoadingView = view.findViewById(R.id.loading);

        mFlowKeyEditText = (EditText) view.findViewById(R.id.flowKey);
        mFlowKeyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean retVal = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    getToken(v.getText().toString());
                    retVal = true;
                }
                return retVal;
            }
        });

        mLaunchButton = (Button) view.findViewById(R.id.launchFlowButton);
        mLaunchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getToken(mFlowKeyEditText.getText().toString());
            }
        });

        return view;
    }

    @Override
    public void onFailure(Throwable t) {
        PrimerLog.e(TAG, "onFailure() ", t);

        mLoadingView.post(new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(View.GONE);

                showErrorDialog();
            }
        });
    }

    @Override
    public void onTokenReceived(final String token) {
        PrimerLog.d(TAG, "onTokenReceived() - token = " + token);

        mLoadingView.post(new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(token)) {
                    showErrorDialog();
                } else if (mListener != null) {
                    mListener.onTokenReceived(token);
                }
            }
        });
    }

    public void setOnTokenReceivedListener(OnTokenReceivedListener listener) {
        mListener = listener;
    }

    /**
     * Skips the dialog when the controller has no activity or the activity is finishing, so no
     * dialog opens on a departing window. Pressing OK dismisses the dialog and returns focus to
     * the key field for another try.
     */
    void showErrorDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            PrimerLog.d(TAG, "showErrorDialog() - activity is gone or finishing");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mLoadingView.getContext());
            builder.setTitle("Unrecognized Key");
            builder.setMessage("Sorry, we don't recognize that key. Remember your key is case sensitive!");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    mFlowKeyEditText.requestFocus();
                }
            });
            builder.show();
        }
    }

    /**
     * Called on the main thread with a non-empty token.
     */
    public interface OnTokenReceivedListener {
        void onTokenReceived(String token);
    }

}
