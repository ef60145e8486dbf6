// Accessors of app.data.LabeledCount: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build.
package io.realm;

public interface app_data_LabeledCountRealmProxyInterface {

    int realmGet$count();

    String realmGet$label();
}
