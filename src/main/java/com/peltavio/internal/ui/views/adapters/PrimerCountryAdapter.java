/*
 * Binds Country items to a spinner. The closed spinner shows only the country name in a stock
 * one-line item, while each drop-down row shows a flag, the display name and, when enabled, the
 * dial code. Both paths style their text views from the same JSON object: a "text" block sets
 * size, color, alignment, case and underline, and a "contentInsets" array sets padding. Rows are
 * reused through a ViewHolder kept in the view tag, so styling and dial-code visibility are set
 * only when a row is first inflated.
 */
package com.peltavio.internal.ui.views.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltavio.R;
import com.peltavio.internal.model.Country;
import com.peltavio.internal.utils.ViewUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrimerCountryAdapter extends ArrayAdapter<Country> {

    /**
     * Caches a drop-down row's child views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView mName;
        TextView mCode;
        ImageView mFlag;
    }

    private final LayoutInflater mInflater;

    JSONObject mJson;

    boolean mWithCode;

    /**
     * The layout and R.id.name passed to ArrayAdapter are the same row layout that getCustomView
     * inflates; mJson must not be null, because customizeTextView reads it without a check.
     */
    public PrimerCountryAdapter(Context context, List<Country> objects, JSONObject json, boolean withCode) {
        super(context, R.layout.primer_item_spinner_country, R.id.name, objects);

        mJson = json;
        mWithCode = withCode;
        mInflater = LayoutInflater.from(getContext());
    }

    private void customizeTextView(TextView textView) {


        JSONObject textJson = mJson.optJSONObject("text");
        if (textJson != null) {
            String size = textJson.optString("size", null);

            // optString with a null fallback yields null for an absent key; a size that is present
            // but not numeric makes parseFloat throw NumberFormatException.
            if (size != null)
                textView.setTextSize(Float.parseFloat(size));

            String textColor = textJson.optString("textColor", null);
            if (textColor != null)
                textView.setTextColor(ViewUtils.getColorFromPrimerString(textColor));

            String alignment = textJson.optString("alignment", null);
            if (alignment != null)
                textView.setGravity(ViewUtils.getGravityFromAlignment(alignment) | Gravity.CENTER_VERTICAL);

            String textCase = textJson.optString("case", null);
            if (textCase != null)
                textView.setAllCaps(ViewUtils.isUppercaseFromValue(textCase));

            String style = textJson.optString("style", null);
            if (style != null && ViewUtils.isUnderlineFromValue(style))
                textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        // The array order is top, left, bottom, right, and it is reordered here for setPadding:
        // [4, 16, 4, 8] gives top 4, left 16, bottom 4 and right 8. Missing entries read as 0.
        JSONArray contentInsets = mJson.optJSONArray("contentInsets");
        if (contentInsets != null) {
            int paddingTop = contentInsets.optInt(0);
            int paddingLeft = contentInsets.optInt(1);
            int paddingBottom = contentInsets.optInt(2);
            int paddingRight = contentInsets.optInt(3);

            textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }


    private View getCustomView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.primer_item_spinner_country, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.mName = (TextView) convertView.findViewById(R.id.name);
            viewHolder.mCode = (TextView) convertView.findViewById(R.id.dial_code);
            viewHolder.mFlag = (ImageView) convertView.findViewById(R.id.flag);

            // Styling and visibility are applied once per inflated row; a recycled row keeps them,
            // and only the flag, name and code below are rebound for each position.
            customizeTextView(viewHolder.mName);
            customizeTextView(viewHolder.mCode);

            viewHolder.mCode.setVisibility(mWithCode ? View.VISIBLE : View.GONE);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Country country = getItem(position);

        viewHolder.mFlag.setImageResource(country.getResId(getContext()));
        viewHolder.mName.setText(country.getDisplayName());
        // The dial code is turned into text with String.valueOf before it is set.
        viewHolder.mCode.setText(String.valueOf(country.getDialCode()));

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The collapsed spinner reuses its single TextView and shows getName rather than the
            // display name used in the drop-down.
            convertView = mInflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            customizeTextView((TextView) convertView);
        }

        Country country = getItem(position);
        ((TextView) convertView).setText(country.getName());

        return convertView;
    }
}
