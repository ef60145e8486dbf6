/*
 * Lists the member's reimbursement claims and adds a dependent filter, a settings card, a tips
 * bubble walkthrough and an add-claim flow. onCreateView binds views and listeners. Only when
 * AppState.memberInfo is present does it fill the dependent chooser from Realm and load claims for
 * memberCode. Tapping add runs login, whose jwtToken feeds loadPaymentMethod. That method uses the
 * response and AppState.profile.paymentStatus to decide whether to show an add-payment or
 * disclaimer overlay or to open screen 22. Network callbacks apply view changes through
 * runOnUiThread. memberCode, dependentsContainer and loadReimbursements are public, and the
 * dependent adapter receives this fragment itself.
 */
package app.attachment.image;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.ArrayList;

import app.adapters.DependentChooserAdapter;
import app.adapters.ReimbursementAdapter;
import app.claims.Claim;
import app.config.AppState;
import app.config.DashboardData;
import app.config2.AppConfig;
import app.data.MemberInfo;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;
import ph.com.caldevio.generalimobilekit.activity.userguide.ReimbursementGuide;

public class ReimbursementListFragment extends Fragment implements View.OnClickListener , Checkable {
    private DashboardActivity activity;
    private View rootView;
    private ImageView backImage,addImage;
    private RecyclerView recyclerView,dependentsRecycler;
    private LinearLayout noRecordsContainer;
    private TextView titleText;
    private LinearLayout filterContainer;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Overlay holding the dependent chooser. The filter tap shows it, and tapping the overlay
     * itself hides it.
     */
    public ConstraintLayout dependentsContainer;
    /**
     * Created only in setupDependents, which onCreateView skips when memberInfo is null.
     */
    private DependentChooserAdapter dependentsAdapter;
    private CardView userGuideCard;
    /**
     * closeSettingsContainer is shown and hidden together with userGuideCard. firstBubble and
     * secondBubble are the walkthrough steps. addPaymentContainer is the prompt that btnYes and
     * btnNo answer.
     */
    private ConstraintLayout closeSettingsContainer,firstBubble,secondBubble,addPaymentContainer;
    /**
     * Shown by loadPaymentMethod, in place of the add-payment prompt, when middleName is not
     * empty. btnOk hides it.
     */
    ConstraintLayout disclaimerContainer;
    private ImageView settingsImage;
    private TextView featureGuideText,tipsText;
    private Button btnYes,btnNo;
    Button btnOk;
    private ConstraintLayout bubbleContainer;
    private boolean isInitialLoad = true;
    /**
     * Member whose claims loadReimbursements requests. bindViews sets it to the principal's
     * memberCode; if that fails it stays 0.
     */
    public int memberCode = 0;
    /**
     * Walkthrough position: 0 while the first bubble is showing, 1 while the second is. It returns
     * to 0 when the two-bubble walkthrough closes.
     */
    private int bubbleStep = 0;

    /**
     * Same navigation as the back button: switches to tab 1 with isShowMoreInfo false, then
     * returns true.
     */
    @Override
    public boolean isChecked() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowMoreInfo",false);
        activity.switchTab(1,true,bundle);
        return true;
    }

    /**
     * Called only from login() with the token it received. The ocode is built from memberNo
     * when middleName is empty, and from altMemberCode otherwise.
     */
    protected void loadPaymentMethod(String token){
        activity.showLoadingMessage();
        String url = AppConfig.apiGatewayUrl+"api/v1/Payment_Information/GetMethod?otype=Member&ocode=MEM-"+AppState.memberInfo.memberNo;
        if(!AppState.memberInfo.middleName.isEmpty()){
            url = AppConfig.apiGatewayUrl+"api/v1/Payment_Information/GetMethod?otype=Member&ocode=MEM-"+AppState.memberInfo.altMemberCode;
        }

        ApiRequestBuilder builder = ApiRequestBuilder.create(url);
        // The token passed in from login is set as this request's auth header in place of the
        // default one.
        builder.startRequest().replaceAuthHeader(token).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                try {
                    final String json = response.body().string();
                    Logger.log("print",AppConfig.apiGatewayUrl+"api/v1/Payment_Information/GetMethod?otype=Member&ocode=MEM-"+AppState.memberInfo.memberNo+json);

                    org.json.JSONObject jsonObject = new JSONObject(json);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With an Error of "401" the outcome depends on paymentStatus. Status
                            // 0 shows a prompt: add-payment for an empty middleName, the
                            // disclaimer otherwise. Status 1 or 2 opens screen 22. Any other
                            // status takes no action here.
                            if(jsonObject.optString("Error").equalsIgnoreCase("401")){
                                if(AppState.profile.paymentStatus == 0){
                                    if(AppState.memberInfo.middleName.isEmpty()){
                                        addPaymentContainer.setVisibility(View.VISIBLE);
                                        activity.hideLoading();
                                    }else{
                                        disclaimerContainer.setVisibility(View.VISIBLE);
                                        activity.hideLoading();
                                    }
                                }else if(AppState.profile.paymentStatus == 1 || AppState.profile.paymentStatus == 2){
                                    activity.hideLoading();
                                    Bundle bundle = new Bundle();
                                    // Screen 22 gets providercode 0 and an empty providername,
                                    // after DashboardData has been cleared.
                                    bundle.putInt("providercode",0);
                                    bundle.putString("providername","");
                                    DashboardData.reset(); // reset the dashboard data
                                    activity.openScreen(22,bundle);
                                }
                            }else{
                                // Any Error other than "401" takes the same path as paymentStatus
                                // 1 or 2. That includes a missing key, where optString yields "".
                                activity.hideLoading();
                                Bundle bundle = new Bundle();
                                bundle.putInt("providercode",0);
                                bundle.putString("providername","");
                                DashboardData.reset(); // reset the dashboard data
                                activity.openScreen(22,bundle);
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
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
     * Fetches claims for memberCode under the current userNo with pageno 1 and rowctr 20, using
     * the stored auth token. onCreateView and the swipe-refresh listener both call it. A success
     * response rebuilds the adapter from Claim.parseList. The other outcomes clear the loading
     * message and spinner; message responses, IO errors and parse errors also raise an alert.
     */
    public void loadReimbursements(){
        activity.showLoadingMessage();
        String url = AppConfig.mobilePortalUrl+"getreimbursement/members?membercode="+memberCode+"&userno="+AppState.profile.userNo+"&pageno=1&rowctr=20";
        Logger.log("print",url);
        ApiRequestBuilder builder = ApiRequestBuilder.create(url);
        builder.startRequest().replaceAuthHeader(AppState.authToken.token).enqueue(new okhttp3.Callback(){
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        swipeRefresh.setRefreshing(false);
                        AppUtils.showAlertRes(R.string.internet_connection,activity);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                try {
                    final String json = response.body().string();
                    Logger.log("print", "getreimbursement/members?: " + json);
                    org.json.JSONObject object = new org.json.JSONObject(json);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A substring test on the raw body that runs before the "message"
                            // checks, so "success" anywhere in the text wins.
                            if (json.contains("success")) {
                                ArrayList<Claim> list = Claim.parseList(object.optJSONArray("data"));
                                LinearLayoutManager layoutManager;

                                layoutManager = new LinearLayoutManager(activity);
                                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                ReimbursementAdapter adapter = new ReimbursementAdapter(list, activity);

                                // The empty-state view is set before the adapter is attached, so
                                // for an empty page only the no-records view shows.
                                if(list.size() == 0){
                                    noRecordsContainer.setVisibility(View.VISIBLE);
                                }else{
                                    noRecordsContainer.setVisibility(View.GONE);
                                }

                                recyclerView.setHasFixedSize(true);
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setAdapter(adapter);
                                swipeRefresh.setRefreshing(false);
                                activity.hideLoading();
                            } else if (json.contains("message")) {
                                // "error" is checked before "Authorization". Unlike the hospital
                                // list, any other message is also shown in an alert, not just
                                // cleared.
                                if (object.optString("message").contains("error")) {
                                    activity.hideLoading();
                                    swipeRefresh.setRefreshing(false);
                                    AppUtils.showAlert(object.optString("message"), activity);
                                } else if (object.optString("message").contains("Authorization")) {
                                    activity.hideLoading();
                                    swipeRefresh.setRefreshing(false);
                                    AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message),activity,LandingActivity.class);
                                } else {
                                    activity.hideLoading();
                                    swipeRefresh.setRefreshing(false);
                                    AppUtils.showAlert(object.optString("message"), activity);
                                }
                            } else {
                                activity.hideLoading();
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
                    // An unreadable body and text that is not a JSON object both end in the
                    // connection alert.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            swipeRefresh.setRefreshing(false);
                            AppUtils.showAlertRes(R.string.internet_connection, activity);
                        }
                    });

                }
            }
        });
    }

    /**
     * Posts usercode and username, both taken from AppConfig, to the gateway Login endpoint. The
     * jwtToken from the reply goes to loadPaymentMethod, which shows the loading message again and
     * hides it on its own outcomes.
     */
    protected void login(){
        activity.showLoadingMessage();
        JSONObject object = new JSONObject();
        try {
            object.put("usercode", AppConfig.hexKeyR);
            object.put("username", AppConfig.hexKeyS);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        okhttp3.MediaType JSON = okhttp3.MediaType.parse("application/json; charset=utf-8");
        okhttp3.RequestBody body = okhttp3.RequestBody.create(object.toString(), JSON);

        ApiRequestBuilder builder = ApiRequestBuilder.create(AppConfig.apiGatewayUrl + "api/v1/Login").postBody(body);
        builder.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                try {
                    final String json = response.body().string();
                    // the response carries the session token, so only the endpoint is logged
                    Logger.log("print", AppConfig.apiGatewayUrl + "api/v1/Login");
                    org.json.JSONObject jsonObject = new JSONObject(json);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Another substring test on the body. If "jwtToken" appears, optString
                            // reads it, giving "" when it is not a top-level value. Otherwise the
                            // connection alert is shown.
                            if (json.contains("jwtToken")) {
                                loadPaymentMethod(jsonObject.optString("jwtToken"));
                            } else {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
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
     * Must run after bindViews, because each view here has to be bound already. onClick dispatches
     * these taps by view id.
     */
    protected void setClickListeners(){
        backImage.setOnClickListener(this);
        filterContainer.setOnClickListener(this);
        addImage.setOnClickListener(this);
        dependentsContainer.setOnClickListener(this);
        featureGuideText.setOnClickListener(this);
        tipsText.setOnClickListener(this);
        closeSettingsContainer.setOnClickListener(this);
        settingsImage.setOnClickListener(this);
        bubbleContainer.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    /**
     * The dependents query is keyed on the principal code (sourceCode) with the principal's
     * memberCode. The adapter is given this fragment as well as the results.
     */
    protected void setupDependents(){
        // Queries the default Realm instance on the calling thread. RealmResults is a live
        // collection, and the filter tap calls notifyDataSetChanged before showing the chooser.
        RealmResults<MemberInfo> results =  Realm.getDefaultInstance().where(MemberInfo.class)
                    .equalTo("sourceCode", AppState.memberInfo.memberCode)
                    .findAll();
            Logger.log("print","membercode: "+AppState.memberInfo.memberCode);
            Logger.log("print","dependent count: "+results.size());
            dependentsAdapter = new DependentChooserAdapter(results,this);
            dependentsRecycler.setLayoutManager(new LinearLayoutManager(activity));
            dependentsRecycler.setAdapter(dependentsAdapter);
    }

    protected void bindViews(){
        // The value of getActivity() is cast to DashboardActivity; any other type throws ClassCastException
        // here.
        activity = (DashboardActivity) getActivity();
        // Sets ApiRequestBuilder's context before any request in this fragment is built.
        ApiRequestBuilder.setAppContext(activity);
        backImage = rootView.findViewById(R.id.imgBack);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        noRecordsContainer = rootView.findViewById(R.id.containerNoRecords);
        titleText = rootView.findViewById(R.id.txtTitle);
        filterContainer = rootView.findViewById(R.id.containerFilter);
        addImage = rootView.findViewById(R.id.imgAdd);
        dependentsRecycler = rootView.findViewById(R.id.recyclerViewDependent);
        dependentsContainer = rootView.findViewById(R.id.containerDependents);
        closeSettingsContainer = rootView.findViewById(R.id.containerCloseSettings);
        userGuideCard = rootView.findViewById(R.id.containerUserGuide);
        featureGuideText = rootView.findViewById(R.id.txtShowFeatureGuide);
        tipsText = rootView.findViewById(R.id.txtShowTips);
        settingsImage = rootView.findViewById(R.id.imgSettings);
        bubbleContainer = rootView.findViewById(R.id.containerBubble);
        firstBubble = rootView.findViewById(R.id.bubble1);
        secondBubble = rootView.findViewById(R.id.bubble2);
        addPaymentContainer = rootView.findViewById(R.id.containerAddPaymentDetails);
        btnYes = rootView.findViewById(R.id.btnYes);
        btnNo = rootView.findViewById(R.id.btnNo);
        disclaimerContainer = rootView.findViewById(R.id.containerDisclaimer);
        btnOk = rootView.findViewById(R.id.btnOK);

        // The refresh listener is attached here, not in setClickListeners. Each pull reloads
        // claims for the current memberCode.
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color._1dialog_header),
                getResources().getColor(R.color._1dialog_header));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadReimbursements();
            }
        });

        // Any exception reading memberCode, such as a null memberInfo, sends the user to
        // LandingActivity with the authorization message. memberCode then stays 0.
        try{
            memberCode = AppState.memberInfo.memberCode;
        }catch(Exception e){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showAlertAndNavigate(getResources().getString(R.string.authorization_denied_message),activity,LandingActivity.class);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.imgBack:
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShowMoreInfo",false);
                activity.switchTab(1,true,bundle);
                break;
            case R.id.containerFilter:
                // This case needs dependentsAdapter, which exists only if setupDependents ran,
                // that is, when memberInfo was present at onCreateView.
                dependentsAdapter.notifyDataSetChanged();
                dependentsContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.containerDependents:
                dependentsContainer.setVisibility(View.GONE);
                break;
            case R.id.imgAdd:
               // Starts the add flow: login first, then loadPaymentMethod chooses between the
               // prompts and screen 22.
               login();
                break;
            case R.id.txtShowFeatureGuide:
                closeSettingsContainer.setVisibility(View.GONE);
                userGuideCard.setVisibility(View.GONE);
                // Closes the settings card, then opens the guide as a separate activity.
                startActivity(new Intent(activity, ReimbursementGuide.class));
                break;
            case R.id.txtShowTips:
                closeSettingsContainer.setVisibility(View.GONE);
                userGuideCard.setVisibility(View.GONE);
                // Starts the walkthrough at the first bubble. Each later tap on bubbleContainer
                // advances or closes it.
                bubbleContainer.setVisibility(View.VISIBLE);
                firstBubble.setVisibility(View.VISIBLE);
                break;
            case R.id.containerCloseSettings:
                closeSettingsContainer.setVisibility(View.GONE);
                userGuideCard.setVisibility(View.GONE);
                break;
            case R.id.imgSettings:
                closeSettingsContainer.setVisibility(View.VISIBLE);
                userGuideCard.setVisibility(View.VISIBLE);
                break;
            case R.id.containerBubble:
                // With an empty middleName there are two bubbles. The first tap goes from bubble 1
                // to bubble 2 (step 0 to 1), and the second tap closes the walkthrough and resets
                // the step to 0. Otherwise a single tap at step 0 closes it after the first
                // bubble.
                if(AppState.memberInfo.middleName.isEmpty()){
                    if(bubbleStep == 0){
                        bubbleStep++;
                        firstBubble.setVisibility(View.GONE);
                        secondBubble.setVisibility(View.VISIBLE);
                    }else if(bubbleStep == 1){
                        bubbleStep = 0;
                        secondBubble.setVisibility(View.GONE);
                        bubbleContainer.setVisibility(View.GONE);
                    }
                }else{
                    if(bubbleStep == 0){
                        bubbleStep= 0;
                        firstBubble.setVisibility(View.GONE);
                        bubbleContainer.setVisibility(View.GONE);
                    }
                }

                break;
            case R.id.btnYes:
                // Opens screen 90 in create mode, with isView false, isCreate true and fromProfile
                // false.
                Bundle withPaymentBundle = new Bundle();
                withPaymentBundle.putBoolean("isView",false);
                withPaymentBundle.putBoolean("isCreate",true);
                withPaymentBundle.putBoolean("fromProfile",false);
                activity.openScreen(90,withPaymentBundle);
                break;
            case R.id.btnNo:
                // Declining only hides the prompt and opens no screen.
                addPaymentContainer.setVisibility(View.GONE);
                break;
            case R.id.btnOK:
                disclaimerContainer.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_reimbursement_list, container, false);
        bindViews();
        setClickListeners();
        // When memberInfo is null, bindViews has already hit the exception reading memberCode and
        // raised the authorization alert. The view is returned with no dependents and no claims
        // loaded.
        if(AppState.memberInfo == null){
            return rootView;
        }
        // The chooser is filled before the first claims request. The claims are for the
        // principal's memberCode, which bindViews copied.
        setupDependents();
        loadReimbursements();
        return rootView;
    }
}
