package model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A city of the provider finder (getnrccities).
 */
public class CityItem {

    private int code;
    private String name;

    public CityItem(JSONObject object) {
        this.code = object.optInt("citycode");
        this.name = object.optString("cityname");
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public static ArrayList<CityItem> fromJsonArray(JSONArray jsonObjects) {
        ArrayList<CityItem> list = new ArrayList<CityItem>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                list.add(new CityItem(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
