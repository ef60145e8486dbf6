// Accessors of app.data.Product: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build (here under the name the model implements).
package io.realm;

import java.util.Date;

public interface q0_2 {

    String H();

    String a1();

    double I();

    String s();

    boolean c();

    int a();

    String P0();

    String L0();

    String k0();

    boolean b();

    String g();

    String o0();

    String s1();

    Date d();

    String N();
}
