/*
 * Holds a service-shaped Realm record that the medicine reminder screens also use under their own
 * names, plus requestCode and four flags that have no service name. Service getters go through the
 * realmGet$ accessors, and updateX forwards to setX. The reminder getters and setters read and
 * write the same fields directly, so a value set under one name is read under the other. Every
 * write stores the value as given, and the nullable covered and price can come back null.
 */
package app.data;

import io.realm.RealmObject;
import io.realm.app_data_ServiceRecordRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * A service entry with dates, counts and a price. Getters delegate to their realmGet$
 * accessors.
 */
public class ServiceRecord extends RealmObject implements app_data_ServiceRecordRealmProxyInterface {

    /**
     * The date setters keep the caller's Date reference, so mutating it afterwards changes the
     * stored value.
     */
    private Date startDate;
    private Date endDate;
    private String limitText;
    private String provider;
    private String tariff;
    private String serviceGroup;
    private String serviceType;
    private String serviceName;
    private String notes;
    private String comment;
    private String serviceDesc;
    /**
     * code has no getCode wrapper here. realmGet$code and getReminderNo are its read paths.
     */
    private String code;
    private String location;
    private boolean active;
    private boolean required;
    /**
     * A nullable Boolean, so getCovered can return null, and unboxing that into a boolean throws
     * NullPointerException.
     */
    private Boolean covered;
    /**
     * Written by setQuantityUsed and setTakenCount. The taken count has no getter of its own name,
     * so it is read through getQuantityUsed.
     */
    private int quantityUsed;
    /**
     * A nullable Double shared with the medicine quantity, so getPrice and getMedicineQuantity can
     * both return null.
     */
    private Double price;
    private Date serviceDate;
    private int serviceCount;
    private int unitCount;
    private int visitCount;
    /**
     * Shared with syncReminderNo. Like the other ints, it is 0 until set.
     */
    private int rank;
    /**
     * The alarm's PendingIntent request code, and whether the reminder was edited, sent to the
     * server, changed since then, and notified.
     */
    private int requestCode;
    /**
     * These four flags start false on a new instance.
     */
    private boolean updated;
    private boolean synced;
    private boolean dirty;
    private boolean notified;

    /**
     * Only a Realm-generated proxy subclass takes this branch. An instance made with new is
     * unmanaged, with null references, 0 ints and false flags.
     */
    public ServiceRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getRank() {
        return realmGet$rank();
    }

    public Double getPrice() {
        // Same field as getMedicineQuantity. Either can return null.
        return realmGet$price();
    }

    public Date getServiceDate() {
        return realmGet$serviceDate();
    }

    public String getComment() {
        return realmGet$comment();
    }

    public String getServiceDesc() {
        return realmGet$serviceDesc();
    }

    public Date getStartDate() {
        return realmGet$startDate();
    }

    public int getQuantityUsed() {
        return realmGet$quantityUsed();
    }

    public String getLocation() {
        return realmGet$location();
    }

    public String getTariff() {
        return realmGet$tariff();
    }

    /**
     * getNotes reads the notes field through realmGet$notes. The similarly named comment field is
     * read through realmGet$comment instead.
     */
    public String getNotes() {
        return realmGet$notes();
    }

    public String getServiceGroup() {
        return realmGet$serviceGroup();
    }

    public String getServiceType() {
        return realmGet$serviceType();
    }

    public String getServiceName() {
        return realmGet$serviceName();
    }

    public String getLimitText() {
        return realmGet$limitText();
    }

    public Boolean getCovered() {
        // Can return null when covered was never set or was set to null.
        return realmGet$covered();
    }

    public String getProvider() {
        return realmGet$provider();
    }

    public Date getEndDate() {
        return realmGet$endDate();
    }

    public int getServiceCount() {
        return realmGet$serviceCount();
    }

    public int getUnitCount() {
        return realmGet$unitCount();
    }

    public int getVisitCount() {
        return realmGet$visitCount();
    }

    public boolean isRequired() {
        return realmGet$required();
    }

    public boolean isActive() {
        return realmGet$active();
    }

    /**
     * Each updateX only forwards to its setX. Nothing is validated, and null strings, Booleans and
     * Doubles are stored as given.
     */
    public void updateComment(String comment) {
        setComment(comment);
    }

    public void updateServiceDesc(String serviceDesc) {
        setServiceDesc(serviceDesc);
    }

    public void updateStartDate(Date startDate) {
        setStartDate(startDate);
    }

    public void updateQuantityUsed(int quantityUsed) {
        setQuantityUsed(quantityUsed);
    }

    public void updateLocation(String location) {
        setLocation(location);
    }

    public void updateTariff(String tariff) {
        setTariff(tariff);
    }

    public void updateServiceGroup(String serviceGroup) {
        setServiceGroup(serviceGroup);
    }

    public void updateServiceType(String serviceType) {
        setServiceType(serviceType);
    }

    public void updateServiceName(String serviceName) {
        setServiceName(serviceName);
    }

    public void updateLimitText(String limitText) {
        setLimitText(limitText);
    }

    /**
     * Accepts null, which getCovered then returns.
     */
    public void updateCovered(Boolean covered) {
        setCovered(covered);
    }

    public void updateProvider(String provider) {
        setProvider(provider);
    }

    public void updateActive(boolean active) {
        setActive(active);
    }

    public void updateEndDate(Date endDate) {
        setEndDate(endDate);
    }

    public void updateServiceCount(int serviceCount) {
        setServiceCount(serviceCount);
    }

    public void updateUnitCount(int unitCount) {
        setUnitCount(unitCount);
    }

    public void updateVisitCount(int visitCount) {
        setVisitCount(visitCount);
    }

    public void updateRank(int rank) {
        setRank(rank);
    }

    /**
     * Accepts null, which getPrice and getMedicineQuantity then return.
     */
    public void updatePrice(Double price) {
        setPrice(price);
    }

    public void updateServiceDate(Date serviceDate) {
        setServiceDate(serviceDate);
    }

    public void updateRequired(boolean required) {
        setRequired(required);
    }

    /**
     * On a plain instance each realmGet$ accessor returns its raw field. The service getters call
     * them, so an override changes the getX but not the reminder getters, which read fields
     * directly.
     */
    @Override
    public int realmGet$rank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    @Override
    public boolean realmGet$required() {
        return required;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    @Override
    public Date realmGet$serviceDate() {
        return serviceDate;
    }

    public void setServiceDate(Date serviceDate) {
        this.serviceDate = serviceDate;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setServiceDesc(String serviceDesc) {
        this.serviceDesc = serviceDesc;
    }

    @Override
    public Double realmGet$price() {
        return price;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setQuantityUsed(int quantityUsed) {
        this.quantityUsed = quantityUsed;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setCovered(Boolean covered) {
        this.covered = covered;
    }

    /**
     * getReminderNo and getReminderId read this same field directly rather than through this
     * accessor.
     */
    @Override
    public String realmGet$code() {
        return code;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTariff(String tariff) {
        this.tariff = tariff;
    }

    public void setServiceGroup(String serviceGroup) {
        this.serviceGroup = serviceGroup;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setLimitText(String limitText) {
        this.limitText = limitText;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    @Override
    public Date realmGet$startDate() {
        return startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public String realmGet$serviceGroup() {
        return serviceGroup;
    }

    @Override
    public Date realmGet$endDate() {
        return endDate;
    }

    public void setServiceCount(int serviceCount) {
        this.serviceCount = serviceCount;
    }

    @Override
    public String realmGet$comment() {
        return comment;
    }

    public void setUnitCount(int unitCount) {
        this.unitCount = unitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String realmGet$notes() {
        return notes;
    }

    @Override
    public String realmGet$serviceName() {
        return serviceName;
    }

    @Override
    public Boolean realmGet$covered() {
        return covered;
    }

    @Override
    public String realmGet$location() {
        return location;
    }

    @Override
    public int realmGet$quantityUsed() {
        return quantityUsed;
    }

    @Override
    public int realmGet$visitCount() {
        return visitCount;
    }

    @Override
    public String realmGet$serviceDesc() {
        return serviceDesc;
    }

    @Override
    public int realmGet$serviceCount() {
        return serviceCount;
    }

    @Override
    public String realmGet$tariff() {
        return tariff;
    }

    @Override
    public String realmGet$limitText() {
        return limitText;
    }

    @Override
    public boolean realmGet$active() {
        return active;
    }

    @Override
    public String realmGet$provider() {
        return provider;
    }

    @Override
    public int realmGet$unitCount() {
        return unitCount;
    }

    @Override
    public String realmGet$serviceType() {
        return serviceType;
    }

    /*
     * The medicine reminder screens name the values by their role. Each is held in an existing
     * field: reminderNo in code, syncReminderNo in rank, the member code (as text) in serviceName,
     * medicineName in serviceDesc, medicineStrength in serviceGroup, medicineNotes in notes,
     * medicineType in serviceType, medicineFor (the "_"-joined family member ids) in provider, dose
     * in comment, measurement in limitText, medicineQuantity in price, intervalCtr in unitCount,
     * frequency in visitCount, takenCount in quantityUsed, scheduleCount in serviceCount and
     * dateCreated in serviceDate. The alarm switch is active, and required is the deleted flag that
     * the reminder queries test. requestCode and the sync flags have fields of their own.
     */
    public String getReminderNo() {
        // Same value as getReminderId. It is null until setReminderNo runs.
        return code;
    }

    public String getReminderId() {
        return code;
    }

    /**
     * No uniqueness or null check. The id is stored as given.
     */
    public void setReminderNo(String reminderNo) {
        this.code = reminderNo;
    }

    /**
     * Same field as getRank, so it returns 0 until a sync number is set.
     */
    public int getSyncReminderNo() {
        return rank;
    }

    public void setSyncReminderNo(int syncReminderNo) {
        this.rank = syncReminderNo;
    }

    /**
     * Takes the member code as text and stores it in serviceName, so getServiceName returns it.
     * For example, setMemberCode("1024") makes getServiceName() return "1024".
     */
    public void setMemberCode(String memberCode) {
        this.serviceName = memberCode;
    }

    public String getMedicineName() {
        return serviceDesc;
    }

    /**
     * Writes serviceDesc, so getServiceDesc and getMedicineName always agree.
     */
    public void setMedicineName(String medicineName) {
        this.serviceDesc = medicineName;
    }

    public String getMedicineStrength() {
        return serviceGroup;
    }

    /**
     * Writes serviceGroup, so getServiceGroup returns the strength too.
     */
    public void setMedicineStrength(String medicineStrength) {
        this.serviceGroup = medicineStrength;
    }

    public String getMedicineNotes() {
        return notes;
    }

    /**
     * Writes notes, the field getNotes reads, not comment.
     */
    public void setMedicineNotes(String medicineNotes) {
        this.notes = medicineNotes;
    }

    public String getMedicineType() {
        return serviceType;
    }

    /**
     * Writes serviceType, so getServiceType returns the medicine type.
     */
    public void setMedicineType(String medicineType) {
        this.serviceType = medicineType;
    }

    public String getMedicineFor() {
        return provider;
    }

    /**
     * Identical to getMedicineFor and getProvider.
     */
    public String getFamilyMembers() {
        return provider;
    }

    /**
     * No joining or splitting happens here. For example, setMedicineFor("3_7") makes getProvider()
     * return "3_7".
     */
    public void setMedicineFor(String medicineFor) {
        this.provider = medicineFor;
    }

    public String getDose() {
        return comment;
    }

    /**
     * Identical to getDose. Both return comment, which getComment also reads.
     */
    public String getDosage() {
        return comment;
    }

    public void setDose(String dose) {
        this.comment = dose;
    }

    public String getMeasurement() {
        return limitText;
    }

    /**
     * Writes limitText, so getLimitText returns the measurement.
     */
    public void setMeasurement(String measurement) {
        this.limitText = measurement;
    }

    /**
     * Reads price directly, bypassing realmGet$price. Returns null when no quantity was set.
     */
    public Double getMedicineQuantity() {
        return price;
    }

    public void setMedicineQuantity(Double medicineQuantity) {
        this.price = medicineQuantity;
    }

    /**
     * Same field as getUnitCount.
     */
    public int getIntervalCtr() {
        return unitCount;
    }

    public void setIntervalCtr(int intervalCtr) {
        this.unitCount = intervalCtr;
    }

    /**
     * Same field as getVisitCode's counterpart getVisitCount, 0 until set.
     */
    public int getFrequency() {
        return visitCount;
    }

    public void setFrequency(int frequency) {
        this.visitCount = frequency;
    }

    /**
     * Writes quantityUsed, so setQuantityUsed or updateQuantityUsed overwrites the taken count.
     */
    public void setTakenCount(int takenCount) {
        this.quantityUsed = takenCount;
    }

    /**
     * Same field as getServiceCount.
     */
    public int getScheduleCount() {
        return serviceCount;
    }

    public void setScheduleCount(int scheduleCount) {
        this.serviceCount = scheduleCount;
    }

    /**
     * Writes serviceDate, so the created date is read through getServiceDate.
     */
    public void setDateCreated(Date dateCreated) {
        this.serviceDate = dateCreated;
    }

    /**
     * Reads active directly, while isActive goes through realmGet$active.
     */
    public boolean isAlarmEnabled() {
        return active;
    }

    /**
     * Takes a Boolean but assigns it to a primitive boolean, so passing null unboxes and throws
     * NullPointerException before active changes.
     */
    public void setAlarmEnabled(Boolean alarmEnabled) {
        this.active = alarmEnabled;
    }

    /**
     * Its own field, 0 until setRequestCode runs. Nothing here keeps codes distinct between
     * reminders.
     */
    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Each sync flag setter only assigns its own field and does not touch the others.
     */
    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }
}
