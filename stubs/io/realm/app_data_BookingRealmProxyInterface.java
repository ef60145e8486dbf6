// Accessors of app.data.Booking: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build.
package io.realm;

import java.util.Date;

public interface app_data_BookingRealmProxyInterface {

    boolean realmGet$paid();

    Date realmGet$checkOutAt();

    Date realmGet$checkInAt();

    int realmGet$guests();

    int realmGet$rooms();

    String realmGet$guestName();

    int realmGet$nights();

    String realmGet$note();

    String realmGet$code();

    boolean realmGet$cancelled();

    boolean realmGet$confirmed();
}
