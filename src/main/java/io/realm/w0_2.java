// Accessors of app.data.MemberInfo: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build (here under the name the model implements).
package io.realm;

public interface w0_2 {

    String A();

    String A0();

    int A1();

    String B();

    String C();

    String G0();

    String J();

    int O();

    String P();

    String R0();

    String X();

    String c1();

    String d1();

    int e();

    String e0();

    String m1();

    Boolean n1();

    String q1();

    String r();

    String r1();

    String u();

    String u1();

    String v();

    String y0();
}
