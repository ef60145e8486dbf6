// Accessors of app.data.Booking: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build (here under the name the model implements).
package io.realm;

import java.util.Date;

public interface s0_2 {

    boolean K0();

    Date k();

    Date d();

    int j();

    int a0();

    String M0();

    int a();

    String g();

    String Q0();

    boolean h();

    boolean f();
}
