/*
 * Keeps one shared OkHttp client with 10-second connect and write timeouts, a 30-second read
 * timeout and a timing interceptor, reached through a lazily created singleton. postEncoded
 * Base64-encodes a body and sends it as a form field with a random name. It then Base64-decodes
 * the response text. The call blocks the calling thread until the response arrives.
 */
package sdk.network;

import app.sdk.core.util.Logger;

import android.util.Base64;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {

    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile HttpClient instance;
    public OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(new LogInterceptor())
            .build();

    // Random form field name of 1 to 16 alphanumeric characters
    public static String randomString() {
        // nextInt(16) yields 0 to 15, so the length runs from 1 to 16. nextInt(62) picks an index
        // across the whole 62-character alphabet.
        Random random = new Random();
        int length = random.nextInt(16) + 1;
        String str = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    public static HttpClient getInstance() {
        // The outer check skips locking once the instance exists. The inner check, made under the
        // lock, stops two threads that both saw null from each creating a client.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    // Posts the body Base64-encoded under a random field name and Base64-decodes the reply
    public String postEncoded(String url, String body) throws IOException {
        // getBytes uses the platform default charset, and Base64.DEFAULT output wraps long text
        // with line breaks.
        FormBody requestBody = new FormBody.Builder()
                .add(randomString(), Base64.encodeToString(body.getBytes(), Base64.DEFAULT))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // execute runs synchronously and throws IOException when the network call fails.
        Response response = client.newCall(request).execute();
        if (response.body() != null) {
            // string() reads the whole body. The decoded bytes are turned back into text with the
            // default charset.
            return new String(Base64.decode(response.body().string(), Base64.DEFAULT));
        }
        return null;
    }

    /**
     * Logs how long each request took.
     */
    public static class LogInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            // The two readings bracket the proceed call, so the logged time includes the full
            // network wait. For example, a difference of 12,345,678 ns logs as 12.3ms.
            long t1 = System.nanoTime();
            Request request = chain.request();

            Response response = chain.proceed(request);

            long t2 = System.nanoTime();
            Logger.log(String.format(Locale.CHINA, "Received response for %s in %.1fms%n",
                    request.url(), (t2 - t1) / 1e6d));
            return response;
        }
    }

}
