/*
 * Exercises the floating menu and the VIP web dialog that appear after login. loggedInGame starts
 * the game, opens the login view and clicks the guest button. It then waits until the game has a
 * user and the menu container exists. openVipPage clicks the menu icon and waits until the
 * dialog's web view has loaded the server's page/vip URL. Most tests run these two steps in that
 * order and then drive views directly. idle advances the main looper's clock for delayed work such
 * as the bubble timeout and the bin's layout. The last test needs no login and checks only the
 * activities that feedback and cafe start.
 */
package com.quatetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.ui.menu.FloatingMenu;
import app.ui.menu.panel.WebDialog;
import app.ui.menu.util.DisplayUtil;
import app.ui.upload.picker.ImagePicker;
import app.ui.util.UiUtils;
import example.GameActivity;

public class VipTest extends SdkTestBase {

    private GameActivity loggedInGame() {
        GameActivity game = startGame();
        QuatetiaSDK.showLoginView();
        await(() -> ShadowDialog.getLatestDialog() != null);
        UiUtils.findViewByName(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "guest_btn").performClick();
        // Login completes asynchronously, so the wait covers both the game's user and the menu
        // container being set.
        await(() -> game.user != null && FloatingMenu.getInstance().container != null);
        return game;
    }

    private WebView openVipPage() {
        FloatingMenu.getInstance().icon.performClick();
        WebView web = UiUtils.findViewByName(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "webview");
        // The URL is compared exactly, so a page with any other path keeps the wait going.
        await(() -> (server.baseUrl() + "page/vip").equals(shadowOf(web).getLastLoadedUrl()));
        return web;
    }

    private static void idle(long ms) {
        // Moves the main looper's clock on by ms and runs everything due in that span, with no
        // real sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void menuFloatsOnTheGameAfterLoginAndOpensTheVipPage() {
        GameActivity game = loggedInGame();
        FloatingMenu menu = FloatingMenu.getInstance();
        // The container must hang directly on the game's decor view, so the menu sits over the
        // game's content.
        assertSame(game.getWindow().getDecorView(), menu.container.getParent());
        assertEquals(View.VISIBLE, menu.icon.getVisibility());
        openVipPage();
        // Opening the page sends exactly one vip-club request.
        assertEquals(1, server.requests("vip-club").size());
    }

    @Test
    public void draggingTheIconOntoTheBinHidesIt() {
        loggedInGame();
        // Lets the newly added icon lay out, so getLeft and getTop return its placed coordinates.
        idle(100);
        FloatingMenu menu = FloatingMenu.getInstance();
        View bin = menu.deleteIcon.rootView;
        // Touches land 10 px inside the icon's top-left corner.
        int x = menu.icon.getLeft() + 10, y = menu.icon.getTop() + 10;
        touch(menu.icon, MotionEvent.ACTION_DOWN, x, y);
        touch(menu.icon, MotionEvent.ACTION_MOVE, x + 20, y);
        assertEquals(View.VISIBLE, bin.getVisibility());
        idle(20); // a frame lays the shown bin out
        // The target is the bin's centre shifted 10 px right and down, which is inside the bin.
        // Dropping there must hide both the icon and the bin.
        int tx = (int) bin.getX() + 10 + bin.getWidth() / 2, ty = (int) bin.getY() + 10 + bin.getHeight() / 2;
        touch(menu.icon, MotionEvent.ACTION_MOVE, tx, ty);
        touch(menu.icon, MotionEvent.ACTION_UP, tx, ty);
        assertEquals(View.GONE, menu.icon.getVisibility());
        assertEquals(View.GONE, bin.getVisibility());
    }

    private static void touch(View view, int action, int x, int y) {
        // Each event is stamped with the current uptime and recycled after delivery, since obtain
        // draws it from a shared pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void binSelectsOnlyAnIconOverlappingItByMoreThanThePadding() {
        loggedInGame();
        FloatingMenu menu = FloatingMenu.getInstance();
        // Refreshing the bin and idling one frame gives it a laid-out position and size.
        menu.refreshDeleteIcon();
        idle(20);
        View bin = menu.deleteIcon.rootView;
        // The icon must reach more than 20 dp past the bin's left edge, top edge and right edge.
        int pad = DisplayUtil.dpToPx(bin.getContext(), 20), s = menu.icon.getWidth();
        int left = (int) bin.getX(), right = left + bin.getWidth(), top = (int) bin.getY();
        // y places the icon's bottom edge pad + 1 px below the bin's top, which is just enough
        // vertical overlap. The x checks then probe the two side edges at that height.
        int y = top + pad + 1 - s;
        // Here the icon's right edge is exactly pad past the bin's left edge; an overlap of pad is
        // not enough, and one pixel more selects.
        assertFalse(selectedAt(menu, left + pad - s, y));
        assertTrue(selectedAt(menu, left + pad + 1 - s, y));
        // Mirror case on the right: the icon's left edge pad + 1 inside the bin selects, and pad
        // inside does not.
        assertTrue(selectedAt(menu, right - pad - 1, y));
        assertFalse(selectedAt(menu, right - pad, y));
        // Raising the icon 1 px leaves only pad of vertical overlap, so the bin is not selected.
        assertFalse(selectedAt(menu, left + pad + 1 - s, y - 1));
        // Dropped outside, the icon stays.
        assertFalse(menu.hideDeleteIcon());
        assertEquals(View.VISIBLE, menu.icon.getVisibility());
    }

    private static boolean selectedAt(FloatingMenu menu, int x, int y) {
        // Moves the icon's top-left corner to x, y at the same size, then has the bin test the
        // overlap again.
        menu.icon.layout(x, y, x + menu.icon.getWidth(), y + menu.icon.getHeight());
        menu.refreshDeleteIcon();
        return menu.deleteIcon.isIconSelected();
    }

    @Test
    public void messageBubbleGoesAfterThreeSeconds() {
        GameActivity game = loggedInGame();
        FloatingMenu menu = FloatingMenu.getInstance();
        menu.showMessage(game, "hello");
        View bubble = menu.messageBubble.rootView;
        assertSame(menu.container, bubble.getParent());
        // A second message reuses the same bubble view instead of adding another one.
        menu.showMessage(game, "second");
        assertSame(bubble, menu.messageBubble.rootView);
        // The bubble is still shown at 2.9 s and gone by 3.3 s, which brackets the three-second
        // timeout.
        idle(2900);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        idle(400);
        assertEquals(View.GONE, bubble.getVisibility());
    }

    @Test
    public void backGoesBackInThePageBeforeItClosesTheDialog() {
        loggedInGame();
        WebView web = openVipPage();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The player went from the VIP page on to another inside the web view.
        shadowOf(web).pushEntryToHistory(server.baseUrl() + "page/vip");
        shadowOf(web).pushEntryToHistory(server.baseUrl() + "page/news");
        View back = UiUtils.findViewByName(dialog.getWindow().getDecorView(), "btnBack");
        // With history behind the page, the first back press calls goBack once and leaves the
        // dialog open.
        back.performClick();
        idle(500);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(dialog.isShowing());
        // A second press closes the dialog, which the await below waits for.
        back.performClick();
        await(() -> !dialog.isShowing());
    }

    @Test
    public void pageScriptClosesTheDialogAndOpensTheBrowser() {
        GameActivity game = loggedInGame();
        WebView web = openVipPage();
        // The dialog is registered as the page's JavaScript interface named java, so the test
        // calls its methods as page script would.
        WebDialog page = (WebDialog) shadowOf(web).getJavascriptInterface("java");
        // A string that is not a URL starts no activity, while an https URL starts an ACTION_VIEW
        // intent for it.
        page.openBrowser("not a url");
        assertNull(shadowOf(game).getNextStartedActivity());
        page.openBrowser("https://example.org/vip");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/vip", intent.getDataString());
        // The dismissal is awaited rather than checked at once.
        page.closeVipWindow();
        Dialog dialog = page.dialog;
        await(() -> !dialog.isShowing());
    }

    @Test
    public void pageScriptUploadsPickedImagesAndHandsTheUrlBack() throws Exception {
        GameActivity game = loggedInGame();
        WebView web = openVipPage();
        WebDialog page = (WebDialog) shadowOf(web).getJavascriptInterface("java");
        // uploadImages(2) opens a GET_CONTENT picker. Three files are returned below, yet the
        // upload request reports files as 2.
        page.uploadImages(2);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(game).getNextStartedActivity().getAction());
        ClipData clip = null;
        for (int i = 0; i < 3; i++) {
            File file = new File(game.getCacheDir(), "pic" + i + ".png");
            // Each file holds three bytes. The first URI creates the ClipData and the rest are
            // added as items.
            Files.write(file.toPath(), new byte[] {1, 2, 3});
            if (clip == null) {
                clip = ClipData.newRawUri("pics", Uri.fromFile(file));
            } else {
                clip.addItem(new ClipData.Item(Uri.fromFile(file)));
            }
        }
        Intent result = new Intent();
        result.setClipData(clip);
        // The picker's result is delivered straight to its fragment, found by its tag, as the
        // system would deliver it after a pick.
        game.getFragmentManager().findFragmentByTag(ImagePicker.TAG)
                .onActivityResult(ImagePicker.REQUEST_CODE, Activity.RESULT_OK, result);
        // The upload runs off the main thread; the setUploadPath script call marks that it has
        // finished.
        await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:setUploadPath("));
        assertEquals("upload-image", server.requests("upload").get(0).get("type"));
        assertEquals("2", server.requests("upload").get(0).get("files"));
        // The script gets the answered url as a JSON string literal.
        assertTrue(shadowOf(web).getLastLoadedUrl().replace("\\/", "/")
                .startsWith("javascript:setUploadPath(\"" + server.baseUrl() + "files/upload_"));
    }

    @Test
    public void feedbackAndCafeOpenTheForumAndCommunityPages() {
        startGame();
        // Each call starts one activity, and getNextStartedActivity returns them in the order they
        // were started.
        QuatetiaSDK.showFeedback();
        Intent forum = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        QuatetiaSDK.showCafe();
        Intent cafe = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forum.getAction());
        assertEquals(server.baseUrl() + "page/forum", forum.getDataString());
        assertEquals(Intent.ACTION_VIEW, cafe.getAction());
        assertEquals(server.baseUrl() + "page/cafe", cafe.getDataString());
    }
}
