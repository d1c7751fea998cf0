/*
 * Shows a small non-cancelable panel for a returning user. It asks the controller to log in with
 * the last user, then swaps the panel body between a loading view and a logged-in view as the
 * handler's callbacks arrive. buildDialog gives the controller this panel's DialogHandler,
 * inflates three layouts, styles them from the shared StyleConfig and creates the Dialog.
 * showDialog shows it and starts the login. After the logged-in view appears, a three-second timer
 * slides the panel up and dismisses it, then runs any runnable the controller passed through post.
 * The switch and bind buttons and the toast callback replace this panel with a LoginDialog.
 */
package app.ui;

import app.sdk.core.util.ThreadUtil;
import app.ui.util.DrawableUtils;
import app.ui.util.ResourceUtils;
import app.ui.util.UiUtils;
import app.ui.util.listener.DialogHandler;
import app.ui.util.listener.PanelListener;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FloatingAccountDialog {

    /**
     * Set in show from the application context. Every styling method reads it, so buildDialog must
     * run after it is assigned.
     */
    public static StyleConfig style;

    public Dialog dialog;

    public View baseView;
    public View loginView;
    public View loadingView;

    public TextView bindButton;

    public ViewGroup body;

    public PanelListener controller;

    /**
     * Runnable handed over through the handler's post. It runs only after the slide-up animation
     * has dismissed the dialog, not when post is called.
     */
    public Runnable dismissAction;

    public static void show(Activity activity, PanelListener controller) {
        style = StyleConfig.getInstance(activity.getApplicationContext());
        FloatingAccountDialog d = new FloatingAccountDialog();
        d.buildDialog(activity, controller);
        d.showDialog();
    }

    public final void applyBackground() {
        final View dialogBg = UiUtils.findViewByName(baseView, "dialog_bg");
        //设置背景
        Drawable drawable = DrawableUtils.createGradientDrawable(new int[]{style.getBackgroundColor()}, 30);
        // The background is a single-colour gradient with radius 30. dialog_bg must exist in the
        // base layout, because the view is used without a null check.
        dialogBg.setBackground(drawable);
    }

    /**
     * Empty hook that buildDialog calls after the buttons are bound and before the Dialog is
     * created.
     */
    public final void onSetupComplete() {
    }

    public final void showDialog() {
        // dialog is null only before buildDialog runs, or after a button or the toast path has
        // cleared it.
        if (dialog != null) {
            dialog.show();
        }
        if (controller != null) {
            // loginWithLastUser is called even when no dialog was built.
            controller.loginWithLastUser();
        }
    }

    /**
     * 顶部上滑消失动画
     */
    public final void animateDismiss() {
        // Moves the whole base view 300 pixels up over 600 ms. Only the end callback acts; the
        // other three are required by the listener interface.
        ObjectAnimator animator = ObjectAnimator.ofFloat(baseView, "translationY", -300)
                .setDuration(600);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A button may have cleared the dialog during the animation. In that case neither
                // dismiss nor the stored action runs.
                if (dialog != null) {
                    dialog.dismiss();
                    if (dismissAction != null) {
                        dismissAction.run();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public final void buildDialog(Activity activity, PanelListener controller) {
        // Gives the controller this panel's handler first, so later controller events reach this
        // instance.
        attachController(controller);
        LayoutInflater inflater = activity.getLayoutInflater();

        baseView = UiUtils.inflateLayout(inflater, "quatetia_view_float_base2");
        loginView = UiUtils.inflateLayout(inflater, "quatetia_view_float_logined2");
        // loginView and loadingView are inflated detached. switchToView places one of them inside
        // body at a time.
        loadingView = UiUtils.inflateLayout(inflater, "quatetia_view_loading");

        body = (ViewGroup) UiUtils.findViewByName(baseView, "body");

        applyBackground();

        //按钮绑定
        bindButtons();

        onSetupComplete();
        // The theme is looked up by resource name. Back presses and outside touches are ignored,
        // so the panel closes only through the buttons, the toast path or the timed animation.
        dialog = new Dialog(activity, ResourceUtils.getStyleResId(activity, "quatetia_dialog_custom_style"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(baseView);
        dialog.setCancelable(false);

    }

    public final void bindButtons() {
        // bindButton is kept as a field because switchToView toggles its visibility. The other
        // views are only styled here.
        bindButton = (TextView) UiUtils.findViewByName(loginView, "bind_btn");
        final TextView switchBtn = (TextView) UiUtils.findViewByName(loginView, "switch_btn");
        TextView accountTv = (TextView) UiUtils.findViewByName(loginView, "user_account_tv");
        // The first primary colour tints the account text, and the whole colour array forms both
        // button gradients, so the config needs at least one primary colour.
        accountTv.setTextColor(style.getPrimaryColors()[0]);
        switchBtn.setBackground(DrawableUtils.createGradientDrawable(style.getPrimaryColors(), 30));
        bindButton.setBackground(DrawableUtils.createGradientDrawable(style.getPrimaryColors(), 30));
        TextView userTv = (TextView) UiUtils.findViewByName(loginView, "user_tv");
        TextView welcomeTv = (TextView) UiUtils.findViewByName(loginView, "welcome_tv");
        userTv.setTextColor(style.getTextColorSecondary());
        welcomeTv.setTextColor(style.getTextColorSecondary());
        switchBtn.setTextColor(style.getTextColorPrimary());
        bindButton.setTextColor(style.getTextColorPrimary());
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LoginDialog.showLogin((Activity) v.getContext(), controller, false);
                // Clearing the field stops the delayed auto-dismiss and the login and toast
                // callbacks from acting on the dismissed dialog. The true flag opens the login
                // dialog on its register tab.
                dialog = null;
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                LoginDialog.showLogin((Activity) v.getContext(), controller, true);
                dialog = null;
            }
        });
    }

    public final void attachController(PanelListener controller) {
        this.controller = controller;
        controller.setCallback(new DialogHandler() {
            @Override
            public void post(Runnable runnable) {
                // The runnable is not run here; it is only stored for the end of the dismiss
                // animation, and a later post replaces an earlier one.
                dismissAction = runnable;
            }

            @Override
            public void loginSucceeded(final String name) {
                // Results that arrive after the panel is dismissed or cleared are dropped.
                if (dialog != null && dialog.isShowing()) {
                    // The name is shown in the logged-in view. It is posted to the view's queue so
                    // the views change on the main thread.
                    loadingView.post(new Runnable() {
                        @Override
                        public void run() {
                            switchToView(loginView);
                            setAccountName(name);
                        }
                    });
                }
            }

            @Override
            public void showLoading() {
                // Unlike loginSucceeded, this does not check the dialog. switchToView moves the
                // body change onto the main thread itself.
                switchToView(loadingView);
            }

            @Override
            public void showToast(final String msg) {
                // Any message, whatever its text, is treated as a failed auto-login. msg is never
                // shown; the panel is replaced by the login dialog on its login tab.
                if (dialog != null && dialog.isShowing()) {
                    loadingView.post(new Runnable() {
                        @Override
                        public void run() {
                            // A button may have dismissed the dialog and cleared the field since.
                            if (dialog == null) {
                                return;
                            }
                            dialog.dismiss();
                            LoginDialog.showLogin((Activity) loadingView.getContext(), controller, false);
                            dialog = null;
                        }
                    });
                }
            }

            // Password resets and hiding the loader need no action in this panel, because the next
            // switchToView replaces the body.
            @Override
            public void passwordResetSent() {

            }

            @Override
            public void hideLoading() {

            }

        });
    }

    /**
     * Looks the account text view up again instead of keeping a field. If the view is missing, the
     * text is left unchanged.
     */
    public final void setAccountName(String name) {
        TextView accountTv = (TextView) UiUtils.findViewByName(loginView, "user_account_tv");
        if (accountTv != null) {
            accountTv.setText(name);
        }
    }

    public final void switchToView(final View v) {
        // Only the logged-in view starts the 3 * 1000 ms timer. The timer checks the dialog again
        // when it fires, because a button may have cleared it in the meantime.
        if (v == loginView) {
            // The bind button is shown only while the last user has no email.
            bindButton.setVisibility(TextUtils.isEmpty(controller.getLastEmail()) ? View.VISIBLE
                    : View.GONE);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        animateDismiss();
                    }
                }
            }, 3 * 1000);
        }
        // Clears body and adds the chosen view on the main thread. Any exception is printed and
        // swallowed, leaving the body as it was at that point.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UiUtils.clearViews(body);
                    UiUtils.addChildView(body, v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
