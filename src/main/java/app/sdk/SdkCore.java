package app.sdk;

import sdk.core.SdkManager;
import app.sdk.core.stats.StatsReporter;
import app.sdk.core.stats.ToolsInit;
import app.sdk.core.util.AppContext;
import app.sdk.core.util.HandlerLoader;
import app.sdk.core.util.NetCheck;
import app.sdk.core.util.Prefs;
import app.sdk.core.util.ReportUtil;
import app.sdk.core.util.ThreadUtil;

import android.app.Application;
import android.util.Log;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.PaymentListener;

import java.util.Map;

public class SdkCore {
    /**
     * The holder class is initialised on first access, so the instance is created once, lazily,
     * under the JVM class-init lock.
     */
    public static class SdkHolder{
        public static SdkCore instance = new SdkCore();

        public static SdkCore getInstance() {
            return instance;
        }
    }

    public static SdkCore getInstance(){
        return SdkHolder.getInstance();
    }

    public AccountListener accountListener;
    public InitializeListener initListener;

    /**
     * Volatile so a value written by one thread is visible to later calls on other threads.
     */
    public volatile boolean initialized;

    public SdkCore() {
    }

    /**
     * Init the SDK
     * @param application application
     * @param appId app id
     * @param listener init listener
     */
    public void init(final Application application, String appId, InitializeListener listener) {
        if(initialized){
            return;
        }

        initialized = true;

        // A false result stops init here and lets a later call try again; an exception from the
        // check is only printed and init carries on.
        try{
            if(!NetCheck.check(application)){
                initialized = false;
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        // The listener and the app context are stored before requestInit, whose response handlers
        // read both.
        initListener = listener;
        AppContext.setApplication(application);
        Prefs.init(application.getApplicationContext());

        //Init plugin class

        initHandlers();


        DataManager.getInstance().setAppId(appId);

        // ReportUtil setup is handed to ThreadUtil; the steps below do not wait for it to finish.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                ReportUtil.init(application);
            }
        });

        //Request settings from server
        DataManager.getInstance().requestInit();

        ToolsInit.init(application.getApplicationContext());

    }

    public InitializeListener getInitListener(){
        return initListener;
    }

    /**
     * Handlers are named by string, so moving or renaming one of these classes still compiles; the
     * string here must change with it.
     */
    public final void initHandlers(){
        HandlerLoader.load("com.quatetia.ui.LoginDialogHandler");
        HandlerLoader.load("com.quatetia.fb_login.FbLoginHandler");
        HandlerLoader.load("com.quatetia.vip.VipHandler");
        HandlerLoader.load("com.quatetia.netanalysis.NetAnalysisHandler");
        HandlerLoader.load("com.quatetia.google_login.GLoginHandler");
        HandlerLoader.load("com.quatetia.naver.NaverHandler");
        HandlerLoader.load("com.quatetia.gpay.GpHandler");
        HandlerLoader.load("com.quatetia.firebase.FirebaseHandler");
        HandlerLoader.load("com.quatetia.onestore.OnestoreHandler");
        HandlerLoader.load("com.quatetia.wallet.WalletHandler");

        HandlerLoader.load("com.quatetia.kefu.FeedbackHandler");
    }

    public void setAccountListener(AccountListener listener) {
        accountListener = listener;
    }

    public AccountListener getAccountListener() {
        return accountListener;
    }

    /**
     * Set payment listener.
     * @param listener payment listener instance
     */
    public void setPaymentListener(PaymentListener listener){
        PaymentManager.getInstance().setPaymentListener(listener);
    }

    /**
     * Set server id and server name.
     * @param serverId the server id
     * @param serverName the server name
     */
    public void setServer(String serverId, String serverName){
        DataManager.getInstance().selectServer(serverId, serverName);
    }

    /**
     * Track other events using this method
     * @param event the event name
     * @param props the other properties.
     */
    public void trackEvent(String event, Map<String, Object> props){
        DataManager.getInstance().trackEvent(event, props);
    }

    /**
     * Opens the login dialog through the ready listener.
     */
    public void showLoginView(){
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                // Any exception from the ready listener, including the one thrown when none is
                // registered, is caught and printed rather than thrown.
                try {
                    SdkManager.getInstance().getReadyListener().onReady();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Create a new role
     * @param id the role id
     * @param name the role name
     */
    public void createRole(String id, String name){
        DataManager.getInstance().createRole(id, name);
    }

    /**
     * Request role info
     * @param id the role id
     * @param name the role name
     * @param level the role level
     */
    public void requestRoleInfo(String id, String name, int level){
        DataManager.getInstance().requestRoleInfo(id, name, level);
    }

    /**
     * Report the game's resource loading progress to the stats reporter
     */
    public void reportResourceLoading(String tag, String tag2, long remainSize, long totalSize, float speed){
        StatsReporter.reportResourceLoading(tag, tag2, remainSize, totalSize, speed);
    }

    /**
     * Report a resource loading error
     * @param error the error text
     */
    public void reportResourceLoadError(String error){
        StatsReporter.reportResourceLoadError(error);
    }

    public void showFeedback(){
        // Does nothing when no action listener is registered.
        if(SdkManager.getInstance().getActionListener() != null){
            SdkManager.getInstance().getActionListener().onAction();
        }
    }

    public void showCafe(){
        if(SdkManager.getInstance().getActivityHandler() != null){
            SdkManager.getInstance().getActivityHandler().onActivity(AppContext.getActivity());
        }
    }

    /**
     * Set the current role's level
     * @param level the role level
     */
    public void setRoleLevel(int level){
        DataManager.getInstance().trackLevelUp(level);
    }

    public void logout(){
        // Setting the user to null also blanks the stored last-login user, so loadLastUser returns
        // null afterwards; the listener is told after that.
        DataManager.getInstance().setCurrentUser(null);
        if(accountListener != null){
            accountListener.didLogout();
        }
    }


    public void pay(PaymentParam param){
        // param must not be null: it is dereferenced for logging before PaymentManager sees it.
        Log.i("PlayhubLog", "paymentDefault " +param.toJSON().toString());
        PaymentManager.getInstance().pay(param);
    }
}
