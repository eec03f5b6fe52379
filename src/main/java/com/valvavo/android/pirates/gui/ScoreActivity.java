/*
 * On create it rereads the score file into the application's two lists and writes each list into
 * its own text view.
 */
package com.valvavo.android.pirates.gui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.gold.R;
import com.valvavo.android.pirates.model.ScoreRecord;

import java.util.List;

/**
 * Shows the high scores: the Score and ScoreI records, then the ScoreR records, in the order read.
 */
public class ScoreActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score);
		// Rereading here means scores written since the last visit show up.
		GameApplication.loadScores();
		show(R.id.ScoreList, GameApplication.scores);
		show(R.id.ScoreListR, GameApplication.scoresR);
	}

	private void show(int id, List<ScoreRecord> records) {
		StringBuilder text = new StringBuilder();
		// Each record becomes a "name, ship: score" line ending in a newline, so a record with
		// ship Fancy and score 200 gives "…, Fancy: 200\n", and an empty list gives empty text.
		for (ScoreRecord record : records)
			text.append(record.name).append(", ").append(record.shipName).append(": ").append(record.score).append('\n');
		((TextView) findViewById(id)).setText(text);
	}
}
