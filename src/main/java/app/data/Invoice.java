/*
 * Keeps an invoice's number, customer, issue, due and paid times, total, tax, currency, item
 * count, two status flags, memo, reference and notes as a Realm model object. Each getter returns
 * its realmGet$ accessor's result. Each setter hands its value to an assign method that writes the
 * private field. setMemberCode is the one setter that writes a field under another name, going
 * through assignTax. The constructor injects the object context only when the instance is a
 * RealmObjectProxy.
 */
package app.data;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_data_InvoiceRealmProxyInterface;

import java.util.Date;

/**
 * Realm model for an invoice.
 */
public class Invoice extends RealmObject implements app_data_InvoiceRealmProxyInterface {
    private String number;
    /**
     * customer is held as a String, not as a link to a Customer object. Nothing here ties it to
     * any other model.
     */
    private String customer;
    /**
     * issuedAt and paidAt are Date values while dueAt is a String. Due dates are therefore kept in
     * whatever text the caller passes and are not parsed or compared here.
     */
    private Date issuedAt;
    private String dueAt;
    /**
     * total, tax and itemCount are independent ints that start at 0. total is not computed from
     * tax or itemCount, so setTax(20) leaves total unchanged.
     */
    private int total;
    private int tax;
    /**
     * currency is free text with no check on its form or length.
     */
    private String currency;
    private int itemCount;
    private Date paidAt;
    /**
     * overdue and sent start false on a plain instance. overdue is stored as a flag, not worked
     * out from dueAt or paidAt.
     */
    private boolean overdue;
    private boolean sent;
    private String memo;
    private String reference;
    private String notes;

    /**
     * The instanceof check fails for a plain new Invoice(), so context injection runs only for a
     * RealmObjectProxy instance.
     */
    public Invoice() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public int realmGet$total() {
        return total;
    }

    public int getTotal() {
        return realmGet$total();
    }

    @Override
    public String realmGet$notes() {
        return notes;
    }

    public String getNotes() {
        return realmGet$notes();
    }

    @Override
    public int realmGet$itemCount() {
        return itemCount;
    }

    public int getItemCount() {
        return realmGet$itemCount();
    }

    @Override
    public Date realmGet$issuedAt() {
        return issuedAt;
    }

    public Date getIssuedAt() {
        return realmGet$issuedAt();
    }

    @Override
    public Date realmGet$paidAt() {
        return paidAt;
    }

    public Date getPaidAt() {
        return realmGet$paidAt();
    }

    @Override
    public String realmGet$dueAt() {
        return dueAt;
    }

    public String getDueAt() {
        return realmGet$dueAt();
    }

    @Override
    public String realmGet$memo() {
        return memo;
    }

    public String getMemo() {
        return realmGet$memo();
    }

    @Override
    public int realmGet$tax() {
        return tax;
    }

    public int getTax() {
        return realmGet$tax();
    }

    @Override
    public String realmGet$customer() {
        return customer;
    }

    public String getCustomer() {
        return realmGet$customer();
    }

    @Override
    public String realmGet$reference() {
        return reference;
    }

    public String getReference() {
        return realmGet$reference();
    }

    @Override
    public String realmGet$currency() {
        return currency;
    }

    public String getCurrency() {
        return realmGet$currency();
    }

    @Override
    public String realmGet$number() {
        return number;
    }

    public String getNumber() {
        return realmGet$number();
    }

    @Override
    public boolean realmGet$sent() {
        return sent;
    }

    public boolean isSent() {
        return realmGet$sent();
    }

    @Override
    public boolean realmGet$overdue() {
        return overdue;
    }

    public boolean isOverdue() {
        return realmGet$overdue();
    }

    /**
     * Setters do no validation. setTotal(-100) stores -100 through assignTotal.
     */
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

    /**
     * Each assign method is a single field store, so the last value written is the one getters
     * return.
     */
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
        // setMemberCode(42) sets tax to 42, replacing any earlier setTax value, and getTax() then
        // returns 42. Calling setTax afterwards replaces the member code in turn.
        assignTax(memberCode);
    }
}
