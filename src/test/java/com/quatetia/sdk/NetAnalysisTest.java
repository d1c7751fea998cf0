/*
 * Tests the network analysis and the ping result rules. The first two tests start the game with
 * hosts or a switch in the server config, then read the reports that were uploaded as custom
 * tracking events. The third test feeds raw ping output lines into the parser and checks delay,
 * loss and TTL. It also pings an unknown host to check the all-failed case. Pings from earlier
 * tests are waited out once, and the PingManager singleton is cleared before each test.
 */
package com.quatetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.ping.model.CommandStatus;
import app.ping.result.detail.PingResult;
import app.ping.result.detail.SinglePackagePingResult;
import app.ping.task.HostPingTask;
import app.sdk.core.util.ThreadUtil;
import sdk.lib.netanalysis.PingManager;

public class NetAnalysisTest extends SdkTestBase {

    /**
     * Waits out the pings that earlier tests' starts left running: their reports would reach this
     * class's servers.
     */
    @BeforeClass
    public static void waitForEarlierPings() throws InterruptedException {
        // Assumes the shared executor is a scheduled thread pool, so its queue and active count
        // can be inspected.
        ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) ThreadUtil.executor;
        // Delayed tasks that are not yet due are ignored. Only running tasks and tasks that are
        // due keep the wait going.
        while (executor.getActiveCount() > 0 || executor.getQueue().stream()
                .anyMatch(task -> ((Delayed) task).getDelay(TimeUnit.MILLISECONDS) <= 0)) {
            Thread.sleep(50);
        }
    }

    @Before
    public void resetPingManager() {
        // Clearing the singleton lets a test tell whether this start created a new instance.
        PingManager.instance = null;
    }

    private List<JSONObject> reports() throws Exception {
        List<JSONObject> reports = new ArrayList<>();
        // Only custom events named "netanalysis" are ping reports. Their "data" field holds the
        // report JSON.
        for (Map<String, String> p : server.requests("tracking-customer-event")) {
            if ("netanalysis".equals(p.get("trackingCustomerEvent"))) {
                reports.add(new JSONObject(p.get("data")));
            }
        }
        return reports;
    }

    /**
     * Returns the first report for the host, or null if none has been uploaded yet.
     */
    private JSONObject report(String host) throws Exception {
        for (JSONObject r : reports()) {
            if (host.equals(r.optString("targetIp"))) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void initPingsEachHostAndUploadsOneReportPerHost() throws Exception {
        // The config lists two hosts: loopback, which answers, and a name that cannot resolve.
        server.config().add("net_analysis", JsonParser.parseString("[\"127.0.0.1\",\"nosuch.invalid\"]"));
        startGame();
        await(() -> {
            try {
                return report("127.0.0.1") != null && report("nosuch.invalid") != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JSONObject local = report("127.0.0.1");
        // Loopback answers every packet with TTL 64, so loss is 0.
        assertEquals(0, local.getInt("packageLossRate"));
        assertEquals(64, local.getInt("ttl"));
        assertEquals(2, local.getInt("netStatus")); // Robolectric's default network: mobile, connected
        JSONObject unknown = report("nosuch.invalid");
        // An unresolvable host reports full loss and TTL 0.
        assertEquals(100, unknown.getInt("packageLossRate"));
        assertEquals(0, unknown.getInt("ttl"));
    }

    @Test
    public void switchZeroPingsNothing() throws Exception {
        // The server config turns reporting off with "0".
        server.config().getAsJsonObject("json").addProperty("isReportNetAnalysis", "0");
        startGame();
        // Gives the main looper a second to run anything init might post, then checks that no
        // analysis started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(PingManager.instance);
        assertNull(report("127.0.0.1"));
    }

    @Test
    public void pingResultRulesOnParsedReplies() {
        String host = "10.0.0.1";
        // Header, error, summary and statistics lines are not replies, so each one parses to null.
        assertNull(HostPingTask.parseLine(host, "PING 10.0.0.1 (10.0.0.1) 56(84) bytes of data."));
        assertNull(HostPingTask.parseLine(host, "From 10.0.0.9 icmp_seq=2 Destination Host Unreachable"));
        assertNull(HostPingTask.parseLine(host, "4 packets transmitted, 2 received, 50% packet loss, time 3004ms"));
        assertNull(HostPingTask.parseLine(host, "rtt min/avg/max/mdev = 10.000/15.500/21.000/5.500 ms"));

        // Four packages: a failure, replies of 10.0 ms at TTL 57 and 21.0 ms at TTL 56, and a null
        // one.
        PingResult result = new PingResult(host, 1L);
        result.packages.add(new SinglePackagePingResult(host).setStatus(CommandStatus.CMD_STATUS_FAILED));
        result.packages.add(HostPingTask.parseLine(host, "64 bytes from 10.0.0.1: icmp_seq=2 ttl=57 time=10.0 ms"));
        result.packages.add(HostPingTask.parseLine(host, "64 bytes from 10.0.0.1: icmp_seq=3 ttl=56 time=21.0 ms"));
        result.packages.add(null);
        // Only replies count for delay: (10.0 + 21.0) / 2 = 15.5, reported as 16.
        assertEquals(16, result.averageDelay());
        // Two of the four packages have no reply, so the loss is 50.
        assertEquals(50, result.lossPercent());
        // The TTL comes from the first reply, 57, not the last one.
        assertEquals(57, result.getTtl());

        // No successful reply: the unknown host reports its status and full loss.
        final Object[] got = new Object[2];
        // Pinging an unresolvable host with a count of two calls the listener with the result and
        // the status.
        new HostPingTask("nosuch.invalid", 2, (r, status) -> {
            got[0] = r;
            got[1] = status;
        }).run();
        PingResult none = (PingResult) got[0];
        assertEquals(CommandStatus.CMD_STATUS_ERROR_UNKNOW_HOST, got[1]);
        // Each packet still gets its own failed entry, so there are as many packages as the count.
        assertEquals(2, none.packages.size());
        assertEquals(0, none.averageDelay());
        assertEquals(100, none.lossPercent());
        assertEquals(0, none.getTtl());
        assertTrue(none.packages.get(0).getStatus() == CommandStatus.CMD_STATUS_FAILED);
    }
}
