/*
 * Holds a contact-shaped Realm record whose fields are also reused under role names for a doctor's
 * consultation. The contact getters read through the realmGet$ accessors, while the role getters
 * and setters read and write the fields directly. Several role getters are aliases of one field,
 * so one setter changes several names at once: setConsultCode changes getConsultCode,
 * getVisitCode, getCode and getTitle together. Every write stores the value as given, with no
 * validation or trimming.
 */
package app.data;

import io.realm.RealmObject;
import io.realm.app_data_ContactRecordRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class ContactRecord extends RealmObject implements app_data_ContactRecordRealmProxyInterface {

    /**
     * contactName has no updateX wrapper here. realmGet$contactName and getConsultCode are its read paths.
     */
    private String contactName;
    private String street;
    private String city;
    private String country;
    private String phone;
    private String mobile;
    private String fax;
    private String email;
    private String website;
    /**
     * A primitive int, so an unset postal code, or member code, reads back as 0 rather than null.
     */
    private int postalCode;
    /**
     * The date setters store the caller's Date reference itself, so mutating that Date later also
     * changes the value this record holds.
     */
    private Date birthDate;
    private Date updated;
    /**
     * Both flags start false on a new instance, so a fresh consultation reads as unsynced and not
     * deleted until setSynced or setDeleted runs.
     */
    private boolean verified;
    private boolean preferred;

    /**
     * Only a Realm-generated proxy subclass passes the instanceof check and gets its object
     * context injected. An instance made with new skips the branch and starts with null
     * references, 0 and false.
     */
    public ContactRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getStreet() {
        return realmGet$street();
    }

    public Date getBirthDate() {
        return realmGet$birthDate();
    }

    public Date getUpdated() {
        return realmGet$updated();
    }

    public String getCountry() {
        return realmGet$country();
    }

    public String getPhone() {
        return realmGet$phone();
    }

    public String getWebsite() {
        return realmGet$website();
    }

    public String getEmail() {
        return realmGet$email();
    }

    public int getPostalCode() {
        return realmGet$postalCode();
    }

    public String getMobile() {
        return realmGet$mobile();
    }

    public String getFax() {
        return realmGet$fax();
    }

    public String getCity() {
        return realmGet$city();
    }

    public boolean isPreferred() {
        return realmGet$preferred();
    }

    public boolean isVerified() {
        return realmGet$verified();
    }

    /**
     * Each updateX only forwards to its setX, so both paths store the value unchanged. The
     * consultation names have no updateX counterparts.
     */
    public void updateStreet(String street) {
        setStreet(street);
    }

    public void updateBirthDate(Date birthDate) {
        setBirthDate(birthDate);
    }

    public void updateUpdated(Date updated) {
        setUpdated(updated);
    }

    public void updateCountry(String country) {
        setCountry(country);
    }

    public void updatePhone(String phone) {
        setPhone(phone);
    }

    public void updateWebsite(String website) {
        setWebsite(website);
    }

    public void updateEmail(String email) {
        setEmail(email);
    }

    public void updatePreferred(boolean preferred) {
        setPreferred(preferred);
    }

    public void updateVerified(boolean verified) {
        setVerified(verified);
    }

    public void updatePostalCode(int postalCode) {
        setPostalCode(postalCode);
    }

    public void updateMobile(String mobile) {
        setMobile(mobile);
    }

    public void updateFax(String fax) {
        setFax(fax);
    }

    public void updateCity(String city) {
        setCity(city);
    }

    /**
     * On a plain instance each realmGet$ accessor returns its raw field. The contact getters above
     * call these accessors, so an override of an accessor changes the matching getX but not the
     * role getters below, which read fields directly.
     */
    @Override
    public String realmGet$city() {
        return city;
    }

    @Override
    public String realmGet$contactName() {
        return contactName;
    }

    @Override
    public String realmGet$country() {
        return country;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    @Override
    public String realmGet$mobile() {
        return mobile;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setPostalCode(int postalCode) {
        this.postalCode = postalCode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public int realmGet$postalCode() {
        return postalCode;
    }

    @Override
    public boolean realmGet$verified() {
        return verified;
    }

    @Override
    public boolean realmGet$preferred() {
        return preferred;
    }

    @Override
    public Date realmGet$updated() {
        return updated;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$street() {
        return street;
    }

    @Override
    public String realmGet$phone() {
        return phone;
    }

    @Override
    public Date realmGet$birthDate() {
        return birthDate;
    }

    @Override
    public String realmGet$fax() {
        return fax;
    }

    @Override
    public String realmGet$website() {
        return website;
    }

    /*
     * The doctor's journal keeps a visit (consultation) here and names the values by their role.
     * Each is held in an existing field: the consult code in contactName (the notes, images and
     * audio of the visit point at it), the member code in postalCode, the doctor code in mobile, the
     * doctor name in phone, the hospital (specialty) in city, the specialization in fax, the reason
     * in website, the family member ids in country, the consult date in birthDate, the date written
     * in updated, the synced flag in verified and the deleted flag in preferred. street holds the
     * remarks text, which the notes, images and audio read back as a number (empty for 0).
     */
    public String getConsultCode() {
        // getVisitCode, getCode and getTitle return this same field, so all four always agree.
        return contactName;
    }

    public String getVisitCode() {
        return contactName;
    }

    public String getCode() {
        return contactName;
    }

    public String getTitle() {
        return contactName;
    }

    public void setConsultCode(String consultCode) {
        this.contactName = consultCode;
    }

    /**
     * Writes postalCode, so setPostalCode or updatePostalCode overwrites the member code, and the
     * other way round.
     */
    public void setMemberCode(int memberCode) {
        this.postalCode = memberCode;
    }

    public String getDoctorCode() {
        return mobile;
    }

    /**
     * A second name for mobile. It returns the same value as getDoctorCode and getMobile.
     */
    public String getReference() {
        return mobile;
    }

    public void setDoctorCode(String doctorCode) {
        this.mobile = doctorCode;
    }

    public String getDoctorName() {
        return phone;
    }

    public void setDoctorName(String doctorName) {
        this.phone = doctorName;
    }

    public String getSpecialty() {
        return city;
    }

    /**
     * Also returns city. For example, after setSpecialty("Cardiology"), both getSpecialty() and
     * getCurrency() return "Cardiology".
     */
    public String getCurrency() {
        return city;
    }

    public void setSpecialty(String specialty) {
        this.city = specialty;
    }

    public String getSpecialization() {
        return fax;
    }

    /**
     * Writes fax, which getSpecialization and getFax read back.
     */
    public void setDoctorDescription(String doctorDescription) {
        this.fax = doctorDescription;
    }

    public String getReason() {
        return website;
    }

    /**
     * Same field as getReason and getWebsite.
     */
    public String getMemo() {
        return website;
    }

    public void setReason(String reason) {
        this.website = reason;
    }

    public String getFamilyMember() {
        return country;
    }

    /**
     * Identical to getFamilyMember. Both return the stored string as is, without splitting it.
     */
    public String getFamilyMembers() {
        return country;
    }

    public void setFamilyMember(String familyMember) {
        this.country = familyMember;
    }

    public Date getConsultDate() {
        return birthDate;
    }

    /**
     * Returns the consult date, the same value as getConsultDate and getBirthDate.
     */
    public Date getIssuedAt() {
        return birthDate;
    }

    public void setConsultDate(Date consultDate) {
        this.birthDate = consultDate;
    }

    /**
     * Writes updated, not birthDate, so it leaves getConsultDate and getIssuedAt unchanged. The
     * value is read back through getUpdated.
     */
    public void setVisitDate(Date visitDate) {
        this.updated = visitDate;
    }

    /**
     * getTotal, getQuantity and isUrgent all return the street text unchanged. isUrgent returns
     * that String, not a boolean.
     */
    public String getTotal() {
        return street;
    }

    public String getQuantity() {
        return street;
    }

    public String isUrgent() {
        return street;
    }

    /**
     * Writes street, so getStreet, getTotal, getQuantity and isUrgent all return the new text.
     */
    public void setRemarks(String remarks) {
        this.street = remarks;
    }

    /**
     * Writes verified, which isVerified reads.
     */
    public void setSynced(boolean synced) {
        this.verified = synced;
    }

    /**
     * Writes preferred, which isPreferred reads.
     */
    public void setDeleted(boolean deleted) {
        this.preferred = deleted;
    }
}
