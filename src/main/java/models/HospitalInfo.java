package models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A provider row (hospitals/searchall, the reimbursement provider list); passed to the details screen as Gson JSON.
 */
public class HospitalInfo {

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

    public HospitalInfo(JSONObject object) {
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

    public String getPhone() {
        return telephone;
    }

    public int getProviderCode() {
        return code;
    }

    public String getProviderName() {
        return name;
    }

    public Double getDistance() {
        return distance;
    }

    public static ArrayList<HospitalInfo> fromJsonArray(JSONArray jsonObjects) {
        ArrayList<HospitalInfo> list = new ArrayList<HospitalInfo>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                list.add(new HospitalInfo(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
