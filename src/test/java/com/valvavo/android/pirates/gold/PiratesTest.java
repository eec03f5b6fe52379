/*
 * Robolectric tests of the title screen Pirates: starting it, its buttons and "more" menu, the
 * update banner, the contact links and the sound toggle. MediaPlayer creation is intercepted so a
 * test can count the players that are playing. Each test ends by releasing the sounds and
 * unmuting, because SoundManager keeps its state in statics and it would otherwise carry into the
 * next test. Most tests start the screen with start, click a view and read the intent that the
 * click started.
 */
package com.valvavo.android.pirates.gold;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valvavo.android.base.ScreenMetrics;
import com.valvavo.android.base.SoundManager;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.gui.ScoreActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PiratesTest {
	private final List<MediaPlayer> players = new ArrayList<>();
	private ActivityController<Pirates> controller;

	@Before
	public void registerMedia() {
		// Every data source is known to the shadow player with a 500 ms duration and no
		// preparation delay, so MediaPlayer.create returns a player.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// Each created player is recorded so playing can count them.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void stopSound() {
		SoundManager.stop();
		// The mute flag is static, so a test that ended muted would otherwise leave the next one
		// silent.
		if (SoundManager.isMuted())
			SoundManager.toggleMute(GameApplication.getContext());
	}

	private Pirates start() {
		// setup runs create, start and resume; the controller is kept so a test can pause and
		// resume the same screen.
		controller = Robolectric.buildActivity(Pirates.class).setup();
		return controller.get();
	}

	private int playing() {
		int n = 0;
		for (MediaPlayer player : players)
			n += player.isPlaying() ? 1 : 0;
		return n;
	}

	private Intent click(Pirates pirates, int id) {
		pirates.findViewById(id).performClick();
		// getNextStartedActivity takes the oldest started intent that has not yet been read, or
		// null when there is none.
		return shadowOf(pirates).getNextStartedActivity();
	}

	private String clickData(Pirates pirates, int id) {
		// Throws NullPointerException when the click started nothing.
		return click(pirates, id).getDataString();
	}

	@Test
	public void startShowsTitleScreenWithFontAndSound() {
		// The screen copies the display density into ScreenMetrics at start-up, and starting it
		// leaves two looping sounds playing.
		Pirates pirates = start();
		assertEquals(pirates.getResources().getDisplayMetrics().density, ScreenMetrics.density, 0);
		assertTrue(ScreenMetrics.scale >= 1.0);
		assertTrue(GameApplication.goldVersion);
		assertEquals(Pirates.TAG, GameApplication.launchActivityName);
		assertSame(GameApplication.gameFont, ((Button) pirates.findViewById(R.id.TitleStartGameButton)).getTypeface());
		assertEquals(2, playing());
	}

	@Test
	public void startGameOpensSaveSlotsAndKeepsMusic() {
		Pirates pirates = start();
		// The start button opens the save-slot screen and finishes the title; pausing afterwards
		// keeps both sounds playing, because the move asked the music to go on.
		assertEquals(StartGameActivity.class.getName(), click(pirates, R.id.TitleStartGameButton).getComponent().getClassName());
		assertTrue(pirates.isFinishing());
		controller.pause();
		assertEquals(2, playing());
	}

	@Test
	public void highScoresShowsScoresReadFromFile() throws Exception {
		// The file holds one record of each element type; the expected text shows ScoreI records
		// joining Score records in the first list and a ScoreR without a ship name showing the
		// default Revenge.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(GameApplication.SCORE_FILE, Context.MODE_PRIVATE)) {
			out.write(("<scores><Score name='Anne' shipName='Ranger' score='500' difficulty='1'/>"
					+ "<ScoreR name='Jack' score='300' difficulty='2'/><ScoreI name='Mary' shipName='Fancy' score='200' difficulty='1'/></scores>").getBytes());
		}
		Intent intent = click(start(), R.id.TitleHighScoreButton);
		assertEquals(ScoreActivity.class.getName(), intent.getComponent().getClassName());
		ScoreActivity scores = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
		assertEquals("Anne, Ranger: 500\nMary, Fancy: 200\n", ((TextView) scores.findViewById(R.id.ScoreList)).getText().toString());
		assertEquals("Jack, Revenge: 300\n", ((TextView) scores.findViewById(R.id.ScoreListR)).getText().toString());
	}

	@Test
	public void advertOpensPublisherSearch() {
		// The advert button opens a store search for the publisher through a market URI.
		assertEquals("market://search?q=pub:ExamplePublisher", clickData(start(), R.id.TitleAdvertButton));
	}

	@Test
	public void moreMenuOpensEachPage() {
		Pirates pirates = start();
		// Item i of the six-item menu must start a view intent whose data ends with pages[i]; with
		// no store app, item 4 uses the web store page.
		String[] pages = { "about/contact-us/", "title=Changelog", "title=Credits", "about/privacy-policy/",
				"https://play.google.com/store/apps/search?q=pub:ExamplePublisher", "wiki/pirates" };
		for (int item = 0; item < pages.length; item++) {
			pirates.findViewById(R.id.TitleMoreButton).performClick();
			AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(6, shadowOf(menu).getItems().length);
			shadowOf(menu).clickOnItem(item);
			assertTrue(shadowOf(pirates).getNextStartedActivity().getDataString().endsWith(pages[item]));
		}
		// Once an activity resolves market URIs, item 4 opens the market URI instead of the web
		// page.
		Intent market = new Intent(Intent.ACTION_VIEW).setData(android.net.Uri.parse("market://search?q=pub:ExamplePublisher"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "Store";
		shadowOf(pirates.getPackageManager()).addResolveInfoForIntent(market, store);
		pirates.findViewById(R.id.TitleMoreButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals(market.getDataString(), shadowOf(pirates).getNextStartedActivity().getDataString());
	}

	@Test
	public void updateBannerShowsVersionOpensChangelogAndDismisses() {
		Pirates pirates = start();
		View banner = pirates.findViewById(R.id.TitleChangeLayout);
		// On a first start no version is stored, so the banner shows and its text contains the
		// current version.
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(((TextView) pirates.findViewById(R.id.TitleChangeText)).getText().toString().contains("2.0.0"));
		assertTrue(clickData(pirates, R.id.TitleChangeLayout).endsWith("title=Changelog"));
		pirates.findViewById(R.id.TitleChangeDismissButton).performClick();
		// Dismissing hides the banner with INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}

	@Test
	public void bannerOnlyAfterVersionChange() {
		// The first start stores the version, so the second start shows no banner, and the
		// banner's click then opens the store details page instead of the changelog.
		start();
		Pirates again = start();
		assertEquals(View.INVISIBLE, again.findViewById(R.id.TitleChangeLayout).getVisibility());
		assertEquals("market://details?id=com.example.pirates.gold", clickData(again, R.id.TitleChangeLayout));
		// Storing an older version under "version" in PiratesPrefs makes the next start show the
		// banner again.
		GameApplication.getContext().getSharedPreferences("PiratesPrefs", 0).edit().putString("version", "1.9.0").commit();
		assertEquals(View.VISIBLE, start().findViewById(R.id.TitleChangeLayout).getVisibility());
	}

	@Test
	public void linkButtonsOpenTheirPages() {
		Pirates pirates = start();
		// The email button wraps a send intent in a chooser; the address is the first entry of
		// EXTRA_EMAIL.
		Intent chooser = click(pirates, R.id.TitleEmail);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@publisher.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("http://www.publisher.example/wiki/pirates/index.php", clickData(pirates, R.id.TitleForums));
		assertEquals("http://www.twitter.com/ExamplePublisher", clickData(pirates, R.id.TitleTwitter));
		assertEquals("http://www.facebook.com/ExamplePublisher", clickData(pirates, R.id.TitleFacebook));
	}

	@Test
	public void soundToggleMutesAndUnmutesAndIsKept() {
		Pirates pirates = start();
		ToggleButton toggle = pirates.findViewById(R.id.TitleSoundButton);
		toggle.performClick();
		assertTrue(SoundManager.isMuted());
		assertEquals(0, playing());
		assertTrue(pirates.getSharedPreferences("PiratesPrefs", 0).getBoolean("music_muted", false));
		toggle.performClick();
		assertFalse(SoundManager.isMuted());
		assertEquals(2, playing());
		assertFalse(pirates.getSharedPreferences("PiratesPrefs", 0).getBoolean("music_muted", true));
		// Unchecking while the sound is already muted keeps it muted.
		SoundManager.toggleMute(pirates);
		// The click leaves the button unchecked and the sound ends muted, so the screen sets the
		// mute state to match the button instead of just flipping it.
		toggle.performClick();
		assertTrue(SoundManager.isMuted());
		assertEquals(0, playing());
		assertTrue(pirates.getSharedPreferences("PiratesPrefs", 0).getBoolean("music_muted", false));
	}

	@Test
	public void storedMuteIsRestoredOnResume() {
		// A stored mute is applied at start-up: the sound is muted and the button shows unchecked,
		// and a pause and resume keep it that way with nothing playing.
		GameApplication.getContext().getSharedPreferences("PiratesPrefs", 0).edit().putBoolean("music_muted", true).commit();
		Pirates pirates = start();
		assertTrue(SoundManager.isMuted());
		assertFalse(((ToggleButton) pirates.findViewById(R.id.TitleSoundButton)).isChecked());
		controller.pause().resume();
		assertTrue(SoundManager.isMuted());
		assertFalse(((ToggleButton) pirates.findViewById(R.id.TitleSoundButton)).isChecked());
		assertEquals(0, playing());
	}
}
