/*
 * Stores a string name and an Integer code as one Realm object. Getters read through the realmGet$
 * accessors, and getId and getName return the same two fields under other names. Because code is
 * an Integer, getCode and getId can return null, and assigning that result to an int throws
 * NullPointerException.
 */
package app.data;

import io.realm.RealmObject;
import io.realm.app_data_CodeEntryRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class CodeEntry extends RealmObject implements app_data_CodeEntryRealmProxyInterface {

    private String codeName;
    private Integer code;

    public CodeEntry() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getCodeName() {
        return realmGet$codeName();
    }

    public Integer getCode() {
        return realmGet$code();
    }

    public void updateCodeName(String codeName) {
        setCodeName(codeName);
    }

    public void updateCode(Integer code) {
        setCode(code);
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    @Override
    public String realmGet$codeName() {
        return codeName;
    }

    @Override
    public Integer realmGet$code() {
        return code;
    }

    /*
     * A call-back concern option: its id is the code and its name the code name.
     */
    public Integer getId() {
        // Reads the field directly, not through realmGet$code as getCode does.
        return code;
    }

    public String getName() {
        return codeName;
    }
}
