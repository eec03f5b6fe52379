/*
 * Tests how score elements become ScoreRecords through GameApplication.loadScores: the defaults
 * for missing attributes in each element type, and what a bad value or a missing file does to the
 * lists. load wraps the elements in a scores root, writes the score file and reloads the lists.
 */
package com.valvavo.android.pirates.scores;

import static org.junit.Assert.*;

import android.content.Context;

import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.model.ScoreRecord;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreHandlerTest {
	private static void load(String scores) throws Exception {
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(GameApplication.SCORE_FILE, Context.MODE_PRIVATE)) {
			out.write(("<scores>" + scores + "</scores>").getBytes());
		}
		GameApplication.loadScores();
	}

	@Test
	public void missingOptionalAttributesGetTheirElementsDefaults() throws Exception {
		// ScoreI records go into scores and ScoreR records into scoresR; each element gives only
		// the name, score and difficulty.
		load("<ScoreI name='Anne' score='5' difficulty='1'/><ScoreR name='Jack' score='3' difficulty='2'/>");
		ScoreRecord score = GameApplication.scores.get(0);
		// Both element types default the ship name to Revenge and the rank to -1, but only ScoreI
		// turns a missing nation or career into an empty string; ScoreR leaves them null.
		assertEquals("Revenge", score.shipName);
		assertEquals("", score.nationId);
		assertEquals("", score.careerId);
		assertEquals(-1, score.rank);
		assertEquals(0, score.reputation + score.jobsDone + score.shipsSunk + score.shipsCaptured);
		assertNull(score.version);
		ScoreRecord scoreR = GameApplication.scoresR.get(0);
		assertEquals("Revenge", scoreR.shipName);
		assertNull(scoreR.nationId);
		assertNull(scoreR.careerId);
		assertEquals(-1, scoreR.rank);
	}

	@Test
	public void badScoreStopsTheParseAndMissingFileEmptiesTheLists() throws Exception {
		// The second Score has a score that is not a number, so reading stops there: the first
		// record stays with its rank of 3 and the ScoreR after it is never read.
		load("<Score name='Anne' score='5' difficulty='1' rank='3'/><Score name='Bad' score='lots' difficulty='1'/>"
				+ "<ScoreR name='Jack' score='3' difficulty='2'/>");
		assertEquals(1, GameApplication.scores.size());
		assertEquals(3, GameApplication.scores.get(0).rank);
		assertTrue(GameApplication.scoresR.isEmpty());
		RuntimeEnvironment.getApplication().deleteFile(GameApplication.SCORE_FILE);
		// With the file deleted, loading takes the file-not-found path and both lists end up
		// empty.
		GameApplication.loadScores();
		assertTrue(GameApplication.scores.isEmpty());
	}
}
