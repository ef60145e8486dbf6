package model;

import java.util.Date;

import app.data.Contact;

/**
 * A cholesterol reading copied out of its Realm record (app.data.Contact) for the records list:
 * the sync code in name, LDL in score, HDL in weight, the third reading (triglycerides) in limit,
 * the date measured in createdAt.
 */
public class CholesterolData {

    private String id;
    private Date date;
    private int total;
    private int hdl;
    private int ldl;

    public CholesterolData(Contact record) {
        this.id = record.getName();
        this.date = record.getCreatedAt();
        this.total = record.getLimit();
        this.hdl = record.getWeight();
        this.ldl = record.getScore();
    }

    public String getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public int getTotal() {
        return total;
    }

    public int getHdl() {
        return hdl;
    }

    public int getLdl() {
        return ldl;
    }
}
