/*
 * SAX handler that acts only on savegame elements with a version attribute and stores their
 * version, flag and date in public fields, which the caller reads once the parse ends. corrupt
 * starts true and valid false, so a file without such an element stays corrupt. Each matching
 * element overwrites the fields, so the last one wins.
 */
package com.valvavo.android.pirates.scores;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads a save file's head: the savegame element's version, date and flag. A file
 * without a savegame element that carries a version is not a save and is marked corrupt.
 */
public class SaveGameParser extends DefaultHandler {
	/** How a save's date attribute is written. */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
	private final String appVersion;
	public String version;
	/** The name of the flag's drawable; empty when the save names none. */
	public String flagName;
	/** The save's date, or null when it has none that can be read. */
	public Calendar saveDate;
	/** True when the save's version is the installed one. */
	public boolean valid = false;
	public boolean corrupt = true;

	/** @param appVersion the installed version name */
	public SaveGameParser(String appVersion) {
		this.appVersion = appVersion;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		// A parser that is not namespace aware gives the name as qName only.
		String name = localName.length() > 0 ? localName : qName;
		// Elements with another name, or a savegame element without a version, change nothing.
		if (!name.equals("savegame") || atts.getValue("version") == null)
			return;
		version = atts.getValue("version");
		// equals with a null appVersion gives false, so a parser built with null never marks a
		// save valid.
		valid = version.equals(appVersion);
		corrupt = false;
		// An empty name matches no drawable, so a save without a flag shows the default flag.
		flagName = atts.getValue("flag") != null ? atts.getValue("flag") : "";
		String date = atts.getValue("date");
		if (date != null) {
			try {
				// The calendar is created before parsing so that a good date fills it; Locale.US
				// keeps the digits and separators the same in every device locale.
				saveDate = Calendar.getInstance();
				saveDate.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date));
			} catch (ParseException e) {
				// A date such as "soon" fails to parse and leaves no date; a save without a date
				// attribute keeps whatever saveDate already held.
				saveDate = null;
			}
		}
	}
}
