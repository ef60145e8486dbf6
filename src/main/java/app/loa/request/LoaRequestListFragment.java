/*
 * Shows the signed-in member's LOA requests, fetched from the mobile portal, alongside a
 * dependents chooser read from the local Realm database, a settings card with user-guide links and
 * a tips bubble that steps through one or two panels. onCreateView inflates the layout and then
 * calls initViews, setClickListeners, loadDependents and loadMembers in that order, and each later
 * step relies on the views and activity reference that initViews stores. loadMembers runs its
 * callback on an OkHttp background thread and posts every UI change back through the activity's UI
 * thread, and pull-to-refresh calls it again. memberCode is copied from AppState.memberInfo and is
 * read each time the request URL is built.
 */
package app.loa.request;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;

import app.selrolor.DependentsChooserAdapter;
import app.selrolor.LoaRequestAdapter;
import app.config2.AppConfig;
import app.data.MemberInfo;
import app.loa.model.LoaRequestItem;
import app.config.AppState;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;
import ph.com.caldevio.generalimobilekit.activity.userguide.LOAUserGuide;

/**
 * Every tappable view is routed to this fragment's single onClick, and the Checkable hook lets the
 * hosting activity ask the fragment to handle a back action.
 */
public class LoaRequestListFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    private DashboardActivity activity;
    private ImageView backButton,
            addButton;
    private RecyclerView memberList,
            dependentList;
    private LinearLayout emptyContainer,
            filterContainer;
    private TextView titleText;
    private SwipeRefreshLayout swipeRefresh;
    public ConstraintLayout dependentsContainer;
    private DependentsChooserAdapter dependentAdapter;
    private CardView userGuideCard;
    private ConstraintLayout settingsContainer;
    private ImageView settingsButton;
    private TextView featureGuideText,
            tipsText;
    private ConstraintLayout bubbleContainer,
            bubbleOne,
            bubbleTwo;
    private boolean isFirstLoad = true;
    /**
     * Stays 0 when AppState.memberInfo is missing, because initViews then catches the failure
     * instead of assigning it.
     */
    public int memberCode = 0;
    /**
     * Position in the tips sequence: 0 while the first bubble is showing, 1 while the second is
     * showing; it returns to 0 once the bubbles close.
     */
    private int bubbleStep = 0;

    /**
     * Does the same as the back button, switching the dashboard to tab 1 with isShowMoreInfo set
     * to false, and always reports the action as handled.
     */
    @Override
    public boolean isChecked() {
        Bundle params = new Bundle();
        params.putBoolean("isShowMoreInfo", false);
        activity.switchTab(1, true, params);
        return true;
    }

    /**
     * Shows the loading message, requests page 1 of the member's LOA requests, and on any outcome
     * clears both the loading message and the pull-to-refresh spinner.
     */
    public void loadMembers() {
        activity.showLoadingMessage();
        // The query carries the profile's userNo and the current memberCode, and the Authorization
        // header is replaced with the token held in AppState at call time.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "requestloa/members?userno=" + AppState.profile.userNo + "&pageno=1&rowCtr=0&membercode=" + memberCode).startRequest()
                .replaceAuthHeader(AppState.authToken.token).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp invokes this callback off the main thread, so view changes and alerts
                // must be posted to the UI thread.
                activity.runOnUiThread(() -> {
                    activity.hideLoading();
                    swipeRefresh.setRefreshing(false);
                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body stream can be read only once, so it is kept as a string for both
                // logging and parsing.
                String body = response.body().string();
                Logger.log("print", "requestloa/members: " + body);
                try {
                    // Parsing happens before posting to the UI thread, so a body that is not a
                    // JSON object goes straight to the JSONException handler below.
                    JSONObject json  = new JSONObject(body);
                    activity.runOnUiThread(() -> {
                        // Success is detected by searching the raw text, not a field, so a body
                        // whose message field contains "success" takes this branch too.
                        if(body.contains("success")) {
                            JSONArray data = json.optJSONArray("data");
                            activity.hideLoading();
                            ArrayList<LoaRequestItem> requestList = LoaRequestItem.parseList(data);
                            // Each load builds a fresh adapter and layout manager, replacing
                            // whatever list the RecyclerView showed before.
                            LoaRequestAdapter adapter = new LoaRequestAdapter(requestList, activity, LoaRequestListFragment.this);
                            swipeRefresh.setRefreshing(false);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            memberList.setLayoutManager(layoutManager);
                            memberList.setItemAnimator(new DefaultItemAnimator());
                            memberList.setAdapter(adapter);
                            // The empty-state panel is shown only when the parsed list has no
                            // items and is hidden again after a later non-empty load.
                            if(adapter.getItemCount() == 0) {
                                emptyContainer.setVisibility(View.VISIBLE);
                            } else {
                                emptyContainer.setVisibility(View.GONE);
                            }
                        } else if(body.contains("message")) {
                            // "error" is tested before "Authorization", so a message containing
                            // both words shows a plain alert and does not navigate away.
                            if (json.optString("message").contains("error")) {
                                activity.hideLoading();
                                swipeRefresh.setRefreshing(false);
                                AppUtils.showAlert(json.optString("message"), activity);
                            } else if (json.optString("message").contains("Authorization")) {
                                activity.hideLoading();
                                swipeRefresh.setRefreshing(false);
                                // An authorization failure sends the user to LandingActivity after
                                // the alert.
                                AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                            } else {
                                activity.hideLoading();
                                swipeRefresh.setRefreshing(false);
                            }
                        } else {
                            // A body with neither "success" nor "message" only clears the
                            // spinners, with no alert.
                            activity.hideLoading();
                            swipeRefresh.setRefreshing(false);
                        }
                    });
                } catch (JSONException error) {
                    // A malformed body shows the same connection alert as a network failure.
                    activity.runOnUiThread(() -> {
                        activity.hideLoading();
                        swipeRefresh.setRefreshing(false);
                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                    });
                }
            }
        });
    }

    /**
     * Must run after initViews, because it reads the view fields that initViews fills.
     */
    protected void setClickListeners() {
        backButton.setOnClickListener(this);
        filterContainer.setOnClickListener(this);
        addButton.setOnClickListener(this);
        dependentsContainer.setOnClickListener(this);
        featureGuideText.setOnClickListener(this);
        tipsText.setOnClickListener(this);
        settingsContainer.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        bubbleContainer.setOnClickListener(this);
    }

    /**
     * Fills the dependents chooser with every stored MemberInfo whose sourceCode matches the
     * current member's memberCode. With no memberInfo it returns before setting any adapter.
     */
    protected void loadDependents() {
        if (AppState.memberInfo == null) {
            return;
        }
        // RealmResults from findAll is a live result set, so the adapter sees later changes to
        // matching records.
        RealmResults<MemberInfo> dependentList = Realm.getDefaultInstance().where(MemberInfo.class).equalTo("sourceCode", AppState.memberInfo.memberCode).findAll();
        Logger.log("print", "membercode: " + AppState.memberInfo.memberCode);
        Logger.log("print", "dependent count: " + dependentList.size());
        dependentAdapter = new DependentsChooserAdapter(dependentList, LoaRequestListFragment.this);
        this.dependentList.setLayoutManager(new LinearLayoutManager(activity));
        this.dependentList.setAdapter(dependentAdapter);
    }

    protected void initViews() {
        // The cast assumes the fragment is hosted by DashboardActivity, whose switchTab,
        // openScreen and loading methods are used throughout.
        activity = (DashboardActivity)getActivity();
        ApiRequestBuilder.setAppContext(activity);
        backButton = rootView.findViewById(R.id.imgBack);
        memberList = rootView.findViewById(R.id.recyclerView);
        emptyContainer = rootView.findViewById(R.id.containerNoRecords);
        titleText = rootView.findViewById(R.id.txtTitle);
        filterContainer = rootView.findViewById(R.id.containerFilter);
        addButton = rootView.findViewById(R.id.imgAdd);
        dependentList = rootView.findViewById(R.id.recyclerViewDependent);
        dependentsContainer = rootView.findViewById(R.id.containerDependents);
        settingsContainer = rootView.findViewById(R.id.containerCloseSettings);
        userGuideCard = rootView.findViewById(R.id.containerUserGuide);
        featureGuideText = rootView.findViewById(R.id.txtShowFeatureGuide);
        tipsText = rootView.findViewById(R.id.txtShowTips);
        settingsButton = rootView.findViewById(R.id.imgSettings);
        bubbleContainer = rootView.findViewById(R.id.containerBubble);
        bubbleOne = rootView.findViewById(R.id.bubble1);
        bubbleTwo = rootView.findViewById(R.id.bubble2);
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color._1dialog_header), getResources().getColor(R.color._1dialog_header));
        // Pull-to-refresh reruns the same request as the initial load.
        swipeRefresh.setOnRefreshListener(this::loadMembers);
        try {
            // With memberInfo null this throws; the catch shows the authorization alert and
            // navigates to LandingActivity, while onCreateView still goes on to load with
            // memberCode 0.
            memberCode = AppState.memberInfo.memberCode;
        } catch (Exception notAuthorized) {
            activity.runOnUiThread(() -> {
                AppUtils.showAlertAndNavigate(getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                Bundle params = new Bundle();
                params.putBoolean("isShowMoreInfo", false);
                activity.switchTab(1, true, params);
                break;
            // Tapping the dependents overlay hides it; the filter entry below refreshes the
            // chooser's data before showing the overlay again.
            case R.id.containerDependents:
                dependentsContainer.setVisibility(View.GONE);
                break;
            case R.id.containerFilter:
                dependentAdapter.notifyDataSetChanged();
                dependentsContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.imgAdd:
                // Opens dashboard screen 12 with no arguments.
                activity.openScreen(12, null);
                break;
            // The settings overlay and the user-guide card are always shown or hidden together.
            case R.id.containerCloseSettings:
                settingsContainer.setVisibility(View.GONE);
                userGuideCard.setVisibility(View.GONE);
                break;
            case R.id.imgSettings:
                settingsContainer.setVisibility(View.VISIBLE);
                userGuideCard.setVisibility(View.VISIBLE);
                break;
            case R.id.txtShowFeatureGuide:
                settingsContainer.setVisibility(View.GONE);
                userGuideCard.setVisibility(View.GONE);
                startActivity(new Intent(activity, LOAUserGuide.class));
                break;
            // Starts the tips sequence with the first bubble; bubbleStep is expected to be 0 here.
            case R.id.txtShowTips:
                settingsContainer.setVisibility(View.GONE);
                userGuideCard.setVisibility(View.GONE);
                bubbleContainer.setVisibility(View.VISIBLE);
                bubbleOne.setVisibility(View.VISIBLE);
                break;
            case R.id.containerBubble:
                // Each tap advances the tips bubbles by one step
                if(!AppState.memberInfo.middleName.isEmpty()) {
                    if (bubbleStep == 0) {
                        bubbleStep = 0;
                        bubbleOne.setVisibility(View.GONE);
                        bubbleContainer.setVisibility(View.GONE);
                    }
                } else {
                    if(bubbleStep == 0) {
                        bubbleStep++;
                        bubbleOne.setVisibility(View.GONE);
                        bubbleTwo.setVisibility(View.VISIBLE);
                    } else if(bubbleStep == 1) {
                        bubbleStep = 0;
                        bubbleTwo.setVisibility(View.GONE);
                        bubbleContainer.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * The order matters: views are looked up before listeners are set and before either list is
     * loaded, and loadMembers runs last because it returns results asynchronously.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_loa_request_list, container, false);
        initViews();
        setClickListeners();
        loadDependents();
        loadMembers();
        return rootView;
    }
}
