// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * One request: method, path (without the leading "/"), query and form parameters (names compared without case),
 * path parameters from the route pattern, the raw body, the bearer token and, after the route's token check,
 * the signed-in user.
 */
public final class Req {
    public final String method;
    public final String path;
    public final String body;
    public final String bearer;
    final Map<String, String> query = new HashMap<>();
    final Map<String, String> form = new HashMap<>();
    final Map<String, String> params = new HashMap<>();
    /** The user row of the token (portal routes), or null. */
    JSONObject user;
    Sessions.Session session;

    Req(String method, String path, String rawQuery, String contentType, String body, String authorization) {
        this.method = method;
        this.path = path;
        this.body = body == null ? "" : body;
        parsePairs(rawQuery, query, false);
        if (contentType != null && contentType.toLowerCase(Locale.US).contains("x-www-form-urlencoded")) {
            parsePairs(this.body, form, true);
        }
        String b = authorization == null ? "" : authorization.trim();
        bearer = b.regionMatches(true, 0, "Bearer ", 0, 7) ? b.substring(7).trim() : "";
    }

    static Req from(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        path = decode(path, false);
        while (path.startsWith("/")) path = path.substring(1);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        return new Req(ex.getRequestMethod().toUpperCase(Locale.US), path, ex.getRequestURI().getRawQuery(),
                ex.getRequestHeaders().getFirst("Content-Type"), read(ex.getRequestBody()),
                ex.getRequestHeaders().getFirst("Authorization"));
    }

    /** A query, form or path parameter ("" when absent); names are compared without case. */
    public String q(String name) {
        String key = name.toLowerCase(Locale.US);
        if (params.containsKey(key)) return params.get(key);
        if (form.containsKey(key)) return form.get(key);
        if (query.containsKey(key)) return query.get(key);
        return "";
    }

    public boolean has(String name) {
        String key = name.toLowerCase(Locale.US);
        return params.containsKey(key) || form.containsKey(key) || query.containsKey(key);
    }

    public int qi(String name, int dflt) {
        try {
            return (int) Double.parseDouble(q(name).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public double qd(String name, double dflt) {
        try {
            return Double.parseDouble(q(name).trim().replace(",", ""));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** A field the app may send encoded with encryptWithKey(field, URLEncoder.encode(value)): decoded, else as sent. */
    public String field(String name) {
        return Codec.decodeField(name, q(name));
    }

    /** The body as a JSON object (JSON requests of the gateway and tracker API). */
    public JSONObject jsonBody() {
        return body.trim().isEmpty() ? new JSONObject() : Json.parseObject(body);
    }

    /** A form value that holds JSON text (e.g. attachmentList); an empty array when absent. */
    public JSONArray jsonArrayParam(String name) {
        String v = q(name).trim();
        return v.isEmpty() ? new JSONArray() : Json.parseArray(v);
    }

    public JSONObject user() {
        return user;
    }

    /** The signed-in user's number, or the "userno" parameter when the route has no user. */
    public int userNo() {
        return user != null ? user.optInt("userno") : qi("userno", 0);
    }

    private static void parsePairs(String text, Map<String, String> into, boolean plusIsSpace) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k, plusIsSpace).toLowerCase(Locale.US), decode(v, plusIsSpace));
        }
    }

    /** Percent-decoding; "+" is a space only in form bodies (OkHttp sends "+" in a query as it is). */
    static String decode(String s, boolean plusIsSpace) {
        if (!plusIsSpace) s = s.replace("+", "%2B");
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
