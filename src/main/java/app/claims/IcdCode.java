/*
 * IcdCode holds one diagnosis code entry read from JSON, with its common name upper-cased at parse
 * time. The static parseList builds the whole list from an array.
 */
package app.claims;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IcdCode {

    private int icdNo;
    private int topNo;
    private String commonName;
    private String abbreviation;
    private String defaultIcdCode;

    public IcdCode(JSONObject data){
        this.icdNo = data.optInt("icdno");
        this.topNo =data.optInt("topno");
        // Upper-cases with the device's default locale. A missing name becomes an empty string,
        // not null.
        this.commonName = data.optString("commonname").toUpperCase();
        this.abbreviation = data.optString("abbreviation");
        this.defaultIcdCode = data.optString("defaulticdcode");
    }

    /**
     * A non-object element is skipped after its stack trace is printed.
     */
    public static ArrayList<IcdCode> parseList(JSONArray arr){

        ArrayList<IcdCode> arrList = new ArrayList<IcdCode>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                arrList.add(new IcdCode(arr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arrList;

    }

    public String getCommonName() {
        return commonName;
    }
}
