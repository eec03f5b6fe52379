/*
 * A game to be played. The one-argument constructor marks a new game. The two-argument one parses
 * the slot's XML file with SaveGameParser and marks the session loaded only when that parser found
 * a savegame element with a version.
 */
package com.valvavo.android.pirates.game;

import android.content.Context;

import com.valvavo.android.pirates.scores.SaveGameParser;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * A game being played: a new one, or one read from a save slot.
 */
public class GameSession {
	private final boolean loaded;

	/** A new game. */
	public GameSession(Context context) {
		loaded = false;
	}

	/**
	 * Reads the save of a slot from the app's files.
	 * @param saveGame the slot key, without ".xml"
	 * @throws Exception when the file cannot be read or is not well-formed
	 */
	public GameSession(Context context, String saveGame) throws Exception {
		SaveGameParser save = new SaveGameParser(null);
		InputStream in = context.openFileInput(saveGame + ".xml");
		try {
			XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			xr.setContentHandler(save);
			xr.parse(new InputSource(in));
		} finally {
			// The stream is closed even when the parse throws; the exception still goes to the
			// caller.
			in.close();
		}
		// corrupt starts true and only a versioned savegame element clears it, so a well-formed
		// file without one gives loaded false.
		loaded = !save.corrupt;
	}

	/** True when the slot's file held a save. */
	public boolean isLoaded() {
		return loaded;
	}
}
