// Accessors of app.data.DateRecord: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build (here under the name the model implements).
package io.realm;

import java.util.Date;

public interface e1_2 {

    Date E();

    Date E0();

    Date T0();

    int a();

    Date z0();
}
