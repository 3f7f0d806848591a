/*
 * Static entry points that act on the one running LeoFSSimActivity through its static singleton:
 * they open links, pass on speech, report storage paths, store the EGL config choice, save
 * settings, show fatal errors, and end or restart the process. Every method that touches
 * LeoFSSimActivity reads the singleton, so it must already be set when they are called. Several
 * take a String argument they ignore and answer with a String. setEGLIdx and getEGLIdx share the
 * "eglConfig" default-preference key.
 */
package net.velnerel.leofssim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

public class Bridge {


    public static void openUrl(String url) {
        Log.v("leofs","Open url: "+url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        LeoFSSimActivity.singleton.startActivity(i);
    }

    public static void finish() {

        Log.v("leofs","finish");
        // The configuration is saved first, on the calling thread, before the shutdown is queued.
        LeoFSSimActivity.singleton.mView.saveConfig();

        // Posting to the view's queue runs finish and System.exit on the UI thread after the
        // events already queued there. The exit ends the whole process, not just the activity.
        LeoFSSimActivity.singleton.mView.post(new Runnable() {
            @Override
            public void run() {
                Log.v("leofs", "Finish leofs");
                LeoFSSimActivity.singleton.finish();
                System.exit(0);
            }
        });
    }
    public static String setEGLIdx(String index) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LeoFSSimActivity.singleton);
        SharedPreferences.Editor editor =prefs.edit();
        // parseInt throws NumberFormatException on a non-numeric index. commit writes
        // synchronously, so a following getEGLIdx sees the new value.
        editor.putInt("eglConfig",Integer.parseInt(index));
        editor.commit();
        return "";
    }
    public static String getEGLIdx(String arg) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LeoFSSimActivity.singleton);
        // Falls back to LeoFSSimView.currentEGLConfig when no index has been stored yet.
        int n = prefs.getInt("eglConfig",LeoFSSimView.currentEGLConfig);
        return Integer.toString(n);
    }

    public static String getPackageName(String arg) {
        return LeoFSSimActivity.singleton.getPackageName();
    }
    public static String getGLConfigurations(String arg) {
        return LeoFSSimView.jsonGLConfigurations();
    }
    public static void speech(final String text, float pitch, float rate, boolean stop) {
            LeoFSSimActivity.singleton.speech(text,pitch,rate,stop);
    }
    public static void fatalError(String title, String msg) {
        Log.e("leofs",title + " -> " + msg);
        // Only the message goes into the dialog; the title reaches the log alone.
        final AlertDialog.Builder  builder = new AlertDialog.Builder(LeoFSSimActivity.singleton);
        builder.setMessage(msg);
        // The dialog is not cancelable, so its button, which ends the process, is the only way
        // out.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                LeoFSSimActivity.singleton.finish();
                System.exit(0);
            }
        });
        // Dialogs must be shown on the UI thread, so the prepared builder is handed over there.
        LeoFSSimActivity.singleton.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });
        try {
            // The calling thread then sleeps indefinitely and does not return to its caller unless
            // it is interrupted.
            Thread.sleep(Long.MAX_VALUE);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public static String externalStorage(String arg) {
        return Environment.getExternalStorageDirectory().toString();
    }


    public static String mainStorage(String arg) {
        String mainStorage = null;

        // grab main storage
        // raw data for main storage
        String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        // Returns null when the EXTERNAL_STORAGE variable is unset.
        if (rawExternalStorage != null) {
            File f_exts = new File (rawExternalStorage);
            mainStorage = f_exts.toString ();
        }
        return mainStorage;
    }
    public static String secondaryStorage(String arg) {
        String secondaryStorage = null;

        // grab secondary storage
        // raw data for secondary storage
        String rawSecondaryStorage = System.getenv("SECONDARY_STORAGE");
        // Returns null when SECONDARY_STORAGE is unset; otherwise the path passes through File,
        // which normalises its separators.
        if (rawSecondaryStorage != null) {
            File f_secs = new File (rawSecondaryStorage);
            secondaryStorage = f_secs.toString ();
        }
        return secondaryStorage;
    }
    public static void enableJoystick(int joystickId,boolean enabled) {
        // An id of -1 selects the tilt sensor; any other id, whatever its value, switches the one
        // shared joystick flag.
        if (joystickId == -1)
            LeoFSSimActivity.enableTilt = enabled;
        else
            LeoFSSimActivity.enableJoystick = enabled;
    }
    public static void saveConfig(String xml) {
        SharedPreferences.Editor ed =  LeoFSSimActivity.singleton.prefs.edit();
        Log.v("leofs","saveConfig: "+xml);
        ed.putString("config_xml",xml);
        // apply writes asynchronously, unlike the commit used for the EGL index.
        ed.apply();
    }
    public static void restartProgram(String xml) {
        Context context = LeoFSSimActivity.singleton;
        Intent mStartActivity = new Intent(context, LeoFSSimActivity.class);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The new activity receives the configuration text in the "restartData" extra.
        mStartActivity.putExtra("restartData",xml);
        context.startActivity(mStartActivity);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        // The process exits immediately after the start request is issued.
        Runtime.getRuntime().exit(0);
    }

    public static String checkReadPermission(String e) {
        // Any value other than exactly "false" asks for a prompt, e.g. "true" or "". A null
        // argument throws.
        boolean mustprompt=(!e.equals("false"));
        return LeoFSSimActivity.singleton.checkReadPermission(mustprompt)?"true":"false";
    }
}
