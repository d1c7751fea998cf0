/*
 * Reads the API base URL from a system property and falls back to a built-in default.
 */
package sdk.network;

public class ApiConfig {

    public static String getBaseUrl() {
        return System.getProperty("quatetia.baseUrl", "https://api.gamestudio.example");
    }


}
