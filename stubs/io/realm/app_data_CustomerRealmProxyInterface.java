// Accessors of app.data.Customer: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build.
package io.realm;

import java.util.Date;

public interface app_data_CustomerRealmProxyInterface {

    String realmGet$street();

    Date realmGet$birthDate();

    String realmGet$note();

    String realmGet$tag();

    Date realmGet$joinedAt();

    Boolean realmGet$vip();

    String realmGet$label();

    String realmGet$email();

    String realmGet$zip();

    Double realmGet$score();

    String realmGet$phone();

    int realmGet$age();

    String realmGet$city();

    String realmGet$country();

    Boolean realmGet$active();

    String realmGet$title();

    Double realmGet$weight();
}
