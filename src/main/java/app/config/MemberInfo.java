/*
 * Builds a member record from a JSON object. Each field is filled from one key with optString,
 * optInt or optBoolean, so a missing key gives "", 0 or false rather than null or an exception.
 * After the direct reads, the constructor copies several values into alias fields, so the same
 * data can be reached by other names. Nothing is validated or converted; dates and codes stay as
 * the strings the server sent.
 */
package app.config;

import org.json.JSONObject;

public class MemberInfo {
    public String principalNo;
    public String memberCategory;
    public String memberCategoryDesc;
    public String regularPaymentMethod;
    public int memberCode;
    public String memberNo;
    public String memberName;
    public String gender;
    public String birthDate;
    public String inceptionDate;
    public String coveredFrom;
    public String coveredTo;
    public String memberType;
    public int classOrder;
    public String inactiveDate;
    public String enrolledAs;
    public int civilStatus;
    public int principalCivilStatus;
    public String civilStatusName;
    public String statusName;
    public String companyName;
    public int companyStatus;
    public String principalName;
    public String occupation;
    public String department;
    public String emailAddress;
    public String telephone;
    public String mobile;
    public String officePhone;
    public String officeFax;
    public String profileUrl;
    public int principalCode;
    public String policyNo;
    public String cardNumber;
    public String sobUrl;
    public int compCode;
    /**
     * dental and genWellness are boxed Booleans, but the constructor always sets them from
     * optBoolean, so they are never null after it; a missing key gives false.
     */
    public Boolean dental;
    public boolean telemedicine;
    public Boolean genWellness;
    public int vebPrepaidCompCode;
    public int vebCompCode;
    public String username;
    public String password;
    public String mobileNo;
    public String status;
    public String regCode;
    public String firstName;
    public String lastName;
    public String subscriptionName;
    public int planCode;
    public String effectivity;
    public String levelCode;
    public String expiry;
    public String vebRegularEffectivity;
    public String vebRegularExpiry;
    public String billingSchedule;
    public String vebPrepaidEffectivity;
    public String vebPrepaidExpiry;
    public String profilePicture;
    public String companyNameForPrint;
    // Values the screens read under other names: each is filled from the same key.
    public int memberId, id, code, type, mode, value, SELF, companyCode;
    public int regularCompCode, otherCompCode, sachetCompCode;
    public String memberNumber, name, fullName, middleName, altMemberCode, relationship;
    public String coverageStart, coverageEnd, photoUrl;
    public boolean loaValidationEnabled;

    public MemberInfo(JSONObject obj){
        // Only principalno, membercategory and companynameforprint are trimmed. optString gives ""
        // for a missing key, so trim never sees null.
        principalNo = obj.optString("principalno").trim();
        memberCategory = obj.optString("membercategory").trim();
        // The key is spelled membercategdesc, unlike the field; JSON keys must match exactly.
        memberCategoryDesc = obj.optString("membercategdesc");
        regularPaymentMethod = obj.optString("regularpaymentmethod");
        memberCode = obj.optInt("membercode");
        memberNo = obj.optString("memberno");
        memberName = obj.optString("membername");
        gender = obj.optString("gender");
        birthDate = obj.optString("birthdate");
        inceptionDate = obj.optString("inceptiondate");
        coveredFrom = obj.optString("coveredfrom");
        coveredTo = obj.optString("coveredto");
        memberType = obj.optString("membertype");
        classOrder = obj.optInt("classorder");
        inactiveDate = obj.optString("inactivedate");
        enrolledAs = obj.optString("enrolledas");
        civilStatus = obj.optInt("civilstatus");
        principalCivilStatus = obj.optInt("princivilstatus");
        civilStatusName = obj.optString("civilstatusname");
        statusName = obj.optString("statusname");
        companyName = obj.optString("companyname");
        companyStatus = obj.optInt("companystatus");
        principalName = obj.optString("principalname");
        occupation = obj.optString("occupation");
        department = obj.optString("department");
        emailAddress = obj.optString("emailaddress");
        telephone = obj.optString("telephone");
        mobile = obj.optString("mobile");
        officePhone = obj.optString("officephone");
        officeFax = obj.optString("officefax");
        profileUrl = obj.optString("profileurl");
        // Read with the camel-case key "principalCode", unlike the all-lowercase keys around it.
        // JSON keys are case-sensitive, so a payload that sends "principalcode" leaves this 0.
        principalCode = obj.optInt("principalCode");
        policyNo = obj.optString("policyno");
        cardNumber = obj.optString("cardnumber");
        sobUrl = obj.optString("soburl");
        compCode = obj.optInt("compcode");
        dental = obj.optBoolean("dental");
        telemedicine = obj.optBoolean("telemedicine");
        genWellness = obj.optBoolean("genwellness");
        vebPrepaidCompCode = obj.optInt("vebprepaidcompcode");
        vebCompCode = obj.optInt("vebcompcode");
        username = obj.optString("username");
        password = obj.optString("password");
        mobileNo = obj.optString("mobileno");
        status = obj.optString("status");
        regCode = obj.optString("regcode");
        firstName = obj.optString("firstname");
        lastName = obj.optString("lastname");
        subscriptionName = obj.optString("subscriptionname");
        planCode = obj.optInt("plancode");
        effectivity = obj.optString("effectivity");
        levelCode = obj.optString("levelcode");
        expiry = obj.optString("expiry");
        vebRegularEffectivity = obj.optString("vebregulareffectivity");
        vebRegularExpiry = obj.optString("vebregularexpiry");
        billingSchedule = obj.optString("billingschedule");
        vebPrepaidEffectivity = obj.optString("vebprepaideffectivity");
        vebPrepaidExpiry = obj.optString("vebprepaidexpiry");
        // The member's photo as Base64: "" until an upload sets it (the server sends only profileurl).
        profilePicture = "";
        companyNameForPrint = obj.optString("companynameforprint").trim();
        // The chained assignment gives all seven fields memberCode's value; for example,
        // membercode 1024 makes memberId, id, code, type, mode, value and SELF all 1024. They are
        // int copies, so a later change to memberCode doesn't reach them.
        memberId = id = code = type = mode = value = SELF = memberCode;
        companyCode = compCode;
        // regularCompCode copies vebCompCode, and otherCompCode and sachetCompCode both copy
        // vebPrepaidCompCode.
        regularCompCode = vebCompCode;
        otherCompCode = sachetCompCode = vebPrepaidCompCode;
        memberNumber = memberNo;
        name = fullName = memberName;
        // middleName takes principalName, and altMemberCode takes principalNo, which was already
        // trimmed above.
        middleName = principalName;
        altMemberCode = principalNo;
        // relationship and loavalidation are read only here; a missing loavalidation gives false.
        relationship = obj.optString("relationship");
        // These copy string references, so they equal coveredFrom, coveredTo and profileUrl when
        // the constructor finishes. Reassigning one field later does not change its partner.
        coverageStart = coveredFrom;
        coverageEnd = coveredTo;
        photoUrl = profileUrl;
        loaValidationEnabled = obj.optBoolean("loavalidation");

    }
}
