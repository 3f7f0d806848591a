/*
 * Black full-screen splash that shows a percentage text, and optionally a horizontal progress bar,
 * while assets or addons are uncompressed; start builds the children and setProgress updates both
 * from a percentage.
 */
package net.velnerel.leofssim;

import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

class ProgressSplash extends ViewGroup {
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        // Bounds are fractions of this view: with w=1000 and h=2000 the text spans x 100 to 900
        // and y 400 to 600, and the bar spans y 1200 to 1400.
        text.layout((int) (w * 0.1), (int) (h * 0.2), (int) (w * 0.9), (int) (h * 0.3));
        if (progressBar != null) {
            progressBar.layout((int) (w * 0.1), (int) (h * 0.6), (int) (w * 0.9), (int) (h * 0.7));
        }
    }
    private ProgressBar progressBar;
    private TextView text;
    public LeoFSSimActivity mainActivity;
    /**
     * Picks the addons label over the assets label in setProgress.
     */
    public boolean addonsFiles;

    ProgressSplash(LeoFSSimActivity _activity) {
        super(_activity);
        start(_activity, true);
    }

    void start(LeoFSSimActivity _activity, boolean progress) {
        addonsFiles = false;
        mainActivity = _activity;
        setBackgroundColor(0xFF000000);

        text = new TextView(mainActivity);
        text.setText("Uncompressing assets: 0%");
        text.setTextColor(0xFFFFFFFF);

        if (progress) {
            progressBar = new ProgressBar(mainActivity, null, android.R.attr.progressBarStyleHorizontal);
            addView(progressBar);
        }
        else {
            progressBar = null;
        }
        addView(text);
    }

    public void setProgress(final double value) {
        // The bar must exist, so start must have run with progress true, as the constructor does;
        // the bar gets the truncated value and the text gets one decimal, so 42.57 shows as 42 and
        // as 42.6%.
        progressBar.setProgress((int)value);
        if (addonsFiles)
            text.setText(String.format("Uncompressing addons: %.1f%%", value));
        else
            text.setText(String.format("Uncompressing assets: %.1f%%", value));
    }
}
