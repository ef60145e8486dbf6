package model;

import java.util.Date;

import app.data.Customer;
import app.data.MemberInfo;
import app.util.DateUtils;

/**
 * One person of the family lists: a dependent enrolled on the plan (MemberInfo, from MAS, keyed by
 * member number) or a dependent the user keeps on the device (Customer, keyed by its dependent
 * code, names stored encoded).
 */
public class MemberItem {

    private final boolean fromMas;
    private final String code;
    private final String firstName;
    private final String lastName;
    private final String middleName;
    private final String relationship;
    private final Date birthDate;
    private final String photoBase64;
    /** The first name as stored, which the family pickers keep in StringLists.names. */
    public final String name;

    public MemberItem(MemberInfo member) {
        this.fromMas = true;
        this.code = member.getMemberNo();
        this.firstName = member.getFirstName();
        this.lastName = member.getLastName();
        this.middleName = member.getMiddleName();
        this.relationship = member.getRelation();
        this.birthDate = DateUtils.parseIsoDateTime(member.getBirthDate());
        this.photoBase64 = null;
        this.name = this.firstName;
    }

    public MemberItem(Customer customer) {
        this.fromMas = false;
        this.code = customer.getLabel();
        this.firstName = customer.getEmail();
        this.lastName = customer.getPhone();
        this.middleName = customer.getCity();
        this.relationship = customer.getCountry();
        this.birthDate = customer.getBirthDate();
        this.photoBase64 = customer.getStreet();
        this.name = this.firstName;
    }

    public boolean isFromMas() {
        return fromMas;
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return code;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getRelationship() {
        return relationship;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public String getPhotoBase64() {
        return photoBase64;
    }

    public String getProfilePicture() {
        return photoBase64;
    }
}
