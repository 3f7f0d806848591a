/*
 * Stand-in for the device's EGL, which does not exist under Robolectric. It answers
 * eglGetConfigs and eglGetConfigAttrib from the configs its creator gives it, each a list of
 * attribute/value pairs (unlisted attributes read 0); every other call throws
 * UnsupportedOperationException.
 */
package net.velnerel.leofssim;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class StandInEGL implements EGL10 {
    static class Config extends EGLConfig {
        final int[] attributes;

        Config(int[] attributes) {
            this.attributes = attributes;
        }
    }

    private final Config[] configs;

    public StandInEGL(int[]... configs) {
        this.configs = new Config[configs.length];
        for (int i = 0; i < configs.length; i++)
            this.configs[i] = new Config(configs[i]);
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] out, int size, int[] count) {
        // The display is never checked here, so this returns true for any display, while a real
        // EGL returns false and sets EGL_BAD_DISPLAY for a display that is not valid or not
        // initialized.
        int n = out == null ? configs.length : Math.min(size, configs.length);
        for (int i = 0; out != null && i < n; i++)
            out[i] = configs[i];
        count[0] = n;
        return true;
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        int[] pairs = ((Config) config).attributes;
        value[0] = 0;
        for (int i = 0; i + 1 < pairs.length; i += 2)
            if (pairs[i] == attribute)
                value[0] = pairs[i + 1];
        return true;
    }

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("not part of the EGL stand-in");
    }

    @Override public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int s, int[] n) { throw unsupported(); }
    @Override public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { throw unsupported(); }
    @Override public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { throw unsupported(); }
    @Override public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { throw unsupported(); }
    @Override public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { throw unsupported(); }
    @Override public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { throw unsupported(); }
    @Override public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { throw unsupported(); }
    @Override public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { throw unsupported(); }
    @Override public EGLContext eglGetCurrentContext() { throw unsupported(); }
    @Override public EGLDisplay eglGetCurrentDisplay() { throw unsupported(); }
    @Override public EGLSurface eglGetCurrentSurface(int r) { throw unsupported(); }
    @Override public EGLDisplay eglGetDisplay(Object d) { throw unsupported(); }
    @Override public int eglGetError() { throw unsupported(); }
    @Override public boolean eglInitialize(EGLDisplay d, int[] v) { throw unsupported(); }
    @Override public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { throw unsupported(); }
    @Override public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { throw unsupported(); }
    @Override public String eglQueryString(EGLDisplay d, int n) { throw unsupported(); }
    @Override public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { throw unsupported(); }
    @Override public boolean eglReleaseThread() { throw unsupported(); }
    @Override public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { throw unsupported(); }
    @Override public boolean eglTerminate(EGLDisplay d) { throw unsupported(); }
    @Override public boolean eglWaitGL() { throw unsupported(); }
    @Override public boolean eglWaitNative(int e, Object b) { throw unsupported(); }
}
