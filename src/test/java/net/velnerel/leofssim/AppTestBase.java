/*
 * Sets up the shared ground for the app's Robolectric tests. Before each test it puts the
 * activity's and view's static fields back to their starting values and empties the engine record.
 * The launch helpers build the activity through StartLeoFSSim and then clear the record, so each
 * test sees only the engine calls it causes itself. exitAskedBy installs a security manager that
 * turns System.exit into an exception, so code that quits the app can be tested without stopping
 * the JVM.
 */
package net.velnerel.leofssim;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.security.Permission;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Robolectric keeps the app's statics and the engine stand-in's record between tests: reset them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Before
    public void resetStatics() {
        ShadowLeoFSRender.calls.clear();
        LeoFSSimActivity.singleton = null;
        LeoFSSimActivity.stopped = true;
        LeoFSSimActivity.enableJoystick = true;
        LeoFSSimActivity.enableTilt = false;
        LeoFSSimView.glConfigurations = null;
        // Minus one stands for no chosen config; EGLConfigTest expects Bridge.getEGLIdx to report
        // "-1" before the chooser has run.
        LeoFSSimView.currentEGLConfig = -1;
        LeoFSSimView.joystick_buttons = 0;
    }

    static LeoFSSimActivity launch() throws InterruptedException {
        return launch(Robolectric.buildActivity(LeoFSSimActivity.class));
    }

    /** Launches the activity until its view is built, then clears the engine's record. */
    static <T extends LeoFSSimActivity> T launch(ActivityController<T> controller) throws InterruptedException {
        T activity = StartLeoFSSim.launch(controller);
        // Startup calls are dropped here, so a test's expected list begins with the first call
        // that the test itself causes.
        calls().clear();
        return activity;
    }

    static List<String> calls() {
        return ShadowLeoFSRender.calls;
    }

    static void idle() {
        // Runs the tasks queued on the main looper, such as runnables the app posts, so their
        // effects are visible before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    interface Action {
        void run() throws Exception;
    }

    private static class ExitAsked extends SecurityException {
        final int status;

        ExitAsked(int status) {
            this.status = status;
        }
    }

    /** Runs the action with the JVM's exit refused, and gives the exit status that it asked for. */
    static int exitAskedBy(Action action) throws Exception {
        // The manager is replaced for the whole JVM; it is removed again in the finally block
        // below.
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission keeps the manager from refusing the reflection, file and
            // class loading that the action and Robolectric still need.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here stops Runtime.exit before the JVM halts, and the status travels
                // out inside the exception.
                throw new ExitAsked(status);
            }
        });
        try {
            action.run();
        } catch (Throwable thrown) {
            // The exit can arrive wrapped, for example by a looper or a reflective call, so the
            // whole cause chain is searched before the exception is rethrown.
            for (Throwable t = thrown; t != null; t = t.getCause())
                if (t instanceof ExitAsked)
                    return ((ExitAsked) t).status;
            throw thrown;
        } finally {
            System.setSecurityManager(null);
        }
        // Reached only when the action returned normally, which means it never asked to exit.
        fail("no exit asked");
        return -1;
    }
}
