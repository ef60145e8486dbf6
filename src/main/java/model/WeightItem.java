package model;

import java.util.Date;

import app.data.ScheduleRecord;

/**
 * A weight reading copied out of its Realm record (app.data.ScheduleRecord) for the records list.
 */
public class WeightItem {

    private String weightCode;
    private Date dateTime;
    private String weight;

    public WeightItem(ScheduleRecord record) {
        this.weightCode = record.getSyncCode();
        this.dateTime = record.getDateMeasured();
        this.weight = record.getWeight();
    }

    public String getWeightCode() {
        return weightCode;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public String getWeight() {
        return weight;
    }
}
