/*
 * Shows a list of cities fetched from the portal's getnrccities endpoint, and turns a submitted
 * search query into a hospitals/search request whose results are handed to another screen. The
 * city list loads when the view is created and again on each pull-to-refresh; the result either
 * fills the RecyclerView or shows the no-records panel. A non-empty search result is parsed into
 * ClinicInfo objects, serialized with Gson, and passed on both in a Bundle and in LastResponse
 * before openScreen is called. Both requests complete on OkHttp's background thread, and every
 * view change they cause is posted back through runOnUiThread. bindViews must run before
 * setListeners and loadNrcCities, because both read the activity and view fields it assigns.
 */
package app.attachment.image;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import app.adapters.CityListAdapter;
import app.config.LastResponse;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import logging.Logger;
import model.CityItem;
import model.ClinicInfo;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

/**
 * Checkable is implemented here by navigating away and returning true, not by reporting a checked
 * state.
 */
public class LookForHospitalFragment extends Fragment implements View.OnClickListener, Checkable {

    /**
     * Inflated in onCreateView; bindViews and setListeners look up their views through it, so it
     * must be assigned first.
     */
    private View rootView;
    /**
     * Cast from getActivity() in bindViews; a host of any other type throws ClassCastException
     * there. Every callback below calls back into this activity.
     */
    private DashboardActivity activity;
    private ImageView imageBack;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private LinearLayout noRecordsContainer;
    private TextView titleText;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public boolean isChecked() {
        // Opens the same screen id as the back button in onClick.
        activity.openScreen(23, null);
        return true;
    }

    protected void bindViews() {
        activity = (DashboardActivity) getActivity();
        // Runs before loadNrcCities is first called from onCreateView, so the builder already has
        // the activity when the first request is built.
        ApiRequestBuilder.setAppContext(activity);

        imageBack = rootView.findViewById(R.id.imgBack);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        noRecordsContainer = rootView.findViewById(R.id.containerNoRecords);
        titleText = rootView.findViewById(R.id.txtTitle);
        searchView = rootView.findViewById(R.id.searchView);
        // A tap anywhere on the collapsed widget expands it, not just a tap on its icon.
        searchView.setOnClickListener(view -> {
            if (searchView.isIconified()) {
                searchView.setIconified(false);
            }
        });
        // Apply the app font to the SearchView's inner text field
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The platform's internal id of the query text field is looked up by name.
            // Resources.getFont(int) exists only from API 26, hence the version check; older
            // devices keep the default font.
            int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            Typeface myCustomFont = getResources().getFont(R.font.arial);

            TextView searchText = searchView.findViewById(id);
            searchText.setTypeface(myCustomFont);
            // The single-argument setTextSize treats 14 as scaled pixels (sp).
            searchText.setTextSize(14);
        }
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // The same color is passed twice, so the refresh spinner shows a single color.
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color._1dialog_header), getResources().getColor(R.color._1dialog_header));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Every outcome of loadNrcCities clears the refreshing flag, so the spinner always
                // stops after a pull.
                loadNrcCities();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBack) {
            activity.openScreen(23, null);
        }
    }

    protected void setListeners() {
        imageBack.setOnClickListener(this);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchHospitals(query);
                // Returning false lets the SearchView also run its default submit action after the
                // search starts.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Typing alone sends no request; only a submit does.
                return false;
            }
        });
    }

    /**
     * Shows the loading message and returns at once. Each callback path later calls hideLoading
     * and setRefreshing(false) on the UI thread, whether it succeeds, fails or gets unparseable
     * JSON.
     */
    public void loadNrcCities() {
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "getnrccities")
                .startRequest().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        swipeRefreshLayout.setRefreshing(false);
                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on the network thread, so a JSONException is caught
                // here before anything is posted to the UI thread.
                final String responseBody = response.body().string();
                Logger.log("print", "getnrccities: "+responseBody);
                try {
                    final JSONObject parentObject = new JSONObject(responseBody);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success is chosen by the raw substring "success" anywhere in the
                            // body, not by a parsed field. For example,
                            // {"status":"success","data":[]} takes this branch and shows the
                            // no-records panel.
                            if (responseBody.contains("success")) {
                                ArrayList<CityItem> cities = CityItem.fromJsonArray(parentObject.optJSONArray("data"));
                                CityListAdapter adapter = new CityListAdapter(cities, activity);
                                // An empty list shows only the no-records panel. A non-empty list
                                // gets a new layout manager and adapter on every load, replacing
                                // whatever an earlier load set.
                                if (adapter.getItemCount() != 0) {
                                    recyclerView.setHasFixedSize(true);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                    recyclerView.setLayoutManager(layoutManager);
                                    recyclerView.setAdapter(adapter);
                                    noRecordsContainer.setVisibility(View.GONE);
                                } else {
                                    noRecordsContainer.setVisibility(View.VISIBLE);
                                }
                                activity.hideLoading();
                                swipeRefreshLayout.setRefreshing(false);
                            } else {
                                if (responseBody.contains("message")) {
                                    // "error" is checked before "Authorization", so a message such
                                    // as "Authorization error" shows as a plain alert rather than
                                    // sending the user to LandingActivity.
                                    if (parentObject.optString("message").contains("error")) {
                                        activity.hideLoading();
                                        swipeRefreshLayout.setRefreshing(false);
                                        AppUtils.showAlert(parentObject.optString("message"), activity);
                                    } else if (parentObject.optString("message").contains("Authorization")) {
                                        activity.hideLoading();
                                        swipeRefreshLayout.setRefreshing(false);
                                        AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                                    } else {
                                        activity.hideLoading();
                                        swipeRefreshLayout.setRefreshing(false);
                                        AppUtils.showAlert(parentObject.optString("message"), activity);
                                    }
                                } else if (responseBody.contains("status_code")) {
                                    activity.hideLoading();
                                    swipeRefreshLayout.setRefreshing(false);
                                    AppUtils.showAlert(parentObject.optJSONObject("status_code").optString("reason"), activity);
                                } else {
                                    activity.hideLoading();
                                    swipeRefreshLayout.setRefreshing(false);
                                    // A valid JSON body with none of the recognized keys is
                                    // reported with the generic connection message.
                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    // Non-JSON bodies, such as an HTML error page, are reported as a connection
                    // problem.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            swipeRefreshLayout.setRefreshing(false);
                            AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection), activity);
                        }
                    });
                }
            }
        });
    }

    /**
     * Unlike loadNrcCities, this never touches the refresh spinner, since it is started by a
     * search submit and not by a pull.
     */
    public void searchHospitals(String query) {
        activity.showLoadingMessage();
        // The page, row counter, type, sort column, coordinates and radius are fixed literals;
        // only searchKey varies. A query like "st luke" is sent as searchKey=st%20luke.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "hospitals/search?pageNo=1&rowCtr=0" +
                "&searchKey=" + encodeQueryValue(query) +
                "&type=0&sortcol=0&lat=0&lng=0&radius=10000")
                .startRequest().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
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
                final String responseBody = response.body().string();
                try {
                    final JSONObject parentObject = new JSONObject(responseBody);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A "message" containing "error" or "Authorization" takes the failure
                            // path. Otherwise the results are read.
                            if (responseBody.contains("message") && (parentObject.optString("message").contains("error") || parentObject.optString("message").contains("Authorization"))) {
                                if (parentObject.optString("message").contains("error")) {
                                    activity.hideLoading();
                                    AppUtils.showAlert(parentObject.optString("message"), activity);
                                } else if (parentObject.optString("message").contains("Authorization")) {
                                    activity.hideLoading();
                                    AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                                }
                            } else {
                                // This branch is reached both when there is no "message" and when
                                // the message mentions neither "error" nor "Authorization".
                                JSONArray data = parentObject.optJSONArray("data");
                                // A missing or empty data array shows an alert and stays on this screen.
                                if (data == null || data.length() == 0) {
                                    activity.hideLoading();
                                    AppUtils.showAlert("Provider Network not found.", activity);
                                } else {
                                    activity.hideLoading();
                                    ArrayList<ClinicInfo> providers = ClinicInfo.fromJsonArray(data);
                                    // Gson is referenced by its fully qualified name because it is
                                    // not among the imports.
                                    com.google.gson.Gson jsonHelper = new com.google.gson.Gson();

                                    Bundle bundle = new Bundle();

                                    // The string from jsonHelper.toJson(providers) goes both into the
                                    // Bundle under "arraykey" and into LastResponse.networksJson.
                                    // "networks" marks both.
                                    bundle.putString("arraykey", jsonHelper.toJson(providers));
                                    // The search key rides in the Bundle along with the serialized
                                    // list.
                                    bundle.putString("searchkey", "networks");
                                    // reset is called before searchKey and networksJson are set,
                                    // so these two assignments are the last writes before the next
                                    // screen opens.
                                    LastResponse.reset();
                                    LastResponse.searchKey = "networks";
                                    // toJson is called a second time on the same list, so this
                                    // string equals the one put under "arraykey".
                                    LastResponse.networksJson = jsonHelper.toJson(providers);
                                    // Opens the result screen with the Bundle. Nothing is done on
                                    // this fragment after the navigation call.
                                    activity.openScreen(25, bundle);
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A parse failure only hides the loader and shows the connection alert; the
                    // search view keeps its query.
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

    // Percent-encodes a value for use as a URL query parameter; null is passed through unchanged
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            // URLEncoder uses form encoding, which writes spaces as "+"; replacing them makes them
            // %20 for a query string. For example, "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
            // A literal plus is already %2B, so only spaces are affected.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so in practice this fallback
            // does not run.
            return value;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_look_for_hospital, container, false);
        bindViews();
        setListeners();
        // The city list starts loading as soon as the view is built, before it is returned to the
        // fragment manager.
        loadNrcCities();
        return rootView;
    }
}
