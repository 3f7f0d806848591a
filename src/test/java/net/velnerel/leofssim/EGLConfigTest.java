/*
 * Tests how the view picks its EGL config. The chooser is taken from the view and fed the configs
 * of a StandInEGL. It drops configs with too shallow a depth buffer, lists the rest ranked by
 * EGLDefConfig.points in Bridge.getGLConfigurations, and takes either the best one or the index
 * saved through Bridge.setEGLIdx. When nothing is usable, it shows a fatal dialog that cannot be
 * cancelled and blocks until the dialog's button exits the app.
 */
package net.velnerel.leofssim;

import static javax.microedition.khronos.egl.EGL10.EGL_BLUE_SIZE;
import static javax.microedition.khronos.egl.EGL10.EGL_DEPTH_SIZE;
import static javax.microedition.khronos.egl.EGL10.EGL_GREEN_SIZE;
import static javax.microedition.khronos.egl.EGL10.EGL_RED_SIZE;
import static javax.microedition.khronos.egl.EGL10.EGL_SAMPLES;
import static javax.microedition.khronos.egl.EGL10.EGL_SAMPLE_BUFFERS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGLConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EGLConfigTest extends AppTestBase {
    static GLSurfaceView.EGLConfigChooser chooser(LeoFSSimActivity activity) throws Exception {
        // The chooser is stored in a private GLSurfaceView field, so glPart fetches it by name.
        return (GLSurfaceView.EGLConfigChooser) StartLeoFSSim.glPart(activity.mView, "mEGLConfigChooser");
    }

    static int[] rgb(int red, int green, int blue, int depth, int... more) {
        // The attribute list holds red, green, blue and depth pairs, plus four spare slots for up
        // to two extra pairs such as sample buffers and samples; passing more than four values
        // overflows the array.
        int[] config = {EGL_RED_SIZE, red, EGL_GREEN_SIZE, green, EGL_BLUE_SIZE, blue, EGL_DEPTH_SIZE, depth, 0, 0, 0, 0};
        System.arraycopy(more, 0, config, 8, more.length);
        return config;
    }

    @Test
    public void chooserKeepsDeepConfigsBestFirstAndTakesTheSavedIndex() throws Exception {
        GLSurfaceView.EGLConfigChooser chooser = chooser(launch());
        // Index 0 has only an 8-bit depth buffer, index 1 is 565 colour with depth 16, index 2 is
        // 888 with depth 16 and 4 samples, and index 3 is 888 with depth 24.
        StandInEGL egl = new StandInEGL(rgb(8, 8, 8, 8), rgb(5, 6, 5, 16),
                rgb(8, 8, 8, 16, EGL_SAMPLE_BUFFERS, 1, EGL_SAMPLES, 4), rgb(8, 8, 8, 24));
        EGLConfig[] configs = new EGLConfig[4];
        egl.eglGetConfigs(null, configs, 4, new int[1]);

        assertEquals("-1", Bridge.getEGLIdx(""));
        // With no saved index, the top-ranked config is taken, which is the depth-24 one at index
        // 3.
        assertSame(configs[3], chooser.chooseConfig(egl, null));
        List<String> order = new ArrayList<>();
        // Pulls each listed entry's depth and original index from the JSON-like text, in listing
        // order.
        Matcher idx = Pattern.compile("\"depth\": (\\d+).*?\"idx\": (\\d+)").matcher(Bridge.getGLConfigurations(""));
        while (idx.find())
            order.add(idx.group(1) + "@" + idx.group(2));
        // The depth-8 config is left out, and the 565 config without samples ranks above the 888
        // config with samples.
        assertEquals(List.of("24@3", "16@1", "16@2"), order);
        // The reported index is a position in the ranked list, not in the EGL array, so the best
        // entry is 0.
        assertEquals("0", Bridge.getEGLIdx(""));

        // A non-numeric index throws before anything is written, so no eglConfig preference
        // exists.
        assertThrows(NumberFormatException.class, () -> Bridge.setEGLIdx("best"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(LeoFSSimActivity.singleton).contains("eglConfig"));
        Bridge.setEGLIdx("1");
        assertEquals("1", Bridge.getEGLIdx(""));
        // Position 1 in the ranked list is the 16@1 entry, so the EGL config at array index 1 is
        // returned.
        assertSame(configs[1], chooser.chooseConfig(egl, null));
        assertEquals(1, LeoFSSimView.currentEGLConfig);
        // Position 3 is past the three ranked entries, so the chooser falls back to position 0 and
        // resets the current index to 0.
        Bridge.setEGLIdx("3");
        assertSame(configs[3], chooser.chooseConfig(egl, null));
        assertEquals(0, LeoFSSimView.currentEGLConfig);
    }

    static EGLDefConfig config(int red, int green, int blue, int depth, int samples, int idx) {
        EGLDefConfig config = new EGLDefConfig();
        config.red = red;
        config.green = green;
        config.blue = blue;
        config.depth = depth;
        config.samples = samples;
        // Sample buffers follow samples: one buffer whenever any samples are asked for, otherwise
        // none.
        config.sample_buffers = samples > 0 ? 1 : 0;
        config.idx = idx;
        return config;
    }

    @Test
    public void pointsRankEachBranchAboveTheNext() {
        // Each entry must score strictly higher than the next. 888 with depth 24 is best, deeper
        // or shallower depths come after it, 565 ranks below 888, samples rank lower still, and a
        // higher idx loses a tie.
        EGLDefConfig[] best = {
                config(8, 8, 8, 24, 0, 0), config(8, 8, 8, 32, 0, 0), config(8, 8, 8, 20, 0, 0),
                config(5, 6, 5, 24, 0, 0), config(5, 6, 5, 32, 0, 0), config(5, 6, 5, 16, 0, 0),
                config(8, 8, 8, 24, 4, 0), config(8, 8, 8, 16, 0, 0), config(8, 8, 8, 16, 0, 1),
                config(8, 8, 8, 16, 4, 0)};
        for (int i = 1; i < best.length; i++)
            assertTrue("config " + i, best[i - 1].points() > best[i].points());
    }

    @Test
    public void noUsableConfigShowsTheFatalErrorWhoseButtonExits() throws Exception {
        LeoFSSimActivity activity = launch();
        GLSurfaceView.EGLConfigChooser chooser = chooser(activity);
        AlertDialog dialog = null;
        // There are two failing inputs: no configs at all, and only a config whose depth of 8 is
        // too shallow.
        for (StandInEGL egl : new StandInEGL[] {new StandInEGL(), new StandInEGL(rgb(8, 8, 8, 8))}) {
            // The chooser blocks while its dialog is up, so it runs on a daemon thread that cannot
            // keep the JVM alive after the test.
            Thread caller = new Thread(() -> chooser.chooseConfig(egl, null));
            caller.setDaemon(true);
            caller.start();
            Dialog previous = dialog;
            // Polls for up to 500 × 10 ms = 5 s, idling the looper so that the dialog posted from
            // the chooser thread gets shown.
            for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == previous; i++) {
                Thread.sleep(10);
                idle();
            }
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotSame(previous, dialog);
            assertTrue(dialog.isShowing());
            assertEquals("Can't find a suitable OpenGL config", shadowOf(dialog).getMessage());
            assertFalse(shadowOf(dialog).isCancelable());
            // The chooser thread is still blocked while its dialog is showing.
            assertTrue(caller.isAlive());
        }
        AlertDialog shown = dialog;
        assertEquals(0, exitAskedBy(() -> {
            // The positive button finishes the activity and asks for exit status 0.
            shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }));
        assertTrue(activity.isFinishing());
    }
}
