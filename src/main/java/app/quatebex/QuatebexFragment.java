/*
 * Drives the VEB management screen. onCreateView inflates the layout, binds views, wires clicks
 * and requests the enrollee list, which fills the main list through MembersAdapter. showSummary
 * and showProductSummary set an overlay title and call loadCoverage, and the overlay number passed
 * there decides which overlay the reply fills. OkHttp callbacks arrive off the main thread, so
 * every request posts its results back with runOnUiThread, and every outcome ends with
 * hideLoading. The producttype argument, regular or not, chooses the member parser and the add
 * screen, and it is forwarded to every screen this fragment opens.
 */
package app.quatebex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MembersAdapter;
import app.adapter.MyProductsAdapter;
import app.adapter.SummaryAdapter;
import app.config.AppState;
import app.config2.AppConfig;
import app.enrollment.ClassGroup;
import app.enrollment.Member;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Lists VEB quatebex and shows two overlays fed by the benefit coverage request: a summary and a
 * products list.
 */
public class QuatebexFragment extends Fragment implements View.OnClickListener, Checkable {

    /**
     * The host activity is cast in bindViews. Requests, the loading indicator, alerts and
     * navigation all go through it, so it must be set before loadQuatebex runs.
     */
    DashboardActivity activity;
    private ImageView backButton;
    private Button nextButton;
    /**
     * Main list of enrollees, filled by loadQuatebex; productsList and summaryList belong to the
     * two overlays.
     */
    private RecyclerView benefitsList;
    RecyclerView productsList, summaryList;
    private View rootView;
    private ConstraintLayout addContainer;
    /**
     * Overlays that loadCoverage shows on success and the close icons hide again in onClick.
     */
    public ConstraintLayout summaryContainer, productsContainer;
    private Button cancelButton;
    private ImageView closeSummaryButton, closeProductsButton;
    /**
     * nameText titles the summary overlay, productNameText titles the products overlay, and
     * totalText shows the sum from showTotal.
     */
    private TextView nameText, totalText, productNameText;

    /**
     * Registers this fragment for six views. onClick tells them apart by view id, so any view
     * added here needs a case there.
     */
    protected void setupListeners() {
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        addContainer.setOnClickListener(this);
        closeSummaryButton.setOnClickListener(this);
        closeProductsButton.setOnClickListener(this);
    }

    protected void setupExtras() {

    }

    /**
     * Answers the Checkable query by opening screen 88 with the current producttype, the same step
     * as back, next and cancel, and always reports true.
     */
    @Override
    public boolean isChecked() {
        Bundle b = new Bundle();
        b.putString("producttype", getArguments().getString("producttype"));
        activity.openScreen(88, b);
        return true;
    }

    /**
     * Must run after rootView is inflated, because every lookup here goes through it. The cast
     * throws ClassCastException if the host is not a DashboardActivity. ApiRequestBuilder receives
     * the activity here, before loadQuatebex builds the first request.
     */
    protected void bindViews() {
        activity = (DashboardActivity) getActivity();
        ApiRequestBuilder.setAppContext( activity );
        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
        nextButton = (Button) rootView.findViewById(R.id.btnNext);
        benefitsList = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        addContainer = (ConstraintLayout) rootView.findViewById(R.id.containerAdd);
        cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
        summaryList = (RecyclerView) rootView.findViewById(R.id.recyclerViewSummary);
        productsList = (RecyclerView) rootView.findViewById(R.id.recyclerViewProducts);
        summaryContainer = (ConstraintLayout) rootView.findViewById(R.id.containerSummary);
        productsContainer = (ConstraintLayout) rootView.findViewById(R.id.containerProducts);
        closeSummaryButton = (ImageView) rootView.findViewById(R.id.imgClose);
        closeProductsButton = (ImageView) rootView.findViewById(R.id.imgCloseProduct);
        nameText = (TextView) rootView.findViewById(R.id.txtName);
        productNameText = (TextView) rootView.findViewById(R.id.txtNameProducts);
        totalText = (TextView) rootView.findViewById(R.id.txtTotalProducts);

        // Cancel and next start hidden, and nothing in this class makes them visible again.
        cancelButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
    }

    /**
     * Adds the prices in list order, logging each one, and writes the sum with a peso sign in
     * front. For example, 100.0 and 250.5 give 350.5, which is passed through
     * AppUtils.formatAmount. An empty list shows the formatted 0.0.
     */
    public void showTotal(ArrayList<Double> prices) {
        Double total = 0.0;
        for(int x=0; x<prices.size(); x++) {
            total+= prices.get(x);
            Logger.log("print", ""+prices.get(x));
        }

        totalText.setText("₱"+ AppUtils.formatAmount(total));
    }

    /**
     * The raw name passes through AppUtils.decryptWithKey with the "membername" key before
     * display. The coverage request then runs with overlay number 1, the summary.
     */
    public void showSummary(String name, Member member) {
        nameText.setText(AppUtils.decryptWithKey("membername", name));
        loadCoverage(member, 1);
    }

    /**
     * Titles the products overlay with the decrypted section in title case, then requests coverage
     * with overlay number 2; count is not read.
     */
    public void showProductSummary(String section, Member member, int count) {
        productNameText.setText(StringUtils.toTitleCase(AppUtils.decryptWithKey("membername", section)));
        loadCoverage(member, 2);
    }

    /**
     * Fetches the enrollees and builds the main list. The arguments must hold a non-null
     * producttype, because the success branch calls equalsIgnoreCase on it.
     */
    protected void loadQuatebex() {
        activity.showLoadingMessage();

        // Quatebex are queried by the profile's principal code and the member's civil status.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "vebenrollees?principalcode=" + AppState.profile.principalCode + "&princivilstatus=" + AppState.memberInfo.civilStatus).startRequest().replaceAuthHeader(AppState.authToken.authHeader).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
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
                // The body is read once here, on the OkHttp thread; the UI runnable then uses both
                // the raw string and the parsed object.
                final String body = response.body().string();

                Logger.log("print", "vebenrollees: " + body);

                // Because parsing happens before runOnUiThread, malformed JSON is caught here and
                // shown as the connection alert, and it never reaches the UI code.
                try {
                    final JSONObject json = new JSONObject(body);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The branches test the raw body text, not JSON keys, in the order
                            // success, message, status_code. A body holding several of these words
                            // takes the first branch that matches.
                            if(body.contains("success")) {
                                JSONArray memberArray = json.optJSONArray("data");
                                ArrayList<Member> members = null;
                                // A producttype of "regular" in any letter case uses
                                // parseAccountType1; any other value uses parseAccountType3.
                                if(getArguments().getString("producttype").equalsIgnoreCase("regular"))
                                    members = Member.parseAccountType1(memberArray);
                                else
                                    members = Member.parseAccountType3(memberArray);

                                // The adapter receives this fragment and the producttype along
                                // with the parsed members.
                                MembersAdapter membersAdapter = new MembersAdapter(QuatebexFragment.this, activity, members, getArguments().getString("producttype"));
                                benefitsList.setHasFixedSize(true);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                benefitsList.setLayoutManager(layoutManager);
                                benefitsList.setAdapter(membersAdapter);

                                activity.hideLoading();
                            }
                            else if(body.contains("message")) {
                                // Within the message branch, "error" is tested before
                                // "Authorization". Only an authorization message sends the user to
                                // LandingActivity; the other messages are just shown as alert
                                // text.
                                if (json.optString("message").contains("error")) {
                                    activity.hideLoading();
                                    AppUtils.showAlert(json.optString("message"), activity);
                                }else if(json.optString("message").contains("Authorization")) {
                                    activity.hideLoading();
                                    AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                                }else {
                                    activity.hideLoading();
                                    AppUtils.showAlert(json.optString("message"), activity);
                                }
                            }
                            else if(body.contains("status_code")) {
                                // The reason field of the status_code object becomes the alert
                                // text.
                                JSONObject statusJson = json.optJSONObject("status_code");
                                activity.hideLoading();
                                AppUtils.showAlert(statusJson.optString("reason"), activity);
                            }
                            else {
                                // A body containing none of the three words only clears the
                                // loading indicator, and the list stays empty.
                                activity.hideLoading();
                            }
                        }
                    });
                }catch(final JSONException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            AppUtils.showAlertRes(R.string.internet_connection, activity);
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests benefit coverage for the member and fills one overlay. A summaryNo of 1 fills
     * summaryList and shows summaryContainer; any other value fills productsList and shows
     * productsContainer. The overlay becomes visible only after a successful reply.
     */
    public void loadCoverage(Member member, int summaryNo) {
        activity.showLoadingMessage();
        Logger.log("print", "vebbenefitcoverage?principalcode=" + AppState.memberInfo.memberCode + "&enrolleecode=" + member.getEnrolleeCode());

        // The principalcode parameter is filled from memberInfo.memberCode, not from the profile
        // as in loadQuatebex.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "vebbenefitcoverage?principalcode=" + AppState.memberInfo.memberCode + "&enrolleecode=" + member.getEnrolleeCode()).startRequest().replaceAuthHeader(AppState.authToken.authHeader).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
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
                final String body = response.body().string();

                Logger.log("print", "vebbenefitcoverage: " + body);

                try {
                    final JSONObject json = new JSONObject(body);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This reply has no separate message branch. status_code is tested
                            // before a message containing "error", and any other reply shows the
                            // connection alert.
                            if(body.contains("success")) {
                                ArrayList<ClassGroup> classes = ClassGroup.parseList(json.optJSONArray("data"));
                                if(summaryNo == 1) {
                                    SummaryAdapter summaryAdapter = new SummaryAdapter(activity, classes);
                                    summaryList.setHasFixedSize(true);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                    summaryList.setLayoutManager(layoutManager);
                                    summaryList.setAdapter(summaryAdapter);
                                    summaryContainer.setVisibility(View.VISIBLE);
                                }
                                else {
                                    // The products adapter also receives this fragment and the
                                    // member's approval date.
                                    MyProductsAdapter productsAdapter = new MyProductsAdapter(QuatebexFragment.this, activity, classes, member.getDateApproved());
                                    productsList.setHasFixedSize(true);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                    productsList.setLayoutManager(layoutManager);
                                    productsList.setAdapter(productsAdapter);
                                    productsContainer.setVisibility(View.VISIBLE);
                                }
                                activity.hideLoading();
                            }
                            else if(body.contains("status_code")) {
                                JSONObject statusJson = json.optJSONObject("status_code");
                                activity.hideLoading();
                                AppUtils.showAlert(statusJson.optString("reason"), activity);
                            }
                            else if(json.optString("message").contains("error")) {
                                activity.hideLoading();
                                AppUtils.showAlert(json.optString("message"), activity);
                            }
                            else {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        }
                    });
                }catch(JSONException e) {
                    // Malformed JSON shows the same connection text, here resolved to a string
                    // before showAlert.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection ),activity);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Back, next and cancel all open screen 88 with the producttype; back and next share one
        // case by falling through.
        switch(view.getId()) {
            case R.id.imgBack:
            case R.id.btnNext:
                Bundle b2 = new Bundle();
                b2.putString("producttype", getArguments().getString("producttype"));
                activity.openScreen(88, b2);
                break;
            case R.id.btnCancel:
                Bundle b = new Bundle();
                b.putString("producttype", getArguments().getString("producttype"));
                activity.openScreen(88, b);
                break;
            // Both add paths send additional false and isaddeditconfirmed 1. A regular producttype
            // opens screen 84, and any other value opens 87.
            case R.id.containerAdd:
                if(getArguments().getString("producttype").equalsIgnoreCase("regular")) {
                    Bundle b1 = new Bundle();
                    b1.putString("producttype", getArguments().getString("producttype"));
                    b1.putBoolean("additional", false);
                    b1.putInt("isaddeditconfirmed", 1);
                    activity.openScreen(84, b1);
                }
                else {
                    Bundle b1 = new Bundle();
                    b1.putString("producttype", getArguments().getString("producttype"));
                    b1.putBoolean("additional", false);
                    b1.putInt("isaddeditconfirmed", 1);
                    activity.openScreen(87, b1);
                }
                break;
            // The close icons only hide their overlay; its adapter stays set until the next
            // loadCoverage replaces it.
            case R.id.imgClose:
                summaryContainer.setVisibility(View.GONE);
                break;
            case R.id.imgCloseProduct:
                productsContainer.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The call order matters: bindViews needs rootView, setupListeners needs the bound views,
        // and loadQuatebex needs the activity set in bindViews.
        rootView = inflater.inflate(R.layout.fragment_veb_manage_quatebex, container, false);
        bindViews();
        setupListeners();
        setupExtras();
        loadQuatebex();


        return rootView;
    }

}
