/*
 * Maps one claim JSON object onto public fields and turns a JSON array into a list of them. Four
 * static comparators then order such lists by the availed-date text or the case-type number,
 * either way round. Absent keys never throw: strings become empty, and numbers become 0 or NaN as
 * noted below.
 */
package ph;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClaimDetail {

    /**
     * Orders by dateAvailed descending as plain text, so the result is chronological only when the
     * text sorts that way. For example "2021-03-01" comes before "2020-12-31", but "03/01/2021"
     * would come after "12/31/2020". A missing date (empty string) sorts last, and a null set
     * through the public field throws.
     */
    public static Comparator<ClaimDetail> dateDescending = new Comparator<ClaimDetail>() {
        public int compare(ClaimDetail left, ClaimDetail right) {
            String leftDate = left.dateAvailed;
            String rightDate = right.dateAvailed;
            return rightDate.compareTo(leftDate);
        }

    };

    /**
     * The reverse of dateDescending, so entries with an empty date come first.
     */
    public static Comparator<ClaimDetail> dateAscending = new Comparator<ClaimDetail>() {
        public int compare(ClaimDetail left, ClaimDetail right) {
            String leftDate = left.dateAvailed;
            String rightDate = right.dateAvailed;
            return leftDate.compareTo(rightDate);
        }

    };

    /**
     * Compares the boxed case types, so with types 1 and 3 the 3 comes first; a casetype that was
     * missing and parsed as 0 sorts last.
     */
    public static Comparator<ClaimDetail> caseTypeDescending = new Comparator<ClaimDetail>() {
        public int compare(ClaimDetail left, ClaimDetail right) {
            Integer caseType1 = left.caseType;
            Integer caseType2 = right.caseType;
            return caseType2.compareTo(caseType1);
        }

    };

    /**
     * With types 1 and 3 the 1 comes first, and entries parsed as 0 lead.
     */
    public static Comparator<ClaimDetail> caseTypeAscending = new Comparator<ClaimDetail>() {
        public int compare(ClaimDetail left, ClaimDetail right) {
            Integer caseType1 = left.caseType;
            Integer caseType2 = right.caseType;
            return caseType1.compareTo(caseType2);
        }

    };

    public String dateAvailed;
    public String caseNo;
    public String providerName;
    public double amount;
    public String claimType;
    public int claimCode;
    public String icdCode;
    public String description;
    public String loaNo;
    public double remainingAmount;
    public String icdDisease;
    public int caseType;

    public ClaimDetail(JSONObject object){
        this.dateAvailed = object.optString("dateavailed");
        this.caseNo = object.optString("caseno");
        this.providerName = object.optString("providername");
        // optDouble without a default yields NaN when amount is missing or not numeric, unlike
        // remainingAmount below, which falls back to 0.
        this.amount = object.optDouble("amount");
        this.claimType = object.optString("claimtype");
        this.claimCode = object.optInt("claimcode");
        this.icdCode = object.optString("icdcode");
        this.icdDisease = object.optString("icddisease");
        this.remainingAmount = object.optDouble("remainingamount", 0);
        this.description = object.optString("description");
        this.loaNo = object.optString("loano");
        this.caseType = object.optInt("casetype");
    }

    public static ArrayList<ClaimDetail> fromJsonArray(JSONArray jsonObjects) {
        ArrayList<ClaimDetail> users = new ArrayList<ClaimDetail>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // An element that is not a JSON object makes getJSONObject throw; it is logged and
                // skipped, so the list can be shorter than the array while the rest keep their
                // order.
                users.add(new ClaimDetail(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return users;
    }
}
