// Accessors of app.data.ServiceRecord: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build (here under the name the model implements).
package io.realm;

import java.util.Date;

public interface a1_2 {

    int V0();

    boolean c();

    Date d();

    Double g0();

    String z();

    Date s0();

    String t();

    Date t0();

    String u0();

    String w();

    String a();

    Boolean B1();

    String C0();

    int Q();

    int S();

    String U0();

    int W();

    String W0();

    String X0();

    boolean b();

    String b0();

    int b1();

    String p();
}
