/*
 * Tests the activity lifecycle as seen from the engine. Pausing pauses the engine, and stopping
 * saves the situation through two eval calls. Restarting and resuming resumes the engine once.
 * Saved instance state carries the situation string into a newly built activity. When the system
 * bars come back, the immersive fullscreen flags are set again.
 */
package net.velnerel.leofssim;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LifecycleTest extends AppTestBase {
    @Test
    public void pauseAndStopSaveOnceStartAndResumeResumeOnce() throws Exception {
        ActivityController<LeoFSSimActivity> controller = Robolectric.buildActivity(LeoFSSimActivity.class);
        launch(controller);
        controller.pause().stop();
        // Each transition is recorded exactly once: pause gives onPause, and stop fetches the
        // situation and then saves it.
        assertEquals(Arrays.asList("onPause()", "eval(Interface,getSituationStr,)", "eval(Interface,saveLastSituation,)"), calls());
        calls().clear();
        controller.restart().resume();
        assertEquals(Collections.singletonList("onResume()"), calls());
    }

    @Test
    public void instanceStateHandsTheSituationBack() throws Exception {
        ActivityController<LeoFSSimActivity> controller = Robolectric.buildActivity(LeoFSSimActivity.class);
        launch(controller);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The saved situation is whatever eval answered, which the shadow makes the empty string.
        assertEquals("", state.getString("situation"));
        Robolectric.buildActivity(LeoFSSimActivity.class).setup(state);
        // The restored activity hands the saved situation back through setSituationStr; it was
        // built with setup, not launch, so nothing cleared the record between the two calls.
        assertEquals(Arrays.asList("eval(Interface,getSituationStr,)", "eval(Interface,setSituationStr,)"), calls());
    }

    @Test
    public void fullScreenIsSetAgainWhenTheBarsComeBack() throws Exception {
        View decor = launch().getWindow().getDecorView();
        int immersive = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(immersive, decor.getSystemUiVisibility());
        // Clearing the flags and dispatching the change imitates the bars returning; idle runs the
        // posted work that hides them again.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        idle();
        assertEquals(immersive, decor.getSystemUiVisibility());
    }
}
