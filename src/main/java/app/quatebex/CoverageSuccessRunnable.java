/*
 * Runs on the UI thread with a parsed coverage response and updates the fragment that sent the
 * request. On a success body it parses the data array into class groups and binds them to one of
 * two lists, chosen by the callback's mode. Mode 1 fills the summary list and shows its overlay;
 * any other mode fills the product list and shows that overlay. Bodies that are not a success end
 * in an alert or nothing, and every branch hides the loading indicator.
 */
package app.quatebex;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.FlaggedProductsAdapter;
import app.adapter.SummaryAdapter;
import app.enrollment.ClassGroup;
import app.util.AppUtils;
import ph.com.caldevio.generalimobilekit.R;

// Shows the parsed benefit coverage either as the summary or as the product list.
class CoverageSuccessRunnable implements Runnable {
    final CoverageCallback callback;

    final String responseText;

    final JSONObject json;

    CoverageSuccessRunnable(CoverageCallback callbackRef, String bodyText, JSONObject jsonObject) {
        this.callback = callbackRef;
        this.responseText = bodyText;
        this.json = jsonObject;
    }

    @Override
    public void run() {
        // The raw text is matched with "success" first, then "status_code", then a message
        // containing "error". Anything else is reported as a connection problem.
        if (responseText.contains("success")) {
            // optJSONArray returns null when "data" is missing or is not an array, so parseList
            // receives null in that case.
            JSONArray jsonData = json.optJSONArray("data");
            ArrayList<ClassGroup> dataList = ClassGroup.parseList(jsonData);
            if (callback.mode == 1) {
                SummaryAdapter summaryAdapter = new SummaryAdapter(callback.fragment.activity, dataList);
                callback.fragment.summaryList.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(callback.fragment.activity);
                callback.fragment.summaryList.setLayoutManager(layoutManager);
                callback.fragment.summaryList.setAdapter(summaryAdapter);
                callback.fragment.summaryContainer.setVisibility(View.VISIBLE);
            } else {
                // Unlike the summary adapter, the product list adapter also receives the fragment
                // and the enrollee's approval date.
                FlaggedProductsAdapter productsAdapter = new FlaggedProductsAdapter(callback.fragment, callback.fragment.activity, dataList, callback.enrollee.getDateApproved(), true);
                callback.fragment.productsList.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(callback.fragment.activity);
                callback.fragment.productsList.setLayoutManager(layoutManager);
                callback.fragment.productsList.setAdapter(productsAdapter);
                callback.fragment.productsContainer.setVisibility(View.VISIBLE);
            }
            callback.fragment.activity.hideLoading();
        } else if (responseText.contains("status_code")) {
            JSONObject statusCodeJson = json.optJSONObject("status_code");
            callback.fragment.activity.hideLoading();
            // The reason alert appears only when status_code is a JSON object; otherwise loading
            // is hidden and no alert is shown.
            if (statusCodeJson != null) {
                AppUtils.showAlert(statusCodeJson.optString("reason"), callback.fragment.activity);
            }
        } else {
            // A message that does not contain "error" falls through to the generic connection
            // alert.
            if (json.optString("message").contains("error")) {
                callback.fragment.activity.hideLoading();
                AppUtils.showAlert(json.optString("message"), callback.fragment.activity);
            } else {
                callback.fragment.activity.hideLoading();
                AppUtils.showAlertRes(R.string.internet_connection, callback.fragment.activity);
            }
        }
    }
}
