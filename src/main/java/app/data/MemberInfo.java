/*
 * Holds one member's details as a Realm object. It is filled either field by field through the
 * setters, or all at once by the JSONObject constructor, which copies each key into its field and
 * stamps sourceCode from AppState.profile. Most getters go through the realmGet$ accessors.
 * getRelation, getFullName, getPolicyNo and isHpVisible read fields directly, and getDisplayName
 * passes firstName through AppUtils.formatValue. Dates stay as the strings the JSON held and are
 * never parsed.
 */
package app.data;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_data_MemberInfoRealmProxyInterface;

import app.config.AppState;

import org.json.JSONObject;

/**
 * Member details, usually built from a JSON object. Every getX delegates to its realmGet$
 * accessor, so overriding the accessor also changes the getter.
 */
public class MemberInfo extends RealmObject implements app_data_MemberInfoRealmProxyInterface {

    private String memberNo;
    private String memberName;
    private String gender;
    /**
     * birthDate, inceptionDate, coveredFrom and coveredTo are plain strings, stored exactly as
     * given, with no date parsing or format check.
     */
    private String birthDate;
    private String inceptionDate;
    private String coveredFrom;
    private String coveredTo;
    private String relation;
    private String enrolledAs;
    private String civilStatusName;
    /**
     * The int fields default to 0, and the JSON constructor fills age and memberCode with 0 when
     * their keys are missing, so 0 cannot be told apart from an absent value.
     */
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
    /**
     * A nullable Boolean. The JSON constructor always sets true or false, but a no-arg instance
     * leaves it null until setDental runs. getDental can therefore return null, while isHpVisible
     * turns null into false.
     */
    private Boolean dental;

    /**
     * Only a Realm-generated proxy subclass takes this branch. An instance made with new stays
     * unmanaged, with null strings, 0 ints and a null dental.
     */
    public MemberInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getBirthDate() {
        return realmGet$birthDate();
    }

    public String getCivilStatusName() {
        return realmGet$civilStatusName();
    }

    public String getCompanyName() {
        return realmGet$companyName();
    }

    public Boolean getDental() {
        return realmGet$dental();
    }

    public String getFirstName() {
        return realmGet$firstName();
    }

    public String getGender() {
        return realmGet$gender();
    }

    public String getLastName() {
        return realmGet$lastName();
    }

    public String getMemberCategory() {
        return realmGet$memberCategory();
    }

    public String getMemberCategoryDesc() {
        return realmGet$memberCategoryDesc();
    }

    public int getMemberCode() {
        return realmGet$memberCode();
    }

    public String getMemberName() {
        return realmGet$memberName();
    }

    public String getMemberNo() {
        return realmGet$memberNo();
    }

    public String getMiddleName() {
        return realmGet$middleName();
    }

    /**
     * Uses org.json's opt methods, so a missing key gives an empty string, 0 or false and never
     * throws. A null jsonObj throws NullPointerException at the first opt call.
     */
    public MemberInfo(JSONObject jsonObj) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Only membercategory is trimmed. Every other string keeps any surrounding spaces the JSON
        // had. Trimming follows optString, so a missing key still gives an empty string rather
        // than throwing.
        setMemberCategory(jsonObj.optString("membercategory").trim());
        setContractNo(jsonObj.optString("contractno"));
        // optBoolean gives false for a missing key, so the JSON path never leaves dental null.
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
        // optInt returns 0 when the key is absent. For example, a JSON object without "age"
        // produces getAge() == 0.
        setAge(jsonObj.optInt("age"));
        // AppState.profile is dereferenced right after this line, so it must be set before any
        // MemberInfo is built from JSON, or the constructor throws NullPointerException.
        setMemberCode(jsonObj.optInt("membercode"));
        // sourceCode is not read from the JSON. It takes whatever AppState.profile.memberCode holds
        // at the moment of construction, and later changes to that value do not reach existing
        // objects.
        setSourceCode(AppState.profile.memberCode);
    }

    /**
     * Several fields have no getX wrapper of their own name: sourceCode is read via
     * realmGet$sourceCode, enrolledAs via realmGet$enrolledAs, contractNo via realmGet$contractNo
     * and getPolicyNo, cardNumber via realmGet$cardNumber, and relation via realmGet$relation and
     * getRelation.
     */
    @Override
    public String realmGet$memberName() {
        return memberName;
    }

    @Override
    public String realmGet$lastName() {
        return lastName;
    }

    @Override
    public int realmGet$sourceCode() {
        return sourceCode;
    }

    @Override
    public String realmGet$memberCategory() {
        return memberCategory;
    }

    @Override
    public String realmGet$enrolledAs() {
        return enrolledAs;
    }

    @Override
    public String realmGet$coveredTo() {
        return coveredTo;
    }

    @Override
    public String realmGet$contractNo() {
        return contractNo;
    }

    @Override
    public int realmGet$age() {
        return age;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public String realmGet$middleName() {
        return middleName;
    }

    /**
     * The setters assign fields directly, with no trimming or null checks. Only the JSON
     * constructor trims, and only memberCategory.
     */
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
    public String realmGet$inceptionDate() {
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

    /**
     * Accepts null. Then getDental returns null and isHpVisible returns false.
     */
    public void setDental(Boolean dental) {
        this.dental = dental;
    }

    public void setEnrolledAs(String enrolledAs) {
        this.enrolledAs = enrolledAs;
    }

    @Override
    public String realmGet$cardNumber() {
        return cardNumber;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String realmGet$statusInitial() {
        return statusInitial;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public int realmGet$memberCode() {
        return memberCode;
    }

    @Override
    public String realmGet$memberNo() {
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
    public String realmGet$principalName() {
        return principalName;
    }

    /**
     * Lets a caller replace the profile code stamped at construction with any int.
     */
    public void setSourceCode(int sourceCode) {
        this.sourceCode = sourceCode;
    }

    @Override
    public Boolean realmGet$dental() {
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
    public String realmGet$companyName() {
        return companyName;
    }

    @Override
    public String realmGet$relation() {
        return relation;
    }

    @Override
    public String realmGet$memberCategoryDesc() {
        return memberCategoryDesc;
    }

    @Override
    public String realmGet$birthDate() {
        return birthDate;
    }

    @Override
    public String realmGet$civilStatusName() {
        return civilStatusName;
    }

    @Override
    public String realmGet$gender() {
        return gender;
    }

    @Override
    public String realmGet$coveredFrom() {
        return coveredFrom;
    }

    /*
     * Names that the dependent lists and cards use: the full name is memberName ("LAST, FIRST"),
     * the display name firstName, the policy (certificate) number contractNo, and the HP card is
     * shown by the dependent's dental flag.
     */
    public int getAge() {
        // Goes through realmGet$age, unlike the other getters in this group.
        return realmGet$age();
    }

    public String getRelation() {
        // Reads the field directly rather than through realmGet$relation, as getFullName and
        // getPolicyNo also do.
        return relation;
    }

    public String getFullName() {
        // memberName is returned as stored, untrimmed when it came from JSON.
        return memberName;
    }

    public String getDisplayName() {
        // Returns whatever AppUtils.formatValue produces for the key "firstname" and the stored
        // first name. Nothing is trimmed or null-checked here.
        return app.util.AppUtils.formatValue("firstname", firstName);
    }

    public String getPolicyNo() {
        // Same field that realmGet$contractNo returns on a plain instance.
        return contractNo;
    }

    public boolean isHpVisible() {
        // Boolean.TRUE.equals avoids unboxing a null: null and false both give false, and only
        // true gives true.
        return Boolean.TRUE.equals(dental);
    }
}
