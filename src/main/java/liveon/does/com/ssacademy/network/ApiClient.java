/*
 * Sends each request as a form POST to one fixed backend script through a single shared
 * asynchronous HTTP client.
 */
package liveon.does.com.ssacademy.network;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public final class ApiClient {
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void send(RequestParams params, ResponseHandlerInterface responseHandler) {
        // connect and response timeouts, 10000 -> 10 sec
        client.setTimeout(10000);

        String server = "https://android.schoolportal.example/portal/";
        server += "parents/json_backend.php";

        // The post returns at once; the caller's handler receives the response later.
        client.post(server, params, responseHandler);
        Log.d("server", server);
    }


}
