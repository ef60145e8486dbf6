/*
 * Keeps a contact's name, label, creation and update times, four integer ratings, a limit and
 * enabled and archived flags as a Realm model object. Each value sits in a private field. Every
 * public method either returns an accessor's result or forwards to a one-line store. The
 * constructor injects the object context only when the instance is a RealmObjectProxy, so a plain
 * instance just holds Java field values.
 */
package app.data;

import io.realm.RealmObject;
import io.realm.app_data_ContactRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm model for a contact, built like Event: getters go through the accessor methods and setters
 * through assign methods.
 */
public class Contact extends RealmObject implements app_data_ContactRealmProxyInterface {
    /**
     * createdAt and updatedAt are set separately. No setter here stamps updatedAt when another
     * field changes, so updatedAt keeps whatever value was last passed in.
     */
    private Date createdAt;
    private Date updatedAt;
    /**
     * quantity, weight, score, rank and limit are plain ints that start at 0 with no range checks.
     * setScore(-5) stores -5, and getScore then returns -5.
     */
    private int quantity;
    private int weight;
    private int score;
    private int rank;
    private String label;
    /**
     * enabled and archived begin false and do not affect each other. Archiving a contact leaves
     * enabled as it was.
     */
    private boolean enabled;
    /**
     * name and label are null until their setters run.
     */
    private String name;
    private boolean archived;
    private int limit;

    /**
     * A plain new Contact() fails the instanceof check, so no context injection happens and every
     * field keeps its default.
     */
    public Contact() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    @Override
    public int realmGet$quantity() {
        return quantity;
    }

    public int getQuantity() {
        return realmGet$quantity();
    }

    @Override
    public int realmGet$weight() {
        return weight;
    }

    public int getWeight() {
        return realmGet$weight();
    }

    @Override
    public int realmGet$score() {
        return score;
    }

    public int getScore() {
        return realmGet$score();
    }

    @Override
    public int realmGet$rank() {
        return rank;
    }

    public int getRank() {
        return realmGet$rank();
    }

    @Override
    public String realmGet$label() {
        return label;
    }

    public String getLabel() {
        return realmGet$label();
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    public String getName() {
        return realmGet$name();
    }

    /**
     * limit is only a stored number. Nothing in this class compares quantity or any other field
     * against it.
     */
    @Override
    public int realmGet$limit() {
        return limit;
    }

    public int getLimit() {
        return realmGet$limit();
    }

    @Override
    public boolean realmGet$archived() {
        return archived;
    }

    public boolean isArchived() {
        return realmGet$archived();
    }

    @Override
    public boolean realmGet$enabled() {
        return enabled;
    }

    public boolean isEnabled() {
        return realmGet$enabled();
    }

    /**
     * Each setter only forwards to its assign method and touches one field, so the order in which
     * callers set fields does not change the result.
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

    /**
     * Each assign method is a single field store with no null or range check.
     * assignCreatedAt(null) makes getCreatedAt return null on a plain instance.
     */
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
