// Accessors of app.data.Contact: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build (here under the name the model implements).
package io.realm;

import java.util.Date;

public interface g0_2 {

    Date k();

    Date d();

    int j();

    int T();

    int R();

    int a();

    String g();

    String x0();

    int r0();

    boolean c();

    boolean b();
}
