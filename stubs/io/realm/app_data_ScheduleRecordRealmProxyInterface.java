// Accessors of app.data.ScheduleRecord: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build.
package io.realm;

import java.util.Date;

public interface app_data_ScheduleRecordRealmProxyInterface {

    String realmGet$title();

    int realmGet$endHour();

    Date realmGet$endDate();

    boolean realmGet$recurring();

    String realmGet$room();

    boolean realmGet$cancelled();

    int realmGet$startHour();

    Date realmGet$startDate();

    String realmGet$dayName();
}
