/*
 * Keeps an event's start and end dates, duration, level, sequence, priority, title, code and
 * active and visible flags as a Realm model object. Writes go from each setter to an assign method
 * that stores the private field. Reads return the field through the matching realmGet$ accessor.
 * The constructor injects the object context only for a RealmObjectProxy instance.
 */
package app.data;

import io.realm.RealmObject;
import io.realm.app_data_EventRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm model for an event. Each get or is method calls its accessor instead of reading the
 * field, so a subclass that overrides realmGet$startDate(), realmGet$endDate() and the rest controls what callers see.
 */
public class Event extends RealmObject implements app_data_EventRealmProxyInterface {
    /**
     * startDate and endDate are stored separately. Nothing here requires endDate to follow
     * startDate or derives duration from them, so a start at 10:00 and an end at 09:00 are both
     * kept as given.
     */
    private Date startDate;
    private Date endDate;
    /**
     * duration, level, sequence and priority start at 0 and accept any int, including negatives.
     */
    private int duration;
    private int level;
    private int sequence;
    /**
     * title and code are null until their setters run.
     */
    private String title;
    private String code;
    private int priority;
    /**
     * active and visible start false and are independent of each other.
     */
    private boolean active;
    private boolean visible;

    /**
     * For a plain new Event() the instanceof check fails and nothing runs, leaving every field at
     * its default.
     */
    public Event() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public Date realmGet$startDate() {
        return startDate;
    }

    public Date getStartDate() {
        return realmGet$startDate();
    }

    @Override
    public Date realmGet$endDate() {
        return endDate;
    }

    public Date getEndDate() {
        return realmGet$endDate();
    }

    @Override
    public int realmGet$duration() {
        return duration;
    }

    public int getDuration() {
        return realmGet$duration();
    }

    @Override
    public int realmGet$level() {
        return level;
    }

    public int getLevel() {
        return realmGet$level();
    }

    @Override
    public int realmGet$sequence() {
        return sequence;
    }

    public int getSequence() {
        return realmGet$sequence();
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    public String getTitle() {
        return realmGet$title();
    }

    @Override
    public String realmGet$code() {
        return code;
    }

    public String getCode() {
        return realmGet$code();
    }

    @Override
    public int realmGet$priority() {
        return priority;
    }

    public int getPriority() {
        return realmGet$priority();
    }

    @Override
    public boolean realmGet$active() {
        return active;
    }

    public boolean isActive() {
        return realmGet$active();
    }

    @Override
    public boolean realmGet$visible() {
        return visible;
    }

    public boolean isVisible() {
        return realmGet$visible();
    }

    /**
     * setStartDate does not touch endDate or duration. Callers that need them consistent must set
     * each one.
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

    /**
     * setPriority(3) stores 3 via assignPriority, and getPriority then returns 3 through
     * realmGet$priority on a plain instance.
     */
    public void setPriority(int priority) {
        assignPriority(priority);
    }

    /**
     * Assign methods store the argument directly, so assignStartDate(null) makes getStartDate
     * return null on a plain instance.
     */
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
