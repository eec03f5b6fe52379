/*
 * Loads a saved game off the UI thread while StartGameActivity shows a progress dialog.
 * onPreExecute sets the activity's static loading flag and dialog. doInBackground builds a
 * GameSession from the named slot and hands it to GameApplication only if it reports itself
 * loaded. If building it throws, the slot's file is copied to a crash folder on external storage.
 * onPostExecute clears the flag and dialog, then either opens GameViewActivity or shows a failure
 * alert.
 */
package com.valvavo.android.pirates.gold;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.valvavo.android.pirates.GameApplication;
import com.valvavo.android.pirates.game.GameSession;
import com.valvavo.android.pirates.gui.GameViewActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// async task class for loading a game
class LoadGameTask extends AsyncTask<String, Void, Boolean>
{

    /**
     * Used for dialogs, for reading the app-private save file, and for starting the next activity,
     * both before and after the background step.
     */
    final StartGameActivity activity;

    public LoadGameTask(StartGameActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Show a progress bar that the load is working.
     */
    @Override
    protected void onPreExecute()
    {
        // These live as static fields on StartGameActivity so that its onResume can rebuild the
        // dialog if the screen was paused mid-load.
        StartGameActivity.loading = true;
        StartGameActivity.progressDialog = new ProgressDialog(activity);
        StartGameActivity.progressDialog.setMessage("Loading Game...");
        StartGameActivity.progressDialog.show();
    }

    /**
     * Load the game in the background.
     */
    @Override
    protected Boolean doInBackground(String... saveSlot)
    {
        // An empty argument array leaves saveGame null, and null is then passed on to GameSession.
        String saveGame = null;
        if (saveSlot.length > 0) saveGame = saveSlot[0];
        Boolean isLoaded = false;
        try
        {
            // The slot name is stored and the old game cleared before construction, so a failed
            // load leaves the application without a game but still pointing at this slot.
            GameApplication.saveGame = saveGame;
            GameApplication.getInstance().clearGame();
            // load the game
            GameSession loadedGame = new GameSession(activity.getApplicationContext(), saveGame);
            // if it loaded, hand it to the application
            if (loadedGame.isLoaded())
            {
                GameApplication.getInstance().setGame(loadedGame);
                isLoaded = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // if loading fails, copy the save file to the crash folder on external storage
            InputStream errorIn = null;
            try
            {
                // The private file is the slot name plus ".xml", but the crash copy drops the
                // extension, so "savegame2.xml" is written as ".../crash/savegame2".
                errorIn = activity.openFileInput(saveGame + ".xml");
                if (errorIn != null)
                {
                    OutputStream errorOut = null;
                    try
                    {
                        errorOut = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.valvavo.android.pirates/crash/" + saveGame);
                        // copyStream closes neither stream, so both are closed here and again in
                        // the finally blocks, each close guarded so a failure is only printed.
                        StartGameActivity.copyStream(errorIn, errorOut);
                        errorIn.close();
                        errorOut.flush();
                        errorOut.close();
                    }
                    catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
                    finally
                    {
                        if (errorOut != null)
                        {
                            try
                            {
                                errorOut.close();
                            }
                            catch (IOException e1)
                            {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e1)
            {
                e1.printStackTrace();
            } finally {
                e.printStackTrace();
                if (errorIn != null)
                {
                    try
                    {
                        errorIn.close();
                    } catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }
        }
        // False both when an exception was thrown and when the session did not report itself
        // loaded.
        return isLoaded;
    }

    /**
     * Run after the game has been loaded.
     */
    @Override
    protected void onPostExecute(Boolean isLoaded)
    {
        // Runs on the UI thread, and the flag is cleared first so that a later onResume does not
        // recreate the dialog.
        StartGameActivity.loading = false;
        if (StartGameActivity.progressDialog != null && StartGameActivity.progressDialog.isShowing())
        {
            StartGameActivity.progressDialog.dismiss();
            StartGameActivity.progressDialog = null;
        }

        if (isLoaded)
        {
            // Unlike startNewGame, the start screen is not finished here, so it stays on the back
            // stack.
            activity.startActivity(new Intent(activity.getApplicationContext(), GameViewActivity.class));
        }
        else
        {
            // Any failure ends here with an alert that cannot be dismissed by tapping outside it,
            // only by its OK button.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(GameApplication.getInstance().getString(R.string.save_loadgamefailed)).setCancelable(false)
                    .setPositiveButton(GameApplication.getInstance().getString(android.R.string.ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
            builder.show();
        }
    }
}
