/*
 * Tests SDK start-up against the local test server. They check what a successful init stores and
 * registers, and that init fails when the server is down, refuses the app or answers without a
 * config. They also check the no-network retry and the install versus open tracking. Between
 * starts, some tests clear SdkCore's initialized flag so that the next start runs init again.
 */
package com.quatetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.sdk.SdkCore;
import app.sdk.core.util.Prefs;
import example.GameActivity;
import sdk.core.SdkManager;

public class InitTest extends SdkTestBase {

    @Test
    public void initStoresTheServerConfigAndRegistersThePlugins() {
        // startGame with no argument uses the default app id and waits for a successful init.
        startGame();
        assertEquals("100200300", Prefs.getConfigValue("FBid"));
        // The upload URL comes from the server's config, so it is built on the test server's base
        // URL.
        assertEquals(server.baseUrl() + "upload", Prefs.getString("uploadUrl"));
        SdkManager sdk = SdkManager.getInstance();
        assertNotNull(sdk.getReadyListener());
        assertNotNull(sdk.getActivityCallback("FBLogin"));
        assertNotNull(sdk.getActivityCallback("GoogleLogin"));
        assertNotNull(sdk.getPaymentChannel("GoogleIab"));
        assertNotNull(sdk.getActivityHandler());
        assertNotNull(sdk.getActionListener());
        // The config request carries the app id, which confirms that init asked the server for
        // this app.
        assertEquals("demo-app", server.requests("ipc").get(0).get("appId"));
    }

    @Test
    public void unreachableServerFailsInit() {
        // With the server down the config request cannot connect, and init reports the failure to
        // the game.
        server.stop();
        GameActivity game = startGame(null);
        await(() -> game.events.contains("initFailure"));
    }

    @Test
    public void refusedAppFailsInit() {
        GameActivity game = startGame("unknown-app");
        await(() -> game.events.contains("initFailure"));
        // A refused app gets exactly one config request: init does not retry by itself.
        assertEquals(1, server.requests("ipc").size());
    }

    @Test
    public void answerWithoutConfigFailsInit() throws Exception {
        // The server answers without its "json" config object.
        server.config().remove("json");
        GameActivity game = startGame(null);
        await(() -> game.events.contains("initFailure"));

        // Clears the flag so that the next start runs init again instead of returning early.
        SdkCore.getInstance().initialized = false;
        // A success code with no config at all must fail as well.
        answerAll("{\"resultCode\":200,\"message\":\"ok\"}");
        GameActivity again = startGame(null);
        await(() -> again.events.contains("initFailure"));
    }

    @Test
    public void initWithoutNetworkIsTriedAgainByTheNextCall() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, init sends no request at all.
        shadowOf(manager).setActiveNetworkInfo(null);
        startGame(null);
        assertTrue(server.requests("ipc").isEmpty());
        shadowOf(manager).setActiveNetworkInfo(network);
        // After the network comes back, the next start goes through the whole init.
        startGame();
    }

    @Test(expected = AssertionError.class)
    public void emptyAppIdIsRefused() {
        // An empty app id is rejected with an assertion before anything is sent.
        QuatetiaSDK.init(org.robolectric.RuntimeEnvironment.getApplication(), "", null);
    }

    @Test
    public void firstStartTracksTheInstallAndLaterStartsTheOpen() {
        startGame();
        // This stored flag is set once the first start has been tracked as an install.
        await(() -> Prefs.getBoolean("kksdalsdjfqlwerwqerqrw", false));
        assertEquals(1, server.requests("tracking-install").size());
        assertTrue(server.requests("tracking-open").isEmpty());

        // A second init on the same storage is tracked as an open and adds no second install.
        SdkCore.getInstance().initialized = false;
        startGame();
        await(() -> server.requests("tracking-open").size() == 1);
        assertEquals(1, server.requests("tracking-install").size());
    }
}
