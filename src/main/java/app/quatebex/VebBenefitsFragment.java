/*
 * Shows the VEB benefit notes for one product type and starts a purchase. onCreateView inflates
 * the layout, binds views, wires clicks and sets the title, then requests the benefit list, which
 * a BenefitsAdapter displays. The producttype argument, regular or not, selects the title, the
 * company code sent with the request and the purchase screen. Results arrive on the OkHttp thread
 * and are applied through runOnUiThread, and every outcome clears the loading indicator.
 */
package app.quatebex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BenefitsAdapter;
import app.config.AppState;
import app.config2.AppConfig;
import app.enrollment.PlanNote;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import java.io.IOException;
import java.util.ArrayList;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class VebBenefitsFragment extends Fragment implements View.OnClickListener, Checkable {

    private DashboardActivity activity;
    private ImageView backButton;
    private Button purchaseButton;
    private TextView descriptionText;
    private RecyclerView benefitsList;
    private View rootView;

    /**
     * Besides wiring clicks, this sets the description from producttype: "regular" in any letter
     * case shows "Regular VEB", and anything else shows "Sachet VEB". The arguments must hold a
     * non-null producttype.
     */
    protected void setupListeners() {

        backButton.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);

        if(getArguments().getString("producttype").equalsIgnoreCase("regular"))
            descriptionText.setText("Regular VEB");
        else
            descriptionText.setText("Sachet VEB");
    }

    /**
     * Answers the Checkable query by opening screen 82 with no bundle, like the back icon, and
     * always reports true.
     */
    @Override
    public boolean isChecked() {
        activity.openScreen(82, null);
        return true;
    }

    /**
     * Must run after rootView is set. It also registers the activity with ApiRequestBuilder before
     * loadBenefits builds its request.
     */
    protected void bindViews() {
        activity = (DashboardActivity)getActivity();
        ApiRequestBuilder.setAppContext(activity);
        backButton = (ImageView)rootView.findViewById(R.id.imgBack);
        purchaseButton = (Button)rootView.findViewById(R.id.btnPurchaseNow);
        descriptionText = (TextView)rootView.findViewById(R.id.txtDesc);
        benefitsList = (RecyclerView)rootView.findViewById(R.id.recyclerView);
    }

    private void loadBenefits() {
        activity.showLoadingMessage();

        // The company code comes from memberInfo. A producttype of "REGULAR" or "regular" picks
        // regularCompCode, and "sachet" or any other value picks sachetCompCode.
        int compCode = 0;
        if(getArguments().getString("producttype").equalsIgnoreCase("regular"))
            compCode = AppState.memberInfo.regularCompCode;
        else
            compCode = AppState.memberInfo.sachetCompCode;

        // Logs the full request URL, built the same way as the one sent below.
        Logger.log("print", AppConfig.mobilePortalUrl + "vebbenefits?membercode=" + AppState.memberInfo.memberCode + "&compcode=" + compCode);
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "vebbenefits?membercode=" + AppState.memberInfo.memberCode + "&compcode=" + compCode).startRequest().replaceAuthHeader(AppState.authToken.authHeader).enqueue(new Callback() {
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
                final String body = response.body().string();

                Logger.log("print", "vebbenefits: " + body);

                try {
                    final JSONObject json = new JSONObject(body);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The branches test the raw body text in the order success,
                            // status_code, then a message containing "error"; any other reply
                            // shows the connection alert.
                            if(body.contains("success")) {
                                ArrayList<PlanNote> notes = PlanNote.parseList(json.optJSONArray("data"));
                                BenefitsAdapter adapter = new BenefitsAdapter(notes);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                // Vertical is also the default orientation of LinearLayoutManager.
                                layoutManager.setOrientation(RecyclerView.VERTICAL);
                                benefitsList.setLayoutManager(layoutManager);
                                benefitsList.setAdapter(adapter);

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
                }catch(final JSONException e) {
                    // Malformed JSON is caught on the OkHttp thread before any UI work and
                    // reported with the connection text.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection),activity);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.imgBack: activity.openScreen(82, null); break;
            // Purchase forwards only the producttype: regular opens screen 84, and any other value
            // opens 87.
            case R.id.btnPurchaseNow:
                if(getArguments().getString("producttype").equalsIgnoreCase("regular")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("producttype", getArguments().getString("producttype"));
                    activity.openScreen(84, bundle);
                }
                else {
                    Bundle bundle = new Bundle();
                    bundle.putString("producttype", getArguments().getString("producttype"));
                    activity.openScreen(87, bundle);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The call order matters: bindViews needs rootView, setupListeners needs the bound views
        // and the arguments, and loadBenefits needs the activity.
        rootView = inflater.inflate(R.layout.fragment_veb_benefits, container, false);
        bindViews();
        setupListeners();
        loadBenefits();
        return rootView;
    }

}
