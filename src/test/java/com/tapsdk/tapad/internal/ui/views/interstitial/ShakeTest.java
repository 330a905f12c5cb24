/*
 * Checks that the interstitial views treat a device turn, read from the accelerometer, as a click.
 * Robolectric's shadow sensor manager hands synthetic readings to whatever listener initShake
 * registered. The tests then look at the next started activity or at the click requests the host
 * recorded. Every test that expects a listener adds the accelerometer before rendering; the last
 * test leaves it out and gets no listener. Listener counts on the shadow manager show when a view
 * registers and unregisters.
 */
package com.tapsdk.tapad.internal.ui.views.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.Spanned;
import android.widget.TextView;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.animation.MarginImageSpan;
import com.tapsdk.tapad.model.entities.AdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** A shake of the device acts as a click. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest extends ViewTestBase {
    private ShadowSensorManager sensors;
    /**
     * A shadow sensor, so no device hardware is involved; it only reaches listeners once it is
     * added to the manager.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void sensors() {
        // Fetched per test from the activity set up in ViewTestBase, so readings go to the same
        // manager the views register with.
        sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
    }

    /** A shake ad that opens its landing page, turned by at least the given angle. */
    private AdInfo shakeAd(float angle) {
        // Interaction type 2 rather than the download type 1, so a triggered shake starts the
        // landing-page activity and the test can observe it.
        AdInfo ad = ad(2);
        ad.btnInteractionInfo.shakeEnabled = true;
        ad.btnInteractionInfo.shakeAngle = angle;
        return ad;
    }

    /** One reading of the device tilted by the given angle about its x axis. */
    private void tilt(double degrees) {
        // Gravity of 9.81 is split between y and z, so the magnitude stays the same and only the
        // direction changes. At 60°, y ≈ 8.50 and z ≈ 4.91; at 0°, all of it is on z.
        double rad = Math.toRadians(degrees);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[]{0, (float) (9.81 * Math.sin(rad)), (float) (9.81 * Math.cos(rad))}).build());
    }

    /** The device lies flat, then turns by the given angle. */
    private void turn(double degrees) {
        // A flat reading first, so the second reading is a turn from flat rather than a first
        // sample with nothing to compare against.
        tilt(0);
        tilt(degrees);
    }

    private static boolean hasShakeIcon(TextView label) {
        // The label counts as carrying the shake icon only if an image span sits on its first
        // character; plain, unspanned text fails the instanceof check.
        return label.getText() instanceof Spanned && ((Spanned) label.getText()).getSpans(0, 1, MarginImageSpan.class).length == 1;
    }

    @Test
    public void aShakeBeyondTheAngleIsAClickWithArea2() throws Exception {
        sensors.addSensor(accelerometer);
        AdInfo ad = shakeAd(40);
        InterstitialProtraitView view = new InterstitialProtraitView(activity);
        activity.setContentView(view);
        view.render(activity, ad, null, null);
        view.initShake(activity, ad.btnInteractionInfo);
        TextView label = view.findViewById(R.id.bottomSquareBannerInteractionTextView);
        assertTrue(hasShakeIcon(label));
        // The leading "$" is the character the icon span covers, so the visible text is the icon
        // followed by "Open".
        assertEquals("$Open", label.getText().toString());
        // A flat baseline reading before the layout update, so the 60° reading below is a turn
        // away from flat.
        tilt(0);
        view.updateInteractionLayout(true);
        // Updating the interaction layout while a listener exists must not register a second one.
        assertEquals(1, sensors.getListeners().size());
        // 60° exceeds the 40° threshold, so this single reading is enough to open the landing URL.
        tilt(60);
        assertEquals(url("/landing"), shadowOf(activity).getNextStartedActivity().getDataString());
        // The click report is sent in the background, so this waits for it. The recorded request
        // includes the query, and click_area=2 marks the click as coming from a shake.
        await(() -> requests.contains("/click?click_area=2"));
    }

    @Test
    public void aTurnUnderTheAngleDoesNothing() {
        sensors.addSensor(accelerometer);
        AdInfo ad = shakeAd(40);
        BottomInterstitialView view = new BottomInterstitialView(activity);
        activity.setContentView(view);
        view.render(activity, ad, null);
        view.initShake(activity, ad.btnInteractionInfo);
        // 30° is under the 40° threshold, so no activity may start.
        turn(30);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutAnAngleTheDetectorKeepsItsOwn() {
        sensors.addSensor(accelerometer);
        // An angle of 0 leaves the threshold to the detector. These two turns only pin it between
        // 20° and 50°.
        AdInfo ad = shakeAd(0);
        RightInterstitialView view = new RightInterstitialView(activity);
        activity.setContentView(view);
        view.render(activity, ad, null);
        view.initShake(activity, ad.btnInteractionInfo);
        turn(20);
        assertNull(shadowOf(activity).getNextStartedActivity());
        turn(50);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void destroyStopsListeningForGoodAndDetachStopsIt() throws Exception {
        sensors.addSensor(accelerometer);
        AdInfo ad = shakeAd(40);
        InterstitialLandscapeView destroyed = new InterstitialLandscapeView(activity);
        activity.setContentView(destroyed);
        destroyed.render(activity, ad, null, null);
        destroyed.initShake(activity, ad.btnInteractionInfo);
        assertEquals(1, sensors.getListeners().size());
        // destroy must drop the listener at once and for good; the layout update that follows must
        // not bring it back.
        destroyed.destroy();
        assertTrue(sensors.getListeners().isEmpty());
        destroyed.updateInteractionLayout(true);
        assertTrue(sensors.getListeners().isEmpty());

        BottomInterstitialView detached = new BottomInterstitialView(activity);
        activity.setContentView(detached);
        detached.render(activity, ad, null);
        detached.initShake(activity, ad.btnInteractionInfo);
        assertEquals(1, sensors.getListeners().size());
        // Replacing the content view detaches the view, and that alone must unregister it.
        activity.setContentView(new TextView(activity));
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void withoutAnAccelerometerTheIconGoes() {
        // No addSensor here, so the manager has no accelerometer to offer.
        AdInfo ad = shakeAd(40);
        RightInterstitialView view = new RightInterstitialView(activity);
        view.render(activity, ad, null);
        view.initShake(activity, ad.btnInteractionInfo);
        view.updateInteractionLayout(true);
        // Without a sensor the label is plain "Open", with no leading icon character, and no
        // listener is registered.
        assertEquals("Open", text(view, R.id.rightSquareBannerInteractionTextView));
        assertTrue(sensors.getListeners().isEmpty());
    }
}
