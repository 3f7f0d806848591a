/*
 * Hosts the OpenGL ES 1 surface of the simulator and passes its input to the static LeoFSRender
 * calls. The constructor installs the config chooser and the nested renderer. The chooser fills
 * the static glConfigurations list and currentEGLConfig. The renderer starts LeoFSRender on the
 * first surface size and then draws each frame. Touches go through touchEvent, keys keep a shared
 * bitmask of held joystick buttons, and joystick motion is written to numbered axis slots, while
 * pause and resume reach LeoFSRender after the GLSurfaceView's own handling.
 */
package net.velnerel.leofssim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressLint("ClickableViewAccessibility")
public class LeoFSSimView extends GLSurfaceView {
    /**
     * Set and sorted best first by LeoFSSimViewConfigChooser.chooseConfig; null until that has
     * run.
     */
    public static ArrayList<EGLDefConfig> glConfigurations;
    /**
     * Position in glConfigurations of the config in use; stays -1 until chooseConfig sets it.
     */
    public static int currentEGLConfig = -1;

    public LeoFSSimActivity activity;

    public static final int NumJoystickButtons = 35;
    /**
     * Bitmask of held joystick buttons, with bits taken from buttonsMap; being static, it is
     * shared by every instance of the view.
     */
    public static long joystick_buttons = 0;

    public LeoFSSimView(Context context) {
        super(context);
        // The cast means this view must be created with a LeoFSSimActivity as its context.
        activity = (LeoFSSimActivity) context;

        // The client version and config chooser have to be set before setRenderer, because
        // GLSurfaceView rejects these setters once a renderer is installed.
        setEGLContextClientVersion(1);
        setEGLConfigChooser(new LeoFSSimViewConfigChooser());
        setRenderer(new LeoFSRenderer());

        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Consumed here, so onTouchEvent does not send the event a second time.
                touchEvent(event);
                return true;
            }
        });
    }

    /**
     * Joins the asjson() text of each config with commas inside brackets, so an empty list gives
     * "[]"; glConfigurations must already have been filled by chooseConfig.
     */
    public static String jsonGLConfigurations() {
        String ret = "[";
        for (int i = 0; i < glConfigurations.size(); i++) {
            ret += glConfigurations.get(i).asjson();

            if (i < glConfigurations.size() - 1)
                ret += ",";
        }
        ret += "]";
        return ret;
    }


    @Override
    public void onPause() {
        // The GL thread is paused by super before LeoFSRender is told.
        super.onPause();
        LeoFSRender.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LeoFSRender.onResume();
        // Focus is requested so that key events reach this view's onKeyDown and onKeyUp.
        this.requestFocus();
        LeoFSSimActivity.singleton.enabledFullScreenMode();
    }

    public void saveConfig() {
    }


    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        return touchEvent(event);
    }

    // Maps a key code to its joystick button bit, 0 if the key is not a joystick button
    private long buttonsMap(int button) {
        long b = 0;
        switch (button) {
            case KeyEvent.KEYCODE_DPAD_UP: b = 1<<10; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: b = 1<<11; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: b = 1<<12; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: b = 1<<13; break;

            case KeyEvent.KEYCODE_DPAD_CENTER: b = 1<<9; break;

            case KeyEvent.KEYCODE_BUTTON_A: b = 1<<2; break;
            case KeyEvent.KEYCODE_BUTTON_B: b = 1<<3; break;
            case KeyEvent.KEYCODE_BUTTON_C: b = 1<<4; break;
            case KeyEvent.KEYCODE_BUTTON_X: b = 1<<0; break;
            case KeyEvent.KEYCODE_BUTTON_Y: b = 1<<1; break;
            case KeyEvent.KEYCODE_BUTTON_Z: b = 1<<14; break;
            case KeyEvent.KEYCODE_BUTTON_L1: b = 1<<7; break;
            case KeyEvent.KEYCODE_BUTTON_R1: b = 1<<5; break;
            case KeyEvent.KEYCODE_BUTTON_L2: b = 1<<8; break;
            case KeyEvent.KEYCODE_BUTTON_R2: b = 1<<6; break;
            case KeyEvent.KEYCODE_BUTTON_THUMBL: b = 1<<18; break;
            case KeyEvent.KEYCODE_BUTTON_THUMBR: b = 1<<19; break;
            case KeyEvent.KEYCODE_BUTTON_START: b = 1<<17; break;
            case KeyEvent.KEYCODE_BUTTON_SELECT: b = 1<<16; break;
            case KeyEvent.KEYCODE_BUTTON_MODE: b = 1<<15; break;

            case KeyEvent.KEYCODE_BUTTON_1: b = 1<<20; break;
            case KeyEvent.KEYCODE_BUTTON_2: b = 1<<21; break;
            case KeyEvent.KEYCODE_BUTTON_3: b = 1<<22; break;
            case KeyEvent.KEYCODE_BUTTON_4: b = 1<<23; break;
            case KeyEvent.KEYCODE_BUTTON_5: b = 1<<24; break;
            case KeyEvent.KEYCODE_BUTTON_6: b = 1<<25; break;
            case KeyEvent.KEYCODE_BUTTON_7: b = 1<<26; break;
            case KeyEvent.KEYCODE_BUTTON_8: b = 1<<27; break;
            case KeyEvent.KEYCODE_BUTTON_9: b = 1<<28; break;
            case KeyEvent.KEYCODE_BUTTON_10: b = 1<<29; break;
            case KeyEvent.KEYCODE_BUTTON_11: b = 1<<30; break;
            // Bits up to 30 are int shifts widened to long, but from bit 31 on the shift is done
            // on 1L: as an int, 1<<31 is negative and would sign-extend into every upper bit, and
            // 1<<32 wraps to 1.
            case KeyEvent.KEYCODE_BUTTON_12: b = 1L<<31; break;
            case KeyEvent.KEYCODE_BUTTON_13: b = 1L<<32; break;
            case KeyEvent.KEYCODE_BUTTON_14: b = 1L<<33; break;
            case KeyEvent.KEYCODE_BUTTON_15: b = 1L<<34; break;
            case KeyEvent.KEYCODE_BUTTON_16: b = 1L<<35; break;
        }
        return b;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key with no mapping ORs in 0, leaving the mask unchanged, and then only keyDown is
        // sent; returning true marks every key as handled, the back key included.
        joystick_buttons |= buttonsMap(keyCode);
        if (buttonsMap(keyCode)!=0)
            LeoFSRender.setButtons(joystick_buttons,NumJoystickButtons);
        LeoFSRender.keyDown(keyCode);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Clears only this key's bit: with mask 0b1100, releasing BUTTON_A (bit 2, value 4) leaves
        // 0b1000.
        joystick_buttons &= ~(buttonsMap(keyCode));
        if (buttonsMap(keyCode)!=0)
            LeoFSRender.setButtons(joystick_buttons,NumJoystickButtons);

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is sent to the renderer as its escape key code
            LeoFSRender.keyDown(1009);
        } else {
            LeoFSRender.keyUp(keyCode);
        }
        return true;
    }

    public float gsens_x;
    public float gsens_y;

    @SuppressLint("NewApi")
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Axis values are sent only while the activity enables the joystick and the event is a
        // joystick move; other generic events just go to super.
        if (LeoFSSimActivity.enableJoystick) {
            int eventSource = event.getSource();

            if ((eventSource & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK &&
                    event.getAction() == MotionEvent.ACTION_MOVE) {

                // Joystick axes start at index 2
                int a = 2;
                LeoFSRender.setAxe(a++,event.getAxisValue(MotionEvent.AXIS_X));
                LeoFSRender.setAxe(a++,event.getAxisValue(MotionEvent.AXIS_Y));
                LeoFSRender.setAxe(a++,event.getAxisValue(MotionEvent.AXIS_Z));
                LeoFSRender.setAxe(a++,event.getAxisValue(MotionEvent.AXIS_THROTTLE));
                LeoFSRender.setAxe(a++,event.getAxisValue(MotionEvent.AXIS_HAT_X));
                LeoFSRender.setAxe(a++,event.getAxisValue(MotionEvent.AXIS_HAT_Y));
                LeoFSRender.setAxe(a++,event.getAxisValue(MotionEvent.AXIS_RX));
                LeoFSRender.setAxe(a++,event.getAxisValue(MotionEvent.AXIS_RY));
                LeoFSRender.setAxe(a++,event.getAxisValue(MotionEvent.AXIS_RZ));
                LeoFSRender.setAxe(a++,event.getAxisValue(MotionEvent.AXIS_BRAKE));
                LeoFSRender.setAxe(a++,event.getAxisValue(MotionEvent.AXIS_HSCROLL));
                LeoFSRender.setAxe(a++,event.getAxisValue(MotionEvent.AXIS_VSCROLL));
                LeoFSRender.setAxe(a++,event.getAxisValue(MotionEvent.AXIS_WHEEL));
                LeoFSRender.setAxe(a++,event.getAxisValue(MotionEvent.AXIS_LTRIGGER));
                LeoFSRender.setAxe(a++,event.getAxisValue(MotionEvent.AXIS_RTRIGGER));
                LeoFSRender.setAxe(a++,event.getAxisValue(MotionEvent.AXIS_GAS));
                LeoFSRender.setAxe(a++,event.getAxisValue(MotionEvent.AXIS_RUDDER));

                // The 17 named axes above fill slots 2 to 18, so the 16 generic axes fill slots 19
                // to 34.
                for (int i=0; i<16; i++)
                    LeoFSRender.setAxe(a++,event.getAxisValue(MotionEvent.AXIS_GENERIC_1+i));
            }
        }

        // The event is passed to super in every case, and its result is returned.
        return super.onGenericMotionEvent(event);
    }


    public boolean touchEvent(MotionEvent event) {
        boolean handled = true;

        final int action = event.getAction();

        // Masking the action drops the pointer index bits, so ACTION_POINTER_DOWN matches its case
        // for any finger, and getActionIndex tells which pointer went down or up.
        final int index = event.getActionIndex();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                int id = event.getPointerId(index);
                // Pointer ids stay fixed while a finger is down, unlike indices, which lets
                // LeoFSRender follow each finger; coordinates are truncated to whole pixels.
                LeoFSRender.onTouchDown(id,(int)event.getX(index),(int)event.getY(index));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                id = event.getPointerId(index);
                LeoFSRender.onTouchUp(id,(int)event.getX(index),(int)event.getY(index));
                break;
            default:
                // Any other action reports every pointer as moved
                for (int i = 0; i < event.getPointerCount(); i++) {
                    id = event.getPointerId(i);
                    LeoFSRender.onTouchMove(id,(int)event.getX(i),(int)event.getY(i));
                }
                // Moves and any other action return false, though the touch listener still reports
                // the event as consumed.
                handled = false;
        }
        return handled;
    }




    /**
     * Runs on the GL thread, and it makes all the LeoFSRender calls for init, startup, resize and
     * drawing.
     */
    private static class LeoFSRenderer implements GLSurfaceView.Renderer {
        public int depthBuffer = 0;

        /**
         * True until the first onSurfaceChanged, which then picks init and startup over
         * onSizeChanged.
         */
        boolean bFirst = true;

        public synchronized void onDrawFrame(GL10 gl) {
            LeoFSRender.draw();
        }

        public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
            // Startup waits for the first size because it takes width and height, and
            // onSurfaceCreated does nothing; each later call only resizes.
            if (bFirst) {
                Log.v("leofs", "init");

                LeoFSRender.init(LeoFSRender.resourcedir, LeoFSRender.scenery, LeoFSRender.addons, LeoFSRender.extras);
                Log.v("leofs", "startup");
                LeoFSRender.startup(width,height);
                Log.v("leofs", "end startup");
            }
            else {
                LeoFSRender.onSizeChanged(width,height);
            }

            bFirst=false;
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }
    }
}
