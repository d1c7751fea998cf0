/*
 * Runs the system ping for one host, reads its output line by line, and turns each reply line into
 * a package result before giving the listener the whole PingResult with one status. A timer on
 * ThreadUtil's executor destroys the process count + 5 seconds after it starts, so a ping that
 * hangs can't block run forever. The finally block cancels that timer and destroys the process
 * however reading ends. The number of replies found decides the status, and packages that got no
 * reply are added as failed up to count.
 */
package app.ping.task;

import app.ping.model.CommandStatus;
import app.ping.result.detail.PackageResultListener;
import app.ping.result.detail.PingResult;
import app.ping.result.detail.PingResultListener;
import app.ping.result.detail.SinglePackagePingResult;
import app.sdk.core.util.ThreadUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pings one host with the system ping command and reports every package, then the summary.
 */
public class HostPingTask implements PingTask {

    /**
     * Both patterns search anywhere in a line; TIME also takes dots, so "time=0.045" captures
     * "0.045".
     */
    public static final Pattern TTL = Pattern.compile("ttl=(\\d+)");
    public static final Pattern TIME = Pattern.compile("time=([\\d.]+)");

    public final String host;
    public final int count;
    public final PingResultListener listener;

    public HostPingTask(String host, int count, PingResultListener listener) {
        this.host = host;
        this.count = count;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The start time is taken before the process launches, so it includes process start-up.
        PingResult result = new PingResult(host, System.currentTimeMillis());
        int replies = 0;
        CommandStatus status;
        try {
            // "-c count" sends count requests and "-W 1" waits one second for each reply. Merging
            // stderr into stdout lets resolver errors reach the same read loop as replies.
            final Process process = new ProcessBuilder("ping", "-c", String.valueOf(count), "-W", "1", host)
                    .redirectErrorStream(true)
                    .start();
            // Killing the process closes its output, which ends the read loop below.
            ScheduledFuture<?> killer = ThreadUtil.executor.schedule(new Runnable() {
                @Override
                public void run() {
                    process.destroy();
                }
            }, count + 5, TimeUnit.SECONDS);

            // Set when any output line looks like a resolver error; it only counts when no reply
            // arrived.
            boolean unknownHost = false;
            int exitCode;
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    SinglePackagePingResult pingPackage = parseLine(host, line);
                    if (pingPackage != null) {
                        replies++;
                        addPackage(result, pingPackage);
                    } else if (isUnknownHost(line)) {
                        unknownHost = true;
                    }
                }
                // Reached only after the output has ended, so waitFor returns at once or soon
                // after, including when the timer killed the process.
                exitCode = process.waitFor();
            } finally {
                // cancel(false) stops a pending timer without interrupting one that is already
                // running; destroy also ends the process when reading threw.
                killer.cancel(false);
                process.destroy();
            }

            // Any reply wins: with count 4 and two reply lines the status is successful, and the
            // loop below adds two failed packages. With no reply, a resolver message or exit code
            // 2 gives unknown host, and anything else gives failed.
            if (replies > 0) {
                status = CommandStatus.CMD_STATUS_SUCCESSFUL;
            } else if (unknownHost || exitCode == 2) {
                status = CommandStatus.CMD_STATUS_ERROR_UNKNOW_HOST;
            } else {
                status = CommandStatus.CMD_STATUS_FAILED;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = CommandStatus.CMD_STATUS_ERROR;
        }

        // Every package that got no reply counts as lost.
        for (int i = replies; i < count; i++) {
            // When an exception came before any reply, replies is 0 and all count packages are
            // added as failed.
            addPackage(result, new SinglePackagePingResult(host).setStatus(CommandStatus.CMD_STATUS_FAILED));
        }
        // The listener is called on the thread that ran run, after every package has been added.
        listener.onPingResult(result, status);
    }

    /**
     * Each package goes into the result. Only listeners that also implement PackageResultListener
     * hear about it at once, so they see packages one by one before the summary call.
     */
    private void addPackage(PingResult result, SinglePackagePingResult pingPackage) {
        result.packages.add(pingPackage);
        if (listener instanceof PackageResultListener) {
            ((PackageResultListener) listener).onPackageResult(pingPackage);
        }
    }

    /**
     * Parses a reply line such as "64 bytes from 127.0.0.1: icmp_seq=1 ttl=64 time=0.045 ms";
     * any other line gives null.
     */
    public static SinglePackagePingResult parseLine(String host, String line) {
        // A null line has nothing to match.
        if (line == null) {
            return null;
        }
        Matcher ttl = TTL.matcher(line);
        Matcher time = TIME.matcher(line);
        // Both ttl= and time= must be present, so header and statistics lines give null and are
        // not counted as replies.
        if (!ttl.find() || !time.find()) {
            return null;
        }
        // "time=." matches the pattern but fails parseFloat, and a ttl too large for an int fails
        // parseInt; either case gives null.
        try {
            SinglePackagePingResult pingPackage = new SinglePackagePingResult(host);
            pingPackage.ttl = Integer.parseInt(ttl.group(1));
            pingPackage.delay = Float.parseFloat(time.group(1));
            return pingPackage.setStatus(CommandStatus.CMD_STATUS_SUCCESSFUL);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Lower-casing first makes the three resolver messages match whatever their case.
     */
    public static boolean isUnknownHost(String line) {
        String text = line.toLowerCase();
        return text.contains("unknown host")
                || text.contains("name or service not known")
                || text.contains("temporary failure in name resolution");
    }
}
