package com.evtalor.outside;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evtalor.Host;
import com.evtalor.ezyvideowatermarklite.utils.Common;
import com.evtalor.ezywatermarklite.Utils.CommonMethods;
import com.evtalor.standin.StandInServer;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server for one test, as a rule: a temporary folder, served on localhost at a free
 * port, with the app's settings pointed at it; and the host's network switch.
 */
final class Outside extends TemporaryFolder {

    static final String CREDENTIALS = "catalog-user:catalog-password";

    private static final String[] PROPERTIES = {"catalog.base.url", "catalog.credentials", "drive.root.url",
            "graph.base.url", "instagram.api.url", "instagram.graph.url"};
    private final String[] defaults = new String[3];
    private StandInServer server;

    StandInServer server() {
        return server;
    }

    /** Fresh settings (Host.freshSettings), then the server on the folder, with the app pointed at it. */
    @Override
    protected void before() throws Throwable {
        super.before();
        Host.freshSettings();
        server = new StandInServer(getRoot(), 0, CREDENTIALS);
        String[] values = {server.url("catalog/"), CREDENTIALS, server.url(""), server.url("graph/"),
                server.url("instagram/"), server.url("instagram/graph/")};
        for (int i = 0; i < PROPERTIES.length; i++) {
            System.setProperty(PROPERTIES[i], values[i]);
        }
        // Common and CommonMethods read their settings when first loaded, and Robolectric keeps
        // them loaded from test to test: they get this server's too.
        defaults[0] = CommonMethods.sBaseURLCatalogs;
        defaults[1] = CommonMethods.sBaseUrlCatalogsBasicAuthCredentials;
        defaults[2] = Common.FB_GRAPH_URL;
        CommonMethods.sBaseURLCatalogs = values[0];
        CommonMethods.sBaseUrlCatalogsBasicAuthCredentials = CREDENTIALS;
        Common.FB_GRAPH_URL = values[3];
    }

    /** Stops the server, gives the app back its default addresses, and leaves no settings behind. */
    @Override
    protected void after() {
        server.stop();
        for (String property : PROPERTIES) {
            System.clearProperty(property);
        }
        CommonMethods.sBaseURLCatalogs = defaults[0];
        CommonMethods.sBaseUrlCatalogsBasicAuthCredentials = defaults[1];
        Common.FB_GRAPH_URL = defaults[2];
        Host.freshSettings();
        super.after();
    }

    /** Connects the host to a Wi-Fi network, or leaves it with none. */
    static void network(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Waits for other threads to make the condition hold, without running the main looper (a
     * thread that posts to it without pause would keep it busy); fails after 60 s. Host.await is
     * the wait that runs the looper.
     */
    static void waitOffLooper(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
