// Replacement for the Carnival server (it can't be had): a small working server on loopback answering the six
// requests the SDK makes, from the quests and prizes it is given. Past the login, each request must carry the
// Basic authorisation the login issued. The SDK reaches it through the carnival.server setting, each Carnival
// host kept as the first path segment.
package com.samsung.carnival.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CarnivalServer
{
    private static CarnivalServer s_server = null;

    private final HttpServer mHttp;
    /** Requests as received: method, path (host first) and body. */
    private final List<String> mReceived = new ArrayList<String>();
    /** Quests in order, by slug; done ones are dropped. */
    private final Map<String, JSONObject> mQuests = new LinkedHashMap<String, JSONObject>();
    /** Prizes won and not yet claimed, by id. */
    private final Map<String, JSONObject> mPrizes = new LinkedHashMap<String, JSONObject>();
    /** Tokens issued at login, by Samsung id. */
    private final Map<String, String> mTokens = new HashMap<String, String>();

    private CarnivalServer(int port) throws IOException
    {
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.createContext("/", this::handle);
        mHttp.start();
    }

    /** The one server of this process, on the port the carnival.server setting names, emptied. */
    public static synchronized CarnivalServer start() throws IOException
    {
        if (s_server == null)
            s_server = new CarnivalServer(URI.create(System.getProperty("carnival.server")).getPort());
        synchronized (s_server)
        {
            s_server.mReceived.clear();
            s_server.mQuests.clear();
            s_server.mPrizes.clear();
            s_server.mTokens.clear();
        }
        return s_server;
    }

    public synchronized void addQuest(String slug, String message) throws Exception
    {
        mQuests.put(slug, new JSONObject().put("id", String.valueOf(mQuests.size() + 1)).put("slug", slug).put("message", message));
    }

    /** A prize won at the time given (yyyy-MM-ddTHH:mm:ssZ). */
    public synchronized void addPrize(String id, String message, String awardedAt) throws Exception
    {
        mPrizes.put(id, new JSONObject().put("virtual_prize_id", id).put("message", message).put("awarded_at", awardedAt));
    }

    public synchronized List<String> received()
    {
        return new ArrayList<String>(mReceived);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        int code;
        String answer;
        try
        {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            URI uri = exchange.getRequestURI();
            String path = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            synchronized (this)
            {
                mReceived.add(exchange.getRequestMethod() + " " + path + " " + body);
                String[] parts = path.split("/sdk/", 2);
                JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                Object[] result = answer(exchange.getRequestMethod() + " " + (parts.length == 2 ? parts[1] : path), request,
                        exchange.getRequestHeaders().getFirst("Authorization"));
                code = (Integer) result[0];
                answer = result[1].toString();
            }
        }
        catch (Exception e)
        {
            code = 500;
            answer = "{\"title\": " + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private static Object[] reply(int code, Object body)
    {
        return new Object[] { code, body };
    }

    private boolean authorised(String authorization)
    {
        if (authorization == null || !authorization.startsWith("Basic "))
            return false;
        String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        return pair.length == 2 && pair[1].equals(mTokens.get(pair[0]));
    }

    private Object[] answer(String request, JSONObject body, String authorization) throws Exception
    {
        if (request.startsWith("GET live?"))
            return reply(200, new JSONObject().put("live", true));
        if (request.equals("POST auth/login"))
        {
            if (body.optString("samsung_token").isEmpty())
                return reply(401, new JSONObject().put("title", "No Samsung token"));
            String samsungId = "samsung-" + body.getString("samsung_token").hashCode();
            String token = UUID.randomUUID().toString();
            mTokens.put(samsungId, token);
            return reply(200, new JSONObject().put("samsung_id", samsungId).put("carn_token", token)
                    .put("unclaimed_virtual_prizes", new JSONArray(mPrizes.values())).put("welcome_msg", "Welcome to Carnival"));
        }
        if (!authorised(authorization))
            return reply(401, new JSONObject().put("title", "Not signed in"));
        String path = request.replaceFirst("\\?.*", "");
        if (path.equals("GET activity/current"))
            return mQuests.isEmpty() ? reply(500, new JSONObject().put("title", "No quest right now"))
                    : reply(200, mQuests.values().iterator().next());
        if (path.startsWith("POST activity/") && path.endsWith("/complete"))
        {
            String slug = path.substring("POST activity/".length(), path.length() - "/complete".length());
            if (mQuests.isEmpty() || !mQuests.keySet().iterator().next().equals(slug))
                return reply(400, new JSONObject().put("title", "Not the current quest"));
            return reply(200, mQuests.remove(slug));
        }
        if (path.equals("POST virtual_prizes/verify"))
        {
            JSONArray asked = body.getJSONArray("virtual_prizes");
            JSONArray statuses = new JSONArray();
            for (int i = 0; i < asked.length(); i++)
            {
                String id = asked.getJSONObject(i).getString("virtual_prize_id");
                String won = mPrizes.containsKey(id) ? mPrizes.get(id).getString("awarded_at") : null;
                statuses.put(new JSONObject().put("virtual_prize_id", id)
                        .put("status", won == null ? "unknown" : won.equals(asked.getJSONObject(i).optString("awarded_at")) ? "ok" : "wrong_time"));
            }
            return reply(200, statuses);
        }
        if (path.equals("POST virtual_prizes/claim"))
        {
            JSONArray asked = body.getJSONArray("unclaimed_virtual_prizes");
            JSONArray claimed = new JSONArray();
            for (int i = 0; i < asked.length(); i++)
            {
                JSONObject prize = mPrizes.remove(asked.getJSONObject(i).getString("virtual_prize_id"));
                if (prize != null)
                    claimed.put(prize);
            }
            return reply(200, claimed);
        }
        return reply(404, new JSONObject().put("title", "Unknown request " + request));
    }
}
