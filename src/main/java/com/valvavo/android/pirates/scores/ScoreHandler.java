/*
 * Turns the elements of a score document into ScoreRecord objects as a SAX parser streams them,
 * and hands each record to GameApplication.addScore. Only startElement acts: Score and ScoreI
 * elements are passed with true and ScoreR elements with false. Optional attributes get defaults,
 * and the two branches differ in how they fill a missing nationId and careerId.
 */
package com.valvavo.android.pirates.scores;

import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.model.ScoreRecord;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ScoreHandler extends DefaultHandler {
	public final static String TAG = ScoreHandler.class.getName();

	@Override
	public void startDocument() {
	}

	@Override
	public void endDocument() {
		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
		String name;
		String flag;
		String shipName;
		int score;
		String comment;
		int difficulty;
		String nationId;
		String careerId;
		int rank;
		int reputation;
		int jobsDone;
		int shipsSunk;
		int shipsCaptured;
		String version;
		ScoreRecord sr;
		// Elements with any other local name are ignored, including any enclosing root element.
		if (localName.equals("Score") || localName.equals("ScoreI")) {
			name = atts.getValue("name");
			flag = atts.getValue("flag");
			if(atts.getValue("shipName") != null) {
				shipName = atts.getValue("shipName");
			} else {
				// A score without a shipName attribute gets "Revenge" as its ship name.
				shipName = "Revenge";
			}
			// score and difficulty are required; if either is absent, Integer.parseInt receives
			// null and throws NumberFormatException, which stops the parse.
			score = Integer.parseInt(atts.getValue("score"));
			comment = atts.getValue("comment");
			difficulty = Integer.parseInt(atts.getValue("difficulty"));
			if (atts.getValue("nationId") != null) {
				nationId = atts.getValue("nationId");
			} else {
				// In this branch a missing nationId or careerId becomes an empty string, while the
				// ScoreR branch keeps them null.
				nationId = "";
			} 
			if (atts.getValue("careerId") != null) {
				careerId = atts.getValue("careerId");
			} else {
				careerId = "";
			}
			if (atts.getValue("rank") != null) {
				rank = Integer.parseInt(atts.getValue("rank"));
			} else {
				// A missing rank becomes -1, and missing reputation and counters become 0.
				rank = -1;
			}
			if (atts.getValue("reputation") != null) {
				reputation = Integer.parseInt(atts.getValue("reputation"));
			} else {
				reputation = 0;
			}
			if (atts.getValue("jobsDone") != null) {
				jobsDone = Integer.parseInt(atts.getValue("jobsDone"));
			} else {
				jobsDone = 0;
			}
			if (atts.getValue("shipsSunk") != null) {
				shipsSunk = Integer.parseInt(atts.getValue("shipsSunk"));
			} else {
				shipsSunk = 0;
			}
			if (atts.getValue("shipsCaptured") != null) {
				shipsCaptured = Integer.parseInt(atts.getValue("shipsCaptured"));
			} else {
				shipsCaptured = 0;
			}
			// version is passed on as given and stays null when the attribute is absent.
			version = atts.getValue("version");
			sr = new ScoreRecord(name, flag, shipName, score, comment, difficulty, nationId, careerId, rank, reputation, jobsDone, shipsSunk, shipsCaptured, version);
			GameApplication.addScore(sr, true);
		} else if (localName.equals("ScoreR")) {
			name = atts.getValue("name");
			flag = atts.getValue("flag");
			if(atts.getValue("shipName") != null) {
				shipName = atts.getValue("shipName");
			} else {
				shipName = "Revenge";
			}
			score = Integer.parseInt(atts.getValue("score"));
			comment = atts.getValue("comment");
			difficulty = Integer.parseInt(atts.getValue("difficulty"));
			if (atts.getValue("nationId") != null) {
				nationId = atts.getValue("nationId");
			} else {
				// ScoreR records keep null for a missing nationId, and careerId below is also
				// taken as is, so it can be null too.
				nationId = null;
			} 
			careerId = atts.getValue("careerId");
			if (atts.getValue("rank") != null) {
				rank = Integer.parseInt(atts.getValue("rank"));
			} else {
				rank = -1;
			}
			if (atts.getValue("reputation") != null) {
				reputation = Integer.parseInt(atts.getValue("reputation"));
			} else {
				reputation = 0;
			}
			if (atts.getValue("jobsDone") != null) {
				jobsDone = Integer.parseInt(atts.getValue("jobsDone"));
			} else {
				jobsDone = 0;
			}
			if (atts.getValue("shipsSunk") != null) {
				shipsSunk = Integer.parseInt(atts.getValue("shipsSunk"));
			} else {
				shipsSunk = 0;
			}
			if (atts.getValue("shipsCaptured") != null) {
				shipsCaptured = Integer.parseInt(atts.getValue("shipsCaptured"));
			} else {
				shipsCaptured = 0;
			}
			version = atts.getValue("version");
			sr = new ScoreRecord(name, flag, shipName, score, comment, difficulty, nationId, careerId, rank, reputation, jobsDone, shipsSunk, shipsCaptured, version);
			// Apart from the null defaults, the false flag here is the only difference from the
			// Score and ScoreI path.
			GameApplication.addScore(sr, false);
		}
	}
}
