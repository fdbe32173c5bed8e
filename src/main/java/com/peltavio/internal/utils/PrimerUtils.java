/*
 * Turns any value into display text.
 */
package com.peltavio.internal.utils;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.List;

public class PrimerUtils {

    /**
     * Null gives an empty string, a Calendar uses the month/day/year date format, lists are joined
     * with ", " (so [a, b] gives "a, b"), and anything else uses toString.
     */
    public static String getStringForObject(Object obj) {
        if (obj == null) {
            return "";
        }
        String valueString;

        if (obj instanceof Calendar) {
            Calendar cal = (Calendar) obj;
            valueString = DateUtils.getFormattedDate(cal.getTime());
        } else if (obj instanceof String) {
            valueString = (String) obj;
        } else if (obj instanceof List) {
            List l = (List)obj;
            valueString = TextUtils.join(", ", l);
        } else {
            valueString = obj.toString();
        }
        return valueString;
    }
}
