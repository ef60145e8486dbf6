// Accessors of app.data.ServiceRecord: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build.
package io.realm;

import java.util.Date;

public interface app_data_ServiceRecordRealmProxyInterface {

    int realmGet$rank();

    boolean realmGet$required();

    Date realmGet$serviceDate();

    Double realmGet$price();

    String realmGet$code();

    Date realmGet$startDate();

    String realmGet$serviceGroup();

    Date realmGet$endDate();

    String realmGet$comment();

    String realmGet$notes();

    String realmGet$serviceName();

    Boolean realmGet$covered();

    String realmGet$location();

    int realmGet$quantityUsed();

    int realmGet$visitCount();

    String realmGet$serviceDesc();

    int realmGet$serviceCount();

    String realmGet$tariff();

    String realmGet$limitText();

    boolean realmGet$active();

    String realmGet$provider();

    int realmGet$unitCount();

    String realmGet$serviceType();
}
