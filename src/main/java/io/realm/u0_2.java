// Accessors of app.data.LabeledCount: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build (here under the name the model implements).
package io.realm;

public interface u0_2 {

    int k1();

    String o1();
}
