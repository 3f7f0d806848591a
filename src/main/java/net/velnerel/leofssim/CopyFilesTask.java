/*
 * Copies bundled assets to external storage on a background thread while a progress splash is
 * shown, and also copies an expansion file when one is expected. onPreExecute puts the splash on
 * screen before doInBackground starts. The activity's copy methods receive this task and report
 * counts back through advisePublishProgress, which feeds onProgressUpdate. On success
 * onPostExecute records the copy in preferences and builds the render view.
 */
package net.velnerel.leofssim;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

class CopyFilesTask extends AsyncTask<Object, Integer, String> {
    private LeoFSSimActivity mainActivity;
    /**
     * Progress counts are divided by this fixed total to get a percentage.
     */
    private static final  int totalFiles = 560;
    private ProgressSplash splash;

    CopyFilesTask(LeoFSSimActivity act) {
        super();
        this.mainActivity = act;
    }

    protected String extensionFile() {
        // E.g. a patch code of 7 gives "main.7.<package>.obb".
        return  "main." + Integer.toString(mainActivity.versionPatchCode()) + "." + mainActivity.getPackageName() + ".obb";
    }
    @Override
    protected String doInBackground(Object... params) {
        boolean flag =  mainActivity.copyAssetsToSdCard(this);
        // The expansion copy runs only when the asset copy succeeded and the activity reports a
        // non-zero expected size. Its outcome does not change the returned status.
        if (flag && mainActivity.expansionFileSize() > 0) {
            String filename = Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + mainActivity.getPackageName() + "/" +extensionFile();
            splash.addonsFiles = true;
            mainActivity.copyFileToSdCard(filename,this);
        }
        return  flag ? "ok" : "fail";
    }
    @Override
    protected void onProgressUpdate(Integer... progress) {
            // E.g. 140 of 560 gives 25.0; counts above 560 give values over 100.
            double per = progress[0] * 100.0 / totalFiles;
            splash.setProgress(per);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        splash = new ProgressSplash(mainActivity);
        mainActivity.setContentView(splash);
    }
                                     
    @Override
     protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // On failure nothing is stored and no render view is created, so the splash stays on
        // screen.
        if (result.equals("ok")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);
            SharedPreferences.Editor editor =prefs.edit();
            editor.putBoolean("copiedAssets", true);
            editor.putInt("version",mainActivity.pInfo.versionCode);
            editor.commit();

            mainActivity.createRenderView();
        }
    }
    public void advisePublishProgress(int progress) {
        publishProgress(progress);
    }
}
