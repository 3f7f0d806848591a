/*
 * JNI bindings into the native leofsrender library, which the static initializer loads once when
 * the class is first used.
 */
package net.velnerel.leofssim;

public class LeoFSRender {
    public static String resourcedir,scenery,addons;
    public static String [] extras;

    static {
        System.loadLibrary("leofsrender");
    }

    public static native void startup(int w,int h);
    public static native String eval(String whereFunction,String function,String args);
    /**
     * Synchronized methods share the class lock, so drawing, input, resize and pause/resume calls
     * run one at a time. startup, eval, init, setButtons, setAxe and recreateTextures are outside
     * that lock.
     */
    public static synchronized native boolean draw();
    public static synchronized native void keyUp(int keyCode);
    public static synchronized native void keyDown(int keyCode);
    public static synchronized native void onTouchUp(int pointer,int x, int y);
    public static synchronized native void onTouchDown(int pointer,int x, int y);
    public static synchronized native void onTouchMove(int pointer,int x, int y);
    public static synchronized native void onSizeChanged(int w,int h);
    public static synchronized native  void onPause();
    public static synchronized native  void onResume();
    public static native void setButtons(long aMask,int device);
    public static native void setAxe(int idAxe,float value);
    public static native void init(String resourceDir,String scenery,String addons,String [] extras);
    public static  native void recreateTextures();

}
