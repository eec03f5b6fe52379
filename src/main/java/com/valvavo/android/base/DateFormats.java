/*
 * Gives the date-and-time format for save dates; each call builds a new DateFormat in the current
 * locale.
 */
package com.valvavo.android.base;

import java.text.DateFormat;

/**
 * The formats that dates are shown in.
 */
public class DateFormats {
	/** The format of a save's date: the locale's medium date and short time. */
	public static DateFormat get() {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
	}
}
