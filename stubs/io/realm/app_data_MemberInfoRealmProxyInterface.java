// Accessors of app.data.MemberInfo: the per-model RealmProxyInterface that Realm's annotation processor
// generates in a real build.
package io.realm;

public interface app_data_MemberInfoRealmProxyInterface {

    String realmGet$memberName();

    String realmGet$lastName();

    int realmGet$sourceCode();

    String realmGet$memberCategory();

    String realmGet$enrolledAs();

    String realmGet$coveredTo();

    String realmGet$contractNo();

    int realmGet$age();

    String realmGet$firstName();

    String realmGet$middleName();

    String realmGet$inceptionDate();

    String realmGet$cardNumber();

    String realmGet$statusInitial();

    int realmGet$memberCode();

    String realmGet$memberNo();

    String realmGet$principalName();

    Boolean realmGet$dental();

    String realmGet$companyName();

    String realmGet$relation();

    String realmGet$memberCategoryDesc();

    String realmGet$birthDate();

    String realmGet$civilStatusName();

    String realmGet$gender();

    String realmGet$coveredFrom();
}
