/*
 * Runs a network analysis from one shared instance. It reports the device's network state first,
 * including its local IPv4 address. It then pings every host listed as a JSON array in preferences
 * and sends one report per host to the callback. The host list and the local address come from
 * static helpers that return an empty list or null instead of throwing. startAnalysis moves the
 * work off the caller's thread. analyse does the same work on whatever thread calls it.
 */
package sdk.lib.netanalysis;

import app.net.ping.PingDataBean;
import app.network.NetworkState;
import app.ping.callback.PingCallback;
import app.ping.model.CommandStatus;
import app.ping.result.detail.PingResult;
import app.ping.result.detail.PingResultListener;
import app.ping.task.HostPingTask;
import app.sdk.core.util.Logger;
import app.sdk.core.util.Prefs;
import app.sdk.core.util.ThreadUtil;

import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONArray;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Pings the hosts from the server config and hands one report per host to the callback.
 */
public class PingManager {

    /**
     * Preferences key under which the JSON array of hosts is stored.
     */
    public static final String HOSTS_KEY = "adsadas123123";
    /**
     * Number of echo packets sent to each host. Loss and average delay are worked out over these.
     */
    public static final int PACKET_COUNT = 4;

    /**
     * Created lazily by getInstance. It is public, so it can be read and reset to null from
     * outside.
     */
    public static PingManager instance;

    public final Context context;

    public PingManager(Context context) {
        // Keeps the application context, not the one passed in, so the long-lived singleton never
        // holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance. Later calls
     * ignore their context argument.
     */
    public static synchronized PingManager getInstance(Context context) {
        if (instance == null) {
            instance = new PingManager(context);
        }
        return instance;
    }

    /**
     * Starts the analysis on the background executor.
     */
    public void startAnalysis(final PingCallback callback) {
        // Every network call and ping below blocks, so the analysis runs on the shared background
        // executor.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                analyse(callback);
            }
        });
    }

    public void analyse(final PingCallback callback) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo may be null when there is no network. It is passed on as is, and
        // NetworkState has to cope with it.
        final NetworkState state = new NetworkState(manager.getActiveNetworkInfo(), manager.isActiveNetworkMetered());
        final String localIp = localIpv4();
        state.currentIp = localIp;
        // The callback gets the network state before any host is pinged, and gets it even when the
        // host list is empty.
        callback.onNetworkState(state);

        // run() is called directly, not handed to an executor, so the next host starts only after
        // this call returns.
        for (final String host : hosts()) {
            new HostPingTask(host, PACKET_COUNT, new PingResultListener() {
                @Override
                public void onPingResult(PingResult result, CommandStatus status) {
                    Logger.log("Ping " + host + " " + status);
                    PingDataBean bean = new PingDataBean();
                    bean.setTargetIp(host);
                    bean.setTimestamp(result.getTimestamp());
                    bean.setDelay(result.averageDelay());
                    bean.setPacketLoss(result.lossPercent());
                    bean.setTtl(result.getTtl());
                    // The same state and local address are used in every host's report. A null
                    // report means this host's result is skipped, and the other hosts are not
                    // affected.
                    String report = bean.buildReport(state, localIp);
                    if (report != null) {
                        callback.onReport(report);
                    }
                }
            }).run();
        }
    }

    /**
     * The stored JSON array of hosts; empty when missing or invalid.
     */
    public static List<String> hosts() {
        List<String> hosts = new ArrayList<>();
        String text = Prefs.getString(HOSTS_KEY);
        // A missing or empty value means no hosts, and no error is logged.
        if (text == null || text.isEmpty()) {
            return hosts;
        }
        try {
            // A parse failure throws here, before any host is added, so invalid text always gives
            // an empty list.
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                String host = array.optString(i);
                // Empty entries are dropped: the stored array ["a",""] gives the list ["a"].
                if (!host.isEmpty()) {
                    hosts.add(host);
                }
            }
        } catch (Exception e) {
            Logger.log("Invalid ping hosts: " + text);
        }
        return hosts;
    }

    /**
     * The first non-loopback IPv4 address of the device, or null.
     */
    public static String localIpv4() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when the device has no interfaces, and that
            // case ends in null as well.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // Interfaces and addresses are scanned in enumeration order. The first IPv4
                    // address that is not loopback wins, and IPv6 addresses are skipped.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any socket error is printed and the method returns null, so the caller always gets a
            // value.
            e.printStackTrace();
        }
        return null;
    }
}
