/*
 * Lets the user search a list of coded diagnoses and open a reference page for a chosen row.
 * Pressing search, done or Enter in the search field calls searchIcdDiseases. That method queries
 * the portal with the session token, rebuilds the results list and its adapter, and shows or hides
 * the no-records container. Tapping a row passes that row's code to openMedlinePlusSearch, which
 * queries an external service and opens the first link it returns in HealthTipsWebview. Both
 * requests are enqueued on OkHttp and post their UI work back with runOnUiThread. onCreateView
 * must run initViews before setListeners, because the listeners use the views that initViews looks
 * up.
 */
package app.health.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.ArrayList;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.config.AppState;
import app.config2.AppConfig;
import app.health.ui2.DiagnosisAdapter;
import logging.Logger;
import model.Diagnosis;

import org.json.JSONArray;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.activity.HealthTipsWebview;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Implements Checkable so the hosting activity can hand it the back action; isChecked, like the
 * back image, opens screen 36 and reports the event as handled.
 */
public class DiagnosisInquiryFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;

    private DashboardActivity activity;
    private ImageView backButton;
    private EditText searchInput;
    private ListView resultsList;
    private LinearLayout noRecordsContainer;
    /**
     * Rows from the latest portal search. searchIcdDiseases replaces this list on each search, and
     * a row tap indexes into it by list position.
     */
    private ArrayList<Diagnosis> results;
    private DiagnosisAdapter resultsAdapter;

    /**
     * Base address of the external lookup service, passed through AppConfig.outside.
     * openMedlinePlusSearch appends its query string to this value.
     */
    private String searchUrl = AppConfig.outside("https://connect.medlineplus.gov/service");


    @Override
    public boolean isChecked() {
        activity.openScreen(36, null);
        return true;
    }

    /**
     * Looks up the given code on the external service and, when the lookup succeeds, opens the
     * first entry's first link. A one-element array holds that link, so the anonymous callback can
     * assign it from inside the inner class.
     */
    public String openMedlinePlusSearch(String keyword) {
        activity.showLoadingMessage();
        final String[] result = {""};

        // The query fixes the code-system parameter, places the keyword as the code value and asks
        // for a JSON response.
        ApiRequestBuilder.create(searchUrl + "?mainSearchCriteria.v.cs=2.16.840.1.113883.6.90&mainSearchCriteria.v.c=" + keyword + "&knowledgeResponseType=application/json").startRequest().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only clears the loading indicator; the user sees no message.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp worker thread, before switching to the UI thread,
                // because reading it does I/O.
                final String responseBody = response.body().string();
                Logger.log("print", "apps.nlm.nih.gov: " + responseBody);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The expected shape is a feed object holding an entry array, where
                            // each entry has a link array whose first element carries href. A
                            // missing key or an empty array throws, the catch below logs it, and
                            // nothing is opened.
                            JSONArray resultsArray = new JSONObject(responseBody).getJSONObject("feed").getJSONArray("entry");

                            if (resultsArray != null) {
                                // LINK TO PASS
                                result[0] = resultsArray.getJSONObject(0).getJSONArray("link").getJSONObject(0).getString("href");

                                if (result[0] != null) {
                                    // Starts the web view with the found link under url, plus the
                                    // fixed extras tips_from "diagnosis" and title.
                                    Intent intent = new Intent(activity, HealthTipsWebview.class);
                                    intent.putExtra("url", result[0]);
                                    intent.putExtra("tips_from", "diagnosis");
                                    intent.putExtra("title", "MEDLINE PLUS");
                                    startActivity(intent);
                                }

                            } else {
                                AppUtils.showAlert("No Diagnosis Found", activity);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This runs after both a successful parse and a caught exception, so the
                        // loading message shown at the start is cleared either way.
                        activity.hideLoading();
                    }
                });
            }
        });

        return result[0];
    }

    /**
     * Searches the portal's code list for the keyword and shows the matches. The keyword is
     * URI-encoded, and paging is fixed at rowctr 0 and pageno 0. The request carries the current
     * session token from AppState in place of the default auth header.
     */
    public void searchIcdDiseases(String keyword) {
        activity.showLoadingMessage();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "icds/search?searchkey=" + Uri.encode(keyword) + "&rowctr=0&pageno=0").startRequest().replaceAuthHeader(AppState.authToken.token).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body().string();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Each element of the data array supplies icdcode and icddisease for
                            // one Diagnosis.
                            JSONArray resultsArray = new JSONObject(responseBody).getJSONArray("data");
                            Diagnosis r;

                            // A new list is made for each search, so rows from an earlier search
                            // never mix with these.
                            results = new ArrayList<>();

                            if (resultsArray != null) {
                                for (int i = 0; i < resultsArray.length(); i++) {
                                    r = new Diagnosis();
                                    r.setIcdCode(resultsArray.getJSONObject(i).getString("icdcode"));
                                    r.setIcdDisease(resultsArray.getJSONObject(i).getString("icddisease"));
                                    results.add(r);
                                }
                            }

                            // Each search builds a new adapter on the new list instead of updating
                            // the old one.
                            resultsAdapter = new DiagnosisAdapter(results, activity);
                            resultsList.setAdapter(resultsAdapter);

                            // An empty data array shows the no-records container, and any match
                            // hides it. For example, a response of data [] gives zero rows and a
                            // visible container.
                            if (results.isEmpty()) {
                                noRecordsContainer.setVisibility(View.VISIBLE);
                            } else {
                                noRecordsContainer.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        activity.hideLoading();
                    }
                });
            }
        });
    }


    /**
     * Only the back image is wired here; the list and the search field get their listeners in
     * initViews.
     */
    protected void setListeners() {
        backButton.setOnClickListener(this);
    }


    /**
     * Caches the hosting DashboardActivity, which every other method uses. It also gives
     * ApiRequestBuilder the app context before any request is built. It must run after rootView
     * has been inflated.
     */
    protected void initViews() {
        activity = (DashboardActivity) getActivity();
        ApiRequestBuilder.setAppContext(activity);
        backButton = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgBack);
        searchInput = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.txtSearch);
        resultsList = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.listView);
        noRecordsContainer = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerNoRecords);

        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into results, so this relies on the adapter showing
                // that same list in the same order.
                String diagnosisToSearch = results.get(position).getIcdCode();

                openMedlinePlusSearch(diagnosisToSearch);
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Accepts the keyboard's search or done action, or a hardware Enter key-down. The
                // event can be null for keyboard actions, so it is checked before use. Any other
                // action returns false, so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Searches with the field's text as typed, even when it is empty, then drops
                    // focus and hides the soft keyboard for this field's window.
                    searchIcdDiseases(searchInput.getText().toString());
                    searchInput.clearFocus();
                    InputMethodManager in = (InputMethodManager) view.getContext().getSystemService(activity.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    return true;
                }
                return false;
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Only the back image is handled here, and it routes to the same screen as isChecked.
        switch (view.getId()) {
            case ph.com.caldevio.generalimobilekit.R.id.imgBack:
                activity.openScreen(36, null);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are looked up from this inflated root, so initViews and then setListeners must
        // follow it, in that order.
        rootView = inflater.inflate(ph.com.caldevio.generalimobilekit.R.layout._1fragment_diagnosis_inquiry, container, false);
        initViews();
        setListeners();
        return rootView;
    }

}
