/*
 * A message bubble whose show and hide scale it from a pivot near its left or right end, so it
 * grows out of and shrinks back into the side given. show chains two ScaleAnimations through an
 * end listener, and hide shrinks to nothing and then sets the root GONE. show does not touch
 * visibility, so after a hide the caller must make the root visible again for a later show to be
 * seen.
 */
package app.ui.menu.panel;

import app.ui.util.ResourceUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

public class MessageView {

    public View rootView;
    public TextView msgText;
    public boolean shownLeft;

    public MessageView(View view) {
        rootView = view;
        msgText = (TextView) rootView.findViewById(ResourceUtils.getIdResId(view.getContext(), "msg"));
    }

    public void setMessage(String msg) {
        msgText.setText(msg);
    }

    public void show(boolean left) {
        // Remembers the side so hide() can hide toward it.
        shownLeft = left;
        // Pivot at 10% or 90% of the width, near the chosen end.
        float pivotX = left ? 0.1f : 0.9f;
        // Width overshoots to 110% in 150 ms, then settle brings it to 100% in 100 ms. Height
        // grows only in the first step.
        final ScaleAnimation show = new ScaleAnimation(0.0f, 1.1f, 0, 1.0f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, 0.5f);
        show.setDuration(150);

        final ScaleAnimation settle = new ScaleAnimation(1.1f, 1.0f, 1, 1.0f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, 0.5f);
        settle.setDuration(100);
        settle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        show.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the finished show animation first leaves settle as the only animation
                // on the view, starting from 110% width.
                rootView.clearAnimation();
                rootView.startAnimation(settle);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rootView.startAnimation(show);
    }

    /**
     * Uses the side of the last show call; before any show, shownLeft is false, so it shrinks
     * toward the right.
     */
    public void hide() {
        this.hide(shownLeft);
    }

    public void hide(boolean left) {
        float pivotX = left ? 0.1f : 0.9f;
        final ScaleAnimation hide = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, 0.5f);
        hide.setDuration(150);
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Set GONE once the shrink ends; clearing the animation afterwards returns the
                // view to unscaled size for the next show.
                rootView.setVisibility(View.GONE);
                rootView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rootView.startAnimation(hide);
    }

    /**
     * Inflated without a parent; the root is not attached to any container here.
     */
    public static MessageView create(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceUtils.getLayoutResId(context, "quatetia_view_float_msg"), null);
        return new MessageView(view);
    }
}
