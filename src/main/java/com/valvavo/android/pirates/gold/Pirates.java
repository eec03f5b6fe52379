/*
 * Drives the title screen of the gold edition: it builds the menu, plays intro and ambient sound,
 * and sends each button to another screen or an outside page. onCreate loads the "PiratesPrefs"
 * store, marks the application as the gold launch, works out once per creation whether the
 * installed version changed, and records display density. onResume rebuilds the layout through
 * initViews on every resume, restores the saved mute choice and starts both sound tracks. onClick
 * matches the clicked view against the fields initViews bound, so initViews has to run before any
 * click is handled. The prefs store and versionChanged are shared by all three paths.
 */
package com.valvavo.android.pirates.gold;

import a.a.a.a.e;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvavo.android.base.ScreenMetrics;
import com.valvavo.android.base.SoundManager;
import com.valvavo.android.base.gui.BaseActivity;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.gui.ScoreActivity;

public class Pirates extends BaseActivity {
	public final static String TAG = Pirates.class.getName();
	private SharedPreferences prefs;
	private Button startButton;
	private Button highScoreButton;
	private Button advertButton;
	private Button moreButton;
	private RelativeLayout changeLayout;
	private ImageButton changeDismissButton;
	private ImageButton emailButton;
	private ImageButton forumsButton;
	private ImageButton twitterButton;
	private ImageButton facebookButton;

	// true when the installed version differs from the one stored at the last launch
	private boolean versionChanged = false;
	/**
	 * Holds the inverse of the title sound toggle's checked state, and is saved under
	 * "music_muted" whenever the toggle is clicked.
	 */
	private boolean musicMuted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.gc();
		e.a(this, new com.a.a.a_2());

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This has to be assigned before checkVersionChanged runs a few lines below, since that
		// method reads and writes this store.
		prefs = getApplicationContext().getSharedPreferences("PiratesPrefs", Context.MODE_PRIVATE);

		GameApplication.launchActivityName = "com.valvavo.android.pirates.gold.Pirates";
		GameApplication.goldVersion = true;
		versionChanged = checkVersionChanged();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Density is kept as reported, while scale is floored at 1.0: a density of 0.75 gives
		// scale 1.0 and a density of 2.0 keeps scale 2.0.
		ScreenMetrics.density = metrics.density;
		ScreenMetrics.scale = metrics.density;
		if (ScreenMetrics.scale < 1.0)
			ScreenMetrics.scale = 1.0;
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		System.gc();
		// The layout is inflated again and the listeners rebound on each resume, so the toggle
		// looked up below only exists after this call.
		initViews();
		
		musicMuted = prefs.getBoolean("music_muted", false);
		if (musicMuted) {
			// toggleMute flips the current state, so it is called only when the manager is not
			// muted yet; calling it unconditionally would unmute an already muted player.
			if (!SoundManager.isMuted()) SoundManager.toggleMute(getApplicationContext());
			findToggleButton(R.id.TitleSoundButton).setChecked(false);
		} else {
			findToggleButton(R.id.TitleSoundButton).setChecked(true);
		}
		// This is cleared whenever the title screen resumes, and only the start button sets it to
		// true before leaving.
		continueMusic = false;
		SoundManager.play(getApplicationContext(), R.raw.music_intro);
		SoundManager.play(getApplicationContext(), R.raw.sound_ambient);
	}

	@Override
	protected void onDestroy() {
		unbindDrawables(this, R.id.ViewLayout);
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		// Each branch compares against a view stored by initViews, so a view missing from that
		// method never matches any branch here.
		if (view.equals(startButton)) {
			continueMusic = true;
			startActivity(new Intent(getApplicationContext(), StartGameActivity.class));
			// The title screen finishes when a game starts, but not when scores open, so going
			// back from the score screen returns here.
			finish();	
		} else if (view.equals(highScoreButton)) {
			continueMusic = false;
			startActivity(new Intent(getApplicationContext(), ScoreActivity.class));
		} else if (view.equals(advertButton)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
			startActivity(intent);
		} else if (view.equals(moreButton)) {
			// The order of these entries must match switch cases 0 to 5 below: contact, changes,
			// credits, privacy, more games, manual.
			final CharSequence[] items = {
					getString(R.string.app_contact), 
					getString(R.string.app_changes),
					getString(R.string.app_credits),
					getString(R.string.app_privacy),
					getString(R.string.app_moregames),					
					getString(R.string.app_manual)
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(Pirates.this);
			builder.setTitle(getString(R.string.menu_title));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					Intent intent;
					switch (item) {
					case 0:
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/about/contact-us/"));
						startActivity(intent);			
						break;
					case 1:
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/wiki/pirates/index.php?title=Changelog"));
						startActivity(intent);
						break;
					case 2:
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/wiki/pirates/index.php?title=Credits"));
						startActivity(intent);
						break;
					case 3:
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/about/privacy-policy/"));
						startActivity(intent);
						break;
					case 4:
						// Use the market app if one is installed, the Play Store website otherwise
						intent = new Intent(Intent.ACTION_VIEW);
						PackageManager packman = getApplication().getPackageManager();
						Uri uri = Uri.parse("market://search?q=pub:ExamplePublisher");
						// resolveActivity returns null when no installed app handles market:
						// links, and in that case the https store search page is opened instead.
						intent.setData(Uri.parse(new Intent(Intent.ACTION_VIEW).setData(uri).resolveActivity(packman) != null ?
								"market://search?q=pub:ExamplePublisher" :
									"https://play.google.com/store/apps/search?q=pub:ExamplePublisher"));  
						startActivity(intent);
						break;
					case 5:
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/wiki/pirates"));
						startActivity(intent);
						break;
					default:
						break;
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else if (view.equals(changeLayout)) {
			// With a new version the banner opens the changelog; otherwise the same banner opens
			// the store details page.
			if (versionChanged)
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/wiki/pirates/index.php?title=Changelog")));
			else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.example.pirates.gold"));
				startActivity(intent);
			}
		} else if (view.equals(changeDismissButton)) {
			// This hides the banner only until the next resume, because initViews sets its
			// visibility again from versionChanged, which stays true for this activity instance.
			changeLayout.setVisibility(View.INVISIBLE);
		} else if (view.equals(emailButton)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@publisher.example"});
			intent.putExtra(Intent.EXTRA_SUBJECT, "Pirates and Traders Support");
			startActivity(Intent.createChooser(intent, getApplicationContext().getString(R.string.error_report)));
		} else if (view.equals(forumsButton)) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/wiki/pirates/index.php")));			
		} else if (view.equals(twitterButton)) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.twitter.com/ExamplePublisher")));	
		} else if (view.equals(facebookButton)) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/ExamplePublisher")));	
		} else if (view == getToggleButton(R.id.TitleSoundButton)) {
			// Checked means sound on, so muted is the inverse; for example, unchecking the toggle
			// stores music_muted as true.
			musicMuted = !getToggleButton(R.id.TitleSoundButton).isChecked();
			if (musicMuted) {
				if (!SoundManager.isMuted()) SoundManager.toggleMute(getApplicationContext());
			} else {
				// After unmuting, both tracks are started again, matching what onResume plays.
				if (SoundManager.isMuted()) SoundManager.toggleMute(getApplicationContext());
				SoundManager.play(getApplicationContext(), R.raw.music_intro);
				SoundManager.play(getApplicationContext(), R.raw.sound_ambient);
			}
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("music_muted", musicMuted);
			// commit writes the choice synchronously, so the next onResume reads the updated
			// value.
			ed.commit();
		}
	}

	/** Inflates the title screen and binds its buttons. **/
	public void initViews() {
		setContentView(R.layout.pirates);
		startButton = findViewById(R.id.TitleStartGameButton);
		startButton.setTypeface(GameApplication.gameFont);
		startButton.setOnClickListener(this);
		highScoreButton = findViewById(R.id.TitleHighScoreButton);
		highScoreButton.setTypeface(GameApplication.gameFont);
		highScoreButton.setOnClickListener(this);
		advertButton = findViewById(R.id.TitleAdvertButton);
		advertButton.setTypeface(GameApplication.gameFont);
		advertButton.setOnClickListener(this);
		moreButton = findViewById(R.id.TitleMoreButton);
		moreButton.setTypeface(GameApplication.gameFont);
		moreButton.setOnClickListener(this);
		changeLayout = findViewById(R.id.TitleChangeLayout);
		changeLayout.setOnClickListener(this);

		changeDismissButton = findViewById(R.id.TitleChangeDismissButton);
		changeDismissButton.setOnClickListener(this);
		// The banner text is filled with the current version name only when it is going to be
		// shown.
		if (versionChanged) {
			TextView t = findViewById(R.id.TitleChangeText);
			t.setTypeface(GameApplication.gameFont);
			t.setText(GameApplication.getContext().getString(R.string.app_checklog, getVersionName()));
			changeLayout.setVisibility(View.VISIBLE);
		} else changeLayout.setVisibility(View.INVISIBLE);

		emailButton = findViewById(R.id.TitleEmail);
		emailButton.setOnClickListener(this);		
		forumsButton = findViewById(R.id.TitleForums);
		forumsButton.setOnClickListener(this);		
		twitterButton = findViewById(R.id.TitleTwitter);
		twitterButton.setOnClickListener(this);
		facebookButton = findViewById(R.id.TitleFacebook);
		facebookButton.setOnClickListener(this);
	}

	private boolean checkVersionChanged() {
		// On first launch the stored value is missing, so the default "0.0.0" differs from a real
		// version name and the first run counts as changed.
		String version = prefs.getString("version", "0.0.0");
		if (!version.equals(getVersionName())) {
			SharedPreferences.Editor editor = prefs.edit();
			// The new name is saved right away, so the next creation of this activity returns
			// false unless the app is updated again.
			editor.putString("version", getVersionName());
			editor.commit();
			return true;
		}
		return false;
	}

	private String getVersionName() {
		String appVersion = null;
		try {
			// If the package lookup fails, the method returns null.
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
		}
		return appVersion;
	}
}
