// Accessors of app.data.CodeEntry: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build (here under the name the model implements).
package io.realm;

public interface c1_2 {

    String K();

    Integer n0();
}
