/*
 * Tests the static Bridge entry points, each of which acts on the activity launched before it. The
 * cases cover speech through the TextToSpeech shadow, opening a URL as a VIEW intent, finishing
 * and restarting with exit status 0, saving the config XML to preferences, the optional
 * read-permission request, and the storage and package getters.
 */
package net.velnerel.leofssim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

public class BridgeTest extends AppTestBase {
    @Test
    public void speechQueuesOrFlushesWithPitchAndRateInEnglish() throws Exception {
        LeoFSSimActivity activity = launch();
        // The TTS init callback is called by hand, because under Robolectric the engine never
        // calls it; it is what sets the English language.
        activity.onInit(TextToSpeech.SUCCESS);
        ShadowTextToSpeech tts = shadowOf(activity.tts);
        assertEquals(new Locale("en"), tts.getCurrentLanguage());

        Bridge.speech("gear down", 1.5f, 0.8f, true);
        assertEquals(TextToSpeech.QUEUE_ADD, tts.getQueueMode());
        // Pitch and rate are read from the private mParams bundle, where they show up as the float
        // arguments times 100: 1.5 gives 150 and 0.8 gives 80.
        Bundle params = ReflectionHelpers.getField(activity.tts, "mParams");
        assertEquals(150, params.getInt("pitch"));
        assertEquals(80, params.getInt("rate"));
        // The last argument picks the queue mode: true adds to the queue and false flushes it.
        Bridge.speech("pull up", 1, 1, false);
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());
        assertEquals(Arrays.asList("gear down", "pull up"), tts.getSpokenTextList());
    }

    @Test
    public void openUrlStartsAView() throws Exception {
        LeoFSSimActivity activity = launch();
        Bridge.openUrl("https://example.org/manual");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/manual", started.getDataString());
    }

    @Test
    public void finishAndRestartEndTheActivityAndExit() throws Exception {
        LeoFSSimActivity activity = launch();
        assertEquals(0, exitAskedBy(() -> {
            Bridge.finish();
            // The idle call runs inside the guarded action, so any work that Bridge.finish posts
            // to the main looper, exit included, is caught.
            idle();
        }));
        assertTrue(activity.isFinishing());

        activity = launch();
        // The restart data passes to the new activity as the restartData extra, and the old
        // activity finishes with exit status 0.
        assertEquals(0, exitAskedBy(() -> Bridge.restartProgram("<config/>")));
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LeoFSSimActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("<config/>", started.getStringExtra("restartData"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void saveConfigStoresTheXml() throws Exception {
        LeoFSSimActivity activity = launch();
        Bridge.saveConfig("<config zoom=\"2\"/>");
        assertEquals("<config zoom=\"2\"/>", activity.prefs.getString("config_xml", null));
    }

    @Test
    public void readPermissionIsRequestedOnlyWhenAsked() throws Exception {
        LeoFSSimActivity activity = launch();
        // The argument both decides whether the permission is asked for and comes back unchanged
        // as the result.
        assertEquals("false", Bridge.checkReadPermission("false"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("true", Bridge.checkReadPermission("true"));
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void storageGettersAndPackageName() throws Exception {
        launch();
        assertEquals(Environment.getExternalStorageDirectory().toString(), Bridge.externalStorage(""));
        // mainStorage returns the EXTERNAL_STORAGE environment variable, which in this environment
        // ends in sdcard; there is no secondary storage, so that getter gives null.
        assertEquals(System.getenv("EXTERNAL_STORAGE"), Bridge.mainStorage(""));
        assertTrue(Bridge.mainStorage("").endsWith("sdcard"));
        assertNull(Bridge.secondaryStorage(""));
        assertEquals("net.velnerel.leofssim", Bridge.getPackageName(""));
    }
}
