/*
 * Edits an LOA request that was already sent and posts it to the mobile portal. The provider,
 * visit date, request reason and chief complaint are restored from fragment arguments and the
 * SessionState and UserSession slots. onCreateView binds the views, reads the arguments and calls
 * loadReasons. Each selection on the reason spinner then calls loadChiefComplaints, and either of
 * the two lab reasons also calls loadSelroLorCategories. initialLoad lets the stored complaint be
 * restored only on the first complaint reply. Images from the gallery or camera become base64
 * CodeEntry items in attachments, which submitLoaRequest uploads through uploadSelroLor once the
 * form is posted.
 */
package app.loa.request;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.claims.CodeEntry;
import app.config.AppState;
import app.config.SessionState;
import app.config.UserSession;
import app.config2.AppConfig;
import app.selrolor.ImageAdapter;
import app.util.ApiRequestBuilder;
import app.util.BitmapUtils;
import app.util.AppFolder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.ListViewHelper;
import app.util.StringUtils;

import androidx.core.content.ContextCompat;
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
import logging.Logger;

import com.google.android.gms.common.util.IOUtils;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

/**
 * Handles its own clicks through onClick and implements Checkable, whose isChecked navigates away
 * the same way as the back button. Every network callback runs on an OkHttp worker thread and
 * posts its view work through activity.runOnUiThread.
 */
public class LoaRequestUpdateFragment extends Fragment implements View.OnClickListener, Checkable
{
    /**
     * The inflated layout; bindViews and loadArguments look up every widget through it, so it must
     * be set first.
     */
    private View rootView;
    /**
     * The hosting DashboardActivity, cast in bindViews; it shows and hides the loading message,
     * runs UI work from network callbacks and performs every openScreen navigation.
     */
    private DashboardActivity activity; //top level Context

    //Labels and text views
    private TextView
            otherComplaintLabel, complaintLabel,
            okButton, yesButton, noButton, tagLabel, infoLabel,
            submitLabel, submitButton,
            galleryButton, takePhotoButton, cancelButton;

    //Image containers; overlays
    private ConstraintLayout
            successPanel, validationPanel, imageViewer;
    public ConstraintLayout
            uploadContainer, chooserContainer;

    //Linear Containers
    private LinearLayout attachmentLayout, imageContainer;

    //Buttons, spinners, edit texts, image views
    private ImageView backButton, viewerImage;
    private Spinner reasonSpinner, tagSpinner;
    private EditText visitDate, hospitalField,
            otherComplaintField;
    EditText searchComplaint;
    ImageView clearButton;
    /**
     * Holds every picked or photographed image as a CodeEntry until submitLoaRequest uploads it;
     * it is handed to ImageAdapter in bindViews, and setAttachmentsVisible(true) empties it.
     */
    public ArrayList<CodeEntry> attachments;

    //ListViews / cardviews
    private RecyclerView imageList;
    CardView searchCard;
    ListView complaintList;

    //Scroll View
    private ScrollView scrollView;

    //Adapters
    private ImageAdapter imageAdapter;
    ArrayAdapter<String> complaintAdapter;

    //Arguments and arrays
    private int providerCode;
    /**
     * Description of the reason selected on the spinner, overwritten in onItemSelected; it starts
     * as the "reason" argument.
     */
    private String reason;
    private String providerName;
    /**
     * ICD number to preselect on the first complaint load; 0 means none, and in that case a
     * non-empty otherDiagnosis is shown instead.
     */
    private int initialIcdNo;
    /**
     * Category code of the selected reason, sent as loaconcernno and passed to
     * loadChiefComplaints.
     */
    private int loaConcernNo;
    /**
     * reasonDescriptions and reasonCodes are parallel arrays filled from the getrequestloaconcern
     * reply, so a spinner position indexes both.
     */
    private String[] reasonDescriptions;
    private int[] reasonCodes;
    /**
     * complaintNames, complaintIds and complaintCodes are parallel arrays, each with one trailing
     * blank entry whose id is 0.
     */
    private String[] complaintNames;
    private int[] complaintIds;
    private String otherDiagnosis;
    /**
     * True from loadArguments until the first successful complaint reply; while it is true, reason
     * selections are not written to SessionState and the stored complaint can still be restored.
     */
    private Boolean initialLoad;
    /**
     * Set by resolveSelectedIcd from the text in the search box; selectedIcdNo 0 means the text
     * matched no named complaint.
     */
    private String selectedIcdCode;
    private int selectedIcdNo;
    private String[] complaintCodes;
    /**
     * Path of the last camera temp file or of the picked gallery file; the camera result branch
     * decodes it and notifyMediaScanner broadcasts it.
     */
    private String imagePath;
    /**
     * Tag name and code last chosen on the tag spinner, copied into each new CodeEntry when an
     * image is added.
     */
    private String reasonText;
    private int reasonId;

    /**
     * reasonNames and reasonIds are the parallel tag arrays from getloaimagecategory, indexed by
     * the tag spinner position.
     */
    private String[] reasonNames;
    private int[] reasonIds;

    //Miscellaneous
    private DatePickerDialog.OnDateSetListener dateListener;
    /**
     * Shared by the date picker: it opens on the date held here, and onDateSet writes the chosen
     * day back into it.
     */
    private Calendar calendar = Calendar.getInstance();
    private Bitmap pickedBitmap, cameraBitmap;
    /**
     * Request codes passed to startActivityForResult and requestPermissions; onActivityResult
     * tells the gallery and camera results apart by them.
     */
    private final int cameraRequestCode = 2;
    private final int galleryRequestCode = 1;
    private final int storageRequestCode = 3;
    private final int permissionRequestCode = 111;
    /**
     * Base64 text of the most recent image, set just before each CodeEntry is built.
     */
    private String lastImageData = "";
    /**
     * Number of successful image uploads for the current submission; uploadSelroLor compares it
     * with attachments.size() and resets it to 0 once they match.
     */
    private int uploadCount = 0;

    /**
     * The order matters: bindViews sets activity and the widgets, bindClickListeners needs those
     * widgets, loadArguments sets initialLoad and fills the fields, and loadReasons starts the
     * request whose reply drives the rest of the loading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //Specify the layout file to be inflated
        rootView = inflater.inflate(R.layout._1fragment_loa_request_update_new, container, false);

        bindViews();
        bindClickListeners();
        loadArguments();
        showComplaintInput();
        loadReasons();
        Logger.log("print", "UPDATE LOA");
        return rootView;
    }

    /**
     * Registered in a field initializer so registration happens while the fragment is being
     * constructed, which the Activity Result API requires. The callback stops at the first denied
     * entry and does nothing else, so the chooser appears only on the next tap of the upload area,
     * when requestMediaPermissions finds nothing missing.
     */
    private final androidx.activity.result.ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new RequestMultiplePermissions(), new androidx.activity.result.ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> result) {
            Iterator<Map.Entry<String, Boolean>> entryIterator = result.entrySet().iterator();
            while (entryIterator.hasNext()) {
                if (!entryIterator.next().getValue()) {
                    break;
                }
            }
        }
    });

    /**
     * Acts only on API 33 and above; on older versions this method does nothing. The chooser opens
     * directly only when image and camera permissions are granted; notification permission is not
     * needed for it. Otherwise only the missing ones are requested.
     */
    private void requestMediaPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.CAMERA,
                    Manifest.permission.POST_NOTIFICATIONS
            };
            // Only permissions that are not yet granted are collected here, so a second request
            // never asks again for one the user already allowed.
            List<String> simCardPermissions = new ArrayList<>();
            for (String permission : permissions) { //collect the permissions that are not granted yet
                if (!permission.equals(Manifest.permission.POST_NOTIFICATIONS) && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    simCardPermissions.add(permission);
                }
            }
            if (!simCardPermissions.isEmpty()) {
                String[] missingPermissionsArray = new String[simCardPermissions.size()];
                simCardPermissions.toArray(missingPermissionsArray);
                // shouldShowRequestPermissionRationale is true for a permission the user denied
                // before without choosing not to be asked again; one such permission is enough to
                // show the explanation dialog first.
                boolean shouldShowRationale = false;
                for (String perm : missingPermissionsArray) {
                    if (shouldShowRequestPermissionRationale(perm)) {
                        shouldShowRationale = true;
                        break;
                    }
                }
                if (shouldShowRationale) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setMessage("Please allow all permissions")
                            .setCancelable(false)
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() { //if they said yes, ask for the missing permissions again
                                public void onClick(DialogInterface dialog, int id) {
                                    // Pressing YES requests only the missing permissions through
                                    // the same launcher; pressing NO just closes the dialog, and
                                    // the chooser stays hidden.
                                    permissionLauncher.launch(missingPermissionsArray);
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    permissionLauncher.launch(missingPermissionsArray);
                }
            } else {
                // Every needed permission is already granted, so the gallery and camera chooser
                // opens at once.
                chooserContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Must run before any other setup method, because they all use activity and the widgets that
     * are assigned here.
     */
    protected void bindViews()
    {

        //Bind the Context of this Fragment to a variable
        activity = (DashboardActivity) getActivity();
        ApiRequestBuilder.setAppContext(activity);

        otherComplaintLabel = rootView.findViewById(R.id.lblOtherChiefComplaint);
        complaintLabel = rootView.findViewById(R.id.lblChiefComplaint);
        otherComplaintField = rootView.findViewById(R.id.txtChiefComplaint);
        searchComplaint = rootView.findViewById(R.id.txtSearchComplaint);
        complaintList = rootView.findViewById(R.id.listView);
        clearButton = rootView.findViewById(R.id.imgDelete);
        searchCard = rootView.findViewById(R.id.cardSearchComplaint);

        backButton = rootView.findViewById(R.id.imgBack);
        submitLabel = rootView.findViewById(R.id.lblSubmit);
        submitButton = rootView.findViewById(R.id.txtSubmit);

        visitDate = rootView.findViewById(R.id.txtDateOfVisit);
        hospitalField = rootView.findViewById(R.id.txtHospitalClinic);
        reasonSpinner = rootView.findViewById(R.id.spinnerReasonForRequest);

        successPanel = rootView.findViewById(R.id.containerSuccess);
        okButton = rootView.findViewById(R.id.txtOk);

        validationPanel = rootView.findViewById(R.id.containerValidation);
        yesButton = rootView.findViewById(R.id.txtYes);
        noButton = rootView.findViewById(R.id.txtNo);

        uploadContainer = rootView.findViewById(R.id.containerUploadAFile);
        attachmentLayout = rootView.findViewById(R.id.linearLayout8);
        infoLabel = rootView.findViewById(R.id.lblInfo2);
        tagLabel = rootView.findViewById(R.id.lblTagAs2);
        tagSpinner = rootView.findViewById(R.id.spinnerTag2);
        imageContainer = rootView.findViewById(R.id.containerImages);
        imageList = rootView.findViewById(R.id.recyclerView);
        chooserContainer = rootView.findViewById(R.id.containerSetupChooser);
        galleryButton = rootView.findViewById(R.id.txtGallery);
        takePhotoButton = rootView.findViewById(R.id.txtTakePhoto);
        cancelButton = rootView.findViewById(R.id.txtCancel);
        imageViewer = rootView.findViewById(R.id.containerViewImage);

        viewerImage = rootView.findViewById(R.id.imgViewImage);

        // The list and adapter are made fresh on each onCreateView; images picked earlier do not
        // survive a recreated view.
        attachments = new ArrayList<>();
        imageAdapter = new ImageAdapter(attachments, this, activity);

        imageList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        imageList.setLayoutManager(linearLayoutManager);
        imageList.setAdapter(imageAdapter);

        scrollView = rootView.findViewById(R.id.scrollViewDashboard);
    }

    /**
     * One listener, onClick, serves every view registered here and tells them apart by view id.
     */
    protected void bindClickListeners()
    {
        backButton.setOnClickListener(this);
        submitLabel.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        visitDate.setOnClickListener(this);
        okButton.setOnClickListener(this);
        hospitalField.setOnClickListener(this);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        uploadContainer.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        imageViewer.setOnClickListener(this);
    }

    /**
     * Reads providercode, providername, icdno, otherdiagnosis and reason from getArguments(); back from
     * a provider choice, icdno and otherdiagnosis come from the UserSession slots the hospital field
     * filled. Fills the hospital and visit-date fields and installs the search and date listeners. providername must
     * be present, since it is trimmed.
     */
    protected void loadArguments()
    {
        // Set before loadReasons starts, so the first spinner selection and the first complaint
        // reply both see it as true.
        initialLoad = true;

        //Get arguments
        providerCode = getArguments().getInt("providercode");
        providerName = getArguments().getString("providername");
        // An icdno or otherdiagnosis key in the arguments wins over the UserSession value, which
        // is only the default when the key is absent.
        initialIcdNo = getArguments().getInt("icdno", UserSession.getIcdNo());
        otherDiagnosis = getArguments().getString("otherdiagnosis", UserSession.getOtherDiagnosis());
        reason = getArguments().getString("reason");

        //Set Hospital field
        String proName =
                AppUtils.decryptWithKey("providername", providerName.trim());
        if(proName.isEmpty()) {
            hospitalField.setText(providerName);
        } else {
            hospitalField.setText(StringUtils.toTitleCase(AppUtils.decryptWithKey("providername", providerName.trim())));
        }

        //Set Date of Visit
        if(!SessionState.getVisitDate().trim().isEmpty()){
            // The visit date is restored from SessionState.getVisitDate, falling back to
            // UserSession.getVisitDate. onDateSet and the OK button write those same slots.
            visitDate.setText(SessionState.getVisitDate());
        } else {
            visitDate.setText(UserSession.getVisitDate());
        }

        //Add text listeners
        searchComplaint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Both branches do the same thing: the list is hidden while an edit is in
                // progress, so it cannot be tapped while the filter results are stale.
                if(s.toString().trim().length()==0) {
                    clearButton.setVisibility(View.VISIBLE);
                    complaintList.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    complaintList.setVisibility(View.GONE);
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(s.toString().trim().length()==0) {
                        // For blank text, the clear button and list are hidden after 400 ms, using
                        // the same delay as the non-blank branch.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clearButton.setVisibility(View.GONE);
                                complaintList.setVisibility(View.GONE);
                            }
                        }, 400);
                    } else {
                        // complaintAdapter must already be set, which happens in the first
                        // successful loadChiefComplaints reply.
                        complaintAdapter.getFilter().filter(s);
                        clearButton.setVisibility(View.VISIBLE);

                        // The 400 ms delay gives the asynchronous filter time to publish its
                        // results before fitListViewToContent measures the list; the scroll then
                        // moves the view 600 px below the search field's top so the list comes
                        // into view.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ListViewHelper.fitListViewToContent(complaintList);
                                complaintList.setVisibility(View.VISIBLE);
                                scrollView.scrollTo(0, (int) (searchComplaint.getY()+600));
                            }
                        }, 400);

                    }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Date picker listener
        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
            {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Locale.US keeps the month name in English whatever the device language, so the
                // text shown and sent as dateavailed uses the same format.
                SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);

                visitDate.setText(format.format(calendar.getTime()));
                // Saving to SessionState is what lets loadArguments restore the chosen date the
                // next time this screen is built.
                SessionState.setVisitDate(format.format(calendar.getTime()));
            }
        };

    }

    /**
     * Starts in the searchable-complaint mode; the reason spinner and the first complaint reply
     * can switch to the free-text field later.
     */
    protected void showComplaintInput()
    {
        otherComplaintLabel.setVisibility(View.GONE);
        otherComplaintField.setVisibility(View.GONE);
        complaintLabel.setVisibility(View.VISIBLE);
        searchCard.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the full common-name list and rebuilds complaintAdapter; it runs on every reason
     * selection, and its first successful reply also restores the saved complaint.
     */
    protected void loadChiefComplaints(int codeData)
    {
        activity.showLoadingMessage();

        Logger.log("print",
                AppConfig.mobilePortalUrl +
                        "getchiefcomplain?" +
                        "categcode="+codeData
        );

        ApiRequestBuilder.create(
                AppConfig.mobilePortalUrl+"search/maswebicdcommonnames?pageno=1&rowctr=0"
        )
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // A network failure shows a dialog that cannot be cancelled, and its OK
                        // button calls openScreen(12), the same screen the hospital field opens.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage(R.string.internet_connection);
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();

                                        activity.openScreen(12, null);
                                    }
                                });
                                alertDialog.create().show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        // The body is read on OkHttp's worker thread, and the JSON is parsed there
                        // too; only the view updates are posted to the UI thread.
                        final String responseBody = response.body().string();

                        //Print response body
                        Logger.log("print", "getchiefcomplain: " + responseBody);

                        try
                        {
                            // A body that is not a JSON object goes to the JSONException branch
                            // and gets the same connection dialog as a network failure.
                            final JSONObject jsObject = new JSONObject(responseBody);//converts the response string into an object

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    //Render response to UI
                                    if(responseBody.contains("success"))
                                    {

                                        JSONArray dataObjectArray = jsObject.optJSONArray("data"); //gets the data array from the response object

                                        // Each array gets one extra slot. For example, three
                                        // results give arrays of length 4, where indexes 0 to 2
                                        // hold the data and index 3 holds id 0, an empty name and
                                        // an empty code.
                                        complaintIds = new int[dataObjectArray.length()+1];
                                        complaintNames = new String[dataObjectArray.length()+1];
                                        complaintCodes = new String[dataObjectArray.length()+1];

                                        for(int i=0; i<dataObjectArray.length(); i++)
                                        {
                                            JSONObject jsObjectData = dataObjectArray.optJSONObject(i);
                                            complaintIds[i] = jsObjectData.optInt("defaulticdno");
                                            complaintNames[i] = StringUtils.toTitleCase(jsObjectData.optString("commonname"));
                                            complaintCodes[i] = StringUtils.toTitleCase(jsObjectData.optString("icdcode"));
                                        }

                                        complaintIds[dataObjectArray.length()] = 0;
                                        complaintNames[dataObjectArray.length()] = "";
                                        complaintCodes[dataObjectArray.length()] = "";

                                        //Implement adapter for list view
                                        complaintAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, complaintNames){
                                            @Override
                                            public View getView(int position, View convertView, ViewGroup parent) {
                                                View view = super.getView(position, convertView, parent);
                                                ((TextView) view).setTextSize(12); //12
                                                return view;
                                            }
                                        };
                                        complaintList.setAdapter(complaintAdapter);
                                        complaintList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // getItem reads the adapter's current filtered list,
                                                // so the clicked row's text is what goes into the
                                                // search box.
                                                searchComplaint.setText(complaintAdapter.getItem(position));
                                                complaintList.setVisibility(View.GONE);
                                            }
                                        });

                                        // Runs only once per loadArguments call, so later reason
                                        // changes do not overwrite what the user has typed.
                                        if(initialLoad) {
                                            initialLoad = false;

                                            //Select the appropriate item in the list
                                            if (initialIcdNo != 0) {
                                                // The search runs over the unfiltered arrays, and
                                                // complaintAdapter.getItem(i) matches them because
                                                // no filter has run on this new adapter yet.
                                                for (int i = 0; i < dataObjectArray.length(); i++) {
                                                    if (complaintIds[i] == initialIcdNo) {
                                                        searchComplaint.setText(complaintAdapter.getItem(i));
                                                        complaintList.setVisibility(View.GONE);
                                                        break;
                                                    }
                                                }
                                            } else if (!otherDiagnosis.trim().isEmpty()) {
                                                complaintLabel.setVisibility(View.GONE);
                                                searchCard.setVisibility(View.GONE);

                                                otherComplaintLabel.setVisibility(View.VISIBLE);
                                                otherComplaintField.setVisibility(View.VISIBLE);
                                                otherComplaintField.setText(StringUtils.toTitleCase(otherDiagnosis));

                                                Logger.log("print " + otherDiagnosis);
                                            }
                                        }

                                        activity.hideLoading();
                                    }
                                    else if(responseBody.contains("message"))
                                    {
                                        // "error" is checked before "Authorization", so a message
                                        // containing both words gets the plain alert and not the
                                        // sign-out navigation.
                                        if(jsObject.optString("message").contains("error"))
                                        {
                                            activity.hideLoading();
                                            AppUtils.showAlert(jsObject.optString("message"), activity);
                                        }
                                        else if(jsObject.optString("message").contains("Authorization"))
                                        {
                                            activity.hideLoading();
                                            // An authorization message shows the denial text, and
                                            // showAlertAndNavigate then goes to LandingActivity.
                                            AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                                        }
                                        else
                                        {
                                            activity.hideLoading();
                                            AppUtils.showAlert(jsObject.optString("message"), activity);
                                        }
                                    }
                                    else
                                    {
                                        activity.hideLoading();
                                    }
                                }
                            });
                        }
                        catch(JSONException je)
                        {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
                                    alertDialog.setCancelable(false);
                                    alertDialog.setMessage(R.string.internet_connection);
                                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();

                                            activity.openScreen(12, null);
                                        }
                                    });
                                    alertDialog.create().show();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Finds the complaint entry whose name equals the trimmed search text, ignoring case. There is
     * no break, so a later duplicate name wins. Text that matches nothing leaves selectedIcdNo 0
     * and selectedIcdCode empty.
     */
    protected void resolveSelectedIcd()
    {
        selectedIcdNo = 0;
        selectedIcdCode = "";
        String selectedComplaint = "";

        // i and j always hold the same value, so both index the same entry of the parallel arrays.
        // Empty search text matches the trailing blank entry, whose id is 0.
        for(int i=0, j=0; i<complaintNames.length; i++, j++) {
            if(complaintNames[i].equalsIgnoreCase(searchComplaint.getText().toString().trim())) {
                selectedIcdNo = complaintIds[j];
                selectedIcdCode = complaintCodes[j];
                selectedComplaint = complaintNames[i];
            }
        }

        Logger.log("print selected ICD", selectedIcdNo+" "+selectedComplaint);
    }

    /**
     * Loads the reason list into the spinner and restores the saved reason. The success branch
     * keeps the loading message up; the selection it triggers calls loadChiefComplaints, whose
     * reply hides it.
     */
    protected void loadReasons()
    {
        activity.showLoadingMessage();
        ApiRequestBuilder.create(
                AppConfig.mobilePortalUrl+"getrequestloaconcern"
        )
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage(R.string.internet_connection);
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();

                                        activity.openScreen(12, null);
                                    }
                                });
                                alertDialog.create().show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        final String responseBody = response.body().string();

                        //Print response body
                        Logger.log("print", "getrequestloaconcern: " + responseBody);

                        try
                        {
                            final JSONObject jsObject = new JSONObject(responseBody);//converts the response string into an object

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    //Render response to UI
                                    if(responseBody.contains("success"))
                                    {
                                        JSONArray dataObjectArray = jsObject.optJSONArray("data"); //gets the data array from the response object

                                        reasonCodes = new int[0];
                                        reasonDescriptions = new String[0];
                                        // The arrays are rebuilt at the reply's length, so the
                                        // spinner position equals the data index.
                                        reasonCodes = new int[dataObjectArray.length()];
                                        reasonDescriptions = new String[dataObjectArray.length()];

                                        for(int i=0; i<dataObjectArray.length(); i++)
                                        {
                                            JSONObject jsObjectData = dataObjectArray.optJSONObject(i);

                                            reasonCodes[i] = jsObjectData.optInt("categcode");
                                            reasonDescriptions[i] = jsObjectData.optString("description");
                                        }

                                        final ArrayAdapter<String> reasonAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_simple_item, reasonDescriptions) {
                                            @Override
                                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                                View view = super.getDropDownView(position, convertView, parent);
                                                ((TextView) view).setTextSize(12); //12
                                                return view;
                                            }

                                            @Override
                                            public View getView(int position, View convertView, ViewGroup parent) {
                                                View view = super.getView(position, convertView, parent);
                                                ((TextView) view).setTextSize(12); //12
                                                return view;
                                            }
                                        };
                                        reasonAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser); // The drop down view
                                        reasonSpinner.setAdapter(reasonAdapter);
                                        // Each selection, including the first one made when the
                                        // adapter is set or setSelection is called, updates
                                        // loaConcernNo and reason and then reshapes the form for
                                        // that reason.
                                        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                loaConcernNo = reasonCodes[position];
                                                reason = reasonDescriptions[position];

                                                if(!initialLoad) {
                                                    // The description is stored with setLoaConcernDesc and
                                                    // the code with setLoaConcernNo. The restore step
                                                    // below reads them back with getLoaConcernDesc and
                                                    // getLoaConcernNo.
                                                    SessionState.setLoaConcernDesc(reasonDescriptions[position]);
                                                    SessionState.setLoaConcernNo(reasonCodes[position]);
                                                }

                                                // Only these two descriptions, compared without
                                                // regard to case, turn on the attachment section and
                                                // load the tag categories; any other reason hides
                                                // it.
                                                if (reasonDescriptions[position].equalsIgnoreCase("LAB AND DIAGNOSTICS") || reasonDescriptions[position].equalsIgnoreCase("LABORATORY EXAM/DIAGNOSTICS")) {
                                                    setAttachmentsVisible(true);
                                                    loadSelroLorCategories();
                                                } else {
                                                    setAttachmentsVisible(false);
                                                }

                                                // The "others" reason swaps the searchable complaint
                                                // for the free-text field; any other reason swaps
                                                // back.
                                                if (reasonDescriptions[position].equalsIgnoreCase("others")) {
                                                    complaintLabel.setVisibility(View.GONE);
                                                    searchCard.setVisibility(View.GONE);
                                                    otherComplaintField.setVisibility(View.VISIBLE);
                                                    otherComplaintLabel.setVisibility(View.VISIBLE);
                                                } else {
                                                    otherComplaintLabel.setVisibility(View.GONE);
                                                    otherComplaintField.setVisibility(View.GONE);
                                                    complaintLabel.setVisibility(View.VISIBLE);
                                                    searchCard.setVisibility(View.VISIBLE);
                                                }
                                                // Complaints are reloaded on every selection, so
                                                // each change of reason means another request and
                                                // another loading message.
                                                loadChiefComplaints(loaConcernNo);

                                                // Choosing the first entry shows the validation
                                                // panel, but only when
                                                // memberInfo.loaValidationEnabled is on.
                                                if(position==0){
                                                    if(AppState.memberInfo.loaValidationEnabled){
                                                        validationPanel.setVisibility(View.VISIBLE);
                                                    }
                                                }



                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {

                                            }
                                        });

                                        // A description saved in SessionState wins; otherwise the
                                        // UserSession values are used. getPosition returns -1 for
                                        // a description that is not among the loaded ones.
                                        if(!SessionState.getLoaConcernDesc().trim().isEmpty()){
                                            loaConcernNo = SessionState.getLoaConcernNo();
                                            reasonSpinner.setSelection(reasonAdapter.getPosition(SessionState.getLoaConcernDesc()));
                                        } else {
                                            // Fallback: getLoaConcernNo and getLoaConcernDesc, both
                                            // written in the txtOk branch of onClick.
                                            loaConcernNo = UserSession.getLoaConcernNo();
                                            reasonSpinner.setSelection(reasonAdapter.getPosition(UserSession.getLoaConcernDesc()));
                                        }

                                    }
                                    else if(responseBody.contains("message"))
                                    {
                                        if(jsObject.optString("message").contains("error"))
                                        {
                                            activity.hideLoading();
                                            AppUtils.showAlert(jsObject.optString("message"), activity);
                                        }
                                        else if(jsObject.optString("message").contains("Authorization"))
                                        {
                                            activity.hideLoading();
                                            AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                                        }
                                        else
                                        {
                                            activity.hideLoading();
                                            AppUtils.showAlert(jsObject.optString("message"), activity);
                                        }
                                    }
                                    else
                                    {
                                        activity.hideLoading();
                                    }
                                }
                            });
                        }
                        catch(JSONException je)
                        {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
                                    alertDialog.setCancelable(false);
                                    alertDialog.setMessage(R.string.internet_connection);
                                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();

                                            activity.openScreen(12, null);
                                        }
                                    });
                                    alertDialog.create().show();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Hides only the image list container; the attachments list keeps its items.
     */
    public void hideImageContainer()
    {
        imageContainer.setVisibility(View.GONE);
    }

    public void submitLoaRequest()
    {
        // Must run first: the three-way choice below depends on selectedIcdNo, which it recomputes
        // from the current search text.
        resolveSelectedIcd();
        activity.showLoadingMessage();

        String strIcdNo = "";
        String strRequestReasonOthers = "";

        // Exactly one of icdno and otherdiagnosis is filled. For "others", the free text goes out
        // and icdno stays empty. When nothing matched, the typed search text is sent as
        // otherdiagnosis. When "fever" matches an entry named "Fever" with id 42, icdno is "42"
        // and otherdiagnosis is empty.
        if(reasonSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("others")) {
            strRequestReasonOthers = otherComplaintField.getText().toString().trim();
            Logger.log("print reason others", strRequestReasonOthers + " ");
        } else if (selectedIcdNo == 0) {
            strRequestReasonOthers = searchComplaint.getText().toString().trim();
            Logger.log("print others", strRequestReasonOthers + " ");
        }  else {
            strIcdNo = "" + selectedIcdNo;
            Logger.log("print no others", searchComplaint.getText().toString().trim() + " " + strIcdNo);
        }

        // loacode comes from UserSession, so the request that gets updated is the one held in the
        // session, not one passed in the fragment arguments.
        final FormBody reqBody =
                new FormBody.Builder()
                        .add("userno", String.valueOf(AppState.profile.userNo))
                        .add("dateavailed", visitDate.getText().toString())
                        .add("providercode", String.valueOf(providerCode))
                        .add("loacode", String.valueOf(UserSession.getLoaCode()))
                        .add("loaconcernno", String.valueOf(loaConcernNo))
                        .add("icdno", String.valueOf(strIcdNo))
                        .add("otherdiagnosis", String.valueOf(strRequestReasonOthers))
                        .build();

        Logger.log("print",
                "userno=" + AppState.profile.userNo +
                "\ndateavailed=" + visitDate.getText().toString() +
                "\nprovidercode=" + providerCode +
                "\nloacode=" + UserSession.getLoaCode() +
                "\nloaconcernno=" + loaConcernNo +
                "\nicdno=" + strIcdNo +
                "\notherdiagnosis=" + strRequestReasonOthers
        );

        String url = AppConfig.mobilePortalUrl + "updaterequestloainfo/members";
        ApiRequestBuilder.create(
                AppConfig.mobilePortalUrl +
                        "updaterequestloainfo/members"
        )
                .postBody(reqBody)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        activity.runOnUiThread(new Runnable() {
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

                        final String responseBody = response.body().string();

                        //Print response body
                        Logger.log("print", url + responseBody);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // An error or authorization reply stops here. Otherwise the next
                                // step depends on imageUploadEnabled and on whether any
                                // attachments exist.
                                if(!responseBody.contains("success") && responseBody.contains("message")) {
                                    JSONObject jsObject;
                                    try {
                                        jsObject = new JSONObject(responseBody);
                                    } catch (JSONException je) {
                                        jsObject = new JSONObject();
                                    }
                                    if(jsObject.optString("message").contains("error")) {
                                        activity.hideLoading();
                                        AppUtils.showAlert(jsObject.optString("message"), activity);
                                        return;
                                    } else if(jsObject.optString("message").contains("Authorization")) {
                                        activity.hideLoading();
                                        AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                                        return;
                                    }
                                }
                                // With uploads on and images attached, the loading message stays
                                // up and the success panel waits for uploadSelroLor to count every
                                // reply.
                                if(AppConfig.imageUploadEnabled){
                                        if(attachments.size() == 0) {
                                            activity.hideLoading();
                                            successPanel.setVisibility(View.VISIBLE);
                                        }else {

                                            // Every attachment goes through the same
                                            // uploadSelroLor call; the two branches differ only in
                                            // the log text. The uploads are enqueued together, so
                                            // their replies can arrive in any order.
                                            for (int i = 0; i < attachments.size(); i++) {

                                                if (i != attachments.size() - 1) {
                                                    Logger.log("print", "false");
                                                    uploadSelroLor(UserSession.getLoaCode(), attachments.get(i).getBase64(), attachments.get(i).getCategoryCode(), attachments.get(i).getName());

                                                } else {

                                                    uploadSelroLor(UserSession.getLoaCode(), attachments.get(i).getBase64(), attachments.get(i).getCategoryCode(), attachments.get(i).getName());
                                                    Logger.log("print", "true");

                                                }
                                            }
                                        }

                                }else{
                                    // With uploads off, attachments are not sent at all and
                                    // success is shown right after the form reply.
                                    activity.hideLoading();

                                    successPanel.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View view)
    {

        // Every registered view lands here; R.id values are compared in a switch, so each id must
        // be a constant in this module.
        switch(view.getId())
        {
            case R.id.imgBack:
                // The back button and isChecked do the same thing: setChangingRequest(false), then
                // openScreen(16) with isviewimages 0 and fromnotification false. Keep the two
                // alike.
                UserSession.setChangingRequest(false);
                Bundle bundle = new Bundle();
                bundle.putInt("isviewimages", 0);
                bundle.putBoolean("fromnotification", false);
                activity.openScreen(16, bundle);
                break;
            // Resets the complaint search: it clears the text, hides both the list and the
            // other-complaint inputs, and closes the keyboard.
            case R.id.imgDelete:
                searchComplaint.clearFocus();
                searchComplaint.setText("");
                complaintList.setVisibility(View.GONE);
                otherComplaintLabel.setVisibility(View.GONE);
                otherComplaintField.setVisibility(View.GONE);
                AppUtils.hideKeyboard(activity);
                break;
            case R.id.lblSubmit:
            case R.id.txtSubmit:
                // The field checked depends on the reason: "others" checks the free-text field and
                // any other reason checks the search box. The text is not trimmed, so spaces alone
                // count as filled.
                if((reasonSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("others") ? otherComplaintField : searchComplaint).getText().toString().isEmpty()) {
                    AppUtils.showAlert("Kindly specify your Chief Complaint.", activity);
                } else if (reasonSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("LAB AND DIAGNOSTICS") || reasonSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("LABORATORY EXAM/DIAGNOSTICS")) {
                    if(attachments.size() == 0){
                        AppUtils.showAlert("Please attach supporting documents.", activity);
                    } else {
                        submitLoaRequest();
                    }

                } else {
                    submitLoaRequest();
                }
                break;


            // Saves the visit date, the reason description, the spinner position and the provider
            // name to UserSession before leaving with the same bundle the back button uses.
            case R.id.txtOk:
                UserSession.setVisitDate(visitDate.getText().toString());
                UserSession.setLoaConcernDesc(reasonSpinner.getSelectedItem().toString());
                UserSession.setLoaConcernNo(reasonSpinner.getSelectedItemPosition());
                UserSession.setProviderName(providerName);

                Bundle bundl = new Bundle();
                bundl.putInt("isviewimages", 0);
                bundl.putBoolean("fromnotification", false);
                activity.openScreen(16, bundl);
                break;

            case R.id.txtDateOfVisit:
                // The keyboard is hidden first, since the visit-date field is an EditText that may
                // have focus.
                InputMethodManager imm = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(visitDate.getWindowToken(), 0);
                // The picker opens on the date last set in calendar, which is today until
                // onDateSet changes it.
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // The lower bound is one second before now so that today stays selectable; the
                // upper bound is that same moment plus 560441000 ms.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000 + 560441000);
                datePickerDialog.show();
                break;

            // The current ICD number and free-text diagnosis are saved to UserSession before
            // leaving, so loadArguments can read them as defaults when it returns without those
            // arguments.
            case R.id.txtHospitalClinic:
                UserSession.setIcdNo(initialIcdNo);
                UserSession.setOtherDiagnosis(otherDiagnosis);

                activity.openScreen(12, null);
                break;

            case R.id.txtYes:
                activity.openScreen(5, null);
                break;

            case R.id.txtNo:
                validationPanel.setVisibility(View.GONE);
                break;

            // On API 33 and above the media permissions are checked first; older versions open the
            // chooser at once and leave the permission checks to pickImage and takePhoto.
            case R.id.containerUploadAFile:
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) requestMediaPermissions();
                else chooserContainer.setVisibility(View.VISIBLE);
                break;

            case R.id.txtGallery:
                pickImage();
                break;

            case R.id.txtTakePhoto:
                takePhoto();
                break;

            case R.id.txtCancel:
                chooserContainer.setVisibility(View.GONE);
                break;

            case R.id.containerViewImage:
                imageViewer.setVisibility(View.GONE);
                break;
                }
    }

    /**
     * Returns true after navigating away, with the same steps as the back button.
     */
    @Override
    public boolean isChecked()
    {
        UserSession.setChangingRequest(false);
        Bundle bundle = new Bundle();
        bundle.putInt("isviewimages", 0);
        bundle.putBoolean("fromnotification", false);
        activity.openScreen(16, bundle);
        return true;
    }

    /**
     * Showing the section clears attachments every time, so moving from one lab reason to the
     * other drops any images already picked. The image list container is hidden in both cases and
     * only reappears when an image is added.
     */
    public void setAttachmentsVisible(boolean isVisible){
        if (isVisible) {
            uploadContainer.setVisibility(View.VISIBLE);
            infoLabel.setVisibility(View.VISIBLE);
            tagLabel.setVisibility(View.VISIBLE);
            tagSpinner.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.GONE);
            attachments.removeAll(attachments);
        } else {
            uploadContainer.setVisibility(View.GONE);
            infoLabel.setVisibility(View.GONE);
            tagLabel.setVisibility(View.GONE);
            tagSpinner.setVisibility(View.GONE);
            imageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * File.createTempFile adds a unique part between the prefix and ".jpg", so two photos in the
     * same second do not collide. imagePath is set here for the camera result branch and for
     * notifyMediaScanner.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                AppFolder.getAppFolder()
        );

        imagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Asks the media scanner, by broadcast, to index the file at imagePath; it depends on
     * createImageFile having set that path.
     */
    private void notifyMediaScanner() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imagePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        activity.sendBroadcast(mediaScanIntent);
    }

    /**
     * Maps the content type reported by the ContentResolver to an extension; the result is null
     * when the type is unknown or has no known extension.
     */
    private String getFileExtension(Uri uri) {
        String extension;
        ContentResolver contentResolver = activity.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        extension = mime.getExtensionFromMimeType(contentResolver.getType(uri));
        return extension;
    }

    /**
     * Falls back to "temp_file" plus the extension when there is no display name, and adds the
     * extension when the name has no dot. For example, "scan" with type image/png becomes
     * "scan.png".
     */
    private String getFileNameForUri(Uri uri) {
        String filename = queryDisplayName(uri);
        if (filename == null) {
            String extension = getFileExtension(uri);
            filename = "temp_file" + (extension != null ? "." + extension : "");
        } else if (!filename.contains(".")) {
            filename = filename + "." + getFileExtension(uri);
        }
        return filename;
    }

    /**
     * Returns the OpenableColumns.DISPLAY_NAME of the first row, or null when the query gives no
     * row or lacks the column.
     */
    private String queryDisplayName(Uri uri) {
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (columnIndex != -1) {
                return cursor.getString(columnIndex);
            }
        }
        return null;
    }

    /**
     * Copies the content behind the Uri into the external cache directory and returns a file Uri
     * for the copy. The gallery branch uses the copy's name to read the extension.
     */
    private Uri copyUriToCache(Uri uri) throws IOException {
        String filename = getFileNameForUri(uri);
        File cacheDir = activity.getApplicationContext().getExternalCacheDir();
        // getName() strips any directory parts from the name. The canonical check then throws
        // IOException if the resolved file would not sit directly inside the cache directory, for
        // example for a name of "..".
        File file = new File(cacheDir, new File(filename).getName());
        if (cacheDir != null && !cacheDir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
            throw new IOException("Invalid file name: " + filename);
        }
        // createNewFile keeps an existing file of the same name, and FileOutputStream then
        // overwrites its contents.
        file.createNewFile();
        try (OutputStream outputStream = new FileOutputStream(file);
             InputStream inputStream = activity.getContentResolver().openInputStream(uri);) {
            // Both streams are closed by try-with-resources even when the copy throws.
            IOUtils.copyStream(inputStream, outputStream);
            outputStream.flush();
        }
        return Uri.fromFile(file);
    }

    private void pickImage() {
        // On API 33 and above, the permissions were already handled by requestMediaPermissions
        // before the chooser appeared, so the picker opens directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), galleryRequestCode);
            chooserContainer.setVisibility(View.GONE);
        } else if ((ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED)) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), galleryRequestCode);
            chooserContainer.setVisibility(View.GONE);
        } else {
            try {
                androidx.core.app.ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,},
                        this.permissionRequestCode);
            } catch (Exception e)
            {
                // Check whether all the permissions were denied
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);

                    String title = "Can't access storage and camera because the permission was denied.";

                    alertDialogBuilder
                            .setMessage(title)
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                }
                            });

                    // Create alert dialog
                    androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();

                    // Display the alert dialog on screen
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Launches the camera to write a full-size photo into a new temp file. The permission branches
     * mirror pickImage, and the chooser is hidden before the camera starts.
     */
    private void takePhoto() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            chooserContainer.setVisibility(View.GONE);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                // Create the File where the photo should go
                Uri photoUri = null;
                try {
                    // From API 24 on, a file Uri passed to another app throws
                    // FileUriExposedException, so a FileProvider content Uri is used there.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        photoUri = Uri.fromFile(createImageFile());
                    else
                        photoUri = FileProvider.getUriForFile(activity, "ph.com.caldevio.generalimobilekit.provider", createImageFile());
                } catch (Exception ex) {
                    AppUtils.showAlert("EXCEPTION: " + ex.getLocalizedMessage(), activity);
                }
                // Continue only if the File was successfully created
                if (photoUri != null) {
                    // With EXTRA_OUTPUT, the camera writes the image to that file, so
                    // onActivityResult reads imagePath and not the returned intent.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(takePictureIntent, cameraRequestCode);
                }
            }
            // This runs right after startActivityForResult returns, before the camera reply
            // arrives.
            notifyMediaScanner();
        } else if ((ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED)) {
            chooserContainer.setVisibility(View.GONE);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                // Create the File where the photo should go
                Uri photoUri = null;
                try {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        photoUri = Uri.fromFile(createImageFile());
                    else
                        photoUri = FileProvider.getUriForFile(activity, "ph.com.caldevio.generalimobilekit.provider", createImageFile());
                } catch (Exception ex) {
                    AppUtils.showAlert("EXCEPTION: " + ex.getLocalizedMessage(), activity);
                }
                // Continue only if the File was successfully created
                if (photoUri != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(takePictureIntent, cameraRequestCode);
                }
            }
            notifyMediaScanner();
        } else {
            try {
                androidx.core.app.ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,},
                        this.permissionRequestCode);
            } catch (Exception e)
            {
                // Check whether all the permissions were denied
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);

                    String title = "Can't access storage and camera because the permission was denied.";

                    alertDialogBuilder
                            .setMessage(title)
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                }
                            });

                    // Create alert dialog
                    androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();

                    // Display the alert dialog on screen
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Shows the bitmap in the full-screen viewer; tapping the viewer hides it again through
     * onClick.
     */
    public void showImagePreview(Bitmap bitmap) {
        viewerImage.setImageBitmap(bitmap);
        imageViewer.setVisibility(View.VISIBLE);
    }

    //Intents
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, so a cancelled pick or photo leaves
        // attachments unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == galleryRequestCode) { //that means it was the gallery request
                //Get the picked file into a bitmap object:

                Uri selectedImage = data.getData();
                // The file path comes from the MediaStore DATA column and is decoded directly when
                // available; otherwise the content stream is decoded. This also overwrites
                // imagePath with the gallery file's path, or null when there is none.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                imagePath = null;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (columnIndex != -1) imagePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
                // Direct path decoding is tried first; when there is no path or it fails to
                // decode, the image is read through the content stream.
                pickedBitmap = imagePath != null ? BitmapFactory.decodeFile(imagePath) : null;
                if (pickedBitmap == null) {
                    try (InputStream imageStream = activity.getContentResolver().openInputStream(selectedImage)) {
                        pickedBitmap = BitmapFactory.decodeStream(imageStream);
                    } catch (IOException e) {
                        pickedBitmap = null;
                    }
                }
                // An image that cannot be decoded is dropped without any message.
                if (pickedBitmap == null) {
                    return;
                }
                // Images wider than 1280 px are resized to 600 px wide, keeping their aspect
                // ratio; for example, 4000x3000 becomes 600x450. An image exactly 1280 wide is
                // kept at full size.
                if(pickedBitmap.getWidth() > 1280) {
                    pickedBitmap = BitmapUtils.scaleToWidth(pickedBitmap, 600);
                }
                // The scaled bitmap is what gets encoded and uploaded, so the resize above also
                // limits the upload size.
                String json = AppUtils.encodeBitmapBase64(pickedBitmap);
                lastImageData = json;
                try
                {
                    // The file is copied only to learn its name; an IOException skips adding the
                    // image and only prints the stack trace.
                    File file = new File(copyUriToCache(selectedImage).getPath());
                    // The last piece after the final dot is the extension. For example,
                    // "IMG_01.jpeg" gives ["IMG_01", "jpeg"]; a name with no dot gives the whole
                    // name, which then fails the check.
                    String[] extension = file.getName().split("\\.");

                    //check if extension is image
                    if(!extension[extension.length-1].equalsIgnoreCase("jpeg")
                            && !extension[extension.length-1].equalsIgnoreCase("jpg")
                            && !extension[extension.length-1].equalsIgnoreCase("png")) {
                        AppUtils.showAlert("Only images (e.g. .png, .jpeg, .jpg) are allowed for upload.", activity);
                    } else {
                        // Gallery images carry their file extension as the second field; camera
                        // images carry an empty string. The tag name and code come from the tag
                        // spinner's last selection.
                        CodeEntry attachmentDetails = new CodeEntry(reasonText, String.valueOf(extension[extension.length-1]), lastImageData, 0L, reasonId);
                        attachments.add(attachmentDetails);

                        if(attachments.size() != 0){
                            imageContainer.setVisibility(View.VISIBLE);
                        }
                        imageAdapter.notifyDataSetChanged();
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                }


            } else if (requestCode == cameraRequestCode) {
                // imagePath still holds the temp file from createImageFile, since the gallery
                // branch did not run for this request.
                cameraBitmap = BitmapFactory.decodeFile(imagePath);
                // Photos wider than 1280 px are decoded again from the file through
                // AppUtils.decodeSampledBitmap with 600 by 600 as the requested size.
                if(cameraBitmap.getWidth() > 1280) {
                    cameraBitmap = AppUtils.decodeSampledBitmap(imagePath, 600, 600);
                }

                ExifInterface ei;
                try {
                    ei = new ExifInterface(imagePath);
                    // A photo with no orientation tag reads as ORIENTATION_UNDEFINED and goes to
                    // the default branch, where it is added unrotated.
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                    switch (orientation) {

                        case ExifInterface.ORIENTATION_ROTATE_90:
                            Logger.log("TEST IMAGE", "1");
                            // Each rotation case hands the bitmap to rotateAndAddImage, which both
                            // rotates it and adds the attachment.
                            rotateAndAddImage(cameraBitmap, 90F);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            Logger.log("TEST IMAGE", "2");
                            rotateAndAddImage(cameraBitmap, 180F);

                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            Logger.log("TEST IMAGE", "3");
                            rotateAndAddImage(cameraBitmap, 270F);
                            break;

                        // Normal orientation adds the bitmap as is; this does the same as the
                        // default branch below.
                        case ExifInterface.ORIENTATION_NORMAL:
                            Logger.log("TEST IMAGE", "4");
                            String json = AppUtils.encodeBitmapBase64(cameraBitmap);
                            lastImageData = json;
                            CodeEntry attachmentDetails = new CodeEntry(reasonText, "", lastImageData, 0L, reasonId);
                            attachments.add(attachmentDetails);

                            if(attachments.size() != 0){
                                imageContainer.setVisibility(View.VISIBLE);
                            }
                            imageAdapter.notifyDataSetChanged();
                            break;
                        default:
                            Logger.log("TEST IMAGE", "5");
                            lastImageData = AppUtils.encodeBitmapBase64(cameraBitmap);
                            attachments.add(new CodeEntry(reasonText, "", lastImageData, 0L, reasonId));

                            if(attachments.size() != 0){
                                imageContainer.setVisibility(View.VISIBLE);
                            }
                            imageAdapter.notifyDataSetChanged();
                            break;
                    }
                } catch (IOException e) {
                    // A failure to read the EXIF data is only logged, and the photo is not added.
                    Logger.log("print", "Error on " + DashboardActivity.class.getSimpleName() + e.toString());
                }
            }
        }
    }

    /**
     * Rotates the bitmap, stores the result in pickedBitmap, encodes it and appends it as a camera
     * attachment with an empty extension.
     */
    private void rotateAndAddImage(Bitmap bitmap, Float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotation swaps width and height for 90 and 270 degrees; for example, 600x450 becomes
        // 450x600. The true argument turns on bitmap filtering for a smoother result.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        pickedBitmap = rotatedBitmap;
        lastImageData = AppUtils.encodeBitmapBase64(pickedBitmap);
        CodeEntry attachmentDetails = new CodeEntry(reasonText, "", lastImageData, 0L, reasonId);
        attachments.add(attachmentDetails);

        if(attachments.size() != 0){
            imageContainer.setVisibility(View.VISIBLE);
        }
        imageAdapter.notifyDataSetChanged();
    }

    //Getting the image tag categories
    public void loadSelroLorCategories() {
        ApiRequestBuilder.create(
                AppConfig.mobilePortalUrl + "getloaimagecategory"
        )
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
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
                        final String bodyOfResponse = response.body().string();

                        try {
                            final JSONObject jsObject = new JSONObject(bodyOfResponse);//converts the response string into an object

                            final JSONArray dataObjectArray = jsObject.optJSONArray("data");

                            // The JSON parsing runs on the worker thread; only the arrays, adapter
                            // and spinner are built on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reasonIds = new int[0];
                                    reasonNames = new String[0];

                                    reasonIds = new int[dataObjectArray.length()];
                                    reasonNames = new String[dataObjectArray.length()];

                                    for (int i = 0; i < dataObjectArray.length(); i++) {
                                        JSONObject jsObjectData = dataObjectArray.optJSONObject(i);

                                        reasonIds[i] = jsObjectData.optInt("categcode");
                                        reasonNames[i] = jsObjectData.optString("description");
                                    }

                                    final ArrayAdapter<String> myAdapter =
                                            new ArrayAdapter<String>(activity, R.layout.spinner_simple_item, reasonNames) {
                                                @Override
                                                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                                    View view = super.getDropDownView(position, convertView, parent);
                                                    ((TextView) view).setTextSize(12); //12
                                                    return view;
                                                }

                                                @Override
                                                public View getView(int position, View convertView, ViewGroup parent) {
                                                    View view = super.getView(position, convertView, parent);
                                                    ((TextView) view).setTextSize(12); //12
                                                    return view;
                                                }
                                            };
                                    myAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);

                                    tagSpinner.setAdapter(myAdapter);

                                    tagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // The selection is copied into reasonId and
                                            // reasonText, which every later attachment stores
                                            // until the tag changes.
                                            if(position >= 0) {
                                                reasonId = reasonIds[position];
                                                reasonText = reasonNames[position];
                                            }
                                            // The selected view is recoloured; any exception, for
                                            // example from getResources() once the fragment has
                                            // detached, is ignored.
                                            try
                                            {
                                                ((TextView) view).setTextColor(getResources().getColor(R.color._1dark_gray));
                                            } catch(Exception ex){

                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });

                                    // A "category" value from getArguments() preselects that tag and disables
                                    // the spinner, so every attachment gets it. getPosition gives
                                    // -1 if the value isn't among the loaded names.
                                    if(getArguments().getString("category") != null) {
                                        // If the named category is not in the list, getPosition
                                        // returns -1, yet the spinner is still disabled.
                                        tagSpinner.setSelection(myAdapter.getPosition(getArguments().getString("category")));
                                        tagSpinner.setEnabled(false);
                                    }

                                    activity.hideLoading();
                                }
                            });
                        } catch (JSONException je) {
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

    //Uploading the Images to the Server
    public void uploadSelroLor(int loaCode, String base64, int categCode, String extension) {
        activity.showLoadingMessage();

        // The form carries the LOA code, the base64 image, the posting user's number and name, and
        // the tag code.
        final FormBody reqBody =
                new FormBody.Builder()
                        .add("loacode", String.valueOf(loaCode))
                        .add("base64", base64)
                        .add("postedby", String.valueOf(AppState.profile.userNo))
                        .add("postedbyuser", AppState.profile.userName)
                        .add("categcode", String.valueOf(categCode))
                        .build();


        ApiRequestBuilder.create(
                AppConfig.mobilePortalUrl + "insertrequestloaimage/members"
        )
                .postBody(reqBody)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException exception) {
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

                        Logger.log("print", "image: " + responseBody);

                        try {
                            final JSONObject jsObject = new JSONObject(responseBody);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each successful reply adds one to uploadCount. For three
                                    // attachments, the third success makes the count 3, equal to
                                    // attachments.size(), so the counter resets to 0 and the
                                    // success panel appears.
                                    if(responseBody.contains("success")) {
                                        String imageUrl = AppUtils.decryptWithKey("imageurl", jsObject.optString("data"));
                                        uploadCount++;
                                        Logger.log("print", "updatectr: "+uploadCount);
                                        if(attachments.size() == uploadCount) {
                                            uploadCount = 0;

                                            activity.hideLoading();

                                            successPanel.setVisibility(View.VISIBLE);

                                        }
                                    } else if(responseBody.contains("message")){
                                        if(jsObject.optString("message").contains("error"))
                                        {
                                            activity.hideLoading();
                                            AppUtils.showAlert(jsObject.optString("message"), activity);
                                        }
                                        else if(jsObject.optString("message").contains("Authorization"))
                                        {
                                            activity.hideLoading();
                                            AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                                        }
                                        else
                                        {
                                            activity.hideLoading();
                                            AppUtils.showAlert(jsObject.optString("message"), activity);
                                        }
                                    } else {
                                        activity.hideLoading();
                                    }
                                }
                            });
                        } catch (JSONException je) {
                            // A reply that is not JSON hides the loading message and shows the
                            // connection alert, just as a network failure does.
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

}
