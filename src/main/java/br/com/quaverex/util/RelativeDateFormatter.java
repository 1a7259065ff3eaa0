/*
 * Picks a localized string for the time between a date and now, using the largest whole unit below
 * a week, with a singular string for exactly one unit. Older dates go through the pattern in the
 * relative_date_format resource, under the default locale.
 */
package br.com.quaverex.util;

import android.content.Context;

import br.com.quaverex.mobile.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tells how long ago a date was: "agora" under a minute (and for dates ahead of now), then
 * minutes, hours and days, and the plain date from a week on.
 */
public class RelativeDateFormatter {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	private static final long WEEK = 7 * DAY;

	private Context context;

	public RelativeDateFormatter(Context context) {
		this.context = context;
	}

	public String getRelativeDateString(Date date) {
		if (date == null)
			return "";

		// A negative diff, a date in the future, is below MINUTE and so reads as now.
		long diff = System.currentTimeMillis() - date.getTime();

		if (diff < MINUTE) {
			return context.getString(R.string.relative_date_now);
		} else if (diff < HOUR) {
			// Integer division rounds down: 150000 ms gives 2 and the relative_date_minutes string
			// with 2; 119999 ms gives 1 and the singular string.
			long minutes = diff / MINUTE;
			if (minutes == 1)
				return context.getString(R.string.relative_date_minute);
			return context.getString(R.string.relative_date_minutes, minutes);
		} else if (diff < DAY) {
			long hours = diff / HOUR;
			if (hours == 1)
				return context.getString(R.string.relative_date_hour);
			return context.getString(R.string.relative_date_hours, hours);
		} else if (diff < WEEK) {
			long days = diff / DAY;
			if (days == 1)
				return context.getString(R.string.relative_date_day);
			return context.getString(R.string.relative_date_days, days);
		}

		// A new formatter per call, built from the resource pattern, so a change of language or
		// pattern is picked up.
		SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.relative_date_format), Locale.getDefault());
		return sdf.format(date);
	}
}
