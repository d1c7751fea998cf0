/*
 * A named payment backend. It is initialized with an Activity, reports whether it is available,
 * takes payments, queries purchases and receives activity results.
 */
package sdk.core.callback;

import android.app.Activity;
import android.content.Intent;

import com.quatetia.sdk.PaymentParam;

public interface PaymentChannel {

    void pay(PaymentParam param);

    void init(Activity activity);
    
    void queryPurchases();

    String getChannelName();

    boolean isAvailable();

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
