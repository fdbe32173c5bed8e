/*
 * Converts between Date values and text in one fixed month/day/year pattern, building a new
 * SimpleDateFormat with the device's default locale on each call.
 */
package com.peltavio.internal.utils;

import android.text.TextUtils;

import com.peltavio.internal.utils.log.PrimerLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	private static final String TAG = "DateUtils";

	private static final String PRIMER_DATE_FORMAT = "MM/dd/yyyy";

	public static Date getDateFromString(String dateString) {
		// Null, empty and "none" in any letter case return null without parsing; text that cannot
		// be parsed, such as "abc", is logged and also gives null.
		if (TextUtils.isEmpty(dateString) || "none".equalsIgnoreCase(dateString)) {
			return null;
		}

		SimpleDateFormat sdf = new SimpleDateFormat(PRIMER_DATE_FORMAT, Locale.getDefault());
		Date date = null;
		try {
			date = sdf.parse(dateString);
		} catch (ParseException e) {
			PrimerLog.e(TAG, "Date ParseException", e);
		}

		return date;
	}

	public static String getFormattedDate(Date date) {
		DateFormat format = new SimpleDateFormat(PRIMER_DATE_FORMAT, Locale.getDefault());

		return format.format(date);
	}

}
