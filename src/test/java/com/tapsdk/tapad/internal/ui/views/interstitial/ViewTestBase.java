/*
 * Gives each test an activity, a sample ad and a local HTTP host the views load images from and
 * send reports to. startHost runs before each test: it registers two generated PNGs, binds an
 * HttpServer to loopback on a free port and builds the activity. url turns a path into an address
 * on that port, and ad points every URL of the sample ad at the host. The host records each
 * request URI, so tests can wait on it with await, which drives the Robolectric main looper and
 * real time together.
 */
package com.tapsdk.tapad.internal.ui.views.interstitial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tapsdk.tapad.internal.s.ClickReporter;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;
import com.tapsdk.tapad.model.entities.ImageInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;
import com.tapsdk.tapad.model.entities.LogoInfo;
import com.tapsdk.tapad.model.entities.MaterialInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * A host's surroundings: an activity, a loopback HTTP server that serves {@link #bodies} by path
 * (500 for paths under /error, else 204) and records every request, and a sample ad.
 */
public abstract class ViewTestBase {
    /**
     * Concurrent map because the server's handler thread reads it while tests may add bodies.
     */
    protected final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    /**
     * Written from the server thread and read from the test thread in await, hence a copy-on-write
     * list.
     */
    protected final List<String> requests = new CopyOnWriteArrayList<>();
    protected HttpServer server;
    protected Activity activity;

    @Before
    public void startHost() throws IOException {
        // Square icon and a wide 640×360 cover, matching the sizes ad declares for them.
        bodies.put("/icon.png", png(96, 96, 0xFF3366CC));
        bodies.put("/cover.png", png(640, 360, 0xFFCC6633));
        // Port 0 lets the system choose a free port; url reads the real one back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The full URI is stored with its query string, so tests can match reports such as
            // "/click?click_area=2".
            requests.add(exchange.getRequestURI().toString());
            // Bodies are looked up by path only, so a query string does not change what is served.
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            // Paths under /error always get 500, even with a body. Otherwise a missing body gives
            // 204 and a known path gives 200.
            int status = exchange.getRequestURI().getPath().startsWith("/error") ? 500 : body == null ? 204 : 200;
            // A length of -1 tells HttpServer there is no response body, as the 204 case requires.
            exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // Built after the server starts, so no view can be rendered against a host that is not yet
        // listening.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Click reports go out one at a time, so once this marker arrives none of the test's is still
     * in flight; a server stopped under a live request can leave the reporter waiting out its timeout.
     */
    @After
    public void stopHost() throws InterruptedException {
        ClickReporter.getInstance().report(Collections.singletonList(url("/drained")));
        await(() -> requests.contains("/drained"));
        // A delay of 0 stops the server without waiting for open exchanges; the drain above is
        // what makes that acceptable.
        server.stop(0);
    }

    protected String url(String path) {
        // The port is known only after binding, so every URL has to be built through this at run
        // time.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A download ad (type 1) or another type, with every field the views show. */
    protected AdInfo ad(int interactionType) {
        AdInfo ad = new AdInfo();
        ad.btnInteractionInfo = new InteractionInfo();
        // Only the button interaction varies; the body interaction below is always type 2 and
        // points to /body.
        ad.btnInteractionInfo.interactionType = interactionType;
        ad.btnInteractionInfo.landingUrl = url("/landing");
        ad.btnInteractionInfo.hotZoneEnabled = true;
        ad.viewInteractionInfo = new InteractionInfo();
        ad.viewInteractionInfo.interactionType = 2;
        ad.viewInteractionInfo.landingUrl = url("/body");
        ad.appInfo = new AppInfo();
        ad.appInfo.packageName = "com.example.spacegame";
        ad.appInfo.appIconImage = new ImageInfo();
        ad.appInfo.appIconImage.imageUrl = url("/icon.png");
        // 8.56 is chosen so the shown score "8.6" proves rounding to one decimal.
        ad.appInfo.tapScore = 8.56f;
        ad.appInfo.appVersion = "1.2.3";
        ad.appInfo.appDeveloper = "Example Studio";
        ad.appInfo.appDescUrl = url("/desc");
        ad.appInfo.appPrivacyPolicy = url("/privacy");
        ad.appInfo.appPermissionsLink = url("/permissions");
        ad.appInfo.downloadUrl = url("/app.apk");
        ad.materialInfo = new MaterialInfo();
        ad.materialInfo.title = "Space Game";
        ad.materialInfo.description = "Fly through space";
        ImageInfo cover = new ImageInfo();
        cover.imageUrl = url("/cover.png");
        // Declared at the served PNG's own 640×360, so by default the cover's declared and real
        // sizes agree.
        cover.width = 640;
        cover.height = 360;
        ad.materialInfo.imageInfoList.add(cover);
        ad.logoInfo = new LogoInfo();
        ad.logoInfo.logoTitle = "AD";
        ad.logoInfo.logoStatus = 1;
        // Click and deeplink reports go to the host, where they are recorded like any other
        // request.
        ad.clickMonitorUrls = Collections.singletonList(url("/click"));
        ad.openDeeplinkMonitorUrls = Collections.singletonList(url("/deeplink-opened"));
        return ad;
    }

    /** Lets the main looper and the background threads run until the condition holds (15 s at most). */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        // 1500 rounds of 10 ms give the 15-second limit. Each round advances the paused main
        // looper and also sleeps in real time, so work posted to the main thread and work on
        // background threads can both progress.
        for (int i = 0; i < 1500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    protected static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView, which fails the calling test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View root, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static byte[] png(int width, int height, int argb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // Every pixel gets the same ARGB value, so the image is one solid colour of the requested
        // size.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            // Writing to an in-memory stream is not expected to fail, so any IOException is
            // rethrown unchecked rather than declared.
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
