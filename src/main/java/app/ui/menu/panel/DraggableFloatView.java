/*
 * A round floating icon that the user drags around the screen and that snaps to the nearer side
 * edge on release. Touch events update the shared AbsoluteLayout.LayoutParams and call moveTo,
 * which clamps the position and lays the view out directly. clampPosition keeps params on screen
 * and recomputes snappedToEdge and isLeft, which scheduleHide and the hint animation read. After a
 * snap, a delayed runnable either plays a half-slide hint (icon at an edge) or dims the icon
 * (elsewhere), and the next touch cancels both and restores full opacity. The owner supplies
 * screen height and gets move, snap and delete-release events through IconCallback, so
 * setIconCallback must come before setParams.
 */
package app.ui.menu.panel;

import app.ui.util.ResourceUtils;
import app.ui.menu.util.DisplayUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class DraggableFloatView extends FrameLayout {

    public boolean moved; //是否拖动了位置

    public AbsoluteLayout.LayoutParams params;
    public IconCallback iconCallback;
    public int downRawX;
    public int downRawY;
    /**
     * Only updated once a move passes the 10 px threshold, so on release it still equals the down
     * point when the touch counts as a tap.
     */
    public int lastRawX;
    public int lastRawY;
    /**
     * Distance from the finger to the view's top-left at touch-down, subtracted on each move so
     * the same spot of the icon stays under the finger.
     */
    public int offsetX;
    public int offsetY;
    public int screenWidth;
    public int iconSize;
    public Path clipPath;
    public ImageView iconView;
    public boolean isLeft = true;
    public boolean snappedToEdge = true;
    public boolean touchable = true;
    /**
     * params position captured at each touch-down; restorePosition returns the icon there, so it
     * needs at least one touch first.
     */
    public Point lastPosition;
    /**
     * Posted by scheduleHide when the icon is not at an edge; does nothing if a drag is under way
     * when it fires.
     */
    public Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!moved) {
                dim();
            }
        }
    };

    /**
     * Posted by scheduleHide when the icon sits at an edge; skipped if a drag is under way when it
     * fires.
     */
    public Runnable hintRunnable = new Runnable() {
        @Override
        public void run() {
            if (!moved) {
                playHintAnimation();
            }
        }
    };


    @SuppressLint("NewApi")
    public DraggableFloatView(Activity context, int size) {
        super(context);

        // Draws through a software layer so the rounded clipPath in dispatchDraw is applied by the
        // software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        iconSize = size;
        int padding = DisplayUtil.dpToPx(context, 2);
        iconView = new ImageView(context);
        iconView.setImageResource(ResourceUtils.getDrawableResId(context,"quatetia_float_icon"));

        iconView.setPadding(padding, padding, padding, padding);

        addView(iconView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Width is read once here; clampPosition and moveTo both use this cached value.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return iconCallback.getScreenHeight();
    }

    private void setViewAlpha(int alpha) {
        iconView.setAlpha(alpha);
    }

    public void cancelCallbacks() {
        removeCallbacks(hintRunnable);
        removeCallbacks(fadeRunnable);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // A corner radius of half the height plus one makes the view a pill, or a circle when
        // square: a 48 px tall view clips with radius 25.
        canvas.clipPath(roundClip(getWidth(), getHeight(), getHeight() / 2 + 1));
        super.dispatchDraw(canvas);
    }

    public void restorePosition() {
        params.x = lastPosition.x;
        params.y = lastPosition.y;
        clampPosition();
        moveTo(params.x, params.y);
    }

    /**
     * Drops pending hint and fade runnables and clears any fill-after animation before setting
     * full opacity, so a dimmed or half-hidden icon comes back at the next touch.
     */
    public void reset() {
        cancelCallbacks();
        clearAnimation();
        setViewAlpha(255);
    }

    /**
     * Rotates 45 degrees and slides half its width toward the edge it sits on (left: clockwise and
     * leftward; right: the mirror), then after 750 ms (300 + 450) fades in 300 ms to the same
     * partial alpha dim uses. Fill-after holds the tucked, faded state until reset.
     */
    public final void playHintAnimation() {

        AnimationSet animationSet = new AnimationSet(true);
        float degree = isLeft ? 45f : -45f;

        RotateAnimation rotateAnimation = new RotateAnimation(0f, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(300);
        animationSet.addAnimation(rotateAnimation);

        float transX = isLeft ? -0.5f : 0.5f;

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, transX, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(300);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.49019608f);
        alphaAnimation.setStartOffset(300 + 450);
        alphaAnimation.setDuration(300);


        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);

        animationSet.setFillAfter(true);
        startAnimation(animationSet);
    }


    public Point getLastPosition() {
        return lastPosition;
    }


    public AbsoluteLayout.LayoutParams getParams() {
        return params;
    }

    /**
     * Edge-snapped icons get the hint after 1.5 s, others just dim after 3 s; reads snappedToEdge,
     * so clampPosition must have run first.
     */
    public void scheduleHide() {
        if (snappedToEdge) {
            postDelayed(hintRunnable, 1500);
        } else {
            postDelayed(fadeRunnable, 3000);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!touchable) {
            // Returning false lets the touch reach views beneath.
            return false;
        }

        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                lastPosition = new Point(params.x, params.y);
                reset();
                downRawX = rawX;
                downRawY = rawY;
                lastRawX = downRawX;
                lastRawY = downRawY;
                offsetX = rawX - getLeft();
                offsetY = rawY - getTop();
                break;

            case MotionEvent.ACTION_MOVE:
                int deltaX = rawX - downRawX;
                int deltaY = rawY - downRawY;
                // Distance is measured from the down point, not the previous move: a finger that
                // wanders 6 px and lifts never sets moved or lastRaw, so the release is a click.
                if (Math.abs(deltaX) >= 10 || Math.abs(deltaY) >= 10) {
                    moved = true;
                    lastRawX = rawX;
                    lastRawY = rawY;

                    params.x = rawX - offsetX;
                    params.y = rawY - offsetY;

                    moveTo(params.x, params.y);

                    iconCallback.onMoved();
                }
                break;

            case MotionEvent.ACTION_UP:
                // Cleared before the runnables are posted below, so they act when they fire.
                moved = false;

                // A release on the delete icon is left to the callback: no click, no snap.
                if (iconCallback.releasedOnDeleteIcon()) {
                    return true;
                }

                if (downRawX == lastRawX && downRawY == lastRawY) {
                    performClick();
                    return true;
                }

                // 贴靠到最近的屏幕左右边缘
                int width = DisplayUtil.getScreenSize(getContext())[0];
                // Example: width 1080, params.x 400 becomes 0 and params.x 600 becomes 1080, which
                // moveTo clamps to 1080 minus the measured width.
                if (params.x < width / 2) {
                    params.x = 0;
                } else {
                    params.x = width;
                }
                // Takes y from the laid-out top, which moveTo has just clamped to the screen.
                params.y = getTop();

                moveTo(params.x, params.y);

                iconCallback.onSnapped();

                // Recomputes snappedToEdge and isLeft from the snapped params, which scheduleHide
                // reads.
                clampPosition();
                scheduleHide();
                break;
        }
        return true;
    }

    public void setIconCallback(IconCallback callback) {
        iconCallback = callback;
    }

    public void setParams(AbsoluteLayout.LayoutParams params) {
        this.params = params;
        clampPosition();
    }

    public void setTouchable(boolean enable) {
        touchable = enable;
    }

    public void moveTo(int x, int y) {

        // A hidden view is not laid out; params still keep the new values.
        if (getVisibility() != VISIBLE) {
            return;
        }
        //防止向左拉托出屏幕之外
        if (x < 0) {
            x = 0;
        }
        // 防止向右拉托出屏幕之外
        if (x > screenWidth - getMeasuredWidth()) {
            x = screenWidth - getMeasuredWidth();
        }
        if (y < 0) {
            y = 0;
        }
        // The bottom limit comes from the callback's screen height, not the display metrics used
        // for width.
        if (y > iconCallback.getScreenHeight() - getMeasuredHeight()) {
            y = iconCallback.getScreenHeight() - getMeasuredHeight();
        }

        // Positions the view directly with layout() rather than waiting for a layout pass, so each
        // move shows at once.
        layout(x, y, x + getMeasuredWidth(), y + getMeasuredHeight());
        invalidate();
    }

    /**
     * Keeps params inside the screen, then snaps x to an edge when within 24 dp of it. Example
     * with screenWidth 1080, iconSize 144 and 24 dp = 72 px: x 50 becomes 0, x 900 becomes 936
     * (gap 36), and x 500 stays and clears snappedToEdge. isLeft is x below half the screen width
     * (540).
     */
    public void clampPosition() {

        if (params.x < 0) {
            params.x = 0;
        }

        if (params.x > screenWidth - iconSize) {
            params.x = screenWidth - iconSize;
        }

        // 确保图标不会被拖到屏幕底部以外
        if (getScreenHeight() > 0 && params.y > getScreenHeight() - iconSize) {
            params.y = getScreenHeight() - iconSize;
        }

        int margin = DisplayUtil.dpToPx(getContext(), 24);
        if (params.x < margin) {
            params.x = 0;
            snappedToEdge = true;
        } else if (screenWidth - iconSize - params.x < margin) {
            params.x = screenWidth - iconSize;
            snappedToEdge = true;
        } else {
            snappedToEdge = false;
        }

        if (params.x < screenWidth / 2) {
            isLeft = true;
        } else {
            isLeft = false;
        }

        Log.e("test","is left " + isLeft);
    }

    public boolean isLeft() {
        return isLeft;
    }

    /**
     * Fades to partial alpha over 300 ms and holds it through fill-after until reset clears the
     * animation.
     */
    public final void dim() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.49019608f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);

        startAnimation(alphaAnimation);
    }

    /**
     * One Path is reused across draws; reset clears the previous shape before the rounded rect is
     * added.
     */
    public final Path roundClip(int width, int height, int rx) {
        if (clipPath == null) {
            clipPath = new Path();
        }

        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, width, height), rx, rx, Path.Direction.CW);

        return clipPath;
    }

    /**
     * Implemented by the icon's owner: releasedOnDeleteIcon returning true ends the release
     * without click or snap, onMoved fires on each move past the threshold, onSnapped after edge
     * snapping, and getScreenHeight bounds y.
     */
    public interface IconCallback {
        boolean releasedOnDeleteIcon();

        void onSnapped();

        void onMoved();

        int getScreenHeight();
    }
}
