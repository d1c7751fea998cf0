/*
 * Checks what the SDK reports as a game runs. Each test starts the game against the per-test
 * server and calls public QuatetiaSDK methods. It then checks the requests the server recorded and
 * the events recorded by the Firebase, Facebook and AdWords classes. SdkTestBase resets the server
 * and SDK before each test. clearStandIns then runs, empties those recorded lists and resets the
 * spend_android remote value and the permission manager field. Server requests arrive
 * asynchronously, so sent and customEvent wait before reading them. The permission and signing
 * tests check results that are available at once.
 */
package com.quatetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.util.UtilActivity;
import com.quatetia.sdk.util.permission.PermissionCallback;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import app.permission.PermissionManager;
import app.sdk.PaymentManager;
import app.sdk.SdkCore;
import app.sdk.core.util.AppContext;
import example.GameActivity;
import sdk.network.DeviceInfo;

public class TrackingTest extends SdkTestBase {

    @Before
    public void clearStandIns() {
        FirebaseAnalytics.loggedEvents.clear();
        AppEventsLogger.loggedEvents.clear();
        AdWordsConversionReporter.reports.clear();
        // Clears spend_android and fetches again, so a value set by an earlier test does not carry
        // over.
        FirebaseRemoteConfig.setRemoteValue("spend_android", null);
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        // Nulls the shared instance field, so no manager from an earlier test is reused.
        PermissionManager.instance = null;
    }

    @Test
    public void serverRoleLevelAndCustomEventsAreTracked() {
        startGame();
        // Set after startGame; the await on PaymentManager below passes only once the SDK has
        // taken up this value of 2.
        server.config().addProperty("paymentType", 2);
        QuatetiaSDK.selectGameServer("s1", "Server 1");
        QuatetiaSDK.createGameRole("r1", "Hero");
        // The level 7 given here is the level that tracking-open-server reports.
        QuatetiaSDK.enterGame("r1", "Hero", 7);
        // Two upgrades: 25 yields a roleLevel25 custom event, while 26 appears only as a second
        // roleLevelUpgrade in the Firebase list.
        QuatetiaSDK.roleLevelUpgrade(25);
        QuatetiaSDK.roleLevelUpgrade(26);
        QuatetiaSDK.trackEvent("tutorial_done", Collections.<String, Object>singletonMap("step", 3));

        await(() -> PaymentManager.getInstance().paymentType == 2);
        // sent waits for the first request to each endpoint.
        assertEquals("7", sent("tracking-open-server").get("level"));
        assertEquals("Server 1", sent("tracking-server").get("serverName"));
        Map<String, String> role = new HashMap<>();
        role.put("serverId", "s1");
        role.put("serverName", "Server 1");
        role.put("roleId", "r1");
        role.put("roleName", "Hero");
        // Each of these requests must carry the selected server and the created role; the role
        // fields are checked as a subset of the request's fields.
        for (Map<String, String> request : Arrays.asList(sent("tracking-role"), sent("tracking-open-server"),
                customEvent("roleLevel25"), customEvent("tutorial_done"))) {
            assertTrue(request.toString(), request.entrySet().containsAll(role.entrySet()));
        }
        // The data field is a map's toString. Level events use positional keys 0 to 4, holding
        // server id, server name, role id, role name and level.
        assertEquals("{0=s1, 1=Server 1, 2=r1, 3=Hero, 4=25}", customEvent("roleLevel25").get("data"));
        assertEquals("{step=3}", customEvent("tutorial_done").get("data"));

        // The subList drops events logged before selectServer, such as those from start-up; the
        // rest must match in this order.
        List<String> firebase = names(FirebaseAnalytics.loggedEvents.stream().map(e -> e.name));
        assertEquals(Arrays.asList("selectServer", "createRole", "roleLevelUpgrade", "roleLevel25",
                "roleLevelUpgrade", "tutorial_done"), firebase.subList(firebase.indexOf("selectServer"), firebase.size()));
        // size - 3 picks roleLevel25, because the last three events are roleLevel25,
        // roleLevelUpgrade and tutorial_done.
        Bundle level = FirebaseAnalytics.loggedEvents.get(FirebaseAnalytics.loggedEvents.size() - 3).params;
        assertEquals("25", level.get("4"));
        // The Facebook logger gets the same events as Firebase minus tutorial_done, and nothing
        // from start-up, so the whole list is compared.
        assertEquals(Arrays.asList("selectServer", "createRole", "roleLevelUpgrade", "roleLevel25", "roleLevelUpgrade"),
                names(AppEventsLogger.loggedEvents.stream().map(e -> e.name)));
        // Index 3 is roleLevel25; its level is read with getInt, whereas Firebase holds it as the
        // string "25".
        Bundle fb = AppEventsLogger.loggedEvents.get(3).params;
        assertEquals("s1|r1|Hero|25", fb.getString("serverId") + "|" + fb.getString("roleId") + "|"
                + fb.getString("roleName") + "|" + fb.getInt("level"));
    }

    @Test
    public void resourceLoadingReportsReachTheServerAsGiven() {
        startGame();
        // remainSize 300 and totalSize 1000 are longs and speed 2.5 is a float. Each must appear
        // as key=value in the data string, and is checked as a substring because the order of the
        // fields is not asserted.
        QuatetiaSDK.onGameResourceLoading("patch", "maps", 300L, 1000L, 2.5f);
        QuatetiaSDK.onGameResourceLoadError("disk full");
        String data = customEvent("gameResourceLoading").get("data");
        for (String value : new String[]{"tag=patch", "tag2=maps", "remainSize=300", "totalSize=1000", "speed=2.5"}) {
            assertTrue(data, data.contains(value));
        }
        assertEquals("{error=disk full}", customEvent("gameResourceLoadError").get("data"));
    }

    @Test
    public void remoteConfigLogsPredictionPayerOnlyWhenSpendTurnsTrue() {
        // With spend_android false, the first start logs no prediction_payer.
        FirebaseRemoteConfig.setRemoteValue("spend_android", false);
        startGame();
        assertFalse(FirebaseAnalytics.loggedEvents.stream().anyMatch(e -> e.name.equals("prediction_payer")));

        FirebaseRemoteConfig.setRemoteValue("spend_android", true);
        // Reset so that the second startGame initialises again and reads the new remote value.
        SdkCore.getInstance().initialized = false;
        startGame();
        assertTrue(FirebaseRemoteConfig.getInstance().getBoolean("spend_android"));
        assertTrue(FirebaseAnalytics.loggedEvents.stream().anyMatch(e -> e.name.equals("prediction_payer")));
    }

    @Test
    public void permissionIsGrantedAtOnceOrAskedThroughUtilActivity() {
        GameActivity game = startGame();
        List<String> heard = new ArrayList<>();
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                heard.add("granted");
            }

            @Override
            public void onPermissionDenied() {
                heard.add("denied");
            }
        };
        // With CAMERA already granted, the callback fires at once and no activity is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QuatetiaSDK.requestPermission(game, Manifest.permission.CAMERA, callback);
        assertEquals(Collections.singletonList("granted"), heard);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // RECORD_AUDIO is not granted, so each request starts UtilActivity. The loop runs once
        // with a grant, where PERMISSION_GRANTED is 0, and once with a denial.
        for (int result : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            heard.clear();
            QuatetiaSDK.requestPermission(game, Manifest.permission.RECORD_AUDIO, callback);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(UtilActivity.class.getName(), intent.getComponent().getClassName());
            // Robolectric records the started intent but does not create the activity, so it is
            // built here from that intent.
            UtilActivity asking = Robolectric.buildActivity(UtilActivity.class, intent).setup().get();
            assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                    Arrays.asList(shadowOf((Activity) asking).getLastRequestedPermission().requestedPermissions));
            // The result is delivered directly with request code 56. The callback must hear
            // exactly one outcome, and the activity must then be finishing.
            asking.onRequestPermissionsResult(56, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{result});
            assertEquals(Collections.singletonList(result == 0 ? "granted" : "denied"), heard);
            assertTrue(asking.isFinishing());
        }
        // Started without an action, it stays open through a later resume.
        UtilActivity plain = Robolectric.buildActivity(UtilActivity.class).setup().pause().resume().get();
        assertFalse(plain.isFinishing());
    }

    @Test
    public void adWordsConversionIsReportedWhenTheConfigHoldsIdAndLabel() {
        // With only adwid set, the first start reports nothing. Adding adwlabel and initialising
        // again gives one report that carries both values.
        server.config().getAsJsonObject("json").addProperty("adwid", "AW-1");
        startGame();
        assertTrue(AdWordsConversionReporter.reports.isEmpty());

        server.config().getAsJsonObject("json").addProperty("adwlabel", "buy");
        SdkCore.getInstance().initialized = false;
        startGame();
        AdWordsConversionReporter.Report report = AdWordsConversionReporter.reports.get(0);
        assertEquals("AW-1/buy", report.conversionId + "/" + report.label);
    }

    @Test
    public void signedParamsFillMissingIdsAndSignTheSortedPairs() throws Exception {
        // Sets the application that AppContext hands out before the params are built.
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        // DeviceInfo supplies ids the params lack: appId and serverId are filled in, while the
        // given roleId is kept in place of r1.
        DeviceInfo.appId = "app";
        DeviceInfo.serverId = "s1";
        DeviceInfo.roleId = "r1";
        HashMap<String, String> params = new HashMap<>();
        // The event, model and time values are overwritten, and the stale signature is replaced.
        params.put("event", "old");
        params.put("model", "old");
        params.put("time", "1");
        params.put("roleId", "given");
        params.put("Zeta", "z");
        params.put("signature", "stale");
        JSONObject json = new JSONObject(HttpRequest.buildSignedParams(params, "tracking-role"));

        assertEquals("tracking-role", json.getString("event"));
        assertEquals(Build.MODEL, json.getString("model"));
        // time is in seconds; the 5 s window allows for the test's own running time.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - json.getLong("time")) < 5);
        assertEquals("given|app|s1", json.getString("roleId") + "|" + json.getString("appId") + "|" + json.getString("serverId"));
        // Rebuilds the signed text from every key except signature. Keys are in TreeMap's String
        // order, so uppercase Zeta comes first. Pairs are joined as key=value&, including a
        // trailing &.
        TreeMap<String, String> sorted = new TreeMap<>();
        json.keys().forEachRemaining(key -> sorted.put(key, json.optString(key)));
        sorted.remove("signature");
        StringBuilder pairs = new StringBuilder();
        sorted.forEach((k, v) -> pairs.append(k).append('=').append(v).append('&'));
        // The expected signature is a 64-bit hash of the UTF-8 bytes. It starts from this
        // constant, then XORs in each unsigned byte and multiplies by the second constant, letting
        // the long overflow. The result is compared as 16 lowercase, zero-padded hex digits.
        long hash = 0xcbf29ce484222325L;
        for (byte b : pairs.toString().getBytes(StandardCharsets.UTF_8)) {
            hash = (hash ^ (b & 0xff)) * 0x100000001b3L;
        }
        assertEquals(String.format("%016x", hash), json.getString("signature"));
    }

    private static List<String> names(java.util.stream.Stream<String> names) {
        return names.collect(Collectors.toList());
    }

    /**
     * Waits for at least one request to the endpoint and returns the first, so later duplicates
     * are ignored.
     */
    private Map<String, String> sent(String event) {
        await(() -> !server.requests(event).isEmpty());
        return server.requests(event).get(0);
    }
}
