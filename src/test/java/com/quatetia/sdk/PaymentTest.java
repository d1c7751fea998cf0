/*
 * Tests the payment flows. Store purchases go through UtilActivity and a purchase screen. Other
 * tests cover server verification and consuming, the pending-order cache, failures from config,
 * server codes and network loss, and the third-party choices chosen by the server's payment type.
 * The game's recorded events and the test server's request logs show each outcome. BillingHelper's
 * owned purchases and the logged Firebase events are static lists shared by all tests, so they are
 * cleared before each one.
 */
package com.quatetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.quatetia.sdk.util.UtilActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import app.payment.PaymentManager;
import app.sdk.SdkCore;
import app.sdk.payment.billing.BillingHelper;
import app.sdk.payment.billing.Purchase;
import example.GameActivity;

public class PaymentTest extends SdkTestBase {
    /**
     * Set by each test from startGame. started() reads the activities that this game starts.
     */
    private GameActivity game;

    @Before
    public void clearStandIns() {
        BillingHelper.ownedPurchases.clear();
        FirebaseAnalytics.loggedEvents.clear();
    }

    private void pay(String productId) {
        // Every payment here uses a price of 4.99 USD, which is checked later in the revenue
        // event.
        QuatetiaSDK.paymentDefault(new PaymentParam(productId, "4.99", "USD", "x"));
    }

    /** Waits for the activity the SDK starts next, of the given action (null: any). */
    private Intent started(String action) {
        Intent[] next = new Intent[1];
        // Polls until the game starts an activity and keeps the intent that was found.
        await(() -> (next[0] = shadowOf(game).getNextStartedActivity()) != null);
        if (action != null) {
            // Explicit intents are matched by class name and implicit ones by their action.
            assertEquals(action, next[0].getComponent() != null
                    ? next[0].getComponent().getClassName() : next[0].getAction());
        }
        return next[0];
    }

    /** Pays through the store; the purchase screen answers RESULT_OK, paid only if approved. */
    private void buyInStore(String productId) {
        pay(productId);
        Intent intent = started(UtilActivity.class.getName());
        // The action key tells UtilActivity which payment channel to run.
        assertEquals("GoogleIab", intent.getStringExtra("action_key"));
        Activity util = Robolectric.buildActivity(UtilActivity.class, intent).setup().get();
        Intent purchaseScreen = shadowOf(util).getNextStartedActivity();
        assertEquals(BillingHelper.ACTION_PURCHASE, purchaseScreen.getAction());
        // The screen always answers RESULT_OK. Whether the purchase exists depends on
        // approveNextPurchase.
        shadowOf(util).receiveResult(purchaseScreen, Activity.RESULT_OK, new Intent());
    }

    private static PaymentParam cached(String orderId) {
        // Looks up an order in the pending-order cache by order id.
        return PaymentManager.getInstance().findPendingOrder(orderId);
    }

    @Test
    public void approvedStorePaymentIsVerifiedConsumedAndTracked() {
        game = startGame();
        // Only the next purchase is approved; without this call the store reports the user as
        // having cancelled.
        BillingHelper.approveNextPurchase();
        buyInStore("gem_pack");
        await(() -> game.events.contains("paymentSuccess gem_pack"));
        assertEquals("gem_pack", server.requests("trade-id").get(0).get("productId"));
        // The server's first order id is T1, and verification sends that id.
        assertEquals("T1", server.requests("google-play-verify").get(0).get("tradeId"));
        // After verification the purchase is consumed, so nothing remains owned.
        assertTrue(BillingHelper.ownedPurchases.isEmpty());
        // A verified order is removed from the pending cache.
        assertNull(cached("T1"));
        // Revenue is tracked just after the success is reported.
        await(() -> FirebaseAnalytics.loggedEvents.stream().anyMatch(e -> e.name.equals("ecommerce_purchase")));
        FirebaseAnalytics.LoggedEvent revenue = FirebaseAnalytics.loggedEvents.stream()
                .filter(e -> e.name.equals("ecommerce_purchase")).findFirst().get();
        assertEquals("4.99", revenue.params.getString("value"));
        assertEquals("USD", revenue.params.getString("currency"));
    }

    @Test
    public void unapprovedPurchaseFailsAndCanBeBoughtAgain() {
        game = startGame();
        buyInStore("gem_pack");
        // An unapproved purchase fails, yet its order stays cached.
        await(() -> game.events.contains("paymentFailed User canceled"));
        assertNotNull(cached("T1"));
        assertTrue(server.requests("google-play-verify").isEmpty());
        // Paying again creates a new order, T2, instead of reusing T1.
        pay("gem_pack");
        started(UtilActivity.class.getName());
        assertNotNull(cached("T2"));
    }

    @Test
    public void productTheServerDoesNotEchoFails() {
        game = startGame();
        pay("old_pack");
        // When the server answers with a different product, the payment fails with a message that
        // names the product it returned. No store screen opens and no order is cached.
        await(() -> game.events.stream().anyMatch(e -> e.startsWith("paymentFailed") && e.contains("new_pack")));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertNull(cached("T1"));
    }

    @Test
    public void paymentFailsWithoutAStoreChannelOrAnOrder() throws Exception {
        // Without its config, init fails and no store channel is set up.
        JsonElement config = server.config().remove("json");
        game = startGame(null);
        await(() -> game.events.contains("initFailure"));
        pay("gem_pack");
        await(() -> game.events.contains("paymentFailed Pay mod is not setup properly"));

        server.config().add("json", config);
        // Restores the config and clears the flag so the next start initializes again.
        SdkCore.getInstance().initialized = false;
        game = startGame();
        // The message of a refusal code such as 40013 is passed on in the failure event.
        answerAll("{\"resultCode\":40013,\"message\":\"Orders closed\"}");
        pay("gem_pack");
        await(() -> game.events.contains("paymentFailed Orders closed"));
        System.setProperty("quatetia.baseUrl", server.baseUrl());
        server.stop();
        pay("gem_pack");
        // With the server down the third payment still ends in a failure event, and no activity
        // starts.
        await(() -> game.events.size() == 3);
        assertTrue(game.events.get(2).startsWith("paymentFailed"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void failedVerifyReportsFailureAndKeepsTheOrder() {
        game = startGame();
        BillingHelper.approveNextPurchase();
        pay("gem_pack");
        Intent intent = started(UtilActivity.class.getName());
        // The server stops after the store screen opened, so only the verification step fails.
        server.stop();
        Activity util = Robolectric.buildActivity(UtilActivity.class, intent).setup().get();
        shadowOf(util).receiveResult(shadowOf(util).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        await(() -> game.events.stream().anyMatch(e -> e.startsWith("paymentFailed")));
        assertFalse(game.events.contains("paymentSuccess gem_pack"));
        // The failed order keeps its purchase token, and the purchase stays owned and unconsumed.
        assertNotNull(cached("T1").getToken());
        assertEquals(1, BillingHelper.ownedPurchases.size());
    }

    @Test
    public void pendingPurchaseIsVerifiedAndConsumedAfterSetup() {
        game = startGame();
        pay("gem_pack");
        started(UtilActivity.class.getName());
        // The game stopped while the purchase screen was open; the purchase was paid meanwhile.
        BillingHelper.ownedPurchases.add(new Purchase("T1", "gem_pack", "token-1", "GPA.1"));
        SdkCore.getInstance().initialized = false;
        game = startGame();
        await(() -> game.events.contains("paymentSuccess gem_pack"));
        // The purchase token is sent to verification as the receipt.
        assertEquals("token-1", server.requests("google-play-verify").get(0).get("receipt"));
        assertTrue(BillingHelper.ownedPurchases.isEmpty());
        assertNull(cached("T1"));
    }

    private void openOtherPayment(int paymentType) {
        // Turns third-party payment on and sets the payment type that the server answers.
        server.config().getAsJsonObject("json").addProperty("isOpenTPayment", "1");
        server.config().addProperty("paymentType", paymentType);
        game = startGame();
        QuatetiaSDK.enterGame("s1", "r1", 5);
        // enterGame makes the SDK fetch the payment type. This is app.sdk.PaymentManager, not the
        // order cache imported above.
        await(() -> app.sdk.PaymentManager.getInstance().paymentType == paymentType);
    }

    @Test
    public void typeTwoShowsTheThreeButtonChooser() {
        openOtherPayment(2);
        // Pairs each button with its label: neutral is Cancel, negative is Store and positive is
        // Other.
        int[] buttons = {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_POSITIVE};
        List<String> words = Arrays.asList("Cancel", "Store", "Other");
        for (int i = 0; i < 3; i++) {
            pay("gem_pack");
            int before = i;
            await(() -> ShadowAlertDialog.getShownDialogs().size() > before);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.getButton(buttons[i]).getText().toString().contains(words.get(i)));
            dialog.getButton(buttons[i]).performClick();
        }
        // Only the Store choice creates an order, so there is one trade-id request, and only Other
        // sends the one third-party request.
        await(() -> game.events.contains("otherPaymentFinish") && server.requests("trade-id").size() == 1);
        assertTrue(game.events.contains("paymentFailed Payment Canceled"));
        assertEquals(1, server.requests("tpp").size());
    }

    @Test
    public void otherPaymentOpensThePageTheServerAnswers() {
        openOtherPayment(3);
        pay("gem_pack");
        Intent page = started(Intent.ACTION_VIEW);
        // Type 3 skips the chooser and opens the page URL that the server answers in a browser
        // view.
        assertEquals(server.baseUrl() + "page/pay?product=gem_pack", page.getDataString());
        await(() -> game.events.contains("otherPaymentFinish"));
        assertEquals("4.99", server.requests("tpp").get(0).get("amount"));
        // A third-party payment creates no store order.
        assertTrue(server.requests("trade-id").isEmpty());
    }

    @Test
    public void refusedOtherPaymentFails() {
        openOtherPayment(3);
        // The server turns third-party payment off after the game has entered, and the payment
        // then fails with the server's message.
        server.config().getAsJsonObject("json").addProperty("isOpenTPayment", "0");
        pay("gem_pack");
        await(() -> game.events.contains("paymentFailed Third-party payment is closed"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void orderCacheReplacesByOrderIdAndRemovesById() {
        PaymentManager cache = PaymentManager.getInstance();
        // An empty cache gives null, not an empty list. Removing an unknown id does nothing.
        assertNull(cache.loadPendingOrders());
        assertNull(cache.findPendingOrder("T1"));
        cache.removePendingOrderById("T1");
        // Saving T1 a second time replaces the first T1 entry, so two orders remain and T1 holds
        // "c".
        for (String[] order : new String[][]{{"T1", "a"}, {"T2", "b"}, {"T1", "c"}}) {
            PaymentParam p = new PaymentParam(order[1], "1", "USD", "");
            p.setOrderId(order[0]);
            cache.savePendingOrder(p);
        }
        assertEquals(2, cache.loadPendingOrders().size());
        assertEquals("c", cache.findPendingOrder("T1").getProductId());
        // Removing the id T9, which is not cached, leaves the cache unchanged.
        cache.removePendingOrderById("T9");
        cache.removePendingOrderById("T1");
        assertNull(cache.findPendingOrder("T1"));
        // After T1 is removed, only T2's order, "b", is left.
        assertEquals("b", cache.loadPendingOrders().get(0).getProductId());
        assertEquals(1, cache.loadPendingOrders().size());
    }
}
