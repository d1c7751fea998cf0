/*
 * Listener that adds per-package ping results to the whole-run result callback.
 */
package app.ping.result.detail;

public interface PackageResultListener extends PingResultListener{

    void onPackageResult(SinglePackagePingResult pingPackage);

}
