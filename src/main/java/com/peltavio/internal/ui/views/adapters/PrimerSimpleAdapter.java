/*
 * Feeds a list of strings to a spinner and styles each closed and drop-down TextView from a JSON
 * object's "text" block and "contentInsets" padding array. When the adapter is built with a hint,
 * the list's last string is left out of the count, so the drop-down lists every entry but that
 * one. Rows are still read straight from the shared list by position. getItemPosition maps a
 * string back to its index so a caller can select it.
 */
package com.peltavio.internal.ui.views.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peltavio.internal.utils.ViewUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrimerSimpleAdapter extends ArrayAdapter<String> {

    private boolean mHasHint = false;

    private List<String> mItems;
    private JSONObject mJson;
    private final LayoutInflater mInflater;

    public PrimerSimpleAdapter(Context context, List<String> objects, JSONObject json, boolean hasHint) {
        super(context, android.R.layout.simple_spinner_item, objects);
        // The list is held as given; both the superclass and the view methods here read it.
        mItems = objects;
        mJson = json;
        mHasHint = hasHint;

        mInflater = LayoutInflater.from(context);
    }

    /**
     * Absent keys leave the view as it is, "size" must parse as a float, and insets arrive as top,
     * left, bottom, right and go into setPadding's left, top, right, bottom order.
     */
    private void customizeTextView(TextView textView) {


        JSONObject textJson = mJson.optJSONObject("text");
        if (textJson != null) {
            String size = textJson.optString("size", null);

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

            JSONArray contentInsets = mJson.optJSONArray("contentInsets");
            if (contentInsets != null) {
                int paddingTop = contentInsets.optInt(0);
                int paddingLeft = contentInsets.optInt(1);
                int paddingBottom = contentInsets.optInt(2);
                int paddingRight = contentInsets.optInt(3);

                textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }

    }

    @Override
    public int getCount() {
        // With a hint and 4 items, getCount returns 3, so positions 0 to 2 are listed; an empty
        // list returns 0 rather than -1.
        final int count = mItems.size();
        // the last item is the hint and is not listed
        return mHasHint && count > 0 ? count - 1 : count;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if ( convertView == null ) {
            convertView = mInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            // Styling runs only when a row is inflated; recycled rows keep it.
            customizeTextView((TextView) convertView);
        }

        TextView textView = (TextView) convertView;
        textView.setText(mItems.get(position));

        return convertView;
    }


    /**
     * Scans the whole list, hint included, and returns the first index whose string is equal, or
     * -1 when none matches.
     */
    public int getItemPosition(String value) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).equals(value))
                return i;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if ( convertView == null ) {
            convertView = mInflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            customizeTextView((TextView) convertView);
        }

        TextView textView = (TextView) convertView;
        // Reads the list directly rather than through getCount, so a position equal to the hidden
        // hint index still shows the hint string.
        textView.setText(mItems.get(position));

        return convertView;
    }
}
