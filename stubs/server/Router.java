// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Routes by method and path pattern ("members/{code}/v3": a {name} segment matches any one segment and becomes a
 * parameter). The route with the most literal segments wins. Each route names the token it needs.
 */
public final class Router {
    /** The token a route needs. */
    public enum Auth {
        /** none (a valid portal token, if sent, still sets req.user()) */
        OPEN,
        /** a signed-in portal token (accesstoken + verified one-time PIN) */
        USER,
        /** the tracker / partner API token (AppConfig.tokenB) */
        TRACKER,
        /** a gateway token from api/v1/Login */
        GATEWAY,
        /** a signed-in portal token or a gateway token */
        USER_OR_GATEWAY
    }

    public interface Action {
        Reply handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Auth auth;
        final Action action;

        Route(String method, String pattern, Auth auth, Action action) {
            this.method = method;
            this.parts = pattern.split("/");
            this.auth = auth;
            this.action = action;
        }

        /** -1 when the path doesn't fit, else the number of literal segments. */
        int score(String[] segs) {
            if (segs.length != parts.length) return -1;
            int n = 0;
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) continue;
                if (!parts[i].equalsIgnoreCase(segs[i])) return -1;
                n++;
            }
            return n;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Backend backend;

    Router(Backend backend) {
        this.backend = backend;
    }

    public void get(String pattern, Auth auth, Action a) {
        routes.add(new Route("GET", pattern, auth, a));
    }

    public void post(String pattern, Auth auth, Action a) {
        routes.add(new Route("POST", pattern, auth, a));
    }

    public void delete(String pattern, Auth auth, Action a) {
        routes.add(new Route("DELETE", pattern, auth, a));
    }

    /** The paths answered, as "METHOD pattern" lines (for the notes). */
    public List<String> describe() {
        List<String> out = new ArrayList<>();
        for (Route r : routes) out.add(r.method + " " + String.join("/", r.parts) + " [" + r.auth + "]");
        return out;
    }

    Reply dispatch(Req req) throws Exception {
        String[] segs = req.path.split("/");
        Route best = null;
        int bestScore = -1;
        boolean pathKnown = false;
        for (Route r : routes) {
            int s = r.score(segs);
            if (s < 0) continue;
            pathKnown = true;
            if (r.method.equals(req.method) && s > bestScore) {
                best = r;
                bestScore = s;
            }
        }
        if (best == null) {
            return pathKnown ? Reply.json(405, Json.obj("message", "error: " + req.method + " is not allowed on " + req.path))
                    : Reply.notFound(req.path);
        }
        for (int i = 0; i < best.parts.length; i++) {
            String p = best.parts[i];
            if (p.startsWith("{")) req.params.put(p.substring(1, p.length() - 1).toLowerCase(Locale.US), segs[i]);
        }
        Reply denied = backend.checkToken(best.auth, req);
        return denied != null ? denied : best.action.handle(req);
    }
}
