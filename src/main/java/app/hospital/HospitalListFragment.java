/*
 * Fills a RecyclerView with hospitals for the mode stored in LastResponse. onCreateView inflates
 * the layout, then bindViews, then setupListeners, and only then reads LastResponse and loads
 * data, so every view a callback touches is already bound. In "ncr" mode, loadHospitalsByCity
 * reads and parses the response on an OkHttp worker thread and hands each view change to the UI
 * thread through runOnUiThread. A swipe repeats the load for the current mode. Both the back
 * button and isChecked send the host activity to its fragment 1.
 */
package app.hospital;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import app.config.LastResponse;
import app.config2.AppConfig;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import model.ClinicInfo;
import model.PharmacyInfo;

import adapters.ClinicAdapter;
import adapters.PharmacyAdapter;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

/**
 * Shows a hospital list picked by LastResponse.searchKey. "ncr" fetches the hospitals of one city
 * from the portal, and "networks" shows a ClinicInfo list passed in LastResponse.networksJson. Any
 * other code leaves the list empty.
 */
public class HospitalListFragment extends Fragment implements View.OnClickListener, Checkable {

    /**
     * Inflated layout, kept so that bindViews and setupListeners can look up child views after
     * onCreateView creates it.
     */
    private View rootView;
    private ImageView backButton;
    private RecyclerView recyclerView;
    /**
     * Host activity, cast in bindViews; loading indicators, alerts, navigation and the switch back
     * to the UI thread all go through it.
     */
    private LandingActivity activity;
    private LinearLayout noRecordsContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Copied from LastResponse once in onCreateView, so a swipe refresh asks for the same city
     * even if LastResponse changes later.
     */
    private int cityCode;
    /**
     * Mode read once in onCreateView; the refresh listener compares it again on every swipe.
     */
    private String searchKey;
    private TextView titleText;
    /**
     * Set only in "networks" mode, so a refresh shows the same list again without any request; in
     * other modes it stays null.
     */
    private List<ClinicInfo> networkList;

    /**
     * Does what the back button does, then returns true.
     */
    @Override
    public boolean isChecked() {

        activity.showFragment(1, null);

        return true;
    }

    /**
     * Builds a new adapter on each call, so a refresh rebuilds the rows from the same list. The
     * no-records view is hidden even when the list is empty, and the refresh spinner is stopped
     * because a swipe in "networks" mode ends here.
     */
    private void showNetworks(List<ClinicInfo> arrayList) {

        noRecordsContainer.setVisibility(View.GONE);

        ClinicAdapter adapter = new ClinicAdapter(arrayList, this.activity);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setRefreshing(false);
    }

    private void loadHospitalsByCity() {

        activity.showLoading();

        // Only cityCode varies. With cityCode 5 the query is
        // citycode=5&lat=0&lng=0&radius=10000&pageno=1&rowctr=0. Locale.ROOT keeps the digits
        // ASCII whatever the device locale.
        ApiRequestBuilder.create(String.format(Locale.ROOT, "%shospitals/bycity?citycode=%d&lat=%d&lng=%d&radius=%d&pageno=%d&rowctr=%d",
                                                    AppConfig.mobilePortalUrl, 
                                                    cityCode, 
                                                    0,
                                                    0,
                                                    10000, 
                                                    1, 
                                                    0))
                                              .startRequest()
                                              .enqueue(
              new Callback()
              {
                  @Override
                  public void onFailure(Call call, IOException e) {

                      activity.runOnUiThread(new Runnable()
                      {
                          @Override
                          public void run()
                          {
                              activity.hideLoading();
                              swipeRefreshLayout.setRefreshing(false);
                              AppUtils.showAlertRes(R.string.internet_connection, activity);
                          }
                      });

                  }

                  @Override
                  public void onResponse(Call call, Response response) throws IOException
                  {
                      // string() reads the whole body at once. This runs on the OkHttp callback
                      // thread, which is why every view change below is posted with runOnUiThread.
                      final String responseBody = response.body().string();

                      Logger.log("print", "hospitals/bycity: " + responseBody);

                      JSONObject parsed;

                      try
                      {
                          parsed = new JSONObject(responseBody);

                          final JSONObject json = parsed;

                          activity.runOnUiThread(new Runnable()
                          {
                              @Override
                              public void run()
                              {
                                  activity.hideLoading();
                                  swipeRefreshLayout.setRefreshing(false);

                                  // These tests look at the raw text, not at a JSON field, so
                                  // "success" anywhere in the body takes this branch. A body with
                                  // neither word only clears the indicators above.
                                  if(responseBody.contains("success"))
                                  {
                                      // optJSONArray gives null when "data" is missing or is not
                                      // an array.
                                      ArrayList<PharmacyInfo> arrayList = PharmacyInfo.fromJsonArray(json.optJSONArray("data"));
                                      PharmacyAdapter adapter = new PharmacyAdapter(arrayList, activity);

                                      activity.hideLoading();
                                      swipeRefreshLayout.setRefreshing(false);

                                      recyclerView.setHasFixedSize(true);
                                      LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                      recyclerView.setLayoutManager(layoutManager);
                                      recyclerView.setAdapter(adapter);

                                      // An empty result still installs the adapter, so the list
                                      // clears and the no-records view shows over it.
                                      if(adapter.getItemCount() == 0)
                                      {
                                          noRecordsContainer.setVisibility(View.VISIBLE);
                                      }
                                      else
                                      {
                                          noRecordsContainer.setVisibility(View.GONE);
                                      }
                                  }
                                  else if(responseBody.contains("message"))
                                  {
                                      // A message containing neither "error" nor "Authorization"
                                      // shows nothing; the indicators were already cleared at the
                                      // top of this runnable.
                                      if(json.optString("message").contains("error"))
                                      {
                                          activity.hideLoading();
                                          swipeRefreshLayout.setRefreshing(false);
                                          AppUtils.showAlert(json.optString("message"), activity);
                                      }
                                      else if(json.optString("message").contains("Authorization"))
                                      {
                                          activity.hideLoading();
                                          swipeRefreshLayout.setRefreshing(false);
                                          AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                                      }
                                  }
                              }
                          });

                      }
                      catch (JSONException e)
                      {
                          // A body that is not a JSON object gets the same connection alert as a
                          // network failure.
                          activity.runOnUiThread(new Runnable()
                          {
                              @Override
                              public void run() {

                                  activity.hideLoading();
                                  swipeRefreshLayout.setRefreshing(false);
                                  AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection), activity);
                              }
                          });
                      }

                  }
          }
        );
    }

    /**
     * Must run after bindViews, because backButton is bound there. swipeRefreshLayout is bound
     * here instead, so the loads that onCreateView starts afterwards can reset it.
     */
    protected void setupListeners()
    {
        backButton.setOnClickListener(this);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color._1dialog_header), getResources().getColor(R.color._1dialog_header));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A searchKey other than the two known codes makes the swipe do nothing.
                if(searchKey.equalsIgnoreCase("ncr")) {
                    loadHospitalsByCity();
                }
                else if(searchKey.equalsIgnoreCase("networks"))
                {
                    showNetworks(networkList);
                }
            }
        });
    }

    protected void bindViews()
    {
        // The host must be a LandingActivity, or this cast throws. The activity is also handed to
        // ApiRequestBuilder before any request is built.
        activity = (LandingActivity) getActivity();
        ApiRequestBuilder.setAppContext(activity);

        backButton = rootView.findViewById(R.id.imgBack);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        noRecordsContainer = rootView.findViewById(R.id.containerNoRecords);
        titleText = rootView.findViewById(R.id.txtTitle);
    }

    @Override
    public void onClick(View v)
    {
        // Sends the activity to fragment 1, the same call isChecked makes.
        if(v.getId() == R.id.imgBack)
        {
            activity.showFragment(1, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without attaching it to the container; the fragment manager adds
        // the returned view.
        rootView = inflater.inflate(R.layout._1fragment_hospital_list, container, false);
        bindViews();
        setupListeners();

        searchKey = LastResponse.searchKey;

        if(searchKey.equalsIgnoreCase("ncr"))
        {
            // The title comes from LastResponse.cityName rather than from the fetched data, so it
            // is set before the response arrives.
            cityCode = LastResponse.cityCode;
            loadHospitalsByCity();

            titleText.setText(LastResponse.cityName);
        }
        else if(searchKey.equalsIgnoreCase("networks"))
        {
            com.google.gson.Gson jsonHelper = new com.google.gson.Gson();

            // Expects networksJson to hold a ClinicInfo array in the form searchHospitals writes
            // it. Arrays.asList returns a fixed-size list backed by that array, so adding or
            // removing items throws.
            networkList = Arrays.asList(jsonHelper.fromJson(LastResponse.networksJson, ClinicInfo[].class));
            showNetworks(networkList);
        }

        // The view is returned at once; in "ncr" mode the list fills in later, when the callback
        // runs.
        return rootView;
    }
}
