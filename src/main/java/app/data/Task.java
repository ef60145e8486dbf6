package app.data;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.k0_2;

import java.util.Date;

/**
 * Realm model for a task. total and description are read through e() and m(), which come after the
 * assign methods. They return the same fields that assignTotal and assignDescription write.
 */
public class Task extends RealmObject implements k0_2 {
    private String title;
    private String subtitle;
    private int total;
    private int level;
    private String code;
    private String owner;
    private Date dueDate;
    private Date closedDate;
    private boolean done;
    private boolean urgent;
    private String notes;
    private int sequence;
    private String description;

    /**
     * Context injection happens only for a RealmObjectProxy subclass; a Task made with new skips
     * it.
     */
    public Task() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String F0() {
        return title;
    }

    public String getTitle() {
        return F0();
    }

    @Override
    public String J0() {
        return subtitle;
    }

    public String getSubtitle() {
        return J0();
    }

    @Override
    public int l() {
        return level;
    }

    public int getLevel() {
        return l();
    }

    /**
     * i() returns dueDate here and p1() returns closedDate; both are null until set.
     */
    @Override
    public Date i() {
        return dueDate;
    }

    public Date getDueDate() {
        return i();
    }

    @Override
    public Date p1() {
        return closedDate;
    }

    public Date getClosedDate() {
        return p1();
    }

    @Override
    public int n() {
        return sequence;
    }

    public int getSequence() {
        return n();
    }

    @Override
    public String f0() {
        return owner;
    }

    public String getOwner() {
        return f0();
    }

    @Override
    public String m0() {
        return notes;
    }

    public String getNotes() {
        return m0();
    }

    @Override
    public String G() {
        return code;
    }

    public String getCode() {
        return G();
    }

    /**
     * h() is done and f() is urgent; both are false on a new plain Task.
     */
    @Override
    public boolean h() {
        return done;
    }

    public boolean isDone() {
        return h();
    }

    @Override
    public boolean f() {
        return urgent;
    }

    public boolean isUrgent() {
        return f();
    }

    /**
     * Setters forward to assign methods without checks, so null Strings and any int are stored as
     * given.
     */
    public void setTitle(String title) {
        assignTitle(title);
    }

    public void setSubtitle(String subtitle) {
        assignSubtitle(subtitle);
    }

    public void setLevel(int level) {
        assignLevel(level);
    }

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
    public int e() {
        return total;
    }

    @Override
    public String m() {
        return description;
    }
}
