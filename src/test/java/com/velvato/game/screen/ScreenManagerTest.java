/*
 * Checks how ScreenManager reports notch size, screen size and rotation to Unity. Before each
 * test, reset sets the static flags (hasNotch false; isLeft, isRight and isDebug true) and zeroes
 * the sizes. It also empties UnityPlayer's recorded messages and builds a new activity. create
 * sets Build.MANUFACTURER and calls ScreenManager.Create; restore puts the manufacturer back after
 * each test. Each recorded message is a target, a method and a value, and sent reduces them to
 * values for the method asked about.
 */
package com.velvato.game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenManagerTest {
    /**
     * Read when the test instance is built, before any test changes it, so restore can put the
     * real value back.
     */
    private final String maker = Build.MANUFACTURER;
    private Activity activity;
    private int statusBar;

    @Before
    public void reset() {
        for (String f : new String[]{"hasNotch", "isLeft", "isRight", "isDebug"}) {
            // Sets the private statics by reflection: every flag except hasNotch becomes true.
            ReflectionHelpers.setStaticField(ScreenManager.class, f, !f.equals("hasNotch"));
        }
        ScreenManager.width = ScreenManager.height = ScreenManager.statusHeigth = 0;
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The status bar height that the expected notch strings are built from.
        statusBar = NotchPhoneUtils.getStatusBarHeight(activity);
    }

    @After
    public void restore() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
    }

    private List<String> sent(String method) {
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) {
            // Every message must be addressed to driver.
            assertEquals("driver", m[0]);
            // A message for the given method becomes its value, while any other message keeps its
            // method name, so a stray message shows up in the comparison.
            out.add(m[1].equals(method) ? m[2] : m[1]);
        }
        return out;
    }

    private List<String> create(String manufacturer) {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        UnityPlayer.messages.clear();
        ScreenManager.Create(activity);
        return sent("ScreenAdaptation");
    }

    @Test
    public void createSendsTheNotchSizeWhereTheMakersProbeFindsOne() {
        // With no notch feature or property set, no maker sends ScreenAdaptation, yet Create still
        // sets the window flags and cutout mode checked below.
        assertTrue(create("OPPO").isEmpty());
        assertTrue(create("Xiaomi").isEmpty());
        assertTrue(create("unknown").isEmpty());
        assertEquals(5894, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals(1, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        // Once the OPPO feature is declared, OPPO sends 324 with the status bar height, and the
        // Xiaomi notch property gives 0_0.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals(List.of("324_" + statusBar), create("OPPO"));
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertEquals(List.of("0_0"), create("Xiaomi"));
    }

    @Test
    public void screenSizeUsesTheStatusBarForAZeroOrSmallerHeight() {
        // Before Create has found a notch, nothing is sent.
        ScreenManager.ScreenSizeToUnity(activity);
        assertTrue(UnityPlayer.messages.isEmpty());

        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        create("OPPO");
        UnityPlayer.messages.clear();
        // Heights 0 and statusBar - 1 both send the status bar height, while statusBar + 5 is sent
        // unchanged.
        for (int h : new int[]{0, statusBar - 1, statusBar + 5}) {
            ScreenManager.height = h;
            ScreenManager.ScreenSizeToUnity(activity);
        }
        int big = statusBar + 5;
        assertEquals(List.of("324_" + statusBar, "324_" + statusBar, "324_" + big), sent("ScreenAdaptation"));
    }

    @Test
    public void rotationSendsLeftAndRightOncePerTurn() {
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // An accelerometer is added so ScreenOrienToUnity has one to listen to; the assert checks
        // that a listener was registered.
        shadow.addSensor(accel);
        ScreenManager.ScreenOrienToUnity(activity);
        assertFalse(shadow.getListeners().isEmpty());

        // x gravity 9.8 reads as 270 degrees, -9.8 as 90; 0.5 off the axis as a few degrees more.
        float[][] turns = {{9.8f, 0}, {9.8f, 0.5f}, {0, 9.8f}, {-9.8f, 0}, {-9.8f, -0.5f}, {9.8f, 0}};
        // Six readings give three messages. The repeated 270-degree reading, the upright {0, 9.8}
        // reading and the second 90-degree reading send nothing, so each change of side is
        // reported once.
        for (float[] xy : turns) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accel).setValues(new float[]{xy[0], xy[1], 0}).build());
        }
        assertEquals(List.of("left", "right", "left"), sent("ScreenRotation"));
    }

    @Test
    public void debugFalseSilencesTheLog() {
        // After Debug(false), Create leaves no log under the Unity tag; Debug(true) brings the
        // logging back.
        ScreenManager.Debug(false);
        create("OPPO");
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
        ScreenManager.Debug(true);
        create("OPPO");
        assertFalse(ShadowLog.getLogsForTag("Unity").isEmpty());
    }
}
