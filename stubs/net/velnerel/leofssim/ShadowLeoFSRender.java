/*
 * Stand-in for the native engine libleofsrender, which is a renderer and is not rebuilt here.
 * A Robolectric shadow of LeoFSRender, registered in robolectric.properties: each native call
 * is recorded in order with its arguments, as "name(arg,arg,...)", and printed. eval answers the
 * empty string and draw true; nothing is rendered.
 */
package net.velnerel.leofssim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LeoFSRender.class)
public class ShadowLeoFSRender {
    /** The calls so far; tests read and clear it. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) call.append(',');
            call.append(args[i] instanceof Object[] ? Arrays.toString((Object[]) args[i]) : String.valueOf(args[i]));
        }
        String line = call.append(')').toString();
        System.out.println("engine: " + line);
        calls.add(line);
    }

    @Implementation protected static void startup(int w, int h) { record("startup", w, h); }

    @Implementation
    protected static String eval(String whereFunction, String function, String args) {
        record("eval", whereFunction, function, args);
        return "";
    }

    @Implementation
    protected static boolean draw() {
        record("draw");
        return true;
    }

    @Implementation protected static void keyUp(int keyCode) { record("keyUp", keyCode); }
    @Implementation protected static void keyDown(int keyCode) { record("keyDown", keyCode); }
    @Implementation protected static void onTouchUp(int pointer, int x, int y) { record("onTouchUp", pointer, x, y); }
    @Implementation protected static void onTouchDown(int pointer, int x, int y) { record("onTouchDown", pointer, x, y); }
    @Implementation protected static void onTouchMove(int pointer, int x, int y) { record("onTouchMove", pointer, x, y); }
    @Implementation protected static void onSizeChanged(int w, int h) { record("onSizeChanged", w, h); }
    @Implementation protected static void onPause() { record("onPause"); }
    @Implementation protected static void onResume() { record("onResume"); }
    @Implementation protected static void setButtons(long aMask, int device) { record("setButtons", aMask, device); }
    @Implementation protected static void setAxe(int idAxe, float value) { record("setAxe", idAxe, value); }

    @Implementation
    protected static void init(String resourceDir, String scenery, String addons, String[] extras) {
        record("init", resourceDir, scenery, addons, extras);
    }

    @Implementation protected static void recreateTextures() { record("recreateTextures"); }
}
