// Accessors of app.data.DateRecord: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build.
package io.realm;

import java.util.Date;

public interface app_data_DateRecordRealmProxyInterface {

    Date realmGet$lastDate();

    Date realmGet$createdDate();

    Date realmGet$updatedDate();

    int realmGet$sequenceNo();

    Date realmGet$expiryDate();
}
