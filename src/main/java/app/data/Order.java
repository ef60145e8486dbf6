/*
 * Keeps an order's amount, price, quantity, status, placement time, name, phone, address, comment
 * and shipped and paid flags as a Realm model object. Setters forward to assign methods that write
 * the private fields. Getters return the realmGet$ accessors' results. The constructor injects the
 * object context only for a RealmObjectProxy instance.
 */
package app.data;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_data_OrderRealmProxyInterface;

import java.util.Date;

/**
 * Realm model for an order.
 */
public class Order extends RealmObject implements app_data_OrderRealmProxyInterface {
    /**
     * amount, quantity and price are stored separately; amount is not computed as price times
     * quantity. After setPrice(250) and setQuantity(2), amount stays at whatever was set, 0 by
     * default.
     */
    private int amount;
    /**
     * status is a free String. No fixed set of values is checked here, so any text, or null, is
     * stored.
     */
    private String status;
    private int quantity;
    private String address;
    /**
     * placedAt is null until set and is not filled in when the object is created.
     */
    private Date placedAt;
    private String name;
    private String comment;
    /**
     * shipped and paid are independent flags that start false. Setting one never changes the
     * other.
     */
    private boolean shipped;
    private boolean paid;
    /**
     * phone, name and comment are stored as passed, with no format check, and stay null until set.
     */
    private String phone;
    private int price;

    /**
     * A plain new Order() fails the instanceof test, so only a RealmObjectProxy instance gets its
     * object context injected.
     */
    public Order() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public int realmGet$amount() {
        return amount;
    }

    public int getAmount() {
        return realmGet$amount();
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    public String getStatus() {
        return realmGet$status();
    }

    @Override
    public int realmGet$quantity() {
        return quantity;
    }

    public int getQuantity() {
        return realmGet$quantity();
    }

    @Override
    public Date realmGet$placedAt() {
        return placedAt;
    }

    public Date getPlacedAt() {
        return realmGet$placedAt();
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    public String getName() {
        return realmGet$name();
    }

    @Override
    public String realmGet$comment() {
        return comment;
    }

    public String getComment() {
        return realmGet$comment();
    }

    @Override
    public boolean realmGet$shipped() {
        return shipped;
    }

    public boolean isShipped() {
        return realmGet$shipped();
    }

    @Override
    public boolean realmGet$paid() {
        return paid;
    }

    public boolean isPaid() {
        return realmGet$paid();
    }

    @Override
    public String realmGet$phone() {
        return phone;
    }

    public String getPhone() {
        return realmGet$phone();
    }

    @Override
    public int realmGet$price() {
        return price;
    }

    public int getPrice() {
        return realmGet$price();
    }

    /**
     * setAmount does no check, so a negative amount is stored and read back unchanged.
     */
    public void setAmount(int amount) {
        assignAmount(amount);
    }

    public void setStatus(String status) {
        assignStatus(status);
    }

    public void setQuantity(int quantity) {
        assignQuantity(quantity);
    }

    public void setPlacedAt(Date placedAt) {
        assignPlacedAt(placedAt);
    }

    public void setShipped(boolean shipped) {
        assignShipped(shipped);
    }

    public void setName(String name) {
        assignName(name);
    }

    public void setComment(String comment) {
        assignComment(comment);
    }

    public void setPrice(int price) {
        assignPrice(price);
    }

    public void setAddress(String address) {
        assignAddress(address);
    }

    public void setPaid(boolean paid) {
        assignPaid(paid);
    }

    public void setPhone(String phone) {
        assignPhone(phone);
    }

    /**
     * Each assign method replaces its field outright. Calling assignQuantity(1) and then
     * assignQuantity(3) leaves quantity at 3.
     */
    public void assignAmount(int amount) {
        this.amount = amount;
    }

    public void assignStatus(String status) {
        this.status = status;
    }

    public void assignQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void assignPlacedAt(Date placedAt) {
        this.placedAt = placedAt;
    }

    public void assignName(String name) {
        this.name = name;
    }

    public void assignComment(String comment) {
        this.comment = comment;
    }

    public void assignShipped(boolean shipped) {
        this.shipped = shipped;
    }

    public void assignPaid(boolean paid) {
        this.paid = paid;
    }

    public void assignPrice(int price) {
        this.price = price;
    }

    public void assignAddress(String address) {
        this.address = address;
    }

    public void assignPhone(String phone) {
        this.phone = phone;
    }

    /**
     * address has a setter but is read only through realmGet$address(), while the other fields also have a get
     * method.
     */
    @Override
    public String realmGet$address() {
        return address;
    }
}
