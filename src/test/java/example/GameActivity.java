/*
 * Records what the SDK reports to a game's Activity. onCreate registers the account and payment
 * listeners, then calls QuatetiaSDK.init. Each callback appends a text entry to events, and the
 * login and logout callbacks also set or clear user. Both are public, so a caller can check the
 * order of init, login and payment results.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.PaymentListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The README's example: the Activity a game writes to use the SDK. It keeps what the SDK tells it.
 */
public class GameActivity extends Activity {
    /**
     * A CopyOnWriteArrayList lets entries be added while another thread iterates the list, with no
     * ConcurrentModificationException. Entries look like "login <accountId>" or "paymentFailed
     * <msg>".
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Holds the user from the latest didLoginSuccess. It is null before any login and after
     * didLogout.
     */
    public SdkUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuatetiaSDK.setAccountListener(new AccountListener() {
            @Override
            public void didLoginSuccess(SdkUser sdkUser) {
                user = sdkUser;
                events.add("login " + sdkUser.getAccountId());
            }

            @Override
            public void didLogout() {
                user = null;
                events.add("logout");
            }
        });
        QuatetiaSDK.setPaymentListener(new PaymentListener() {
            @Override
            public void paymentStart(String productId) {
                events.add("paymentStart " + productId);
            }

            @Override
            public void paymentSuccess(String productId) {
                events.add("paymentSuccess " + productId);
            }

            @Override
            public void paymentFailed(String msg) {
                events.add("paymentFailed " + msg);
            }

            @Override
            public void otherPaymentFinish() {
                events.add("otherPaymentFinish");
            }

            @Override
            public void setupHelperFailed(String msg) {
                events.add("setupHelperFailed " + msg);
            }
        });
        // When the "appId" extra is present it is used even if its value is null. Without the
        // extra, the id is "demo-app".
        String appId = getIntent().hasExtra("appId") ? getIntent().getStringExtra("appId") : "demo-app";
        QuatetiaSDK.init(getApplication(), appId, new InitializeListener() {
            @Override
            public void onInitializeSuccess() {
                events.add("initSuccess");
            }

            @Override
            public void onInitializeFailure() {
                events.add("initFailure");
            }
        });
    }
}
