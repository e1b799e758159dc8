package com.quaretix.myenergica;

import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.NewsServer;
import stubs.OcmServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement servers and points the app at them before Robolectric creates the app,
 * and drives the main looper while the app's own threads work. Surefire runs each test class in
 * a JVM of its own, since the app keeps its state in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static NewsServer newsServer;
    protected static OcmServer ocmServer;

    protected ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServers() throws Exception {
        newsServer = new NewsServer("news.json");
        ocmServer = new OcmServer("pois.json");
        System.setProperty("news.url", newsServer.url());
        System.setProperty("ocm.url", ocmServer.url());
    }

    @AfterClass
    public static void stopServers() {
        newsServer.stop();
        ocmServer.stop();
    }

    protected MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void later(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void waitForText(TextView view, String text) {
        waitFor("\"" + text + "\", shown \"" + view.getText() + "\"", () -> text.contentEquals(view.getText()));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
