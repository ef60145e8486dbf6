package model;

import java.util.Comparator;
import java.util.Date;

import app.data.BillingRecord;
import app.util.AppUtils;

/**
 * One medicine of the member's list, read from its BillingRecord: the id is the medicine id, and
 * the name, strength and notes are held as stored (encrypted); the list decrypts them to show.
 */
public class MedicineItem {

    private final String medicineId;
    private final String medicineName;
    private final String medicineStrength;
    private final String notes;
    private final Date date;

    public MedicineItem(BillingRecord medicine) {
        this.medicineId = medicine.getId();
        this.medicineName = medicine.getMedicineName();
        this.medicineStrength = medicine.getMedicineStrength();
        this.notes = medicine.getMedicineNotes();
        this.date = medicine.getDate();
    }

    public String getMedicineId() {
        return medicineId;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public String getMedicineStrength() {
        return medicineStrength;
    }

    public String getNotes() {
        return notes;
    }

    public static final Comparator<MedicineItem> BY_NAME = new Comparator<MedicineItem>() {
        @Override
        public int compare(MedicineItem a, MedicineItem b) {
            return AppUtils.decryptWithKey("medicinename", a.medicineName)
                    .compareToIgnoreCase(AppUtils.decryptWithKey("medicinename", b.medicineName));
        }
    };

    public static final Comparator<MedicineItem> NEWEST_FIRST = new Comparator<MedicineItem>() {
        @Override
        public int compare(MedicineItem a, MedicineItem b) {
            return b.date.compareTo(a.date);
        }
    };

    public static final Comparator<MedicineItem> OLDEST_FIRST = new Comparator<MedicineItem>() {
        @Override
        public int compare(MedicineItem a, MedicineItem b) {
            return a.date.compareTo(b.date);
        }
    };
}
