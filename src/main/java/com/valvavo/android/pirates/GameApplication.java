/*
 * Application subclass that holds process-wide state in static fields: the game font, the key of
 * the save slot in play, flags that other screens set, and two score lists filled from an XML
 * file. onCreate records the instance before anything else, so getInstance and getContext only
 * work after the application has been created. loadScores empties both lists and refills them by a
 * SAX parse of the score file, whose handler adds the records.
 */
package com.valvavo.android.pirates;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.valvavo.android.pirates.game.GameSession;
import com.valvavo.android.pirates.model.ScoreRecord;
import com.valvavo.android.pirates.scores.ScoreHandler;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The application: it holds the game being played, its save slot, the game font and the scores.
 */
public class GameApplication extends Application {
	public static final String TAG = GameApplication.class.getName();
	/** The file in the app's files that holds the high scores. */
	public static final String SCORE_FILE = "scores.xml";
	/** The slot key of the game being played, e.g. "savegame0". */
	public static String saveGame;
	public static String launchActivityName;
	public static boolean goldVersion = false;
	public static Typeface gameFont;
	/** Scores read from Score and ScoreI elements. */
	public static final List<ScoreRecord> scores = new ArrayList<ScoreRecord>();
	/** Scores read from ScoreR elements. */
	public static final List<ScoreRecord> scoresR = new ArrayList<ScoreRecord>();
	private static GameApplication instance;
	private GameSession game;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Every screen shares this one bold serif typeface; the tests check that the title buttons
		// use this same object.
		gameFont = Typeface.create(Typeface.SERIF, Typeface.BOLD);
	}

	public static GameApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		// Throws NullPointerException if called before onCreate has set instance.
		return instance.getApplicationContext();
	}

	public void clearGame() {
		game = null;
	}

	public void setGame(GameSession game) {
		this.game = game;
	}

	/**
	 * toScores true adds to scores, false adds to scoresR.
	 */
	public static void addScore(ScoreRecord score, boolean toScores) {
		(toScores ? scores : scoresR).add(score);
	}

	/**
	 * Reads the score file into both lists afresh. A missing file leaves them empty; an element
	 * that ScoreHandler cannot read stops the reading, and the records before it stay.
	 */
	public static void loadScores() {
		// Clearing first means repeated loads never duplicate records: loading the same two-record
		// file twice still leaves two.
		scores.clear();
		scoresR.clear();
		InputStream in = null;
		try {
			in = getContext().openFileInput(SCORE_FILE);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// With namespaces on, handlers receive element names in localName.
			spf.setNamespaceAware(true);
			XMLReader xr = spf.newSAXParser().getXMLReader();
			xr.setContentHandler(new ScoreHandler());
			xr.parse(new InputSource(in));
		} catch (FileNotFoundException e) {
			// no scores yet
		} catch (Exception e) {
			// Any parse or number error ends up here; records added before it stay in the lists.
			Log.e(TAG, "Could not read the scores", e);
		} finally {
			// The stream is closed whether or not the parse succeeded; a failure to close is only
			// logged.
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
				Log.e(TAG, "Could not close the scores", e);
			}
		}
	}
}
