// Accessors of app.data.Product: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build.
package io.realm;

import java.util.Date;

public interface app_data_ProductRealmProxyInterface {

    String realmGet$category();

    String realmGet$label();

    double realmGet$price();

    String realmGet$description();

    boolean realmGet$active();

    int realmGet$stock();

    String realmGet$sku();

    String realmGet$color();

    String realmGet$brand();

    boolean realmGet$featured();

    String realmGet$barcode();

    String realmGet$tag();

    String realmGet$model();

    Date realmGet$releasedAt();

    String realmGet$size();
}
