/*
 * Renders one ad in four interstitial views under Robolectric with native graphics, so drawing
 * yields real pixels. show attaches each view as the activity's content, renders it and sets up
 * shake. It then waits for layout and for the icon and cover to load, prints a text outline and
 * saves a PNG. The last two views need a landscape activity, so the test switches qualifiers and
 * rebuilds the activity between the pairs.
 */
package com.tapsdk.tapad.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tapsdk.tapad.internal.ui.views.interstitial.BottomInterstitialView;
import com.tapsdk.tapad.internal.ui.views.interstitial.InterstitialLandscapeView;
import com.tapsdk.tapad.internal.ui.views.interstitial.InterstitialProtraitView;
import com.tapsdk.tapad.internal.ui.views.interstitial.RightInterstitialView;
import com.tapsdk.tapad.internal.ui.views.interstitial.ViewTestBase;
import com.tapsdk.tapad.model.entities.AdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

import java.io.FileOutputStream;

/**
 * A host app's part: shows one sample download ad in each of the four views, prints what a user
 * sees and saves a screenshot of each under target/. Run: mvn -B -q test -Dtest=InterstitialExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InterstitialExample extends ViewTestBase {

    @Test
    public void showTheFourViews() throws Exception {
        // Robolectric's sensor manager starts with no sensors; adding an accelerometer means a
        // lookup of the default one finds it instead of null.
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AdInfo ad = ad(1);
        // Shake is switched on and the APK gets a size, so both show up in the printed outline.
        ad.btnInteractionInfo.shakeEnabled = true;
        ad.appInfo.apkSize = 25_300_000;
        ad.appInfo.appSize = "25.3MB";

        BottomInterstitialView bottom = new BottomInterstitialView(activity);
        // render takes three arguments here and four for the portrait and landscape views; the
        // Step lambdas hide that difference from show.
        show("bottom", bottom, () -> bottom.render(activity, ad, null), () -> bottom.initShake(activity, ad.btnInteractionInfo));
        InterstitialProtraitView portrait = new InterstitialProtraitView(activity);
        show("portrait", portrait, () -> portrait.render(activity, ad, null, null), () -> portrait.initShake(activity, ad.btnInteractionInfo));

        // The other two are for a landscape screen.
        RuntimeEnvironment.setQualifiers("w640dp-h400dp-land");
        // The activity must be rebuilt after setQualifiers so that it is created with the
        // landscape configuration; the last two views use this new activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RightInterstitialView right = new RightInterstitialView(activity);
        show("right", right, () -> right.render(activity, ad, null), () -> right.initShake(activity, ad.btnInteractionInfo));
        InterstitialLandscapeView landscape = new InterstitialLandscapeView(activity);
        show("landscape", landscape, () -> landscape.render(activity, ad, null, null), () -> landscape.initShake(activity, ad.btnInteractionInfo));
    }

    /**
     * Unlike Runnable, run may throw checked exceptions, so the render and initShake calls need no
     * try blocks.
     */
    interface Step {
        void run() throws Exception;
    }

    private void show(String name, ViewGroup view, Step render, Step initShake) throws Exception {
        activity.setContentView(view);
        render.run();
        initShake.run();
        // Both conditions matter: a zero height would make createBitmap throw, and an unloaded
        // icon or cover would come out blank.
        await(() -> view.getHeight() > 0 && imagesLoaded(view));
        StringBuilder seen = new StringBuilder("== " + name + " ==\n");
        describe(view, seen);
        System.out.print(seen);
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // The path is relative, so it resolves against the working directory, and the target
        // directory must already exist or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/interstitial-" + name + ".png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Whether every visible image that the ad fills (icon, cover) has its picture. */
    private static boolean imagesLoaded(View view) {
        // A hidden view, and everything under it, never holds up the wait.
        if (view.getVisibility() != View.VISIBLE) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!imagesLoaded(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
            return true;
        }
        // Only ImageViews whose id entry name contains Icon or Cover must hold a drawable; other
        // views, unnamed ones included, pass at once.
        return !(view instanceof ImageView) || ((ImageView) view).getDrawable() != null || !name(view).matches(".*(Icon|Cover).*");
    }

    /** Each view with an id: its text, or whether its image loaded, or that it is hidden. */
    private static void describe(View view, StringBuilder out) {
        String name = name(view);
        if (view.getVisibility() != View.VISIBLE) {
            // Hidden views are reported by name, and a hidden view without an id adds nothing.
            out.append(name.isEmpty() ? "" : "  " + name + ": hidden\n");
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            boolean icon = text instanceof Spanned && ((Spanned) text).getSpans(0, 1, ImageSpan.class).length > 0;
            // A span on the first character marks the shake icon, and subSequence(1, ...) drops
            // the character it covers so only the label text is printed.
            out.append("  ").append(name).append(": ").append(icon ? "[shake icon] \"" + text.subSequence(1, text.length()) : "\"" + text).append("\"\n");
        } else if (view instanceof ImageView) {
            out.append("  ").append(name).append(((ImageView) view).getDrawable() != null ? ": image shown\n" : ": no image\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The NO_ID check keeps getResourceEntryName, which throws for an id that isn't a resource,
     * from being called on views without an id.
     */
    private static String name(View view) {
        return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
    }
}
