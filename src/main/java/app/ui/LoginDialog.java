/*
 * Builds the full sign-in dialog: login, register and forgot-password forms share one body
 * container, with a loading overlay on top. init gives the controller this dialog's DialogHandler,
 * inflates the forms, wires each button to a controller call after UiUtils validates the input,
 * styles every view from the static StyleConfig and then creates a non-cancelable Dialog;
 * showDialog displays it. switchTab swaps the form shown in body and shows the tab bar only for
 * the login and register forms. Controller events come back through the handler. The loading
 * events show or hide the overlay, a login dismisses the dialog, and a sent password reset records
 * the send time that limits the next reset to one per hour.
 */
package app.ui;

import app.sdk.core.util.Prefs;
import app.sdk.core.util.ThreadUtil;
import app.ui.util.DrawableUtils;
import app.ui.util.ResourceUtils;
import app.ui.util.UiUtils;
import app.ui.util.listener.DialogHandler;
import app.ui.util.listener.PanelListener;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class LoginDialog {

    /**
     * Assigned only in show. showLogin reads it without setting it, so a show call must come
     * first.
     */
    public static StyleConfig style;

    /**
     * Created at the end of init. showDialog does nothing while it is null.
     */
    public Dialog dialog;

    public View baseView;

    public View loginView;

    public View registerView;

    public View forgetPwView;

    /**
     * Tab bar holding the account and register buttons. switchTab hides it for any form other than
     * login and register.
     */
    public View tabView;

    /**
     * Found inside the base layout, unlike the forms, which are inflated separately. The handler's
     * loading callbacks show and hide it.
     */
    public View loadingView;

    public ViewGroup body;

    public PanelListener controller;

    /**
     * Passed to signUp as its first argument and used to choose which tab starts highlighted. Tab
     * clicks never change it.
     */
    public boolean registerMode; // 进入时选中的是哪个页面

    /**
     * Opens the dialog directly on the login or register tab. The floating panel's buttons and its
     * toast path use this.
     */
    public static void showLogin(Activity activity, PanelListener controller, boolean register) {
        LoginDialog d = new LoginDialog();
        d.init(activity, controller, register);
        d.showDialog();
    }

    /**
     * With a last user the floating account panel is shown instead. Otherwise the login dialog
     * opens on its login tab, since hasLastUser is false there.
     */
    public static void show(Activity activity, PanelListener controller, boolean hasLastUser) {
        style = StyleConfig.getInstance(activity.getApplicationContext());
        if (hasLastUser) {
            FloatingAccountDialog.show(activity, controller);
        } else {
            LoginDialog d = new LoginDialog();
            d.init(activity, controller, hasLastUser);
            d.showDialog();
        }
    }

    public final void applyBackgrounds() {
        // Both views must exist in the base layout. The body gets the single background colour
        // with radii (0, 20), and the logo strip gets the primary gradient with radii (20, 0).
        final View outBody = UiUtils.findViewByName(baseView, "out_body");
        final View logoBg = UiUtils.findViewByName(baseView, "logo_bg");
        //设置背景
        Drawable bodyDrawable = DrawableUtils.createGradientDrawableWithRadii(new int[]{style.getBackgroundColor()},
                UiUtils.topBottomCornerRadii(0, 20));
        outBody.setBackground(bodyDrawable);
        //设置LOGO
        Drawable logoDrawable = DrawableUtils.createGradientDrawableWithRadii(style.getPrimaryColors(), UiUtils.topBottomCornerRadii(20, 0));
        logoBg.setBackground(logoDrawable);
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public final void init(Activity activity, PanelListener controller, boolean register) {
        attachController(controller);
        LayoutInflater inflater = activity.getLayoutInflater();
        baseView = UiUtils.inflateLayout(inflater, "quatetia_view_base2");
        // registerMode must be set before bindLoginForm, which reads it to highlight the starting
        // tab.
        registerMode = register;

        loginView = UiUtils.inflateLayout(inflater, "quatetia_view_login2");
        forgetPwView = UiUtils.inflateLayout(inflater, "quatetia_view_pwd_forget2");
        registerView = UiUtils.inflateLayout(inflater, "quatetia_view_register2");

        tabView = UiUtils.findViewByName(baseView, "tab");
        body = (ViewGroup) UiUtils.findViewByName(baseView, "body");

        // Binding must follow inflation, because each bind method looks its views up inside the
        // form views assigned above.
        bindLoginForm();

        //忘记密码form
        bindForgetPwForm();

        //注册界面form
        bindRegisterForm();

        applyBackgrounds();

        //bindLoading
        bindLoadingView();

        // The starting form matches the tab colours that bindLoginForm has just applied.
        if (register) {
            switchTab(registerView);
        } else {
            switchTab(loginView);
        }

        // Back presses and outside touches are ignored. Within this class, the dialog is dismissed
        // only by loginSucceeded.
        dialog = new Dialog(activity, ResourceUtils.getStyleResId(activity, "quatetia_dialog_custom_style"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(baseView);

    }

    public final void bindLoginForm() {
        final Button loginBtn = (Button) UiUtils.findViewByName(loginView, "login_btn");
        final Button guestBtn = (Button) UiUtils.findViewByName(loginView, "guest_btn");
        final View pwBtn = UiUtils.findViewByName(loginView, "btnLoginViewForgetPw");
        // The tab buttons belong to baseView, not to the login form, so they are looked up there.
        final Button registerBtn = (Button) UiUtils.findViewByName(baseView, "register_btn");
        final Button accountBtn = (Button) UiUtils.findViewByName(baseView, "account_btn");
        final EditText accountEdit = (EditText) UiUtils.findViewByName(loginView, "account_edit");
        final EditText passwdEdit = (EditText) UiUtils.findViewByName(loginView, "passwd_edit");

        //密码框使用默认字体
        passwdEdit.setTypeface(Typeface.DEFAULT);

        // Guest gets a rounded drawable in the first primary colour with text in that colour.
        // Login gets the full primary gradient with primary text.
        guestBtn.setBackground(DrawableUtils.createRoundedDrawable(style.getPrimaryColors()[0], 20));
        loginBtn.setBackground(DrawableUtils.createGradientDrawable(style.getPrimaryColors(), 20));
        guestBtn.setTextColor(style.getPrimaryColors()[0]);
        loginBtn.setTextColor(style.getTextColorPrimary());

        // Exactly one tab starts highlighted: the account tab when registerMode is false, the
        // register tab when it is true.
        applyTabStyle(accountBtn, !registerMode);
        applyReverseTabStyle(registerBtn, registerMode);

        // Prefills the account field with the last user's email when it is not empty.
        if (null != controller && !TextUtils.isEmpty(controller.getLastEmail())) {
            accountEdit.setText(controller.getLastEmail());
        }

        //设置菜单的点击事件
        pwBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchTab(forgetPwView);
            }
        });
        // Tab clicks restyle both buttons and then switch forms. Opening the forgot-password form
        // leaves the tab colours as they were.
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyReverseTabStyle(registerBtn, true);
                applyTabStyle(accountBtn, false);
                switchTab(registerView);
            }
        });
        accountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyReverseTabStyle(registerBtn, false);
                applyTabStyle(accountBtn, true);
                switchTab(loginView);
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = accountEdit.getText().toString().trim();
                String passwd = passwdEdit.getText().toString().trim();
                // Because of &&, validatePassword runs only if validateEmail passes. If either
                // fails, signIn is not called.
                if (UiUtils.validateEmail(view.getContext(), account) &&
                        UiUtils.validatePassword(view.getContext(), passwd)) {
                    controller.signIn(account, passwd);
                }
            }
        });
        guestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.loginAsGuest();
            }
        });

        // 三方登陆按钮
        final View facebook = UiUtils.findViewByName(loginView, "facebook_btn");
        final View google = UiUtils.findViewByName(loginView, "google_btn");
        final View naver = UiUtils.findViewByName(loginView, "naver_btn");

        // Without a controller, all three third-party buttons keep their visibility from the
        // layout. With one, each button is shown only if the controller reports that login method.
        if (null != controller) {
            facebook.setVisibility(controller.hasFacebookLogin() ? View.VISIBLE : View.GONE);
            google.setVisibility(controller.hasGoogleLogin() ? View.VISIBLE : View.GONE);
            naver.setVisibility(controller.hasNaverLogin() ? View.VISIBLE : View.GONE);
        }

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.loginWithFacebook();
            }
        });

        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.loginWithGoogle();
            }
        });

        naver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.loginWithNaver();
            }
        });

    }

    public final void bindLoadingView() {
        // Looked up by name in the base layout. If it is absent, loadingView stays null and the
        // show and hide handlers do nothing.
        loadingView = UiUtils.findViewByName(baseView, "loading_vp");
    }

    public final void bindRegisterForm() {
        final Button confirmBtn = (Button) UiUtils.findViewByName(registerView, "confirm_btn");
        final EditText accountEdit = (EditText) UiUtils.findViewByName(registerView, "account_edit");
        final EditText passwdEdit = (EditText) UiUtils.findViewByName(registerView, "passwd_edit");
        final EditText passwdEdit2 = (EditText) UiUtils.findViewByName(registerView, "passwd_edit2");

        //密码框使用默认字体
        passwdEdit.setTypeface(Typeface.DEFAULT);
        passwdEdit2.setTypeface(Typeface.DEFAULT);

        confirmBtn.setBackground(DrawableUtils.createGradientDrawable(style.getPrimaryColors(), 20));
        confirmBtn.setTextColor(style.getTextColorPrimary());
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = accountEdit.getText().toString().trim();
                String passwd = passwdEdit.getText().toString().trim();
                String passwd2 = passwdEdit2.getText().toString().trim();

                // All three fields must pass validation before the passwords are compared. The
                // comparison uses trimmed text, so "abc " and "abc" count as equal.
                if (!UiUtils.validateEmail(view.getContext(), account) ||
                        !UiUtils.validatePassword(view.getContext(), passwd)
                        || !UiUtils.validatePassword(view.getContext(), passwd2)) {
                    return;
                }
                if (!passwd.equals(passwd2)) {
                    UiUtils.showToast(view.getContext(),
                            ResourceUtils.getStringResId(view.getContext(), "quatetia_passwd_different_error"));
                    return;
                }
                // registerMode is true when the dialog was opened from the floating panel's bind
                // button.
                controller.signUp(registerMode, account, passwd);
            }
        });
    }

    public final void bindForgetPwForm() {
        final Button backBtn = (Button) UiUtils.findViewByName(forgetPwView, "back_btn");
        final Button confirmBtn = (Button) UiUtils.findViewByName(forgetPwView, "confirm_btn");
        final TextView textView = (TextView) UiUtils.findViewByName(forgetPwView, "email_tips_tv");
        final EditText accountEdit = (EditText) UiUtils.findViewByName(forgetPwView, "account_edit");
        // Same colour scheme as the login form: the back button is drawn like the guest button and
        // the confirm button like the login button.
        textView.setTextColor(style.getTextColorSecondary());
        backBtn.setBackground(DrawableUtils.createRoundedDrawable(style.getPrimaryColors()[0], 20));
        confirmBtn.setBackground(DrawableUtils.createGradientDrawable(style.getPrimaryColors(), 20));
        backBtn.setTextColor(style.getPrimaryColors()[0]);
        confirmBtn.setTextColor(style.getTextColorPrimary());

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(loginView);
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = accountEdit.getText().toString().trim();
                if (!UiUtils.validateEmail(view.getContext(), account)) {
                    return;
                }
                // The last send time is stored under the account string, in milliseconds. The
                // default 0 means none was sent. A stamp from 20 minutes ago blocks, one from 61
                // minutes ago allows.
                long lastSent = Prefs.getLong(account, 0L);
                if (lastSent > 0 && System.currentTimeMillis() - lastSent < DateUtils.HOUR_IN_MILLIS) {//一小时只能发一次
                    Toast.makeText(accountEdit.getContext(), ResourceUtils.getStringResId(accountEdit.getContext(), "quatetia_forget_pw_tips"), Toast.LENGTH_SHORT).show();

                } else {
                    controller.resetPassword(account);
                }
            }
        });
    }

    /**
     * Styles the left-hand tab with radii (20, 0). Selected uses a one-colour gradient of the
     * first primary colour with primary text; unselected uses a rounded drawable of that colour,
     * with the text in that colour too.
     */
    public final void applyTabStyle(Button button, boolean selected) {
        if (selected) {
            button.setTextColor(style.getTextColorPrimary());
            Drawable drawable = DrawableUtils.createGradientDrawableWithRadii(new int[]{style.getPrimaryColors()[0]},
                    UiUtils.leftRightCornerRadii(20, 0));
            button.setBackground(drawable);
        } else {
            button.setTextColor(style.getPrimaryColors()[0]);
            Drawable drawable = DrawableUtils.createRoundedDrawableWithRadii(style.getPrimaryColors()[0],
                    UiUtils.leftRightCornerRadii(20, 0));
            button.setBackground(drawable);
        }
    }

    /**
     * Mirror of applyTabStyle for the right-hand tab, with the radii swapped to (0, 20).
     */
    public final void applyReverseTabStyle(Button button, boolean selected) {
        if (selected) {
            button.setTextColor(style.getTextColorPrimary());
            Drawable drawable = DrawableUtils.createGradientDrawableWithRadii(new int[]{style.getPrimaryColors()[0]},
                    UiUtils.leftRightCornerRadii(0, 20));
            button.setBackground(drawable);
        } else {
            button.setTextColor(style.getPrimaryColors()[0]);
            Drawable drawable = DrawableUtils.createRoundedDrawableWithRadii(style.getPrimaryColors()[0],
                    UiUtils.leftRightCornerRadii(0, 20));
            button.setBackground(drawable);
        }
    }

    /**
     * Both branches clear body and add v. They differ only in the tab bar's visibility.
     */
    public final void switchTab(View v) {
        if (v == loginView || v == registerView) {
            tabView.setVisibility(View.VISIBLE);
            UiUtils.clearViews(this.body);
            UiUtils.addChildView(this.body, v);
        } else {
            tabView.setVisibility(View.GONE);
            UiUtils.clearViews(this.body);
            UiUtils.addChildView(this.body, v);
        }
    }

    public final void attachController(PanelListener controller) {
        this.controller = controller;
        controller.setCallback(new DialogHandler() {
            @Override
            public void showToast(final String msg) {
                // Posted to the base view's queue so the toast is made on the main thread,
                // whichever thread the controller calls from.
                baseView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(baseView.getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void loginSucceeded(String name) {
                baseView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            // A login closes the whole dialog.
                            dialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void hideLoading() {
                baseView.post(new Runnable() {
                    @Override
                    public void run() {
                        // loadingView is null when the base layout lacks loading_vp.
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void showLoading() {
                baseView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.VISIBLE);
                            UiUtils.hideKeyboard(baseView);
                        }
                    }
                });
            }

            // Unlike the floating panel, which stores the runnable, this runs it at once on the
            // calling thread.
            @Override
            public void post(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void passwordResetSent() {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // This is the counterpart of the hourly limit. The send time is recorded
                        // only once passwordResetSent arrives, under the field's trimmed text. The account
                        // is then formatted into the success message and the field is cleared.
                        EditText editText = (EditText) UiUtils.findViewByName(forgetPwView, "account_edit");
                        if (editText == null) {
                            return;
                        }
                        String account = editText.getText().toString().trim();
                        // The key is the field's text when the callback runs. If the field was
                        // edited after sending, the new text is stamped instead of the account the
                        // reset went to.
                        Prefs.put(account, Long.valueOf(System.currentTimeMillis()));
                        Toast.makeText(editText.getContext(), String.format(editText.getContext().getString(ResourceUtils.getStringResId(editText.getContext(), "quatetia_bind_email_success")), account), Toast.LENGTH_LONG).show();
                        editText.setText("");
                    }
                });
            }

        });
    }

}
