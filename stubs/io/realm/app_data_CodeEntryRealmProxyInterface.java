// Accessors of app.data.CodeEntry: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build.
package io.realm;

public interface app_data_CodeEntryRealmProxyInterface {

    String realmGet$codeName();

    Integer realmGet$code();
}
