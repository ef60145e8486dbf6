// Accessors of app.data.ContactRecord: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build.
package io.realm;

import java.util.Date;

public interface app_data_ContactRecordRealmProxyInterface {

    String realmGet$city();

    String realmGet$contactName();

    String realmGet$country();

    String realmGet$mobile();

    int realmGet$postalCode();

    boolean realmGet$verified();

    boolean realmGet$preferred();

    Date realmGet$updated();

    String realmGet$email();

    String realmGet$street();

    String realmGet$phone();

    Date realmGet$birthDate();

    String realmGet$fax();

    String realmGet$website();
}
