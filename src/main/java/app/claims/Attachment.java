/*
 * Attachment holds one file attached to a payment order, built from a JSON object. The static
 * parseList turns a JSON array into a list of these, and PaymentOrder calls it for its
 * "attachmentList" array.
 */
package app.claims;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attachment {


    private int detNo;
    private int orCode;
    private String fileName;
    private String fileType;
    private String imageUrl;
    private String sysFileName;


    /**
     * Each field uses an opt getter, so a missing key never throws: an int field reads as 0 and a
     * string field reads as an empty string.
     */
    public Attachment(JSONObject data){

        this.detNo = data.optInt("detno");

        this.orCode = data.optInt("orcode");

        this.fileName = data.optString("filename");

        this.fileType = data.optString("filetype");

        this.imageUrl = data.optString("imageurl");

        this.sysFileName = data.optString("sysfilename");

    }


    /**
     * An element that is not a JSON object makes getJSONObject throw; that element is skipped
     * after its stack trace is printed. So three elements with one bad gives a list of two. A null
     * array throws NullPointerException.
     */
    public static ArrayList<Attachment> parseList(JSONArray arr){

        ArrayList<Attachment> arrList = new ArrayList<Attachment>();

        for (int i = 0; i < arr.length(); i++) {

            try {
                arrList.add(new Attachment(arr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return arrList;

    }


    public int getDetNo() {
        return detNo;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSysFileName() {
        return sysFileName;
    }

}
