// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

import static server.Router.Auth.GATEWAY;
import static server.Router.Auth.OPEN;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config2.AppConfig;

/**
 * The payment gateway (api/v1/...): app login (the app's gateway user code and name), the member's payout
 * account, and the lists of payout methods, details and banks. Lists are bare JSON arrays, as its callers read.
 */
public final class GatewayHandler implements Handler {
    private final Backend b;

    GatewayHandler(Backend b) {
        this.b = b;
    }

    @Override
    public void register(Router r) {
        r.post("api/v1/Login", OPEN, this::login);
        r.get("api/v1/Payment_Information/GetMethod", GATEWAY, this::account);
        r.post("api/v1/Payment_Information", GATEWAY, this::saveAccount);
        r.get("api/v1/payment_methods", GATEWAY, req -> Reply.json(Json.arr(b.store.table("paymentmethods"))));
        r.get("api/v1/payment_details", GATEWAY, this::details);
        r.get("api/v1/banks", GATEWAY, req -> Reply.json(Json.arr(b.store.table("banks"))));
    }

    /** Read when a request comes (by then the app has loaded AppConfig with its settings). */
    private Reply login(Req r) {
        JSONObject body = r.jsonBody();
        if (!AppConfig.hexKeyR.equals(body.optString("usercode")) || !AppConfig.hexKeyS.equals(body.optString("username"))) {
            return Reply.json(401, Json.obj("Error", "401", "Message", "Invalid user code or user name."));
        }
        return Reply.json(Json.obj("jwtToken", b.issueGatewayToken(), "expiresIn", 3600));
    }

    private Reply account(Req r) {
        JSONObject row = b.store.find("paymentinfo", "owner_code", r.q("ocode"));
        if (row == null || !"Member".equalsIgnoreCase(r.q("otype"))) {
            return Reply.json(Json.obj("Error", "401", "Message", "No payout account is on file for " + r.q("ocode") + "."));
        }
        return Reply.json(Json.obj("Value", Json.arr(java.util.Collections.singletonList(Json.copy(row)))));
    }

    /** One entry per bank: its detail code (the bank's short name). */
    private Reply details(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject bank : b.store.table("banks")) {
            out.put(Json.obj("Status", bank.optInt("Status"), "Payment_detail_code", bank.optString("Payment_detail_code"),
                    "Payment_detail_name", bank.optString("Payment_detail_code")));
        }
        return Reply.json(out);
    }

    /** Saves (or replaces) the owner's payout account; it waits for approval (Account_status 2). */
    private Reply saveAccount(Req r) {
        JSONObject body = r.jsonBody();
        for (String k : new String[] {"owner_code", "payment_method_code", "account_name", "account_number", "bank_name"}) {
            if (body.optString(k).trim().isEmpty()) return Reply.json(400, Json.obj("message", "error: " + k + " is required"));
        }
        JSONObject row = b.store.find("paymentinfo", "owner_code", body.optString("owner_code"));
        if (row == null) row = b.store.insert("paymentinfo", new JSONObject());
        Json.merge(row, body);
        Json.put(row, "Account_status", 2);
        return Reply.json(Json.obj("success", true));
    }
}
