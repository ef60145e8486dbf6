package model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A provider row of the by-city list (hospitals/bycity). Passed to the details screen as Gson JSON.
 */
public class PharmacyInfo {

    private int code;
    private String name;
    private String latitude;
    private String longitude;
    private String address;
    private String contactNumber;
    private String telephone;
    private String coordinator;
    private String advisory;
    private String remarks;
    private String roomNumber;
    private String schedule;
    private Double distance;

    public PharmacyInfo(JSONObject object) {
        this.code = object.optInt("providercode");
        this.name = object.optString("providername");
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

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getCoordinator() {
        return coordinator;
    }

    public String getAdvisory() {
        return advisory;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public String getSchedule() {
        return schedule;
    }

    public Double getDistance() {
        return distance;
    }

    public static ArrayList<PharmacyInfo> fromJsonArray(JSONArray jsonObjects) {
        ArrayList<PharmacyInfo> list = new ArrayList<PharmacyInfo>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                list.add(new PharmacyInfo(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
