// Accessors of app.data.Customer: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build (here under the name the model implements).
package io.realm;

import java.util.Date;

public interface i0_2 {

    String x1();

    Date u();

    String z1();

    String V();

    Date c0();

    Boolean c();

    String v1();

    String w1();

    String v();

    Double w0();

    String h1();

    int a();

    String e1();

    String r();

    Boolean b();

    String i0();

    Double y();
}
