package app.data;

import io.realm.RealmObject;
import io.realm.i0_2;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm model for a customer. weight, score, active and vip are boxed, so each starts as null
 * rather than 0 or false; age is the only primitive field and starts at 0.
 */
public class Customer extends RealmObject implements i0_2 {
    private String title;
    private String label;
    /**
     * These String fields are public, so code that reads them directly gets the field and skips
     * any override of accessors such as w1() or h1().
     */
    public String email;
    private int age;
    public String phone;
    public String city;
    public String zip;
    public String country;
    public String street;
    Date birthDate;
    Double weight;
    Double score;
    String tag;
    String note;
    Boolean active;
    Boolean vip;
    Date joinedAt;

    /**
     * Only a RealmObjectProxy subclass has its context injected; a Customer made with new skips
     * this.
     */
    public Customer() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String x1() {
        return street;
    }

    public String getStreet() {
        return x1();
    }

    @Override
    public Date u() {
        return birthDate;
    }

    public Date getBirthDate() {
        return u();
    }

    @Override
    public String z1() {
        return note;
    }

    public String getNote() {
        return z1();
    }

    @Override
    public String V() {
        return tag;
    }

    public String getTag() {
        return V();
    }

    @Override
    public Date c0() {
        return joinedAt;
    }

    public Date getJoinedAt() {
        return c0();
    }

    /**
     * vip is a Boolean that stays null until set; putting it straight into an if or applying !
     * unboxes it and throws NullPointerException when it is null.
     */
    @Override
    public Boolean c() {
        return vip;
    }

    public Boolean getVip() {
        return c();
    }

    @Override
    public String v1() {
        return label;
    }

    public String getLabel() {
        return v1();
    }

    @Override
    public String w1() {
        return email;
    }

    public String getEmail() {
        return w1();
    }

    @Override
    public String v() {
        return zip;
    }

    public String getZip() {
        return v();
    }

    /**
     * score may be null; unboxing it to a double throws NullPointerException.
     */
    @Override
    public Double w0() {
        return score;
    }

    public Double getScore() {
        return w0();
    }

    @Override
    public String h1() {
        return phone;
    }

    public String getPhone() {
        return h1();
    }

    /**
     * age is read through a(), while the other fields also have a get method.
     */
    @Override
    public int a() {
        return age;
    }

    @Override
    public String e1() {
        return city;
    }

    public String getCity() {
        return e1();
    }

    @Override
    public String r() {
        return country;
    }

    public String getCountry() {
        return r();
    }

    @Override
    public Boolean b() {
        return active;
    }

    public Boolean getActive() {
        return b();
    }

    @Override
    public String i0() {
        return title;
    }

    public String getTitle() {
        return i0();
    }

    @Override
    public Double y() {
        return weight;
    }

    public Double getWeight() {
        return y();
    }

    public void setStreet(String street) {
        assignStreet(street);
    }

    public void setBirthDate(Date birthDate) {
        assignBirthDate(birthDate);
    }

    public void setJoinedAt(Date joinedAt) {
        assignJoinedAt(joinedAt);
    }

    public void setVip(Boolean vip) {
        assignVip(vip);
    }

    public void setLabel(String label) {
        assignLabel(label);
    }

    public void setEmail(String email) {
        assignEmail(email);
    }

    public void setZip(String zip) {
        assignZip(zip);
    }

    public void setScore(Double score) {
        assignScore(score);
    }

    public void setPhone(String phone) {
        assignPhone(phone);
    }

    public void setAge(int age) {
        assignAge(age);
    }

    public void setCity(String city) {
        assignCity(city);
    }

    public void setCountry(String country) {
        assignCountry(country);
    }

    public void setActive(Boolean active) {
        assignActive(active);
    }

    public void setTitle(String title) {
        assignTitle(title);
    }

    public void setWeight(Double weight) {
        assignWeight(weight);
    }

    public void assignStreet(String street) {
        this.street = street;
    }

    public void assignBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public void assignJoinedAt(Date joinedAt) {
        this.joinedAt = joinedAt;
    }

    public void assignLabel(String label) {
        this.label = label;
    }

    public void assignEmail(String email) {
        this.email = email;
    }

    public void assignZip(String zip) {
        this.zip = zip;
    }

    public void assignScore(Double score) {
        this.score = score;
    }

    public void assignVip(Boolean vip) {
        this.vip = vip;
    }

    public void assignActive(Boolean active) {
        this.active = active;
    }

    public void assignPhone(String phone) {
        this.phone = phone;
    }

    public void assignAge(int age) {
        this.age = age;
    }

    public void assignCity(String city) {
        this.city = city;
    }

    public void assignCountry(String country) {
        this.country = country;
    }

    public void assignTitle(String title) {
        this.title = title;
    }

    public void assignWeight(Double weight) {
        this.weight = weight;
    }
}
