package app.loa.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One LOA request of requestloa/members. providerName, address, memberName and certificateNo
 * arrive field-encoded and are decoded where they are shown.
 */
public class LoaRequestItem {

    public String visitDate;
    public String datePosted;
    public String providerName;
    public int providerCode;
    public int loaCode;
    public String loaNo;
    public int imagesCount;
    public String status;
    public String entryNo;
    public String reason;
    public int loaConcernNo;
    public String memberName;
    public String certificateNo;
    public String address;

    public LoaRequestItem(JSONObject object) {
        this.visitDate = object.optString("dateavailed");
        this.datePosted = object.optString("dateposted");
        this.providerName = object.optString("providername");
        this.providerCode = object.optInt("providercode");
        this.loaCode = object.optInt("loacode");
        this.loaNo = object.optString("loano");
        this.imagesCount = object.optInt("imagectr");
        this.status = object.optString("status");
        this.entryNo = object.optString("entryno");
        this.reason = object.optString("loaconcerndesc");
        this.loaConcernNo = object.optInt("loaconcernno");
        this.memberName = object.optString("membername");
        this.certificateNo = object.optString("memberno");
        this.address = object.optString("streetaddress");
    }

    public static ArrayList<LoaRequestItem> parseList(JSONArray jsonObjects) {
        ArrayList<LoaRequestItem> list = new ArrayList<LoaRequestItem>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                list.add(new LoaRequestItem(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
