// Accessors of app.data.Task: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build (here under the name the model implements).
package io.realm;

import java.util.Date;

public interface k0_2 {

    String F0();

    String J0();

    int l();

    Date i();

    Date p1();

    int n();

    String f0();

    String m0();

    String G();

    boolean h();

    boolean f();

    int e();

    String m();
}
