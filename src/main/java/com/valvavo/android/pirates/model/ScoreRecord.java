/*
 * Holds every attribute of one score element as public final fields, set once by the constructor.
 * Which fields may be null depends on the element: ScoreHandlerTest expects a missing nation and
 * career to be empty for ScoreI and null for ScoreR, rank -1 and version null.
 */
package com.valvavo.android.pirates.model;

/**
 * One high score, as read from the score file.
 */
public class ScoreRecord {
	public final String name;
	public final String flag;
	public final String shipName;
	public final int score;
	public final String comment;
	public final int difficulty;
	public final String nationId;
	public final String careerId;
	public final int rank;
	public final int reputation;
	public final int jobsDone;
	public final int shipsSunk;
	public final int shipsCaptured;
	public final String version;

	/**
	 * Arguments are positional and many share a type, so swapping two ints or two Strings still
	 * compiles.
	 */
	public ScoreRecord(String name, String flag, String shipName, int score, String comment, int difficulty,
			String nationId, String careerId, int rank, int reputation, int jobsDone, int shipsSunk,
			int shipsCaptured, String version) {
		this.name = name;
		this.flag = flag;
		this.shipName = shipName;
		this.score = score;
		this.comment = comment;
		this.difficulty = difficulty;
		this.nationId = nationId;
		this.careerId = careerId;
		this.rank = rank;
		this.reputation = reputation;
		this.jobsDone = jobsDone;
		this.shipsSunk = shipsSunk;
		this.shipsCaptured = shipsCaptured;
		this.version = version;
	}
}
