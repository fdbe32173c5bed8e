/*
 * Provides a test screen for several actions: picking and storing tokens, consuming purchases,
 * opening a log overlay, opening the app's settings page and restarting the SDK. getTokensList
 * builds the token set by merging three sources: tokens stored in the "prefs" file, the
 * BuildConfig list and the default string resource. saveAllTokensList writes the set back after
 * each addition and again in onDestroy, and choosing a spinner entry stores that token under
 * TOKEN_KEY. A restart shuts the SDK down and finishes the activity. A background task then waits
 * on a latch that onStop releases, reinitialises the SDK and starts the launch screen.
 */
package com.peltavio.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.peltavio.Primer;
import com.peltavio.internal.model.ExperienceType;
import com.peltavio.internal.utils.log.PrimerLog;
import com.velsavio.resource.launcher.LogcatLauncher;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class UTestActivity extends Activity {

    protected static final String TAG = "UTestActivity";

    /**
     * Request code for the purchase-consumption screen; onActivityResult compares against it to
     * pick the toast to show.
     */
    private static final int START_CONSUME_ALL_PURCHASES = 123456543;

    /**
     * Key under which the chosen token is stored; public so other classes can read the same entry.
     */
    public static final String TOKEN_KEY = "token_key";
    private static final String ALL_TOKENS_KEY = "all_tokens_key";

    SharedPreferences mAppPrefs;
    ArrayAdapter<String> spinnerAdapter;
    Spinner spinner;
    private String currentToken;
    /**
     * Working copy of every known token. getTokensList replaces it, addNewTokenClicked grows it
     * and saveAllTokensList writes it out, so it must be filled before any save runs.
     */
    private Set<String> allTokensSet;
    /**
     * Created by launchForType and counted down in onStop; it stays null until a restart begins,
     * which is why onStop checks for null.
     */
    CountDownLatch stopLatch;

    /**
     * Because the tokens are a set, entering a duplicate leaves the set unchanged but still
     * selects that entry and saves the set again.
     */
    public void addNewTokenClicked(View view) {
        DialogUtils.showDialog(this, "Token: ", new DialogUtils.ClickCallback() {
            @Override
            public void clicked(String s) {
                allTokensSet.add(s);
                // A new adapter is built from a fresh list because the HashSet's iteration order
                // can change after an add, so positions in the old list no longer hold.
                setNewSpinnerAdapter(new LinkedList<String>(allTokensSet));
                spinner.setSelection(spinnerAdapter.getPosition(s));

                saveAllTokensList();
            }
        });
    }

    public void clearStuffClicked(View view) {
        DialogUtils.showClearStuffDialog(this);
    }

    /**
     * The outcome comes back through onActivityResult under START_CONSUME_ALL_PURCHASES and is
     * shown as a toast.
     */
    public void consumePurchases(View view) {
        Intent i = new Intent(this, ClientPurchaseActivity.class);
        i.setAction("com.primer.demo.action.CONSUME_ALL");

        startActivityForResult(i, START_CONSUME_ALL_PURCHASES);
    }

    /**
     * Tokens live in a private file named "prefs", separate from mAppPrefs, which onCreate reads
     * the current token from.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("prefs", MODE_PRIVATE);
    }

    /**
     * Replaces allTokensSet with the union of its three sources, so the default token is present
     * even when storage is empty. The returned list follows HashSet order, not insertion order.
     */
    public List<String> getTokensList() {
        SharedPreferences prefs = getPrefs();

        // copy the stored set, the instance returned by the preferences must not be modified
        allTokensSet = new HashSet<String>(prefs.getStringSet(ALL_TOKENS_KEY, new HashSet<String>()));
        if (BuildConfig.TOKENS != null) {
            for (String token : BuildConfig.TOKENS) {
                allTokensSet.add(token);
            }
        }
        allTokensSet.add(getResources().getString(R.string.default_token));
        return new LinkedList<String>(allTokensSet);
    }

    /**
     * Needs currentToken to be set first; onCreate reads it before calling this.
     */
    private void initTokenSpinner() {
        spinner = (Spinner) findViewById(R.id.spinner_token);
        setNewSpinnerAdapter(getTokensList());

        spinner.setSelection(spinnerAdapter.getPosition(currentToken));
    }

    /**
     * On API 23 and later the overlay permission must already be granted. If it is missing, the
     * system settings page for this package opens and the launch is deferred to onActivityResult.
     */
    public void launchLogcat(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(i, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
        } else {
            LogcatLauncher.launch(this);
        }
    }


    public void networkClicked(View view) {
        Toast.makeText(UTestActivity.this, "coming soon", Toast.LENGTH_SHORT).show();
    }

    /**
     * Request code for the overlay-permission screen, matched in onActivityResult.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_CONSUME_ALL_PURCHASES) {
            // Any result other than RESULT_OK, including a cancelled screen, shows the error
            // toast.
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(UTestActivity.this, "All purchases consumed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(UTestActivity.this, "Error consuming purchases", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            // The permission is checked again here rather than relying on resultCode from the
            // settings screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // check if the user provided permission
                if (Settings.canDrawOverlays(this)) {
                    // start logcat overlay
                    LogcatLauncher.launch(this);
                } else {
                    // permission wasn't found, display a quick message and bail out
                    Toast.makeText(this, "You did not enable 'Draw over other apps' setting...",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utest);
        mAppPrefs = AbstractDemoApplication.getInstance().getAppPrefs();
        // currentToken falls back to the default token, which getTokensList always adds, so the
        // first selection has a matching entry.
        currentToken = mAppPrefs.getString(TOKEN_KEY, getResources().getString(R.string.default_token));
        initTokenSpinner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrimerLog.d(TAG, "onDestroy");
        // Saving here keeps tokens that were added in this session.
        saveAllTokensList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This releases WaitForStopTask, which blocks after finishing the activity, so the SDK is
        // reinitialised only once this activity has stopped. An extra countDown on a latch already
        // at zero has no effect.
        if (stopLatch != null) {
            stopLatch.countDown();
        }
        PrimerLog.d(TAG, "onStop");
    }

    private void saveAllTokensList() {
        // apply updates the preferences in memory at once and writes to disk in the background.
        getPrefs().edit().putStringSet(ALL_TOKENS_KEY, allTokensSet).apply();
    }

    /**
     * The adapter and listener are replaced on each call. The listener reads the spinnerAdapter
     * field, so it always indexes the current list.
     */
    private void setNewSpinnerAdapter(List<String> tokens) {
        spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                tokens);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String token = spinnerAdapter.getItem(pos);
                getPrefs().edit().putString(TOKEN_KEY, token).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Opens the system details page for this package in a new task, kept out of history and
     * recents.
     */
    public void openAppSettingsClicked(View view) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * Order matters: the SDK is shut down first, then the latch is created before the task
     * finishes the activity, so onStop finds a latch to release. THREAD_POOL_EXECUTOR runs the
     * task in parallel instead of queueing it behind serial AsyncTasks.
     */
    private void launchForType(ExperienceType experienceType) {
        Toast.makeText(this, "restarting...", Toast.LENGTH_SHORT).show();
        Utils.shutDownPrimer(DemoApplication.getInstance());
        stopLatch = new CountDownLatch(1);
        new WaitForStopTask(this, stopLatch, experienceType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static class WaitForStopTask extends AsyncTask {

        final Activity mContext;
        final CountDownLatch mLatch;
        final ExperienceType mExpType;

        WaitForStopTask(Activity context, CountDownLatch latch, ExperienceType expType) {
            mContext = context;
            mLatch = latch;
            mExpType = expType;
        }

        /**
         * Does nothing when the latch is null. Otherwise it finishes the activity, blocks until
         * onStop counts down, then reinitialises the SDK and calls getCurrentUser. An interrupt is
         * only logged, and reinitialisation still goes ahead.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            if (mLatch != null) {
                PrimerLog.d(TAG, "doInBackground start. latch = " + mLatch);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // finishAffinity also finishes activities below this one in the task that
                    // share its affinity; older versions finish only this one.
                    mContext.finishAffinity();
                } else {
                    mContext.finish();
                }
                try {
                    mLatch.await();
                } catch (InterruptedException e) {
                    PrimerLog.e(TAG, "interrupted waiting for onStop", e);
                }

                AbstractDemoApplication.getInstance().initPrimer();
                PrimerLog.d(TAG, "doInBackground after init. latch = " + mLatch);
                Primer.getCurrentUser();
                PrimerLog.d(TAG, "doInBackground after getCurrentUser. latch = " + mLatch);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            PrimerLog.d(TAG, "onPostExecute");
            Bundle bundle = new Bundle();
            bundle.putSerializable("exp_type", mExpType);

            Intent intent = new Intent(mContext, ClientLaunchActivity.class);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    public void relaunchClicked(View view) {
        launchForType(ExperienceType.Automatic);
    }

    public void viewUserStateClicked(View view) {
        DialogUtils.showUserInfoDialog(this);
    }

}
