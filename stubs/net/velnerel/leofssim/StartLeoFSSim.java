/*
 * The start: Robolectric is the app's host here. This launches LeoFSSimActivity as a launcher
 * does, waits for the first-run unpacking to end, then does what the GL thread does on a device
 * and no more: it asks the view's config chooser with the EGL stand-in, then calls the renderer
 * for a surface of 1280x720 and a few frames. The engine stand-in prints each call it gets.
 * Run it with: mvn -q test -Dtest=StartLeoFSSim
 */
package net.velnerel.leofssim;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import java.lang.reflect.Field;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartLeoFSSim {
    /** Creates, starts and resumes the activity, then waits until its render view is built. */
    static <T extends LeoFSSimActivity> T launch(ActivityController<T> controller) throws InterruptedException {
        return awaitView(controller.setup().get());
    }

    /** Runs the main looper until the first-run unpacking has ended and the view is built. */
    static <T extends LeoFSSimActivity> T awaitView(T activity) throws InterruptedException {
        for (int i = 0; activity.mView == null && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    static LeoFSSimActivity launch() throws InterruptedException {
        return launch(Robolectric.buildActivity(LeoFSSimActivity.class));
    }

    /** The part of GLSurfaceView that its GL thread calls: "mEGLConfigChooser" or "mRenderer". */
    static Object glPart(GLSurfaceView view, String name) throws ReflectiveOperationException {
        Field field = GLSurfaceView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        LeoFSSimView view = launch().mView;
        EGLConfig config = ((GLSurfaceView.EGLConfigChooser) glPart(view, "mEGLConfigChooser")).chooseConfig(new StandInEGL(
                new int[] {EGL10.EGL_DEPTH_SIZE, 24, EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8},
                new int[] {EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5},
                new int[] {EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8}), null);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) glPart(view, "mRenderer");
        renderer.onSurfaceCreated(null, config);
        renderer.onSurfaceChanged(null, 1280, 720);
        for (int i = 0; i < 3; i++)
            renderer.onDrawFrame(null);
        System.out.println("GL configurations: " + Bridge.getGLConfigurations(""));
    }
}
