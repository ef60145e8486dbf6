/*
 * Keeps a customer's title, label, contact details, address parts, birth and join dates, age,
 * weight, score, tag, note and two yes-or-no flags as a Realm model object. Getters read through
 * the realmGet$ accessors and setters write through assign methods. Field access varies: some
 * fields are public, some package-private and some private. Code can therefore reach certain
 * values directly without either path. Boxed Double and Boolean fields let weight, score, active
 * and vip be null, whereas age is a primitive that starts at 0.
 */
package app.data;

import io.realm.RealmObject;
import io.realm.app_data_CustomerRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class Customer extends RealmObject implements app_data_CustomerRealmProxyInterface {
    /**
     * title and label are private, so they change only through setTitle, setLabel or the matching
     * assign methods.
     */
    private String title;
    private String label;
    /**
     * These String fields are public, so code that reads them directly gets the field and skips
     * any override of accessors such as realmGet$email() or realmGet$phone().
     */
    public String email;
    /**
     * age is a primitive int, so a customer whose age was never set reads as 0, not null.
     */
    private int age;
    public String phone;
    public String city;
    public String zip;
    public String country;
    public String street;
    /**
     * The fields from birthDate down have no access modifier. Any class in app.data can read or
     * write them directly, while code outside the package must use the getters and setters.
     */
    Date birthDate;
    /**
     * weight and score are boxed Double, so a never-set value reads back as null. Unboxing
     * getWeight() into a double then throws NullPointerException.
     */
    Double weight;
    Double score;
    String tag;
    String note;
    /**
     * active and vip are boxed Boolean with three states: null, true and false. A test such as if
     * (getVip()) throws NullPointerException when vip was never set.
     */
    Boolean active;
    Boolean vip;
    Date joinedAt;

    /**
     * Injects the object context only for a RealmObjectProxy instance. A plain new Customer()
     * leaves every field at its default: null for objects, 0 for age.
     */
    public Customer() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$street() {
        return street;
    }

    public String getStreet() {
        return realmGet$street();
    }

    @Override
    public Date realmGet$birthDate() {
        return birthDate;
    }

    public Date getBirthDate() {
        return realmGet$birthDate();
    }

    @Override
    public String realmGet$note() {
        return note;
    }

    public String getNote() {
        return realmGet$note();
    }

    @Override
    public String realmGet$tag() {
        return tag;
    }

    public String getTag() {
        return realmGet$tag();
    }

    @Override
    public Date realmGet$joinedAt() {
        return joinedAt;
    }

    public Date getJoinedAt() {
        return realmGet$joinedAt();
    }

    @Override
    public Boolean realmGet$vip() {
        return vip;
    }

    /**
     * Returns the Boolean object rather than a primitive, so a null vip reaches the caller
     * unchanged.
     */
    public Boolean getVip() {
        return realmGet$vip();
    }

    @Override
    public String realmGet$label() {
        return label;
    }

    public String getLabel() {
        return realmGet$label();
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    public String getEmail() {
        return realmGet$email();
    }

    @Override
    public String realmGet$zip() {
        return zip;
    }

    public String getZip() {
        return realmGet$zip();
    }

    @Override
    public Double realmGet$score() {
        return score;
    }

    public Double getScore() {
        return realmGet$score();
    }

    @Override
    public String realmGet$phone() {
        return phone;
    }

    public String getPhone() {
        return realmGet$phone();
    }

    /**
     * age is read through realmGet$age(), while the other fields also have a get method.
     */
    @Override
    public int realmGet$age() {
        return age;
    }

    @Override
    public String realmGet$city() {
        return city;
    }

    public String getCity() {
        return realmGet$city();
    }

    @Override
    public String realmGet$country() {
        return country;
    }

    public String getCountry() {
        return realmGet$country();
    }

    @Override
    public Boolean realmGet$active() {
        return active;
    }

    /**
     * Like getVip, returns a Boolean that may be null. Callers wanting a default must handle null
     * themselves, for example with Boolean.TRUE.equals(getActive()).
     */
    public Boolean getActive() {
        return realmGet$active();
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    public String getTitle() {
        return realmGet$title();
    }

    @Override
    public Double realmGet$weight() {
        return weight;
    }

    public Double getWeight() {
        return realmGet$weight();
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

    /**
     * setAge and assignAge are the only ways to change age from outside the class, since the field
     * is private.
     */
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

    /**
     * Each assign method stores its argument as is. Strings such as street, email or zip get no
     * trimming, format check or null check.
     */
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

    /**
     * On a plain instance, assignEmail and a direct write to the public email field set the same
     * field. Whichever runs last wins.
     */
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
