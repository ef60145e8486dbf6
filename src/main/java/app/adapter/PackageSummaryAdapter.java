/*
 * Lists plan classes. For each bound row it fetches that class's package plan from the benefit
 * endpoint and fills the row's nested RecyclerView with a RiderAdapter of rider names, limit
 * prices and eligible call counts. The three lists are created per bind and filled on the UI
 * thread from the sorted PlanOption list. Each holder keeps a token for its latest bind in
 * pendingRequest, so a response that arrives after the holder was rebound for another row is
 * dropped instead of drawing over it. The member data in the query comes from AppState.memberInfo,
 * with memberType choosing which company code is sent.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import app.config.AppState;
import app.config2.AppConfig;
import app.enrollment.PlanClass;
import app.enrollment.PlanOption;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.DateUtils;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class PackageSummaryAdapter extends RecyclerView.Adapter<PackageSummaryAdapter.SummaryViewHolder>  {

    /**
     * One row per PlanClass, and each bind issues its own request.
     */
    private ArrayList<PlanClass> summaryItems;
    /**
     * "regular" in any letter case selects regularCompCode; any other value selects otherCompCode.
     */
    private String memberType;
    DashboardActivity activity;

    public PackageSummaryAdapter(DashboardActivity activity, ArrayList<PlanClass> summaryItems, String memberType) {
        this.activity = activity;
        this.summaryItems = summaryItems;
        this.memberType = memberType;
    }

    public class SummaryViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        TextView nameText;
        RecyclerView recyclerView;
        /**
         * Identifies the request made by the most recent bind, compared by reference when a
         * response arrives.
         */
        Object pendingRequest;
        public SummaryViewHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            nameText = (TextView) view.findViewById(R.id.txtProductName);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    @Override
    public int getItemCount() {
        return summaryItems.size();
    }

    @Override
    public void onBindViewHolder(SummaryViewHolder holder, int position) {
        final PlanClass planClass = summaryItems.get(position);
        holder.nameText.setText(planClass.getClassName());
        final ArrayList<String> riderNames = new ArrayList<>();
        final ArrayList<String> prices = new ArrayList<>();
        final ArrayList<Integer> callCounts = new ArrayList<>();
        // A new Object on each bind is unique, so a reference comparison tells whether this holder
        // has been rebound since.
        final Object requestToken = new Object();
        holder.pendingRequest = requestToken;

        // For example, memberType "Regular" sends AppState.memberInfo.regularCompCode as compcode,
        // and any other value sends otherCompCode.
        int regCompCode = memberType.equalsIgnoreCase("regular") ? AppState.memberInfo.regularCompCode : AppState.memberInfo.otherCompCode;
        ApiRequestBuilder.setAppContext(activity);
         // The birthdate parameter is converted from ISO form by DateUtils.isoToShortDate; the
         // other values are concatenated as they are.
         ApiRequestBuilder
                .create(AppConfig.mobilePortalUrl+"benefit/packageplan?membercode="+AppState.memberInfo.memberCode+"&compcode="+regCompCode+
                "&classcode="+planClass.getClassCode()+"&membercategory="+AppState.memberInfo.memberCategory+
                        "&birthdate="+ DateUtils.isoToShortDate(AppState.memberInfo.birthDate) +
                        "&classno="+planClass.getClassNo() + "&civilstatus=" + AppState.memberInfo.civilStatus)
                    .startRequest()
                    .replaceAuthHeader(AppState.authToken.token)
                    .enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failure leaves this row's spinner visible and shows the connection alert.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            AppUtils.showAlertRes(R.string.internet_connection, activity);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the callback thread, then copied into a final variable
                    // so the Runnable can use it.
                    String body = response.body().string();
                    Logger.log("print", "benefit/packageplan: " + body);
                    final String responseBody = body;
                    try {
                        final JSONObject responseJson = new JSONObject(body);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A body containing "success" is parsed from its data array. The
                                // rider lists are filled before the token check, so a stale
                                // response still builds its lists but never attaches them.
                                if (responseBody.contains("success")) {
                                    ArrayList<PlanOption> options = PlanOption.parseList(responseJson.optJSONArray("data"));
                                    // Options are sorted with PlanOption.BY_NAME so riders appear
                                    // in that order. riderNames and prices each get exactly one
                                    // entry per option, filled in the same loop.
                                    Collections.sort(options, PlanOption.BY_NAME);
                                    for (int i = 0; i < options.size(); i++) {
                                        riderNames.add(options.get(i).getSobPlanName());
                                        // The class period picks the eligible-call field: "1
                                        // month" uses getEligibleCalls, "3 months" uses
                                        // getEligibleCall3, "6 months" uses getEligibleCall6 and
                                        // "12 months" uses getEligibleCall12. Any other period
                                        // adds no call count for that option.
                                        if (planClass.getPeriod().equalsIgnoreCase("1 month")) {
                                            callCounts.add(options.get(i).getEligibleCalls());
                                        } else if (planClass.getPeriod().equalsIgnoreCase("3 months")) {
                                            callCounts.add(options.get(i).getEligibleCall3());
                                        } else if (planClass.getPeriod().equalsIgnoreCase("6 months")) {
                                            callCounts.add(options.get(i).getEligibleCall6());
                                        } else if (planClass.getPeriod().equalsIgnoreCase("12 months")) {
                                            callCounts.add(options.get(i).getEligibleCall12());
                                        }
                                        String price = "\u20B1" + AppUtils.formatMoney(options.get(i).getLimitAmount());
                                        // A zero limit is written as a fixed peso-zero string
                                        // instead of the output of formatMoney.
                                        if (options.get(i).getLimitAmount() == 0.00) {
                                            price = "\u20B10.00";
                                        }
                                        prices.add(price);
                                    }
                                    // Stale response: the holder now belongs to a later bind, so
                                    // its views are left alone.
                                    if (holder.pendingRequest != requestToken) {
                                        return;
                                    }
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                    // A new layout manager and a new adapter are attached on each
                                    // successful response.
                                    holder.recyclerView.setHasFixedSize(true);
                                    holder.recyclerView.setLayoutManager(layoutManager);
                                    RiderAdapter adapter = new RiderAdapter(riderNames, prices, callCounts);
                                    holder.recyclerView.setAdapter(adapter);
                                    holder.progressBar.setVisibility(View.GONE);
                                } else if (responseBody.contains("status_code")) {
                                    JSONObject jsonObject = responseJson.optJSONObject("status_code");
                                    activity.hideLoading();
                                    AppUtils.showAlert(jsonObject.optString("reason"), activity);
                                } else if (responseJson.optString("message").contains("error")) {
                                    activity.hideLoading();
                                    AppUtils.showAlert(responseJson.optString("message"), activity);
                                }
                            }
                        });
                    }catch (JSONException e){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection), activity);
                            }
                        });
                    }
                }
            });

    }


    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The summary row layout contains the nested RecyclerView that the rider list is drawn
        // into.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_veb_summary, parent, false);
        return new SummaryViewHolder(itemView);
    }
}
