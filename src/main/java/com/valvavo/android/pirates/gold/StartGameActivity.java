/*
 * Drives the save-slot screen for four fixed files, savegame0.xml to savegame3.xml.
 * updateSaveSlots parses each file through loadSaveFile and shows a flag and a save date, or an
 * empty-slot or error label. A tap on an empty slot starts a new game, and a tap on a filled slot
 * goes through confirmLoad, which runs isSaveValid (setting savedVersion) before startLoad decides
 * whether to run LoadGameTask. A long press asks to delete a slot's save and log file. A long
 * press on the title, or the search key, offers to send a raw save file through a share chooser.
 */
package com.valvavo.android.pirates.gold;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvavo.android.base.BitmapCache;
import com.valvavo.android.base.DateFormats;
import com.valvavo.android.base.SoundManager;
import com.valvavo.android.base.ScreenMetrics;
import com.valvavo.android.base.gui.BaseActivity;
import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.game.GameSession;
import com.valvavo.android.pirates.gui.NewPirateActivity;
import com.valvavo.android.pirates.scores.SaveGameParser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class StartGameActivity extends BaseActivity implements View.OnLongClickListener {
    public static final String TAG = StartGameActivity.class.getName();
    private ImageView saveGameTitle;
    private Button saveSlot0Button;
    private Button saveSlot1Button;
    private Button saveSlot2Button;
    private Button saveSlot3Button;
    /**
     * Overwritten by each isSaveValid call. startLoad reads only its first character.
     */
    private String savedVersion = "1.0.0";

    /**
     * Static and package-visible so LoadGameTask and later instances of this activity share them
     * across pause and resume.
     */
    static ProgressDialog progressDialog = null;
    /**
     * True from LoadGameTask.onPreExecute until its onPostExecute.
     */
    static boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.gc();
        setContentView(R.layout.startgameview);

        // set up controls
        saveGameTitle = setupImageView(R.id.SaveGameTitle);
        // The title image takes long presses only, and they open the save-sending picker.
        saveGameTitle.setOnLongClickListener(this);
        saveSlot0Button = setupButton(R.id.SaveGame0Button, GameApplication.gameFont);
        // All four slot buttons report long presses to onLongClick, which maps each button to its
        // own save and log file pair.
        saveSlot0Button.setOnLongClickListener(this);
        saveSlot1Button = setupButton(R.id.SaveGame1Button, GameApplication.gameFont);
        saveSlot1Button.setOnLongClickListener(this);
        saveSlot2Button = setupButton(R.id.SaveGame2Button, GameApplication.gameFont);
        saveSlot2Button.setOnLongClickListener(this);
        saveSlot3Button = setupButton(R.id.SaveGame3Button, GameApplication.gameFont);
        saveSlot3Button.setOnLongClickListener(this);
        setupView(R.id.SaveGameBottom, GameApplication.gameFont);

        //load savegame slots
        updateSaveSlots();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        System.gc();

        // a load is still running, so show the progress dialog again
        if (loading)
        {
            // The earlier dialog was dismissed and nulled in onPause, so a new one is made against
            // this instance.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading Game...");
            progressDialog.show();
        }

        leaving = false;
        SoundManager.play(this.getApplicationContext(), R.raw.sound_ambient);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The loading flag is left as it is, so onResume can show a fresh dialog while the task is
        // still running.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        unbindDrawables(this, R.id.ViewLayout);
        super.onDestroy();
    }

    /**
     * Updates the save game slots with information from the save game files on disk.
     */
    protected void updateSaveSlots()
    {
        // Reused for each of the four slots below.
        int flagId;
        // validate save slots
        // slot 0
        SaveGameParser savedGame0 = loadSaveFile("savegame0.xml");
        // Null means the file is missing, or was just deleted by loadSaveFile because it was
        // corrupt.
        if (savedGame0 == null)
        {
            Drawable flagDraw = new BitmapDrawable(BitmapCache.getInstance(StartGameActivity.this).get(R.drawable.flag_blank));
            // The flag is sized 50 by 35 density units and truncated to whole pixels, e.g. density
            // 1.5 gives 75 by 52 (52.5 cut down).
            flagDraw.setBounds(0, 0, (int) (50.0 * ScreenMetrics.density), (int) (35.0 * ScreenMetrics.density));
            saveSlot0Button.setCompoundDrawables(flagDraw, null, null, null);
            saveSlot0Button.setText(GameApplication.getInstance().getString(R.string.save_emptyslot));
        }
        else
        {
            // set icon
            flagId = getResources().getIdentifier(savedGame0.flagName, "drawable", getPackageName());
            // getIdentifier returns 0 when no drawable carries the parsed flag name, so a fallback
            // flag is used.
            if (flagId == 0)
                flagId = R.drawable.flag_p0;
            Drawable flagDraw = new BitmapDrawable(BitmapCache.getInstance(StartGameActivity.this).get(flagId));
            flagDraw.setBounds(0, 0, (int) (50.0 * ScreenMetrics.density), (int) (35.0 * ScreenMetrics.density));
            saveSlot0Button.setCompoundDrawables(flagDraw, null, null, null);
            // set text
            if (savedGame0.saveDate != null)
            {
                // A parsed save without a date shows the error-slot text instead.
                saveSlot0Button.setText(DateFormats.get().format(savedGame0.saveDate.getTime()));
            }
            else
                saveSlot0Button.setText(GameApplication.getInstance().getString(R.string.save_errorslot));
        }
        // slot 1
        SaveGameParser savedGame1 = loadSaveFile("savegame1.xml");
        // Slots 1 to 3 repeat slot 0's steps, each with its own file and button.
        if (savedGame1 == null)
        {
            Drawable flagDraw1 = new BitmapDrawable(BitmapCache.getInstance(StartGameActivity.this).get(R.drawable.flag_blank));
            flagDraw1.setBounds(0, 0, (int) (50.0 * ScreenMetrics.density), (int) (35.0 * ScreenMetrics.density));
            saveSlot1Button.setCompoundDrawables(flagDraw1, null, null, null);
            saveSlot1Button.setText(GameApplication.getInstance().getString(R.string.save_emptyslot));
        }
        else
        {
            // set icon
            flagId = getResources().getIdentifier(savedGame1.flagName, "drawable", getPackageName());
            if (flagId == 0)
                flagId = R.drawable.flag_p0;
            Drawable flagDraw1 = new BitmapDrawable(BitmapCache.getInstance(StartGameActivity.this).get(flagId));
            flagDraw1.setBounds(0, 0, (int) (50.0 * ScreenMetrics.density), (int) (35.0 * ScreenMetrics.density));
            saveSlot1Button.setCompoundDrawables(flagDraw1, null, null, null);
            // set date text
            if (savedGame1.saveDate != null)
                saveSlot1Button.setText(DateFormats.get().format(savedGame1.saveDate.getTime()));
            else
                saveSlot1Button.setText(GameApplication.getInstance().getString(R.string.save_errorslot));
        }
        // slot 2
        SaveGameParser savedGame2 = loadSaveFile("savegame2.xml");
        if (savedGame2 == null)
        {
            Drawable flagDraw2 = new BitmapDrawable(BitmapCache.getInstance(StartGameActivity.this).get(R.drawable.flag_blank));
            flagDraw2.setBounds(0, 0, (int) (50.0 * ScreenMetrics.density), (int) (35.0 * ScreenMetrics.density));
            saveSlot2Button.setCompoundDrawables(flagDraw2, null, null, null);
            saveSlot2Button.setText(GameApplication.getInstance().getString(R.string.save_emptyslot));
        }
        else
        {
            // set icon
            flagId = getResources().getIdentifier(savedGame2.flagName, "drawable", getPackageName());
            if (flagId == 0)
                flagId = R.drawable.flag_p0;
            Drawable flagDraw2 = new BitmapDrawable(BitmapCache.getInstance(StartGameActivity.this).get(flagId));
            flagDraw2.setBounds(0, 0, (int) (50.0 * ScreenMetrics.density), (int) (35.0 * ScreenMetrics.density));
            saveSlot2Button.setCompoundDrawables(flagDraw2, null, null, null);
            // set date text
            if (savedGame2.saveDate != null)
                saveSlot2Button.setText(DateFormats.get().format(savedGame2.saveDate.getTime()));
            else
                saveSlot2Button.setText(GameApplication.getInstance().getString(R.string.save_errorslot));
        }
        // slot 3
        SaveGameParser savedGame3 = loadSaveFile("savegame3.xml");
        if (savedGame3 == null)
        {
            Drawable flagDraw3 = new BitmapDrawable(BitmapCache.getInstance(StartGameActivity.this).get(R.drawable.flag_blank));
            flagDraw3.setBounds(0, 0, (int) (50.0 * ScreenMetrics.density), (int) (35.0 * ScreenMetrics.density));
            saveSlot3Button.setCompoundDrawables(flagDraw3, null, null, null);
            saveSlot3Button.setText(GameApplication.getInstance().getString(R.string.save_emptyslot));
        }
        else
        {
            // set icon
            flagId = getResources().getIdentifier(savedGame3.flagName, "drawable", getPackageName());
            if (flagId == 0)
                flagId = R.drawable.flag_p0;
            Drawable flagDraw3 = new BitmapDrawable(BitmapCache.getInstance(StartGameActivity.this).get(flagId));
            flagDraw3.setBounds(0, 0, (int) (50.0 * ScreenMetrics.density), (int) (35.0 * ScreenMetrics.density));
            saveSlot3Button.setCompoundDrawables(flagDraw3, null, null, null);
            // set date text
            if (savedGame3.saveDate != null)
                saveSlot3Button.setText(DateFormats.get().format(savedGame3.saveDate.getTime()));
            else
                saveSlot3Button.setText(GameApplication.getInstance().getString(R.string.save_errorslot));
        }
    }

    /**
     * Loads a save game file
     * @param filename to load from
     * @return SavedGame object
     */
    private SaveGameParser loadSaveFile(String filename)
    {
        InputStream fileInput = null;
        // The parser is given the app version, which is null when the package lookup fails.
        SaveGameParser theSave = new SaveGameParser(this.getAppVersion());
        try
        {
            fileInput = openFileInput(filename);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(theSave);
            // The SAX callbacks fill the fields of theSave as elements are read.
            xr.parse(new InputSource(fileInput));
        }
        catch (FileNotFoundException e)
        {
            // if the file cannot be found, return null
            if (fileInput != null)
            {
                try
                {
                    fileInput.close();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
            }
            // A missing file is the only case that returns null without touching the disk.
            return null;
        }
        catch (Exception e)
        {
            // Other failures fall through, so the parser is returned with whatever fields it
            // filled before the error, unless it marked itself corrupt.
            Log.e(Pirates.TAG, "Exception thrown when decoding file");
            e.printStackTrace();
        }
        // Deleting the file here makes the slot look empty, so a later tap on it starts a new game
        // in that slot.
        if (theSave.corrupt)
        {
            // if the file is corrupt, delete the file and return null
            deleteFile(filename);
            if (fileInput != null)
            {
                try
                {
                    fileInput.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            return null;
        }
        if (fileInput != null)
        {
            try
            {
                fileInput.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return theSave;
    }

    // On click event handler
    @Override
    public void onClick(View v)
    {
        // Each tap parses the file again instead of reusing what updateSaveSlots found, so a file
        // that turns out corrupt now is deleted and treated as an empty slot.
        if (v == saveSlot0Button)
        {
            if (loadSaveFile("savegame0.xml") == null)
                startNewGame("savegame0");
            else
            {
                confirmLoad("savegame0");
            }
        }
        else if (v == saveSlot1Button)
        {
            if (loadSaveFile("savegame1.xml") == null)
                startNewGame("savegame1");
            else
            {
                confirmLoad("savegame1");
            }
        }
        else if (v == saveSlot2Button)
        {
            if (loadSaveFile("savegame2.xml") == null)
                startNewGame("savegame2");
            else
            {
                confirmLoad("savegame2");
            }
        }
        else if (v == saveSlot3Button)
        {
            if (loadSaveFile("savegame3.xml") == null)
                startNewGame("savegame3");
            else
            {
                confirmLoad("savegame3");
            }
        }
    }

    /**
     * Confirm load.
     * @param saveGame the save game
     */
    private void confirmLoad(final String saveGame) {
        // verify that the save game is of the current version
        if (!isSaveValid(saveGame+".xml"))
        {
            // When the save is not valid for this version the player is asked, and Yes still
            // proceeds to startLoad.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(GameApplication.getInstance().getString(R.string.save_oldsavegame))
                    .setCancelable(false)
                    .setPositiveButton(GameApplication.getInstance().getString(R.string.dialog_yes), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            startLoad(saveGame);
                        }
                    })
                    .setNegativeButton(GameApplication.getInstance().getString(R.string.dialog_no), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
            builder.show();
        }
        else
        {
            // This branch also runs startLoad only after isSaveValid has set savedVersion.
            startLoad(saveGame);
        }
    }

    /**
     * Start the load process.
     * @param saveGame the save game
     */
    protected void startLoad(String saveGame) {
        // saves from a version starting with '1' are not loaded
        if (savedVersion.charAt(0) != '1')
        {
            // savedVersion was set by the isSaveValid call in confirmLoad, so that call must come
            // first. A version "2.1" runs the task, while "1.4" or the default "1.0.0" does
            // nothing and shows no message.
            LoadGameTask loader = new LoadGameTask(this);
            loader.execute(saveGame);
        }
    }

    /**
     * Long click.
     * @param v the view
     */
    @Override
    public boolean onLongClick(View v) {
        // Returns true to consume long presses on the slots and title. For any other view it
        // returns false so default handling continues.
        boolean event = true;
        if (v == saveSlot0Button)
        {
            confirmDelete("savegame0.xml", "savegame0log.xml");
        }
        else if (v == saveSlot1Button)
        {
            confirmDelete("savegame1.xml", "savegame1log.xml");
        }
        else if (v == saveSlot2Button)
        {
            confirmDelete("savegame2.xml", "savegame2log.xml");
        }
        else if (v == saveSlot3Button)
        {
            confirmDelete("savegame3.xml", "savegame3log.xml");
        }
        else if (v == saveGameTitle)
        {
            // The id is not used by onCreateDialog, which always builds the save picker.
            showDialog(0);
        }
        else
            event = false;
        return event;
    }

    /**
     * Confirm delete.
     * @param saveGame the save game
     * @param logGame the log game
     */
    private void confirmDelete(final String saveGame,final String logGame) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(GameApplication.getInstance().getString(R.string.save_deleteslot))
                .setCancelable(false)
                .setPositiveButton(GameApplication.getInstance().getString(R.string.dialog_yes), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Both the save and its log file are removed, then the slots are redrawn
                        // so the button shows as empty.
                        deleteFile(saveGame);
                        deleteFile(logGame);
                        updateSaveSlots();
                    }
                })
                .setNegativeButton(GameApplication.getInstance().getString(R.string.dialog_no), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Start new game.
     * @param saveGame the save game
     */
    private void startNewGame(String saveGame)
    {
        // Stores the slot name without ".xml" and clears the old game before installing a fresh
        // session.
        GameApplication.saveGame = saveGame;
        GameApplication.getInstance().clearGame();
        // Create a new game
        GameApplication.getInstance().setGame(new GameSession(this.getApplicationContext()));
        // Change View to New Pirate
        startActivity(new Intent(this.getApplicationContext(), NewPirateActivity.class));
        // Finishing this screen means back from the new-pirate screen does not return here.
        finish();
    }

    // Application version
    private String getAppVersion()
    {
        // Stays null if the package lookup throws, and that null is then handed to SaveGameParser.
        String appVersion = null;
        try
        {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // do nothing here
        }
        return appVersion;
    }

    /**
     * Checks to see if the save game is valid.
     * @param filename the save file to check
     * @return true, if the game is valid
     */
    private boolean isSaveValid(String filename)
    {
        InputStream fileInput = null;
        // Parses the whole file again just to read its validity and version fields.
        SaveGameParser versionSave = new SaveGameParser(this.getAppVersion());
        try
        {
            fileInput = openFileInput(filename);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(versionSave);
            xr.parse(new InputSource(fileInput));
        }
        catch (FileNotFoundException e)
        {
            // A missing file is only logged, so validity and version come from the parser's
            // unfilled state.
            Log.e(Pirates.TAG, "File not found exception: " + filename);
        }
        catch (Exception e)
        {
            Log.e(Pirates.TAG, "Exception thrown when decoding file");
            e.printStackTrace();
        }
        if (fileInput != null)
        {
            try
            {
                fileInput.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // copy the loaded version into the savedVersion string
        savedVersion = versionSave.version;
        // Side effect: savedVersion now holds this file's version, which the next startLoad call
        // reads.
        return versionSave.valid;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isKey = true;

        // Back returns to the Pirates activity and finishes this one, and returning true skips the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Start the Activity
            startActivity(new Intent(this.getApplicationContext(), Pirates.class));
            finish();
        }
        else if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            // The search key opens the same save picker as a long press on the title.
            showDialog(0);
        }
        else
        {
            isKey = super.onKeyDown(keyCode, event);
        }
        return isKey;
    }

    @Override
    protected Dialog onCreateDialog(final int id)
    {
        final String[] items = { "savegame 0", "savegame 1", "savegame 2", "savegame 3"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Savegame");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // read the file into a string
                String filename = "savegame" + Integer.toString(item) +".xml";
                FileInputStream fis = null;
                try
                {
                    // The list position 0 to 3 maps directly to the file name, e.g. item 2 reads
                    // savegame2.xml.
                    fis = openFileInput(filename);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                // A missing file leaves fis null and leads to the toast instead.
                if (fis != null)
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                    StringBuffer fileContent = new StringBuffer();
                    String line = "";
                    try
                    {
                        // readLine strips line terminators and lines are appended without
                        // separators, so the whole file arrives as one line of text.
                        while ((line = reader.readLine()) != null)
                        {
                            fileContent.append(line);
                        }
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    } finally
                    {
                        try
                        {
                            reader.close();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Send error report
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app.example" });
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Pirates and Traders Bug Report");
                    // The full file content is sent as the message body, and the chooser lets the
                    // user pick the app that sends it.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, fileContent.toString());
                    startActivity(Intent.createChooser(sendIntent, "Send Bug Report"));
                }
                else
                    Toast.makeText(StartGameActivity.this, "Could not send savegame", Toast.LENGTH_LONG).show();
            }
        });
        return builder.create();
    }

    /* copies all bytes from a stream.
     *
     */
    static void copyStream(InputStream input, OutputStream output) throws IOException
    {
        // Writes only the bytes each read returns and stops when read returns -1, e.g. 2500 bytes
        // may arrive as 1024, 1024 and 452. Neither stream is closed here.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }

}
