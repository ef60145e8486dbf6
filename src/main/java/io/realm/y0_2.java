// Accessors of app.data.BillingRecord: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build (here under the name the model implements).
package io.realm;

import java.util.Date;

public interface y0_2 {

    Double B0();

    String H0();

    int L();

    Date U();

    String a();

    boolean b();

    boolean c();

    String p();

    String g1();

    int j0();

    String p0();

    String t();

    String v0();

    String w();
}
