/*
 * Tests how device input reaches the engine, checked through the engine calls recorded by the
 * shadow. Touch pointers become down, move and up calls with integer coordinates. Key codes are
 * translated, and gamepad buttons also update a button bit mask. Joystick axes fill fixed axis
 * slots, accelerometer tilt fills slots 0 and 1, and each of these works only while
 * Bridge.enableJoystick has it switched on. The last test checks which input devices count as game
 * controllers.
 */
package net.velnerel.leofssim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class InputTest extends AppTestBase {
    /** An event whose pointers have ids 0, 1, ... at the given x, y pairs. */
    static MotionEvent motion(int action, int source, float... xy) {
        // Values come in x, y pairs; an odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The action may carry a pointer index in its upper bits, which the touch handler reads to
        // find the pointer that went down or up.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, source, 0);
    }

    @Test
    public void touchSendsEachPointerWithItsIdAndPosition() throws Exception {
        LeoFSSimView view = launch().mView;
        // Shifting 1 into the pointer index bits makes the POINTER_DOWN below refer to the second
        // pointer.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int touch = InputDevice.SOURCE_TOUCHSCREEN;
        view.dispatchTouchEvent(motion(MotionEvent.ACTION_DOWN, touch, 10, 20));
        view.dispatchTouchEvent(motion(MotionEvent.ACTION_POINTER_DOWN | second, touch, 10, 20, 30.7f, 40));
        view.dispatchTouchEvent(motion(MotionEvent.ACTION_MOVE, touch, 11, 21, 31, 41));
        view.dispatchTouchEvent(motion(MotionEvent.ACTION_POINTER_UP, touch, 11, 21, 31, 41));
        view.dispatchTouchEvent(motion(MotionEvent.ACTION_UP, touch, 31, 41));
        // Coordinates are truncated to int, so 30.7 becomes 30. POINTER_UP without index bits
        // means pointer 0, and the final UP carries only one pointer, with id 0, at 31,41.
        assertEquals(Arrays.asList("onTouchDown(0,10,20)", "onTouchDown(1,30,40)", "onTouchMove(0,11,21)",
                "onTouchMove(1,31,41)", "onTouchUp(0,11,21)", "onTouchUp(0,31,41)"), calls());
    }

    @Test
    public void keysSetButtonBitsAndReachTheEngine() throws Exception {
        LeoFSSimActivity activity = launch();
        // MENU and ENTER both become 1010, BACK becomes 1009, and other codes pass through
        // unchanged.
        assertEquals(1010, activity.translateKey(KeyEvent.KEYCODE_MENU));
        assertEquals(1010, activity.translateKey(KeyEvent.KEYCODE_ENTER));
        assertEquals(1009, activity.translateKey(KeyEvent.KEYCODE_BACK));
        assertEquals(KeyEvent.KEYCODE_A, activity.translateKey(KeyEvent.KEYCODE_A));
        assertEquals(KeyEvent.KEYCODE_POWER, activity.translateKey(KeyEvent.KEYCODE_POWER));
        // One of these translations also pauses the app: afterwards stopped is set and onPause has
        // been recorded.
        assertTrue(LeoFSSimActivity.stopped);
        assertTrue(calls().contains("onPause()"));

        calls().clear();
        int[][] keys = {{KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A}, {KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_12},
                {KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A}, {KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A},
                {KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A}, {KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER},
                {KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK}};
        for (int[] key : keys)
            activity.dispatchKeyEvent(new KeyEvent(key[0], key[1]));
        activity.onBackPressed();
        // BUTTON_A (96) sets bit 2, giving 4; BUTTON_12 (199) adds bit 31, giving 2147483652;
        // releasing A leaves 2147483648; DPAD_CENTER (23) adds bit 9, giving 2147484160. KEYCODE_A
        // (29) changes no bits. The last three calls come from the BACK release and from
        // onBackPressed, both as code 1009.
        assertEquals(Arrays.asList("setButtons(4,35)", "keyDown(96)", "setButtons(2147483652,35)", "keyDown(199)",
                "setButtons(2147483648,35)", "keyUp(96)", "keyDown(29)", "keyUp(29)", "setButtons(2147484160,35)", "keyDown(23)", "keyDown(1009)",
                "keyDown(1009)", "keyUp(1009)"), calls());
    }

    @Test
    public void joystickAxesGoToSlots2To34WhileEnabled() throws Exception {
        LeoFSSimView view = launch().mView;
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
        coords[0].setAxisValue(MotionEvent.AXIS_RUDDER, -1);
        coords[0].setAxisValue(MotionEvent.AXIS_GENERIC_16, 0.25f);
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_JOYSTICK, 0);
        // One joystick move sends all 33 slots from 2 to 34. The set axes land in slot 2 (X), slot
        // 18 (RUDDER) and slot 34 (GENERIC_16); every other slot gets 0.
        view.dispatchGenericMotionEvent(move);
        assertEquals(33, calls().size());
        for (int slot = 2; slot <= 34; slot++) {
            float value = slot == 2 ? 0.5f : slot == 18 ? -1 : slot == 34 ? 0.25f : 0;
            assertEquals("setAxe(" + slot + "," + value + ")", calls().get(slot - 2));
        }

        calls().clear();
        Bridge.enableJoystick(0, false);
        view.dispatchGenericMotionEvent(move);
        assertEquals(0, calls().size());
        // Re-enabling with a different first argument brings back all 33 calls.
        Bridge.enableJoystick(3, true);
        view.dispatchGenericMotionEvent(move);
        assertEquals(33, calls().size());
    }

    @Test
    public void tiltSwapsAccelerometerAxesWhileEnabled() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<LeoFSSimActivity> controller = Robolectric.buildActivity(LeoFSSimActivity.class);
        launch(controller);
        // The first argument -1 switches tilt on rather than the joystick.
        Bridge.enableJoystick(-1, true);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 9.8f}).build());
        // Accelerometer x and y are swapped into slots 0 and 1: x=1, y=2 gives slot 0 = 2 and slot
        // 1 = 1, and z is not sent.
        assertEquals(Arrays.asList("setAxe(0,2.0)", "setAxe(1,1.0)"), calls());
        Bridge.enableJoystick(-1, false);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {3, 4, 9.8f}).build());
        assertEquals(2, calls().size());
        controller.pause().stop().destroy();
        // Destroying the activity unregisters it from the sensor manager.
        assertFalse(shadowOf(sensors).hasListener(controller.get()));
    }

    @Test
    public void gamepadsAndJoysticksAreTheGameControllers() throws Exception {
        // With no input devices there is no controller, so device() is null.
        assertNull(launch().device());
        InputManager input = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
        int[] sources = {InputDevice.SOURCE_GAMEPAD, InputDevice.SOURCE_KEYBOARD, InputDevice.SOURCE_JOYSTICK,
                InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK};
        for (int id = 0; id < sources.length; id++)
            shadowOf(input).addInputDevice(InputDeviceBuilder.newBuilder().setId(10 + id).setSources(sources[id]).build());
        List<Integer> ids = new ArrayList<>();
        for (InputDevice device : LeoFSSimActivity.getGameControllerIds())
            ids.add(device.getId());
        // Device 11, keyboard only, is left out; gamepad-only, joystick-only and combined devices
        // all count.
        assertEquals(Arrays.asList(10, 12, 13), ids);
        // A newly launched activity picks the first controller in the list.
        assertEquals(10, launch().device().getId());
    }
}
