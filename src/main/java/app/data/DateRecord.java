package app.data;

import io.realm.RealmObject;
import io.realm.e1_2;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Holds four dates and a sequence number. This class reads them only through the accessors E, E0,
 * T0, z0 and a, and has no setters or getX wrappers.
 */
public class DateRecord extends RealmObject implements e1_2 {

    private Date createdDate;
    private Date updatedDate;
    private Date lastDate;
    private Date expiryDate;
    private int sequenceNo;

    public DateRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public Date E() {
        return lastDate;
    }

    @Override
    public Date E0() {
        return createdDate;
    }

    @Override
    public Date T0() {
        return updatedDate;
    }

    @Override
    public int a() {
        return sequenceNo;
    }

    @Override
    public Date z0() {
        return expiryDate;
    }
}
