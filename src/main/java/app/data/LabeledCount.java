package app.data;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_data_LabeledCountRealmProxyInterface;

/**
 * A label paired with a count. The getters call the accessors realmGet$label and realmGet$count rather than reading the
 * fields, so a subclass overriding those accessors controls what is returned.
 */
public class LabeledCount extends RealmObject implements app_data_LabeledCountRealmProxyInterface {

    private String label;
    private int count;

    /**
     * Context injection runs only when this instance is a RealmObjectProxy. A plain instance
     * created with new skips it and keeps its fields in memory.
     */
    public LabeledCount() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getLabel() {
        return realmGet$label();
    }

    public int getCount() {
        return realmGet$count();
    }

    public void updateLabel(String label) {
        setLabel(label);
    }

    public void updateCount(int count) {
        setCount(count);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int realmGet$count() {
        return count;
    }

    @Override
    public String realmGet$label() {
        return label;
    }

    /*
     * An image category tag: its id is the count field and its name the label.
     */
    public int getId() {
        return count;
    }

    public String getName() {
        return label;
    }
}
