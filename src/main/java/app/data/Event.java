package app.data;

import io.realm.RealmObject;
import io.realm.e0_2;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm model for an event. Each get or is method calls its short accessor instead of reading the
 * field, so a subclass that overrides k(), d() and the rest controls what callers see.
 */
public class Event extends RealmObject implements e0_2 {
    private Date startDate;
    private Date endDate;
    private int duration;
    private int level;
    private int sequence;
    private String title;
    private String code;
    private int priority;
    private boolean active;
    private boolean visible;

    /**
     * The proxy check is false for an Event made with new, so nothing is injected; only a
     * RealmObjectProxy subclass gets its Realm context here.
     */
    public Event() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public Date k() {
        return startDate;
    }

    public Date getStartDate() {
        return k();
    }

    @Override
    public Date d() {
        return endDate;
    }

    public Date getEndDate() {
        return d();
    }

    @Override
    public int j() {
        return duration;
    }

    public int getDuration() {
        return j();
    }

    @Override
    public int h0() {
        return level;
    }

    public int getLevel() {
        return h0();
    }

    @Override
    public int a() {
        return sequence;
    }

    public int getSequence() {
        return a();
    }

    @Override
    public String g() {
        return title;
    }

    public String getTitle() {
        return g();
    }

    @Override
    public String D() {
        return code;
    }

    public String getCode() {
        return D();
    }

    @Override
    public int t1() {
        return priority;
    }

    public int getPriority() {
        return t1();
    }

    @Override
    public boolean c() {
        return active;
    }

    public boolean isActive() {
        return c();
    }

    @Override
    public boolean b() {
        return visible;
    }

    public boolean isVisible() {
        return b();
    }

    /**
     * Each setter only forwards to its assign method, which holds the single field write, with no
     * check on the value.
     */
    public void setStartDate(Date startDate) {
        assignStartDate(startDate);
    }

    public void setEndDate(Date endDate) {
        assignEndDate(endDate);
    }

    public void setActive(boolean active) {
        assignActive(active);
    }

    public void setDuration(int duration) {
        assignDuration(duration);
    }

    public void setLevel(int level) {
        assignLevel(level);
    }

    public void setSequence(int sequence) {
        assignSequence(sequence);
    }

    public void setTitle(String title) {
        assignTitle(title);
    }

    public void setVisible(boolean visible) {
        assignVisible(visible);
    }

    public void setCode(String code) {
        assignCode(code);
    }

    public void setPriority(int priority) {
        assignPriority(priority);
    }

    public void assignStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void assignEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void assignDuration(int duration) {
        this.duration = duration;
    }

    public void assignLevel(int level) {
        this.level = level;
    }

    public void assignActive(boolean active) {
        this.active = active;
    }

    public void assignVisible(boolean visible) {
        this.visible = visible;
    }

    public void assignSequence(int sequence) {
        this.sequence = sequence;
    }

    public void assignTitle(String title) {
        this.title = title;
    }

    public void assignCode(String code) {
        this.code = code;
    }

    public void assignPriority(int priority) {
        this.priority = priority;
    }
}
