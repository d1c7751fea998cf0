package sdk.network;

public class ApiConfig {

    public static String getBaseUrl() {
        return "https://api.gamestudio.example";
    }


}
