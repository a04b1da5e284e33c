// Replacement for a missing class of the Carnival SDK shipped in the tree, written from its callers: requests go
// over HttpURLConnection on a worker thread, JSON bodies out and in, and their answers reach the callback on the
// main thread. The carnival.server setting, when set, points the Carnival hosts at that server, each host kept as
// the first segment of the path.
package com.samsung.carnival.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.samsung.carnival.sdk.http.HttpMethod;
import com.samsung.carnival.sdk.http.Request;
import com.samsung.carnival.sdk.http.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

public abstract class ApiClient
{
    private static final Handler s_main = new Handler(Looper.getMainLooper());

    public abstract Activity getActivity();

    public void get(String relativeUrl, JSONObject bundle, Request.ResponseCallback callback)
    {
        execute(new Request(relativeUrl, HttpMethod.GET, bundle, callback));
    }

    public void post(String relativeUrl, JSONObject bundle, Request.ResponseCallback callback)
    {
        execute(new Request(relativeUrl, HttpMethod.POST, bundle, callback));
    }

    public void execute(String relativeUrl, HttpMethod method, JSONObject bundle, Request.ResponseCallback callback)
    {
        execute(new Request(relativeUrl, method, bundle, callback));
    }

    /** The request's URL is absolute by now. */
    public void execute(final Request request)
    {
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                final Response response = send(request);
                s_main.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        request.getCallback().onCompleted(response);
                    }
                });
            }
        }).start();
    }

    static String pointAtServerSetting(String url)
    {
        String server = System.getProperty("carnival.server");
        if (server == null || server.isEmpty())
            return url;
        URI original = URI.create(url);
        return server + "/" + original.getHost() + original.getRawPath() + (original.getRawQuery() == null ? "" : "?" + original.getRawQuery());
    }

    private static Response send(Request request)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(pointAtServerSetting(request.getUrl())).openConnection();
            connection.setRequestMethod(request.getMethod().name());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
            if (request.getMethod() == HttpMethod.POST)
            {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(request.getBundle().toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (body != null)
                try (InputStream in = body)
                {
                    byte[] buffer = new byte[4096];
                    for (int read; (read = in.read(buffer)) > 0;)
                        text.write(buffer, 0, read);
                }
            return new Response(status, text.toString(StandardCharsets.UTF_8.name()));
        }
        catch (IOException e)
        {
            return new Response(e);
        }
    }
}
