package app.data;

import io.realm.RealmObject;
import io.realm.i1_2;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * A scheduled slot with a date range, hours and a day name. Nothing here checks that startHour is
 * below endHour or that startDate precedes endDate.
 */
public class ScheduleRecord extends RealmObject implements i1_2 {

    private Date startDate;
    private Date endDate;
    private String title;
    private String room;
    private String dayName;
    /**
     * startHour and endHour are unbounded ints that default to 0. The setters enforce no hour
     * range.
     */
    private int startHour;
    private int endHour;
    private boolean recurring;
    private boolean cancelled;

    /**
     * Context injection runs only for managed proxy instances.
     */
    public ScheduleRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * getEndDate reads through d and getStartDate through q0. getEndHour uses a, a name other
     * record classes use for different fields.
     */
    public Date getEndDate() {
        return d();
    }

    public Date getStartDate() {
        return q0();
    }

    public int getStartHour() {
        return j();
    }

    public int getEndHour() {
        return a();
    }

    public String getRoom() {
        return g();
    }

    public String getTitle() {
        return Z();
    }

    public String getDayName() {
        return y();
    }

    /**
     * cancelled and recurring are independent flags. Both default to false, and nothing here links
     * one to the other.
     */
    public boolean isCancelled() {
        return h();
    }

    public boolean isRecurring() {
        return f();
    }

    public void updateEndDate(Date endDate) {
        setEndDate(endDate);
    }

    public void updateStartDate(Date startDate) {
        setStartDate(startDate);
    }

    public void updateStartHour(int startHour) {
        setStartHour(startHour);
    }

    public void updateCancelled(boolean cancelled) {
        setCancelled(cancelled);
    }

    public void updateRecurring(boolean recurring) {
        setRecurring(recurring);
    }

    public void updateEndHour(int endHour) {
        setEndHour(endHour);
    }

    public void updateRoom(String room) {
        setRoom(room);
    }

    public void updateTitle(String title) {
        setTitle(title);
    }

    public void updateDayName(String dayName) {
        setDayName(dayName);
    }

    @Override
    public String Z() {
        return title;
    }

    @Override
    public int a() {
        return endHour;
    }

    @Override
    public Date d() {
        return endDate;
    }

    @Override
    public boolean f() {
        return recurring;
    }

    @Override
    public String g() {
        return room;
    }

    @Override
    public boolean h() {
        return cancelled;
    }

    @Override
    public int j() {
        return startHour;
    }

    @Override
    public Date q0() {
        return startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    @Override
    public String y() {
        return dayName;
    }

    /*
     * A weight reading, named by its role on the weight screens. Each value is held in an existing
     * field: the member code in endHour, the meal code in startHour, the sync code in title, the
     * weight (as text) in room, the remarks in dayName, the date measured in startDate, the date
     * written in endDate, the synced flag in recurring and the deleted flag in cancelled.
     */
    public void setMemberCode(int memberCode) {
        this.endHour = memberCode;
    }

    public void setMealCode(int mealCode) {
        this.startHour = mealCode;
    }

    public String getSyncCode() {
        return Z();
    }

    public void setSyncCode(String syncCode) {
        this.title = syncCode;
    }

    public String getWeight() {
        return g();
    }

    public void setWeightValue(String weightValue) {
        this.room = weightValue;
    }

    public String getRemarks() {
        return y();
    }

    public void setRemarks(String remarks) {
        this.dayName = remarks;
    }

    public Date getDateMeasured() {
        return q0();
    }

    public void setDateMeasured(Date dateMeasured) {
        this.startDate = dateMeasured;
    }

    public void setCreatedAt(Date createdAt) {
        this.endDate = createdAt;
    }

    public void setSynced(boolean synced) {
        this.recurring = synced;
    }

    public void setDeleted(boolean deleted) {
        this.cancelled = deleted;
    }
}
