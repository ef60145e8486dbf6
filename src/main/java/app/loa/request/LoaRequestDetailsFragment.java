/*
 * Shows one LOA request taken from UserSession and lets the member discuss it, browse and manage
 * its uploaded files, view its QR code, change it or cancel it. onCreateView runs bindViews,
 * setClickListeners and populateDetails in that order. populateDetails then chooses which
 * asynchronous loaders to start, based on the request status and the isviewimages argument. Each
 * loader sends an authenticated request through ApiRequestBuilder and reads the body on OkHttp's
 * background thread. It then posts a Runnable to dashboardActivity, so every view change happens
 * on the UI thread. The fields viewMode, bubbleStep, deleteMode and imageItems are shared between
 * the loaders, the tab switcher and onClick, and they carry the screen's state between those
 * calls.
 */
package app.loa.request;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

import app.claims.DiscussionPost;
import app.config.AppState;
import app.config.SessionState;
import app.config.UserSession;
import app.config2.AppConfig;
import app.selrolor.CategoryListAdapter;
import app.selrolor.DiscussionAdapter;
import app.selrolor.SelroLorAdapter;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.StringUtils;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.NamedValue;
import ph.ProfileRecord;
import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import model.ImageHistoryItem;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import androidx.core.content.ContextCompat;

import net.glxn.qrgen.android.QRCode;

/**
 * Detail screen for one LOA request, with a discussion tab and an uploaded-files tab. Most of what
 * it shows is read from UserSession. The value of UserSession.getStatus() is compared against
 * status words such as "QUEUED", "APPROVED", "USED" and "CANCELLED" to decide which actions
 * appear.
 */
public class LoaRequestDetailsFragment extends Fragment implements View.OnClickListener, Checkable {

    /**
     * Inflated in onCreateView before bindViews runs. Every findViewById in bindViews searches
     * this view, so it must be assigned first.
     */
    private View rootView;
    /**
     * Set in bindViews by casting getActivity(). Every loader uses it for the loading overlay, for
     * alerts and for runOnUiThread, and navigation goes through its openScreen.
     */
    private DashboardActivity dashboardActivity;
    /**
     * qrImage is the small QR shown on the card; tapping it opens qrCodeContainer, which holds the
     * large copy in qrCodeImage.
     */
    private ImageView backImage,sendImage,qrImage,settingsImage,addImageButton;
    private RecyclerView discussionRecycler,categoryRecycler,imagesRecycler;
    private TextView hospitalText,dateStatusText,reasonText,loaNoText,
            approvedAmountText,doctorNameText,uploadedFilesTab,chatTab,
            uploadFileText,uploadImageText,deleteImageText,categoryText,fileCountText,titleText;
    private EditText messageBox;
    private SwipeRefreshLayout discussionRefresh;
    private Button cancelButton,changeButton;
    private LinearLayout noRecordsContainer;
    /**
     * qrCodeContainer, viewImageContainer and bubbleContainer are full-screen overlays that
     * onClick hides when tapped. bubbleOne to bubbleFour are the help steps that bubbleContainer
     * taps walk through.
     */
    private ConstraintLayout qrCodeContainer,footerContainer,closeSettingsContainer,viewImageContainer,
            bubbleContainer,bubbleOne,bubbleTwo,bubbleThree,bubbleFour;
    /**
     * imagesCard and loaDetailsCard are shown alternately. imagesCard being VISIBLE means one
     * category's files are open, and the back button, isChecked, the settings icon and the upload
     * actions all branch on that visibility.
     */
    private CardView imagesCard,loaDetailsCard,settingsCard;
    /**
     * Rebuilt each time a category's files are shown. The delete action calls notifyDataSetChanged
     * on it, so a category must have been opened before that action runs.
     */
    private SelroLorAdapter imagesAdapter;
    private ImageView qrCodeImage,viewImage;
    /**
     * Holds the image records from the latest non-empty image response; each load replaces the
     * list rather than adding to it. It stays null until such a response arrives, and
     * showImageCategory iterates it.
     */
    private ArrayList<ImageHistoryItem> imageItems;
    /**
     * viewMode is 0 on the discussion tab and 1 on the uploaded-files tab. bubbleStep is the
     * help-bubble index, from 0 to 3. icdNo is filled by loadDoctorInfo and forwarded by the
     * change button.
     */
    private int viewMode=0,bubbleStep=0,icdNo=0;
    /**
     * Only the delete action sets this to true, and only while the status is QUEUED.
     * loadUploadedFiles and every path that closes the images card set it back to false.
     */
    public Boolean deleteMode=false;
    /**
     * Read from the "fromnotification" argument; it chooses which screen the back action opens.
     */
    private Boolean fromNotification=false;
    /**
     * Filled by loadDoctorInfo and passed to the change screen together with icdNo.
     */
    private String otherDiagnosis ="";

    /**
     * Fetches the request info for the current LOA code and member. It is used for every status
     * other than APPROVED and USED. On success it fills the doctor name and stores icdNo and
     * otherDiagnosis for the change button; the other responses end in an alert.
     */
    private void loadDoctorInfo() {


        // The overlay shown here is hidden again by each outcome handled in both callbacks below.
        dashboardActivity.showLoadingMessage();

        // The query string is built by plain concatenation of the LOA code and the member's
        // userNo.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "requestloainfo/members?loacode="+

                UserSession.getLoaCode()+
                "&userno="+
                AppState.profile.userNo)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp delivers callbacks on a background thread, so hiding the overlay
                        // and showing the alert go through runOnUiThread.
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // OkHttp lets a response body be read only once. The string is read here,
                        // on the background thread, and reused for logging, parsing and substring
                        // tests.
                        String responseMessage = response.body().string();

                        Logger.log("print", "requestloainfo: " + responseMessage);

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseMessage);

                            // jsonObject is assigned twice, so it is not effectively final. These
                            // copies are what let the anonymous Runnable capture the values.
                            JSONObject finalJsonObject = jsonObject;
                            String finalResponseMessage = responseMessage;
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The branch is chosen by a substring search on the raw body,
                                    // not by a parsed field. "success" anywhere in the body, as a
                                    // key or inside a value, takes this branch first, even when a
                                    // "message" key is also present.
                                    if (finalResponseMessage.contains("success")){
                                        JSONObject data = finalJsonObject.optJSONObject("data");

                                        // The name is upper-cased and then trimmed, so " Ana Cruz
                                        // " is shown as "ANA CRUZ".
                                        doctorNameText.setText(data.optString("doctorname").toUpperCase().trim());

                                        // optInt returns 0 and optString returns "" when the key
                                        // is missing. Those defaults are what the change button
                                        // forwards in that case.
                                        icdNo = data.optInt("icdno");
                                        otherDiagnosis = data.optString("otherdiagnosis");

                                        dashboardActivity.hideLoading();

                                    }else if (finalResponseMessage.contains("message")){
                                        // The message is shown to the user here.
                                        if (finalJsonObject.optString("message").contains("error")){
                                            // The "error" and "Authorization" cases and the
                                            // fall-through case all hide the overlay and show the
                                            // message text unchanged. The returns only stop the
                                            // later checks from running.
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlert(finalJsonObject.optString("message"), dashboardActivity);
                                            return;
                                        }
                                        if (finalJsonObject.optString("message").contains("Authorization")){
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlert(finalJsonObject.optString("message"), dashboardActivity);
                                            return;
                                        }
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(finalJsonObject.optString("message"), dashboardActivity);
                                    }else if (finalResponseMessage.contains("status_code")){

                                        // Here "status_code" is expected to be an object whose
                                        // "reason" string is shown to the user.
                                        JSONObject data = finalJsonObject.optJSONObject("status_code");

                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(data.optString("reason"), dashboardActivity);

                                    } else {
                                        // A body that matches none of the words only hides the
                                        // overlay, and the doctor name keeps its layout text.
                                        dashboardActivity.hideLoading();
                                    }

                                }
                            });

                        } catch (JSONException e) {
                            // A body that is not valid JSON is reported with the
                            // connection-problem string, the same as a network failure.
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlert(dashboardActivity.getResources().getString(R.string.internet_connection), dashboardActivity);
                                }
                            });
                        }

                    }
                });
    }

    /**
     * Calls the same endpoint as loadDoctorInfo, but only for APPROVED and USED requests. On
     * success it fills the LOA number, the formatted approved amount and the doctor name. When the
     * decrypted PDF address is not blank, it also turns cancelButton into a "Preview LOA" button.
     */
    private void loadLoaInfo() {


        // Each path below hides this overlay again, as in loadDoctorInfo.
        dashboardActivity.showLoadingMessage();



        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "requestloainfo/members?loacode="+

                        UserSession.getLoaCode()+
                        "&userno="+
                        AppState.profile.userNo)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // The body is read once on the background thread and kept as a string,
                        // because OkHttp does not allow a second read.
                        String responseMessage = response.body().string();


                        Logger.log("print", "requestloainfo: " + responseMessage);

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseMessage);

                            // These copies exist so the anonymous Runnable can capture values from
                            // variables that are not effectively final.
                            JSONObject finalJsonObject = jsonObject;
                            String finalResponseMessage = responseMessage;
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Unlike loadDoctorInfo, "message" and "status_code" are
                                    // tested before "success" here. A body whose message contains
                                    // "error" or "Authorization" therefore never fills the LOA details.
                                    if (finalResponseMessage.contains("message") && (finalJsonObject.optString("message").contains("error") || finalJsonObject.optString("message").contains("Authorization"))){
                                        if (finalJsonObject.optString("message").contains("error")){
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlert(finalJsonObject.optString("message"), dashboardActivity);
                                            return;
                                        }
                                        if (finalJsonObject.optString("message").contains("Authorization")){
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlert(finalJsonObject.optString("message"), dashboardActivity);
                                            return;
                                        }
                                    }else if (finalResponseMessage.contains("status_code")){

                                        // A status_code object shows its "reason" string. This is
                                        // checked before "success", so a body with both keys shows
                                        // the reason.
                                        JSONObject data = finalJsonObject.optJSONObject("status_code");

                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(data.optString("reason"), dashboardActivity);

                                    }else if (finalResponseMessage.contains("success")){
                                        // The "data" object carries loano, approvedamount,
                                        // doctorname and loapdfurl.
                                        JSONObject data = finalJsonObject.optJSONObject("data");

                                        dashboardActivity.hideLoading();

                                        // For example, loano "12345" and approvedamount 1500 show
                                        // "LOA #: 12345" and "Approved Amount: " followed by
                                        // AppUtils.formatMoney(1500.0). optDouble gives NaN when
                                        // the key is missing.
                                        loaNoText.setText("LOA #: "+data.optString("loano"));
                                        approvedAmountText.setText("Approved Amount: "+ AppUtils.formatMoney(data.optDouble("approvedamount")));
                                        doctorNameText.setText(data.optString("doctorname").toUpperCase());

                                        // populateDetails hid cancelButton because the status is
                                        // not QUEUED. This response arrives later, so it shows the
                                        // button again. The setOnClickListener below replaces the
                                        // fragment's own listener, so onClick's btnCancel
                                        // confirmation no longer runs for this button.
                                        if (!AppUtils.decryptWithKey("loapdfurl", data.optString("loapdfurl")).trim().isEmpty()){

                                            cancelButton.setText("Preview LOA");
                                            cancelButton.setVisibility(View.VISIBLE);

                                            // The decrypted address is captured here so the click
                                            // handler can use it each time the preview is opened.
                                            String loapdfurl = AppUtils.decryptWithKey("loapdfurl", data.optString("loapdfurl"));

                                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    // A new dialog and WebView are built on every tap,
                                                    // inside a layout that contains
                                                    // R.id.webviewServices.
                                                    View alertLayout = LayoutInflater.from(dashboardActivity).inflate(R.layout._1activity_our_services, null);

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);
                                                    builder.setView(alertLayout);

                                                    WebView webView = (WebView) alertLayout.findViewById(R.id.webviewServices);

                                                    WebSettings webSettings = webView.getSettings();
                                                    // JavaScript and file access are enabled, and pinch
                                                    // zoom is turned on with the on-screen zoom buttons
                                                    // hidden. The page loaded is an embedded document
                                                    // viewer with the decrypted PDF address appended as
                                                    // its url parameter.
                                                    webSettings.setJavaScriptEnabled(true);

                                                    webView.getSettings().setAllowFileAccess(true);
                                                    webSettings = webView.getSettings();
                                                    webSettings.setBuiltInZoomControls(true);
                                                    webSettings.setDisplayZoomControls(false);
                                                    webView.loadUrl("https://docs.google.com/gview?embedded=true&url="+loapdfurl);

                                                    // CLOSE only cancels the dialog; the button keeps
                                                    // its preview listener for the next tap.
                                                    builder.setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });

                                                    // create and show
                                                    // the alert dialog
                                                    builder.show();
                                                }
                                            });

                                        }

                                    } else {
                                        // A body that matches none of the words only hides the
                                        // overlay, leaving the LOA fields as the layout set them.
                                        dashboardActivity.hideLoading();
                                    }

                                }
                            });

                        } catch (JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlert(dashboardActivity.getResources().getString(R.string.internet_connection), dashboardActivity);
                                }
                            });
                        }

                    }
                });
    }

    /**
     * Fetches the posts for this LOA and member and rebuilds the discussion list. It runs at start
     * for view mode 0, on pull-to-refresh, when switching to the chat tab, and after a successful
     * post.
     */
    public void loadDiscussion(){

        dashboardActivity.showLoadingMessage();
        // The query uses the member's userNo and the LOA code from UserSession.
        String url = AppConfig.mobilePortalUrl
                + "requestloadiscussion/members?userno="
                + AppState.profile.userNo +
                "&loacode=" + UserSession.getLoaCode();

        Logger.log("print",url);

        ApiRequestBuilder.create(url)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The refresh spinner is stopped on every path, so a
                                // pull-to-refresh never keeps spinning after a failure.
                                discussionRefresh.setRefreshing(false);
                                dashboardActivity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        String responseMessage = response.body().string();
                        Logger.log("print", "requestloadiscussion: " + responseMessage);

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseMessage);

                            JSONObject finalJsonObject = jsonObject;
                            String finalResponseMessage = responseMessage;
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // "success" is found by a substring search on the raw body.
                                    // Any other body shows its "message" value, which may be an
                                    // empty string.
                                    if (finalResponseMessage.contains("success")) {

                                        JSONArray data = finalJsonObject.optJSONArray("data");

                                        // Emptiness is tested by comparing the serialized array
                                        // with "[]". An empty list hides the swipe layout and
                                        // shows the no-records view.
                                        if (!data.toString().equalsIgnoreCase("[]")) {
                                            ArrayList<DiscussionPost> item = DiscussionPost.parseList(data);


                                            LinearLayoutManager layoutManager = new LinearLayoutManager(dashboardActivity);
                                            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                                            // Posts are sorted with DiscussionPost.BY_DETNO before
                                            // the adapter is built, so scrolling to the last index
                                            // shows the last post in that order. With 5 posts it
                                            // scrolls to position 4.
                                            Collections.sort(item, DiscussionPost.BY_DETNO);

                                            // A new adapter and layout manager are made on every
                                            // load, so the list is replaced rather than updated in
                                            // place.
                                            DiscussionAdapter adapter = new DiscussionAdapter(item,
                                                    dashboardActivity);

                                            discussionRecycler.setHasFixedSize(true);
                                            discussionRecycler.setLayoutManager(layoutManager);
                                            discussionRecycler.setAdapter(adapter);
                                            noRecordsContainer.setVisibility(View.GONE);
                                            discussionRefresh.setVisibility(View.VISIBLE);
                                            discussionRecycler.scrollToPosition(item.size() - 1);
                                        } else {
                                            discussionRefresh.setVisibility(View.GONE);
                                            noRecordsContainer.setVisibility(View.VISIBLE);
                                        }

                                        // The spinner is stopped before and after hideLoading, so
                                        // both the pull-to-refresh and the overlay end on this
                                        // path.
                                        discussionRefresh.setRefreshing(false);
                                        dashboardActivity.hideLoading();
                                        discussionRefresh.setRefreshing(false);

                                    } else {
                                        // A non-success body stops the spinner and shows its
                                        // "message" field as the alert text.
                                        discussionRefresh.setRefreshing(false);
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(finalJsonObject.optString("message"), dashboardActivity);
                                    }
                                }
                            });

                        }catch (JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    discussionRefresh.setRefreshing(false);
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);

                                }
                            });
                        }

                    }
                });

    }

    /**
     * Fetches the image records and shows one summary row per category, with a file count and a
     * thumbnail. It also fills imageItems, which showImageCategory later filters. It runs for
     * isviewimages 2 and when switching to the uploaded-files tab.
     */
    public void loadImages(){

        dashboardActivity.showLoadingMessage();
        String url = AppConfig.mobilePortalUrl
                + "requestloaimages/members?userno="
                + AppState.profile.userNo +
                "&loacode=" + UserSession.getLoaCode();

        ApiRequestBuilder.create(url)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        String responseMessage = response.body().string();
                        Logger.log("print", "get requestloaimages/members: " + responseMessage);

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseMessage);
                            // data and message are taken out on the background thread before the
                            // switch to the UI thread. optJSONArray returns null when "data" is
                            // missing or is not an array, and that case is handled first below as
                            // an error showing the message.
                            JSONArray data = jsonObject.optJSONArray("data");
                            String message = jsonObject.optString("message");

                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {



                                    if (data == null) {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(message, dashboardActivity);
                                        return;
                                    }
                                    if (!data.toString().equalsIgnoreCase("[]")) {

                                        imageItems = ImageHistoryItem.parseList(data);

                                        // Collects the category of every record, in response
                                        // order, including repeats.
                                        ArrayList<String> categories = new ArrayList<>();

                                        for (int x = 0; x<imageItems.size(); x++){
                                            categories.add(imageItems.get(x).category);
                                        }

                                        // LinkedHashSet drops repeated names but keeps the order
                                        // in which each was first seen. For example, [Lab, X-ray,
                                        // Lab] becomes [Lab, X-ray].
                                        LinkedHashSet<String> hashSet = new LinkedHashSet<>(categories);
                                        ArrayList<String> removeDuplicate = new ArrayList<>(hashSet);
                                        ArrayList<NamedValue> items = new ArrayList<>();

                                        // For each distinct name, this counts the matching records
                                        // (ignoring case) and keeps the first image that isn't
                                        // blank as the thumbnail. For example, Lab records with
                                        // images "", "p1" and "p2" give count 3 and thumbnail
                                        // "p1". If every image is blank, the thumbnail stays "".
                                        for (int i = 0; i<removeDuplicate.size(); i++){
                                           String thumbnailImage = "";
                                            int fileCount = 0;
                                           for (int j = 0; j<imageItems.size(); j++){
                                               if (imageItems.get(j).category.equalsIgnoreCase(removeDuplicate.get(i))){
                                                   fileCount++;

                                                   if (thumbnailImage.trim().isEmpty()){
                                                       thumbnailImage = imageItems.get(j).image;
                                                   }

                                               }
                                           }

                                           // Each NamedValue carries the category name, its count
                                           // and its thumbnail. showImageCategory later reads the
                                           // name and the count from it.
                                           items.add(new NamedValue(removeDuplicate.get(i),
                                                   fileCount,thumbnailImage));
                                        }

                                        LinearLayoutManager layoutManager = new LinearLayoutManager(dashboardActivity);
                                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);



                                        // The adapter receives the summaries and this fragment.
                                        CategoryListAdapter adapter = new CategoryListAdapter(items,LoaRequestDetailsFragment.this);

                                        categoryRecycler.setHasFixedSize(true);
                                        categoryRecycler.setLayoutManager(layoutManager);
                                        categoryRecycler.setAdapter(adapter);

                                        // A filled list hides the no-records view and the
                                        // upload-a-file prompt.
                                        noRecordsContainer.setVisibility(View.GONE);
                                        uploadFileText.setVisibility(View.GONE);
                                        categoryRecycler.setVisibility(View.VISIBLE);

                                        dashboardActivity.hideLoading();

                                    } else {
                                        categoryRecycler.setVisibility(View.GONE);
                                        noRecordsContainer.setVisibility(View.VISIBLE);

                                        // With no files, the upload prompt is shown for every
                                        // status except CANCELLED.
                                        if (!UserSession.getStatus().equalsIgnoreCase("CANCELLED")){
                                            uploadFileText.setVisibility(View.VISIBLE);
                                        }

                                        dashboardActivity.hideLoading();
                                    }

                                }
                            });

                        }catch (JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);

                                }
                            });
                        }

                    }
                });

    }
    /**
     * Checks the message box, posts its trimmed text as a new discussion entry, and on success
     * clears the box and reloads the list.
     */
    public void postDiscussion(){

        // Text made only of whitespace counts as empty, and no request is sent.
        if (messageBox.getText().toString().trim().isEmpty()){
            AppUtils.showAlert("Kindly specify your discussion", dashboardActivity);
        }else{
            // The keyboard is hidden before the loading overlay appears.
            AppUtils.hideKeyboard(dashboardActivity);
            dashboardActivity.showLoadingMessage();

            // postedby is always the literal "YOU". The LOA code and userNo are sent as strings,
            // and the discussion text is trimmed the same way as in the empty check.
            FormBody formBody = new FormBody.Builder()
                    .add("loacode", String.valueOf(UserSession.getLoaCode()))
                    .add("postedby", "YOU")
                    .add("postedbycode", String.valueOf(AppState.profile.userNo))
                    .add("postedbyuser", AppState.profile.userName)
                    .add("discussion", messageBox.getText().toString().trim())
                    .build();


            ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "insertrequestloadiscussion/members")
                    .postBody(formBody)
                    .replaceAuthHeader(AppState.authToken.token)
                    .enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(okhttp3.Call call, IOException e) {


                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);

                                }
                            });
                        }

                        @Override
                        public void onResponse(okhttp3.Call call, Response response) {

                            // Here the body is read inside the try block, so an IOException while
                            // reading it goes to the same handler as invalid JSON.
                            try {
                                String responseMessage = response.body().string();
                                Logger.log("print", "insertrequestloadiscussion/members: " + responseMessage);

                                JSONObject jsonObject = new JSONObject(responseMessage);

                                dashboardActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Error words are checked before "success". If the message
                                        // contains both "error" and "Authorization", the "error"
                                        // alert wins.
                                        if (responseMessage.contains("message") && (jsonObject.optString("message").contains("error") || jsonObject.optString("message").contains("Authorization"))) {
                                            if (jsonObject.optString("message").contains("error")) {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showAlert(jsonObject.optString("message"), dashboardActivity);
                                                return;
                                            }
                                            // For an authorization failure, the fixed
                                            // authorization-denied string is shown and the user is
                                            // sent to LandingActivity, instead of the server text
                                            // being shown.
                                            if (jsonObject.optString("message").contains("Authorization")) {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showAlertAndNavigate(dashboardActivity.getResources().getString(R.string.authorization_denied_message), dashboardActivity, LandingActivity.class);
                                                return;
                                            }

                                        }else if (responseMessage.contains("success")) {

                                            dashboardActivity.hideLoading();
                                            // The box is cleared only on success, so a failed post
                                            // keeps the text for another try. loadDiscussion then
                                            // shows its own loading overlay.
                                            messageBox.setText("");
                                            loadDiscussion();

                                        }else{
                                            // A body with neither error words nor "success" gets a
                                            // fixed failure message.
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlert("Failed on posting discussion", dashboardActivity);

                                        }

                                    }
                                });

                            } catch (IOException | JSONException e) {

                                dashboardActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);

                                    }
                                });
                            }
                        }
                    });

        }

    }

    /**
     * Works like loadImages, but also opens the images card for the category named by
     * UserSession.getImageCategory().getName(). Runs when the screen starts with isviewimages set to 1.
     */
    public void loadUploadedFiles(){

        // Delete mode is turned off before reloading, so the reopened category starts in normal
        // mode.
        deleteMode = false;

        // Same request as loadImages, for the same member and LOA code.
        dashboardActivity.showLoadingMessage();
        String url = AppConfig.mobilePortalUrl
                + "requestloaimages/members?userno="
                + AppState.profile.userNo +
                "&loacode=" + UserSession.getLoaCode();


        ApiRequestBuilder.create(url)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        String responseMessage = response.body().string();
                        Logger.log("print", "get requestloaimages/members: " + responseMessage);

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseMessage);
                            // data is read on the background thread before the switch to the UI
                            // thread.
                            JSONArray data = jsonObject.optJSONArray("data");

                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // For a non-empty array, this builds the same category summary
                                    // as loadImages and then fills the images card for the
                                    // category stored in UserSession.
                                    if (!data.toString().equalsIgnoreCase("[]")) {

                                        imageItems = ImageHistoryItem.parseList(data);

                                        ArrayList<String> categories = new ArrayList<>();

                                        for (int x = 0; x<imageItems.size(); x++){
                                            categories.add(imageItems.get(x).category);
                                        }

                                        LinkedHashSet<String> hashSet = new LinkedHashSet<>(categories);
                                        ArrayList<String> removeDuplicate = new ArrayList<>(hashSet);
                                        ArrayList<NamedValue> items = new ArrayList<>();

                                        for (int i = 0; i<removeDuplicate.size(); i++){
                                            String thumbnailImage = "";
                                            int fileCount = 0;
                                            for (int j = 0; j<imageItems.size(); j++){
                                                if (imageItems.get(j).category.equalsIgnoreCase(removeDuplicate.get(i))){
                                                    fileCount++;

                                                    if (thumbnailImage.trim().isEmpty()){
                                                        thumbnailImage = imageItems.get(j).image;
                                                    }

                                                }
                                            }

                                            // Each summary row holds the name, the count and the
                                            // first non-blank image, as in loadImages.
                                            items.add(new NamedValue(removeDuplicate.get(i),
                                                    fileCount,thumbnailImage));
                                        }

                                        LinearLayoutManager layoutManager = new LinearLayoutManager(dashboardActivity);
                                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);



                                        CategoryListAdapter adapter = new CategoryListAdapter(items,LoaRequestDetailsFragment.this);

                                        categoryRecycler.setHasFixedSize(true);
                                        categoryRecycler.setLayoutManager(layoutManager);
                                        categoryRecycler.setAdapter(adapter);

                                        // A filled list hides the no-records view and the upload
                                        // prompt.
                                        noRecordsContainer.setVisibility(View.GONE);
                                        uploadFileText.setVisibility(View.GONE);

                                        categoryRecycler.setVisibility(View.VISIBLE);

                                        dashboardActivity.hideLoading();


                                            // The loop keeps records whose category matches
                                            // UserSession's category name after trimming, ignoring
                                            // case. For example, a stored name " Lab " matches
                                            // records in "LAB".
                                            ArrayList<ProfileRecord> imagesList = new ArrayList<>();
                                            ArrayList<ImageHistoryItem> eachCategoryList = new ArrayList<>();

                                            for (int i = 0; i < imageItems.size(); i++){
                                                if (UserSession.getImageCategory().getName().trim().equalsIgnoreCase(imageItems.get(i).category)){
                                                    eachCategoryList.add(imageItems.get(i));
                                                }
                                            }

                                            // The header shows the stored name untrimmed, while
                                            // the filter above uses the trimmed name.
                                            categoryText.setText(UserSession.getImageCategory().getName());

                                            // The singular "file" is used only for exactly one
                                            // file. Zero gives "0 files".
                                            if (eachCategoryList.size() == 1){
                                                fileCountText.setText(eachCategoryList.size()+" file");
                                            }else{
                                                fileCountText.setText(eachCategoryList.size()+" files");
                                            }


                                            // profileCounter says which slot the next image fills:
                                            // 0 is the first slot, 1 the second and 2 the third.
                                            // For ids a to e the rows are (a,b,c) and (d,e,"").
                                            // Empty slots get "" and id 0.
                                            int profileCounter = 0;
                                            int leftIndex = 0;
                                            int rightIndex = 0;

                                            String leftFile = "";
                                            String rightFile = "";
                                            // Groups the category's images into rows of three.
                                            for (int f = 0; f < eachCategoryList.size(); f++) {

                                                // Each parity test splits a case into two branches
                                                // with the same body, so the slot is chosen by
                                                // profileCounter alone. ProfileRecord receives the
                                                // first file, then the second, then the third,
                                                // followed by their ids in the same order.
                                                if (f % 2 == 0 && profileCounter == 2) {

                                                    String thirdFile = eachCategoryList.get(f).image;
                                                    int thirdIndex = eachCategoryList.get(f).id;

                                                    imagesList.add(new ProfileRecord(rightFile, leftFile, thirdFile, rightIndex, leftIndex, thirdIndex));

                                                    // After the third slot is filled, the row is added
                                                    // and all slot values are reset, so the next image
                                                    // starts a new row.
                                                    profileCounter = 0;
                                                    rightFile = "";
                                                    leftFile = "";
                                                    rightIndex = 0;
                                                    leftIndex = 0;
                                                } else if (f % 2 == 1 && profileCounter == 2) {

                                                    String thirdFile = eachCategoryList.get(f).image;
                                                    int thirdIndex = eachCategoryList.get(f).id;

                                                    imagesList.add(new ProfileRecord(rightFile, leftFile, thirdFile, rightIndex, leftIndex, thirdIndex));

                                                    profileCounter = 0;
                                                    rightFile = "";
                                                    leftFile = "";
                                                    rightIndex = 0;
                                                    leftIndex = 0;
                                                } else if (f % 2 == 0 && profileCounter == 1) {

                                                    leftFile = eachCategoryList.get(f).image;
                                                    leftIndex = eachCategoryList.get(f).id;

                                                    // When the last image lands in the second slot, the
                                                    // row is closed here with an empty third slot, so a
                                                    // count like 5 still shows its final two images.
                                                    if (f == eachCategoryList.size() - 1) {
                                                        imagesList.add(new ProfileRecord(rightFile, leftFile, "", rightIndex, leftIndex, 0));
                                                    }

                                                    profileCounter = 2;
                                                } else if (f % 2 == 1 && profileCounter == 1) {
                                                    leftFile = eachCategoryList.get(f).image;
                                                    leftIndex = eachCategoryList.get(f).id;

                                                    if (f == eachCategoryList.size() - 1) {
                                                        imagesList.add(new ProfileRecord(rightFile, leftFile, "", rightIndex, leftIndex, 0));
                                                    }

                                                    profileCounter = 2;
                                                } else if (f % 2 == 0 && profileCounter == 0) {
                                                    rightFile = eachCategoryList.get(f).image;
                                                    rightIndex = eachCategoryList.get(f).id;

                                                    if (f == eachCategoryList.size() - 1) {
                                                        // When the last image lands in the first slot, the
                                                        // row is closed with only that image. For example, 4
                                                        // images give (a,b,c) and (d,"","").
                                                        imagesList.add(new ProfileRecord(rightFile, "", "", rightIndex, 0, 0));
                                                    }

                                                    profileCounter = 1;

                                                } else if (f % 2 == 1 && profileCounter == 0) {
                                                    rightFile = eachCategoryList.get(f).image;
                                                    rightIndex = eachCategoryList.get(f).id;

                                                    if (f == eachCategoryList.size() - 1) {
                                                        imagesList.add(new ProfileRecord(rightFile, "", "", rightIndex, 0, 0));
                                                    }

                                                    profileCounter = 1;
                                                }

                                            }

                                            LinearLayoutManager layoutManager2 = new LinearLayoutManager(dashboardActivity);
                                            layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);

                                            // A new adapter replaces the previous one, and the
                                            // delete action later notifies it.
                                            imagesAdapter = new SelroLorAdapter(
                                                    imagesList,
                                                    LoaRequestDetailsFragment.this,
                                                    dashboardActivity);

                                            imagesRecycler.setHasFixedSize(true);
                                            imagesRecycler.setLayoutManager(layoutManager2);
                                            imagesRecycler.setAdapter(imagesAdapter);

                                    } else {
                                        // With no files, the category list is hidden and the
                                        // upload prompt is shown, regardless of status.
                                        categoryRecycler.setVisibility(View.GONE);
                                        noRecordsContainer.setVisibility(View.VISIBLE);
                                        uploadFileText.setVisibility(View.VISIBLE);

                                        // If the images card is open, it is closed back to the
                                        // details card, just as the back button does, because
                                        // there is nothing left to show in it.
                                        if (imagesCard.getVisibility() == View.VISIBLE) {
                                            imagesCard.setVisibility(View.GONE);
                                            loaDetailsCard.setVisibility(View.VISIBLE);
                                            settingsImage.setImageResource(R.drawable.icon_help);
                                            deleteMode = false;
                                            titleText.setText("LOA REQUESTS");

                                                settingsImage.setVisibility(View.VISIBLE);
                                            

                                        }
                                        dashboardActivity.hideLoading();
                                    }

                                }
                            });

                        }catch (JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);

                                }
                            });
                        }

                    }
                });

    }

    /**
     * Sends every tap to onClick, so this must run after bindViews. loadLoaInfo may later give
     * cancelButton its own listener instead.
     */
    protected void setClickListeners() {
        backImage.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        chatTab.setOnClickListener(this);
        uploadedFilesTab.setOnClickListener(this);
        sendImage.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        uploadFileText.setOnClickListener(this);
        settingsImage.setOnClickListener(this);
        uploadImageText.setOnClickListener(this);
        deleteImageText.setOnClickListener(this);
        closeSettingsContainer.setOnClickListener(this);
        qrImage.setOnClickListener(this);
        qrCodeContainer.setOnClickListener(this);
        viewImageContainer.setOnClickListener(this);
        bubbleContainer.setOnClickListener(this);
    }


    /**
     * Reads the arguments and UserSession and chooses which info loader to start from the status.
     * It draws the QR code and header, then opens the tab asked for by isviewimages. It hides
     * change and cancel for any status other than QUEUED.
     */
    protected void populateDetails() {

        // Bundle.getBoolean returns false when the key is missing, so back then opens screen 11.
        fromNotification = getArguments().getBoolean("fromnotification");

        // QUEUED, CANCELLED and any other status use loadDoctorInfo and hide the LOA number and
        // amount. Only APPROVED and USED use loadLoaInfo.
        if (!UserSession.getStatus().equalsIgnoreCase("APPROVED") && !UserSession.getStatus().equalsIgnoreCase("USED")){
            loadDoctorInfo();
            loaNoText.setVisibility(View.GONE);
            approvedAmountText.setVisibility(View.GONE);
        }else{
            loadLoaInfo();
        }

        // If decrypting the stored provider name gives an empty string, the stored value itself is
        // title-cased and shown. Otherwise the decrypted name is shown.
        if (AppUtils.decryptWithKey("providername",UserSession.getProviderName()).isEmpty()){
            hospitalText.setText(StringUtils.toTitleCase(UserSession.getProviderName()));
        }else{
            hospitalText.setText(StringUtils.toTitleCase(AppUtils.decryptWithKey("providername",UserSession.getProviderName())));
        }

        // The QR content is "L" followed by the LOA code, so code 1234 encodes "L1234". The same
        // 300 by 300 bitmap is used for the card icon and the full-screen overlay.
        Bitmap bitmap = QRCode.from("L" + String.valueOf(UserSession.getLoaCode()))
                .withSize(300, 300)
                .bitmap();

        qrImage.setImageBitmap(bitmap);
        qrCodeImage.setImageBitmap(bitmap);

        // Shows the visit date and status joined by " - ". cancelRequest later replaces the whole
        // text with just the status.
        dateStatusText.setText(UserSession.getVisitDate() + " " + "-"
                + " " + UserSession.getStatus());

        reasonText.setText(UserSession.getLoaConcernDesc());

        // This local variable hides the field of the same name, so the field changes only through
        // the this.viewMode assignments below. A missing key gives 0, which opens the discussion
        // tab.
        int viewMode = getArguments().getInt("isviewimages");


        switch (viewMode) {
            case 0:

                loadDiscussion();


                break;
            case 1:

                // Case 1 goes straight into the images card for the category stored in
                // UserSession, with the files tab selected.
                titleText.setText("UPLOADED FILES");
                settingsImage.setImageResource(R.drawable.icon_settings);

                loaDetailsCard.setVisibility(View.GONE);
                imagesCard.setVisibility(View.VISIBLE);
                footerContainer.setVisibility(View.VISIBLE);
                addImageButton.setVisibility(View.VISIBLE);

                uploadedFilesTab.setTextColor(ContextCompat.getColor(dashboardActivity, R.color._1plum));
                uploadedFilesTab.setBackgroundResource(R.drawable._1tab_selected_15dp);
                chatTab.setTextColor(Color.parseColor("#B6B6B6"));
                chatTab.setBackgroundResource(0);

                discussionRefresh.setVisibility(View.GONE);
                messageBox.setVisibility(View.GONE);
                sendImage.setVisibility(View.GONE);

                // The field is set so that later tab taps, the upload actions and the help bubbles
                // treat the screen as the files tab.
                this.viewMode = 1;

                // The settings icon, which opens the upload and delete card here, is kept only
                // while the request is QUEUED.
                if (!UserSession.getStatus().equalsIgnoreCase("QUEUED")){
                    settingsImage.setVisibility(View.GONE);
                }

                loadUploadedFiles();

                break;
            case 2:

                // Case 2 selects the files tab and shows the category list without opening the
                // images card, so the title and the settings icon keep their default state.
                uploadedFilesTab.setTextColor(ContextCompat.getColor(dashboardActivity, R.color._1plum));
                uploadedFilesTab.setBackgroundResource(R.drawable._1tab_selected_15dp);
                chatTab.setTextColor(Color.parseColor("#B6B6B6"));
                chatTab.setBackgroundResource(0);

                discussionRefresh.setVisibility(View.GONE);
                messageBox.setVisibility(View.GONE);
                sendImage.setVisibility(View.GONE);

                this.viewMode = 1;
                loadImages();

                footerContainer.setVisibility(View.VISIBLE);
                addImageButton.setVisibility(View.VISIBLE);

                break;
        }

        // This runs synchronously, before any response arrives. For APPROVED or USED, loadLoaInfo
        // may later show cancelButton again as "Preview LOA".
        if (!UserSession.getStatus().equalsIgnoreCase("QUEUED")) {
            changeButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }

    }

    /**
     * Finds every view in rootView, stores the host activity and wires pull-to-refresh. It must
     * run before setClickListeners and populateDetails, which use these fields.
     */
    protected void bindViews() {

        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        // The activity is also handed to ApiRequestBuilder before any request is built.
        dashboardActivity = (DashboardActivity) getActivity();
        ApiRequestBuilder.setAppContext(dashboardActivity);

        backImage = rootView.findViewById(R.id.imgBack);
        discussionRecycler = rootView.findViewById(R.id.recyclerViewDiscussion);
        hospitalText = rootView.findViewById(R.id.txtHospital);
        dateStatusText = rootView.findViewById(R.id.txtDateStatus);
        reasonText = rootView.findViewById(R.id.txtReason);
        loaNoText = rootView.findViewById(R.id.txtLoaNo);
        approvedAmountText = rootView.findViewById(R.id.txtApprovedAmount);
        doctorNameText = rootView.findViewById(R.id.txtDoctorName);
        cancelButton = rootView.findViewById(R.id.btnCancel);
        changeButton = rootView.findViewById(R.id.btnChange);
        qrImage = rootView.findViewById(R.id.imgQR);
        uploadedFilesTab = rootView.findViewById(R.id.txtUploadedFiles);
        chatTab = rootView.findViewById(R.id.txtChat);
        messageBox = rootView.findViewById(R.id.txtMessageBox);
        sendImage = rootView.findViewById(R.id.imgSend);
        noRecordsContainer = rootView.findViewById(R.id.containerNoRecords);
        categoryRecycler = rootView.findViewById(R.id.recyclerViewImageCategory);
        footerContainer = rootView.findViewById(R.id.containerFooter);
        addImageButton = rootView.findViewById(R.id.imgAddImage);
        uploadFileText = rootView.findViewById(R.id.txtUploadAFile);
        imagesCard = rootView.findViewById(R.id.containerImages);
        loaDetailsCard = rootView.findViewById(R.id.containerLOADetails);
        categoryText = rootView.findViewById(R.id.txtCategory);
        fileCountText = rootView.findViewById(R.id.txtFileCount);
        imagesRecycler = rootView.findViewById(R.id.recyclerViewImages);
        settingsImage = rootView.findViewById(R.id.imgSettings);
        uploadImageText = rootView.findViewById(R.id.txtUploadImage);
        deleteImageText = rootView.findViewById(R.id.txtDeleteImage);
        settingsCard = rootView.findViewById(R.id.containerSettings);
        closeSettingsContainer = rootView.findViewById(R.id.containerCloseSettings);
        qrCodeImage = rootView.findViewById(R.id.imgQRCode);
        qrCodeContainer = rootView.findViewById(R.id.containerQRCode);
        viewImageContainer = rootView.findViewById(R.id.containerViewImage);
        viewImage = rootView.findViewById(R.id.imgViewImage);
        titleText = rootView.findViewById(R.id.txtTitle);
        bubbleContainer = rootView.findViewById(R.id.containerBubble);
        bubbleOne = rootView.findViewById(R.id.bubble1);
        bubbleTwo = rootView.findViewById(R.id.bubble2);
        bubbleThree = rootView.findViewById(R.id.bubble3);
        bubbleFour = rootView.findViewById(R.id.bubble4);
        discussionRefresh = rootView.findViewById(R.id.swipeRefreshLayoutDiscussion);
        // The same color is passed twice, so the refresh spinner uses a single color.
        discussionRefresh.setColorSchemeColors(getResources().getColor(R.color._1dialog_header),
                getResources().getColor(R.color._1dialog_header));
        discussionRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A pull reloads only the discussion list, not the LOA details.
                loadDiscussion();

            }
        });

    }

    /**
     * Shows the bitmap in the full-screen viewer. Tapping viewImageContainer hides it again in
     * onClick.
     */
    public void showImagePreview(Bitmap image){

        viewImage.setImageBitmap(image);
        viewImageContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Opens the images card for one summary row. It needs imageItems to have been filled by
     * loadImages or loadUploadedFiles, since it filters that list.
     */
    public void showImageCategory(NamedValue category){

        settingsImage.setImageResource(R.drawable.icon_settings);
        loaDetailsCard.setVisibility(View.GONE);
        categoryText.setText(category.getName());

        // The count comes from the summary row and is not recounted here. A row built with count 1
        // shows "1 file"; any other count shows "N files".
        if (category.getCount() == 1){
            fileCountText.setText(category.getCount()+" file");
        }else{
            fileCountText.setText(category.getCount()+" files");
        }

            ArrayList<ProfileRecord> imagesList = new ArrayList<>();
            ArrayList<ImageHistoryItem> eachCategoryList = new ArrayList<>();

            // Unlike loadUploadedFiles, the name is not trimmed before matching, but case is still
            // ignored.
            for (int i = 0; i<imageItems.size(); i++){
                if (category.getName().equalsIgnoreCase(imageItems.get(i).category)){
                    eachCategoryList.add(imageItems.get(i));
                }
            }

            // This uses the same slot scheme as loadUploadedFiles. For example, 4 images a to d
            // give rows (a,b,c) and (d,"",""), with id 0 in the empty slots.
            int profileCounter = 0;
            int leftIndex = 0;
            int rightIndex = 0;

            String leftFile = "";
            String rightFile = "";
            // Groups the category's images into rows of three.
            for (int f = 0; f<eachCategoryList.size(); f++){

                // The parity test again splits each case into branches with identical bodies, so
                // profileCounter alone picks the slot.
                if (f % 2 == 0 && profileCounter == 2){

                    String thirdFile = eachCategoryList.get(f).image;
                    int thirdIndex = eachCategoryList.get(f).id;

                    imagesList.add(new ProfileRecord(rightFile,leftFile,thirdFile,rightIndex,leftIndex,
                            thirdIndex));

                    profileCounter = 0;
                    rightFile = "";
                    leftFile = "";
                    rightIndex = 0;
                    leftIndex = 0;
                }else if (f % 2 == 1 && profileCounter == 2){

                    String thirdFile = eachCategoryList.get(f).image;
                    int thirdIndex = eachCategoryList.get(f).id;

                    imagesList.add(new ProfileRecord(rightFile,leftFile,thirdFile,rightIndex,leftIndex,
                            thirdIndex));

                    profileCounter = 0;
                    rightFile = "";
                    leftFile = "";
                    rightIndex = 0;
                    leftIndex = 0;
                }else if (f % 2 == 0 && profileCounter == 1){

                    leftFile = eachCategoryList.get(f).image;
                    leftIndex = eachCategoryList.get(f).id;

                    // The last image in the second slot closes a two-image row with an empty third
                    // slot.
                    if (f == eachCategoryList.size()-1){
                        imagesList.add(new ProfileRecord(rightFile,leftFile,"",rightIndex,leftIndex,
                                0));
                    }

                    profileCounter = 2;
                }else if (f % 2 == 1 && profileCounter == 1){
                    leftFile = eachCategoryList.get(f).image;
                    leftIndex = eachCategoryList.get(f).id;

                    if (f == eachCategoryList.size()-1){
                        imagesList.add(new ProfileRecord(rightFile,leftFile,"",rightIndex,leftIndex,
                                0));
                    }

                    profileCounter = 2;
                }else if (f % 2 == 0 && profileCounter == 0){
                    rightFile = eachCategoryList.get(f).image;
                    rightIndex = eachCategoryList.get(f).id;

                    // The last image in the first slot closes a one-image row.
                    if (f == eachCategoryList.size()-1){
                        imagesList.add(new ProfileRecord(rightFile,"","",rightIndex,0,
                                0));
                    }

                    profileCounter = 1;

                }else if (f % 2 == 1 && profileCounter == 0){
                    rightFile = eachCategoryList.get(f).image;
                    rightIndex = eachCategoryList.get(f).id;

                    if (f == eachCategoryList.size()-1){
                        imagesList.add(new ProfileRecord(rightFile,"","",rightIndex,0,
                                0));
                    }

                    profileCounter = 1;
                }

            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(dashboardActivity);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            // The new adapter replaces the previous one, and the delete action's
            // notifyDataSetChanged acts on it.
            imagesAdapter = new SelroLorAdapter(
                    imagesList,
                    LoaRequestDetailsFragment.this,
                    dashboardActivity);

            imagesRecycler.setHasFixedSize(true);
            imagesRecycler.setLayoutManager(layoutManager);
            imagesRecycler.setAdapter(imagesAdapter);

        imagesCard.setVisibility(View.VISIBLE);
        titleText.setText("UPLOADED FILES");

        // Outside QUEUED, the settings icon is hidden, so the upload and delete card cannot be
        // opened.
        if (!UserSession.getStatus().equalsIgnoreCase("QUEUED")){
            settingsImage.setVisibility(View.GONE);
        }

    }
    /**
     * Implements Checkable with the same steps as the back button. An open images card is closed
     * first; otherwise the fragment leaves for screen 49 when opened from a notification, or
     * screen 11 otherwise. It always returns true.
     */
    @Override
    public boolean isChecked() {

        if (imagesCard.getVisibility() == View.VISIBLE){
            imagesCard.setVisibility(View.GONE);
            loaDetailsCard.setVisibility(View.VISIBLE);
            settingsImage.setImageResource(R.drawable.icon_help);
            settingsImage.setVisibility(View.VISIBLE);
            deleteMode = false;
            titleText.setText("LOA REQUESTS");
        }else if (fromNotification) {
            dashboardActivity.openScreen(49, null);
        }else {
            dashboardActivity.openScreen(11, null);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every listener set in setClickListeners leads here, and the view id chooses the action.
        switch (v.getId()) {
            case R.id.imgSend:

                postDiscussion();

                break;
            case R.id.imgBack:

                // Closing the images card restores the details card, the help icon and the title,
                // and turns delete mode off.
                if (imagesCard.getVisibility() == View.VISIBLE){
                    imagesCard.setVisibility(View.GONE);
                    loaDetailsCard.setVisibility(View.VISIBLE);
                    settingsImage.setImageResource(R.drawable.icon_help);
                    settingsImage.setVisibility(View.VISIBLE);
                    deleteMode = false;
                    titleText.setText("LOA REQUESTS");
                }else if (fromNotification) {
                    dashboardActivity.openScreen(49, null);
                }else {
                    dashboardActivity.openScreen(11, null);
                }
                break;

            // The QR overlay and the image viewer close when tapped anywhere.
            case R.id.containerQRCode:

                qrCodeContainer.setVisibility(View.GONE);

                break;
            case R.id.containerViewImage:

                viewImageContainer.setVisibility(View.GONE);

                break;

            case R.id.imgQR:

                qrCodeContainer.setVisibility(View.VISIBLE);

                break;

            case R.id.containerCloseSettings:

                // closeSettingsContainer is the area behind the settings card; tapping it hides
                // both.
                closeSettingsContainer.setVisibility(View.GONE);
                settingsCard.setVisibility(View.GONE);

                break;

            case R.id.txtDeleteImage:
                // Delete mode can be entered only while QUEUED. The adapter's rows are redrawn
                // after deleteMode turns on, and the settings card closes.
                if (UserSession.getStatus().equalsIgnoreCase("QUEUED")) {
                    deleteMode = true;
                    imagesAdapter.notifyDataSetChanged();
                    settingsCard.setVisibility(View.GONE);
                    closeSettingsContainer.setVisibility(View.GONE);
                }else{
                    AppUtils.showAlert("Cannot Delete Images.", dashboardActivity);
                }

                break;

            case R.id.imgSettings:
                // With a category open, the icon opens the upload and delete card. Otherwise it
                // starts the help bubbles.
                if (imagesCard.getVisibility() == View.VISIBLE){
                    settingsCard.setVisibility(View.VISIBLE);
                    closeSettingsContainer.setVisibility(View.VISIBLE);

                }else{

                    // Outside QUEUED, a help bubble appears only on the files tab, starting at
                    // bubbleFour. While QUEUED it starts at bubbleOne on either tab.
                    if (!UserSession.getStatus().equalsIgnoreCase("QUEUED")){
                        if (viewMode == 1){
                            bubbleContainer.setVisibility(View.VISIBLE);
                            bubbleFour.setVisibility(View.VISIBLE);
                        }
                    }else{
                        bubbleContainer.setVisibility(View.VISIBLE);
                        bubbleOne.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.containerBubble:

                // Outside QUEUED, only the single bubbleFour step exists, and a tap at step 0
                // closes it.
                if (!UserSession.getStatus().equalsIgnoreCase("QUEUED")){
                    if (viewMode == 1){
                        if (bubbleStep == 0){
                            bubbleStep = 0;
                            bubbleFour.setVisibility(View.GONE);
                            bubbleContainer.setVisibility(View.GONE);
                        }

                    }
                }else{
                    // On the discussion tab while QUEUED, taps go from bubble one to two to three
                    // and then close, with bubbleStep going 0, 1, 2 and back to 0.
                    if (viewMode == 0){
                        if (bubbleStep == 0){
                            bubbleStep++;
                            bubbleOne.setVisibility(View.GONE);
                            bubbleTwo.setVisibility(View.VISIBLE);
                        }else if (bubbleStep == 1){
                            bubbleStep++;
                            bubbleTwo.setVisibility(View.GONE);
                            bubbleThree.setVisibility(View.VISIBLE);
                        }else if (bubbleStep == 2){
                            bubbleStep = 0;
                            bubbleThree.setVisibility(View.GONE);
                            bubbleContainer.setVisibility(View.GONE);
                        }

                    }else{

                        // On the files tab while QUEUED, there is a fourth step. Taps show bubbles
                        // one, two, three and four, and the fifth tap closes the overlay and
                        // resets bubbleStep to 0.
                        if (bubbleStep == 0){
                            bubbleStep++;
                            bubbleOne.setVisibility(View.GONE);
                            bubbleTwo.setVisibility(View.VISIBLE);
                        }else if (bubbleStep == 1){
                            bubbleStep++;
                            bubbleTwo.setVisibility(View.GONE);
                            bubbleThree.setVisibility(View.VISIBLE);
                            Logger.log("print","Bubble 3 show");
                        }else {


                                // All three adapter cases below, null, empty and non-empty, take
                                // the same step from 2 to 3 and then close at 3.
                                if (imagesRecycler.getAdapter() != null){
                                    if (imagesRecycler.getAdapter().getItemCount() != 0){
                                        if (bubbleStep == 2){
                                            bubbleStep++;
                                            bubbleThree.setVisibility(View.GONE);
                                            bubbleFour.setVisibility(View.VISIBLE);
                                        }else if (bubbleStep == 3){
                                            bubbleFour.setVisibility(View.GONE);
                                            bubbleStep = 0;
                                            bubbleContainer.setVisibility(View.GONE);
                                        }
                                    }else{
                                        if (bubbleStep == 2){
                                            bubbleStep++;
                                            bubbleThree.setVisibility(View.GONE);
                                            bubbleFour.setVisibility(View.VISIBLE);
                                        }else if (bubbleStep == 3){
                                            bubbleStep = 0;
                                            bubbleFour.setVisibility(View.GONE);
                                            bubbleContainer.setVisibility(View.GONE);
                                        }
                                    }
                                }else{
                                    if (bubbleStep == 2){
                                        bubbleStep++;
                                        bubbleThree.setVisibility(View.GONE);
                                        bubbleFour.setVisibility(View.VISIBLE);
                                    }else if (bubbleStep == 3){
                                        bubbleStep = 0;
                                        bubbleFour.setVisibility(View.GONE);
                                        bubbleContainer.setVisibility(View.GONE);
                                    }
                                }




                        }

                    }

                }
                break;

            case R.id.txtUploadAFile:
            case R.id.imgAddImage:
            case R.id.txtUploadImage:

                    // The bundle uses the isviewimages key that populateDetails reads. From an
                    // open category it sends 1 and the category name. From the files tab it sends
                    // 2. Otherwise it sends an empty bundle.
                    Bundle bundle = new Bundle();

                    if (imagesCard.getVisibility() == View.VISIBLE){
                        bundle.putInt("isviewimages",1);
                        bundle.putString("category",categoryText.getText().toString().trim());
                    }else{
                        if (viewMode == 1){
                            bundle.putInt("isviewimages",2);
                        }
                    }

                    dashboardActivity.openScreen(17,bundle);

                break;

            case R.id.btnChange:

                // The change screen receives the provider code, the provider name as stored in
                // UserSession, and the icdNo and otherDiagnosis values saved by loadDoctorInfo.
                // This button is visible only for QUEUED requests, which go through
                // loadDoctorInfo.
                Bundle bundle2 = new Bundle();
                bundle2.putInt("providercode", UserSession.getProviderCode());
                bundle2.putString("providername", UserSession.getProviderName());
                bundle2.putInt("icdno", icdNo);
                bundle2.putString("otherdiagnosis", otherDiagnosis);

                // The changing-request flag is set and SessionState is reset before screen 18
                // opens.
                UserSession.setChangingRequest(true);
                SessionState.reset();

                dashboardActivity.openScreen(18, bundle2);

                break;

            case R.id.btnCancel:

                // This confirmation runs only while cancelButton still has the fragment's
                // listener. setCancelable(false) means only Yes or NO can close it.
                AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);


                builder.setCancelable(false);
                builder.setMessage("Are you sure you want to cancel this request?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        cancelRequest();

                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                //show the Dialog
                builder.create().show();


                break;

            case R.id.txtUploadedFiles:

                // Both tabs go through switchTab, which ignores a tap on the tab already selected.
                switchTab(v);

                break;

            case R.id.txtChat:

                switchTab(v);

                break;

        }
    }

    /**
     * Inflates the layout, then binds views, sets listeners and fills details, in that required
     * order, before returning the root view.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout._1fragment_loa_request_details, container, false);

        bindViews();
        setClickListeners();
        populateDetails();

        return rootView;
    }

    /**
     * Posts a cancellation for the current LOA and shows the server's reply in a dialog. The
     * request is marked CANCELLED on screen when that dialog's OK is pressed.
     */
    public void cancelRequest(){
        dashboardActivity.showLoadingMessage();
        // Both userno and subscriptionno carry the member's userNo, and remarks is sent as an
        // empty string.
        FormBody formBody = new FormBody.Builder()
                .add("loacode", String.valueOf(UserSession.getLoaCode()))
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("subscriptionno", String.valueOf(AppState.profile.userNo))
                .add("remarks", "")
                .add("username", String.valueOf(AppState.profile.userName))
                .build();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "cancelrequestloa/members")
                .postBody(formBody)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {

                        // The body is not parsed as JSON, so any reply reaches the dialog below.
                        String responseMessage = response.body().string();
                        Logger.log("print", "cancelrequestloa/members: " + responseMessage);

                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                dashboardActivity.hideLoading();

                                AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);
                                builder.setCancelable(false);
                                // Double quotes are removed from the raw body before it is shown,
                                // so a JSON string body like "\"Done\"" appears as Done.
                                builder.setMessage(responseMessage.replace("\"",""));
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        dialog.dismiss();

                                        // The OK button, not the reply text, drives the local
                                        // change. The status becomes CANCELLED, the date-status
                                        // line is replaced by the status alone, and both action
                                        // buttons are hidden.
                                        UserSession.setStatus("CANCELLED");
                                        dateStatusText.setText("CANCELLED");
                                        cancelButton.setVisibility(View.GONE);
                                        changeButton.setVisibility(View.GONE);

                                    }
                                });

                                //show the Dialog
                                builder.create().show();

                            }
                        });

                    }
                });


    }
    /**
     * Switches between the chat tab (viewMode 0) and the files tab (viewMode 1), restyling both
     * tabs, toggling the matching views and reloading the selected tab.
     */
    protected void switchTab(View view) {

        switch (view.getId()){
            case R.id.txtUploadedFiles:

                // A tab acts only when the other tab is selected, so tapping the current tab does
                // nothing.
                if (viewMode == 0){
                    uploadedFilesTab.setTextColor(ContextCompat.getColor(dashboardActivity, R.color._1plum));
                    uploadedFilesTab.setBackgroundResource(R.drawable._1tab_selected_15dp);
                    chatTab.setTextColor(Color.parseColor("#B6B6B6"));
                    chatTab.setBackgroundResource(0);

                    discussionRefresh.setVisibility(View.GONE);
                    messageBox.setVisibility(View.GONE);
                    sendImage.setVisibility(View.GONE);

                    viewMode = 1;
                    // loadImages runs before the footer views are shown. Its response arrives
                    // later and may hide the upload prompt or the list set visible here.
                    loadImages();

                    footerContainer.setVisibility(View.VISIBLE);
                    addImageButton.setVisibility(View.VISIBLE);
                    uploadFileText.setVisibility(View.VISIBLE);

                    categoryRecycler.setVisibility(View.VISIBLE);

                }

                break;
            case R.id.txtChat:

                // Switching back to chat reloads the discussion and hides the footer, the upload
                // prompt and the category list. loadDiscussion then decides whether the no-records
                // view is shown.
                if (viewMode == 1){
                    chatTab.setTextColor(ContextCompat.getColor(dashboardActivity, R.color._1plum));
                    chatTab.setBackgroundResource(R.drawable._1tab_selected_15dp);
                    uploadedFilesTab.setTextColor(Color.parseColor("#B6B6B6"));
                    uploadedFilesTab.setBackgroundResource(0);

                    discussionRefresh.setVisibility(View.VISIBLE);

                    viewMode = 0;

                    loadDiscussion();

                    footerContainer.setVisibility(View.GONE);
                    addImageButton.setVisibility(View.GONE);
                    uploadFileText.setVisibility(View.GONE);

                    categoryRecycler.setVisibility(View.GONE);

                    messageBox.setVisibility(View.VISIBLE);
                    sendImage.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
