// Accessors of app.data.BillingRecord: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build.
package io.realm;

import java.util.Date;

public interface app_data_BillingRecordRealmProxyInterface {

    Double realmGet$amount();

    String realmGet$remarks();

    int realmGet$code();

    Date realmGet$date();

    String realmGet$quantity();

    boolean realmGet$approved();

    boolean realmGet$paid();

    String realmGet$reference();

    String realmGet$title();

    int realmGet$sequence();

    String realmGet$note();

    String realmGet$description();

    String realmGet$status();

    String realmGet$category();
}
