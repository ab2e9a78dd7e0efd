package liveon.does.com.ssacademy.network;

import android.util.Log;

import b.a.a.a.b.c.h;
import b.a.a.a.i.b.k;
import b.a.a.a.k_2;
import b.a.a.a.l.d_2;
import b.a.a.a.n.e;

import com.h.a.a.b_2;
import com.h.a.a.c_2;
import com.h.a.a.m;
import com.h.a.a.n;

import java.net.URI;

public final class ApiClient {
    private static com.h.a.a.a_2 client = new com.h.a.a.a_2();

    public static void send(n paramRequestParams, c_2 paramAsyncHttpResponseHandler) {
        // connect and response timeouts, 10000 -> 10 sec
        client.d = 10000;
        d_2 httpParams = client.b_4.c();
        b.a.a.a.e.a.a_2.a(httpParams, client.d);
        b.a.a.a.l.c_2.b(httpParams, client.d);
        client.e_3 = 10000;
        b.a.a.a.l.c_2.a(client.b_4.c(), client.e_3);

        String server = "http://android.schoolportal.example/portal/";
        server += "parents/json_backend.php";

        k_2 httpEntity;
        httpEntity = com.h.a.a.a_2.a(paramRequestParams, paramAsyncHttpResponseHandler);
        k httpClient = client.b_4;
        e httpContext = client.c;
        h request = new h(URI.create(server).normalize());
        if (httpEntity != null)
            request.a = httpEntity;
        if (paramAsyncHttpResponseHandler.a() && !paramAsyncHttpResponseHandler.b()) {
            throw new IllegalArgumentException("Synchronous ResponseHandler used in AsyncHttpClient. You should create your response handler in a looper thread or use SyncHttpClient instead.");
        }
        paramAsyncHttpResponseHandler.a(request.d());
        paramAsyncHttpResponseHandler.a(request.i());
        b_2 requestTask = new b_2(httpClient, httpContext, request, paramAsyncHttpResponseHandler);
        client.f_3.submit(requestTask);
        new m(requestTask);
        Log.d("server", server);
    }


}
