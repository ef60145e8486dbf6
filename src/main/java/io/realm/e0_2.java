// Accessors of app.data.Event: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build (here under the name the model implements).
package io.realm;

import java.util.Date;

public interface e0_2 {

    Date k();

    Date d();

    int j();

    int h0();

    int a();

    String g();

    String D();

    int t1();

    boolean c();

    boolean b();
}
