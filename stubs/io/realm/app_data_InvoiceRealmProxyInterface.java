// Accessors of app.data.Invoice: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build.
package io.realm;

import java.util.Date;

public interface app_data_InvoiceRealmProxyInterface {

    int realmGet$total();

    String realmGet$notes();

    int realmGet$itemCount();

    Date realmGet$issuedAt();

    Date realmGet$paidAt();

    String realmGet$dueAt();

    String realmGet$memo();

    int realmGet$tax();

    String realmGet$customer();

    String realmGet$reference();

    String realmGet$currency();

    String realmGet$number();

    boolean realmGet$sent();

    boolean realmGet$overdue();
}
