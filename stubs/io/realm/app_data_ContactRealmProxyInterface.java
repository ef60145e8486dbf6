// Accessors of app.data.Contact: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build.
package io.realm;

import java.util.Date;

public interface app_data_ContactRealmProxyInterface {

    Date realmGet$createdAt();

    Date realmGet$updatedAt();

    int realmGet$quantity();

    int realmGet$weight();

    int realmGet$score();

    int realmGet$rank();

    String realmGet$label();

    String realmGet$name();

    int realmGet$limit();

    boolean realmGet$archived();

    boolean realmGet$enabled();
}
