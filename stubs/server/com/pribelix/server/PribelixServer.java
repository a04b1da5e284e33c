// Replacement for the pribelix messaging server (it can't be had): a small working server on loopback that keeps
// what the SDK sends it (sessions, events, devices, tags, split tests, its mailbox, interstitials, geo regions).
// The SDK reaches it through the pribelix.server setting, its URLs' hosts kept as the first path segment.
package com.pribelix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PribelixServer
{
    /** A request as received: method, host, path and its JSON body (a form's payload decoded). */
    public static final class Received
    {
        public final String method;
        public final String host;
        public final String path;
        public final JSONObject body;

        Received(String method, String host, String path, JSONObject body)
        {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString()
        {
            return method + " " + host + path + " " + body;
        }
    }

    private static PribelixServer s_server = null;

    private final HttpServer mHttp;
    private final List<Received> mReceived = new ArrayList<Received>();
    /** Tag values by tracking id, then name. */
    private final Map<String, Map<String, String>> mTags = new TreeMap<String, Map<String, String>>();
    /** The mailbox's messages by id. */
    private final Map<Long, JSONObject> mMailbox = new LinkedHashMap<Long, JSONObject>();
    private final Map<String, JSONObject> mInterstitials = new TreeMap<String, JSONObject>();
    private final AtomicInteger mNextPhash = new AtomicInteger(1);
    private JSONObject mSplitTestAnswer = null;
    private JSONArray mGeoRegions = new JSONArray();
    private JSONObject mGeoMessage = null;
    private int mGeoMode = 2;
    private int mMaxGpsRequestsPerDay = 100;
    private boolean mMailboxListMissing = false;

    private PribelixServer(int port) throws IOException
    {
        mHttp = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
        mHttp.createContext("/", this::handle);
        mHttp.start();
    }

    /**
     * The one server of this process, on the port the pribelix.server setting names; started on first use.
     */
    public static synchronized PribelixServer start() throws IOException
    {
        if (s_server == null)
            s_server = new PribelixServer(URI.create(System.getProperty("pribelix.server")).getPort());
        s_server.clear();
        return s_server;
    }

    private synchronized void clear()
    {
        mReceived.clear();
        mTags.clear();
        mMailbox.clear();
        mInterstitials.clear();
        mSplitTestAnswer = null;
        mGeoRegions = new JSONArray();
        mGeoMessage = null;
        mGeoMode = 2;
        mMaxGpsRequestsPerDay = 100;
        mMailboxListMissing = false;
    }

    /** What was received at the host, in order. */
    public synchronized List<Received> received(String host)
    {
        List<Received> matching = new ArrayList<Received>();
        for (Received request : mReceived)
            if (request.host.equals(host))
                matching.add(request);
        return matching;
    }

    public synchronized Map<String, String> tags(String trackingId)
    {
        return new TreeMap<String, String>(mTags.getOrDefault(trackingId, new TreeMap<String, String>()));
    }

    /** A message put in the player's mailbox; created is in seconds. */
    public synchronized void addMailboxMessage(long id, String subject, String html, long created) throws Exception
    {
        mMailbox.put(id, new JSONObject().put("id", id).put("sline", subject).put("content", encode(html))
                .put("blbl", "Open").put("burl", "https://news.example/" + id).put("phash", "rich-" + id).put("created", created)
                .put("end", created + 30L * 24 * 3600).put("read", 0));
    }

    public synchronized JSONObject mailboxMessage(long id)
    {
        return mMailbox.get(id);
    }

    /** The interstitial shown at the placement. */
    public synchronized void setInterstitial(String placement, String html, String phash) throws Exception
    {
        String content = encode(new JSONObject().put("html", encode(html)).toString());
        mInterstitials.put(placement, new JSONObject().put("campaigntoken", "campaign-" + placement).put("pushtext", "")
                .put("messagecontent", content).put("phash", phash).put("templateid", 1).put("splitid", 1).put("appkey", "")
                .put("source_type", "interstitial").put("priority", 1));
    }

    /** The next split test's answer, instead of the text as sent. */
    public synchronized void setSplitTestAnswer(JSONObject answer)
    {
        mSplitTestAnswer = answer;
    }

    public synchronized void setGeoRegions(JSONArray regions)
    {
        mGeoRegions = regions;
    }

    public synchronized void setGeoMessage(JSONObject message)
    {
        mGeoMessage = message;
    }

    /** The geo mode (1 polls and feeds, 2 asks for content on transitions) and the daily cap of location requests. */
    /** From now on the mailbox's list answers a body with no notification array. */
    public synchronized void setMailboxListMissing()
    {
        mMailboxListMissing = true;
    }

    public synchronized void setGeoConfig(int mode, int maxGpsRequestsPerDay)
    {
        mGeoMode = mode;
        mMaxGpsRequestsPerDay = maxGpsRequestsPerDay;
    }

    private static String encode(String text)
    {
        return java.net.URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static JSONObject bodyOf(HttpExchange exchange) throws Exception
    {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (text.isEmpty())
            return new JSONObject();
        if (text.startsWith("payload="))
            text = URLDecoder.decode(text.substring("payload=".length()), StandardCharsets.UTF_8);
        return new JSONObject(text);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        int code = 200;
        String answer;
        try
        {
            String[] parts = exchange.getRequestURI().getRawPath().split("/", 3);
            String host = parts[1];
            String path = parts.length > 2 ? "/" + parts[2] : "/";
            JSONObject body = bodyOf(exchange);
            String method = exchange.getRequestMethod();
            synchronized (this)
            {
                mReceived.add(new Received(method, host, path, body));
                answer = answer(method, host, path, body);
            }
            if (answer == null)
            {
                code = 404;
                answer = "{}";
            }
        }
        catch (Exception e)
        {
            code = 500;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    /** Null for a request the server doesn't know. */
    private String answer(String method, String host, String path, JSONObject body) throws Exception
    {
        String[] segments = path.replaceAll("/+", "/").substring(1).split("/");
        if (host.startsWith("config.") && path.startsWith("/config/application/android/"))
            return new JSONObject().put("services", new JSONObject().put("geo_regions", mGeoRegions.length() > 0).put("ibeacon", false)
                    .put("permission", false).put("rich_inbox", true))
                    .put("configs", new JSONObject().put("rich_inbox", new JSONObject().put("sync_time_limit_s", 60))
                            .put("geo_regions", new JSONObject().put("geo_mode", mGeoMode).put("significant_timeperiod_s", 3600)
                                    .put("significant_distance_m", 500).put("max_gps_requests_per_day", mMaxGpsRequestsPerDay)
                                    .put("polling_geostatechangeignore_timeperiod_s", 0)
                                    .put("polling_backoff_timeperiods_list", new JSONArray().put(60))))
                    .toString();
        if (host.startsWith("api.") || host.startsWith("ws.") || host.startsWith("geo-feed."))
            return "{}";
        if (host.startsWith("mdn."))
        {
            JSONObject split = mSplitTestAnswer != null ? mSplitTestAnswer
                    : new JSONObject().put("phash", "split-" + mNextPhash.getAndIncrement())
                            .put("messagetext", URLDecoder.decode(body.optString("pushtext"), StandardCharsets.UTF_8)).put("messagecontent", "");
            mSplitTestAnswer = null;
            return split.toString();
        }
        if (host.startsWith("tags."))
            return tags(method, segments, body);
        if (host.startsWith("rich.") && segments.length >= 4 && segments[2].equals("rich"))
            return mailbox(method, segments, body);
        if (host.startsWith("interstitial-content.") && segments.length == 4 && segments[2].equals("interstitial"))
        {
            JSONObject message = mInterstitials.get(segments[3]);
            return new JSONObject().put("message", message == null ? "" : message).toString();
        }
        if (host.startsWith("geoconfig.") && path.endsWith("/geo/regions"))
            return new JSONObject().put("geo_regions", mGeoRegions).toString();
        if (host.startsWith("geo-content."))
            return new JSONObject().put("message", mGeoMessage == null ? "" : mGeoMessage).toString();
        return null;
    }

    private String tags(String method, String[] segments, JSONObject body) throws Exception
    {
        if (method.equals("POST") && segments[segments.length - 1].equals("trackingUpdate"))
        {
            JSONArray tags = body.has("tags") ? new JSONArray(body.get("tags").toString()) : new JSONArray().put(body);
            Map<String, String> stored = mTags.computeIfAbsent(body.getString("tracking_id"), id -> new TreeMap<String, String>());
            for (int i = 0; i < tags.length(); i++)
                stored.put(tags.getJSONObject(i).getString("name"), tags.getJSONObject(i).getString("value"));
            return "{}";
        }
        // apps/{key}/tracking/{id}/tag/{name}
        if (segments.length == 7 && segments[1].equals("apps") && segments[5].equals("tag"))
        {
            Map<String, String> stored = mTags.computeIfAbsent(segments[4], id -> new TreeMap<String, String>());
            if (method.equals("DELETE") && segments[6].equals("*"))
            {
                stored.clear();
                return "{}";
            }
            String value = stored.get(URLDecoder.decode(segments[6], StandardCharsets.UTF_8));
            return value == null ? null : new JSONObject().put("value", value).toString();
        }
        return null;
    }

    private String mailbox(String method, String[] segments, JSONObject body) throws Exception
    {
        // {key}/{tid}/rich/mailbox[/messages/{id}]
        if (segments.length == 4 && method.equals("GET"))
        {
            if (mMailboxListMissing)
                return "{}";
            JSONArray list = new JSONArray();
            for (JSONObject message : mMailbox.values())
                if (!message.optBoolean("deleted"))
                    list.put(new JSONObject().put("id", message.getLong("id")).put("read", message.getInt("read")));
            return new JSONObject().put("notification", list).put("state_hash", Integer.toHexString(list.toString().hashCode()))
                    .put("synchronisation_complete", true).toString();
        }
        if (segments.length == 6 && segments[4].equals("messages"))
        {
            JSONObject message = mMailbox.get(Long.parseLong(segments[5]));
            if (message == null)
                return null;
            if (method.equals("PUT"))
            {
                if (body.optBoolean("read"))
                    message.put("read", 1);
                if (body.optBoolean("deleted"))
                    message.put("deleted", true);
                return "{}";
            }
            return message.toString();
        }
        return null;
    }
}
