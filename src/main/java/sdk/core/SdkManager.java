/*
 * Acts as a process-wide registry where SDK parts register callbacks and plug-ins and later look
 * them up. Lifecycle listeners go into a list, and notifyStart and notifyStop walk that list.
 * Activity callbacks and payment channels go into maps keyed by name. Single listeners sit in
 * plain fields, and each setter replaces the previous value. The collections are created only on
 * the first add, so lookups return null until something has been registered.
 */
package sdk.core;

import sdk.core.callback.AccountInfoProvider;
import sdk.core.callback.ActionListener;
import sdk.core.callback.ActivityCallback;
import sdk.core.callback.ActivityHandler;
import sdk.core.callback.AnalyticsListener;
import sdk.core.callback.Lifecycle;
import sdk.core.callback.PaymentChannel;
import sdk.core.callback.ReadyListener;
import sdk.core.callback.SessionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkManager {

    /**
     * Created by the first addLifecycleListener call and null before that, which the notify
     * methods treat as having no listeners. It keeps insertion order and allows duplicates, so a
     * listener added twice is notified twice.
     */
    public List<Lifecycle> mLifecycleList;

    /**
     * Created by the first putActivityCallback call. A second put under the same name replaces the
     * earlier callback.
     */
    public Map<String, ActivityCallback> mActivityCallbacks;

    /**
     * Created by the first putPaymentChannel call, keyed by the caller's name, and a repeated name
     * overwrites the earlier channel.
     */
    public Map<String, PaymentChannel> mPaymentChannels;

    public SessionListener mSessionListener;

    public ReadyListener mReadyListener;

    /**
     * Has a getter but no setter in this class, as do the account provider and action listener
     * fields below.
     */
    public ActivityHandler mActivityHandler;

    public AccountInfoProvider mAccountInfoProvider;

    public ActionListener mActionListener;

    public AnalyticsListener mEventListener;

    /**
     * Delegates to the holder class, whose static field is initialized when the holder class is
     * first loaded. The JVM's class initialization ensures the instance is built once.
     */
    public static SdkManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public void setEventListener(AnalyticsListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Returns null when no channel was ever registered, when the name is unknown, or when a null
     * channel was stored under that name.
     */
    public PaymentChannel getPaymentChannel(String channelName) {
        if (mPaymentChannels != null && mPaymentChannels.containsKey(channelName)) {
            return mPaymentChannels.get(channelName);
        }
        return null;
    }

    public ReadyListener getReadyListener() {
        return mReadyListener;
    }

    public ActivityHandler getActivityHandler() {
        return mActivityHandler;
    }

    public SessionListener getSessionListener() {
        return mSessionListener;
    }

    public AccountInfoProvider getAccountInfoProvider() {
        return mAccountInfoProvider;
    }

    public void notifyStart() {
        if (mLifecycleList != null) {
            for (Lifecycle lifecycle : mLifecycleList) {
                // Each start call has its own try, so a listener that throws only prints its stack
                // trace and the later listeners are still started.
                try {
                    lifecycle.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void notifyStop() {
        if (mLifecycleList != null) {
            for (Lifecycle lifecycle : mLifecycleList) {
                try {
                    // Mirrors notifyStart: it stops the listeners in registration order and
                    // isolates failures the same way.
                    lifecycle.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does no duplicate or null check. A null entry later throws inside the notify loops, where
     * the exception is caught and printed.
     */
    public void addLifecycleListener(Lifecycle lifecycle) {
        if (mLifecycleList == null) {
            mLifecycleList = new ArrayList<Lifecycle>();
        }
        mLifecycleList.add(lifecycle);
    }

    public AnalyticsListener getEventListener() {
        return mEventListener;
    }

    public void setSessionListener(SessionListener listener) {
        mSessionListener = listener;
    }

    public void putActivityCallback(String name, ActivityCallback callback) {
        if (mActivityCallbacks == null) {
            mActivityCallbacks = new HashMap<String, ActivityCallback>();
        }
        mActivityCallbacks.put(name, callback);
    }

    public void putPaymentChannel(String name,PaymentChannel channel){
        if (mPaymentChannels == null) {
            mPaymentChannels = new HashMap<>();
        }
        mPaymentChannels.put(name, channel);
    }

    public ActivityCallback getActivityCallback(String name) {
        if (mActivityCallbacks != null && mActivityCallbacks.containsKey(name)) {
            return mActivityCallbacks.get(name);
        }
        return null;
    }

    public void setReadyListener(ReadyListener readyListener) {
        mReadyListener = readyListener;
    }

    public ActionListener getActionListener() {
        return mActionListener;
    }

    /**
     * The nested holder defers creating the SdkManager until getInstance first touches this class.
     */
    public static class SingletonHolder {
        public static final SdkManager instance = new SdkManager();

        public static SdkManager getInstance() {
            return instance;
        }
    }

}
