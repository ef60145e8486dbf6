/*
 * DiscussionPost holds one discussion post read from JSON, and parseList builds a list of them
 * from an array. BY_DETNO gives an ordering by detNo for sorting such lists.
 */
package app.claims;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionPost {

    /**
     * Kept as a String, so any ordering on it is textual, not numeric.
     */
    public String detNo;
    public String datePosted;
    public String postedBy;
    public String discussion;
    public String postedBySource;

    public DiscussionPost(JSONObject data){
        this.detNo = data.optString("detno");
        this.datePosted = data.optString("dateposted");
        this.postedBy = data.optString("postedby");
        this.discussion = data.optString("discussion");
        this.postedBySource = data.optString("postedbysource");
    }

    /**
     * Non-object elements are skipped with a printed stack trace.
     */
    public static ArrayList<DiscussionPost> parseList(JSONArray arr){


        ArrayList<DiscussionPost> arrList = new ArrayList<DiscussionPost>();

        for (int i = 0; i < arr.length(); i++) {

            try {
                arrList.add(new DiscussionPost(arr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return arrList;


    }

    public String getDetNo() {
        return detNo;
    }

    /**
     * Uses String.compareTo, so "10" sorts before "9". A missing detno is an empty string and
     * sorts first.
     */
    public static Comparator<DiscussionPost> BY_DETNO = new Comparator<DiscussionPost>() {
        @Override
        public int compare(DiscussionPost lhs, DiscussionPost rhs) {
            return lhs.getDetNo().compareTo(rhs.getDetNo());
        }
    };

}
