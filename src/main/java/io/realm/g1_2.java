// Accessors of app.data.ContactRecord: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build (here under the name the model implements).
package io.realm;

import java.util.Date;

public interface g1_2 {

    String D0();

    String F();

    String N0();

    String Y0();

    int e();

    boolean f();

    boolean h();

    Date i();

    String j1();

    String l();

    String o();

    Date q();

    String s();

    String x();
}
