/*
 * Fetches Firebase Remote Config with default settings and a false default for spend_android.
 * After activation, it logs a prediction_payer analytics event through FirebaseHelper when the
 * flag is on. The fetch runs asynchronously, and its result is handled only in the completion
 * listener.
 */
package app.firebase;

import app.sdk.core.util.Logger;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigHelper {

    public static void fetchRemoteConfig() {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        Map<String,Object> map = new HashMap<>();
        map.put("spend_android",false);//初始先给false
        // With this default, getBoolean returns false for the key until a fetched value is
        // activated.
        firebaseRemoteConfig.setDefaultsAsync(map);
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            Boolean updated = task.getResult();
                            Logger.log("Config params updated: " + updated);
                            // The flag is read only when fetchAndActivate reports that new values
                            // were activated; a successful fetch that changes nothing, or a null
                            // result, logs no event.
                            if(updated != null && updated) {
                                // read the activated value for the key
                                boolean spend_android = firebaseRemoteConfig.getBoolean("spend_android");
                                Logger.log("Config params updated for test1: " + spend_android);
                                if(spend_android) {
                                    // The event goes through FirebaseHelper.logEvent, so it is
                                    // dropped if FirebaseHelper.init did not obtain an analytics
                                    // instance.
                                    FirebaseHelper.logEvent("prediction_payer", new Bundle());
                                }

                            }
                        } else {
                            Logger.log("Firebase Remote Config Fetch failed");
                        }
                    }
                });
    }
}
