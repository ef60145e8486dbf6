package app.config;

import org.json.JSONObject;

/**
 * The signed-in user, built from the "data" object of the portal's "me" answer. Missing keys
 * never throw: strings become "" and numbers 0. The screens read several values under more than
 * one name; each name is filled from the same key, and the setters keep them together.
 */
public class UserProfile {
    /** "userno", also read as userNumber, memberNo and avatarUrl (each is sent as userno). */
    public int userNo;
    public int userNumber;
    public int memberNo;
    public int avatarUrl;
    /** "membercode", also read as code and memberId. */
    public int memberCode;
    public int code;
    public int memberId;
    /** "principalcode". */
    public int principalCode;
    /** "tictracuserid": the user's id at the tracker API, also read as userCode. */
    public String userId;
    public String userCode;
    /** "username": the e-mail address or mobile number the user signs in with. */
    public String username;
    public String userName;
    public String contact;
    /** "password", as the server holds it (field-encoded). */
    public String password;
    /** "emailaddress". */
    public String email;
    public String emailAddress;
    /** "mobileno". */
    public String mobile;
    public String mobileNumber;
    public String contactNo;
    public String contactNumber;
    /** "points": the reward points. */
    public int points;
    /** "paymentstatus": 0 none, 1 active, 2 for approval; also read as status. */
    public int paymentStatus;
    public int status;
    /** "profiletype": 0 until the wellness onboarding is done; also read as wellnessStatus. */
    public int profileType;
    public int wellnessStatus;

    public UserProfile(JSONObject obj) {
        userNo = userNumber = memberNo = avatarUrl = obj.optInt("userno");
        memberCode = code = memberId = obj.optInt("membercode");
        principalCode = obj.optInt("principalcode");
        userId = userCode = obj.optString("tictracuserid");
        username = userName = contact = obj.optString("username");
        password = obj.optString("password");
        setEmail(obj.optString("emailaddress"));
        setMobile(obj.optString("mobileno"));
        points = obj.optInt("points");
        paymentStatus = status = obj.optInt("paymentstatus");
        profileType = wellnessStatus = obj.optInt("profiletype");
    }

    public void setEmail(String email) {
        this.email = emailAddress = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobileNumber = contactNo = contactNumber = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
