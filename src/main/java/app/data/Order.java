package app.data;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.m0_2;

import java.util.Date;

/**
 * Realm model for an order. e() returns price and m() returns address. Task uses the same letters
 * for total and description, so a call to e() or m() reads a different field in each class.
 */
public class Order extends RealmObject implements m0_2 {
    private int amount;
    private String status;
    private int quantity;
    private String address;
    private Date placedAt;
    private String name;
    private String comment;
    private boolean shipped;
    private boolean paid;
    private String phone;
    private int price;

    /**
     * Only a RealmObjectProxy subclass gets its context injected; an Order made with new skips it.
     */
    public Order() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public int M() {
        return amount;
    }

    public int getAmount() {
        return M();
    }

    @Override
    public String d0() {
        return status;
    }

    public String getStatus() {
        return d0();
    }

    @Override
    public int l() {
        return quantity;
    }

    public int getQuantity() {
        return l();
    }

    @Override
    public Date i() {
        return placedAt;
    }

    public Date getPlacedAt() {
        return i();
    }

    @Override
    public String n() {
        return name;
    }

    public String getName() {
        return n();
    }

    @Override
    public String I0() {
        return comment;
    }

    public String getComment() {
        return I0();
    }

    @Override
    public boolean c() {
        return shipped;
    }

    public boolean isShipped() {
        return c();
    }

    @Override
    public boolean b() {
        return paid;
    }

    public boolean isPaid() {
        return b();
    }

    @Override
    public String Y() {
        return phone;
    }

    public String getPhone() {
        return Y();
    }

    /**
     * price and amount are separate ints, each 0 until set; nothing here derives either one from
     * quantity or from the other.
     */
    @Override
    public int e() {
        return price;
    }

    public int getPrice() {
        return e();
    }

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
     * address has a setter but is read only through m(), while the other fields also have a get
     * method.
     */
    @Override
    public String m() {
        return address;
    }
}
