package app.loa.request;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.claims.CodeEntry;
import app.config.AppState;
import app.config2.AppConfig;
import app.data.MemberInfo;
import app.selrolor.AttachmentAdapter;
import app.selrolor.DependentsChooserAdapter;
import app.util.ApiRequestBuilder;
import app.util.BitmapUtils;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.StringUtils;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

/**
 * Screen 15: a new LOA request at the provider chosen on screens 12 to 14 (arguments providercode,
 * providername). The request is for the member or a dependent, on a date, for a reason and a chief
 * complaint; lab reasons need supporting images, which are uploaded once the request exists. Back
 * returns to the provider choice (12); after the success panel the LOA list (11) opens.
 */
public class LoaRequestFragment extends Fragment implements View.OnClickListener, Checkable {

    private final int galleryRequestCode = 1;
    private final int cameraRequestCode = 2;
    private final int permissionRequestCode = 111;

    private View rootView;
    private DashboardActivity activity;

    private ImageView backButton, viewerImage;
    private TextView hospitalField, visitDate, submitButton, okButton;
    private TextView galleryButton, takePhotoButton, cancelButton;
    public TextView txtLOAFor;
    public ConstraintLayout containerDependents;
    private ConstraintLayout uploadContainer, chooserContainer, imageViewer, successPanel;
    private LinearLayout imageContainer;
    private RecyclerView dependentList, imageList;
    private Spinner reasonSpinner, tagSpinner;
    private EditText searchComplaint, otherComplaintField;
    private ListView complaintList;

    /** The images to upload; AttachmentAdapter shows this same list and removes from it. */
    public ArrayList<CodeEntry> uploadedImages;
    private AttachmentAdapter attachmentAdapter;
    private ArrayAdapter<String> complaintAdapter;

    /** The patient: the member's own code or the chosen dependent's. */
    public int memberCode = 0;
    private int providerCode;
    private String providerName;

    private int loaConcernNo;
    private String[] reasonDescriptions = new String[0];
    private int[] reasonCodes = new int[0];
    private String[] complaintNames = new String[0];
    private int[] complaintIds = new int[0];
    private String[] tagNames = new String[0];
    private int[] tagCodes = new int[0];
    private int tagCode;
    private String tagName = "";
    private int uploadCount = 0;
    private final Calendar calendar = Calendar.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_loa_request_new, container, false);
        bindViews();
        loadArguments();
        loadDependents();
        loadReasons();
        loadChiefComplaints();
        return rootView;
    }

    protected void bindViews() {
        activity = (DashboardActivity) getActivity();
        ApiRequestBuilder.setAppContext(activity);

        backButton = rootView.findViewById(R.id.imgBack);
        hospitalField = rootView.findViewById(R.id.txtHospitalClinic);
        txtLOAFor = rootView.findViewById(R.id.txtLOAFor);
        containerDependents = rootView.findViewById(R.id.containerDependents);
        dependentList = rootView.findViewById(R.id.recyclerViewDependent);
        visitDate = rootView.findViewById(R.id.txtDateOfVisit);
        reasonSpinner = rootView.findViewById(R.id.spinnerReasonForRequest);
        searchComplaint = rootView.findViewById(R.id.txtSearchComplaint);
        complaintList = rootView.findViewById(R.id.listView);
        otherComplaintField = rootView.findViewById(R.id.txtChiefComplaint);
        uploadContainer = rootView.findViewById(R.id.containerUploadAFile);
        tagSpinner = rootView.findViewById(R.id.spinnerTag2);
        imageContainer = rootView.findViewById(R.id.containerImages);
        imageList = rootView.findViewById(R.id.recyclerView);
        chooserContainer = rootView.findViewById(R.id.containerSetupChooser);
        galleryButton = rootView.findViewById(R.id.txtGallery);
        takePhotoButton = rootView.findViewById(R.id.txtTakePhoto);
        cancelButton = rootView.findViewById(R.id.txtCancel);
        imageViewer = rootView.findViewById(R.id.containerViewImage);
        viewerImage = rootView.findViewById(R.id.imgViewImage);
        submitButton = rootView.findViewById(R.id.txtSubmit);
        successPanel = rootView.findViewById(R.id.containerSuccess);
        okButton = rootView.findViewById(R.id.txtOk);

        uploadedImages = new ArrayList<>();
        attachmentAdapter = new AttachmentAdapter(uploadedImages, this, activity);
        imageList.setLayoutManager(new LinearLayoutManager(activity));
        imageList.setAdapter(attachmentAdapter);

        for (View view : new View[]{backButton, txtLOAFor, containerDependents, visitDate, hospitalField, uploadContainer,
                galleryButton, takePhotoButton, cancelButton, imageViewer, submitButton, okButton}) {
            view.setOnClickListener(this);
        }

        searchComplaint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (complaintAdapter == null || s.toString().trim().isEmpty()) {
                    complaintList.setVisibility(View.GONE);
                } else {
                    complaintAdapter.getFilter().filter(s);
                    complaintList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The provider comes from the hospital adapters; the request starts for the member, today.
     */
    protected void loadArguments() {
        providerCode = getArguments().getInt("providercode");
        providerName = getArguments().getString("providername", "");
        hospitalField.setText(AppUtils.formatValue("providername", providerName.trim()));
        memberCode = AppState.profile.memberCode;
        txtLOAFor.setText("Me");
        visitDate.setText(new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(calendar.getTime()));
    }

    /** The member's dependents, from the local store, for the "LOA for" chooser. */
    protected void loadDependents() {
        RealmResults<MemberInfo> dependents = Realm.getDefaultInstance().where(MemberInfo.class)
                .equalTo("sourceCode", AppState.memberInfo.memberCode).findAll();
        dependentList.setLayoutManager(new LinearLayoutManager(activity));
        dependentList.setAdapter(new DependentsChooserAdapter(dependents, LoaRequestFragment.this));
    }

    /** GET on the portal with the member's token; the JSON body goes to onSuccess on the UI thread. */
    private void getJson(final String path, final JsonHandler onSuccess) {
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + path).startRequest()
                .replaceAuthHeader(AppState.authToken.token).enqueue(new ResponseCallback(path, onSuccess));
    }

    interface JsonHandler {
        void handle(JSONObject json);
    }

    /**
     * Shared handling of the portal's envelope: "success" in the body hands the JSON on; a message
     * or status_code is shown, and a denied authorization returns to the landing screen.
     */
    private class ResponseCallback implements Callback {
        private final String path;
        private final JsonHandler onSuccess;

        ResponseCallback(String path, JsonHandler onSuccess) {
            this.path = path;
            this.onSuccess = onSuccess;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    activity.hideLoading();
                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            final String body = response.body().string();
            Logger.log("print", path + ": " + body);
            try {
                final JSONObject json = new JSONObject(body);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (body.contains("success")) {
                            onSuccess.handle(json);
                        } else {
                            activity.hideLoading();
                            if (json.optString("message").contains("Authorization")) {
                                AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                            } else if (json.optJSONObject("status_code") != null) {
                                AppUtils.showAlert(json.optJSONObject("status_code").optString("reason"), activity);
                            } else {
                                AppUtils.showAlert(json.optString("message"), activity);
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                    }
                });
            }
        }
    }

    /** The reasons for a request (getrequestloaconcern); a lab reason shows the upload area, "others" the free text. */
    protected void loadReasons() {
        getJson("getrequestloaconcern", new JsonHandler() {
            @Override
            public void handle(JSONObject json) {
                JSONArray data = json.optJSONArray("data");
                reasonCodes = new int[data.length()];
                reasonDescriptions = new String[data.length()];
                for (int i = 0; i < data.length(); i++) {
                    reasonCodes[i] = data.optJSONObject(i).optInt("categcode");
                    reasonDescriptions[i] = data.optJSONObject(i).optString("description");
                }
                ArrayAdapter<String> reasonAdapter = new ArrayAdapter<>(activity, R.layout.spinner_simple_item, reasonDescriptions);
                reasonAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                reasonSpinner.setAdapter(reasonAdapter);
                reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        loaConcernNo = reasonCodes[position];
                        if (isLabReason(reasonDescriptions[position])) {
                            uploadContainer.setVisibility(View.VISIBLE);
                            tagSpinner.setVisibility(View.VISIBLE);
                            loadImageCategories();
                        } else {
                            uploadContainer.setVisibility(View.GONE);
                            tagSpinner.setVisibility(View.GONE);
                            uploadedImages.clear();
                            attachmentAdapter.notifyDataSetChanged();
                            hideImageList();
                        }
                        boolean others = reasonDescriptions[position].equalsIgnoreCase("others");
                        otherComplaintField.setVisibility(others ? View.VISIBLE : View.GONE);
                        searchComplaint.setVisibility(others ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                activity.hideLoading();
            }
        });
    }

    private static boolean isLabReason(String reason) {
        return reason.equalsIgnoreCase("LAB AND DIAGNOSTICS") || reason.equalsIgnoreCase("LABORATORY EXAM/DIAGNOSTICS");
    }

    /** The chief complaints to search (search/maswebicdcommonnames). */
    protected void loadChiefComplaints() {
        getJson("search/maswebicdcommonnames?pageno=1&rowctr=0", new JsonHandler() {
            @Override
            public void handle(JSONObject json) {
                JSONArray data = json.optJSONArray("data");
                complaintIds = new int[data.length()];
                complaintNames = new String[data.length()];
                for (int i = 0; i < data.length(); i++) {
                    complaintIds[i] = data.optJSONObject(i).optInt("defaulticdno");
                    complaintNames[i] = StringUtils.toTitleCase(data.optJSONObject(i).optString("commonname"));
                }
                complaintAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, complaintNames);
                complaintList.setAdapter(complaintAdapter);
                complaintList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        searchComplaint.setText(complaintAdapter.getItem(position));
                        complaintList.setVisibility(View.GONE);
                    }
                });
                activity.hideLoading();
            }
        });
    }

    /** The tags an image can carry (getloaimagecategory). */
    protected void loadImageCategories() {
        getJson("getloaimagecategory", new JsonHandler() {
            @Override
            public void handle(JSONObject json) {
                JSONArray data = json.optJSONArray("data");
                tagCodes = new int[data.length()];
                tagNames = new String[data.length()];
                for (int i = 0; i < data.length(); i++) {
                    tagCodes[i] = data.optJSONObject(i).optInt("categcode");
                    tagNames[i] = data.optJSONObject(i).optString("description");
                }
                ArrayAdapter<String> tagAdapter = new ArrayAdapter<>(activity, R.layout.spinner_simple_item, tagNames);
                tagAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                tagSpinner.setAdapter(tagAdapter);
                tagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        tagCode = tagCodes[position];
                        tagName = tagNames[position];
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                activity.hideLoading();
            }
        });
    }

    public void hideImageList() {
        imageContainer.setVisibility(View.GONE);
    }

    public void showPreviewImage(Bitmap bitmap) {
        viewerImage.setImageBitmap(bitmap);
        imageViewer.setVisibility(View.VISIBLE);
    }

    /** The complaint's ICD number when the text names a loaded complaint, else 0. */
    private int selectedIcdNo() {
        String text = searchComplaint.getText().toString().trim();
        for (int i = 0; i < complaintNames.length; i++) {
            if (complaintNames[i].equalsIgnoreCase(text)) {
                return complaintIds[i];
            }
        }
        return 0;
    }

    /**
     * Creates the request; a complaint that names no loaded one, or the "others" text, goes as
     * otherdiagnosis. With images to send, each is uploaded under the new LOA code.
     */
    public void submitLoaRequest() {
        boolean others = reasonSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("others");
        int icdNo = others ? 0 : selectedIcdNo();
        String otherDiagnosis = others ? otherComplaintField.getText().toString().trim()
                : (icdNo == 0 ? searchComplaint.getText().toString().trim() : "");
        FormBody body = new FormBody.Builder()
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("membercode", String.valueOf(memberCode))
                .add("providercode", String.valueOf(providerCode))
                .add("dateavailed", visitDate.getText().toString())
                .add("loaconcernno", String.valueOf(loaConcernNo))
                .add("icdno", icdNo == 0 ? "" : String.valueOf(icdNo))
                .add("otherdiagnosis", otherDiagnosis)
                .build();
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "insertrequestloa/members").postBody(body)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new ResponseCallback("insertrequestloa/members", new JsonHandler() {
                    @Override
                    public void handle(JSONObject json) {
                        int loaCode = json.optJSONObject("data").optInt("loacode");
                        if (AppConfig.imageUploadEnabled && !uploadedImages.isEmpty()) {
                            uploadCount = 0;
                            for (CodeEntry image : uploadedImages) {
                                uploadImage(loaCode, image);
                            }
                        } else {
                            activity.hideLoading();
                            successPanel.setVisibility(View.VISIBLE);
                        }
                    }
                }));
    }

    /** Posts one image; the success panel shows once every image is in. */
    private void uploadImage(int loaCode, CodeEntry image) {
        FormBody body = new FormBody.Builder()
                .add("loacode", String.valueOf(loaCode))
                .add("base64", image.getBase64())
                .add("postedby", String.valueOf(AppState.profile.userNo))
                .add("postedbyuser", AppState.profile.userName)
                .add("categcode", String.valueOf(image.getCategoryCode()))
                .build();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "insertrequestloaimage/members").postBody(body)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new ResponseCallback("insertrequestloaimage/members", new JsonHandler() {
                    @Override
                    public void handle(JSONObject json) {
                        uploadCount++;
                        if (uploadCount == uploadedImages.size()) {
                            activity.hideLoading();
                            successPanel.setVisibility(View.VISIBLE);
                        }
                    }
                }));
    }

    /** Adds a picked or taken image (wider than 1280 px: scaled to 600 px wide, as the other LOA forms do). */
    private void addImage(Bitmap bitmap, String extension) {
        if (bitmap.getWidth() > 1280) {
            bitmap = BitmapUtils.scaleToWidth(bitmap, 600);
        }
        uploadedImages.add(new CodeEntry(tagName, extension, AppUtils.encodeBitmapBase64(bitmap), 0L, tagCode));
        imageContainer.setVisibility(View.VISIBLE);
        attachmentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == galleryRequestCode && data.getData() != null) {
            Uri uri = data.getData();
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
            if (extension == null || !(extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png"))) {
                AppUtils.showAlert("Only images (e.g. .png, .jpeg, .jpg) are allowed for upload.", activity);
                return;
            }
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    addImage(bitmap, extension);
                }
            } catch (IOException e) {
                Logger.log("print", "image: " + e);
            }
        } else if (requestCode == cameraRequestCode && data.getExtras() != null) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            if (bitmap != null) {
                addImage(bitmap, "");
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgBack) {
            activity.openScreen(12, null);
        } else if (id == R.id.txtLOAFor) {
            containerDependents.setVisibility(View.VISIBLE);
        } else if (id == R.id.containerDependents) {
            containerDependents.setVisibility(View.GONE);
        } else if (id == R.id.txtHospitalClinic) {
            activity.openScreen(12, null);
        } else if (id == R.id.txtDateOfVisit) {
            DatePickerDialog picker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    calendar.set(year, month, day);
                    visitDate.setText(new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(calendar.getTime()));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // As in the change form: from today up to about six and a half days ahead.
            picker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            picker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000 + 560441000);
            picker.show();
        } else if (id == R.id.containerUploadAFile) {
            chooserContainer.setVisibility(View.VISIBLE);
        } else if (id == R.id.txtGallery) {
            chooserContainer.setVisibility(View.GONE);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, galleryRequestCode);
        } else if (id == R.id.txtTakePhoto) {
            chooserContainer.setVisibility(View.GONE);
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
            } else {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraRequestCode);
            }
        } else if (id == R.id.txtCancel) {
            chooserContainer.setVisibility(View.GONE);
        } else if (id == R.id.containerViewImage) {
            imageViewer.setVisibility(View.GONE);
        } else if (id == R.id.txtSubmit) {
            if (reasonSpinner.getSelectedItem() == null) {
                AppUtils.showAlert("Kindly select the reason for your request.", activity);
            } else if ((reasonSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("others")
                    ? otherComplaintField : searchComplaint).getText().toString().trim().isEmpty()) {
                AppUtils.showAlert("Kindly specify your Chief Complaint.", activity);
            } else if (isLabReason(reasonSpinner.getSelectedItem().toString().trim()) && uploadedImages.isEmpty()) {
                AppUtils.showAlert("Please attach supporting documents.", activity);
            } else {
                submitLoaRequest();
            }
        } else if (id == R.id.txtOk) {
            successPanel.setVisibility(View.GONE);
            activity.openScreen(11, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraRequestCode);
        }
    }

    @Override
    public boolean isChecked() {
        activity.openScreen(12, null);
        return true;
    }
}
