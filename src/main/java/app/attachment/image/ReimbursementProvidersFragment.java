/*
 * Searches hospitals through the portal's hospitals/searchall endpoint and shows them in a list
 * that grows as the user scrolls. Submitting a query stores it in searchKey and calls
 * loadProviders, which replaces the list and adapter and records page and page_count from the
 * response's paging object. The scroll listener calls loadNextPage when the last loaded item is
 * fully visible and more pages remain. loadNextPage asks for page currentPage+1 with 20 rows and
 * appends the results to the same providers list. The loadingNextPage flag is set before each page
 * request and cleared on every outcome, which keeps scrolling from firing overlapping requests.
 * onCreateView sends no request, so the first load comes from a submitted query or a
 * pull-to-refresh.
 */
package app.attachment.image;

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

import app.adapters.HospitalAdapter;
import app.config.DashboardData;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import logging.Logger;
import models.HospitalInfo;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

/**
 * As in the hospital lookup screen, isChecked navigates instead of reporting a state.
 */
public class ReimbursementProvidersFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    private DashboardActivity activity;

    private ImageView imageBack;
    private TextView titleText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SearchView searchView;
    /**
     * The code here only ever hides remarksContainer, so it can be visible only through its state
     * in the layout.
     */
    private LinearLayout noRecordsContainer, remarksContainer;

    private RecyclerView recyclerView;
    /**
     * Built in loadProviders from providers; loadNextPage appends to that list and then calls
     * notifyDataSetChanged on this adapter.
     */
    private HospitalAdapter providerAdapter;
    /**
     * Null until the first successful loadProviders, which also keeps the scroll listener idle
     * until then.
     */
    private ArrayList<HospitalInfo> providers;

    /**
     * Both counters start at 0, so currentPage < pageCount is false and no next page is requested
     * before a first response fills them in.
     */
    private int pageCount = 0;
    private int currentPage = 0;
    /**
     * Written and read only on the UI thread: set in loadNextPage, cleared inside the
     * runOnUiThread blocks.
     */
    private boolean loadingNextPage = false;

    /**
     * Null until a query is submitted; a pull-to-refresh before that still calls loadProviders
     * with it.
     */
    private String searchKey;

    @Override
    public boolean isChecked() {
        Bundle bundle = new Bundle();
        // Builds the same Bundle from DashboardData as the back button, so both lead to one
        // destination with the same arguments.
        bundle.putInt("providercode", DashboardData.getProviderCode());
        bundle.putString("providername", DashboardData.getProviderName());
        activity.openScreen(22, bundle);
        return true;
    }

    public void loadProviders() {
        activity.showLoadingMessage();
        // No pageNo or rowCtr is sent here, so the server's default first result set is returned.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "hospitals/searchall?searchKey=" + encodeQueryValue(searchKey))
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
                final String body = response.body().string();
                Logger.log("print", "hospitals/searchall "+body);
                try {
                    final JSONObject jsonObject = new JSONObject(body);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The spinner is stopped first, so every parsed response clears it
                            // whatever branch follows.
                            swipeRefreshLayout.setRefreshing(false);
                            // Any body containing the text "message" comes here even if it also
                            // has data. A message mentioning neither "error" nor "Authorization"
                            // just hides the loader and leaves the list as it was.
                            if (body.contains("message")) {
                                if (jsonObject.optString("message").contains("error")) {
                                    activity.hideLoading();
                                    AppUtils.showAlert(jsonObject.optString("message"), activity);
                                } else if (jsonObject.optString("message").contains("Authorization")) {
                                    activity.hideLoading();
                                    AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                                } else {
                                    activity.hideLoading();
                                }
                            } else {
                                JSONArray jsonArray = jsonObject.optJSONArray("data");

                                // Emptiness is tested by comparing the serialized array to "[]".
                                // An empty result hides the whole refresh layout, and the list
                                // with it, and shows the no-records panel.
                                if (jsonArray.toString().equalsIgnoreCase("[]")) {
                                    remarksContainer.setVisibility(View.GONE);
                                    swipeRefreshLayout.setVisibility(View.GONE);
                                    noRecordsContainer.setVisibility(View.VISIBLE);
                                    activity.hideLoading();
                                } else {
                                    JSONObject paging = jsonObject.optJSONObject("paging");
                                    // optInt gives 0 for a missing key, so a response without
                                    // page_count leaves currentPage < pageCount false and stops
                                    // further paging.
                                    pageCount = paging.optInt("page_count");
                                    currentPage = paging.optInt("page");

                                    // A fresh list and adapter replace the old ones, so a new
                                    // search or a refresh drops any pages appended earlier.
                                    providers = HospitalInfo.fromJsonArray(jsonArray);
                                    providerAdapter = new HospitalAdapter(providers, activity);
                                    recyclerView.setAdapter(providerAdapter);
                                    // Shows the refresh layout again in case an earlier empty
                                    // result hid it.
                                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                                    remarksContainer.setVisibility(View.GONE);
                                    noRecordsContainer.setVisibility(View.GONE);
                                    searchView.clearFocus();
                                    activity.hideLoading();
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            swipeRefreshLayout.setRefreshing(false);
                            AppUtils.showAlertRes(R.string.internet_connection, activity);
                        }
                    });
                }
            }
        });
    }

    /**
     * Called from the scroll listener once the end of the loaded items is reached and more pages
     * remain.
     */
    public void loadNextPage() {
        searchView.clearFocus();
        activity.showLoadingMessage();
        // For example, after page 1 of 3 has loaded, currentPage is 1 and this requests pageNo=2.
        int nextPage = currentPage+1;
        loadingNextPage = true;
        // The page size of 20 is sent only on follow-up pages; the first request leaves it to the
        // server.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "hospitals/searchall?" +
                "searchKey=" + encodeQueryValue(searchKey) + "&pageNo=" + nextPage + "&rowCtr=20")
                .startRequest().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingNextPage = false;
                        activity.hideLoading();
                        swipeRefreshLayout.setRefreshing(false);
                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                Logger.log("print", "hospitals/searchall "+body);
                try {
                    final JSONObject jsonObject = new JSONObject(body);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before any branch, so the next scroll to the bottom can
                            // request again even after an error or empty page.
                            loadingNextPage = false;
                            if (body.contains("message")) {
                                if (jsonObject.optString("message").contains("error")) {
                                    activity.hideLoading();
                                    AppUtils.showAlert(jsonObject.optString("message"), activity);
                                } else if (jsonObject.optString("message").contains("Authorization")) {
                                    activity.hideLoading();
                                    AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                                } else {
                                    activity.hideLoading();
                                }
                            } else {
                                JSONArray jsonArray = jsonObject.optJSONArray("data");

                                // An empty follow-up page hides the RecyclerView itself, not the
                                // refresh layout.
                                if (jsonArray.toString().equalsIgnoreCase("[]")) {
                                    remarksContainer.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.GONE);
                                    noRecordsContainer.setVisibility(View.VISIBLE);
                                    activity.hideLoading();
                                } else {
                                    JSONObject paging = jsonObject.optJSONObject("paging");
                                    pageCount = paging.optInt("page_count");
                                    // The server's page replaces currentPage, so the next request
                                    // builds on what was actually returned rather than on
                                    // nextPage.
                                    currentPage = paging.optInt("page");

                                    ArrayList<HospitalInfo> more = HospitalInfo.fromJsonArray(jsonArray);
                                    // Appends to the list that loadProviders gave the adapter,
                                    // then rebinds all rows with notifyDataSetChanged.
                                    providers.addAll(more);
                                    providerAdapter.notifyDataSetChanged();
                                    recyclerView.setVisibility(View.VISIBLE);
                                    remarksContainer.setVisibility(View.GONE);
                                    noRecordsContainer.setVisibility(View.GONE);
                                    activity.hideLoading();
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingNextPage = false;
                            activity.hideLoading();
                            AppUtils.showAlertRes(R.string.internet_connection, activity);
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
            // Same encoding as the hospital lookup screen: spaces become %20, and a null key is
            // passed through as null.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    protected void bindViews() {
        activity = (DashboardActivity) getActivity();
        ApiRequestBuilder.setAppContext(activity);

        imageBack = rootView.findViewById(R.id.imgBack);
        remarksContainer = rootView.findViewById(R.id.containerRemarks);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        titleText = rootView.findViewById(R.id.txtTitle);
        noRecordsContainer = rootView.findViewById(R.id.containerNoRecords);
        searchView = rootView.findViewById(R.id.searchView);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color._1dialog_header), getResources().getColor(R.color._1dialog_header));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the first result set for the current searchKey and discards
                // appended pages.
                loadProviders();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                Bundle bundle = new Bundle();
                bundle.putInt("providercode", DashboardData.getProviderCode());
                bundle.putString("providername", DashboardData.getProviderName());
                activity.openScreen(22, bundle);
                break;
            // The search icon opens a different screen id from the back button and passes no
            // Bundle.
            case R.id.imgSearch:
                activity.openScreen(24, null);
                break;
        }
    }

    protected void setListeners() {
        imageBack.setOnClickListener(this);
        // The search icon is looked up only here for its listener and is not kept in a field.
        rootView.findViewById(R.id.imgSearch).setOnClickListener(this);
        searchView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (searchView.isIconified()) {
                    searchView.setIconified(false);
                }
            }

        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stored before loading so that later pages and refreshes reuse the same key.
                searchKey = query;
                loadProviders();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });
    }

    protected void setupRecyclerView() {
        // The layout manager is set once here; loadProviders only swaps the adapter and never
        // replaces it.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Loads the next page once the last loaded item comes into view
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // For example, with 20 items loaded, position 19 fully visible, currentPage 1,
                // pageCount 3 and no request in flight, loadNextPage is called. A second scroll
                // event during that request is blocked by loadingNextPage.
                if (providers != null && layoutManager.findLastCompletelyVisibleItemPosition() == providers.size()-1) {
                    if (currentPage < pageCount && !loadingNextPage) {
                        loadNextPage();
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_reimbursement_providers, container, false);
        // bindViews must run first, since setListeners and setupRecyclerView use the views and
        // activity it assigns.
        bindViews();
        setListeners();
        setupRecyclerView();

        return rootView;
    }
}
