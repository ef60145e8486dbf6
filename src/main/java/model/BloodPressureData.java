package model;

import java.util.Date;

import app.data.Event;

/**
 * A blood pressure reading copied out of its Realm record (app.data.Event) for the records list:
 * the sync code in code, systolic in priority, diastolic in level, the date measured in startDate.
 */
public class BloodPressureData {

    private String id;
    private Date date;
    private int systolic;
    private int diastolic;

    public BloodPressureData(Event record) {
        this.id = record.getCode();
        this.date = record.getStartDate();
        this.systolic = record.getPriority();
        this.diastolic = record.getLevel();
    }

    public String getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public int getSystolic() {
        return systolic;
    }

    public int getDiastolic() {
        return diastolic;
    }
}
