package app.data;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.w0_2;

import app.config.AppState;

import org.json.JSONObject;

/**
 * Member details, usually built from a JSON object. Every getX delegates to a short-named
 * accessor, so overriding the accessor also changes the getter.
 */
public class MemberInfo extends RealmObject implements w0_2 {

    private String memberNo;
    private String memberName;
    private String gender;
    private String birthDate;
    private String inceptionDate;
    private String coveredFrom;
    private String coveredTo;
    private String relation;
    private String enrolledAs;
    private String civilStatusName;
    private int age;
    private String companyName;
    private String principalName;
    private String statusInitial;
    private String memberCategoryDesc;
    private String memberCategory;
    private int memberCode;
    private int sourceCode;
    private String firstName;
    private String lastName;
    private String middleName;
    private String cardNumber;
    private String contractNo;
    private Boolean dental;

    /**
     * An instance made with no arguments keeps null in its string and Boolean fields and 0 in age,
     * memberCode and sourceCode until a setter assigns them.
     */
    public MemberInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getBirthDate() {
        return u();
    }

    public String getCivilStatusName() {
        return u1();
    }

    public String getCompanyName() {
        return q1();
    }

    public Boolean getDental() {
        return n1();
    }

    public String getFirstName() {
        return P();
    }

    public String getGender() {
        return v();
    }

    public String getLastName() {
        return A0();
    }

    public String getMemberCategory() {
        return B();
    }

    public String getMemberCategoryDesc() {
        return r1();
    }

    public int getMemberCode() {
        return e();
    }

    public String getMemberName() {
        return A();
    }

    public String getMemberNo() {
        return e0();
    }

    public String getMiddleName() {
        return R0();
    }

    /**
     * Context injection comes before the setters, so a proxy instance has its context when the
     * first field is written.
     */
    public MemberInfo(JSONObject jsonObj) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Only the category is trimmed. Every other string is stored as received, including
        // surrounding spaces. optString returns an empty string rather than null for a missing
        // key, so trim() gets a non-null value here.
        setMemberCategory(jsonObj.optString("membercategory").trim());
        setContractNo(jsonObj.optString("contractno"));
        // optBoolean gives false for a missing or non-boolean value. Dental is therefore never
        // null after this constructor, even though the field is a nullable Boolean.
        setDental(jsonObj.optBoolean("dental"));
        setFirstName(jsonObj.optString("firstname"));
        setLastName(jsonObj.optString("lastname"));
        setMiddleName(jsonObj.optString("middlename"));
        setCardNumber(jsonObj.optString("cardnumber"));
        setMemberNo(jsonObj.optString("memberno"));
        setMemberName(jsonObj.optString("membername"));
        setGender(jsonObj.optString("gender"));
        setBirthDate(jsonObj.optString("birthdate"));
        setInceptionDate(jsonObj.optString("inceptiondate"));
        setCoveredFrom(jsonObj.optString("coveredfrom"));
        setCoveredTo(jsonObj.optString("coveredto"));
        setRelation(jsonObj.optString("relation"));
        setEnrolledAs(jsonObj.optString("enrolledas"));
        setCivilStatusName(jsonObj.optString("civilstatusname"));
        setCompanyName(jsonObj.optString("companyname"));
        setPrincipalName(jsonObj.optString("principalname"));
        setStatusInitial(jsonObj.optString("statusinitial"));
        setMemberCategoryDesc(jsonObj.optString("membercategorydesc"));
        // optInt falls back to 0 when age or membercode is absent or cannot be read as a number. A
        // zero cannot be told apart from a real zero in the input.
        setAge(jsonObj.optInt("age"));
        setMemberCode(jsonObj.optInt("membercode"));
        // sourceCode is not read from the JSON. It takes whatever AppState.profile.memberCode holds
        // at the moment of construction, and later changes to that value do not reach existing
        // objects.
        setSourceCode(AppState.profile.memberCode);
    }

    /**
     * Several fields have no getX wrapper of their own name: sourceCode is read via A1, enrolledAs
     * via C, contractNo via J and getPolicyNo, cardNumber via c1, and relation via r and
     * getRelation.
     */
    @Override
    public String A() {
        return memberName;
    }

    @Override
    public String A0() {
        return lastName;
    }

    @Override
    public int A1() {
        return sourceCode;
    }

    @Override
    public String B() {
        return memberCategory;
    }

    @Override
    public String C() {
        return enrolledAs;
    }

    @Override
    public String G0() {
        return coveredTo;
    }

    @Override
    public String J() {
        return contractNo;
    }

    @Override
    public int O() {
        return age;
    }

    @Override
    public String P() {
        return firstName;
    }

    @Override
    public String R0() {
        return middleName;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCivilStatusName(String civilStatusName) {
        this.civilStatusName = civilStatusName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    @Override
    public String X() {
        return inceptionDate;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public void setCoveredFrom(String coveredFrom) {
        this.coveredFrom = coveredFrom;
    }

    public void setCoveredTo(String coveredTo) {
        this.coveredTo = coveredTo;
    }

    public void setDental(Boolean dental) {
        this.dental = dental;
    }

    public void setEnrolledAs(String enrolledAs) {
        this.enrolledAs = enrolledAs;
    }

    @Override
    public String c1() {
        return cardNumber;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String d1() {
        return statusInitial;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public int e() {
        return memberCode;
    }

    @Override
    public String e0() {
        return memberNo;
    }

    public void setInceptionDate(String inceptionDate) {
        this.inceptionDate = inceptionDate;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMemberCategory(String memberCategory) {
        this.memberCategory = memberCategory;
    }

    public void setMemberCategoryDesc(String memberCategoryDesc) {
        this.memberCategoryDesc = memberCategoryDesc;
    }

    public void setMemberCode(int memberCode) {
        this.memberCode = memberCode;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setMemberNo(String memberNo) {
        this.memberNo = memberNo;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    @Override
    public String m1() {
        return principalName;
    }

    public void setSourceCode(int sourceCode) {
        this.sourceCode = sourceCode;
    }

    @Override
    public Boolean n1() {
        return dental;
    }

    public void setPrincipalName(String principalName) {
        this.principalName = principalName;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setStatusInitial(String statusInitial) {
        this.statusInitial = statusInitial;
    }

    @Override
    public String q1() {
        return companyName;
    }

    @Override
    public String r() {
        return relation;
    }

    @Override
    public String r1() {
        return memberCategoryDesc;
    }

    @Override
    public String u() {
        return birthDate;
    }

    @Override
    public String u1() {
        return civilStatusName;
    }

    @Override
    public String v() {
        return gender;
    }

    @Override
    public String y0() {
        return coveredFrom;
    }

    /*
     * Names that the dependent lists and cards use: the full name is memberName ("LAST, FIRST"),
     * the display name firstName, the policy (certificate) number contractNo, and the HP card is
     * shown by the dependent's dental flag.
     */
    public int getAge() {
        return O();
    }

    public String getRelation() {
        return relation;
    }

    public String getFullName() {
        return memberName;
    }

    public String getDisplayName() {
        return app.util.AppUtils.formatValue("firstname", firstName);
    }

    public String getPolicyNo() {
        return contractNo;
    }

    public boolean isHpVisible() {
        return Boolean.TRUE.equals(dental);
    }
}
