/*
 * Lists the EGL configs of the display, keeps those with a depth buffer of at least 16 bits, ranks
 * them by EGLDefConfig.points() and picks one for the GLSurfaceView. getConfigs builds the list.
 * chooseConfig sorts it, applies the index saved in preferences, and publishes the list and the
 * choice through LeoFSSimView's static fields, which jsonGLConfigurations later reads.
 */
package net.velnerel.leofssim;

import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class LeoFSSimViewConfigChooser implements GLSurfaceView.EGLConfigChooser {
    static ArrayList<EGLDefConfig> getConfigs(EGL10 egl, EGLDisplay display) {
        int[] num_config = new int[1];
        // Two calls are made: the first, with no array, only returns the count in num_config,
        // which sizes the array for the second.
        egl.eglGetConfigs(display, null, 0, num_config);

        EGLConfig[] configs = new EGLConfig[num_config[0]];
        egl.eglGetConfigs(display, configs, num_config[0], num_config);
        ArrayList<EGLDefConfig> result = new ArrayList<EGLDefConfig>();
        // A display with no configs gives null rather than an empty list; an empty list still
        // comes back when every config has fewer than 16 depth bits.
        if (num_config[0] == 0) {
            result = null;
        }
        else {
            int[] value = new int[1];
            for (int i = 0; i < configs.length; i++) {
                EGLDefConfig config = new EGLDefConfig();

                egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_RENDERABLE_TYPE, value);
                config.type = value[0];

                egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_DEPTH_SIZE, value);
                config.depth = value[0];

                // Configs with a depth buffer under 16 bits are dropped before their other
                // attributes are read.
                if (config.depth < 16) {
                    continue;
                }

                egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_SAMPLE_BUFFERS, value);
                config.sample_buffers = value[0];

                egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_SAMPLES, value);
                config.samples = value[0];

                egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_COLOR_BUFFER_TYPE, value);
                config.color_buffer = value[0];

                egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_RED_SIZE, value);
                config.red = value[0];
                egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_GREEN_SIZE, value);
                config.green = value[0];
                egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_BLUE_SIZE, value);
                config.blue = value[0];

                egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_STENCIL_SIZE, value);
                config.stencil = value[0];
                config.config = configs[i];
                // idx is the position in the EGL array, so it keeps gaps where configs were
                // skipped.
                config.idx = i;
                result.add(config);
            }
        }
        return result;
    }

    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        // The saved index points into the sorted list, not at EGLDefConfig.idx; it is -1 when
        // nothing is saved.
        int idx = PreferenceManager.getDefaultSharedPreferences(LeoFSSimActivity.singleton).getInt("eglConfig", -1);

        ArrayList<EGLDefConfig> arr = getConfigs(egl, display);
        if (arr == null || arr.size() == 0) {
            Bridge.fatalError("OpenGL", "Can't find a suitable OpenGL config");
        }

        // Best scoring configurations first
        Collections.sort(arr, new Comparator<EGLDefConfig>() {
            public int compare(EGLDefConfig config1, EGLDefConfig config2) {
                // Subtraction gives descending order: points 8 and 5 compare as 3, which places
                // the 8-point config first.
                return config2.points() - config1.points();
            }
        });

        LeoFSSimView.glConfigurations = arr;
        // A missing or out-of-range saved index falls back to 0, the highest scoring config.
        if (idx < 0 || idx >= arr.size()) {
            idx = 0;
        }
        LeoFSSimView.currentEGLConfig = idx;
        return arr.get(idx).config;
    }
}
