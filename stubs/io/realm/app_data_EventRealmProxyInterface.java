// Accessors of app.data.Event: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build.
package io.realm;

import java.util.Date;

public interface app_data_EventRealmProxyInterface {

    Date realmGet$startDate();

    Date realmGet$endDate();

    int realmGet$duration();

    int realmGet$level();

    int realmGet$sequence();

    String realmGet$title();

    String realmGet$code();

    int realmGet$priority();

    boolean realmGet$active();

    boolean realmGet$visible();
}
