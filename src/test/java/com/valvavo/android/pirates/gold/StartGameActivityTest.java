/*
 * Robolectric tests of the save-slot screen StartGameActivity: slot labels, starting a new or a
 * saved game, version prompts, load failures, deleting, bug reports and the back key. AsyncTask
 * work is captured in loads instead of being run, so a test can look at the screen while a load is
 * pending and then run it with finishLoads. Saves are written into the app's files as
 * savegameN.xml from the SAVE template, whose two placeholders take the version and the element's
 * content.
 */
package com.valvavo.android.pirates.gold;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import com.valvavo.android.base.BitmapCache;
import com.valvavo.android.base.DateFormats;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.gui.GameViewActivity;
import com.valvavo.android.pirates.gui.NewPirateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartGameActivityTest {
	/**
	 * format(SAVE, version, "") gives an empty savegame element with that version, a fixed date
	 * and the flag flag_p0.
	 */
	private static final String SAVE = "<savegame version='%s' date='2026-12-01 09:30' flag='flag_p0'>%s</savegame>";
	private final List<Runnable> loads = new ArrayList<>();
	private ActivityController<StartGameActivity> controller;

	@Before
	public void queueLoads() {
		// Background work handed to the executor is queued in loads rather than run.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
	}

	private static void write(String name, String content) throws Exception {
		// MODE_PRIVATE replaces any earlier file of that name.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE)) {
			out.write(content.getBytes());
		}
	}

	private static void writeSave(int slot, String version) throws Exception {
		write("savegame" + slot + ".xml", String.format(SAVE, version, ""));
	}

	private static boolean exists(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), name).exists();
	}

	private StartGameActivity start() {
		controller = Robolectric.buildActivity(StartGameActivity.class).setup();
		return controller.get();
	}

	private static String text(StartGameActivity activity, int id) {
		return ((Button) activity.findViewById(id)).getText().toString();
	}

	private static String nextActivity(StartGameActivity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling the main looper runs what the click posted, such as starting a load.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the queued loads and what they post back. */
	private void finishLoads() {
		// Runs each background part, then idles the main looper so the results posted back to the
		// main thread are handled.
		for (Runnable load : loads)
			load.run();
		// Clearing lets later checks count only the loads queued after this point.
		loads.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void slotsShowFlagDateOrEmptyAndErrorTexts() throws Exception {
		// Slot 0 is a full save, slot 1 has no file, slot 2 has a version but no date or flag, and
		// slot 3 is not a save.
		writeSave(0, "2.0.0");
		write("savegame2.xml", "<savegame version='2.0.0'/>");
		write("savegame3.xml", "<notasave/>");
		StartGameActivity activity = start();
		// The expected label is built the way the screen must build it: parse with the save's
		// pattern, then format with DateFormats.
		String date = DateFormats.get().format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-12-01 09:30"));
		assertEquals(date, text(activity, R.id.SaveGame0Button));
		BitmapDrawable flag = (BitmapDrawable) ((Button) activity.findViewById(R.id.SaveGame0Button)).getCompoundDrawables()[0];
		// assertSame shows that the button draws the cached bitmap itself, not a second decode.
		assertSame(BitmapCache.getInstance(activity).get(R.drawable.flag_p0), flag.getBitmap());
		assertEquals(activity.getString(R.string.save_emptyslot), text(activity, R.id.SaveGame1Button));
		assertFalse(exists("savegame1.xml"));
		assertEquals(activity.getString(R.string.save_errorslot), text(activity, R.id.SaveGame2Button));
		// A file with no versioned savegame element is shown as an empty slot and is deleted from
		// the app's files.
		assertEquals(activity.getString(R.string.save_emptyslot), text(activity, R.id.SaveGame3Button));
		assertFalse(exists("savegame3.xml"));
	}

	@Test
	public void emptySlotStartsNewGame() {
		StartGameActivity activity = start();
		// An empty slot stores the key "savegame1" without the extension, starts NewPirateActivity
		// and finishes this screen.
		activity.findViewById(R.id.SaveGame1Button).performClick();
		assertEquals("savegame1", GameApplication.saveGame);
		assertEquals(NewPirateActivity.class.getName(), nextActivity(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void usedSlotLoadsBehindProgressShownAgainAfterPause() throws Exception {
		writeSave(2, "2.0.0");
		StartGameActivity activity = start();
		activity.findViewById(R.id.SaveGame2Button).performClick();
		// The progress dialog is static; pausing dismisses it and sets it to null, and resuming
		// shows it again while the load is still queued.
		assertTrue(StartGameActivity.progressDialog.isShowing());
		controller.pause();
		assertNull(StartGameActivity.progressDialog);
		controller.resume();
		assertTrue(StartGameActivity.progressDialog.isShowing());
		finishLoads();
		// Once the load finishes, the dialog is gone, the slot key is stored and GameViewActivity
		// is started.
		assertNull(StartGameActivity.progressDialog);
		assertEquals("savegame2", GameApplication.saveGame);
		assertEquals(GameViewActivity.class.getName(), nextActivity(activity));
	}

	@Test
	public void otherVersionAsksFirstAndVersionOneNeverLoads() throws Exception {
		writeSave(0, "2.1.0");
		writeSave(1, "1.5.0");
		StartGameActivity activity = start();
		activity.findViewById(R.id.SaveGame0Button).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// A save from another version asks first; No queues no load, and Yes queues exactly one.
		assertEquals(activity.getString(R.string.save_oldsavegame), shadowOf(ask).getMessage());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(loads.isEmpty());
		activity.findViewById(R.id.SaveGame0Button).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, loads.size());
		finishLoads();
		assertEquals(GameViewActivity.class.getName(), nextActivity(activity));
		activity.findViewById(R.id.SaveGame1Button).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// A 1.x save queues no load even after Yes.
		assertTrue(loads.isEmpty());
	}

	@Test
	public void failedLoadShowsAlertAndCopiesSaveToCrashFolder() throws Exception {
		// The content adds a closing tag that matches no open element, so the file is not
		// well-formed and the load throws.
		write("savegame3.xml", String.format(SAVE, "2.0.0", "<broken></savegame>"));
		File crash = new File(Environment.getExternalStorageDirectory(), "Android/data/com.valvavo.android.pirates/crash");
		// mkdirs returns true only when it creates the folder, so the crash folder does not exist
		// before this test.
		assertTrue(crash.mkdirs());
		StartGameActivity activity = start();
		activity.findViewById(R.id.SaveGame3Button).performClick();
		finishLoads();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.save_loadgamefailed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// On failure nothing is started, an alert shows the failure text and the save is copied
		// into the crash folder under the slot key without ".xml".
		assertTrue(new File(crash, "savegame3").length() > 0);
	}

	@Test
	public void longTapDeletesSaveAndLogAfterYes() throws Exception {
		writeSave(1, "2.0.0");
		write("savegame1log.xml", "<log/>");
		StartGameActivity activity = start();
		// A long click asks first; Yes deletes the save and its log file and relabels the slot
		// empty.
		activity.findViewById(R.id.SaveGame1Button).performLongClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.save_deleteslot), shadowOf(ask).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(exists("savegame1.xml") || exists("savegame1log.xml"));
		assertEquals(activity.getString(R.string.save_emptyslot), text(activity, R.id.SaveGame1Button));
	}

	@Test
	public void bugReportMailsSaveOrSaysItCannot() throws Exception {
		writeSave(0, "2.0.0");
		StartGameActivity activity = start();
		activity.findViewById(R.id.SaveGameTitle).performLongClick();
		// A long click on the title opens the bug-report menu; item 0 mails the slot 0 file's
		// exact text inside a chooser.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(String.format(SAVE, "2.0.0", ""), mail.getStringExtra(Intent.EXTRA_TEXT));
		activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		// The search key opens the same menu; picking item 2 here ends in a toast instead of a
		// mail.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Could not send savegame", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backKeyReturnsToTitle() {
		StartGameActivity activity = start();
		// Back starts the title screen and finishes this one.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Pirates.class.getName(), nextActivity(activity));
		assertTrue(activity.isFinishing());
	}
}
