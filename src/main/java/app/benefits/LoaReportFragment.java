/*
 * Lists the signed-in member's medical-history claims with filter and sort controls, and on
 * request turns one letter-of-authority record into a two-page PDF that it saves and opens in a
 * viewer. onCreateView runs initViews, setClickListeners, loadDependents and loadMedicalHistory in
 * that order, because each later step uses views or bitmaps the earlier one set. Network calls go
 * through ApiRequestBuilder with the stored bearer token, and every callback moves its UI work
 * onto the main thread through dashboardActivity. The PDF path is requestPdfPermission, then
 * confirmAndGeneratePdf, then two chained GET requests that fill loaRecord and miscItems, then
 * buildInPatientPdf or buildOutPatientPdf, which read those fields plus the bitmaps decoded in
 * initViews.
 */
package app.benefits;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ui.benefit.BenefitAvailmentsAdapter;
import ui.benefit.DependentsChooserAdapter;
import app.config2.AppConfig;
import app.data.MemberInfo;
import logging.Logger;
import ph.ClaimDetail;
import ph.FormData;
import ph.LoaDetails;
import app.config.AppState;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import okhttp3.Response;

/**
 * Implements Checkable so that isChecked can run the same back navigation as the back arrow. It
 * also serves as the single click listener for the screen's controls, switching on the view id.
 */
public class LoaReportFragment extends Fragment implements View.OnClickListener,Checkable {

    private View rootView;
    private DashboardActivity dashboardActivity;
    private ImageView imgBack;
    private RecyclerView recyclerView;
    private LinearLayout containerNoRecords;
    private TextView txtTitle;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout containerSort;
    private LinearLayout containerFilter;
    private ConstraintLayout containerCloseSettings;
    private CardView containerUserGuide;
    private TextView txtSortDateAvailed;
    private TextView txtSortCaseType;
    private BenefitAvailmentsAdapter historyAdapter;
    /**
     * Member code put into the medical-history query string. It is reloaded from
     * AppState.memberInfo in initViews and again on each pull-to-refresh, so the list always
     * follows whatever member AppState holds at that moment.
     */
    public int memberCode = 0;

    public ConstraintLayout containerDependents;
    public ConstraintLayout containerFooter;
    /**
     * Set to the first record of the LOA report response in confirmAndGeneratePdf, before the misc
     * request is sent. Both PDF builders read it for every data field they print.
     */
    LoaDetails loaRecord;
    /**
     * Replaced by a new list on each successful misc response, just before a PDF is built.
     * hasMiscCode and the in-patient misc section iterate it, so it must be assigned before
     * buildInPatientPdf runs.
     */
    List<FormData> miscItems;
    private DependentsChooserAdapter dependentsAdapter;
    private RecyclerView recyclerViewDependent;
    /**
     * Read from the fragment arguments at the end of onCreateView. onClick and isChecked use it to
     * pick which tab and extras the back navigation goes to.
     */
    private boolean isFromDashboard = false;
    /**
     * File the last generated PDF was written to. Each builder reassigns it from the LOA number,
     * so a later PDF replaces the reference to an earlier one.
     */
    File pdfFile;
    /**
     * Request code passed with the storage permission request. Because the activity is handed to
     * ActivityCompat.requestPermissions, the result is delivered to the activity rather than to
     * this fragment.
     */
    private final int permissionRequestCode = 222;
    /**
     * Raw bitmaps decoded once in initViews. Only their scaled copies below are drawn into the
     * PDFs.
     */
    Bitmap checkIconRaw;
    Bitmap uncheckIconRaw;
    Bitmap logoRaw;
    Bitmap secondPageRaw;
    /**
     * Scaled in initViews to 9 by 9 PDF points, which fits inside the 14-point row pitch of the
     * in-patient checklist. For example, a box drawn at y = 478 ends at 487, leaving a gap before
     * the next box at 492.
     */
    Bitmap uncheckedBox;
    Bitmap checkedBox;
    /**
     * Logo scaled to 210 by 40 points and drawn at the top-left corner (197.5, 16) on both PDF
     * forms.
     */
    Bitmap logoScaled;
    Bitmap secondPageScaled;

    /**
     * Page size in PostScript points at 72 per inch, 595 by 842, which is A4. Every drawing
     * coordinate in the builders is measured in this space.
     */
    int pageHeight = 842;
    int pageWidth = 595;
    int pageCountA = 0;
    int pageCountB =0;
    /**
     * Compared with 15 in buildInPatientPdf to decide one checklist box. It starts at 0, so the
     * box stays unchecked unless the field is changed before the build.
     */
    int roomDifferenceCode=0;
    String sortKeyPrimary = "";
    String sortKeySecondary = "";


    /**
     * Entry point for PDF generation. It checks storage permissions only where the platform still
     * grants them at run time. When either permission is missing on API 23 to 32, it asks for both
     * and returns without generating anything, so the user has to start generation again after
     * granting. certType and caseNo are passed unchanged to confirmAndGeneratePdf.
     */
    public void requestPdfPermission(String certType, String caseNo)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            confirmAndGeneratePdf(certType, caseNo); // Android 13+
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Both READ and WRITE must be granted. The PDF may go to the public Downloads folder
            // on releases before API 30, and writing there needs these permissions.
            int readPerm = androidx.core.content.ContextCompat.checkSelfPermission(dashboardActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePerm = androidx.core.content.ContextCompat.checkSelfPermission(dashboardActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if ( readPerm == PackageManager.PERMISSION_GRANTED &&writePerm == PackageManager.PERMISSION_GRANTED) {

                confirmAndGeneratePdf(certType, caseNo);

            } else {
                ActivityCompat.requestPermissions(dashboardActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        } else {
            // No runtime permissions below Android 6.0
            confirmAndGeneratePdf(certType, caseNo);
        }
    }
    /**
     * Fetches the first page of the member's claim history and rebuilds the list from it. The
     * progress overlay and the swipe spinner are both started or left running by the caller, and
     * every outcome below stops both. OkHttp callbacks arrive on a background thread, so all view
     * work is sent to dashboardActivity.runOnUiThread.
     */
    public void loadMedicalHistory()
    {
        dashboardActivity.showProgress();

        // Requests page 1 with 20 rows. No other page is fetched here, so the list shows at most
        // what this one response holds.
        ApiRequestBuilder requestBuilder = ApiRequestBuilder.from(AppConfig.mobilePortalUrl + "medical_history/members?membercode="+memberCode+"&userno="+ AppState.profile.userNo+"&pageno=1&rowctr=20");
        requestBuilder.setGet()
                .setWithBearerToken(AppState.authToken.token).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, final IOException e) {
                // On a transport failure (no connection, timeout), the code stops both spinners
                // and shows the generic connection message.
                dashboardActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dashboardActivity.hideProgress();
                        swipeRefresh.setRefreshing(false);
                        AppUtils.showErrorMessage(ph.com.caldevio.generalimobilekit.R.string.internet_connection,dashboardActivity);
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // The body is read here on the OkHttp thread. string() consumes the stream, so raw
                // is the only copy, and both the JSON parse and the substring checks below use it.
                final String raw = response.body().string();
                try
                {
                    // Parsing before the hop to the UI thread means a malformed body lands in the
                    // JSONException handler below instead of inside the Runnable.
                    final JSONObject jsonObject = new JSONObject(raw);

                    Logger.log("print","medical_history: "+jsonObject.toString());

                    dashboardActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final JSONArray job = jsonObject.optJSONArray("data");

                            // Success is decided by a substring search over the whole raw body,
                            // not by a parsed field. Any body that contains the word success
                            // anywhere takes this branch, even when the word appears inside a
                            // message.
                            if(raw.contains("success"))
                            {
                                // A new adapter is built on every successful load and stored in
                                // historyAdapter. The sort dialogs call sortBy on whichever
                                // adapter was stored last, so a refresh discards any sort order
                                // chosen earlier.
                                ArrayList<ClaimDetail> claims = ClaimDetail.fromJsonArray(job);
                                BenefitAvailmentsAdapter availmentsAdapter = new BenefitAvailmentsAdapter(claims, dashboardActivity,LoaReportFragment.this);
                                historyAdapter= availmentsAdapter;


                                LinearLayoutManager layoutManager = new LinearLayoutManager(dashboardActivity);
                                layoutManager.setOrientation(RecyclerView.VERTICAL);
                                recyclerView.setHasFixedSize(true);
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setAdapter(availmentsAdapter);

                                dashboardActivity.hideProgress();
                                swipeRefresh.setRefreshing(false);
                                // The empty-state view depends on the adapter's item count, so an
                                // empty or missing data array shows the no-records container.
                                if(availmentsAdapter.getItemCount() == 0)
                                {
                                    containerNoRecords.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    containerNoRecords.setVisibility(View.GONE);
                                }

                            }
                            else {
                                dashboardActivity.hideProgress();
                                swipeRefresh.setRefreshing(false);
                                // Only two message texts are acted on. One containing error is
                                // shown as is. One containing Authorization sends the user to the
                                // landing screen. Any other message only stops the spinners and
                                // shows nothing.
                                if(raw.contains("message")) {

                                    if(jsonObject.optString("message").contains("error")) {

                                        dashboardActivity.hideProgress();
                                        swipeRefresh.setRefreshing(false);

                                        AppUtils.showMessage(jsonObject.optString("message"),dashboardActivity);
                                    }

                                    else if(jsonObject.optString("message").contains("Authorization"))
                                    {
                                        dashboardActivity.hideProgress();
                                        swipeRefresh.setRefreshing(false);
                                        AppUtils.showMessageAndRedirect(dashboardActivity.getResources().getString(R.string.authorization_denied_message),dashboardActivity, LandingActivity.class);
                                    }
                                }
                                else if(raw.contains("status_code")) {
                                    // The status_code object's reason text is shown, and the user
                                    // is then redirected to the landing screen, with the
                                    // no-records view left visible behind it.
                                    final JSONObject statuscode = jsonObject.optJSONObject("status_code");
                                    dashboardActivity.hideProgress();
                                    swipeRefresh.setRefreshing(false);
                                    containerNoRecords.setVisibility(View.VISIBLE);
                                    AppUtils.showMessageAndRedirect(statuscode.optString("reason"),dashboardActivity, LandingActivity.class);
                                }
                            }
                        }
                    });

                }
                catch (JSONException ex)
                {
                    // A body that is not valid JSON is reported with the same connection message
                    // as a network failure.
                    dashboardActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dashboardActivity.hideProgress();
                            swipeRefresh.setRefreshing(false);

                            AppUtils.showErrorMessage(ph.com.caldevio.generalimobilekit.R.string.internet_connection,dashboardActivity);
                        }
                    });
                }

            }
        });
    }
    /**
     * Routes every control to onClick. It must run after initViews, because the fields it uses are
     * null until findViewById has filled them.
     */
    protected void setClickListeners()
    {
        imgBack.setOnClickListener(this);
        containerFilter.setOnClickListener(this);
        containerSort.setOnClickListener(this);
        containerDependents.setOnClickListener(this);
        txtSortDateAvailed.setOnClickListener(this);
        txtSortCaseType.setOnClickListener(this);
        containerCloseSettings.setOnClickListener(this);
    }
    /**
     * Loads, from the local Realm store, every MemberInfo whose sourceCode equals the current
     * member's code, and shows them in the dependents chooser. The adapter receives this fragment
     * so that it can call back into it when the user picks an entry.
     */
    protected void loadDependents()
    {
        Realm realm = Realm.getDefaultInstance();

        RealmResults<MemberInfo> memberInfos = realm.where(MemberInfo.class).equalTo("sourceCode",AppState.memberInfo.memberCode).findAll();

        Logger.log("print","membercode: "+AppState.memberInfo.memberCode);
        Logger.log("print","dependent count: "+memberInfos.size());

        dependentsAdapter = new DependentsChooserAdapter(memberInfos,this);

        recyclerViewDependent.setLayoutManager(new LinearLayoutManager(dashboardActivity));
        recyclerViewDependent.setAdapter(dependentsAdapter);

    }
    /**
     * Decodes and scales the PDF bitmaps, looks up every view, and sets up pull-to-refresh. It has
     * to run before any PDF build, since the builders draw the scaled bitmaps created here.
     */
    protected void initViews()
    {
        dashboardActivity = (DashboardActivity) getActivity();
        ApiRequestBuilder.init(dashboardActivity);

        checkIconRaw = BitmapFactory.decodeResource(this.getResources(), ph.com.caldevio.generalimobilekit.R.drawable.ic_check_3);
        // unchecked box icon
        uncheckIconRaw = BitmapFactory.decodeResource(this.getResources(), R.drawable.checkbox_unchecked);
        logoRaw = BitmapFactory.decodeResource(this.getResources(), ph.com.caldevio.generalimobilekit.R.drawable.ic_logo_new_generali);
        secondPageRaw = BitmapFactory.decodeResource(this.getResources(), ph.com.caldevio.generalimobilekit.R.drawable.loa_report_second_page);

        // The third argument, false, turns off bilinear filtering, so the scaled images are
        // sampled without smoothing.
        uncheckedBox = Bitmap.createScaledBitmap(uncheckIconRaw, 9, 9, false);
        checkedBox = Bitmap.createScaledBitmap(checkIconRaw, 9, 9, false);
        logoScaled = Bitmap.createScaledBitmap(logoRaw, 210, 40, false);
        secondPageScaled = Bitmap.createScaledBitmap(secondPageRaw,pageWidth,pageHeight,false);

        imgBack = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgBack);
        recyclerView = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.recyclerView);
        containerNoRecords = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerNoRecords);
        txtTitle = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.txtTitle);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.swipeRefreshLayout);

        swipeRefresh.setColorSchemeColors(
                getResources().getColor(ph.com.caldevio.generalimobilekit.R.color._1dialog_header),
                getResources().getColor(ph.com.caldevio.generalimobilekit.R.color._1dialog_header)
        );

        // A refresh reads the member code again before reloading, so a change to
        // AppState.memberInfo made after the screen opened is picked up.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                memberCode = AppState.memberInfo.memberCode;

                loadMedicalHistory();
            }
        });

        // If AppState.memberInfo is missing, the code shows the authorization-denied message and
        // redirects instead of crashing. This runs on the main thread, so runOnUiThread executes
        // the Runnable at once, and the view lookups below still run afterwards.
        try
        {
            memberCode = AppState.memberInfo.memberCode;
        }
        catch (Exception e)
        {
            dashboardActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AppUtils.showMessageAndRedirect(getResources().getString(R.string.authorization_denied_message),dashboardActivity, LandingActivity.class);
                }
            });

        }

        containerFilter = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerFilter);
        containerSort = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerSort);
        containerFooter = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerFooter);
        containerDependents = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerDependents);
        recyclerViewDependent = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.recyclerViewDependent);
        containerCloseSettings = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerCloseSettings);
        containerUserGuide = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerUserGuide);
        txtSortDateAvailed = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.txtSortDateAvailed);
        txtSortCaseType = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.txtSortCaseType);

    }
    /**
     * Shows a bottom-anchored chooser with two case-type orders. Each choice passes its key to
     * historyAdapter.sortBy and closes the dialog. Cancel closes it with no change.
     */
    public void showCaseTypeSortDialog()
    {
        AlertDialog.Builder builder = null;

        builder = new AlertDialog.Builder(dashboardActivity);

        View view = dashboardActivity.getLayoutInflater().inflate(ph.com.caldevio.generalimobilekit.R.layout._1dialog_casetype_sort, null);

        builder.setView(view);

        Button btnCancel = view.findViewById(ph.com.caldevio.generalimobilekit.R.id.btnCancel);
        TextView txtNewestCaseType = view.findViewById(ph.com.caldevio.generalimobilekit.R.id.txtNewestCaseType);
        TextView txtOldestCaseType = view.findViewById(ph.com.caldevio.generalimobilekit.R.id.txtOldestCaseType);

        final AlertDialog dialog = builder.create();

        // Gravity is set on the window's attribute object and then written back with
        // setAttributes, which places the dialog at the bottom of the screen. The transparent
        // background lets the inflated layout's own shape show without the default frame.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        wlp.gravity = Gravity.BOTTOM;

        window.setAttributes(wlp);

        // The listeners below are attached to views inside the dialog's layout, so it makes no
        // difference that they are set after show.
        dialog.show();


        txtNewestCaseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyAdapter.sortBy("newest_casetype");
                dialog.dismiss();
            }
        });


        txtOldestCaseType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyAdapter.sortBy("oldest_casetype");
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }

        });

    }
    /**
     * One switch handles every control registered in setClickListeners. The filter button clears
     * the chooser selection and shows the dependents overlay, and tapping that overlay hides it
     * again. The sort button reveals the settings overlay and the user guide. Each sort option
     * hides both before opening its dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case ph.com.caldevio.generalimobilekit.R.id.containerDependents:

                containerDependents.setVisibility(View.GONE);

                break;

            case ph.com.caldevio.generalimobilekit.R.id.containerFilter:

                // reset runs before the overlay is shown, so the chooser always opens with its
                // selection cleared.
                dependentsAdapter.reset();
                containerDependents.setVisibility(View.VISIBLE);


                break;


            case ph.com.caldevio.generalimobilekit.R.id.containerSort:

                containerCloseSettings.setVisibility(View.VISIBLE);
                containerUserGuide.setVisibility(View.VISIBLE);
                break;

            case ph.com.caldevio.generalimobilekit.R.id.imgBack:

                // The back target depends on where the screen was opened from. Coming from the
                // dashboard goes to tab 1 with isShowMoreInfo true. Otherwise it goes to tab 3
                // with the second argument true and isShowMoreInfo false. isChecked repeats the
                // same two cases.
                if(isFromDashboard)
                {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isShowMoreInfo",true);
                    dashboardActivity.switchTab(1,false, bundle);
                }
                else
                {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isShowMoreInfo",false);
                    dashboardActivity.switchTab(3,true, bundle);
                }

                break;

            case ph.com.caldevio.generalimobilekit.R.id.txtSortDateAvailed:

                containerCloseSettings.setVisibility(View.GONE);

                containerUserGuide.setVisibility(View.GONE);

                showDateAvailedSortDialog();

                break;

            case ph.com.caldevio.generalimobilekit.R.id.txtSortCaseType:

                containerCloseSettings.setVisibility(View.GONE);

                containerUserGuide.setVisibility(View.GONE);
                showCaseTypeSortDialog();

                break;

            case ph.com.caldevio.generalimobilekit.R.id.containerCloseSettings:

                containerCloseSettings.setVisibility(View.GONE);
                containerUserGuide.setVisibility(View.GONE);
                break;


        }

    }

    /**
     * Same bottom dialog as the case-type chooser, but its two choices sort by date availed,
     * newest or oldest first.
     */
    public void showDateAvailedSortDialog()
    {
        AlertDialog.Builder builder = null;

        builder = new AlertDialog.Builder(dashboardActivity);

        View view = dashboardActivity.getLayoutInflater().inflate(ph.com.caldevio.generalimobilekit.R.layout._1dialog_dateavailed_sort, null);

        builder.setView(view);

        Button btnCancel = view.findViewById(ph.com.caldevio.generalimobilekit.R.id.btnCancel);
        TextView txtNewestDateAvailed = view.findViewById(ph.com.caldevio.generalimobilekit.R.id.txtNewestDateAvailed);
        TextView txtOldestDateAvailed = view.findViewById(ph.com.caldevio.generalimobilekit.R.id.txtOldestDateAvailed);

        final AlertDialog dialog = builder.create();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        wlp.gravity = Gravity.BOTTOM;

        window.setAttributes(wlp);

        dialog.show();


        txtNewestDateAvailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                historyAdapter.sortBy("newest_dateavailed");
                dialog.dismiss();
            }
        });


        txtOldestDateAvailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyAdapter.sortBy("oldest_dateavailed");
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }

        });
    }




    /**
     * The order matters here. initViews needs rootView, setClickListeners and loadDependents need
     * the views initViews found, and loadMedicalHistory starts an asynchronous load. getArguments
     * is dereferenced directly, so the fragment must always be created with an arguments bundle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(ph.com.caldevio.generalimobilekit.R.layout._1fragment_benefit_availments,container,false);
        initViews();
        setClickListeners();
        loadDependents();
        loadMedicalHistory();

        isFromDashboard = getArguments().getBoolean("isFromDashboard",false);

        return rootView;
    }
    /**
     * Linear scan of miscItems that returns true as soon as one non-null item's code equals the
     * given string. Null items are skipped, an item whose code is null never matches because the
     * argument is the receiver of equals, and an empty list returns false.
     */
    private boolean hasMiscCode(String code)
    {
        for(FormData d : miscItems)
            if(d != null && code.equals(d.getCode()))
                return true;
        return false;
    }
    /**
     * Draws the in-patient LOA. Page 1 is a form laid out at fixed point coordinates and filled
     * from loaRecord and miscItems. Page 2 is the stretched background image with the member's
     * name printed on it. The result is written to a file named from the LOA number, which is then
     * opened in a PDF viewer. It runs on the main thread inside the misc-response callback.
     */
    private void buildInPatientPdf(){
        PdfDocument document = new PdfDocument();
        Paint iconHolder = new Paint();
        Paint paint = new Paint();
        Paint paint2 = new Paint();
        new Paint();

        // The third Builder argument is the page number, here 1. Page 2 below uses 2.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth,pageHeight,1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Typeface typeface = androidx.core.content.res.ResourcesCompat.getFont(getContext(),  R.font.arial);

        Canvas canvas = page.getCanvas();
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        paint.setColor(androidx.core.content.ContextCompat.getColor(this.dashboardActivity, R.color.black));
        paint.setTypeface(typeface);
        paint2.setStrokeWidth(2);
        canvas.drawLine(20,65, 575,65, paint2);

        paint.setFakeBoldText(true);
        paint.setTextSize(9.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Title text is centered on x = 297.5, which is half of the 595-point page width.
        canvas.drawBitmap(logoScaled,197.5f, 16f, paint);
        canvas.drawText("LETTER OF AUTHORITY", 297.5f, 80f, paint);
        paint.setFakeBoldText(false);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(9);
        canvas.drawText("(FOR IN-PATIENT ONLY)", 297.5f, 91, paint);
        paint.setTextSize(9.5f);
        paint.setTextAlign(Paint.Align.LEFT);
        String hospitalName = loaRecord.getHospitalName();
        // Separate TextPaint, bold and underlined, kept only for the hospital name and the empty
        // StaticLayout further down, so its style does not leak into paint.
        TextPaint mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(9.5f);
        mTextPaint.setTypeface(typeface);
        mTextPaint.setColor(0xFF000000);
        mTextPaint.setFakeBoldText(true);
        mTextPaint.setUnderlineText(true);

        canvas.drawText(hospitalName,75f,105f,mTextPaint);
        canvas.drawText("ATTENTION: ",20,105,paint);
        paint.setFakeBoldText(false);
        // A negative skew slants the text to look italic. The skew is set back to 0 once the
        // certification line has been drawn.
        paint.setTextSkewX(-(0.25f));
        paint.setTextSize(8);
        paint.setTextAlign(Paint.Align.LEFT);

        canvas.drawText("This is to certify that Brightfield guarantees to settle the amount indicated in the maximum credit limit of our bonafide member named herein.", 30, 120, paint);
        paint2.setStrokeWidth(2);
        canvas.drawLine(20,132, 575,132, paint2);
        paint.setTextAlign(Paint.Align.LEFT);
        paint2.setStrokeWidth(.5f);
        paint.setTextSize(8);
        paint.setTextSkewX(0);
        canvas.drawText("Maximum Credit Limit:",20, 148, paint);
        // The credit limit is turned into a string before AppUtils.formatAmount, which takes text.
        // The short underline at y = 150 runs from x = 100 to 143, so longer amounts extend past
        // it.
        canvas.drawText(AppUtils.formatAmount(String.valueOf(loaRecord.getMaxCreditLimit())),100, 148, paint);
        canvas.drawLine(100,150,143,150,paint2);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(7f);
        canvas.drawText("(Call Alarm Center once Hosp. Bill is more than this amount.)",146f,148,paint);
        paint.setTextSize(8);
        canvas.drawText("LOA #:", 389, 148, paint);
        canvas.drawText((loaRecord.getLoaNo()), 415, 148, paint);
        canvas.drawLine(415,150,464,150,paint2);
        canvas.drawText("LOA Validity: ", 389, 160, paint);
        canvas.drawText(AppUtils.formatDate(loaRecord.getValidity()), 434, 160, paint);
        canvas.drawLine(434,162,479,162,paint2);
        // Only the NO CASHOUT case prints anything. The else branch draws an empty string, which
        // leaves that spot blank.
        if(loaRecord.isNoCashout())
        {
            canvas.drawText("NO CASHOUT", 107.0f, 160f, paint);
        }
        else
        {
            canvas.drawText("", 107, 160f, paint);
        }
        canvas.drawText("Case #:",198.0f,160f,paint);
        canvas.drawText(""+loaRecord.getCaseNo(),224,160,paint);
        canvas.drawLine(224,162,280,162,paint2);
        canvas.drawText("Date Issued: ", 292.5f, 160f, paint);
        canvas.drawText(AppUtils.formatDate(loaRecord.getDateIssued()), 336, 160f, paint);
        canvas.drawLine(336,162,378,162,paint2);
        canvas.drawText("Name of Patient:",20,172,paint);
        canvas.drawText(AppUtils.formatValue("nameofpatient",loaRecord.getPatientName()),95,172,paint);
        canvas.drawLine(95,174,230,174,paint2);
        canvas.drawText("Company:", 240, 172, paint);
        canvas.drawText(AppUtils.formatValue("companyname",loaRecord.getCompanyName()), 280, 172, paint);
        canvas.drawLine(280,176,575,176,paint2);
        canvas.drawText("Birthdate:", 20, 186, paint);
        // Birthdate, principal member, discharge date and coordinator all draw an empty string, so
        // only the label and the underline appear on the page.
        canvas.drawText("", 58, 186, paint);
        canvas.drawLine(58,188,128,188,paint2);
        canvas.drawText("Age:",198,186,paint);
        canvas.drawText(loaRecord.getAge()+"",215,186,paint);
        canvas.drawLine(215,188,245,188,paint2);
        canvas.drawText("Gender:",292.5f,186,paint);
        canvas.drawText(loaRecord.getGender(),322,186,paint);
        canvas.drawLine(322,188,365,188,paint2);
        canvas.drawText("Contact Number:",389,186,paint);
        canvas.drawText(AppUtils.formatValue("contactno",loaRecord.getContactNo()),447,186,paint);
        canvas.drawLine(447,188,500,188,paint2);
        canvas.drawText("Name of Employee (Principal Member):",20,198,paint);
        canvas.drawText("",200,198,paint);
        canvas.drawLine(200,200,575,200,paint2);
        canvas.drawText("Room and Board Category / Limit:",20,210,paint);
        canvas.drawText( loaRecord.getRoomBoardCategory() + " / " + AppUtils.formatAmount(loaRecord.getRoomBoardLimit()+""),136, 210,paint);
        canvas.drawLine(136,212,240,212,paint2);
        canvas.drawText("Date of Admission:",20,222,paint);
        canvas.drawText( AppUtils.formatDate(loaRecord.getAdmissionDate()),87,222, paint);
        canvas.drawLine(87,224,155,224,paint2);
        canvas.drawText("Date of Discharge:",228,222,paint);
        canvas.drawText("",294,222,paint);
        canvas.drawLine(294,224,345,224,paint2);
        canvas.drawText("Room No.:",20,232,paint);
        canvas.drawText(loaRecord.getRoomNo(),60,232, paint);
        canvas.drawLine(60,234,80,234,paint2);

        canvas.drawText("Room Category / Rate:",115, 232f, paint);

            // An empty room category prints a single space in place of the category / rate pair.
            // Otherwise the text reads category, a slash, then the formatted rate.
            if(loaRecord.getRoomCategory().equalsIgnoreCase(""))
            {
                canvas.drawText( " ", 195, 232f, paint);
            }
            else {
                canvas.drawText(loaRecord.getRoomCategory() + " / " + AppUtils.formatAmount(loaRecord.getRoomRate() + ""), 195, 232f, paint);
            }


        canvas.drawLine(195,234,287,234,paint2);
        canvas.drawText("Philhealth:", 370, 232, paint);
        // The Philhealth flag ticks exactly one of the pair: a value of 1 ticks Required at x =
        // 420, and any other value ticks Not Required at x = 490.
        if(loaRecord.getPhilhealth() == 1) {
            canvas.drawBitmap(checkedBox, 420,224, iconHolder);
            canvas.drawBitmap(uncheckedBox, 490,224, iconHolder);
        }
        else {
            canvas.drawBitmap(uncheckedBox, 420,224, iconHolder);
            canvas.drawBitmap(checkedBox, 490,224, iconHolder);
        }
        canvas.drawText("Required", 440, 232, paint);
        canvas.drawText("Not Required", 510, 232, paint);

        canvas.drawText("Diagnosis:", 20, 242, paint);
        canvas.drawText(loaRecord.getDiagnosis().toUpperCase(),63,242,paint);
        canvas.drawLine(63,244,575,244,paint2);
        canvas.drawText("Procedures:", 20, 252, paint);
        canvas.drawText(loaRecord.getProcedures(),63,252,paint);
        canvas.drawLine(63,254,575,254,paint2);
        Logger.log("print proce"+loaRecord.getProcedures());
        canvas.drawText("Attending Physician/s:", 20, 262, paint);
        canvas.drawText("(Call Alarm Center if there is more than one attending doctor.)", 20, 271, paint);
        canvas.drawText("Coordinator:", 335, 271, paint);
        canvas.drawText("",385,271,paint);
        canvas.drawLine(380,273,575,273,paint2);

        // The StaticLayout wraps its text to 297 points, drawn from (20, 274). save and restore
        // keep the translate from shifting everything drawn after it. With an empty string it
        // draws nothing visible.
        mTextPaint.setColor(0xFF000000);
        mTextPaint.setTextSize(6.5f);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTypeface(typeface);
        String text = "";
        StaticLayout mTextLayout = new StaticLayout(text, mTextPaint, 297, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        canvas.save();
        canvas.translate(20, 274);

        mTextLayout.draw(canvas);
        canvas.restore();


        canvas.drawLine(20,292,297.5f,292,paint2);
        paint.setTextSize(7.5f);
        canvas.drawText("SPECIAL ENDORSEMENTS:", 20, 306, paint);
        canvas.drawText(loaRecord.getRemarks(), 20, 318, paint);
        canvas.drawLine(20,320,575,320,paint2);
        canvas.drawLine(20,331,575,331,paint2);
        paint.setTextSize(7);
        canvas.drawText("Please be reminded to collect from the patient the following:", 20, 345, paint);
        paint.setTextSize(7.5f);
        // The same Philhealth flag also decides the first box of the collection checklist. A value
        // of 1 ticks the Philhealth Portion line.
        if(loaRecord.getPhilhealth() == 1)

            canvas.drawBitmap(checkedBox, 20, 352,  iconHolder);

        else
            canvas.drawBitmap(uncheckedBox, 20, 352,  iconHolder);

        canvas.drawText("Philhealth Portion - to bill/collect from patient if w/ incomplete requirements/not filed", 40, 359, paint);

        // The Room and Board, beyond-discharge and unrelated-charges boxes are always ticked,
        // whatever the record says.
        canvas.drawBitmap(checkedBox, 20, 366,  iconHolder);


        canvas.drawText("Room and Board Difference/Excess", 40, 373, paint);

        // The box at y = 381 sits beside the professional-fees label at 387 and is ticked only
        // when roomDifferenceCode is exactly 15.
        if(roomDifferenceCode == 15)
            canvas.drawBitmap(checkedBox, 20, 381,  iconHolder);
        else
            canvas.drawBitmap(uncheckedBox, 20, 381,  iconHolder);

        canvas.drawText("Difference in Professional Fees", 40, 387, paint);

        canvas.drawBitmap(checkedBox, 20, 394,  iconHolder);
        canvas.drawText("Any expenses beyond the discharge order", 40, 401, paint);



        // Fixed deductible, co-insurance and excess balance each tick their box only when the
        // value is non-zero. The amount is printed either way, so a zero still shows beside an
        // unchecked box.
        if(loaRecord.getFixedDeductible() == 0)
            canvas.drawBitmap(uncheckedBox, 20, 408,  iconHolder);
        else
            canvas.drawBitmap(checkedBox, 20, 408,  iconHolder);
        canvas.drawText("Fixed Deductible", 40, 415, paint);
        canvas.drawText(AppUtils.formatAmount(loaRecord.getFixedDeductible()+""), 115, 415, paint);
        canvas.drawLine(100,417,140,417,paint2);


        if(loaRecord.getCoInsurance() == 0)
            canvas.drawBitmap(uncheckedBox, 20, 422,  iconHolder);
        else
            canvas.drawBitmap(checkedBox, 20, 422,  iconHolder);

        canvas.drawText("Co-Insurance", 40, 429, paint);
        // Co-insurance goes through the amount formatter and then gets a percent sign appended, so
        // it appears as a formatted number followed by %.
        canvas.drawText(AppUtils.formatAmount(loaRecord.getCoInsurance()+"") + " %", 105, 429, paint);
        canvas.drawText("(pls. call our Alarm Center.)", 145, 429, paint);
        canvas.drawLine(90,431,138,431,paint2);

        if(loaRecord.getExcessBalance() == 0)
            canvas.drawBitmap(uncheckedBox, 20, 436,   iconHolder);
        else
            canvas.drawBitmap(checkedBox, 20, 436,   iconHolder);


        canvas.drawText("All amounts in excess of the balance of the maximum LOA amount", 40, 443, paint);

        canvas.drawBitmap(checkedBox, 20, 450,  iconHolder);

        canvas.drawText("All other charges/expenses not related to the management and treatment of the covered condition/diagnosis above", 40, 457, paint);


        canvas.drawText("Miscellaneous Fees/items/procedures such as:", 40, 471, paint);


        // Every item redraws the whole set of boxes at fixed spots, each ticked when any item in
        // the list carries its code. An empty list draws no boxes in this
        // section at all, not even the header box at y = 464. In the left column, code n from "1"
        // to "6" sits at x = 50, y = 478 + 14 × (n − 1), so "6" lands at 548. In the right column,
        // code n from "7" to "14" sits at x = 315, y = 478 + 14 × (n − 7), so "14" lands at 576.
        for(FormData mData : miscItems)
        {

            // Each iteration draws its images over the ones from the previous iteration at the
            // same spots. For the header box at y = 464, the last item's nullness decides which
            // image ends on top.
            if(mData != null)
                canvas.drawBitmap(checkedBox,  20, 464,  iconHolder);
            else
                canvas.drawBitmap(uncheckedBox,  20, 464,  iconHolder);

            if(hasMiscCode("1"))
                canvas.drawBitmap(checkedBox,  50, 478,  iconHolder);
            else
                canvas.drawBitmap(uncheckedBox,  50, 478,  iconHolder);

            if(hasMiscCode("2"))
                canvas.drawBitmap(checkedBox,  50, 492,  iconHolder);
            else
                canvas.drawBitmap(uncheckedBox,  50, 492,  iconHolder);

            if(hasMiscCode("3"))
                canvas.drawBitmap(checkedBox,  50, 506,  iconHolder);
            else
                canvas.drawBitmap(uncheckedBox,  50, 506,  iconHolder);

            if(hasMiscCode("4"))
                canvas.drawBitmap(checkedBox,  50, 520,  iconHolder);
            else
                canvas.drawBitmap(uncheckedBox,  50, 520,  iconHolder);

            if(hasMiscCode("5"))
                canvas.drawBitmap(checkedBox,  50, 534,  iconHolder);
            else
                canvas.drawBitmap(uncheckedBox,  50, 534,  iconHolder);

            if(hasMiscCode("6"))
                canvas.drawBitmap(checkedBox,  50, 548,  iconHolder);
            else
                canvas.drawBitmap(uncheckedBox,  50, 548,  iconHolder);


            if(hasMiscCode("7"))
                canvas.drawBitmap(checkedBox,  315, 478,  iconHolder);
            else
                canvas.drawBitmap(uncheckedBox,  315, 478,  iconHolder);


            if(hasMiscCode("8"))
                canvas.drawBitmap(checkedBox,  315, 492,  iconHolder);
            else
                canvas.drawBitmap(uncheckedBox,  315, 492,  iconHolder);


            if(hasMiscCode("9"))
                canvas.drawBitmap(checkedBox,  315, 506,  iconHolder);
            else
                canvas.drawBitmap(uncheckedBox,  315, 506,  iconHolder);


            if(hasMiscCode("10"))
                canvas.drawBitmap(checkedBox,  315, 520,  iconHolder);
            else
                canvas.drawBitmap(uncheckedBox,  315, 520,  iconHolder);


            if(hasMiscCode("11"))
                canvas.drawBitmap(checkedBox,  315, 534,  iconHolder);
            else
                canvas.drawBitmap(uncheckedBox,  315, 534,  iconHolder);


            if(hasMiscCode("12"))
                canvas.drawBitmap(checkedBox,  315, 548,  iconHolder);
            else
                canvas.drawBitmap(uncheckedBox,  315, 548,  iconHolder);


            if(hasMiscCode("13"))
                canvas.drawBitmap(checkedBox,  315, 562,  iconHolder);
            else
                canvas.drawBitmap(uncheckedBox,  315, 562,  iconHolder);


            if(hasMiscCode("14"))
                canvas.drawBitmap(checkedBox,  315, 576,  iconHolder);
            else
                canvas.drawBitmap(uncheckedBox,  315, 576,  iconHolder);

        }
        // The labels are drawn once, after the loop, at x = 69 for the left column and x = 334 for
        // the right. Each baseline sits 7 points below its box top, for example a box at 478 with
        // its label at 485. The two indented left lines at 569 and 583 have no box of their own.
        canvas.drawText("Admission Kit", 69, 485, paint);
        canvas.drawText("Anti-tetanus, Anti-rabies, Anti-venom",69, 499, paint);
        canvas.drawText("Telephone, TV, Radio, Electricity Charges, Medical Records", 69, 513, paint);
        canvas.drawText("Maternity-related procedures, medicines, services",69, 527, paint);
        canvas.drawText("Blood Screening of donor", 69, 541, paint);
        canvas.drawText("Internal/External Prosthesis:", 69, 555, paint);
        canvas.drawText("Stents, mesh, screws, intraocular lens (IOL),", 89, 569, paint);
        canvas.drawText("Steel implants, Crutches, Collars, Braces", 89, 583, paint);

        canvas.drawText("Toiletries, tissues, and other miscellaneous/personal charges", 334, 485, paint);
        canvas.drawText("Abdominal binder/slings", 334, 499, paint);
        canvas.drawText("Patient's ID/wrist tag", 334, 513, paint);
        canvas.drawText("Napkins / Underpads / Diapers", 334, 527, paint);
        canvas.drawText("Extra/additional food", 334, 541, paint);
        canvas.drawText("Mineral/Distilled Water/Milk Formula", 334, 555, paint);
        canvas.drawText("Vitamins/Supplements/Probiotics/Nutritional Products", 334, 569, paint);
        canvas.drawText("Allergy Test, Patch Test",334, 583, paint);
        paint.setFakeBoldText(false);
        paint.setTextSize(8);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("NOTE:    Brightfield shall not be responsible for any excess that should have been charged and collected from the patient.", 20, 598, paint);
        paint.setFakeBoldText(false);
        paint.setTextSkewX(-(0.25f));
        paint.setTextSize(7);
        canvas.drawText("Please send us the original copy of the invoice with this LOA within fifteen (15) days from the date of patient's discharge from your hospital/clinic.", 50, 606, paint);
        canvas.drawLine(20,613,575,613,paint2);
        paint.setTextSize(8);
        paint.setTextSkewX(0);
        paint.setTextAlign(Paint.Align.CENTER);
        // The issuer name is centered on x = 115, just above the signature line that runs from 20
        // to 200.
        canvas.drawText(loaRecord.getIssuerName(), 115, 647, paint);
        canvas.drawText("Name &Signature of Authorized LOA Issuer", 115, 658, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawLine(20,650,200,650,paint2);
        paint.setTextSize(7);
        canvas.drawText("Should you need any further clarification, please feel free to call us at:", 20, 678, paint);
        paint.setTextSize(6.5f);
        canvas.drawText("Toll-Free:", 20, 694, paint);
        canvas.drawText("1-800-555-0100", 80, 694, paint);
        canvas.drawText("Mobile:", 20, 702, paint);
        canvas.drawText("0900-000-0001 (Globe) / 0900-000-0002 (Sun) / 0900-000-0003 (Smart)", 80, 702, paint);
        canvas.drawText("For In-Patient LOA - ", 80, 710, paint);
        canvas.drawText("Email:", 20, 712, paint);
        canvas.drawText("For Out Patient LOA - ", 80, 718, paint);
        canvas.drawText("For related inquiries and other concerns - ", 80, 726, paint);
        // Email text and its underlines are drawn in blue. Both paints are set back to black
        // before the office details are drawn.
        paint2.setColor(androidx.core.content.ContextCompat.getColor(this.dashboardActivity, R.color.blue));
        paint.setColor(androidx.core.content.ContextCompat.getColor(this.dashboardActivity, R.color.blue));
        canvas.drawText("inpatientloa@brightfield.example",138, 710, paint);
        canvas.drawLine(138,712,213,712, paint2);
        canvas.drawText("outpatientloa@brightfield.example",142, 718, paint);
        canvas.drawLine(142,720,221,720, paint2);
        canvas.drawText("acinquiry@brightfield.example",187, 726, paint);
        canvas.drawLine(187,728,255,728, paint2);
        canvas.drawText("Inquiry@brightfield.example",461, 780, paint);
        canvas.drawLine(461,782,525,782, paint2);

        paint2.setColor(androidx.core.content.ContextCompat.getColor(this.dashboardActivity, R.color.black));
        paint.setColor(androidx.core.content.ContextCompat.getColor(this.dashboardActivity, R.color.black));
        paint.setFakeBoldText(true);
        canvas.drawText("Makati",20,738,paint);
        canvas.drawText("Cebu",287.5f,738,paint);
        paint.setFakeBoldText(false);
        canvas.drawText("Direct Line:", 20, 747, paint);
        canvas.drawText("(02) 555-0101", 80, 747, paint);
        canvas.drawText("Fax Number:", 20, 755, paint);
        canvas.drawText("(02) 555-0102 / (02) 555-0103", 80, 755, paint);

        canvas.drawText("Direct Line:", 287.5f, 747, paint);
        canvas.drawText("(32) 555-0104", 335, 747, paint);
        canvas.drawText("Fax Number:", 287.5f, 755, paint);
        canvas.drawText("(32) 555-0105", 335, 755, paint);

        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(8);
        canvas.drawText("Brightfield Mutual Co.",297,771.5f,paint);

        paint.setFakeBoldText(false);
        paint.setTextSize(7);
        canvas.drawText("10th Floor Sample Tower, 100 Example Avenue, Example City 0000 Tel. (632) 555-0106 Email: ",277, 780, paint);

        paint2.setStrokeWidth(1.5f);
        canvas.drawLine(20,789,575,789, paint2);


        // PdfDocument allows only one open page at a time, so page 1 must be finished before page
        // 2 is started.
        document.finishPage(page);

        PdfDocument.PageInfo pageInfo2 = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 2).create();
        PdfDocument.Page page2 = document.startPage(pageInfo2);
        Paint paintPageTwo = new Paint();
        Paint paintPageTwoTwo = new Paint();
        Paint paint2PageTwo = new Paint();
        Paint holderPage2 = new Paint();
        paintPageTwo.setTypeface(typeface);
        paintPageTwo.setColor(androidx.core.content.ContextCompat.getColor(this.dashboardActivity, R.color.black));
        Canvas canvasPageTwo = page2.getCanvas();

        // The drawable is compressed to PNG at quality 100 and decoded back, which gives a fresh
        // bitmap of the same pixels. The later draw reads that copy rather than the drawable's
        // bitmap.
        Bitmap myLogo2 = ((BitmapDrawable) dashboardActivity.getDrawable(R.drawable.loa_report_second_page)).getBitmap();
        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
        myLogo2.compress(Bitmap.CompressFormat.PNG, 100, baos2);
        byte[] myLogoInByte2 = baos2.toByteArray();
        Bitmap secondPageScaled = BitmapFactory.decodeByteArray(myLogoInByte2, 0, myLogoInByte2.length);
        // computeHeight holds the bitmap's width and computeWidth its height, and the matrix
        // divides each page side by the matching one. For example, a 1190 by 1684 image gives
        // scales of 595/1190 = 0.5 and 842/1684 = 0.5, so the image fills the page exactly.
        int computeHeight = secondPageScaled.getWidth();
        int computeWidth = secondPageScaled.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale((float)pageWidth/(float)computeHeight,(float)pageHeight/(float)computeWidth);
        canvasPageTwo.setMatrix(matrix);

        canvasPageTwo.drawBitmap(secondPageScaled, 0f, 0f, null);
        // The matrix is reset to identity so that the name text below is placed in plain page
        // points, not in scaled image space.
        canvasPageTwo.setMatrix(new Matrix());

        paintPageTwo.setTextSize(9);
        paintPageTwo.setTextAlign(Paint.Align.CENTER);

        // The name comes from AppState.memberInfo, not from loaRecord, and is centered on x = 165
        // at y = 563 over the background image.
        canvasPageTwo.drawText(AppState.memberInfo.memberName, 165, 563, paintPageTwo);
        document.finishPage(page2);


        int pdfId = new Random().nextInt(8999);

        int currentapiVersion = Build.VERSION.SDK_INT;
        // From API 30 the file goes into the app's own external Downloads folder, which needs no
        // storage permission. Earlier releases write to the public Downloads folder. The name is
        // the LOA number plus " - IP.pdf", so generating the same LOA again writes over the old
        // file.
        if (currentapiVersion >= Build.VERSION_CODES.R){
            Logger.log("print pdfPath",""+currentapiVersion);
            pdfFile = new File(this.dashboardActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), loaRecord.getLoaNo()+" - IP.pdf");
        } else{
            pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), loaRecord.getLoaNo()+" - IP.pdf");
            Logger.log("print pdfPath",""+currentapiVersion);
        }


        try {
            document.writeTo(new FileOutputStream(pdfFile));
            // The authority string, package name plus ".provider", must match the FileProvider
            // entry in the manifest. The provider's path configuration must also cover the chosen
            // folder, or getUriForFile throws and the outer catch only logs the stack trace.
            Uri path = FileProvider.getUriForFile(this.dashboardActivity,getContext().getPackageName() + ".provider", pdfFile);
            Logger.log("print pdfPath",""+pdfFile);

            Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
            pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The content URI is placed in ClipData as well as in the data field, so the grant
            // flags below reach the viewer app through the clip as well.
            pdfOpenintent.setClipData(ClipData.newRawUri("", path));
            pdfOpenintent.setDataAndType(path, "application/pdf");
            pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // If no installed app handles application/pdf, a message is shown instead. The file
            // stays on disk either way.
            try {
                startActivity(pdfOpenintent);
            } catch (ActivityNotFoundException e) {
                AppUtils.showMessage("No Application for pdf view",this.dashboardActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // close runs after both the success and the failure paths, freeing the document's native
        // resources once the write attempt is over.
        document.close();
    }
    /**
     * Draws the out-patient LOA: a shorter single form page with a header row of five labelled
     * fields, patient details, a checklist with no misc items, and the same contact block,
     * followed by the same page-2 image as the in-patient version. miscItems is not read here. The
     * file is saved with an " - OP.pdf" suffix and opened the same way.
     */
    private void buildOutPatientPdf() {

        PdfDocument document = new PdfDocument();

        Typeface typeface = androidx.core.content.res.ResourcesCompat.getFont(getContext(),  R.font.arial);

        Paint iconHolder = new Paint();
        Paint paint = new Paint();
        Paint paint2 = new Paint();
        new Paint();

        // Both pages of this document are built with page number 2 in their PageInfo.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 2).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        paint.setTypeface(typeface);
        paint.setColor(androidx.core.content.ContextCompat.getColor(this.dashboardActivity, R.color.black));
        paint2.setStrokeWidth(1.5f);
        canvas.drawLine(20,63, 575,63, paint2);
        paint.setTextSize(13);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawBitmap(logoScaled,197.5f, 16f, paint);
        canvas.drawText("LETTER OF AUTHORITY", 297.5f, 82f, paint);
        paint.setFakeBoldText(false);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12);
        canvas.drawText("(FOR OUT-PATIENT ONLY)", 297.5f, 95, paint);
        paint2.setStrokeWidth(.5f);
        paint.setTextSize(8);
        paint.setTextAlign(Paint.Align.LEFT);
        // The header row's labels and underlines are drawn first, and the values are drawn over
        // them afterwards on the same baseline, y = 120.
        canvas.drawText("Maximum Credit Limit:",20,120,paint);
        canvas.drawLine(110,123,160,123,paint2);
        canvas.drawText("LOA #:",165,120,paint);
        canvas.drawLine(195,123,250,123,paint2);
        canvas.drawText("Case #:",260,120,paint);
        canvas.drawLine(294,123,350,123,paint2);
        canvas.drawText("Date Issued: ",360,120,paint);
        canvas.drawLine(413,123,460,123,paint2);
        canvas.drawText("LOA Validity: ",470,120,paint);
        canvas.drawLine(520,123,575,123,paint2);

        paint.setTextSize(8);
        // Worked example of the right alignment below: if measureText gives 30.6, the int cast
        // makes it 30, so drawing starts at x = 130 and the amount ends about at 160, the end of
        // its underline.
        String creditLimit = AppUtils.formatAmount(String.valueOf(loaRecord.getMaxCreditLimit()));
        // right-align the amount against the end of its underline
        canvas.drawText(creditLimit,160-(int)paint.measureText(creditLimit),120,paint);
        canvas.drawText(loaRecord.getLoaNo(),195,120,paint);
        canvas.drawText(loaRecord.getCaseNo()+"",294,120,paint);
        canvas.drawText(AppUtils.formatDate(loaRecord.getDateIssued()),413,120,paint);
        canvas.drawText(AppUtils.formatDate(loaRecord.getValidity()),520,120,paint);

        paint.setTextSize(7f);
        canvas.drawText("(Call Alarm Center once Hospital Bill is more than this amount.)",105f,131,paint);

        paint.setTextSize(8);
        canvas.drawText("Name of Patient:",20,143,paint);
        canvas.drawText(AppUtils.formatValue("nameofpatient",loaRecord.getPatientName()),85,143,paint);
        canvas.drawLine(85,147,285,147,paint2);
        canvas.drawText("Company:",300,143,paint);
        canvas.drawText(AppUtils.formatValue("companyname",loaRecord.getCompanyName()),340,143,paint);
        canvas.drawLine(340,147,575,147,paint2);

        canvas.drawText("Age:",20,157,paint);
        canvas.drawText(loaRecord.getAge()+"",45,157,paint);
        canvas.drawLine(45,160,75,160,paint2);
        canvas.drawText("Gender:",85,157,paint);
        canvas.drawText(loaRecord.getGender(),115,157,paint);
        canvas.drawLine(115,160,195,160,paint2);
        canvas.drawText("Contact Number:",215,157,paint);
        canvas.drawText(AppUtils.formatValue("contactno",loaRecord.getContactNo()),280,157,paint);
        canvas.drawLine(280,160,410,160,paint2);

        canvas.drawText("Name of Employee (Principal Member):",20,170,paint);
        canvas.drawText("",159,170,paint);
        canvas.drawLine(159,173,410,173,paint2);

        canvas.drawText("Clinic / Hospital Name:",20,183,paint);
        canvas.drawText(loaRecord.getHospitalName(),110,183,paint);
        canvas.drawLine(110,186,410,186,paint2);

        canvas.drawText("Doctor Name:",20,196,paint);
        canvas.drawText(loaRecord.getDoctorName(),80,196,paint);
        canvas.drawLine(80,199,410,199,paint2);

        canvas.drawText("Diagnosis/es:",20,209,paint);
        // Diagnosis, procedures and remarks are each drawn as one unwrapped line with no
        // underline, so long text runs on past the right margin.
        canvas.drawText(loaRecord.getDiagnosis().toUpperCase(),70,209,paint);

        canvas.drawText("Procedure/s:",20,229,paint);
        canvas.drawText(loaRecord.getProcedures(),68,229,paint);

        canvas.drawText("Remarks:",20,249,paint);
        canvas.drawText(loaRecord.getRemarks(),70,249,paint);

        canvas.drawText("Please be reminded to collect from the patient the following:",20,274,paint);
        paint.setTextSize(8);

        // The checklist boxes sit at x = 40 on a 14-point pitch (281, 295, 309, 323), and each
        // label baseline sits 7 points below its box.
        if(loaRecord.getFixedDeductible() == 0) {
            canvas.drawBitmap(uncheckedBox, 40, 281, iconHolder);
        }
        else {
            canvas.drawBitmap(checkedBox, 40, 281, iconHolder);
        }
        canvas.drawText("Fixed Deductible", 65, 288, paint);
        canvas.drawText(AppUtils.formatAmount(String.valueOf(loaRecord.getFixedDeductible())), 140, 288, paint);
        canvas.drawLine(135,291,175,291,paint2);


        if(loaRecord.getCoInsurance() == 0) {
            canvas.drawBitmap(uncheckedBox,  40, 295, iconHolder);
        }
        else {
            canvas.drawBitmap(checkedBox,  40, 295, iconHolder);
        }
        canvas.drawText("Co-Insurance", 65, 302, paint);
        canvas.drawText(AppUtils.formatAmount(loaRecord.getCoInsurance()+"") + " %", 145, 302, paint);
        canvas.drawText("(pls. call our Alarm Center.)", 188, 302, paint);
        canvas.drawLine(125,305,180,305,paint2);


        if(loaRecord.getExcessBalance() == 0) {
            canvas.drawBitmap(uncheckedBox, 40, 309,  iconHolder);
        }
        else {
            canvas.drawBitmap(checkedBox, 40, 309,  iconHolder);
        }
        canvas.drawText("All amounts in excess of the balance of the maximum LOA amount", 65, 316,paint);


        // The fourth box uses the excess balance flag again, so it is always ticked or unticked
        // together with the excess-balance row above it.
        if(loaRecord.getExcessBalance() == 0) {
            canvas.drawBitmap(uncheckedBox, 40, 323,  iconHolder);
        }
        else {
            canvas.drawBitmap(checkedBox, 40, 323,  iconHolder);
        }
        canvas.drawText("All other charges/expenses for procedures not indicated above and not related to the management and treatment of the indicated", 65, 330, paint);
        canvas.drawText("condition/diagnosis", 65, 340, paint);


        // The misc header box is always drawn unchecked, and no misc item rows follow it on this
        // form.
        canvas.drawBitmap(uncheckedBox, 40, 347,  iconHolder);
        canvas.drawText("Miscellaneous Fees/items/procedures such as:", 65, 354, paint);

        paint.setFakeBoldText(true);
        paint.setTextSize(8);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("NOTE: Brightfield shall not be responsible for any excess that should have been charged and collected from the patient.", 20, 445, paint);

        paint.setFakeBoldText(false);
        paint.setTextSize(7.5f);
        canvas.drawText("Signature of Attending/Requesting Physician:", 20, 462, paint);
        canvas.drawText("", 185, 462, paint);
        canvas.drawLine(185,465,351,465,paint2);

        paint.setTextSkewX(-(0.25f));
        paint.setTextSize(8);
        canvas.drawText("Please send us the original copy of the invoice with this LOA within fifteen (15) days from the date of patient's consult from your hospital/clinic.", 37, 479, paint);
        canvas.drawLine(20,489,575,489,paint2);
        paint.setTextSkewX(0);
        paint.setTextSize(8);
        paint.setTextAlign(Paint.Align.CENTER);

        // The issuer name is centered on x = 90, which is the midpoint of the signature line from
        // 20 to 160: (20 + 160) / 2 = 90.
        canvas.drawText(loaRecord.getIssuerName(), 90, 536, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("Name &Signature of Authorized LOA Issuer", 20, 550, paint);
        canvas.drawLine(20,539,160,539,paint2);
        canvas.drawText("Should you need any further clarification, please feel free to call us at:", 20, 574, paint);
        paint.setTextSize(6.5f);
        canvas.drawText("Toll-Free:", 20, 589, paint);
        canvas.drawText("1-800-555-0100", 82, 589, paint);
        canvas.drawText("Mobile:", 20, 599, paint);
        canvas.drawText("0900-000-0001 (Globe) / 0900-000-0002 (Sun) / 0900-000-0003 (Smart)", 82, 599, paint);
        canvas.drawText("For In-Patient LOA - ", 82, 608, paint);
        canvas.drawText("Email:", 20, 617, paint);
        canvas.drawText("For Out Patient LOA - ", 82, 617, paint);
        canvas.drawText("For related inquiries and other concerns - ", 82, 626, paint);
        paint.setColor(androidx.core.content.ContextCompat.getColor(this.dashboardActivity, R.color.blue));
        paint2.setColor(androidx.core.content.ContextCompat.getColor(this.dashboardActivity, R.color.blue));
        canvas.drawText("inpatientloa@brightfield.example",140, 608, paint);
        canvas.drawLine(140,610,215,610, paint2);
        canvas.drawText("outpatientloa@brightfield.example",144, 617, paint);
        canvas.drawLine(144,619,223,619, paint2);
        canvas.drawText("acinquiry@brightfield.example",189, 626, paint);
        canvas.drawLine(189,628,257,628, paint2);
        canvas.drawText("Inquiry@brightfield.example",424, 703, paint);
        canvas.drawLine(424,705,486,705, paint2);

        paint2.setColor(androidx.core.content.ContextCompat.getColor(this.dashboardActivity, R.color.black));
        paint.setColor(androidx.core.content.ContextCompat.getColor(this.dashboardActivity, R.color.black));
        paint.setFakeBoldText(true);
        canvas.drawText("Makati",20,641,paint);
        canvas.drawText("Cebu",287.5f,641,paint);
        paint.setFakeBoldText(false);
        canvas.drawText("Direct Line:", 20, 651, paint);
        canvas.drawText("(02) 555-0101", 82, 651, paint);
        canvas.drawText("Fax Number:", 20, 661, paint);
        canvas.drawText("(02) 555-0102 / (02) 555-0103", 82, 661, paint);

        canvas.drawText("Direct Line:", 287.5f, 651, paint);
        canvas.drawText("(32) 555-0104", 335, 651, paint);
        canvas.drawText("Fax Number:", 287.5f, 661, paint);
        canvas.drawText("(32) 555-0105", 335, 661, paint);


        paint.setTextSize(8);
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setFakeBoldText(true);
        canvas.drawText("Brightfield Mutual Co.",297.5f,693.5f,paint);
        paint.setTextSize(6);

        paint.setFakeBoldText(false);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("10th Floor Sample Tower, 100 Example Avenue, Example City 0000 Tel. (632) 555-0106 Email:",125f, 703, paint);

        paint2.setStrokeWidth(1.5f);
        canvas.drawLine(20,710,575,710, paint2);

        document.finishPage(page);


        PdfDocument.PageInfo pageInfo2 = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 2).create();
        PdfDocument.Page page2 = document.startPage(pageInfo2);

        Paint paintPageTwo = new Paint();
        Paint paintPageTwoTwo = new Paint();
        Paint paint2PageTwo = new Paint();
        Paint holderPage2 = new Paint();

        // Unlike the in-patient version, page 2 here uses the default typeface rather than the
        // bundled Arial font for the member name.
        paintPageTwo.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        paintPageTwo.setColor(androidx.core.content.ContextCompat.getColor(this.dashboardActivity, R.color.black));

        Canvas canvasPageTwo = page2.getCanvas();

        Bitmap myLogo2 = ((BitmapDrawable) dashboardActivity.getDrawable(R.drawable.loa_report_second_page)).getBitmap();
        ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
        myLogo2.compress(Bitmap.CompressFormat.PNG, 100, baos2);
        byte[] myLogoInByte2 = baos2.toByteArray();
        Bitmap secondPageScaled = BitmapFactory.decodeByteArray(myLogoInByte2, 0, myLogoInByte2.length);

        int computeHeight = secondPageScaled.getWidth();
        int computeWidth = secondPageScaled.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale((float)pageWidth/(float)computeHeight,(float)pageHeight/(float)computeWidth);
        canvasPageTwo.setMatrix(matrix);

        canvasPageTwo.drawBitmap(secondPageScaled, 0f, 0f, null);
        canvasPageTwo.setMatrix(new Matrix());
        paintPageTwo.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        paintPageTwo.setTextSize(9);

        paintPageTwo.setTextAlign(Paint.Align.CENTER);

        canvasPageTwo.drawText(AppState.memberInfo.memberName, 165, 563, paintPageTwo);

        document.finishPage(page2);

        int pdfId = new Random().nextInt(8999);

        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.R){
            Logger.log("print pdfPath",""+currentapiVersion);
            pdfFile = new File(this.dashboardActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), loaRecord.getLoaNo()+" - OP.pdf");
        } else{
            pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), loaRecord.getLoaNo()+" - OP.pdf");
            Logger.log("print pdfPath",""+currentapiVersion);
        }


        try {
            document.writeTo(new FileOutputStream(pdfFile));
            Uri path = FileProvider.getUriForFile(this.dashboardActivity,getContext().getPackageName() + ".provider", pdfFile);
            Logger.log("print pdfPath",""+pdfFile);

            Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
            pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pdfOpenintent.setClipData(ClipData.newRawUri("", path));
            pdfOpenintent.setDataAndType(path, "application/pdf");
            // Only read access is granted to the viewer here, while the in-patient version also
            // grants write access.
            pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivity(pdfOpenintent);
            } catch (ActivityNotFoundException e) {
                AppUtils.showMessage("No Application for pdf view",this.dashboardActivity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        document.close();

    }
    /**
     * Asks for confirmation and then runs two chained requests. The first fetches the LOA report
     * for caseNo and stores its first record in loaRecord. The second fetches the misc items and
     * stores them in miscItems. Only after the second succeeds does it build the PDF: in-patient
     * when certType equals IP ignoring case, out-patient for any other value. Each failure path
     * hides the progress overlay.
     */
    private void confirmAndGeneratePdf(String certType, String caseNo)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);
        builder.setMessage("Are you sure you want to generate this pdf? This will be saved in downloads.");

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dashboardActivity.showProgress();

                Logger.log("print "+caseNo);
                Logger.log("print "+AppState.memberInfo.memberNo);

                // caseNo is sent as the loano parameter, together with the member code taken from
                // AppState at the moment the dialog is confirmed.
                ApiRequestBuilder requestBuilder = ApiRequestBuilder.from(AppConfig.mobilePortalUrl + "member/loareport?loano="+caseNo+"&membercode="+AppState.memberInfo.memberCode+"&pageno=1&rowctr=20");
                requestBuilder.setGet()
                        .setWithBearerToken(AppState.authToken.token).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, final IOException e) {

                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                dashboardActivity.hideProgress();
                                AppUtils.showErrorMessage(ph.com.caldevio.generalimobilekit.R.string.internet_connection,dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        // As in loadMedicalHistory, the body can be read only once, so loaBody
                        // serves both for parsing and for the substring checks.
                        final String loaBody = response.body().string();
                        try
                        {
                            final JSONObject loaJson = new JSONObject(loaBody);

                            Logger.log("print"," loa report"+ loaJson.toString());

                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final JSONArray loaData = loaJson.optJSONArray("data");

                                    if(loaBody.contains("success"))
                                    {
                                        // optString on an array value returns the array's JSON
                                        // text, so an empty data array compares equal to "[]" and
                                        // shows No record found instead of reaching get(0).
                                        if(loaJson.optString("data").equalsIgnoreCase("[]"))
                                        {
                                            AppUtils.showMessage("No record found",dashboardActivity);
                                            dashboardActivity.hideProgress();
                                        }
                                        else
                                        {
                                            ArrayList<LoaDetails> loaDetails = LoaDetails.fromJson(loaData);
                                            // Only the first record of the response is used. It is
                                            // stored in the field before the second request
                                            // starts, so the builders can read it when that
                                            // request returns.
                                            loaRecord = loaDetails.get(0);


                                            ApiRequestBuilder requestBuilder2 = ApiRequestBuilder.from(AppConfig.mobilePortalUrl + "member/loareportmisc?loano="+caseNo+"&membercode="+AppState.memberInfo.memberCode+"&pageno=1&rowctr=20");
                                            requestBuilder2.setGet()
                                                    .setWithBearerToken(AppState.authToken.token).enqueue(new okhttp3.Callback() {
                                                @Override
                                                public void onFailure(okhttp3.Call call2, final IOException e) {

                                                    dashboardActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            dashboardActivity.hideProgress();
                                                            AppUtils.showErrorMessage(ph.com.caldevio.generalimobilekit.R.string.internet_connection,dashboardActivity);
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onResponse(okhttp3.Call call2, Response miscResponse) throws IOException {
                                                    // The misc body is read on the OkHttp thread, and
                                                    // parsing then moves to the UI thread, so the
                                                    // JSONException handler below also runs there.
                                                    final String miscBody = miscResponse.body().string();
                                                    dashboardActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try
                                                            {
                                                                final JSONObject miscJson = new JSONObject(miscBody);

                                                                Logger.log("print"," loa report misc "+ miscJson.toString());

                                                                 // getJSONArray throws when data is missing or is not
                                                                 // an array, so such a response goes to the catch
                                                                 // block and shows the connection message instead of
                                                                 // building a PDF.
                                                                 final JSONArray miscData = miscJson.getJSONArray("data");

                                                                // This Runnable is queued from code that already
                                                                // runs on the main thread, and
                                                                // Activity.runOnUiThread runs it at once in that
                                                                // case.
                                                                dashboardActivity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if(miscBody.contains("success"))
                                                                        {
                                                                            // A fresh list per response, so items from an
                                                                            // earlier PDF never carry over into this one.
                                                                            miscItems = new ArrayList<>();

                                                                            // getInt and getString throw on a missing or
                                                                            // mistyped key. The catch keeps the items added up
                                                                            // to that point and still goes on to build the PDF
                                                                            // with them.
                                                                            try
                                                                            {
                                                                                for(int i=0; i < miscData.length(); i++)
                                                                                {
                                                                                    JSONObject miscItem = miscData.getJSONObject(i);

                                                                                    FormData formData = new FormData();
                                                                                    formData.setDetNo(miscItem.getInt("detno"));
                                                                                    formData.setClaimCode(miscItem.getInt("claimcode"));
                                                                                    formData.setExclusionCode(miscItem.getInt("exclusioncode"));
                                                                                    formData.setDescription(miscItem.getString("description"));
                                                                                    formData.setExclusions(miscItem.getString("exclusions"));
                                                                                    miscItems.add(formData);
                                                                                }
                                                                            }
                                                                            catch (JSONException ex3)
                                                                            {
                                                                                ex3.printStackTrace();
                                                                            }

                                                                            if(certType.equalsIgnoreCase("IP"))
                                                                                buildInPatientPdf();
                                                                            else
                                                                                buildOutPatientPdf();

                                                                            // The build runs synchronously on this thread, so
                                                                            // the progress overlay is hidden only after the file
                                                                            // has been written and the viewer launched.
                                                                            dashboardActivity.hideProgress();

                                                                        }
                                                                        else {
                                                                            // Unlike the LOA request, any other message text is
                                                                            // also shown here, and a body with neither message
                                                                            // nor status_code just hides the progress overlay.
                                                                            if(miscBody.contains("message")) {

                                                                                if(miscJson.optString("message").contains("error")) {

                                                                                    dashboardActivity.hideProgress();
                                                                                    AppUtils.showMessage(miscJson.optString("message"),dashboardActivity);
                                                                                }
                                                                                else if(miscJson.optString("message").contains("Authorization"))
                                                                                {
                                                                                    dashboardActivity.hideProgress();
                                                                                    AppUtils.showMessageAndRedirect(dashboardActivity.getResources().getString(R.string.authorization_denied_message),dashboardActivity, LandingActivity.class);
                                                                                }
                                                                                else {
                                                                                    dashboardActivity.hideProgress();
                                                                                    AppUtils.showMessage(miscJson.optString("message"),dashboardActivity);
                                                                                }
                                                                            }
                                                                            else if(miscBody.contains("status_code")) {
                                                                                final JSONObject statuscode = miscJson.optJSONObject("status_code");
                                                                                dashboardActivity.hideProgress();
                                                                                AppUtils.showMessageAndRedirect(statuscode.optString("reason"),dashboardActivity, LandingActivity.class);
                                                                            }
                                                                            else {
                                                                                dashboardActivity.hideProgress();
                                                                            }

                                                                        }
                                                                    }
                                                                });

                                                            }
                                                            catch (JSONException ex)
                                                            {
                                                                dashboardActivity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {

                                                                        dashboardActivity.hideProgress();
                                                                        AppUtils.showErrorMessage(ph.com.caldevio.generalimobilekit.R.string.internet_connection,dashboardActivity);
                                                                    }
                                                                });
                                                            }

                                                        }
                                                    });

                                                }
                                            });

                                        }
                                    }
                                    else {
                                        // For the LOA request, only messages containing error or
                                        // Authorization get a response. Other messages leave the
                                        // screen with only the progress overlay hidden.
                                        dashboardActivity.hideProgress();
                                        if(loaBody.contains("message")) {

                                            if(loaJson.optString("message").contains("error")) {

                                                dashboardActivity.hideProgress();
                                                AppUtils.showMessage(loaJson.optString("message"),dashboardActivity);
                                            }
                                            else if(loaJson.optString("message").contains("Authorization"))
                                            {
                                                dashboardActivity.hideProgress();
                                                AppUtils.showMessageAndRedirect(dashboardActivity.getResources().getString(R.string.authorization_denied_message),dashboardActivity, LandingActivity.class);
                                            }
                                        }
                                        else if(loaBody.contains("status_code")) {
                                            final JSONObject statuscode = loaJson.optJSONObject("status_code");
                                            dashboardActivity.hideProgress();
                                            AppUtils.showMessageAndRedirect(statuscode.optString("reason"),dashboardActivity, LandingActivity.class);
                                        }
                                    }
                                }
                            });

                        }
                        catch (JSONException ex)
                        {
                            // An LOA body that is not valid JSON is reported as a connection
                            // problem, the same as a network failure.
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    dashboardActivity.hideProgress();
                                    AppUtils.showErrorMessage(ph.com.caldevio.generalimobilekit.R.string.internet_connection,dashboardActivity);
                                }
                            });
                        }

                    }
                });
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Runs the same back navigation as the back arrow, choosing the target from isFromDashboard,
     * and always returns true.
     */
    @Override
    public boolean isChecked() {

        if(isFromDashboard)
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowMoreInfo",true);
            dashboardActivity.switchTab(1,false, bundle);
        }
        else
        {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowMoreInfo",false);
            dashboardActivity.switchTab(3,true, bundle);
        }

        return true;
    }
}
