// Accessors of app.data.Order: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build (here under the name the model implements).
package io.realm;

import java.util.Date;

public interface m0_2 {

    int M();

    String d0();

    int l();

    Date i();

    String n();

    String I0();

    boolean c();

    boolean b();

    String Y();

    int e();

    String m();
}
