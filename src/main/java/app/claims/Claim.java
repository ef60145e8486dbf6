/*
 * Claim holds one claim read from a JSON object, along with the payment orders nested under
 * "sendimagepaymentList". The static parseList builds every claim in an array, while
 * parseBySendImageCode keeps only those whose "sendimagecode" matches. Each claim builds its
 * PaymentOrder list, and each order in turn builds its own attachments and breakdowns, all in one
 * constructor pass.
 */
package app.claims;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Claim {

    public int sendImageCode;
    public String datePosted;
    public String subject;
    public String description;
    public String newDiscussion ;
    public String newMemberDiscussion;
    public int discussionCount;
    public String claimNo;
    public String latestComment;
    public int imageCount;
    public String endorsementNo;
    public String providerName;
    public String dateAvailed;
    public double amount;
    public String status;
    public String memberName;
    public int memberCode;
    public String memberNo;
    public String requirementStatusName;
    /**
     * Unlike the public fields, remarks can be read only through getRemarks.
     */
    private String remarks;

    /**
     * Starts as an empty list, so getOrders returns a list even when the JSON has no orders.
     */
    private ArrayList<PaymentOrder> orders = new ArrayList<>();


    public Claim(JSONObject data){

        this.sendImageCode = data.optInt("sendimagecode");
        this.datePosted = data.optString("dateposted");
        this.subject = data.optString("subject");
        this.description = data.optString("description");
        this.newDiscussion = data.optString("newdiscussion");
        this.newMemberDiscussion = data.optString("newmemberdiscussion");
        this.discussionCount = data.optInt("discussioncount");
        this.claimNo = data.optString("claimno");
        this.latestComment = data.optString("latestcomment");
        // The JSON key is "imagectr", not "imagecount".
        this.imageCount = data.optInt("imagectr");
        this.endorsementNo = data.optString("endorsementno");
        this.providerName = data.optString("providername");
        this.dateAvailed = data.optString("dateavailed");
        // optDouble yields NaN, not 0, when "amount" is missing or not a number.
        this.amount = data.optDouble("amount");
        this.status = data.optString("status");
        this.memberName = data.optString("membername");
        this.memberCode = data.optInt("membercode");
        this.memberNo = data.optString("memberno");
        this.requirementStatusName = data.optString("requirementstatusname");
        this.remarks = data.optString("remarks");




        // optJSONArray returns null when the key is missing or holds something other than an
        // array; both cases keep the empty default list.
        JSONArray orderArr = data.optJSONArray("sendimagepaymentList");
        if (orderArr!=null){
            // An empty array also keeps the default, so the list is replaced only when there is at
            // least one order.
            if (orderArr.length()>0){
                this.orders = PaymentOrder.parseList(orderArr);
            }
        }

    }


    public static ArrayList<Claim> parseList(JSONArray arr){

        ArrayList<Claim> arrList = new ArrayList<Claim>();

        for (int i = 0; i < arr.length(); i++) {

            try {
                arrList.add(new Claim(arr.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return arrList;

    }


    /**
     * Reads each element's "sendimagecode" and builds a Claim only on a match. A missing key reads
     * as 0, so passing 0 also keeps entries that lack the key. For example, codes 5, 7 and 5 with
     * sendImageCode 5 give two claims. A non-object element throws and is skipped.
     */
    public static ArrayList<Claim> parseBySendImageCode(JSONArray arr, int sendImageCode){

        ArrayList<Claim> arrList = new ArrayList<Claim>();

        for (int i = 0; i < arr.length(); i++) {

            try {
                if (arr.getJSONObject(i).optInt("sendimagecode") == sendImageCode){
                    arrList.add(new Claim(arr.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return arrList;

    }


    public ArrayList<PaymentOrder> getOrders() {
        return orders;
    }

    public String getRemarks() {
        return remarks;
    }

}
