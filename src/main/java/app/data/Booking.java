/*
 * Keeps one booking's stay dates, party size, room and night counts, status flags, guest name,
 * note and code as a Realm model object. Each public get or is method returns what its realmGet$
 * accessor returns. Each setter passes its value to an assign method, which stores it in the
 * matching private field. A plain instance holds its values only in these fields. When the object
 * is a RealmObjectProxy, the constructor first has it inject its object context.
 */
package app.data;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.app_data_BookingRealmProxyInterface;

import java.util.Date;

public class Booking extends RealmObject implements app_data_BookingRealmProxyInterface {
    /**
     * checkInAt and checkOutAt hold Date references that the getters and assign methods pass
     * through without copying. On a plain instance, changing a returned Date also changes the
     * stored value.
     */
    private Date checkInAt;
    private Date checkOutAt;
    /**
     * guests, rooms and nights are ints that start at 0 and are stored as given. Nothing here
     * rejects zero or negative counts, so setNights(0) reads back as 0.
     */
    private int guests;
    /**
     * confirmed, paid and cancelled are separate booleans that start false. No setter changes one
     * flag when another is set, so a booking can read as both paid and cancelled.
     */
    private boolean confirmed;
    private boolean paid;
    /**
     * note, guestName and code start null and stay null until their setter runs. Getters return
     * null, not an empty string.
     */
    private String note;
    private String guestName;
    private int rooms;
    private boolean cancelled;
    private String code;
    private int nights;

    /**
     * For a plain new Booking() the instanceof test is false and the constructor does nothing.
     * Only a RealmObjectProxy instance has its object context injected.
     */
    public Booking() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public boolean realmGet$paid() {
        return paid;
    }

    /**
     * isPaid reads through realmGet$paid rather than the field, so an override of that accessor
     * decides what callers see.
     */
    public boolean isPaid() {
        return realmGet$paid();
    }

    @Override
    public Date realmGet$checkOutAt() {
        return checkOutAt;
    }

    public Date getCheckOutAt() {
        return realmGet$checkOutAt();
    }

    @Override
    public Date realmGet$checkInAt() {
        return checkInAt;
    }

    public Date getCheckInAt() {
        return realmGet$checkInAt();
    }

    @Override
    public int realmGet$guests() {
        return guests;
    }

    public int getGuests() {
        return realmGet$guests();
    }

    @Override
    public int realmGet$rooms() {
        return rooms;
    }

    public int getRooms() {
        return realmGet$rooms();
    }

    @Override
    public String realmGet$guestName() {
        return guestName;
    }

    public String getGuestName() {
        return realmGet$guestName();
    }

    @Override
    public int realmGet$nights() {
        return nights;
    }

    public int getNights() {
        return realmGet$nights();
    }

    @Override
    public String realmGet$note() {
        return note;
    }

    public String getNote() {
        return realmGet$note();
    }

    @Override
    public String realmGet$code() {
        return code;
    }

    public String getCode() {
        return realmGet$code();
    }

    @Override
    public boolean realmGet$cancelled() {
        return cancelled;
    }

    public boolean isCancelled() {
        return realmGet$cancelled();
    }

    @Override
    public boolean realmGet$confirmed() {
        return confirmed;
    }

    public boolean isConfirmed() {
        return realmGet$confirmed();
    }

    /**
     * Setters do no checks. setPaid(true) reaches assignPaid and sets paid to true without
     * touching confirmed or cancelled.
     */
    public void setPaid(boolean paid) {
        assignPaid(paid);
    }

    public void setCheckOutAt(Date checkOutAt) {
        assignCheckOutAt(checkOutAt);
    }

    public void setCheckInAt(Date checkInAt) {
        assignCheckInAt(checkInAt);
    }

    public void setGuests(int guests) {
        assignGuests(guests);
    }

    public void setRooms(int rooms) {
        assignRooms(rooms);
    }

    public void setCancelled(boolean cancelled) {
        assignCancelled(cancelled);
    }

    public void setConfirmed(boolean confirmed) {
        assignConfirmed(confirmed);
    }

    public void setGuestName(String guestName) {
        assignGuestName(guestName);
    }

    /**
     * setNights(3) stores 3 via assignNights. On a plain instance, getNights then returns 3
     * through realmGet$nights.
     */
    public void setNights(int nights) {
        assignNights(nights);
    }

    public void setNote(String note) {
        assignNote(note);
    }

    public void setCode(String code) {
        assignCode(code);
    }

    /**
     * The assign methods are public, so callers can write a field without going through the
     * setter. Either path ends in the same single field store.
     */
    public void assignPaid(boolean paid) {
        this.paid = paid;
    }

    public void assignCheckOutAt(Date checkOutAt) {
        this.checkOutAt = checkOutAt;
    }

    public void assignCheckInAt(Date checkInAt) {
        this.checkInAt = checkInAt;
    }

    public void assignGuests(int guests) {
        this.guests = guests;
    }

    public void assignRooms(int rooms) {
        this.rooms = rooms;
    }

    public void assignCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void assignConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void assignGuestName(String guestName) {
        this.guestName = guestName;
    }

    public void assignNights(int nights) {
        this.nights = nights;
    }

    public void assignNote(String note) {
        this.note = note;
    }

    public void assignCode(String code) {
        this.code = code;
    }
}
