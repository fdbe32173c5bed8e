/*
 * Builds and shows three debug dialogs over an Activity. One is a form of checkboxes that wipes
 * the chosen SDK and app stores. One is a single-field prompt that hands the typed text to a
 * callback. One is a read-only listing of the current Primer user, its A/B tests, its properties
 * and its attribution. Each method inflates its own layout, creates an AlertDialog and shows it at
 * once, so the methods share no state. The listing builds its rows through insertRow, which
 * appends TextViews to the inflated LinearLayout in call order.
 */
package com.peltavio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltavio.Primer;
import com.peltavio.PrimerAttribution;
import com.peltavio.PrimerUser;
import com.peltavio.internal.database.DatabaseManager;
import com.peltavio.internal.model.UserABNTest;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtils {
    private static String TAG = DialogUtils.class.getSimpleName();

    /**
     * Appends the new TextView at the end of promptsView, so rows appear in the order of the
     * calls. It returns the view so a caller can rewrite the row later, as the attribution rows
     * below do.
     */
    private static TextView insertRow(Activity activity, LinearLayout promptsView, String text) {
        TextView t = new TextView(activity);
        t.setText(text);
        promptsView.addView(t);
        return t;
    }

    /**
     * Nothing is wiped when the dialog opens or is dismissed by other means; each store is cleared
     * only if its box is ticked when the in-layout button is pressed.
     */
    static void showClearStuffDialog(final Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        LinearLayout promptsView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_clear_data, null);
        alertDialogBuilder.setView(promptsView);
        final CheckBox clearRemoteDB = (CheckBox) promptsView.findViewById(R.id.checkBoxClearRemoteDatabase);
        final CheckBox resetToInstall = (CheckBox) promptsView.findViewById(R.id.checkBoxResetToInstall);
        final CheckBox clearAttribution = (CheckBox) promptsView.findViewById(R.id.checkBoxClearAttribution);
        final CheckBox clearRemotePicasso = (CheckBox) promptsView.findViewById(R.id.checkBoxClearPicasso);
        final CheckBox clearUserId = (CheckBox) promptsView.findViewById(R.id.checkBoxClearUserId);
        final CheckBox clearSDKPrefs = (CheckBox) promptsView.findViewById(R.id.checkBoxClearPrefData);
        final CheckBox clearAppPrefs = (CheckBox) promptsView.findViewById(R.id.checkBoxClearAppPrefData);

        final TextView sdkHeadline = (TextView) promptsView.findViewById(R.id.sdk_headline);
        final TextView appHeadline = (TextView) promptsView.findViewById(R.id.app_headline);

        sdkHeadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each SDK box is inverted on its own rather than all being set to one value, so a
                // mixed selection stays mixed. For example, two ticked and three unticked becomes
                // three ticked and two unticked.
                clearRemoteDB.setChecked(!clearRemoteDB.isChecked());
                clearRemotePicasso.setChecked(!clearRemotePicasso.isChecked());
                clearAttribution.setChecked(!clearAttribution.isChecked());
                resetToInstall.setChecked(!resetToInstall.isChecked());
                clearSDKPrefs.setChecked(!clearSDKPrefs.isChecked());
            }
        });

        appHeadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two app-side boxes are inverted one by one in the same way.
                clearAppPrefs.setChecked(!clearAppPrefs.isChecked());
                clearUserId.setChecked(!clearUserId.isChecked());
            }
        });

        Button button = (Button) promptsView.findViewById(R.id.buttonClearStuffs);
        // The button listener is built before the dialog exists, so it reaches the dialog through
        // this holder. The holder is filled right after create() and cleared again on dismiss.
        final AtomicReference<AlertDialog> dialogRef = new AtomicReference<>();

        final SharedPreferences appPrefs = AbstractDemoApplication.getInstance().getAppPrefs();

        // The attribution and launch-timing keys removed below, and the full clear, all act on
        // this private "primer_prefs" file.
        final SharedPreferences sdkPrefs = activity.getSharedPreferences("primer_prefs", Context.MODE_PRIVATE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clearRemoteDB.isChecked()) {
                    DatabaseManager manager = new DatabaseManager(activity.getApplicationContext());
                    // Dropping the tables goes through a throwaway manager, and closing it
                    // afterwards releases the database handle that manager opened.
                    manager.dropAllTables();
                    manager.closeDatabase();
                }

                if (clearRemotePicasso.isChecked()) {
                    Primer.clearImageMemCache(activity.getApplication());
                    Primer.clearImageDiskCache(activity.getApplication());
                }

                if (clearAttribution.isChecked()) {
                    // commit() writes synchronously, so the removals are on disk before the dialog
                    // is dismissed a few lines later.
                    sdkPrefs
                            .edit()
                            .remove("installAttribution")
                            .remove("latestAttribution")
                            .commit();
                }

                if (resetToInstall.isChecked()) {
                    sdkPrefs
                            .edit()
                            .remove("last_successful_launch")
                            .remove("first_launch_dispatch_time")
                            .commit();
                }

                if (clearUserId.isChecked()) {
                    Primer.logout();
                }

                if (clearSDKPrefs.isChecked()) {
                    // This runs after the targeted removals, so when it is ticked it empties the
                    // whole file whatever the two boxes above chose.
                    sdkPrefs.edit().clear().commit();
                }

                // The token is read before the clear and falls back to the default_token string,
                // so the key always holds a value after the clear.
                if (clearAppPrefs.isChecked()) {
                    //Keep the token across the clear
                    String token = appPrefs.getString(
                            UTestActivity.TOKEN_KEY,
                            activity.getResources().getString(R.string.default_token)
                    );

                    appPrefs.edit().clear().commit();
                    // A second edit writes the saved token back once the clear has been committed.
                    appPrefs.edit().putString(
                            UTestActivity.TOKEN_KEY, token
                    ).commit();
                }

                // The holder was set before show(), so it is non-null whenever the button can be
                // tapped.
                dialogRef.get().dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        dialogRef.set(alertDialog);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogRef.set(null);
            }
        });
        alertDialog.show();
    }

    public interface ClickCallback {
        /**
         * Receives the text the user typed, as a String.
         */
        void clicked(String text);
    }

    /**
     * The callback runs only from the OK button. Because the dialog is cancelable, back or an
     * outside tap closes it without calling the callback at all.
     */
    public static void showDialog(Activity activity, String text, final ClickCallback onClickCallback) {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(activity);
        View view = layoutInflaterAndroid.inflate(R.layout.dialog_input_text, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        ((TextView) view.findViewById(R.id.textView1)).setText(text);
        alertDialogBuilder.setView(view);

        alertDialogBuilder.setCancelable(true);

        final EditText userInput = (EditText) view
                .findViewById(R.id.editTextDialogUserInput);

        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogBox, int id) {
                // String.valueOf turns the Editable into a String, so an empty field reaches the
                // callback as "".
                onClickCallback.clicked(String.valueOf(userInput.getText()));
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public static void showUserInfoDialog(Activity activity) {
        LinearLayout promptsView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_current_user_data, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);

        PrimerUser currentUser = Primer.getCurrentUser();

        // Logged in requires both a user object and a non-null id, so a user without an id shows
        // false.
        insertRow(activity, promptsView, "Is user logged in : " + (currentUser != null && currentUser.getUserId() != null));
        // With no user the value is blank. With a user whose field is null, string concatenation
        // prints "null".
        insertRow(activity, promptsView, "User id : " + (currentUser == null ? "" : currentUser.getUserId()));
        insertRow(activity, promptsView, "User name : " + (currentUser == null ? "" : currentUser.getUserName()));
        insertRow(activity, promptsView, "Last viewed variation : " + (currentUser == null ? "" : currentUser.getLastViewedVariation()));
        insertRow(activity, promptsView, "AB TESTS : ");

        // With no user both loops are skipped, leaving the "AB TESTS" and "User Properties"
        // headers with no rows under them.
        if(currentUser != null) {
            for (UserABNTest abNTest : currentUser.getActiveABNTests()) {
                insertRow(activity, promptsView, "Name : " + abNTest.getName() + " Variation : " + abNTest.getVariation());
            }
        }

        insertRow(activity, promptsView, "User Properties : ");

        if(currentUser != null) {
            JSONObject userProperties = currentUser.getUserProperties();
            // Keys are walked in the JSONObject's own iteration order, and each value is rendered
            // with its toString form.
            Iterator<String> keys = userProperties.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    insertRow(activity, promptsView, "Key : " + key + " Value : " + userProperties.get(key));
                } catch (JSONException e) {
                    e.printStackTrace(); //should never happen
                }
            }
        }

        // The row is inserted with the "EMPTY" placeholder first so it keeps its place in the
        // list. It is rewritten only when both the attribution and its parameters are non-null.
        TextView installAttrRow = insertRow(activity, promptsView, "install attribution   :: EMPTY");
        PrimerAttribution installAttribution = Primer.getInstallAttribution();
        if(installAttribution != null){
            JSONObject iap = installAttribution.getParameters();
            if(iap != null) {
                installAttrRow.setText("install attribution   :: " + iap);
            }
        }

        // Same placeholder-then-rewrite pattern, this time for the latest attribution.
        TextView returnAttrRow = insertRow(activity, promptsView, "return attribution   :: EMPTY");
        PrimerAttribution returnAttr = Primer.getLatestAttribution();
        if(returnAttr != null){
            JSONObject rap = returnAttr.getParameters();
            if(rap != null) {
                returnAttrRow.setText("return attribution   :: " + rap);
            }
        }

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
