package model;

import java.util.Date;

import app.data.Booking;

/**
 * A blood sugar reading copied out of its Realm record (app.data.Booking) for the records list:
 * the sync code in code, the level in rooms, the date measured in checkOutAt.
 */
public class GlucoseData {

    private String id;
    private Date date;
    private int value;

    public GlucoseData(Booking record) {
        this.id = record.getCode();
        this.date = record.getCheckOutAt();
        this.value = record.getRooms();
    }

    public String getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public int getValue() {
        return value;
    }
}
