// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

import static server.Router.Auth.OPEN;
import static server.Router.Auth.USER;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Account and dashboard shell: sign-in (access token + one-time PIN), forgot password, registration, membership
 * verification, the profile ("me", members/{code}/v3, dependents, plan summary), e-mail / mobile / password /
 * picture / BMI changes, password expiry, log out, account removal, notifications.
 */
public final class AccountHandler implements Handler {
    static final int PASSWORD_DAYS = 90;
    private final Backend b;

    AccountHandler(Backend b) {
        this.b = b;
    }

    @Override
    public void register(Router r) {
        r.post("accesstoken", OPEN, this::accessToken);
        r.post("members/sendotp", OPEN, this::sendOtp);
        r.post("members/verifyotp", OPEN, this::verifyOtp);
        r.post("members/updatepasswordnonemail", OPEN, this::forgotPassword);
        r.get("members/resetpasswordlink", OPEN, this::resetLink);
        r.post("members/resetpassword", OPEN, this::resetPassword);
        r.get("members/checkemailaddress", OPEN, this::checkEmail);
        r.post("members/register", OPEN, this::registerUser);
        r.get("members/confirmemail", OPEN, this::confirmEmail);
        r.post("members/checkpasswordexpiry", OPEN, this::passwordExpiry);

        r.get("me", USER, this::me);
        r.get("members/{code}/v3", USER, this::memberRecord);
        r.get("members/{code}/dependents", USER, this::dependents);
        r.get("members/mbldashboardv2", USER, this::planSummary);
        r.get("wellness/settingstictrac", USER, this::trackerSettings);
        r.post("members/updateregistration", USER, this::verifyMembership);
        r.get("members/updatefirstaccess", USER, this::firstAccess);
        r.get("members/logoutgcm", USER, this::logout);
        r.get("members/updateemailadd", USER, this::updateEmail);
        r.post("members/emaillogs/save", USER, this::saveEmailLog);
        r.get("members/emaillogs", USER, this::emailLog);
        r.get("members/updatemobileno", USER, this::updateMobile);
        r.post("members/changememberpassword", USER, this::changePassword);
        r.post("uploadmemberprofileimage", USER, this::uploadPicture);
        r.get("members/photo/{userno}", OPEN, this::picture);
        r.get("members/bmi", USER, this::bmi);
        r.post("members/updatebmi", USER, this::updateBmi);
        r.post("members/updatetictracuserid", USER, this::linkTrackerUser);
        r.get("members/subscription/delete", USER, this::removeAccount);
        r.get("getnotificationlist", USER, this::notifications);
        r.get("updatenotificationstatus", USER, this::notificationsSeen);
    }

    // ---- sign-in ---------------------------------------------------------------------------------

    private Reply accessToken(Req r) {
        JSONObject u = b.userByName(r.field("username"));
        String password = r.field("password");
        if (u == null) return Reply.error("The username or password is incorrect.");
        boolean resetOnly = !password.equals(u.optString("password"));
        if (resetOnly && !b.sessions.isResetPin(u, password)) return Reply.error("The username or password is incorrect.");
        if (!resetOnly && !u.optBoolean("verified") && u.optString("username").contains("@")) {
            return Reply.error("Please confirm your e-mail address first: open the link we sent to " + u.optString("emailaddress") + ".");
        }
        Sessions.Session s = b.sessions.issue(u, resetOnly);
        return Reply.json(Json.obj("access_token", s.token, "token_type", "bearer", "expires_in", Sessions.TOKEN_SECONDS,
                "userName", u.optString("username")));
    }

    private Reply sendOtp(Req r) {
        Sessions.Session s = b.sessions.find(r.bearer);
        if (s == null || s.resetOnly) return Reply.denied();
        b.sessions.sendPin(s.user, false);
        return Reply.ok(Json.obj("sent", true, "sentto", mask(pinTarget(s.user))));
    }

    private Reply verifyOtp(Req r) {
        Sessions.Session s = b.sessions.find(r.bearer);
        if (s == null || s.resetOnly) return Reply.denied();
        if (!b.sessions.usePin(s.user, r.q("otp"), false)) return Reply.error("The one-time PIN is incorrect or has expired.");
        s.verified = true;
        Json.put(s.user, "verified", true);
        return Reply.ok(Json.obj("verified", true));
    }

    private Reply forgotPassword(Req r) {
        JSONObject u = b.userByName(r.field("username"));
        if (u == null) return Reply.error("We found no account with that e-mail address or mobile number.");
        if (u.optString("username").contains("@")) {
            String code = "R" + b.store.nextId() + Long.toHexString(Double.doubleToLongBits(Math.random())).substring(0, 8);
            Json.put(u, "resetcode", code);
            b.sessions.deliver("Mail to " + u.optString("emailaddress") + ": reset your password at " + b.root() + "members/resetpasswordlink?code=" + code);
            return Reply.ok(Json.obj("message", "true"));
        }
        b.sessions.sendPin(u, true);
        return Reply.ok(Json.obj("message", "false"));
    }

    /** The mailed reset link: sets a temporary password and mails it. */
    private Reply resetLink(Req r) {
        JSONObject u = b.store.find("users", "resetcode", r.q("code"));
        if (u == null || r.q("code").isEmpty()) return Reply.error("This reset link is not valid any more.");
        String temp = "Tmp@" + (100000 + b.store.nextId() % 900000);
        Json.put(u, "password", temp);
        Json.put(u, "passwordchanged", Json.now());
        u.remove("resetcode");
        b.sessions.deliver("Mail to " + u.optString("emailaddress") + ": your temporary password is " + temp);
        return Reply.ok(Json.obj("reset", true));
    }

    private Reply resetPassword(Req r) {
        Sessions.Session s = b.sessions.find(r.bearer);
        if (s == null || !s.resetOnly) return Reply.denied();
        String pw = r.field("password");
        if (!b.sessions.isResetPin(s.user, r.q("otp"))) return Reply.error("The one-time PIN is incorrect or has expired.");
        if (pw.length() < 8 || pw.length() > 15) return Reply.error("The password must have 8 to 15 characters.");
        b.sessions.usePin(s.user, r.q("otp"), true);
        Json.put(s.user, "password", pw);
        Json.put(s.user, "passwordchanged", Json.now());
        Json.put(s.user, "verified", true);
        b.sessions.end(s.token);
        return Reply.ok(Json.obj("message", "Your password has been changed. Please sign in."));
    }

    // ---- registration ----------------------------------------------------------------------------

    private Reply checkEmail(Req r) {
        String e = r.q("emailaddress").trim();
        if (e.isEmpty()) return Reply.error("Please enter your e-mail address or mobile number.");
        if (b.userByName(e) != null) return Reply.error("This e-mail address or mobile number is already registered.");
        return Reply.ok(Json.obj("available", true));
    }

    private Reply registerUser(Req r) {
        String id = r.q("emailaddress").trim();
        String first = r.field("firstname"), last = r.field("lastname"), pw = r.field("password");
        if (id.isEmpty() || first.isEmpty() || last.isEmpty() || pw.isEmpty()) return Reply.error("Please fill in all the fields.");
        if (b.userByName(id) != null) return Reply.error("This e-mail address or mobile number is already registered.");
        boolean email = id.contains("@");
        int userNo = b.store.nextId();
        JSONObject u = Json.obj("userno", userNo, "username", id, "password", pw, "emailaddress", email ? id : "",
                "mobileno", email ? "" : id, "membercode", 0, "principalcode", 0, "points", 0, "paymentstatus", 0,
                "profiletype", 0, "tictracuserid", "", "firstname", first, "lastname", last,
                "subscriptionname", first + " " + last, "status", "ACTIVE", "verified", false,
                "passwordchanged", Json.now(), "firstaccess", true);
        b.store.insert("users", u);
        if (email) {
            String code = "C" + userNo;
            Json.put(u, "confirmcode", code);
            b.sessions.deliver("Mail to " + id + ": confirm your registration at " + b.root() + "members/confirmemail?code=" + code);
        }
        return Reply.ok(Json.obj("userno", userNo));
    }

    private Reply confirmEmail(Req r) {
        JSONObject u = b.store.find("users", "confirmcode", r.q("code"));
        if (u == null) return Reply.error("This confirmation link is not valid.");
        Json.put(u, "verified", true);
        return Reply.ok(Json.obj("confirmed", true));
    }

    private Reply passwordExpiry(Req r) {
        JSONObject u = b.userByName(r.field("username"));
        if (u == null || !r.field("password").equals(u.optString("password"))) return Reply.error("The username or password is incorrect.");
        return Reply.ok(PASSWORD_DAYS - Dates.daysSince(u.optString("passwordchanged")));
    }

    // ---- profile ---------------------------------------------------------------------------------

    /** The "me" answer: the user's own keys over their member record (or the non-member keys). */
    private Reply me(Req r) {
        JSONObject u = r.user();
        JSONObject m = b.member(u.optInt("membercode"));
        JSONObject out = m != null ? memberView(m) : Json.obj("membercode", 0, "firstname", Codec.enc("firstname", u.optString("firstname")),
                "lastname", Codec.enc("lastname", u.optString("lastname")), "status", u.optString("status"),
                "genwellness", u.optBoolean("genwellness", true), "profileurl", b.photoUrl(u));
        for (String k : new String[] {"userno", "username", "emailaddress", "mobileno", "points", "paymentstatus", "profiletype", "tictracuserid", "principalcode", "firstaccess"}) {
            Json.put(out, k, u.opt(k));
        }
        Json.put(out, "membercode", u.optInt("membercode"));
        Json.put(out, "password", Codec.enc("password", u.optString("password")));
        Json.put(out, "subscriptionname", Codec.enc("subscriptionname", u.optString("subscriptionname",
                u.optString("firstname") + " " + u.optString("lastname"))));
        return Reply.ok(out);
    }

    /**
     * The member keys MemberInfo reads; a member's names are sent plain (the screens decode only a non-member's), and
     * the photo address of the account that holds the membership.
     */
    JSONObject memberView(JSONObject m) {
        JSONObject v = Json.copy(m);
        JSONObject owner = b.store.find("users", "membercode", m.optInt("membercode"));
        Json.put(v, "profileurl", owner == null ? "" : b.photoUrl(owner));
        Json.put(v, "gender", m.optString("gender").isEmpty() ? "" : m.optString("gender").substring(0, 1)); // the screens compare "M" / "F"
        return v;
    }

    private Reply memberRecord(Req r) {
        JSONObject m = ownMember(r, r.qi("code", -1));
        return m == null ? Reply.error("No member record was found.") : Reply.ok(memberView(m));
    }

    private JSONObject ownMember(Req r, int code) {
        return b.ownMember(r, String.valueOf(code));
    }

    private Reply dependents(Req r) {
        JSONObject p = ownMember(r, r.qi("code", -1));
        if (p == null) return Reply.error("No member record was found.");
        JSONArray out = new JSONArray();
        for (JSONObject d : b.store.where("members", "principalmembercode", p.optInt("membercode"))) {
            if (d == p) continue;
            JSONObject v = Json.pick(d, "membercategory", "contractno", "dental", "cardnumber", "memberno", "membername", "gender",
                    "birthdate", "inceptiondate", "coveredfrom", "coveredto", "relation", "enrolledas", "civilstatusname",
                    "companyname", "membercode");
            // plain names: the family list shows plan dependents' names as received (FamilyAdapter)
            Json.put(v, "firstname", d.optString("firstname"));
            Json.put(v, "lastname", d.optString("lastname"));
            Json.put(v, "middlename", d.optString("middlename"));
            Json.put(v, "gender", d.optString("gender").isEmpty() ? "" : d.optString("gender").substring(0, 1));
            Json.put(v, "principalname", p.optString("membername"));
            Json.put(v, "principalcode", p.optString("memberno"));
            Json.put(v, "statusinitial", d.optString("statusname").isEmpty() ? "" : d.optString("statusname").substring(0, 1));
            Json.put(v, "membercategorydesc", d.optString("membercategdesc"));
            Json.put(v, "age", Dates.age(d.optString("birthdate")));
            out.put(v);
        }
        return Reply.ok(out);
    }

    private Reply planSummary(Req r) {
        JSONObject m = ownMember(r, r.qi("membercode", -1));
        if (m == null) return Reply.error("No member record was found.");
        JSONObject plan = b.store.find("plans", "plancode", m.optInt("plancode"));
        if (plan == null) return Reply.error("No benefit plan was found for this member.");
        return Reply.ok(Json.pick(plan, "mblamount", "ipamount", "opamountchar", "rnbamountchar", "iplimittype", "oplimittype",
                "teleconsult", "dental", "insurancecoverage", "telemedicine", "eligiblecalls", "lifeaccount"));
    }

    private Reply trackerSettings(Req r) {
        return Reply.ok(Json.obj("tictracbaseurl", b.root(), "tictractoken", b.trackerToken()));
    }

    private Reply verifyMembership(Req r) {
        JSONObject u = r.user();
        String no = r.field("memberno").trim();
        JSONObject m = no.isEmpty() ? null : b.store.find("members", "memberno", no);
        if (m == null || !Dates.sameDay(m.optString("birthdate"), r.q("birthdate"))) {
            return Reply.error("The certificate number and birth date do not match our records.");
        }
        for (JSONObject other : b.store.where("users", "membercode", m.optInt("membercode"))) {
            if (other != u) return Reply.error("This membership is already linked to another account.");
        }
        Json.put(u, "membercode", m.optInt("membercode"));
        Json.put(u, "principalcode", m.optInt("principalmembercode", m.optInt("membercode")));
        Json.put(u, "firstname", m.optString("firstname"));
        Json.put(u, "lastname", m.optString("lastname"));
        return Reply.ok(Json.obj("membercode", m.optInt("membercode")));
    }

    private Reply firstAccess(Req r) {
        Json.put(r.user(), "firstaccess", false);
        return Reply.ok(Json.obj("message", "Welcome! Your membership is now linked to this account."));
    }

    private Reply logout(Req r) {
        b.sessions.end(r.bearer);
        return Reply.ok(Json.obj("userno", r.user().optInt("userno")));
    }

    private Reply updateEmail(Req r) {
        String e = r.q("emailaddress").trim();
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Reply.error("Please enter a valid e-mail address.");
        JSONObject other = b.userByName(e);
        if (other != null && other != r.user()) return Reply.error("This e-mail address is already registered.");
        Json.put(r.user(), "emailaddress", e);
        JSONObject m = b.member(r.user().optInt("membercode"));
        if (m != null) Json.put(m, "emailaddress", e);
        return Reply.ok(Json.obj("message", "Your e-mail address has been updated to " + e + "."));
    }

    private Reply saveEmailLog(Req r) {
        JSONObject row = Json.obj("userno", r.user().optInt("userno"), "membercode", r.qi("membercode", 0),
                "emailaddress", r.field("emailaddress"), "lastupdated", Json.now());
        b.store.insert("emaillogs", row);
        return Reply.ok(Json.obj("lastupdated", row.optString("lastupdated")));
    }

    private Reply emailLog(Req r) {
        int code = r.qi("membercode", 0);
        JSONObject last = null;
        for (JSONObject row : b.store.table("emaillogs")) {
            boolean mine = code != 0 ? row.optInt("membercode") == code : row.optInt("userno") == r.user().optInt("userno");
            if (mine) last = row;
        }
        return Reply.ok(last == null ? null : Json.pick(last, "lastupdated", "emailaddress"));
    }

    private Reply updateMobile(Req r) {
        String n = r.q("mobileno").trim();
        if (!n.matches("0\\d{10}")) return Reply.error("Please enter an 11-digit mobile number that starts with 0.");
        JSONObject other = b.userByName(n);
        if (other != null && other != r.user()) return Reply.error("This mobile number is already registered.");
        Json.put(r.user(), "mobileno", n);
        JSONObject m = b.member(r.user().optInt("membercode"));
        if (m != null) Json.put(m, "mobile", n);
        return Reply.ok(Json.obj("message", "Your mobile number has been updated to " + n + "."));
    }

    private Reply changePassword(Req r) {
        JSONObject u = r.user();
        String old = r.field("password_old"), pw = r.field("password_new");
        if (!old.equals(u.optString("password"))) return Reply.error("The old password is incorrect.");
        if (pw.length() < 8 || pw.length() > 15) return Reply.error("The password must have 8 to 15 characters.");
        if (pw.equals(old)) return Reply.error("The new password must differ from the old one.");
        Json.put(u, "password", pw);
        Json.put(u, "passwordchanged", Json.now());
        return Reply.ok(Json.obj("message", "Your password has been changed."));
    }

    private Reply uploadPicture(Req r) {
        if (r.q("base64").trim().isEmpty()) return Reply.error("No image was received.");
        JSONObject f = b.saveFile(r.q("base64"), "profile" + r.user().optInt("userno") + ".jpg", "jpg");
        Json.put(r.user(), "photofile", f.optInt("fileid"));
        String url = b.photoUrl(r.user());
        Json.put(r.user(), "profileurl", url);
        JSONObject m = b.member(r.user().optInt("membercode"));
        if (m != null) Json.put(m, "profileurl", url);
        return Reply.ok(Json.obj("profileurl", url));
    }

    /** The latest picture the user uploaded, at their photo address. */
    private Reply picture(Req r) {
        JSONObject u = b.userByNo(r.qi("userno", 0));
        JSONObject f = u == null ? null : b.store.find("files", "fileid", u.optInt("photofile", -1));
        return f == null ? Reply.notFound(r.path) : Reply.file("image/jpeg", Base64.getDecoder().decode(f.optString("base64")));
    }

    /** members/bmi: the screen reads height, weight, heightmetric, weightmetric, bmiresult at the top level. */
    private Reply bmi(Req r) {
        JSONObject v = r.user().optJSONObject("bmi");
        JSONObject out = v == null ? Json.obj("height", 0, "weight", 0, "heightmetric", "cm", "weightmetric", "kg", "bmiresult", "")
                : Json.pick(v, "height", "weight", "heightmetric", "weightmetric", "bmiresult");
        return Reply.ok(out, out);
    }

    private Reply updateBmi(Req r) {
        if (r.qd("height", 0) <= 0 || r.qd("weight", 0) <= 0) return Reply.error("Please enter your height and weight.");
        JSONObject v = Json.obj("height", r.qd("height", 0), "weight", r.qd("weight", 0), "heightmetric", r.q("heightmetric"),
                "weightmetric", r.q("weightmetric"), "distancemetric", r.q("distancemetric"), "bmiresult", r.q("bmiresult"));
        Json.put(r.user(), "bmi", v);
        return Reply.ok(v);
    }

    /** The last onboarding step: the tracker user id is kept and the onboarding points are given once. */
    private Reply linkTrackerUser(Req r) {
        JSONObject u = r.user();
        String id = r.q("tictracuserid").trim();
        if (id.isEmpty()) return Reply.error("No tracker user id was received.");
        int points = u.optString("tictracuserid").isEmpty() ? 100 : 0;
        Json.put(u, "tictracuserid", id);
        Json.put(u, "profiletype", 1);
        Json.put(u, "points", u.optInt("points") + points);
        return Reply.ok(Json.obj("onboardingpoints", points, "points", u.optInt("points")));
    }

    private Reply removeAccount(Req r) {
        JSONObject u = r.user();
        b.store.remove("users", u);
        b.sessions.endAll(u);
        return Reply.ok(Json.obj("removed", true));
    }

    // ---- notifications ---------------------------------------------------------------------------

    private Reply notifications(Req r) {
        List<JSONObject> mine = b.store.where("notifications", "userno", r.user().optInt("userno"));
        List<JSONObject> out = new ArrayList<>();
        for (int i = mine.size() - 1; i >= 0; i--) {
            out.add(Json.pick(mine.get(i), "notificationcode", "notificationtype", "datenotified", "sourcecode", "seen", "notification"));
        }
        return Reply.ok(Json.arr(out));
    }

    private Reply notificationsSeen(Req r) {
        int n = 0;
        for (JSONObject row : b.store.where("notifications", "userno", r.user().optInt("userno"))) {
            if (!row.optBoolean("seen")) n++;
            Json.put(row, "seen", true);
        }
        return Reply.ok(Json.obj("updated", n));
    }

    /** Adds a notification for a user (types: CALL BACK REQUEST, REIMBURSEMENT CLAIM, REQUEST LOA, VEB ENROLLEE). */
    static void notify(Backend b, int userNo, String type, int sourceCode, String text) {
        b.store.insert("notifications", Json.obj("notificationcode", b.store.nextId(), "userno", userNo, "notificationtype", type,
                "datenotified", Json.now(), "sourcecode", sourceCode, "seen", false, "notification", text));
    }

    private static String pinTarget(JSONObject u) {
        return u.optString("mobileno").isEmpty() ? u.optString("emailaddress") : u.optString("mobileno");
    }

    private static String mask(String s) {
        if (s.length() < 5) return s;
        return s.substring(0, 4) + s.substring(4, s.length() - 2).replaceAll("[^@.]", "*") + s.substring(s.length() - 2);
    }

    static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.US);
    }
}
