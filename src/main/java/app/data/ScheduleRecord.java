/*
 * Stores a schedule-shaped Realm record whose fields are also reused under weight-reading names.
 * The schedule getters and updateX methods route through the realmGet$ accessors and setX, and the
 * weight getters getSyncCode, getWeight, getRemarks and getDateMeasured also read through the
 * accessors. The weight setters assign fields directly. Each weight name shares a field with a
 * schedule name, so a write under either name is seen under both.
 */
package app.data;

import io.realm.RealmObject;
import io.realm.app_data_ScheduleRecordRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class ScheduleRecord extends RealmObject implements app_data_ScheduleRecordRealmProxyInterface {

    private Date startDate;
    private Date endDate;
    private String title;
    private String room;
    private String dayName;
    /**
     * The hours have no range check: setStartHour(99) or setMealCode(-1) is stored as given, and
     * an unset value reads 0.
     */
    private int startHour;
    private int endHour;
    /**
     * Both flags start false, so a new weight reading is unsynced and not deleted until setSynced
     * or setDeleted runs.
     */
    private boolean recurring;
    private boolean cancelled;

    /**
     * Only a Realm-generated proxy subclass takes this branch. An instance made with new is
     * unmanaged and starts with null, 0 and false.
     */
    public ScheduleRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * getEndDate reads through realmGet$endDate and getStartDate through realmGet$startDate.
     */
    public Date getEndDate() {
        return realmGet$endDate();
    }

    public Date getStartDate() {
        return realmGet$startDate();
    }

    public int getStartHour() {
        return realmGet$startHour();
    }

    public int getEndHour() {
        return realmGet$endHour();
    }

    public String getRoom() {
        return realmGet$room();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getDayName() {
        return realmGet$dayName();
    }

    public boolean isCancelled() {
        return realmGet$cancelled();
    }

    public boolean isRecurring() {
        return realmGet$recurring();
    }

    /**
     * Each updateX only forwards to its setX, so it stores the value unchanged, with no checks.
     */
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
    public String realmGet$title() {
        return title;
    }

    @Override
    public int realmGet$endHour() {
        return endHour;
    }

    @Override
    public Date realmGet$endDate() {
        return endDate;
    }

    @Override
    public boolean realmGet$recurring() {
        return recurring;
    }

    @Override
    public String realmGet$room() {
        return room;
    }

    @Override
    public boolean realmGet$cancelled() {
        return cancelled;
    }

    @Override
    public int realmGet$startHour() {
        return startHour;
    }

    @Override
    public Date realmGet$startDate() {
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
    public String realmGet$dayName() {
        return dayName;
    }

    /*
     * A weight reading, named by its role on the weight screens. Each value is held in an existing
     * field: the member code in endHour, the meal code in startHour, the sync code in title, the
     * weight (as text) in room, the remarks in dayName, the date measured in startDate, the date
     * written in endDate, the synced flag in recurring and the deleted flag in cancelled.
     */
    public void setMemberCode(int memberCode) {
        // Writes endHour, so getEndHour returns it. For example, setMemberCode(42) followed by
        // getEndHour() gives 42.
        this.endHour = memberCode;
    }

    /**
     * Writes startHour, so setStartHour or updateStartHour overwrites the meal code, and the other
     * way round.
     */
    public void setMealCode(int mealCode) {
        this.startHour = mealCode;
    }

    public String getSyncCode() {
        // Goes through realmGet$title, so it always returns the same as getTitle.
        return realmGet$title();
    }

    public void setSyncCode(String syncCode) {
        this.title = syncCode;
    }

    public String getWeight() {
        // The weight stays text with no parsing. For example, "72.5" comes back as the string
        // "72.5".
        return realmGet$room();
    }

    public void setWeightValue(String weightValue) {
        this.room = weightValue;
    }

    public String getRemarks() {
        // Same accessor as getDayName.
        return realmGet$dayName();
    }

    public void setRemarks(String remarks) {
        this.dayName = remarks;
    }

    public Date getDateMeasured() {
        // Same accessor as getStartDate. setDateMeasured stores the caller's Date reference, so
        // later changes to that Date show here.
        return realmGet$startDate();
    }

    public void setDateMeasured(Date dateMeasured) {
        this.startDate = dateMeasured;
    }

    public void setCreatedAt(Date createdAt) {
        // Writes endDate, which is read back only through getEndDate.
        this.endDate = createdAt;
    }

    public void setSynced(boolean synced) {
        // Writes recurring, which isRecurring reads.
        this.recurring = synced;
    }

    public void setDeleted(boolean deleted) {
        // Writes cancelled, which isCancelled reads.
        this.cancelled = deleted;
    }
}
