/*
 * Gives each SDK test a fresh game server and a reset SDK. Before every test, startServer starts a
 * GameServer on port 0 with the ipc.json stubs and sets the quatetia.baseUrl system property to
 * its base URL. It then puts the SDK's singleton fields back to empty values. After each test,
 * stopServer stops that server and any fixed-answer server. Subclasses start the example
 * GameActivity through startGame and use await to drive Robolectric's main looper until
 * asynchronous SDK work, such as a request reaching the server, can be seen. answerAll replaces
 * the base URL with a second local server, so it only affects requests the SDK makes after it is
 * called.
 */
package com.quatetia.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.payment.PaymentManager;
import app.sdk.DataManager;
import app.sdk.SdkCore;
import app.sdk.core.util.Prefs;
import app.ui.menu.FloatingMenu;
import example.GameActivity;
import gameserver.GameServer;
import sdk.network.DeviceInfo;

/**
 * Starts the stand-in game server for each test, points the SDK at it and clears the SDK's
 * singletons, which outlive a test inside Robolectric's class loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The current test's server; subclasses read its recorded requests and change its config
     * through it.
     */
    protected GameServer server;
    /**
     * Set only by answerAll. Each test runs on a new instance, so it starts null, which is why
     * stopServer checks it.
     */
    private HttpServer fixedAnswer;

    @Before
    public void startServer() {
        server = new GameServer(0, "stubs/gameserver/ipc.json").start();
        // The address the SDK is pointed at; answerAll may overwrite it later in the same test.
        System.setProperty("quatetia.baseUrl", server.baseUrl());
        Prefs.init(RuntimeEnvironment.getApplication());
        // These singletons keep their state from one test to the next, so each field the tests
        // depend on is reset by hand. With initialized false, a later startGame goes through
        // initialisation again, which the tests that start the game twice rely on.
        SdkCore.getInstance().initialized = false;
        DataManager data = DataManager.getInstance();
        data.requesting = false;
        data.currentUser = null;
        data.serverId = data.serverName = data.roleId = data.roleName = "";
        DeviceInfo.appId = DeviceInfo.accountId = DeviceInfo.serverId = "";
        DeviceInfo.serverName = DeviceInfo.roleId = DeviceInfo.roleName = "";
        // Two PaymentManager classes are in play: the fully qualified app.sdk one here, and the
        // imported app.payment one whose productStatus is cleared below.
        app.sdk.PaymentManager.getInstance().paymentType = 0;
        app.sdk.PaymentManager.getInstance().payHandler = null;
        app.sdk.PaymentManager.getInstance().tPaymentOpen = false;
        PaymentManager.getInstance().productStatus.clear();
        // Nulling the menu views means an await on container only passes once the menu is built
        // for this test's activity.
        FloatingMenu menu = FloatingMenu.getInstance();
        menu.icon = null;
        menu.container = null;
        menu.deleteIcon = null;
        menu.messageBubble = null;
    }

    @After
    public void stopServer() {
        server.stop();
        if (fixedAnswer != null) {
            fixedAnswer.stop(0);
        }
    }

    /**
     * Points the SDK at a server that gives every request this JSON answer, as the game server
     * encodes it.
     */
    protected void answerAll(String json) throws IOException {
        // Every request gets the same body: the JSON's bytes in the platform default charset,
        // Base64-encoded.
        byte[] body = Base64.getEncoder().encode(json.getBytes());
        // Port 0 on the loopback address lets the system pick a free port, which is read back with
        // getAddress to build the URL.
        fixedAnswer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixedAnswer.createContext("/", ex -> {
            // The declared length is the encoded length, so the client reads exactly these bytes.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fixedAnswer.start();
        System.setProperty("quatetia.baseUrl", "http://127.0.0.1:" + fixedAnswer.getAddress().getPort() + "/");
    }

    /**
     * Starts the example game activity, which initialises the SDK.
     */
    protected GameActivity startGame(String appId) {
        // appId goes on the intent only when given; startGame() passes null, so the activity runs
        // without it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        if (appId != null) {
            intent.putExtra("appId", appId);
        }
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent);
        // setup drives the activity through create, start and resume.
        return controller.setup().get();
    }

    protected GameActivity startGame() {
        final GameActivity game = startGame(null);
        // Returns only after the activity has recorded initSuccess, so callers can use the SDK
        // straight away.
        await(() -> game.events.contains("initSuccess"));
        return game;
    }

    /**
     * Waits for the custom event of that name to reach the server and returns its request.
     */
    protected Map<String, String> customEvent(String name) {
        // All custom events share one endpoint, so requests are matched on their
        // trackingCustomerEvent field. If several requests carry that name, the first one recorded
        // is returned.
        await(() -> server.requests("tracking-customer-event").stream()
                .anyMatch(r -> name.equals(r.get("trackingCustomerEvent"))));
        return server.requests("tracking-customer-event").stream()
                .filter(r -> name.equals(r.get("trackingCustomerEvent"))).findFirst().get();
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds or 30 s have passed.
     */
    protected static void await(BooleanSupplier condition) {
        // Wall-clock deadline of 30000 ms; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            // Advancing the looper by 50 ms runs posted and delayed main-thread work. The short
            // real sleep gives background threads, such as the HTTP server's, time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an unchecked failure.
                throw new RuntimeException(e);
            }
        }
    }
}
