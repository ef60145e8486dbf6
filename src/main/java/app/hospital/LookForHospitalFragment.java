/*
 * Loads a city list into a RecyclerView and runs a hospital search from a SearchView. onCreateView
 * binds the views and listeners, then calls loadNrcCities, and each swipe calls it again. A
 * submitted query goes to searchHospitals. A non-empty result is written into LastResponse as a
 * "networks" ClinicInfo JSON array, and the activity is asked for fragment 2, which reads that
 * state rather than the bundle. Both network methods parse the response on the OkHttp callback
 * thread and change views only inside runOnUiThread. The back button and isChecked hide the
 * activity's fragment container.
 */
package app.hospital;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import app.config.LastResponse;
import app.config2.AppConfig;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import model.CityItem;
import model.ClinicInfo;

import adapters.CityAdapter;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

/**
 * Holds the city list and the search box. It talks to the next screen only through the static
 * LastResponse fields.
 */
public class LookForHospitalFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    private ImageView backButton;
    private RecyclerView recyclerView;
    private LandingActivity activity;
    private LinearLayout noRecordsContainer;
    private SearchView searchView;
    /**
     * Bound in bindViews; both callbacks of loadNrcCities reset it, so it must be bound before the
     * first load.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView titleText;

    /**
     * Does what the back button does, then returns true.
     */
    @Override
    public boolean isChecked() {

        activity.hideFragmentContainer();

        return true;
    }

    /**
     * Called from onCreateView and on each swipe. Every branch below ends by hiding the loading
     * overlay and stopping the refresh spinner.
     */
    public void loadNrcCities()
    {
        activity.showLoading();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "getnrccities")
                                              .startRequest()
                                              .enqueue(
              new Callback()
              {
                  @Override
                  public void onFailure(Call call, IOException e)
                  {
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
                      final String responseBody = response.body().string();

                      Logger.log("print", "getnrccities: " + responseBody);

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
                                  // The tests run in order on the raw text, so a body holding both
                                  // "success" and "message" is treated as success.
                                  if(responseBody.contains("success"))
                                  {
                                      ArrayList<CityItem> arrayList = CityItem.fromJsonArray(json.optJSONArray("data"));
                                      CityAdapter adapter = new CityAdapter(arrayList, activity);

                                      // With an empty list the old adapter is not replaced, so
                                      // rows from an earlier load stay on screen while the
                                      // no-records view is shown.
                                      if(adapter.getItemCount() != 0)
                                      {
                                          recyclerView.setHasFixedSize(true);
                                          LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                          recyclerView.setLayoutManager(layoutManager);
                                          recyclerView.setAdapter(adapter);

                                          noRecordsContainer.setVisibility(View.GONE);
                                      }
                                      else
                                      {
                                          noRecordsContainer.setVisibility(View.VISIBLE);
                                      }

                                      activity.hideLoading();
                                      swipeRefreshLayout.setRefreshing(false);

                                  }
                                  else if(responseBody.contains("message"))
                                  {
                                      // A message with neither keyword still appears, through the
                                      // final else below.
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
                                      else
                                      {
                                          activity.hideLoading();
                                          swipeRefreshLayout.setRefreshing(false);
                                          AppUtils.showAlert(json.optString("message"), activity);
                                      }

                                  }
                                  else if(responseBody.contains("status_code"))
                                  {
                                      activity.hideLoading();
                                      swipeRefreshLayout.setRefreshing(false);

                                      AppUtils.showAlert(json.optJSONObject("status_code").optString("reason"), activity);
                                  }
                                  else
                                  {
                                      activity.hideLoading();
                                      swipeRefreshLayout.setRefreshing(false);
                                  }
                              }
                          });

                      }
                      catch (JSONException e)
                      {
                          // A body that cannot be parsed as a JSON object gets the same connection
                          // alert as a network failure.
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
     * The query is passed through Uri.encode, so "st luke" is sent as searchKey=st%20luke. The
     * other parameters are fixed: pageNo=1, rowCtr=0, type=0, sortcol=0, lat=0, lng=0,
     * radius=10000. The swipe spinner is left alone because a search never starts from a swipe.
     */
    public void searchHospitals(String searchKey)
    {
        activity.showLoading();

        ApiRequestBuilder.create(String.format(Locale.ROOT, "%shospitals/search?pageNo=%d&rowCtr=%d&searchKey=%s&type=%d&sortcol=%d&lat=%d&lng=%d&radius=%d",
                                                    AppConfig.mobilePortalUrl,
                                                    1,
                                                    0,
                                                    Uri.encode(searchKey),
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    10000))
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
                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                                    }
                                });

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException
                            {
                                // Read on the OkHttp worker thread; only view changes and
                                // navigation are posted to the UI thread.
                                final String responseBody = response.body().string();

                                Logger.log("print", "hospitals/search: " + responseBody);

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
                                            // Only a message containing "error" or "Authorization"
                                            // counts as a failure. Any other body, including one
                                            // with some other message, falls through to the data
                                            // check.
                                            if(responseBody.contains("message")
                                                    && (json.optString("message").contains("error")
                                                    || json.optString("message").contains("Authorization")))
                                            {
                                                if(json.optString("message").contains("error"))
                                                {
                                                    activity.hideLoading();
                                                    AppUtils.showAlert(json.optString("message"), activity);
                                                }
                                                else if(json.optString("message").contains("Authorization"))
                                                {
                                                    activity.hideLoading();
                                                    AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                                                }
                                            }
                                            else
                                            {
                                                JSONArray array = json.optJSONArray("data");

                                                // A missing or empty array shows an alert and stays on this
                                                // screen. Only a non-empty one moves on.
                                                if(array == null || array.length() == 0)
                                                {
                                                    activity.hideLoading();

                                                    AppUtils.showAlert("Provider Network not found.", activity);
                                                }
                                                else
                                                {
                                                    activity.hideLoading();

                                                    // The parsed clinics are turned back into JSON
                                                    // below. HospitalListFragment reads that JSON back
                                                    // with Gson into ClinicInfo[], so the two sides must
                                                    // agree on the ClinicInfo fields.
                                                    ArrayList<ClinicInfo> arrayList = ClinicInfo.fromJsonArray(array);

                                                    com.google.gson.Gson jsonHelper = new com.google.gson.Gson();

                                                    Bundle bundle = new Bundle();
                                                    // HospitalListFragment reads LastResponse, not
                                                    // this bundle, so searchKey and networksJson
                                                    // below must carry the same values as these
                                                    // keys.
                                                    bundle.putString("arraykey", jsonHelper.toJson(arrayList));
                                                    bundle.putString("searchkey", "networks");

                                                    // reset runs before the two fields are set, so the
                                                    // values written here are the ones the next screen
                                                    // reads.
                                                    LastResponse.reset();
                                                    LastResponse.searchKey = "networks";
                                                    LastResponse.networksJson = jsonHelper.toJson(arrayList);

                                                    // Fragment index 2 receives the bundle, but the list
                                                    // it shows comes from LastResponse.
                                                    activity.showFragment(2, bundle);
                                                }
                                            }
                                        }
                                    });

                                }
                                catch (JSONException e)
                                {
                                    activity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run() {

                                            activity.hideLoading();
                                            AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection), activity);
                                        }
                                    });
                                }

                            }
                        }
                );
    }

    protected void setupListeners()
    {
        backButton.setOnClickListener(this);
        // Returning false from both methods leaves SearchView's default handling in place, and
        // typing does not filter anything; only a submit starts a search.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Each submit sends a new request; a second submit before the first returns starts
                // another one.
                searchHospitals(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    protected void bindViews()
    {
        activity = (LandingActivity) getActivity();
        ApiRequestBuilder.setAppContext(activity);

        backButton = rootView.findViewById(R.id.imgBack);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        noRecordsContainer = rootView.findViewById(R.id.containerNoRecords);
        titleText = rootView.findViewById(R.id.txtTitle);

        searchView = rootView.findViewById(R.id.searchView);
        // Tapping the collapsed search icon expands the field for typing.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(searchView.isIconified()) {
                    searchView.setIconified(false);
                }
            }
        });

        // Apply the Arial font to the search view's text field
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The text field inside SearchView has no public id, so its id is looked up by name at
            // runtime. Resources.getFont needs API 26, which is why this block is guarded by the
            // version check.
            int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);

            Typeface font = getResources().getFont(R.font.arial);

            TextView txt = (TextView) searchView.findViewById(id);

            txt.setTypeface(font);
            // The float overload of setTextSize takes scaled pixels.
            txt.setTextSize(14f);
        }

        // Unlike the hospital list screen, the refresh layout is bound here in bindViews. A swipe
        // reloads the cities, not the last search.
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color._1dialog_header), getResources().getColor(R.color._1dialog_header));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadNrcCities();
            }
        });
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.imgBack)
        {
            activity.hideFragmentContainer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout._1fragment_look_for_hospital, container, false);
        // bindViews must come before setupListeners, because backButton and searchView are bound
        // there. loadNrcCities comes last so that its callbacks find swipeRefreshLayout bound.
        bindViews();
        setupListeners();

        loadNrcCities();

        // The city list fills in later, once the callback posts it to the UI thread.
        return rootView;
    }
}
