package app.data;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.y0_2;

import java.util.Date;

/**
 * A billing entry. Each updateX forwards unchanged to setX, and each getX to its accessor, so both
 * paths meet at the same setter or accessor.
 */
public class BillingRecord extends RealmObject implements y0_2 {

    private Date date;
    private String reference;
    private String status;
    private String title;
    private int quantity;
    /**
     * amount is a nullable Double, so getAmount can return null. Unboxing it without a check
     * throws. quantity, paid and approved are primitives that default to 0 and false.
     */
    private Double amount;
    private String category;
    private String description;
    private String code;
    private String remarks;
    private String note;
    private boolean paid;
    private boolean approved;

    /**
     * Context injection runs only for managed proxy instances. A plain new instance skips it.
     */
    public BillingRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getNote() {
        return p0();
    }

    public String getRemarks() {
        return H0();
    }

    public Date getDate() {
        return U();
    }

    public Double getAmount() {
        return B0();
    }

    public String getCategory() {
        return w();
    }

    public String getDescription() {
        return t();
    }

    public String getStatus() {
        return v0();
    }

    public String getReference() {
        return p();
    }

    public String getTitle() {
        return g1();
    }

    public int getQuantity() {
        return a();
    }

    public String getCode() {
        return L();
    }

    public boolean isPaid() {
        return c();
    }

    public boolean isApproved() {
        return b();
    }

    /**
     * The update methods add no validation. A null string, a null amount or a negative quantity is
     * stored as given.
     */
    public void updateNote(String note) {
        setNote(note);
    }

    public void updateRemarks(String remarks) {
        setRemarks(remarks);
    }

    public void updatePaid(boolean paid) {
        setPaid(paid);
    }

    public void updateDate(Date date) {
        setDate(date);
    }

    public void updateAmount(Double amount) {
        setAmount(amount);
    }

    public void updateCategory(String category) {
        setCategory(category);
    }

    public void updateDescription(String description) {
        setDescription(description);
    }

    public void updateStatus(String status) {
        setStatus(status);
    }

    public void updateReference(String reference) {
        setReference(reference);
    }

    public void updateTitle(String title) {
        setTitle(title);
    }

    public void updateQuantity(int quantity) {
        setQuantity(quantity);
    }

    public void updateApproved(boolean approved) {
        setApproved(approved);
    }

    @Override
    public Double B0() {
        return amount;
    }

    @Override
    public String H0() {
        return remarks;
    }

    @Override
    public String L() {
        return code;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    @Override
    public Date U() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int a() {
        return quantity;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public boolean b() {
        return approved;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    @Override
    public boolean c() {
        return paid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String p() {
        return reference;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public String g1() {
        return title;
    }

    /**
     * j0 reads sequence, which is declared at the end of the class. Field position does not
     * matter: Java initialises it to 0 on a fresh instance.
     */
    @Override
    public int j0() {
        return sequence;
    }

    @Override
    public String p0() {
        return note;
    }

    @Override
    public String t() {
        return description;
    }

    @Override
    public String v0() {
        return status;
    }

    @Override
    public String w() {
        return category;
    }

    private int sequence;
}
