package model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A provider row of the hospital search (hospitals/search) and the networks list. The screens read
 * the fields directly; the list is also passed between screens as Gson JSON.
 */
public class ClinicInfo {

    public int code;
    public String name;
    public String providerName;
    public String latitude;
    public String longitude;
    public String address;
    public String contactNumber;
    public String telephone;
    public String coordinator;
    public String advisory;
    public String remarks;
    public String roomNumber;
    public String schedule;
    public Double distance;

    public ClinicInfo(JSONObject object) {
        this.code = object.optInt("providercode");
        this.name = object.optString("providername");
        this.providerName = object.optString("providername");
        this.latitude = object.optString("latitude");
        this.longitude = object.optString("longitude");
        this.address = object.optString("address");
        this.contactNumber = object.optString("contactno");
        this.telephone = object.optString("telephone");
        this.coordinator = object.optString("coordinator");
        this.advisory = object.optString("advisory");
        this.remarks = object.optString("remarks");
        this.roomNumber = object.optString("roomno");
        this.schedule = object.optString("schedule");
        this.distance = object.optDouble("distance", 0);
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public static ArrayList<ClinicInfo> fromJsonArray(JSONArray jsonObjects) {
        ArrayList<ClinicInfo> list = new ArrayList<ClinicInfo>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                list.add(new ClinicInfo(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
