// Accessors of app.data.Order: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build.
package io.realm;

import java.util.Date;

public interface app_data_OrderRealmProxyInterface {

    int realmGet$amount();

    String realmGet$status();

    int realmGet$quantity();

    Date realmGet$placedAt();

    String realmGet$name();

    String realmGet$comment();

    boolean realmGet$shipped();

    boolean realmGet$paid();

    String realmGet$phone();

    int realmGet$price();

    String realmGet$address();
}
