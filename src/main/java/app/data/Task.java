/*
 * Keeps a task's title, subtitle, level, sequence, owner, notes, code, due and closing dates,
 * total, description and two flags as a Realm model object. Setters forward to assign methods that
 * write each private field. Getters return the realmGet$ accessors' results; total and description
 * have no get method and are read only through their accessors. The constructor injects the object
 * context only for a RealmObjectProxy instance.
 */
package app.data;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_data_TaskRealmProxyInterface;

import java.util.Date;

/**
 * Realm model for a task. total and description are read through realmGet$total() and realmGet$description(), which come after the
 * assign methods. They return the same fields that assignTotal and assignDescription write.
 */
public class Task extends RealmObject implements app_data_TaskRealmProxyInterface {
    /**
     * title and subtitle are separate Strings. Setting one leaves the other null if it was never
     * set.
     */
    private String title;
    private String subtitle;
    /**
     * total, level and sequence are ints that start at 0, with no range checks in any setter.
     */
    private int total;
    private int level;
    private String code;
    /**
     * owner is a plain String, not a link to another model.
     */
    private String owner;
    /**
     * dueDate and closedDate are not compared here. A closedDate later than dueDate is stored
     * unchanged, and no flag update fills in closedDate.
     */
    private Date dueDate;
    private Date closedDate;
    /**
     * done and urgent are independent flags. Neither is derived from closedDate or dueDate.
     */
    private boolean done;
    private boolean urgent;
    private String notes;
    private int sequence;
    private String description;

    /**
     * A plain new Task() fails the instanceof check, so only a RealmObjectProxy instance has its
     * object context injected.
     */
    public Task() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    public String getTitle() {
        return realmGet$title();
    }

    @Override
    public String realmGet$subtitle() {
        return subtitle;
    }

    public String getSubtitle() {
        return realmGet$subtitle();
    }

    @Override
    public int realmGet$level() {
        return level;
    }

    public int getLevel() {
        return realmGet$level();
    }

    /**
     * dueDate and closedDate are null until set.
     */
    @Override
    public Date realmGet$dueDate() {
        return dueDate;
    }

    public Date getDueDate() {
        return realmGet$dueDate();
    }

    @Override
    public Date realmGet$closedDate() {
        return closedDate;
    }

    public Date getClosedDate() {
        return realmGet$closedDate();
    }

    @Override
    public int realmGet$sequence() {
        return sequence;
    }

    public int getSequence() {
        return realmGet$sequence();
    }

    @Override
    public String realmGet$owner() {
        return owner;
    }

    public String getOwner() {
        return realmGet$owner();
    }

    @Override
    public String realmGet$notes() {
        return notes;
    }

    public String getNotes() {
        return realmGet$notes();
    }

    @Override
    public String realmGet$code() {
        return code;
    }

    public String getCode() {
        return realmGet$code();
    }

    /**
     * done and urgent are false on a new plain Task.
     */
    @Override
    public boolean realmGet$done() {
        return done;
    }

    public boolean isDone() {
        return realmGet$done();
    }

    @Override
    public boolean realmGet$urgent() {
        return urgent;
    }

    public boolean isUrgent() {
        return realmGet$urgent();
    }

    public void setTitle(String title) {
        assignTitle(title);
    }

    public void setSubtitle(String subtitle) {
        assignSubtitle(subtitle);
    }

    public void setLevel(int level) {
        assignLevel(level);
    }

    /**
     * setDueDate stores the given Date reference. On a plain instance, later changes to that Date
     * object also change what getDueDate returns.
     */
    public void setDueDate(Date dueDate) {
        assignDueDate(dueDate);
    }

    public void setClosedDate(Date closedDate) {
        assignClosedDate(closedDate);
    }

    public void setSequence(int sequence) {
        assignSequence(sequence);
    }

    public void setOwner(String owner) {
        assignOwner(owner);
    }

    /**
     * setTotal(5) stores 5 through assignTotal, and realmGet$total() then returns 5 on a plain
     * instance.
     */
    public void setTotal(int total) {
        assignTotal(total);
    }

    public void setDescription(String description) {
        assignDescription(description);
    }

    public void setNotes(String notes) {
        assignNotes(notes);
    }

    public void setCode(String code) {
        assignCode(code);
    }

    /**
     * Each assign method is a single field store with no null check. assignTitle(null) makes
     * getTitle return null.
     */
    public void assignTitle(String title) {
        this.title = title;
    }

    public void assignSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void assignLevel(int level) {
        this.level = level;
    }

    public void assignDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void assignClosedDate(Date closedDate) {
        this.closedDate = closedDate;
    }

    public void assignSequence(int sequence) {
        this.sequence = sequence;
    }

    public void assignOwner(String owner) {
        this.owner = owner;
    }

    public void assignTotal(int total) {
        this.total = total;
    }

    public void assignDescription(String description) {
        this.description = description;
    }

    public void assignNotes(String notes) {
        this.notes = notes;
    }

    public void assignCode(String code) {
        this.code = code;
    }

    @Override
    public int realmGet$total() {
        return total;
    }

    /**
     * description is a field separate from notes. Setting one leaves the other unchanged.
     */
    @Override
    public String realmGet$description() {
        return description;
    }
}
