/*
 * Registers, when the class loads, a ready listener that shows the login dialog. The dialog's
 * buttons become HTTP requests built by RequestFactory; social logins first get a token from an
 * activity callback. Each request gets a listener that drives the dialog's loading state and
 * messages through the DialogHandler the dialog supplies via setCallback. A successful response
 * creates the current SdkUser and posts the login handling and tracking.
 */
package com.quatetia.ui;

import app.callback.ResultCallback;
import app.sdk.DataManager;
import sdk.network.HttpCallback;
import sdk.network.RequestFactory;
import sdk.core.SdkManager;
import sdk.core.callback.ReadyListener;
import app.sdk.core.util.AppContext;
import app.sdk.core.util.Logger;
import app.sdk.core.util.Prefs;
import app.sdk.core.util.ThreadUtil;
import app.ui.LoginDialog;
import app.ui.util.listener.DialogHandler;
import app.ui.util.listener.PanelListener;

import android.text.TextUtils;
import android.widget.Toast;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.util.UtilActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class LoginDialogHandler {

	/**
	 * These names are sent as the provider string in third-party requests.
	 */
	public static enum LoginProvider {
		facebook, google, naver;
	};

	static {
		// Runs once, on first use of the class; until then no ready listener is set.
		SdkManager.getInstance().setReadyListener(new LoginFlow());
	}

	private static final class LoginFlow implements ReadyListener {
		/**
		 * Supplied by the dialog through setCallback and shared by every request of this flow; it
		 * stays null until set, hence the null checks.
		 */
		private DialogHandler callback;
		
		/**
		 * A null request is ignored. Each listener keeps its own request so the response handler
		 * can read that request's event.
		 */
		private void startRequest(HttpRequest request) {
			if (request == null)
				return;
			request.setListener(new LoginRequestListener(request));
			request.start();
		}

		@Override
		public void onReady() {
			// The final argument tells the dialog whether a last user is stored.
			LoginDialog.show(AppContext.getActivity(), new PanelListener() {

				@Override
				public void loginWithFacebook() {
					SdkManager.getInstance().getActivityCallback(UtilActivity.Action.FBLogin.name()).onActivityWithParams(AppContext.getActivity(), new ResultCallback() {
						
						@Override
						public void onCancel() {}

						@Override
						public void onMapResult(Map<String, String> info) {
							// Facebook supplies "token" and "id"; no refresh token is sent.
							startRequest(RequestFactory.thirdPartyRequest(LoginProvider.facebook.name(), info.get("token"), null, info.get("id")));
						}

						@Override
						public void onResult(String result) {
							Logger.log(result);
							if( callback != null) {
								callback.showToast(String.format("Facebook login failed (%s)", result));
							}
						}
					});
				}

				@Override
				public void loginWithNaver() {
					// Naver uses the generic activity handler rather than a callback looked up by
					// action name.
					SdkManager.getInstance().getActivityHandler().onActivityWithParams(AppContext.getActivity(), new ResultCallback() {
						
						@Override
						public void onResult(String result) {
							Logger.log(result);
							if( callback != null) {
								callback.showToast("Naver login failed");
							}
						}
						
						@Override
						public void onMapResult(Map<String, String> info) {
							// Naver sends a token and a refresh token but no id, the reverse of
							// Facebook and Google.
							startRequest(RequestFactory.thirdPartyRequest(LoginProvider.naver.name(), info.get("token"), info.get("refreshToken"), null));
						}
						
						@Override
						public void onCancel() {
							
						}
					});				
				}

				@Override
				public void loginAsGuest() {
					startRequest(RequestFactory.guestRequest());
				}

				@Override
				public String getLastEmail() {
					SdkUser user = DataManager.getInstance().loadLastUser();
					return user != null ? user.getEmail() : null;
				}

				@Override
				public boolean hasNaverLogin() {
					// Each sign-in button shows only when its stored "naverId", "googleId" or "FBid"
					// is non-empty.
					return !TextUtils.isEmpty(Prefs.getString("naverId"));
				}

				@Override
				public boolean hasGoogleLogin() {
					return !TextUtils.isEmpty(Prefs.getString("googleId"));
				}

				@Override
				public void loginWithGoogle() {
					SdkManager.getInstance().getActivityCallback(UtilActivity.Action.GoogleLogin.name()).onActivityWithParams(AppContext.getActivity(), new ResultCallback() {
						
						@Override
						public void onCancel() {}
						
						@Override
						public void onResult(String result) {
							Logger.log(result);
							if( callback != null) {
								callback.showToast(String.format("Google login failed (%s)", result));
							}
						}
						
						@Override
						public void onMapResult(Map<String, String> info) {
							startRequest(RequestFactory.thirdPartyRequest(LoginProvider.google.name(), info.get("token"), null, info.get("id")));
						}
					});
				}

				@Override
				public boolean hasFacebookLogin() {
					return !TextUtils.isEmpty(Prefs.getString("FBid"));
				}

				@Override
				public void loginWithLastUser() {
					SdkUser user = DataManager.getInstance().loadLastUser();
					// Reuses the stored account id and token instead of asking for credentials.
					startRequest(RequestFactory.tokenRequest(user.getAccountId(), user.getToken()));
				}

				@Override
				public void signIn(String email, String password) {
					startRequest(RequestFactory.signInRequest(
							email, password));
				}

				@Override
				public void signUp(boolean upgrade, String email, String password) {
					// An upgrade gives the current user the email and password; without a current
					// user no request is sent.
					if (upgrade) {
						SdkUser user = DataManager.getInstance().getCurrentUser();
						if (user == null) {
							return;
						}

						startRequest(RequestFactory.upgradeRequest(
								user.getAccountId(),
								user.getToken(),
								email,
								password));
					} else {
						startRequest(RequestFactory.signUpRequest(
								email, password));
					}
				}

				@Override
				public void resetPassword(String email) {
					// A reserved prefix toggles debug logging instead of requesting a password reset
					if( email.startsWith("abcdexample")) {
						Logger.toggleDebug();
						return;
					}
					startRequest(RequestFactory.passwordResetRequest(email));
				}

				@Override
				public void setCallback(DialogHandler callback) {
					LoginFlow.this.callback = callback;
				}
			}, DataManager.getInstance().loadLastUser() != null);
		}

		private final class LoginRequestListener implements HttpCallback {
			private final HttpRequest loginRequest;

			LoginRequestListener(HttpRequest request) {
				loginRequest = request;
			}

			@Override
			public void onRequestStart(HttpRequest request) {
				if (callback != null) {
					callback.showLoading();
				}
			}

			@Override
			public void onRequestSucceeded(HttpRequest request, JSONObject result) {
				try {
					String message;
					// A missing resultCode reads as 0 and takes the failure branch.
					int resultCode = result.optInt("resultCode");
					if( resultCode == 200 || resultCode == 40009) {
						
						callback.hideLoading();
						// A successful password reset only reports that the email was sent; no
						// user is created.
						if( loginRequest.getEvent().equals("password-reset-request")) {
							callback.passwordResetSent();
							return;
						}

						JSONObject data = result.optJSONObject("data");
						final SdkUser user = new SdkUser(data);
						DataManager.getInstance().setCurrentUser(user);
						// The current user is set before this runnable is posted, so it can rely
						// on it.
						callback.post(new UserLoginRunnable(data, user));
						// Shows the email, or the account id when the email is empty.
						callback.loginSucceeded(TextUtils.isEmpty(user.getEmail()) ? user.getAccountId() : user.getEmail());
						// 40009 still logs in, but carries a message for the user
						if (resultCode == 40009) {
							message = result.optString("message");
							// Goes through the main-thread toast helper rather than the dialog's
							// handler.
							showToast(message);
						}
					}else {
						// The first element of a "data" array overrides the top-level message:
						// {"message":"x","data":["y"]} shows "y".
						message = result.optString("message");
						JSONArray data = result.optJSONArray("data");
						if (data != null && data.length() > 0) {
							message = data.getString(0);
						}
						callback.hideLoading();
						callback.showToast(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.hideLoading();
						callback.showToast(e.getLocalizedMessage());
					}
				}
			}

			private final class UserLoginRunnable implements Runnable {
				private final JSONObject data;
				private final SdkUser user;

				UserLoginRunnable(JSONObject data, SdkUser sdkUser) {
					this.data = data;
					user = sdkUser;
				}

				@Override
				public void run() {
					// The raw data is handled first; getIsRegister() == 1 is then tracked as a
					// registration, and any other value as a login.
					DataManager.getInstance().handleLoginSuccess(data);
					if( user.getIsRegister() == 1) {
						DataManager.getInstance().trackRegister(user);
					}else {
						DataManager.getInstance().trackLogin(user);
					}
				}
			}

			@Override
			public void onRequestFailed(HttpRequest request, Exception exception) {
				if (callback != null) {
					callback.hideLoading();
					// The exception text is appended, e.g. "Login failed timeout".
					callback.showToast("Login failed " + exception.getLocalizedMessage());
				}
			}
			
		}

		private void showToast(final String message) {
			// A toast must be shown on the main thread; it uses the application context, so it
			// does not depend on the dialog.
			ThreadUtil.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(AppContext.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
