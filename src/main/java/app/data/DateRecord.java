package app.data;

import io.realm.RealmObject;
import io.realm.app_data_DateRecordRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Holds four dates and a sequence number. This class reads them only through their realmGet$
 * accessors, and has no setters or getX wrappers.
 */
public class DateRecord extends RealmObject implements app_data_DateRecordRealmProxyInterface {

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
    public Date realmGet$lastDate() {
        return lastDate;
    }

    @Override
    public Date realmGet$createdDate() {
        return createdDate;
    }

    @Override
    public Date realmGet$updatedDate() {
        return updatedDate;
    }

    @Override
    public int realmGet$sequenceNo() {
        return sequenceNo;
    }

    @Override
    public Date realmGet$expiryDate() {
        return expiryDate;
    }
}
