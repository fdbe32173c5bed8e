/*
 * Screen that lets the user set four flags and an optional screen key, then hands them back as the
 * activity result. onCreate ticks the defaults. The finish override packs the current widget state
 * into the result Intent, so any path that calls finish() returns RESULT_OK with these extras.
 */
package com.peltavio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

public class DivergeFlowActivity extends Activity {

    CheckBox mSuccessCheckBox;

    CheckBox mClearBackStackCheckBox;

    CheckBox mAnimateCheckBox;

    CheckBox mSignUpUserCheckBox;

    EditText mScreenInput;

    @Override
    public void finish() {
        // Boolean extras are always present. "screen" is added only when the field is non-empty,
        // so a receiver sees the extra missing rather than "".
        Intent i = new Intent();
        i.putExtra("animate", mAnimateCheckBox.isChecked());
        i.putExtra("replace", mClearBackStackCheckBox.isChecked());
        i.putExtra("signup", mSignUpUserCheckBox.isChecked());

        if(!TextUtils.isEmpty(mScreenInput.getText().toString())) {
            i.putExtra("screen", mScreenInput.getText().toString());
        }

        i.putExtra("success", mSuccessCheckBox.isChecked());
        setResult(RESULT_OK, i);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diverge);
        mSuccessCheckBox = (CheckBox) findViewById(R.id.successCheckBox);
        mClearBackStackCheckBox = (CheckBox) findViewById(R.id.replaceAllCheckBox);
        mAnimateCheckBox = (CheckBox) findViewById(R.id.animateCheckBox);
        mSignUpUserCheckBox = (CheckBox) findViewById(R.id.signUserUpCheckBox);
        mScreenInput = (EditText) findViewById(R.id.screenKey);

        // Success, animate and signup start ticked, and the "replace" box starts unticked.
        mSuccessCheckBox.setChecked(true);
        mAnimateCheckBox.setChecked(true);
        mSignUpUserCheckBox.setChecked(true);
    }
}
