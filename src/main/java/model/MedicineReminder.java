package model;

import java.util.Comparator;
import java.util.Date;

import app.data.ServiceRecord;

/**
 * One medicine reminder, read from its ServiceRecord. The name and strength are held as stored
 * (encrypted); the screens put the decrypted name back with setMedicineName before listing. The
 * frequency is the interval code (1 once a day .. 8 every hour, 9 every 30 minutes), the intake
 * measurement the dose text ("2 Tablet"), and the member codes the "_"-joined ids it is for.
 */
public class MedicineReminder {

    private final String reminderNo;
    private final int syncReminderNo;
    private String medicineName;
    private final String medicineStrength;
    private final Date startDate;
    private final Date endDate;
    private final int frequency;
    private final String intakeMeasurement;
    private final String memberCodes;
    private final boolean alarmEnabled;
    private final Date dateCreated;

    public MedicineReminder(ServiceRecord record) {
        this.reminderNo = record.getReminderNo();
        this.syncReminderNo = record.getSyncReminderNo();
        this.medicineName = record.getMedicineName();
        this.medicineStrength = record.getMedicineStrength();
        this.startDate = record.getStartDate();
        this.endDate = record.getEndDate();
        this.frequency = record.getFrequency();
        this.intakeMeasurement = record.getDose();
        this.memberCodes = record.getMedicineFor();
        this.alarmEnabled = record.isAlarmEnabled();
        this.dateCreated = record.getServiceDate();
    }

    public String getReminderNo() {
        return reminderNo;
    }

    public int getSyncReminderNo() {
        return syncReminderNo;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public String getMedicineStrength() {
        return medicineStrength;
    }

    public Date getStartDate() {
        return startDate;
    }

    /** The time of the first dose, which is the start date. */
    public Date getStartTime() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date getStopDate() {
        return endDate;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getIntakeMeasurement() {
        return intakeMeasurement;
    }

    public String getMemberCodes() {
        return memberCodes;
    }

    public boolean isAlarmEnabled() {
        return alarmEnabled;
    }

    public static final Comparator<MedicineReminder> NEWEST_FIRST = new Comparator<MedicineReminder>() {
        @Override
        public int compare(MedicineReminder a, MedicineReminder b) {
            return b.dateCreated.compareTo(a.dateCreated);
        }
    };

    public static final Comparator<MedicineReminder> OLDEST_FIRST = new Comparator<MedicineReminder>() {
        @Override
        public int compare(MedicineReminder a, MedicineReminder b) {
            return a.dateCreated.compareTo(b.dateCreated);
        }
    };

    public static final Comparator<MedicineReminder> BY_NAME = new Comparator<MedicineReminder>() {
        @Override
        public int compare(MedicineReminder a, MedicineReminder b) {
            return a.medicineName.compareToIgnoreCase(b.medicineName);
        }
    };
}
