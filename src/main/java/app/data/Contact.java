package app.data;

import io.realm.RealmObject;
import io.realm.g0_2;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm model for a contact, built like Event: getters go through the accessor methods and setters
 * through assign methods. Here c() is archived and b() is enabled, so the same letter returns a
 * different field from class to class.
 */
public class Contact extends RealmObject implements g0_2 {
    private Date createdAt;
    private Date updatedAt;
    private int quantity;
    private int weight;
    private int score;
    private int rank;
    private String label;
    private boolean enabled;
    private String name;
    private boolean archived;
    private int limit;

    /**
     * Context injection runs only when this object is a RealmObjectProxy subclass; a Contact made
     * with new skips it.
     */
    public Contact() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public Date k() {
        return createdAt;
    }

    public Date getCreatedAt() {
        return k();
    }

    @Override
    public Date d() {
        return updatedAt;
    }

    public Date getUpdatedAt() {
        return d();
    }

    @Override
    public int j() {
        return quantity;
    }

    public int getQuantity() {
        return j();
    }

    @Override
    public int T() {
        return weight;
    }

    public int getWeight() {
        return T();
    }

    @Override
    public int R() {
        return score;
    }

    public int getScore() {
        return R();
    }

    @Override
    public int a() {
        return rank;
    }

    public int getRank() {
        return a();
    }

    @Override
    public String g() {
        return label;
    }

    public String getLabel() {
        return g();
    }

    @Override
    public String x0() {
        return name;
    }

    public String getName() {
        return x0();
    }

    /**
     * limit is a plain int, 0 until assigned; nothing here rejects a negative value.
     */
    @Override
    public int r0() {
        return limit;
    }

    public int getLimit() {
        return r0();
    }

    @Override
    public boolean c() {
        return archived;
    }

    public boolean isArchived() {
        return c();
    }

    @Override
    public boolean b() {
        return enabled;
    }

    public boolean isEnabled() {
        return b();
    }

    /**
     * Setters forward to assign methods without checks, so a null Date or any int is stored as
     * given.
     */
    public void setCreatedAt(Date createdAt) {
        assignCreatedAt(createdAt);
    }

    public void setUpdatedAt(Date updatedAt) {
        assignUpdatedAt(updatedAt);
    }

    public void setArchived(boolean archived) {
        assignArchived(archived);
    }

    public void setQuantity(int quantity) {
        assignQuantity(quantity);
    }

    public void setWeight(int weight) {
        assignWeight(weight);
    }

    public void setScore(int score) {
        assignScore(score);
    }

    public void setRank(int rank) {
        assignRank(rank);
    }

    public void setLabel(String label) {
        assignLabel(label);
    }

    public void setEnabled(boolean enabled) {
        assignEnabled(enabled);
    }

    public void setName(String name) {
        assignName(name);
    }

    public void setLimit(int limit) {
        assignLimit(limit);
    }

    public void assignCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void assignUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void assignQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void assignWeight(int weight) {
        this.weight = weight;
    }

    public void assignArchived(boolean archived) {
        this.archived = archived;
    }

    public void assignEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void assignScore(int score) {
        this.score = score;
    }

    public void assignRank(int rank) {
        this.rank = rank;
    }

    public void assignLabel(String label) {
        this.label = label;
    }

    public void assignName(String name) {
        this.name = name;
    }

    public void assignLimit(int limit) {
        this.limit = limit;
    }
}
