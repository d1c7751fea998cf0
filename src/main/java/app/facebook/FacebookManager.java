/*
 * Wraps the Facebook SDK behind one shared instance. init sets the application id, starts the SDK
 * and creates the event logger that logEvent uses. login clears any session, registers a callback
 * on the lazily created CallbackManager that reports the token and user id to a LoginListener, and
 * then opens UtilActivity. Activity results must be forwarded to onActivityResult so the
 * CallbackManager can deliver them. init has to run first, since login and logEvent both check
 * that the SDK is initialized.
 */
package app.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quatetia.sdk.util.UtilActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookManager {
    public CallbackManager callbackManager;
    public AppEventsLogger appEventsLogger;

    public interface LoginListener {
        void onSuccess(String token, String userId);

        void onError(String errorMsg);

        void onCancel();
    }

    public FacebookManager(){

    }

    /**
     * Returns the instance held by InstanceHolder; the public constructor still allows other
     * instances, and each would have its own CallbackManager.
     */
    public static FacebookManager instance(){
        return FacebookManager.InstanceHolder.get();
    }

    public static class InstanceHolder{
        public static final FacebookManager instance = new FacebookManager();

        public static FacebookManager get(){
            return instance;
        }
    }

    public void logInWithReadPermissions(Activity activity){
        // Requests only the public_profile and email read permissions; the result reaches the
        // callback registered on the LoginManager once onActivityResult passes it to the
        // CallbackManager.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void login(final Activity activity, final LoginListener listener){
        // Without an initialized SDK and a non-empty application id, login only logs and returns,
        // so the listener is never called.
        if(!FacebookSdk.isInitialized() || FacebookSdk.getApplicationId()==null || FacebookSdk.getApplicationId().length()==0){
            Log.e("Facebook SDK","FacebookSdk.isInitialized() is not initialized");
            return;
        }

        // Clears any existing session before the new login starts.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().registerCallback(getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The profile is fetched asynchronously, so right after a login it is usually not
                // there yet; the access token's user id is passed on then.
                Profile.fetchProfileForCurrentAccessToken();
                Profile profile = Profile.getCurrentProfile();
                String userId = loginResult.getAccessToken().getUserId();
                if (profile != null) {
                    userId = profile.getId();
                }
                listener.onSuccess(loginResult.getAccessToken().getToken(), userId);
            }

            @Override
            public void onCancel() {
                listener.onCancel();

                Log.e("Facebook SDK", "User cancel");
            }

            @Override
            public void onError(FacebookException error) {
                listener.onError(error.getMessage());
            }
        });
        // Login is started from UtilActivity for the "FBLogin" action; its activity result has to
        // reach onActivityResult for the callback above to run.
        Intent intent = new Intent(activity, UtilActivity.class);
        intent.putExtra("action_key", "FBLogin");
        activity.startActivity(intent);
    }

    /**
     * Created on first use and then reused, so the callback registered in login and the results
     * passed to onActivityResult go through the same CallbackManager.
     */
    public CallbackManager getCallbackManager() {
        if(callbackManager==null){
            callbackManager =  CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    public void init(Application app, String faceBookId){
        // A null or empty id stops before any SDK call, so neither the SDK nor appEventsLogger is
        // set up by this call.
        if(TextUtils.isEmpty(faceBookId)){
            Log.e("Facebook SDK","facebook id is not set");
            return;
        }

        // The application id is set before sdkInitialize so the SDK starts with this id.
        FacebookSdk.setApplicationId(faceBookId);
        FacebookSdk.sdkInitialize(app.getApplicationContext());
        AppEventsLogger.activateApp(app);
        appEventsLogger = AppEventsLogger.newLogger(app.getApplicationContext());
    }

    public void logEvent(String eventName, Bundle bundle){
        // Events are dropped silently while the SDK is not initialized.
        if(!FacebookSdk.isInitialized()){
            return;
        }

        appEventsLogger.logEvent(eventName, bundle);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(getCallbackManager()==null){
            return;
        }
        // Forwards every activity result to the CallbackManager, which hands a login result to the
        // callback registered in login.
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }
}
