// Accessors of app.data.Task: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build.
package io.realm;

import java.util.Date;

public interface app_data_TaskRealmProxyInterface {

    String realmGet$title();

    String realmGet$subtitle();

    int realmGet$level();

    Date realmGet$dueDate();

    Date realmGet$closedDate();

    int realmGet$sequence();

    String realmGet$owner();

    String realmGet$notes();

    String realmGet$code();

    boolean realmGet$done();

    boolean realmGet$urgent();

    int realmGet$total();

    String realmGet$description();
}
