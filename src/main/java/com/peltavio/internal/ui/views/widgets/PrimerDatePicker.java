/*
 * A text field that shows a chosen date and opens a date dialog when tapped, both configured from
 * JSON. initAttributesFromJson applies common attributes, creates a ValidationItem and styles the
 * text from the nested "text" object. When a "picker" object exists, it also builds the dialog
 * with optional start, minimum and maximum dates. Picking a date stores a Calendar as the item's
 * value, shows it as MM/dd/yyyy, marks it valid and notifies the handler. refreshValidationState
 * does the reverse, redrawing the text and dialog from a stored Calendar.
 */
package com.peltavio.internal.ui.views.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.peltavio.R;
import com.peltavio.internal.model.ValidationItem;
import com.peltavio.internal.ui.views.PrimerValidatedView;
import com.peltavio.internal.ui.views.ValidationChangeHandler;
import com.peltavio.internal.utils.DateUtils;
import com.peltavio.internal.utils.ViewUtils;
import com.peltavio.libs.FlexLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrimerDatePicker extends TextView
    implements PrimerValidatedView
{
    protected static final String TAG = "PrimerDatePickerView";

    private String mName;
    private int mZDepth = 0;
    DatePickerDialog mDatePickerDialog;
    ValidationChangeHandler mValidationChangeHandler;
    /**
     * Month is one-based and zero-padded here, so a Calendar month of 0 prints as "01". onDateSet
     * and refreshValidationState both use this format, so they render a value the same way.
     */
    DateFormat mDateFormat = new SimpleDateFormat("MM/dd/yyyy");
    ValidationItem mValidationItem = null;
    private JSONObject mJson;
    /**
     * Stores the date the user picked in the dialog and shows it in this view.
     */
    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            //build calendar object with the day the user selected
            Calendar cal = Calendar.getInstance();
            // DatePicker months are zero-based like Calendar's, so they pass straight through;
            // hours, minutes and seconds are zeroed so the value stands for the start of that day.
            cal.set(year, month, day, 0, 0, 0);
            //update the calendar picker with the new date
            mDatePickerDialog.updateDate(year, month, day);
            //assign the validation item
            mValidationItem.setValue(cal);
            //update the view to show the current date
            setText(mDateFormat.format(new Date(cal.getTimeInMillis())));
            //update the validation item
            mValidationItem.setIsValid(true);
            // The handler is notified only after the value, the text and the validity are all set,
            // so it sees the finished state; any picked date counts as valid.
            if (mValidationChangeHandler != null) {
                mValidationChangeHandler.onValidityChanged();
            }
        }
    };

    public PrimerDatePicker(Context context, String name, JSONObject json) {
        super(context);

        mJson = json;
        mName = name;

        setTag(mName);
        setId(FlexLayout.getViewIdForString(mName));
        initAttributesFromJson();
    }

    private void initAlpha() {
        // Uses the top-level "alpha", unlike the text styling, which reads the nested "text"
        // object.
        String alphaStr = mJson.optString("alpha", null);
        if (alphaStr != null) {
            float alpha = Float.parseFloat(alphaStr);
            setAlpha(alpha);
        }
    }

    private void initBackground() {
        ViewUtils.applyBackground(this, mJson);
    }

    /**
     * Initialize a date picker dialog and show it when the user clicks on
     * the date text view.
     */
    private void initCalendar() {
        // Without a "picker" object no dialog or click listener is set up, so tapping does nothing.
        JSONObject pickerData = mJson.optJSONObject("picker");
        if (pickerData == null) {
            return;
        }

        // A missing key gives an empty string here, and a null result from DateUtils leaves that
        // bound unused below.
        Date startDate = DateUtils.getDateFromString(pickerData.optString("startDate"));
        Date minDate = DateUtils.getDateFromString(pickerData.optString("minDate"));
        Date maxDate = DateUtils.getDateFromString(pickerData.optString("maxDate"));

        //get instance of current date/time
        Calendar cal = Calendar.getInstance();

        // A start date both seeds the dialog and becomes the hint; without one, the hint shows the
        // current date. The hint is only visible while the field has no text.
        if (startDate != null) {
            cal.setTime(startDate);
            setHint(DateUtils.getFormattedDate(startDate));
        }
        else {
            setHint(DateUtils.getFormattedDate(cal.getTime()));
        }

        //build the date picker dialog with the current date
        mDatePickerDialog = new DatePickerDialog(getContext(), mDateSetListener,
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        // Not cancelable, so the dialog can only be left through its own buttons.
        mDatePickerDialog.setCancelable(false);

        if (minDate != null) {
            mDatePickerDialog.getDatePicker().setMinDate(minDate.getTime());
        }
        if (maxDate != null) {
            mDatePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
        }
        //set the date picker to the current date.
        mDatePickerDialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        //show the date picker dialog when the date text field is clicked on
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDatePickerDialog != null) {
                    mDatePickerDialog.setTitle(null);
                    mDatePickerDialog.show();
                }
            }
        });
        // The down-arrow icon goes at the right end of the text, and only when a picker is
        // configured.
        setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp), null);
    }

    private void initFont() {
        JSONObject textJson = mJson.optJSONObject("text");
        if (textJson == null) {
            return;
        }
        // prefer the androidFont name, fall back to the generic font name
        String fontName = textJson.optString("androidFont", textJson.optString("font", null));


        // Goes through getPrimerTypeface; a null result keeps the current typeface.
        Typeface primerTypeface = ViewUtils.getPrimerTypeface(getContext(), fontName);
        if (primerTypeface != null) {
            setTypeface(primerTypeface);
        }
    }

    private void initInsets() {
        // "contentInsets" is ordered top, left, bottom, right in dp, but setPadding takes left,
        // top, right, bottom. For example, [4, 8, 2, 6] gives left 8, top 4, right 6, bottom 2 dp,
        // converted to pixels and truncated to int. Missing entries read as 0.
        JSONArray insets = mJson.optJSONArray("contentInsets");
        if (insets != null) {
            int topPx = (int) ViewUtils.pxFromDp(getContext(), insets.optInt(0));
            int leftPx = (int) ViewUtils.pxFromDp(getContext(), insets.optInt(1));
            int bottomPx = (int) ViewUtils.pxFromDp(getContext(), insets.optInt(2));
            int rightPx = (int) ViewUtils.pxFromDp(getContext(), insets.optInt(3));
            setPadding(leftPx, topPx, rightPx, bottomPx);
        }
    }

    /**
     * Unlike the toggle, a missing "case" leaves all-caps as it was, and underline is only ever
     * added, never cleared.
     */
    private void initText() {
        JSONObject textJson = mJson.optJSONObject("text");
        if (textJson == null) {
            return;
        }
        String valueStr = textJson.optString("text", null);
        if (valueStr != null) {
            setText(valueStr);
        }

        String textSize = textJson.optString("size", null);
        if (textSize != null) {
            // setTextSize(float) treats the value as scaled pixels.
            setTextSize(Float.parseFloat(textSize));
        }

        String colorStr = textJson.optString("textColor", null);
        if (colorStr != null) {
            int textColor = ViewUtils.getColorFromPrimerString(colorStr);
            setTextColor(textColor);
        }

        String alignmentStr = textJson.optString("alignment", null);
        if (alignmentStr != null) {
            int alignment = ViewUtils.getGravityFromAlignment(alignmentStr);
            // Vertical centering is always combined with the horizontal alignment from JSON.
            setGravity(alignment | Gravity.CENTER_VERTICAL);
        }

        String caseStr = textJson.optString("case", null);
        if (caseStr != null) {
            boolean isUpperCase = ViewUtils.isUppercaseFromValue(caseStr);
            setAllCaps(isUpperCase);
        }

        String styleStr = textJson.optString("style", null);
        if (styleStr != null) {
            boolean hasUnderline = ViewUtils.isUnderlineFromValue(styleStr);
            if (hasUnderline) {
                setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public ValidationItem getValidationItem() {
        return mValidationItem;
    }

    @Override
    public int getZdepth() {
        return mZDepth;
    }

    @Override
    public void handleChangedJsonFromLiveEdit(JSONObject jsonAttributes) {
    }

    @Override
    public void initAttributesFromJson() {
        ViewUtils.applyCommonAttributes(getContext(), this, mJson);

        // The item must exist before initCalendar, since the dialog listener writes to it; it
        // starts valid only when optional.
        mValidationItem = new ValidationItem(mName, mJson);
        mValidationItem.setIsValid(mValidationItem.isOptional());

        initFont();
        initText();
        initAlpha();
        initBackground();
        initCalendar();
        // Insets run last, so their padding is the final padding set by this method.
        initInsets();
    }

    @Override
    public void refreshValidationState() {
        // retrieve validation item value to validate input data
        if (mValidationItem != null) {
            Object value = mValidationItem.getValue();
            // Only a Calendar value is shown. Null or any other value resets validity to the
            // optional flag and leaves the text as it is.
            if (value != null && value instanceof Calendar) {
                Calendar cal = (Calendar) value;
                setText(mDateFormat.format(new Date(cal.getTimeInMillis())));
                // The dialog from initCalendar exists only with a "picker" config.
                if (mDatePickerDialog != null) {
                    mDatePickerDialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));
                }
            }
            else {
                mValidationItem.setIsValid(mValidationItem.isOptional());
            }
        }
    }

    @Override
    public void setValidationChangeHandler(ValidationChangeHandler validationChangeHandler) {
        mValidationChangeHandler = validationChangeHandler;
    }

    @Override
    public void setValidationItem(ValidationItem validationItem) {
        // does not invoke validation change handler
        mValidationItem = validationItem;
        // Unlike onDateSet, this path never marks the item valid; a Calendar value keeps whatever
        // validity the item already carries.
        refreshValidationState();
    }

    @Override
    public void setZDepth(int zDepth) {
        mZDepth = zDepth;
    }
}
