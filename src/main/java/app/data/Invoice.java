package app.data;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.o0_2;

import java.util.Date;

/**
 * Realm model for an invoice. i() returns paidAt here, while in Task and Order the same letter
 * returns dueDate and placedAt.
 */
public class Invoice extends RealmObject implements o0_2 {
    private String number;
    private String customer;
    private Date issuedAt;
    /**
     * dueAt is held as a String, while issuedAt and paidAt are Date. Nothing here parses or checks
     * its text, so any string or null is stored.
     */
    private String dueAt;
    /**
     * total, tax and itemCount are ints, 0 until set. Nothing here ties total to tax or itemCount,
     * so each must be set on its own.
     */
    private int total;
    private int tax;
    private String currency;
    private int itemCount;
    private Date paidAt;
    private boolean overdue;
    private boolean sent;
    private String memo;
    private String reference;
    private String notes;

    /**
     * Context injection runs only for a RealmObjectProxy subclass; an Invoice made with new skips
     * it.
     */
    public Invoice() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public int l0() {
        return total;
    }

    public int getTotal() {
        return l0();
    }

    @Override
    public String i1() {
        return notes;
    }

    public String getNotes() {
        return i1();
    }

    @Override
    public int f1() {
        return itemCount;
    }

    public int getItemCount() {
        return f1();
    }

    @Override
    public Date q() {
        return issuedAt;
    }

    public Date getIssuedAt() {
        return q();
    }

    /**
     * Returns the Date reference held in paidAt, which is null until set; on a plain instance,
     * changing that Date changes the stored value too.
     */
    @Override
    public Date i() {
        return paidAt;
    }

    public Date getPaidAt() {
        return i();
    }

    @Override
    public String o() {
        return dueAt;
    }

    public String getDueAt() {
        return o();
    }

    @Override
    public String x() {
        return memo;
    }

    public String getMemo() {
        return x();
    }

    @Override
    public int e() {
        return tax;
    }

    public int getTax() {
        return e();
    }

    @Override
    public String m() {
        return customer;
    }

    public String getCustomer() {
        return m();
    }

    @Override
    public String l1() {
        return reference;
    }

    public String getReference() {
        return l1();
    }

    @Override
    public String S0() {
        return currency;
    }

    public String getCurrency() {
        return S0();
    }

    @Override
    public String Z0() {
        return number;
    }

    public String getNumber() {
        return Z0();
    }

    @Override
    public boolean h() {
        return sent;
    }

    public boolean isSent() {
        return h();
    }

    @Override
    public boolean f() {
        return overdue;
    }

    public boolean isOverdue() {
        return f();
    }

    public void setTotal(int total) {
        assignTotal(total);
    }

    public void setNotes(String notes) {
        assignNotes(notes);
    }

    public void setItemCount(int itemCount) {
        assignItemCount(itemCount);
    }

    public void setIssuedAt(Date issuedAt) {
        assignIssuedAt(issuedAt);
    }

    public void setPaidAt(Date paidAt) {
        assignPaidAt(paidAt);
    }

    public void setDueAt(String dueAt) {
        assignDueAt(dueAt);
    }

    public void setMemo(String memo) {
        assignMemo(memo);
    }

    public void setTax(int tax) {
        assignTax(tax);
    }

    public void setCustomer(String customer) {
        assignCustomer(customer);
    }

    public void setReference(String reference) {
        assignReference(reference);
    }

    public void setCurrency(String currency) {
        assignCurrency(currency);
    }

    public void setNumber(String number) {
        assignNumber(number);
    }

    public void assignTotal(int total) {
        this.total = total;
    }

    public void assignNotes(String notes) {
        this.notes = notes;
    }

    public void assignItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void assignIssuedAt(Date issuedAt) {
        this.issuedAt = issuedAt;
    }

    public void assignPaidAt(Date paidAt) {
        this.paidAt = paidAt;
    }

    public void assignDueAt(String dueAt) {
        this.dueAt = dueAt;
    }

    public void assignMemo(String memo) {
        this.memo = memo;
    }

    public void assignTax(int tax) {
        this.tax = tax;
    }

    public void assignCustomer(String customer) {
        this.customer = customer;
    }

    public void assignReference(String reference) {
        this.reference = reference;
    }

    public void assignCurrency(String currency) {
        this.currency = currency;
    }

    public void assignNumber(String number) {
        this.number = number;
    }

    /*
     * The member code of a visit note is held in tax.
     */
    public void setMemberCode(int memberCode) {
        assignTax(memberCode);
    }
}
