// Accessors of app.data.ScheduleRecord: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build (here under the name the model implements).
package io.realm;

import java.util.Date;

public interface i1_2 {

    String Z();

    int a();

    Date d();

    boolean f();

    String g();

    boolean h();

    int j();

    Date q0();

    String y();
}
