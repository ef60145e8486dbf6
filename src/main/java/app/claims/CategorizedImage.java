/*
 * CategorizedImage holds one categorized image record read from JSON, and the static parseList
 * builds a list of them from an array. The image URL is not stored as received: it is first passed
 * through AppUtils.decryptWithKey.
 */
package app.claims;

import android.util.Log;

import java.util.ArrayList;

import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategorizedImage {



    public int detNo;
    public String datePosted;
    public String imageUrl;
    public String categoryName;
    public String fileType;
    public String fileName;




    public CategorizedImage(JSONObject data){

        this.detNo = data.optInt("detno");
        this.datePosted = data.optString("dateposted");
        // The stored URL is whatever AppUtils.decryptWithKey returns for the raw "imageurl" value.
        // A missing key passes an empty string in.
        this.imageUrl = AppUtils.decryptWithKey("imageurl", data.optString("imageurl"));
        this.categoryName = data.optString("categname");
        this.fileType = data.optString("filetype");
        this.fileName = data.optString("filename");

        // Writes the resulting URL to the debug log under the tag "print" for each record parsed.
        Log.d("print", this.imageUrl);



    }


    /**
     * Elements that are not JSON objects are skipped with a printed stack trace, so the list can
     * be shorter than the array.
     */
    public static ArrayList<CategorizedImage> parseList(JSONArray arr){

        ArrayList<CategorizedImage> arrList = new ArrayList<CategorizedImage>();

        for (int i = 0; i < arr.length(); i++) {

            try {
                arrList.add(new CategorizedImage(arr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return arrList;

    }

}
