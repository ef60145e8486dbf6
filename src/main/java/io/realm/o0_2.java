// Accessors of app.data.Invoice: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build (here under the name the model implements).
package io.realm;

import java.util.Date;

public interface o0_2 {

    int l0();

    String i1();

    int f1();

    Date q();

    Date i();

    String o();

    String x();

    int e();

    String m();

    String l1();

    String S0();

    String Z0();

    boolean h();

    boolean f();
}
