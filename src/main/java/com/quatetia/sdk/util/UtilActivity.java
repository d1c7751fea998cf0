/*
 * A helper activity that is started with an "action_key" extra naming one of the Action values. In
 * onCreate it hands itself to the payment manager, the permission manager or the login callback
 * registered under that name. onActivityResult then routes the result back to the same party and
 * finishes. While a login or permission flow runs, the window ignores touches, and later resumes
 * of a permission flow notify the permission manager.
 */
package com.quatetia.sdk.util;

import app.permission.PermissionManager;
import app.sdk.PaymentManager;
import sdk.core.SdkManager;
import sdk.core.callback.ActivityCallback;
import app.sdk.core.util.Logger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

public class UtilActivity extends Activity {
	/**
	 * Starts true and is cleared by the first onResume, so the permission notification fires only
	 * on later resumes.
	 */
	public boolean firstResume = true;
	/**
	 * The raw extra read in onCreate, compared case-insensitively, so "fblogin" matches FBLogin;
	 * it is also the key for the callback lookup.
	 */
	public String action;

	/**
	 * For these constants toString() and name() give the same text, so the mixed use below
	 * compares identically.
	 */
	public enum Action {
		GoogleIab,
		FBLogin,
		GoogleLogin,
		Permission,
		OneStoreIab,
		OneStoreLogin
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// A login result goes to the callback registered under the action string; with none
			// registered, it is dropped and the activity still finishes below.
			if (action.equalsIgnoreCase(Action.FBLogin.toString()) || action.equalsIgnoreCase(Action.GoogleLogin.toString()) || action.equalsIgnoreCase(Action.OneStoreLogin.name())) {
				ActivityCallback callback = SdkManager.getInstance().getActivityCallback(action);
				if (callback != null) {
					getWindow().addFlags(LayoutParams.FLAG_NOT_TOUCHABLE);
					callback.onActivityResult(requestCode, resultCode, data);
				}
		     }else if (action.equalsIgnoreCase(Action.OneStoreIab.name()) || action.equalsIgnoreCase(Action.GoogleIab.name())) {
		    	 PaymentManager.getInstance().onActivityResult(requestCode, resultCode, data);
		     }
			// The activity finishes after every result, so it lives for one round trip.
			finish();
		} catch(Exception crash) {
			crash.printStackTrace();
			Logger.log("MainActivity onActivityResult Crash");
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			action = getIntent().getStringExtra("action_key");
			if (action != null) {
				if (action.equalsIgnoreCase(Action.GoogleIab.toString()) || action.equalsIgnoreCase(Action.OneStoreIab.toString())) {
					// No finish here: the activity stays open until the payment result arrives.
					PaymentManager.getInstance().attachActivity(this);
				}else if (action.equalsIgnoreCase(Action.Permission.toString())) {
					getWindow().addFlags(LayoutParams.FLAG_NOT_TOUCHABLE);
					PermissionManager.getInstance(this).attachActivity(this);
				}else if (action.equalsIgnoreCase(Action.FBLogin.toString()) || action.equalsIgnoreCase(Action.GoogleLogin.toString()) || action.equalsIgnoreCase(Action.OneStoreLogin.name())) {
					ActivityCallback callback = SdkManager.getInstance().getActivityCallback(action);
					if (callback != null) {
						getWindow().addFlags(LayoutParams.FLAG_NOT_TOUCHABLE);
						callback.onActivity(this);
					}else {
						finish();
					}
				}else {
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Putting the constant first keeps a null action from throwing.
		if (!firstResume && Action.Permission.toString().equalsIgnoreCase(action)) {
			PermissionManager.getInstance(this).notifyResult();
		}
		if (firstResume) {
			firstResume = false;
		}
	}
	
}
