// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One HTTP answer: a status code and a JSON text. */
public final class Reply {
    public static final String DENIED = "Authorization has been denied for this request.";

    public final int status;
    public final String body;
    /** Set for file downloads (then body is unused). */
    public final byte[] bytes;
    public final String contentType;

    private Reply(int status, String body) {
        this(status, body, null, "application/json; charset=utf-8");
    }

    private Reply(int status, String body, byte[] bytes, String contentType) {
        this.status = status;
        this.body = body;
        this.bytes = bytes;
        this.contentType = contentType;
    }

    /** An HTTP redirect (the tracker sign-in page sends the browser on to the app's success URL). */
    public static Reply redirect(String location) {
        return new Reply(302, location, new byte[0], "text/plain");
    }

    /** A stored file's bytes (uploaded images and documents). */
    public static Reply file(String contentType, byte[] data) {
        return new Reply(200, "", data, contentType);
    }

    /** {"success":true,"data":data} — the portal's ok answer; data may be an object, array, string, number or null. */
    public static Reply ok(Object data) {
        return ok(data, null);
    }

    /** The ok answer with extra top-level keys (e.g. "paging"). */
    public static Reply ok(Object data, JSONObject extra) {
        try {
            JSONObject o = new JSONObject();
            o.put("success", true);
            o.put("data", data == null ? JSONObject.NULL : data);
            if (extra != null) {
                for (String k : Json.keys(extra)) o.put(k, extra.get(k));
            }
            return new Reply(200, o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A business error the screens show: {"status_code":{"code":400,"reason":reason}}. */
    public static Reply error(String reason) {
        return new Reply(200, Json.obj("status_code", Json.obj("code", 400, "reason", reason)).toString());
    }

    /** A missing, unknown or not yet verified token. */
    public static Reply denied() {
        return new Reply(401, Json.obj("message", DENIED).toString());
    }

    /** Any JSON value as the whole body (gateway and tracker answers, bare strings). */
    public static Reply json(Object value) {
        return json(200, value);
    }

    public static Reply json(int status, Object value) {
        if (value instanceof JSONObject || value instanceof JSONArray) return new Reply(status, value.toString());
        return new Reply(status, JSONObject.quote(String.valueOf(value)));
    }

    public static Reply notFound(String path) {
        return new Reply(404, Json.obj("message", "error: no such resource " + path).toString());
    }

    /** An unexpected failure inside a handler. */
    public static Reply failure(Throwable t) {
        return new Reply(500, Json.obj("message", "error: " + t).toString());
    }
}
