/*
 * Drives a four-step reimbursement claim form: claim details, chief-complaint attachments,
 * official receipts with amount breakdowns and receipt files, then a summary with submit. Each
 * step is a container whose visibility is toggled, and a row of step indicators shrinks or widens
 * to show progress. Form data that must survive leaving and reopening the screen sits in
 * DashboardData's static lists and fields, which this fragment reads in initFormData and writes
 * before opening the provider screen. On creation a chained load runs in order (complaint codes,
 * then upload categories, then benefit plans), each call started from the previous one's success
 * handler on the UI thread. Picked files come back through onActivityResult and are routed by
 * pendingUploadType either to the current receipt's file list or to the pending chief-complaint
 * upload.
 */
package app.attachment.image;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.BillingItemAdapter;
import app.adapters.DependentChooserAdapter;
import app.adapters.ImageAdapter;
import app.adapters.OrRecordAdapter;
import app.adapters.PaymentImageAdapter;

import app.claims.BenefitPlan;
import app.claims.BillingItem;
import app.claims.Claim;
import app.claims.CodeEntry;
import app.claims.IcdCode;
import app.claims.Reminder;

import app.config.AppState;
import app.config.BillingGroup;
import app.config.DashboardData;
import app.config.GlobalState;

import app.config2.AppConfig;

import app.data.MemberInfo;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.Checkable;
import app.util.ListViewHelper;
import app.util.ResizeAnimation;
import app.util.StringUtils;

import androidx.browser.customtabs.CustomTabsIntent;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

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

import com.google.android.gms.common.util.IOUtils;

/**
 * Implements Checkable so an outside caller can step the form back one level through isChecked,
 * and handles every tap through the single onClick switch.
 */
public class ReimbursementCreateFragment extends Fragment implements View.OnClickListener, Checkable {
    private ImageView imageBack;
    private TextView submitText;
    public ConstraintLayout dependentsContainer;
    private RecyclerView dependentsRecyclerView;
    private DependentChooserAdapter dependentAdapter;
    private TextView infoLabel;
    private LinearLayout imagesContainer;
    private RecyclerView listRecyclerView;
    private LinearLayout noRecordsContainer;
    private ImageView questionImage;
    private ConstraintLayout bubbleContainer;
    private ConstraintLayout firstBubble;
    private ConstraintLayout secondBubble;
    ListView complaintListView;
    private View rootView;
    private DashboardActivity dashboardActivity;
    /**
     * Shared by both date pickers: it seeds each dialog's starting date, receives the picked day
     * in onDateSet, and is moved back 120 days whenever a picker opens.
     */
    private Calendar calendar = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener dateSetListener;
    public TextView reimbursementForInput;
    private EditText dateTransactedInput;
    private ConstraintLayout uploadFileContainer;
    /**
     * Parallel to categoryCodes and to the tagSpinner rows; index 0 is the "Select" placeholder,
     * whose code is -1.
     */
    private String[] categoryDescriptions;
    private int[] categoryCodes;
    /**
     * Starts from the "providercode" argument and is replaced by DashboardData's provider code
     * whenever that value is non-zero.
     */
    private int providerCode;
    private String providerName;
    private EditText hospitalInput;

    private Spinner benefitSpinner;
    /**
     * Overwritten by addBreakdownItem with the plan code of the breakdown row added most recently,
     * and sent as "plancode" on submit.
     */
    int planCode = 0;

    /**
     * Parsed from the complaint-code response; its common names fill complaintAdapter, which
     * filters the drop-down list under the search box.
     */
    private ArrayList<IcdCode> complaintList;
    ArrayAdapter<String> complaintAdapter;
    /**
     * complaintNames and complaintCodes are parallel arrays with one slot more than the response
     * has rows; resolveSelectedIcd matches text against the names to get a code.
     */
    private String[] complaintNames;
    private int[] complaintCodes;

    /**
     * Starts as the profile's member code; initFormData swaps in DashboardData's saved member when
     * one is stored, and it is public so other code can set it.
     */
    public int memberCode = 0;
    // Add OR
    private TextView goToImageText;
    private TextView goToOrText;
    private EditText orNumberInput;
    private EditText orDateInput;
    private LinearLayout orImagesContainer;
    private RecyclerView orFilesRecyclerView;
    private PaymentImageAdapter orImagesAdapter;
    private TextView submitOrText;
    private TextView addAmountText;
    private ImageView closeImage;
    private Spinner descriptionSpinner;
    private int spareCount = 0;
    /**
     * Two-state counter for the help bubble: 0 shows the first bubble, 1 shows the second, and a
     * further tap closes both.
     */
    private int bubbleStep = 0;
    private ImageView stepImage1;
    private ImageView stepImage2;
    private ImageView stepImage3;
    private ImageView stepImage4;
    private LinearLayout stepLayout1;
    private LinearLayout stepLayout2;
    private LinearLayout stepLayout3;
    private LinearLayout stepLayout4;
    private TextView totalAmountLabel;
    private ConstraintLayout successContainer;
    private Button successOkButton;
    private ConstraintLayout disclaimerContainer;
    private Button disclaimerOkButton;
    private LinearLayout bulletsContainer;
    private TextView disclaimerLabel;
    private EditText orAmountInput;
    private ScrollView orScrollView;
    private ScrollView summaryScrollView;
    private ScrollView addImageScrollView;
    private ScrollView addOrScrollView;
    private TextView saveBreakdownText;
    private TextView submitImageText;
    private ConstraintLayout addAmountContainer;
    private ImageView closeAddImageButton;
    private TextView summaryDateText;
    private TextView summaryHospitalText;
    private TextView summaryForText;
    private TextView summaryAmountText;
    private TextView summaryComplaintText;
    private TextView summaryBenefitText;
    private TextView summaryFilesText;
    private TextView summaryReceiptsText;
    public TextView pleaseAttachLabel;


    /**
     * Set from categoryCodes when a tag is picked; it stays -1 while the "Select" row is chosen.
     */
    private int selectedCategoryCode;
    private TextView successMessageLabel;
    CardView complaintSearchCard;
    EditText complaintSearchInput;
    ImageView deleteImage;
    CardView complaintCard;
    private ConstraintLayout orScrollContainer;
    private ConstraintLayout addImageContainer;
    /**
     * 0 means no receipt form is open, 1 means a new receipt is being added, 2 means the receipt
     * at editIndex is being edited; the file-list methods choose their data source from it.
     */
    private int addEditMode = 0;
    private TextView uploadFileText;
    private Spinner tagSpinner;
    private ImageView selectedImage;
    private RecyclerView breakdownRecyclerView;
    private BillingItemAdapter breakdownAdapter;
    private CardView orListCard;
    private LinearLayout orContainer;
    private RecyclerView orRecyclerView;
    private ImageView addOrImage;
    private ScrollView dashboardScrollView;
    private ConstraintLayout viewImageContainer;
    private ImageView viewImage;
    private ImageView closeBreakdownImage;
    ArrayAdapter<String> descriptionAdapter;
    private TextView goToSummaryText;
    private ConstraintLayout addOrContainer;
    private EditText otherComplaintInput;
    /**
     * Tells the shared dateSetListener which field gets the picked date: true writes the O.R.
     * date, false writes the transaction date and reloads benefit plans.
     */
    private Boolean isOrDatePicker = false;

    private TextView otherComplaintLabel;
    /**
     * Filled by loadBenefitPlans; descriptionSpinner row n corresponds to benefitPlans index n-1
     * because row 0 is "Select".
     */
    private ArrayList<BenefitPlan> benefitPlans;
    /**
     * From the "fromImages" argument; when true, refreshSubmittedList skips straight to the
     * attachments step.
     */
    private Boolean cameFromImages = false;
    /**
     * 60 × 1024 × 1024 = 62,914,560 bytes, the cap on the combined size of the files that
     * getTotalAttachmentSize counts plus the file being added.
     */
    private long maxAttachmentBytes = 60 * 1024 * 1024;


    /**
     * Set by openFilePicker to "OR" or "Chief" before the picker opens; onActivityResult reads it
     * to decide where the picked file goes.
     */
    private String pendingUploadType = "";
    /**
     * Set from the "data" field of the save response and matched later against each claim's
     * sendImageCode to find the claim that was just submitted.
     */
    private int reimbursementId;
    private CheckBox termsCheckBox;

    // Blocks repeated navigation taps for half a second.
    private void debounceNavigation() {
        navigationLocked = true;
        // The Handler attaches to the calling thread's looper; the callers here are click and back
        // handlers, so the unlock runs on the main thread 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                navigationLocked = false;
            }
        }, 500);
    }

    /**
     * Validates the open receipt form and then either replaces the receipt being edited (mode 2)
     * or appends a new one; checks run in order and only the first failure is shown.
     */
    private void validateOrEntry() {
        if (orNumberInput.getText().toString().isEmpty()) {
            AppUtils.showMessage("Kindly specify your O.R. Number.", dashboardActivity);
        } else if (orDateInput.getText().toString().isEmpty()) {
            AppUtils.showMessage("Kindly specify your O.R. Date.", dashboardActivity);
        } else {
            if (addEditMode == 2) {
                // In edit mode the amount and file checks read the stored receipt at editIndex
                // instead of the working lists.
                if (DashboardData.getOfficialReceipts().get(editIndex).getFees().size() < 1) {
                    AppUtils.showMessage("Please add OR Amount.", dashboardActivity);
                } else if (DashboardData.getOfficialReceipts().get(editIndex).getDetails().size() < 1) {
                    AppUtils.showMessage("Please upload an O.R. File.", dashboardActivity);
                } else {
                    // A breakdown label such as "Diagnostic Test" uppercases to contain
                    // "DIAGNOSTIC" and sets the flag, as does one with " LAB " between spaces;
                    // "Laboratory" alone matches neither.
                    Boolean isLongRequired = false;
                    for (BillingItem o : DashboardData.getBreakdownItems()) {
                        if (o.getLabel().toUpperCase().contains("DIAGNOSTIC") || o.getLabel().toUpperCase().contains(" LAB ")) {
                            isLongRequired = true;
                            break;
                        }
                    }
                    // With the flag set, one file is not enough: the receipt needs at least two,
                    // the O.R. and the laboratory request.
                    if (DashboardData.getOfficialReceipts().get(editIndex).getDetails().size() < 2 && isLongRequired) {
                        AppUtils.showMessage("Kindly upload OR and Laboratory request.", dashboardActivity);
                    } else {
                        updateOrEntry();
                    }
                }
            } else {
                // In add mode the working lists are checked, since the receipt does not exist yet;
                // addOrToList copies them into a new BillingGroup.
                if (DashboardData.getBreakdownItems().size() < 1) {
                    AppUtils.showMessage("Please add OR Amount.", dashboardActivity);
                } else if (DashboardData.getOrFiles().size() < 1) {
                    AppUtils.showMessage("Please upload an O.R. File.", dashboardActivity);
                } else {
                    Boolean isLongRequired = false;
                    for (BillingItem o : DashboardData.getBreakdownItems()) {
                        if (o.getLabel().toUpperCase().contains("DIAGNOSTIC") || o.getLabel().toUpperCase().contains(" LAB ")) {
                            isLongRequired = true;
                            break;
                        }
                    }
                    if (DashboardData.getOrFiles().size() < 2 && isLongRequired) {
                        AppUtils.showMessage("Kindly upload OR and Laboratory request.", dashboardActivity);
                    } else {
                        addOrToList();
                    }
                }
            }
        }
    }

    /**
     * Rotates about the origin with bilinear filtering and returns the Base64 of the rotated copy;
     * a 90° turn of a 1280×960 image gives 960×1280.
     */
    private String rotateImageToBase64(Bitmap bitmap, Float value) {
        Matrix matrix = new Matrix();
        matrix.postRotate(value);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        String base64 = BitmapUtils.toBase64(rotatedBitmap);

        return base64;
    }

    /**
     * Clears the pending chief-complaint upload and hides the preview; the label goes back to
     * "Next", so the next submit tap opens the picker instead of adding.
     */
    private void resetUploadForm() {
        submitImageText.setText("Next");
        pendingImageBase64 = null;
        pendingImageName = "";
        pendingImageExtension = "";
        pendingImageSize = 0;
        selectedImage.setImageBitmap(null);
        selectedImage.setVisibility(View.GONE);
        tagSpinner.setSelection(0);
    }

    /**
     * Handles one back step, testing the innermost open layer first: amount overlay, summary,
     * receipt form, receipt list, attachments step, and only then leaving the screen. It always
     * returns true.
     */
    @Override
    public boolean isChecked() {
        // Closing the amount overlay is not debounced, since it moves between no steps.
        if (addAmountContainer.getVisibility() == View.VISIBLE) {
            addAmountContainer.setVisibility(View.GONE);
            orAmountInput.setText("");
            descriptionSpinner.setSelection(0);
        } else if (summaryScrollView.getVisibility() == View.VISIBLE) {
            // Step changes run only while navigationLocked is false and then lock it for 500 ms,
            // so a double tap cannot go back two steps.
            if (!navigationLocked) {
                debounceNavigation();
                stepImage3.setImageResource(R.drawable.step_pending);
                shrinkStepIndicator(stepLayout4);
                // The step being left shrinks to a 6 dp dot while the step being returned to
                // widens to 36 dp, so only one indicator stays wide.
                animateStepExpand(stepLayout3);

                summaryScrollView.setVisibility(View.GONE);
                orScrollContainer.setVisibility(View.VISIBLE);
            }
        } else if (addOrContainer.getVisibility() == View.VISIBLE) {
            if (!navigationLocked) {
                debounceNavigation();
                // Rebuilds the receipt list before showing it so an edit made in the closing form
                // appears.
                refreshOrList();
                addOrContainer.setVisibility(View.GONE);
                orScrollContainer.setVisibility(View.VISIBLE);
                addEditMode = 0;
            }
        } else if (orScrollContainer.getVisibility() == View.VISIBLE) {
            if (!navigationLocked) {
                debounceNavigation();
                shrinkStepIndicator(stepLayout3);
                animateStepExpand(stepLayout2);
                stepImage2.setImageResource(R.drawable.step_pending);
                orScrollContainer.setVisibility(View.GONE);
                addImageScrollView.setVisibility(View.VISIBLE);
            }
        } else if (addImageScrollView.getVisibility() == View.VISIBLE) {
            if (!navigationLocked) {
                debounceNavigation();
                shrinkStepIndicator(stepLayout2);
                animateStepExpand(stepLayout1);
                stepImage1.setImageResource(R.drawable.step_pending);
                addImageScrollView.setVisibility(View.GONE);
                dashboardScrollView.setVisibility(View.VISIBLE);
            }
        } else {
            // With no inner layer open, the back action leaves the form by opening screen 19 on
            // the activity.
            dashboardActivity.openScreen(19, null);
        }

        return true;
    }


    /**
     * Sums every breakdown row's amount into the total label; with no rows the total is 0.
     */
    public void updateTotalAmount() {
        double total = 0;
        for (int i = 0; i < DashboardData.getBreakdownItems().size(); i++) {
            total = total + DashboardData.getBreakdownItems().get(i).getAmount();
        }
        totalAmountLabel.setText(AppUtils.formatAmount(total));
    }

    /**
     * Shows a full-screen preview of the bitmap; tapping the preview container hides it again in
     * onClick.
     */
    public void showViewImage(Bitmap imageBitmap) {
        viewImage.setImageBitmap(imageBitmap);
        viewImageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the file picked for the chief-complaint step until the user confirms with the submit
     * button; the base64 being null or blank means nothing is pending.
     */
    String pendingImageBase64 = null;
    String pendingImageName = "";
    String pendingImageExtension = "";
    long pendingImageSize = 0;

    /**
     * The new Reminder takes the current tagSpinner label and selectedCategoryCode, so it must be
     * called while the tag the user chose is still selected.
     */
    public void addAttachmentItem(String base64, String extension, long size) {
        dashboardActivity.showLoading();
        DashboardData.getAttachments().add(new Reminder(base64, tagSpinner.getSelectedItem().toString(), selectedCategoryCode, extension, size));
        dashboardActivity.hideLoading();
        refreshSubmittedList();
    }

    /**
     * Index into DashboardData's receipt list for the receipt being edited; it only has meaning
     * while addEditMode is 2.
     */
    private int editIndex = 0;

    /**
     * editIndex and addEditMode are set before refreshAttachmentList because that method reads
     * both to bind the receipt's own file list.
     */
    public void editOrEntry(int position) {
        editIndex = position;
        addEditMode = 2;
        refreshAttachmentList();
        orNumberInput.setText(DashboardData.getOfficialReceipts().get(position).getOrNumber());
        orDateInput.setText(DashboardData.getOfficialReceipts().get(position).getOrDate());
        dashboardScrollView.setVisibility(View.GONE);
        addOrContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Fetches the benefit descriptions for the chosen claim type, member and transaction date and
     * loads them into descriptionSpinner, with "Select" at row 0.
     */
    public void loadBenefitPlans() {
        dashboardActivity.showLoading();
        // Spinner row 1 ("In-Patient") maps to claim type 2; rows 0 and 2 map to 1.
        int benefitType;
        if (benefitSpinner.getSelectedItemPosition() == 1) {
            benefitType = 2;
        } else {
            benefitType = 1;
        }

        Logger.log("print", "members/reimbursementpayment/category?" +
                "userno=" + AppState.profile.userNo +
                "&claimtype=" + benefitType +
                "&membercode=" + AppState.profile.memberCode +
                "&ordate=" + dateTransactedInput.getText().toString());

        // The transaction date is sent exactly as shown in the field, so the list depends on which
        // date was picked; onDateSet calls this method again after each change.
        ApiRequestBuilder.create(AppConfig.baseUrl + "members/reimbursementpayment/category?" +
                "userno=" + AppState.profile.userNo +
                "&claimtype=" + benefitType +
                "&membercode=" + AppState.profile.memberCode +
                "&ordate=" + dateTransactedInput.getText().toString())
                .get()
                .authorization(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showMessageRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // OkHttp runs this callback on a background thread, so the body is read
                        // and parsed here and all view work is posted with runOnUiThread.
                        String responseBody = response.body().string();
                        Logger.log("print", "members/reimbursementpayment/category: " + responseBody);
                        try {
                            JSONObject responseJson = new JSONObject(responseBody);
                            JSONArray dataArray = responseJson.getJSONArray("data");
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Assigning benefitPlans and rebuilding the adapter together
                                    // on the UI thread keeps spinner rows and list indices in step
                                    // for addBreakdownItem.
                                    benefitPlans = BenefitPlan.parseList(dataArray);
                                    ArrayList<String> descriptionNames = new ArrayList<String>();
                                    descriptionNames.add("Select");
                                    for (int x = 0; x < benefitPlans.size(); x++) {
                                        descriptionNames.add(benefitPlans.get(x).getDescription());
                                    }


                                    // Both the closed spinner and its drop-down rows get 12sp
                                    // text.
                                    descriptionAdapter = new ArrayAdapter<String>(dashboardActivity,
                                            R.layout.spinner_simple_item, descriptionNames) {

                                        @Override
                                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                            View view = super.getDropDownView(position, convertView, parent);
                                            TextView tv = (TextView) view;
                                            tv.setTextSize(12f);
                                            return view;
                                        }

                                        @Override
                                        public View getView(int position, View convertView, ViewGroup parent) {
                                            View view = super.getView(position, convertView, parent);
                                            TextView tv = (TextView) view;
                                            tv.setTextSize(12f);
                                            return view;
                                        }
                                    };


                                    descriptionAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                                    descriptionSpinner.setAdapter(descriptionAdapter);
                                    descriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });

                                    // A fresh plan list invalidates any half-entered receipt, so
                                    // the O.R. number, date, breakdown card and file list are
                                    // cleared.
                                    orNumberInput.setText("");
                                    orDateInput.setText("");
                                    orListCard.setVisibility(View.GONE);
                                    orImagesContainer.setVisibility(View.GONE);
                                    // After the first successful load this lets the benefit
                                    // spinner's listener clear data and reload on later user
                                    // changes.
                                    categoriesPending = false;
                                    dashboardActivity.hideLoading();
                                }
                            });
                        } catch (JSONException e) {
                            // An unparseable body is reported with the same connection message as
                            // a network failure.
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showMessageRes(R.string.internet_connection, dashboardActivity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * True until loadBenefitPlans first succeeds; while true, benefit spinner selections do not
     * clear receipts or reload, so restoring the saved benefit type at startup keeps the saved
     * data.
     */
    private boolean categoriesPending = true;

    /**
     * Fetches the upload categories for tagSpinner and, on success, goes on to loadBenefitPlans; a
     * failure stops the start-up chain there.
     */
    public void loadCategories() {
        ApiRequestBuilder.create(AppConfig.baseUrl + "getreimbursementcategory")
                .get()
                .authorization(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showMessageRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseBody = response.body().string();
                        Logger.log("print", "getreimbursementcategory: " + responseBody);
                        try {
                            JSONObject responseJson = new JSONObject(responseBody);
                            JSONArray dataArray = responseJson.getJSONArray("data");
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Arrays are sized one above the response length so slot 0
                                    // holds the placeholder; with two categories both arrays have
                                    // length 3 and rows 1-2 hold response rows 0-1.
                                    categoryCodes = new int[0];
                                    categoryDescriptions = new String[0];

                                    categoryCodes = new int[dataArray.length() + 1];
                                    categoryDescriptions = new String[dataArray.length() + 1];

                                    categoryCodes[0] = -1;
                                    categoryDescriptions[0] = "Select";
                                    for (int x = 1; x < dataArray.length() + 1; x++) {
                                        JSONObject data = dataArray.optJSONObject(x - 1);
                                        categoryCodes[x] = data.optInt("categcode");
                                        categoryDescriptions[x] = data.optString("description");
                                    }


                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(dashboardActivity,
                                            R.layout.spinner_simple_item, categoryDescriptions) {

                                        @Override
                                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                            View view = super.getDropDownView(position, convertView, parent);
                                            TextView tv = (TextView) view;
                                            tv.setTextSize(12f);
                                            return view;
                                        }

                                        @Override
                                        public View getView(int position, View convertView, ViewGroup parent) {
                                            View view = super.getView(position, convertView, parent);
                                            TextView tv = (TextView) view;
                                            tv.setTextSize(12f);
                                            return view;
                                        }
                                    };

                                    adapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                                    tagSpinner.setAdapter(adapter);
                                    tagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                            // Maps the chosen row straight to its category code,
                                            // so "Select" at row 0 gives -1.
                                            if (position >= 0) {
                                                selectedCategoryCode = categoryCodes[position];
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });
                                    // Continues the chain that loadComplaintCodes started; the
                                    // loading indicator stays shown until loadBenefitPlans hides
                                    // it.
                                    loadBenefitPlans();
                                }
                            });
                        } catch (JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showMessageRes(R.string.internet_connection, dashboardActivity);
                                }
                            });
                        }
                    }
                });
    }


    /**
     * First call of the start-up chain: it shows the loading indicator and fetches every ICD
     * common name (rowctr=0) to fill the complaint search list.
     */
    protected void loadComplaintCodes() {
        dashboardActivity.showLoading();
        ApiRequestBuilder.create(AppConfig.baseUrl + "search/maswebicdcommonnames?pageno=1&rowctr=0")
                .get()
                .authorization(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showMessageRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            String responseBody = response.body().string();
                            Logger.log("print", "getpaymentmethod " + responseBody);

                            JSONObject jsonObject = new JSONObject(responseBody);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // These are substring tests on the raw body, so order matters.
                                    // Any body that contains "message" anywhere goes down the
                                    // error branch and never reaches the data branch. A "message"
                                    // holding neither "error" nor "Authorization" is shown as is.
                                    if (responseBody.contains("message")) {
                                        if (jsonObject.optString("message").contains("error")) {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showMessage(jsonObject.optString("message"), dashboardActivity);
                                        } else if (jsonObject.optString("message").contains("Authorization")) {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showMessageAndRedirect(dashboardActivity.getResources().getString(R.string.authorization_denied_message), dashboardActivity, LandingActivity.class);
                                        } else {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showMessage(jsonObject.optString("message"), dashboardActivity);
                                        }
                                    } else {
                                        // A body carrying a status_code object shows its reason
                                        // text and ends the chain.
                                        if (responseBody.contains("status_code")) {
                                            JSONObject statusCodeJson = jsonObject.optJSONObject("status_code");
                                            dashboardActivity.hideLoading();
                                            AppUtils.showMessage(statusCodeJson.optString("reason"), dashboardActivity);
                                        } else {
                                            // Only a body containing "success" fills the lists and
                                            // continues to loadCategories; any other body just
                                            // hides the loading view.
                                            if (responseBody.contains("success")) {
                                                JSONArray dataJsonArray = jsonObject.optJSONArray("data");
                                                complaintList = IcdCode.parseList(dataJsonArray);

                                                ArrayList<String> names = new ArrayList<>();
                                                for (IcdCode o : complaintList) {
                                                    names.add(StringUtils.capitalizeWords(o.getCommonName()));
                                                }
                                                // Built from the raw JSON rows in the same order as
                                                // complaintList, so index i in these arrays and row
                                                // i of the unfiltered adapter refer to the same
                                                // entry.
                                                complaintCodes = new int[dataJsonArray.length() + 1];
                                                complaintNames = new String[dataJsonArray.length() + 1];


                                                for (int i = 0; i < dataJsonArray.length(); i++) {
                                                    JSONObject JsonObject = dataJsonArray.optJSONObject(i);
                                                    complaintCodes[i] = JsonObject.optInt("defaulticdno");
                                                    complaintNames[i] = StringUtils.capitalizeWords(JsonObject.optString("commonname"));
                                                }
                                                // The extra last slot pairs an empty name with code
                                                // 0.
                                                complaintCodes[dataJsonArray.length()] = 0;
                                                complaintNames[dataJsonArray.length()] = "";


                                                // Puts back a complaint saved in DashboardData
                                                // before the provider screen was opened.
                                                if (!DashboardData.getChiefComplaint().trim().isEmpty()) {
                                                    complaintSearchInput.setText(DashboardData.getChiefComplaint().trim());
                                                }

                                                complaintAdapter = new ArrayAdapter<String>(dashboardActivity,
                                                        android.R.layout.simple_list_item_1, names) {

                                                    @Override
                                                    public View getView(int position, View convertView, ViewGroup parent) {
                                                        View view = super.getView(position, convertView, parent);
                                                        TextView tv = (TextView) view;
                                                        tv.setTextSize(12f);
                                                        return view;
                                                    }
                                                };

                                                complaintAdapter.notifyDataSetChanged();

                                                complaintListView.setAdapter(complaintAdapter);
                                                complaintListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                                                        // Fills the search box with the tapped row's text;
                                                        // the adapter may be filtered, so the row is read
                                                        // from the adapter, not from complaintNames by
                                                        // index.
                                                        complaintSearchInput.setText(complaintAdapter.getItem(index));


                                                        Logger.log("print icdo", selectedIcdNo);

                                                        // setText above fires the watcher first, which
                                                        // queues its own 400 ms show; this hide is queued
                                                        // afterwards with the same delay on the same looper,
                                                        // so it runs later and the list ends hidden.
                                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                complaintListView.setVisibility(View.GONE);
                                                            }
                                                        }, 400);

                                                    }
                                                });

                                                // Moves on to categories only after the complaint
                                                // data is in place.
                                                loadCategories();
                                            } else {
                                                dashboardActivity.hideLoading();
                                            }
                                        }
                                    }
                                }
                            });
                        } catch (IOException | JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showMessageRes(R.string.internet_connection, dashboardActivity);
                                }
                            });
                        }
                    }
                });
    }

    private int selectedIcdNo;

    /**
     * Scans every complaint name for a case-insensitive match with the trimmed search text; the
     * last match wins, and no match leaves selectedIcdNo at 0, which submit and summary treat as
     * "Others".
     */
    protected void resolveSelectedIcd() {
        selectedIcdNo = 0;
        String matched = "";
        int codeIndex = 0;
        for (int semiCodeIndex = 0; semiCodeIndex < complaintNames.length; semiCodeIndex++) {
            String currentName = complaintNames[semiCodeIndex];

            // With the text "fever" and a name "Fever" at index 4, selectedIcdNo becomes
            // complaintCodes[4]; codeIndex advances in step with the loop index.
            if (currentName.equalsIgnoreCase(complaintSearchInput.getText().toString().trim())) {
                selectedIcdNo = complaintCodes[codeIndex];
                matched = currentName;
            }
            codeIndex++;
        }

        Logger.log("print selected ICD", selectedIcdNo + " " + matched);
    }

    /**
     * Rebinds the chief-complaint attachments with a new adapter, shows their container only when
     * the list is non-empty, and may show the disclaimer or jump to step 2.
     */
    public void refreshSubmittedList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(dashboardActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ImageAdapter imageAdapter = new ImageAdapter(DashboardData.getAttachments(), dashboardActivity);

        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setLayoutManager(linearLayoutManager);
        listRecyclerView.setAdapter(imageAdapter);

        if (DashboardData.getAttachments().size() != 0) {
            imagesContainer.setVisibility(View.VISIBLE);
        } else {
            imagesContainer.setVisibility(View.GONE);
        }

        // Every saved DashboardData field being empty or zero marks a fresh form, and only then is
        // the disclaimer overlay shown; a return from the provider screen has saved values and
        // skips it.
        if (DashboardData.getProviderCode() == 0
                && DashboardData.getMemberCode() == 0
                && DashboardData.getAmount().trim().isEmpty()
                && DashboardData.getDateTransacted().trim().isEmpty()
                && DashboardData.getBenefitType().trim().isEmpty()
                && DashboardData.getChiefComplaint().trim().isEmpty()) {
            disclaimerContainer.setVisibility(View.VISIBLE);
        }


        // Entered from the images screen, the form opens at step 2 with step 1 marked done.
        if (cameFromImages) {
            dashboardScrollView.setVisibility(View.GONE);
            addImageScrollView.setVisibility(View.VISIBLE);

            shrinkStepIndicator(stepLayout1);
            animateStepExpand(stepLayout2);
            stepImage1.setImageResource(R.drawable.step_done);
        }
    }

    /**
     * Rebuilds the receipt list adapter from DashboardData and swaps the empty-state panel for the
     * list when at least one receipt exists.
     */
    public void refreshOrList() {
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(dashboardActivity);
        linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        OrRecordAdapter orRecordAdapter = new OrRecordAdapter(DashboardData.getOfficialReceipts(), this, dashboardActivity);

        orRecyclerView.setHasFixedSize(true);
        orRecyclerView.setLayoutManager(linearLayoutManager2);
        orRecyclerView.setAdapter(orRecordAdapter);

        if (DashboardData.getOfficialReceipts().size() != 0) {
            noRecordsContainer.setVisibility(View.GONE);
            orRecyclerView.setVisibility(View.VISIBLE);
        } else {
            noRecordsContainer.setVisibility(View.VISIBLE);
            orRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the receipt-file list for the open receipt form: in add mode the working file list,
     * otherwise the files of the receipt at editIndex.
     */
    public void refreshAttachmentList() {
        LinearLayoutManager orFilesLayoutManager = new LinearLayoutManager(dashboardActivity);
        orFilesLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        if (addEditMode == 1) {
            orImagesAdapter = new PaymentImageAdapter(DashboardData.getOrFiles(), this, dashboardActivity, addEditMode, editIndex);

            orFilesRecyclerView.setHasFixedSize(true);
            orFilesRecyclerView.setLayoutManager(orFilesLayoutManager);
            orFilesRecyclerView.setAdapter(orImagesAdapter);
        } else {

            // In edit mode the adapter shows the stored receipt's own list, while a copy is loaded
            // into the working list so updateOrEntry can save it back.
            orImagesAdapter = new PaymentImageAdapter(DashboardData.getOfficialReceipts().get(editIndex).getDetails(), this, dashboardActivity, addEditMode, editIndex);

            orFilesRecyclerView.setHasFixedSize(true);
            orFilesRecyclerView.setLayoutManager(orFilesLayoutManager);
            orFilesRecyclerView.setAdapter(orImagesAdapter);
            // Clearing first keeps files from another receipt out of the working list before the
            // copy.
            DashboardData.getOrFiles().clear();
            DashboardData.getOrFiles().addAll(new ArrayList<>(DashboardData.getOfficialReceipts().get(editIndex).getDetails()));
        }

        // The file panel is shown only when the list now bound has at least one file.
        if (addEditMode == 1) {
            if (DashboardData.getOrFiles().size() != 0) {
                orImagesContainer.setVisibility(View.VISIBLE);
            } else {
                orImagesContainer.setVisibility(View.GONE);
            }
        } else {
            Logger.log("print", "edit size: " + DashboardData.getOfficialReceipts().get(editIndex).getDetails().size());
            if (DashboardData.getOfficialReceipts().get(editIndex).getDetails().size() != 0) {
                orImagesContainer.setVisibility(View.VISIBLE);
            } else {
                orImagesContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the member's first 20 reimbursements and opens the detail screen for the one just
     * saved; it runs when the success dialog's OK is tapped.
     */
    public void fetchReimbursementStatus() {
        dashboardActivity.showLoading();
        ApiRequestBuilder.create(AppConfig.baseUrl + "getreimbursement/members?membercode=" + memberCode +
                "&userno=" + AppState.profile.userNo + "&pageno=" + "1" +
                "&rowctr=" + "20")
                .get()
                .authorization(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showMessageRes(R.string.internet_connection, dashboardActivity);
                            }
                        });                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            String responseBody = response.body().string();
                            Logger.log("print", "getreimbursement/members?: " + responseBody);

                            JSONObject jsonObject = new JSONObject(responseBody);

                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A body without "success" only shows its message or hides the
                                    // loading view; no screen opens.
                                    if (!responseBody.contains("success")) {
                                        if (responseBody.contains("message")) {
                                            if (jsonObject.optString("message").contains("error")) {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showMessage(jsonObject.optString("message"), dashboardActivity);
                                            } else if (jsonObject.optString("message").contains("Authorization")) {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showMessageAndRedirect(dashboardActivity.getResources().getString(R.string.authorization_denied_message), dashboardActivity, LandingActivity.class);
                                            } else {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showMessage(jsonObject.optString("message"), dashboardActivity);
                                            }
                                        } else {
                                            dashboardActivity.hideLoading();
                                        }
                                    } else {
                                        JSONArray dataJsonArray = jsonObject.optJSONArray("data");

                                        ArrayList<Claim> searchList = Claim.parseList(dataJsonArray);
                                        dashboardActivity.hideLoading();


                                        // Each returned claim is compared with reimbursementId;
                                        // the first match fills GlobalState and opens screen 20.
                                        // If rows came back but none match, the loading view is
                                        // hidden and no screen opens.
                                        if (searchList.size() != 0) {
                                            // View claim details
                                            for (Claim o : searchList) {
                                                if (reimbursementId == o.sendImageCode) {
                                                    GlobalState.setReimbursementId(o.sendImageCode);
                                                    GlobalState.setProviderName(o.providerName);
                                                    GlobalState.setDateAvailed(AppUtils.formatDate(o.dateAvailed));
                                                    GlobalState.setStatus(o.status.toUpperCase());
                                                    GlobalState.setAmount(o.amount);
                                                    GlobalState.setStatusDetail(o.requirementStatusName);
                                                    GlobalState.setRemarks(o.getRemarks());

                                                    Bundle b = new Bundle();
                                                    b.putInt("isviewimages", 0);
                                                    b.putBoolean("fromnotification", false);
                                                    dashboardActivity.openScreen(20, b);
                                                    break;
                                                }
                                            }
                                        } else {
                                            // With no claims returned, the detail screen is filled
                                            // from the form's own values instead.
                                            openReimbursementDetail();
                                        }
                                    }
                                }
                            });
                        } catch (IOException | JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showMessageRes(R.string.internet_connection, dashboardActivity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Looks up every view from rootView, so it must run after the layout is inflated and before
     * setListeners or initFormData touch any field.
     */
    protected void bindViews() {
        // Also hands the hosting activity to ApiRequestBuilder as its context; the cast requires
        // this fragment to be hosted by DashboardActivity.
        ApiRequestBuilder.setAppContext(dashboardActivity = (DashboardActivity) getActivity());
        imageBack = rootView.findViewById(R.id.imgBack);
        submitText = rootView.findViewById(R.id.txtSubmit);
        goToSummaryText = rootView.findViewById(R.id.txtGoToSummary);
        goToImageText = rootView.findViewById(R.id.txtGoToImage);
        goToOrText = rootView.findViewById(R.id.txtGoToOR);
        hospitalInput = rootView.findViewById(R.id.txtHospitalClinic);

        dependentsContainer = rootView.findViewById(R.id.containerDependents);
        dependentsRecyclerView = rootView.findViewById(R.id.recyclerViewDependent);
        infoLabel = rootView.findViewById(R.id.lblInfo);
        reimbursementForInput = rootView.findViewById(R.id.txtReimbursementFor);
        dateTransactedInput = rootView.findViewById(R.id.txtDateTransacted);
        uploadFileContainer = rootView.findViewById(R.id.containerUploadAFile);

        imagesContainer = rootView.findViewById(R.id.containerImages);
        noRecordsContainer = rootView.findViewById(R.id.containerNoRecords);
        listRecyclerView = rootView.findViewById(R.id.recyclerView);
        termsCheckBox = rootView.findViewById(R.id.checkbox);

        questionImage = rootView.findViewById(R.id.imgQuestion);
        bubbleContainer = rootView.findViewById(R.id.containerBubble);
        firstBubble = rootView.findViewById(R.id.bubble1);
        secondBubble = rootView.findViewById(R.id.bubble2);
        benefitSpinner = rootView.findViewById(R.id.spinnerBenefit);

        complaintSearchInput = rootView.findViewById(R.id.txtSearchComplaint);
        complaintListView = rootView.findViewById(R.id.listView);
        deleteImage = rootView.findViewById(R.id.imgDelete);
        complaintSearchCard = rootView.findViewById(R.id.cardSearchComplaint);
        complaintCard = rootView.findViewById(R.id.cardComplaint);

        orContainer = rootView.findViewById(R.id.containerOR);
        orRecyclerView = rootView.findViewById(R.id.recyclerViewOR);
        addOrImage = rootView.findViewById(R.id.imgAddOR);

        orScrollView = rootView.findViewById(R.id.scrollViewOR);
        summaryScrollView = rootView.findViewById(R.id.scrollViewSummary);
        addImageScrollView = rootView.findViewById(R.id.scrollViewAddImage);
        addOrScrollView = rootView.findViewById(R.id.scrollViewAddOR);

        dashboardScrollView = rootView.findViewById(R.id.scrollViewDashboard);

        orNumberInput = rootView.findViewById(R.id.txtORNumber);
        orDateInput = rootView.findViewById(R.id.txtORDate);
        orImagesContainer = rootView.findViewById(R.id.containerORImages);
        orFilesRecyclerView = rootView.findViewById(R.id.recyclerViewORFiles);
        submitOrText = rootView.findViewById(R.id.txtSubmitOR);
        addAmountText = rootView.findViewById(R.id.txtAddORAmount);
        closeImage = rootView.findViewById(R.id.imgClose);
        addOrContainer = rootView.findViewById(R.id.containerAddOR);
        viewImageContainer = rootView.findViewById(R.id.containerViewImage);
        viewImage = rootView.findViewById(R.id.imgViewImage);

        summaryDateText = rootView.findViewById(R.id.sumDate);
        summaryHospitalText = rootView.findViewById(R.id.sumHospital);
        summaryForText = rootView.findViewById(R.id.sumFor);
        summaryAmountText = rootView.findViewById(R.id.sumAmount);
        summaryComplaintText = rootView.findViewById(R.id.sumComplaint);
        summaryBenefitText = rootView.findViewById(R.id.sumTypeOfBenefit);
        summaryFilesText = rootView.findViewById(R.id.sumUploadedFiles);
        summaryReceiptsText = rootView.findViewById(R.id.sumReceipts);

        stepImage1 = rootView.findViewById(R.id.imgStep1);
        stepImage2 = rootView.findViewById(R.id.imgStep2);
        stepImage3 = rootView.findViewById(R.id.imgStep3);
        stepImage4 = rootView.findViewById(R.id.imgStep4);

        stepLayout1 = rootView.findViewById(R.id.conStep1);
        stepLayout2 = rootView.findViewById(R.id.conStep2);
        stepLayout3 = rootView.findViewById(R.id.conStep3);
        stepLayout4 = rootView.findViewById(R.id.conStep4);

        successContainer = rootView.findViewById(R.id.containerSuccess);
        successOkButton = rootView.findViewById(R.id.btnSuccessOk);
        disclaimerContainer = rootView.findViewById(R.id.containerDisclaimer);
        disclaimerOkButton = rootView.findViewById(R.id.btnDisclaimerOk);
        bulletsContainer = rootView.findViewById(R.id.containerBullets);
        disclaimerLabel = rootView.findViewById(R.id.lblDisclaimer);

        orScrollContainer = rootView.findViewById(R.id.containerScrollViewOR);
        addImageContainer = rootView.findViewById(R.id.containerAddImage);
        tagSpinner = rootView.findViewById(R.id.spinnerTag);
        selectedImage = rootView.findViewById(R.id.imgSelected);
        closeAddImageButton = rootView.findViewById(R.id.imgCloseAddImage);
        submitImageText = rootView.findViewById(R.id.txtSubmitImage);
        breakdownRecyclerView = rootView.findViewById(R.id.recyclerViewORBreakdown);
        totalAmountLabel = rootView.findViewById(R.id.lblTotalAmount);

        orListCard = rootView.findViewById(R.id.cardORList);
        closeBreakdownImage = rootView.findViewById(R.id.imgCloseBreakdown);
        descriptionSpinner = rootView.findViewById(R.id.spinnerDescription);
        saveBreakdownText = rootView.findViewById(R.id.txtSaveBreakdownOR);
        orAmountInput = rootView.findViewById(R.id.txtORAmount);
        addAmountContainer = rootView.findViewById(R.id.containerAddORAmount);
        successMessageLabel = rootView.findViewById(R.id.lblSuccessMessage);
        uploadFileText = rootView.findViewById(R.id.txtUploadAFile);
        pleaseAttachLabel = rootView.findViewById(R.id.lblPleaseAttach);
        otherComplaintInput = rootView.findViewById(R.id.txtChiefComplaint);
        otherComplaintLabel = rootView.findViewById(R.id.lblOtherChiefComplaint);


        // If reading the profile's member code throws, the user is sent to the landing screen with
        // the authorization-denied message.
        try {
            memberCode = AppState.profile.memberCode;
        } catch (Exception e) {
            dashboardActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showMessageAndRedirect(getResources().getString(R.string.authorization_denied_message), dashboardActivity, LandingActivity.class);
                }
            });
        }
    }

    /**
     * Called after a successful save; on a "success" body it fills and shows the success overlay,
     * whose OK button leads on to fetchReimbursementStatus. No authorization header is sent.
     */
    public void fetchDisclaimers() {
        ApiRequestBuilder.create(AppConfig.baseUrl + "getdisclaimers")
                .get()
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showMessageRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseBody = response.body().string();
                        Logger.log("print", "getdisclaimers: " + responseBody);

                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The success text is fixed in code; the response data object
                                    // is read but not used.
                                    if (responseBody.contains("success")) {
                                        jsonObject.optJSONObject("data");
                                        successMessageLabel.setText("This is to confirm that we have received your claim. The documents submitted will be the basis for our initial evaluation. If we need any additional information or document, we will get in touch with you via chat." +
                                                "\n\n" +
                                                "Please keep a copy of all original documents " +
                                                "and submit to us once requested." +
                                                "\n\n" +
                                                "To receive updates on this claim, please make sure that auto-notification is turned on.");
                                        dashboardActivity.hideLoading();
                                        successContainer.setVisibility(View.VISIBLE);
                                    } else {
                                        if (responseBody.contains("message")) {
                                            if (jsonObject.optString("message").contains("error")) {
                                                dashboardActivity.showLoading();
                                                AppUtils.showMessage(jsonObject.optString("message"), dashboardActivity);
                                            } else if (jsonObject.optString("message").contains("Authorization")) {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showMessage(jsonObject.optString("message"), dashboardActivity);
                                            } else {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showMessage(jsonObject.optString("message"), dashboardActivity);
                                            }
                                        } else {
                                            // A body with neither "success" nor "message" shows
                                            // the status_code reason when present, otherwise it
                                            // just hides the loading view.
                                            if (responseBody.contains("status_code")) {
                                                JSONObject statusCodeJson = jsonObject.optJSONObject("status_code");
                                                dashboardActivity.hideLoading();
                                                AppUtils.showMessage(statusCodeJson.optString("reason"), dashboardActivity);
                                            } else {
                                                dashboardActivity.hideLoading();
                                            }
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showMessageRes(R.string.internet_connection, dashboardActivity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Requires the terms box to be ticked, then builds the attachment and receipt JSON by hand,
     * posts the claim form and, on success, goes on to fetchDisclaimers.
     */
    private void submitReimbursement() {
        if (!termsCheckBox.isChecked()) {
            AppUtils.showMessage("Please check the marker if you have read the Terms, Condition and Disclaimer of our Reimbursement Policy.", dashboardActivity);
        } else {
            dashboardActivity.showLoading();
            // The payload is built on the main thread 500 ms after showLoading, so the loading
            // view has a chance to be drawn before the long string building starts.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each attachment becomes an object with dashboard "false", its category code,
                    // file type and base64, all as quoted strings, followed by a comma.
                    StringBuilder attachments = new StringBuilder("[");

                    for (Reminder o : DashboardData.getAttachments()) {
                        attachments.append("{\"dashboard\":\"false\",\"categcode\": \"")
                                .append(o.getCategoryCode())
                                .append("\" ,\"filetype\": \"").append(o.getExtension())
                                .append("\" ,\"base64\": \"").append(o.getBase64()).append("\" },");
                    }

                    // Removing the last character drops the trailing comma; this relies on at
                    // least one attachment, which validateUploads requires before the receipt step
                    // can be reached.
                    StringBuilder attachmentList = new StringBuilder(attachments.substring(0, attachments.length() - 1)).append("]");

                    StringBuilder receipts = new StringBuilder("[");

                    // One JSON object per receipt, each holding its own file array and fee
                    // breakdown array.
                    for (int i = 0; i < DashboardData.getOfficialReceipts().size(); i++) {
                        StringBuilder receiptAttachments = new StringBuilder("[");

                        StringBuilder receiptBreakdowns = new StringBuilder("[");
                        for (CodeEntry o : DashboardData.getOfficialReceipts().get(i).getDetails()) {
                            receiptAttachments.append("{\"detno\":" + "\"0\",\"filename\": \"")
                                    .append(o.getName())
                                    .append("\" ,\"filetype\": \"").append(o.getFileType())
                                    .append("\" ,\"base64\": \"").append(o.getBase64())
                                    .append("\"},");
                        }

                        // The same trailing-comma trim; validateOrEntry keeps each receipt from
                        // being saved without at least one file.
                        StringBuilder receiptAttachmentList = new StringBuilder(receiptAttachments.substring(0, receiptAttachments.length() - 1));
                        receiptAttachmentList.append("]");

                        // Each fee row carries the amount, SA code, detail number and label;
                        // validateOrEntry requires at least one fee row per receipt.
                        for (BillingItem o : DashboardData.getOfficialReceipts().get(i).getFees()) {
                            receiptBreakdowns.append("{\"detno\":" + "\"0\",\"amount\": \"")
                                    .append(o.getAmount())
                                    .append("\" ,\"sacode\": \"").append(o.getSaCode())
                                    .append("\" ,\"benefitlimitdetno\": ").append("\"").append(o.getDetNo()).append("\"")
                                    .append(" ,\"sobplancode\": ").append("\"").append(o.getDetNo()).append("\"")
                                    .append(" ,\"planname\": ").append("\"").append(o.getDetNo()).append("\"")
                                    .append(" ,\"benefitcode\": ").append("\"").append(o.getDetNo()).append("\"")
                                    .append(" ,\"sadescription\": ").append("\"").append(o.getLabel()).append("\"")
                                    .append(" ,\"isdeleted\": \"").append(false)
                                    .append("\"},");
                        }

                        StringBuilder receiptBreakdownList = new StringBuilder(receiptBreakdowns.substring(0, receiptBreakdowns.length() - 1));
                        receiptBreakdownList.append("]");


                        receipts.append("{\"detno\":" + "\"0\",\"orno\": \"")
                                .append(DashboardData.getOfficialReceipts().get(i).getOrNumber())
                                .append("\" ,\"ordate\": \"").append(DashboardData.getOfficialReceipts().get(i).getOrDate())
                                .append("\" ,\"oramount\": \"").append(DashboardData.getOfficialReceipts().get(i).getTotal().replace(",", "")).append("\"")
                                .append(",\"attachmentList\":").append(receiptAttachmentList)
                                .append(",\"orbreakdownList\":").append(receiptBreakdownList);
                        receipts.append("},");
                    }

                    // showSummary requires at least one receipt before submit is reachable, so the
                    // last character removed here is a comma.
                    String receiptList = receipts.substring(0, receipts.length() - 1) + "]";

                    Logger.log("print", receiptList);

                    // The claim amount is the sum of every fee row across all receipts; two
                    // receipts of 500 and 750 send 1250.0.
                    double total = 0;
                    for (int i = 0; i < DashboardData.getOfficialReceipts().size(); i++) {
                        for (int x = 0; x < DashboardData.getOfficialReceipts().get(i).getFees().size(); x++) {
                            total = total + DashboardData.getOfficialReceipts().get(i).getFees().get(x).getAmount();
                        }
                    }

                    // Same spinner-to-claim-type mapping as loadBenefitPlans: row 1 is type 2, any
                    // other row is type 1.
                    int claimtype;
                    if (benefitSpinner.getSelectedItemPosition() == 1) {
                        claimtype = 2;
                    } else {
                        claimtype = 1;
                    }

                    Logger.log("print selectedicdno", selectedIcdNo);

                    String otherComplaint = "";
                    String icdno = "";

                    // Exactly one of the two diagnosis fields is filled: a matched ICD sends icdno
                    // and an empty otherdiagnosis, no match sends "Others - " plus the typed text
                    // and an empty icdno.
                    if (selectedIcdNo == 0) {
                        otherComplaint = "Others - " + complaintSearchInput.getText().toString().trim();
                    } else {
                        icdno = selectedIcdNo + "";
                    }

                    Logger.log("print OTHERS CHIEF", otherComplaint);
                    Logger.log("print ICDNO", icdno);

                    // Sent as a form-encoded POST; the two JSON arrays travel as plain string
                    // fields.
                    FormBody requestBody = new FormBody.Builder()
                            .add("membercode", String.valueOf(memberCode))
                            .add("providercode", String.valueOf(providerCode))
                            .add("dateavailed", dateTransactedInput.getText().toString())
                            .add("web", "FALSE")
                            .add("plancode", String.valueOf(planCode))
                            .add("amount", String.valueOf(total))
                            .add("postedby", String.valueOf(AppState.profile.userNo))
                            .add("claimtype", String.valueOf(claimtype))
                            .add("otherdiagnosis", otherComplaint)
                            .add("icdno", icdno)
                            .add("disclaimer", "This will only serve as basis for the initial evaluation of your claim. Kindly submit all original documents upon receipt of our advice in order to proceed with the payment of your claim.")
                            .add("disclaimer2", "If you have any questions or concerns, you can chat here.")
                            .add("attachmentList", attachmentList.toString())
                            .add("sendimagepaymentList", receiptList)
                            .build();

                    Logger.log("print", "membercode: " + memberCode + "providercode: "
                            + providerCode + "dateavailed: " + dateTransactedInput.getText().toString() + "web: FALSE"
                            + "amount: " + total
                            + "plancode: " + planCode
                            + "otherdiagnosis: " + otherComplaint
                            + "postedby: " + AppState.profile.userNo
                            + "claimtype: " + claimtype
                            + "icdno: " + icdno
                            + "disclaimer: "
                            + "disclaimer2: "
                            + "If you have any questions or concerns, you can chat here.");

                    ApiRequestBuilder.create(AppConfig.baseUrl + "members/reimbursement/save")
                            .post(requestBody)
                            .authorization(AppState.authToken.token)
                            .enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    dashboardActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showMessageRes(R.string.internet_connection, dashboardActivity);
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) {
                                    try {
                                        String responseBody = response.body().string();
                                        Logger.log("print", "members/reimbursment/save" + responseBody);

                                        JSONObject jsonObject = new JSONObject(responseBody);
                                        dashboardActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Same substring checks as the other handlers: a
                                                // "message" anywhere routes to the error branch
                                                // before any success check.
                                                if (responseBody.contains("message")) {
                                                    if (jsonObject.optString("message").contains("error")) {
                                                        dashboardActivity.hideLoading();
                                                        AppUtils.showMessage(jsonObject.optString("message"), dashboardActivity);
                                                    } else if (jsonObject.optString("message").contains("Authorization")) {
                                                        dashboardActivity.hideLoading();
                                                        AppUtils.showMessageAndRedirect(dashboardActivity.getResources().getString(R.string.authorization_denied_message), dashboardActivity, LandingActivity.class);
                                                    } else {
                                                        dashboardActivity.hideLoading();
                                                        AppUtils.showMessage(jsonObject.optString("message"), dashboardActivity);
                                                    }
                                                } else {
                                                    if (responseBody.contains("status_code")) {
                                                        JSONObject statusCodeJson = jsonObject.optJSONObject("status_code");
                                                        dashboardActivity.hideLoading();
                                                        AppUtils.showMessage(statusCodeJson.optString("reason"), dashboardActivity);
                                                    } else {
                                                        // The new claim's id is kept before the success
                                                        // check, so fetchReimbursementStatus can find it
                                                        // later.
                                                        reimbursementId = jsonObject.optInt("data");

                                                        // Only a body containing "success" moves on to the
                                                        // disclaimer and success overlay; otherwise the
                                                        // loading view is just hidden.
                                                        if (responseBody.contains("success")) {
                                                            fetchDisclaimers();
                                                        } else {
                                                            dashboardActivity.hideLoading();
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    } catch (IOException | JSONException e) {
                                        dashboardActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showMessageRes(R.string.internet_connection, dashboardActivity);
                                            }
                                        });
                                    }
                                }
                            });
                }
            }, 500);
        }
    }

    /**
     * Fills GlobalState from the form itself, with status QUEUED and detail FOR CHECKING, and
     * opens screen 20 with an extra flag to show a message.
     */
    private void openReimbursementDetail() {
        double total = 0;
        // The amount shown here is the sum of the working breakdown list, not the total across
        // saved receipts.
        for (int i = 0; i < DashboardData.getBreakdownItems().size(); i++) {
            total = total + DashboardData.getBreakdownItems().get(i).getAmount();
        }

        GlobalState.setReimbursementId(reimbursementId);
        GlobalState.setProviderName(hospitalInput.getText().toString());
        GlobalState.setDateAvailed(dateTransactedInput.getText().toString());
        GlobalState.setAmount(total);
        GlobalState.setStatus("QUEUED");
        GlobalState.setStatusDetail("FOR CHECKING");

        dashboardActivity.hideLoading();

        Bundle b = new Bundle();
        b.putInt("isviewimages", 0);
        b.putBoolean("fromnotification", false);
        b.putBoolean("showMessage", true);

        dashboardActivity.openScreen(20, b);
    }

    /**
     * Replaces the receipt at editIndex with a new BillingGroup built from the form fields and the
     * working lists, then closes the form and rebuilds the list.
     */
    private void updateOrEntry() {
        Logger.log("print", "edit or size: " + DashboardData.getOrFiles().size());
        // The lists are copied into new ArrayLists so clearing the working file list a few lines
        // below does not empty the saved receipt.
        DashboardData.getOfficialReceipts().set(editIndex, new BillingGroup(
                orNumberInput.getText().toString().trim(),
                orDateInput.getText().toString().trim(),
                new ArrayList<>(DashboardData.getOrFiles()),
                new ArrayList<>(DashboardData.getBreakdownItems())
        ));
        addOrContainer.setVisibility(View.GONE);
        orScrollView.setVisibility(View.VISIBLE);
        addEditMode = 0;
        orNumberInput.setText("");
        orDateInput.setText("");
        // Leaves the working file list empty for the next receipt form; the breakdown list is
        // cleared when the next add starts.
        DashboardData.getOrFiles().clear();
        refreshOrList();
    }

    /**
     * Appends a new receipt built from copies of the working lists, then closes the form, returns
     * to the receipt list and resets mode to 0.
     */
    private void addOrToList() {
        DashboardData.getOfficialReceipts().add(new BillingGroup(
                orNumberInput.getText().toString().trim(),
                orDateInput.getText().toString().trim(),
                new ArrayList<>(DashboardData.getOrFiles()),
                new ArrayList<>(DashboardData.getBreakdownItems())
        ));
        addOrContainer.setVisibility(View.GONE);
        orScrollContainer.setVisibility(View.VISIBLE);
        addEditMode = 0;
        orNumberInput.setText("");
        orDateInput.setText("");
        DashboardData.getOrFiles().clear();
        refreshOrList();
    }

    /**
     * Maps the content URI's MIME type to an extension, such as "application/pdf" to "pdf"; the
     * result is null when the type has no known extension.
     */
    private String getExtensionFromUri(Uri uri) {
        String mimeType = dashboardActivity.getContentResolver().getType(uri);
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /**
     * Prefers the provider's display name; with no name it uses "temp_file" plus any known
     * extension, so a nameless PNG becomes "temp_file.png", and a name without a dot gets the
     * extension appended, so "scan" with type image/jpeg becomes "scan.jpg".
     */
    private String buildFileName(Uri uri) {
        String name = getDisplayName(uri);
        if (name == null) {
            String ext = getExtensionFromUri(uri);
            name = "temp_file" + (ext != null ? "." + ext : "");
        } else if (!name.contains(".")) {
            name += "." + getExtensionFromUri(uri);
        }
        return name;
    }

    /**
     * Queries only the DISPLAY_NAME column of the first row; it returns null when the cursor is
     * null or empty or the column is missing.
     */
    private String getDisplayName(Uri uri) {
        Cursor cursor = dashboardActivity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (nameIndex != -1) return cursor.getString(nameIndex);
        }
        return null;
    }

    /**
     * Sums the stored byte sizes of the working receipt files in modes 0 and 1, or of the edited
     * receipt's files in mode 2; chief-complaint attachments are not counted.
     */
    private long getTotalAttachmentSize() {
        long total = 0;
        if (addEditMode == 1 || addEditMode == 0) {
            for (CodeEntry entry : DashboardData.getOrFiles()) {
                total += entry.getSize();
            }
        } else {
            for (CodeEntry entry : DashboardData.getOfficialReceipts().get(editIndex).getDetails()) {
                total += entry.getSize();
            }
        }
        return total;
    }

    /**
     * Copies the picked document into the app's external cache under its display name and returns
     * a file URI, so the file can be read by path for decoding, EXIF and size.
     */
    private Uri copyUriToCache(Uri uri) throws IOException {
        // Wrapping in File and taking getName keeps only the last path part, so "a/b.pdf" becomes
        // "b.pdf"; an empty, "." or ".." name is rejected with an IOException.
        String fileName = new File(buildFileName(uri)).getName();
        if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            throw new IOException("Invalid file name: " + fileName);
        }

        File cacheFile = new File(dashboardActivity.getApplicationContext().getExternalCacheDir(), fileName);
        cacheFile.createNewFile();
        // Both streams are closed by try-with-resources even when the copy throws; a file of the
        // same name in the cache is overwritten.
        try (OutputStream outputStream = new FileOutputStream(cacheFile);
             InputStream stream = dashboardActivity.getContentResolver().openInputStream(uri)) {
            IOUtils.copyStream(stream, outputStream);
            outputStream.flush();
        }
        return Uri.fromFile(cacheFile);
    }

    /**
     * Handles the document picker started by openFilePicker with request code 2; any other code or
     * a cancelled result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            dashboardActivity.showLoading();
            // Processing runs 500 ms after the loading view is shown, on the main thread, and
            // always ends by hiding it when the intent is present.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (resultIntent != null) {
                        String base64 = null;
                        Uri uri = resultIntent.getData();
                        try {
                            // The path is only logged here; a copy failure is printed and
                            // processing continues to the next block.
                            String path = String.valueOf(copyUriToCache(uri));
                            Logger.log("print", "path: " + path);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        StringBuilder builder = new StringBuilder();
                        String extension = "";
                        long size = 0;
                        try {
                            File file = new File(copyUriToCache(uri).getPath());

                            // The name is split on dots: builder joins every part without the dots
                            // and the last part is the extension, so "receipt.jpg" gives
                            // "receiptjpg" and "jpg".
                            String[] stringArray = file.getName().split("\\.");
                            for (int x = 0; x < stringArray.length; x++) {
                                builder.append(stringArray[x]);
                            }
                            extension = stringArray[stringArray.length - 1];
                            // The size is the byte length of the cached copy, which is what the 10
                            // MB and 60 MB limits are compared against, not the Base64 length.
                            size = file.length();

                            Logger.log("print", builder + " : " + extension + " size: " + size);

                            // JPEG and PNG files are decoded, scaled and rotated before encoding;
                            // every other type is Base64-encoded from its raw bytes.
                            if (extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png")) {
                                Logger.log("print", "enter Image");
                                Bitmap bitmap = BitmapFactory.decodeFile(copyUriToCache(uri).getPath());
                                if (bitmap == null) {
                                    throw new IOException("Unable to decode image");
                                }

                                // Only the width is tested, and the height is scaled to keep the
                                // aspect ratio. A 4000×3000 image becomes 1280×960, while a
                                // 1000×3000 image is left as it is.
                                if (bitmap.getWidth() > 1280) {
                                    bitmap = BitmapUtils.scaleToWidth(bitmap, 1280);
                                }
                                try {
                                    // BitmapFactory does not apply EXIF orientation, so the tag is
                                    // read from the cached file and the pixels are rotated to
                                    // match.
                                    ExifInterface exif = new ExifInterface(copyUriToCache(uri).getPath());
                                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                                    // Rotations of 90, 180 and 270 are applied; normal, undefined
                                    // and the mirrored orientations are encoded without turning.
                                    switch (orientation) {
                                        case ExifInterface.ORIENTATION_ROTATE_90:
                                            base64 = rotateImageToBase64(bitmap, 90f);
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_180:
                                            base64 = rotateImageToBase64(bitmap, 180f);
                                            break;
                                        case ExifInterface.ORIENTATION_NORMAL:
                                            base64 = AppUtils.bitmapToBase64(bitmap);
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_270:
                                            base64 = rotateImageToBase64(bitmap, 270f);
                                            break;
                                        default:
                                            base64 = AppUtils.bitmapToBase64(bitmap);
                                            break;
                                    }
                                } catch (IOException error) {
                                    // If the EXIF read fails, base64 stays null and the file is
                                    // dropped by the check below without a message.
                                    Logger.log("print", "Error on DashboardActivity" + error.toString());
                                }
                            } else {
                                Logger.log("print", "enter file");
                                // encodeFileBase64 returns an empty string on failure, which the
                                // check below also rejects.
                                base64 = encodeFileBase64(file);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // A file is kept only when encoding produced non-empty text.
                        if (base64 != null && !base64.isEmpty()) {
                            Logger.log("print", "valid base64");

                            // The total is tested first, so with 55 MB already attached an 8 MB
                            // file gets the 60 MB message even though it is under the 10 MB
                            // single-file limit.
                            if (getTotalAttachmentSize() + size > maxAttachmentBytes) {
                                AppUtils.showAlert("Can't add file, total attachments exceeds 60MB Limit.", dashboardActivity, true);
                            } else {
                                // 10 × 1024 × 1024 = 10,485,760 bytes is the largest single file
                                // accepted.
                                if (size > 10 * 1024 * 1024) {
                                    AppUtils.showAlert("Can't add file, attached file exceeds 10MB Limit.", dashboardActivity, true);
                                } else {
                                    // Receipt files go straight into a list; anything else becomes
                                    // the pending chief-complaint upload that the user confirms
                                    // separately.
                                    if (pendingUploadType.equalsIgnoreCase("OR")) {
                                        // Modes 0 and 1 add to the working list; mode 2 adds to
                                        // the edited receipt's own list, the one orImagesAdapter
                                        // is bound to in that mode.
                                        if (addEditMode == 1 || addEditMode == 0) {
                                            DashboardData.getOrFiles().add(new CodeEntry(builder.toString(), extension, base64, size, 0));
                                            if (DashboardData.getOrFiles().size() != 0) {
                                                orImagesContainer.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            DashboardData.getOfficialReceipts().get(editIndex).getDetails().add(new CodeEntry(builder.toString(), extension, base64, size, 0));

                                            if (DashboardData.getOfficialReceipts().get(editIndex).getDetails().size() != 0) {
                                                orImagesContainer.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        // The adapter holds the list it was built with, so a
                                        // notify is enough to show the new row.
                                        orImagesAdapter.notifyDataSetChanged();
                                    } else {
                                        // Nothing is added to the attachments yet; txtSubmitImage
                                        // adds these pending values once a tag is chosen.
                                        pendingImageBase64 = base64;
                                        pendingImageName = builder.toString();
                                        pendingImageExtension = extension;
                                        pendingImageSize = size;
                                        // Image types show a decoded preview; other types show a
                                        // placeholder drawable.
                                        if (pendingImageExtension.equalsIgnoreCase("jpeg") || pendingImageExtension.equalsIgnoreCase("jpg") || pendingImageExtension.equalsIgnoreCase("png")) {
                                            selectedImage.setImageBitmap(AppUtils.base64ToBitmap(base64));
                                            selectedImage.setVisibility(View.VISIBLE);
                                        } else {
                                            selectedImage.setImageResource(R.drawable.file_preview_placeholder);
                                            selectedImage.setVisibility(View.VISIBLE);
                                        }

                                        // The label switches to "Submit", matching the onClick
                                        // branch that now adds the pending file instead of opening
                                        // the picker.
                                        submitImageText.setText("Submit");
                                    }
                                }
                            }
                        }

                        dashboardActivity.hideLoading();
                    }
                }
            }, 500);
        }
    }

    /**
     * Hides the breakdown card of the receipt form.
     */
    public void hideOrList() {
        orListCard.setVisibility(View.GONE);
    }

    /**
     * Hides the receipt-file panel.
     */
    public void hideOrImages() {
        orImagesContainer.setVisibility(View.GONE);
    }

    /**
     * Refreshes the receipt-file rows and shows the empty-state panel in place of the receipt
     * list.
     */
    public void resetOrImages() {
        orImagesAdapter.notifyDataSetChanged();
        noRecordsContainer.setVisibility(View.VISIBLE);
        orRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Routes every tappable view to onClick through this fragment; only the terms checkbox has its
     * own listener.
     */
    protected void setListeners() {
        imageBack.setOnClickListener(this);
        submitText.setOnClickListener(this);
        uploadFileContainer.setOnClickListener(this);
        hospitalInput.setOnClickListener(this);
        reimbursementForInput.setOnClickListener(this);
        dateTransactedInput.setOnClickListener(this);
        questionImage.setOnClickListener(this);
        bubbleContainer.setOnClickListener(this);
        addOrImage.setOnClickListener(this);
        submitOrText.setOnClickListener(this);
        addAmountText.setOnClickListener(this);
        orDateInput.setOnClickListener(this);
        viewImageContainer.setOnClickListener(this);
        goToImageText.setOnClickListener(this);
        goToOrText.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        addOrContainer.setOnClickListener(this);
        goToSummaryText.setOnClickListener(this);
        successOkButton.setOnClickListener(this);
        disclaimerOkButton.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        selectedImage.setOnClickListener(this);
        submitImageText.setOnClickListener(this);
        closeAddImageButton.setOnClickListener(this);
        closeBreakdownImage.setOnClickListener(this);
        saveBreakdownText.setOnClickListener(this);
        uploadFileText.setOnClickListener(this);
        // Ticking the terms box opens the reimbursement policy page in a Custom Tab; unticking
        // does nothing.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    new CustomTabsIntent.Builder().build().launchUrl(dashboardActivity, Uri.parse("https://www.insurer.example/availment-procedures/"));
                }
            }
        });
    }

    /**
     * Order matters: views are bound before listeners and form data use them, and
     * loadComplaintCodes starts the network chain last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_reimbursement_create, container, false);
        bindViews();
        setListeners();
        initFormData();
        loadComplaintCodes();

        return rootView;
    }

    /**
     * Reads the fragment arguments, wires the complaint search, dependents list, date picker and
     * benefit spinner, restores saved DashboardData values and opens the receipt form directly
     * when a mode is passed in.
     */
    protected void initFormData() {
        // The arguments must be present, and "providername" must be non-null because it is trimmed
        // below.
        providerCode = getArguments().getInt("providercode");
        providerName = getArguments().getString("providername");
        addEditMode = getArguments().getInt("isAddEditOR", 0);
        cameFromImages = getArguments().getBoolean("fromImages", false);
        hospitalInput.setText(StringUtils.capitalizeWords(providerName.trim()));
        reimbursementForInput.setText("Me");


        // Live search for the chief complaint: typing filters the adapter and, after 400 ms,
        // resizes and shows the list; clearing the text hides the list and the delete icon after
        // the same delay.
        complaintSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Both branches do the same thing: the list is hidden before each edit and shown
                // again only by onTextChanged.
                if (s.toString().trim().length() == 0) {
                    Logger.logMessage("print 1");
                    deleteImage.setVisibility(View.VISIBLE);
                    complaintListView.setVisibility(View.GONE);
                } else {
                    Logger.logMessage("print 2");
                    deleteImage.setVisibility(View.VISIBLE);
                    complaintListView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() == 0) {

                    Logger.logMessage("print 3");
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deleteImage.setVisibility(View.GONE);
                            complaintListView.setVisibility(View.GONE);
                        }
                    }, 400);

                } else {
                    Logger.logMessage("print 4");
                    // The filter runs asynchronously, so the list is resized and shown 400 ms
                    // later, after the filtered rows are in place.
                    complaintAdapter.getFilter().filter(s);
                    deleteImage.setVisibility(View.VISIBLE);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ListViewHelper.resizeToContent(complaintListView);
                            complaintListView.setVisibility(View.VISIBLE);
                            // Scrolls the form to 600 px below the search box's top so the list
                            // below it is in view.
                            dashboardScrollView.scrollTo(0, (int) (complaintSearchInput.getY() + 600));
                        }
                    }, 400);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        memberCode = AppState.profile.memberCode;
        // Loads the dependents whose sourceCode equals the logged-in member code from the default
        // Realm for the "reimbursement for" chooser.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<MemberInfo> realmResults = realm.where(MemberInfo.class)
                .equalTo("sourceCode", AppState.profile.memberCode)
                .findAll();

        Logger.log("print", "membercode: " + AppState.profile.memberCode);
        Logger.log("print", "dependent count: " + realmResults.size());

        dependentAdapter = new DependentChooserAdapter(realmResults, this);
        dependentsRecyclerView.setLayoutManager(new LinearLayoutManager(dashboardActivity));
        dependentsRecyclerView.setAdapter(dependentAdapter);

        // One listener serves both date fields; the chosen date is written in US English as full
        // month name, two-digit day and four-digit year.
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);

                if (isOrDatePicker) {
                    orDateInput.setText(simpleDateFormat.format(calendar.getTime()));
                } else {
                    dateTransactedInput.setText(simpleDateFormat.format(calendar.getTime()));

                    // The benefit plan list depends on the transaction date, so changing it
                    // reloads the plans.
                    loadBenefitPlans();
                }
            }
        };

        // Saved values from a trip to the provider screen win over the arguments for provider and
        // member.
        if (DashboardData.getProviderCode() != 0) {
            providerCode = DashboardData.getProviderCode();
            providerName = DashboardData.getProviderName();
        }
        if (DashboardData.getMemberCode() != 0) {
            memberCode = DashboardData.getMemberCode();
            reimbursementForInput.setText(DashboardData.getMemberName());
        }
        if (!DashboardData.getDateTransacted().trim().isEmpty()) {
            dateTransactedInput.setText(DashboardData.getDateTransacted());
        }

        // The positions are relied on elsewhere: 0 is "Select", 1 is "In-Patient" (claim type 2),
        // 2 is "Out-Patient" (claim type 1).
        ArrayList<String> hpsTypeNames = new ArrayList<>();
        hpsTypeNames.add("Select");
        hpsTypeNames.add("In-Patient");
        hpsTypeNames.add("Out-Patient");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(dashboardActivity,
                R.layout.spinner_simple_item, hpsTypeNames);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        benefitSpinner.setAdapter(arrayAdapter);
        benefitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Changing the benefit type after the first plan load discards all breakdown rows,
                // receipt files and saved receipts, since they were entered against the old plans.
                if (categoriesPending == false && position > 0) {
                    DashboardData.getBreakdownItems().clear();
                    DashboardData.getOrFiles().clear();
                    DashboardData.getOfficialReceipts().clear();
                    loadBenefitPlans();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Restores the saved benefit by its label; this runs while categoriesPending is true, so
        // the listener above does not clear data.
        if (!DashboardData.getBenefitType().trim().isEmpty()) {
            benefitSpinner.setSelection(arrayAdapter.getPosition(DashboardData.getBenefitType().trim()));
        }

        // In mode 0 both the receipt-file adapter and the breakdown adapter are built on the
        // working lists; the add and save branches of onClick notify these same adapters.
        if (addEditMode == 0) {
            LinearLayoutManager orFilesLayoutManager = new LinearLayoutManager(dashboardActivity);
            orFilesLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            orImagesAdapter = new PaymentImageAdapter(DashboardData.getOrFiles(), this, dashboardActivity, addEditMode, editIndex);

            orFilesRecyclerView.setHasFixedSize(true);
            orFilesRecyclerView.setLayoutManager(orFilesLayoutManager);
            orFilesRecyclerView.setAdapter(orImagesAdapter);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(dashboardActivity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            breakdownAdapter = new BillingItemAdapter(DashboardData.getBreakdownItems(), this, dashboardActivity, addEditMode, editIndex);

            breakdownRecyclerView.setHasFixedSize(true);
            breakdownRecyclerView.setLayoutManager(linearLayoutManager);
            breakdownRecyclerView.setAdapter(breakdownAdapter);
        }


        // Opening with mode 1 or 2 goes straight to the receipt form, filled from the O.R. number
        // and date saved in DashboardData.
        if (addEditMode != 0) {
            dashboardScrollView.setVisibility(View.GONE);
            addOrContainer.setVisibility(View.VISIBLE);
            orNumberInput.setText(DashboardData.getOrNumber());
            orDateInput.setText(DashboardData.getOrDate());
            refreshAttachmentList();
        }

        refreshOrList();
        refreshSubmittedList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each id maps to one action. imgBack repeats the isChecked chain.
            case R.id.btnDisclaimerOk:
                disclaimerContainer.setVisibility(View.GONE);
                break;

            case R.id.btnSuccessOk:
                fetchReimbursementStatus();
                break;

            // Without a principal name the bubble is a two-step tour, first bubble then second;
            // with one, any tap at step 0 closes it.
            case R.id.containerBubble:
                if (AppState.memberInfo.principalName.isEmpty()) {
                    if (bubbleStep == 0) {
                        bubbleStep = 1;
                        firstBubble.setVisibility(View.GONE);
                        secondBubble.setVisibility(View.VISIBLE);
                    } else if (bubbleStep == 1) {
                        bubbleStep = 0;
                        secondBubble.setVisibility(View.GONE);
                        bubbleContainer.setVisibility(View.GONE);
                    }
                } else {
                    if (bubbleStep == 0) {
                        bubbleStep = 0;
                        secondBubble.setVisibility(View.GONE);
                        bubbleContainer.setVisibility(View.GONE);
                    }
                }
                break;

            // Starts the chief-complaint upload dialog from a cleared state.
            case R.id.containerUploadAFile:
                resetUploadForm();
                addImageContainer.setVisibility(View.VISIBLE);
                break;

            case R.id.containerViewImage:
                viewImageContainer.setVisibility(View.GONE);
                break;

            // Starts a new receipt: mode 1, both working lists emptied and their adapters
            // notified, fields cleared and the form shown.
            case R.id.imgAddOR:
                addEditMode = 1;
                DashboardData.getBreakdownItems().clear();
                DashboardData.getOrFiles().clear();
                breakdownAdapter.notifyDataSetChanged();
                orImagesAdapter.notifyDataSetChanged();
                orListCard.setVisibility(View.GONE);

                // The file list was just cleared, so this always hides the file panel.
                if (DashboardData.getOrFiles().size() != 0) {
                    orImagesContainer.setVisibility(View.VISIBLE);
                } else {
                    orImagesContainer.setVisibility(View.GONE);
                }

                orDateInput.setText("");
                orNumberInput.setText("");
                addOrContainer.setVisibility(View.VISIBLE);
                break;

            case R.id.imgBack:
                if (addAmountContainer.getVisibility() == View.VISIBLE) {
                    addAmountContainer.setVisibility(View.GONE);
                    orAmountInput.setText("");
                    descriptionSpinner.setSelection(0);
                } else if (summaryScrollView.getVisibility() == View.VISIBLE) {
                    if (!navigationLocked) {
                        debounceNavigation();
                        stepImage3.setImageResource(R.drawable.step_pending);
                        shrinkStepIndicator(stepLayout4);
                        animateStepExpand(stepLayout3);

                        summaryScrollView.setVisibility(View.GONE);
                        orScrollContainer.setVisibility(View.VISIBLE);
                    }
                } else if (addOrContainer.getVisibility() == View.VISIBLE) {
                    if (!navigationLocked) {
                        debounceNavigation();
                        refreshOrList();
                        addOrContainer.setVisibility(View.GONE);
                        orScrollContainer.setVisibility(View.VISIBLE);
                        addEditMode = 0;
                    }
                } else if (orScrollContainer.getVisibility() == View.VISIBLE) {
                    if (!navigationLocked) {
                        debounceNavigation();
                        shrinkStepIndicator(stepLayout3);
                        animateStepExpand(stepLayout2);
                        stepImage2.setImageResource(R.drawable.step_pending);
                        orScrollContainer.setVisibility(View.GONE);
                        addImageScrollView.setVisibility(View.VISIBLE);
                    }
                } else if (addImageScrollView.getVisibility() == View.VISIBLE) {
                    if (!navigationLocked) {
                        debounceNavigation();
                        shrinkStepIndicator(stepLayout2);
                        animateStepExpand(stepLayout1);
                        stepImage1.setImageResource(R.drawable.step_pending);
                        addImageScrollView.setVisibility(View.GONE);
                        dashboardScrollView.setVisibility(View.VISIBLE);
                    }
                } else {
                    dashboardActivity.openScreen(19, null);
                }
                break;

            // Closing the receipt form without saving keeps any stored receipt as it was and
            // resets the mode to 0.
            case R.id.imgClose:
                refreshOrList();
                addOrContainer.setVisibility(View.GONE);
                orScrollContainer.setVisibility(View.VISIBLE);
                addEditMode = 0;
                break;

            case R.id.imgCloseAddImage:
                addImageContainer.setVisibility(View.GONE);
                resetUploadForm();
                break;

            case R.id.imgCloseBreakdown:
                addAmountContainer.setVisibility(View.GONE);
                descriptionSpinner.setSelection(0);
                orAmountInput.setText("");
                break;

            // Clears the complaint search, hides its list and the other-complaint field and
            // dismisses the keyboard.
            case R.id.imgDelete:
                complaintSearchInput.clearFocus();
                complaintSearchInput.setText("");
                complaintListView.setVisibility(View.GONE);

                otherComplaintLabel.setVisibility(View.GONE);
                otherComplaintInput.setVisibility(View.GONE);
                AppUtils.hideKeyboard(dashboardActivity);
                break;

            // A member with a principal name sees only the second bubble; otherwise the tour
            // starts at the first.
            case R.id.imgQuestion:
                bubbleContainer.setVisibility(View.VISIBLE);

                if (!AppState.memberInfo.principalName.isEmpty()) {
                    secondBubble.setVisibility(View.VISIBLE);
                } else {
                    firstBubble.setVisibility(View.VISIBLE);
                }
                break;

            // Tapping the preview picks a different chief-complaint file.
            case R.id.imgSelected:
                openFilePicker("Chief");
                break;

            case R.id.txtAddORAmount:
                orAmountInput.setText("");
                descriptionSpinner.setSelection(0);
                addAmountContainer.setVisibility(View.VISIBLE);
                break;

            // Opens the date picker for the transaction date with the keyboard dismissed first.
            case R.id.txtDateTransacted:
                isOrDatePicker = false;

                InputMethodManager imm = (InputMethodManager) dashboardActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dateTransactedInput.getWindowToken(), 0);
                DatePickerDialog datePickerDialog = new DatePickerDialog(dashboardActivity, dateSetListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
                );
                // The dialog already took its start date from calendar, then calendar moves back
                // 120 days and that becomes the minimum, so only dates within that window up to
                // today can be picked.
                calendar.add(Calendar.DAY_OF_YEAR, -120);
                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                // The one-second margin keeps the current day within the maximum.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 1000);
                datePickerDialog.show();
                break;

            // The ICD match is resolved on every tap, before the debounce test, so selectedIcdNo
            // follows the current search text.
            case R.id.txtGoToImage:
                resolveSelectedIcd();
                if (!navigationLocked) {
                    debounceNavigation();
                    validateDetails();
                }
                break;

            // Step 2 to step 3, guarded by the debounce; validateUploads requires at least one
            // attachment.
            case R.id.txtGoToOR:
                if (!navigationLocked) {
                    debounceNavigation();
                    validateUploads();
                }
                break;

            // Step 3 to step 4, guarded by the debounce; showSummary requires at least one
            // receipt.
            case R.id.txtGoToSummary:
                if (!navigationLocked) {
                    debounceNavigation();
                    showSummary();
                }
                break;

            // Saves the current form into DashboardData and opens screen 23; initFormData reads
            // these values back when the form is created again.
            case R.id.txtHospitalClinic:
                double total = 0;
                for (int i = 0; i < DashboardData.getBreakdownItems().size(); i++) {
                    total = total + DashboardData.getBreakdownItems().get(i).getAmount();
                }
                // A zero provider code is not saved, so an earlier saved provider stays in place.
                if (providerCode != 0) {
                    DashboardData.setProviderCode(providerCode);
                    DashboardData.setProviderName(providerName);
                }
                DashboardData.setMemberCode(memberCode);
                DashboardData.setMemberName(reimbursementForInput.getText().toString());
                DashboardData.setAmount(String.valueOf(total));
                DashboardData.setDateTransacted(dateTransactedInput.getText().toString().trim());
                DashboardData.setChiefComplaint(complaintSearchInput.getText().toString().trim());
                DashboardData.setBenefitType(benefitSpinner.getSelectedItem().toString().trim());

                dashboardActivity.openScreen(23, null);
                break;

            // Same picker as the transaction date, but the flag sends the picked date to the O.R.
            // date field without reloading plans.
            case R.id.txtORDate:
                isOrDatePicker = true;

                InputMethodManager imm2 = (InputMethodManager) dashboardActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(dateTransactedInput.getWindowToken(), 0);
                DatePickerDialog datePickerDialog2 = new DatePickerDialog(dashboardActivity, dateSetListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
                );
                calendar.add(Calendar.DAY_OF_YEAR, -120);
                datePickerDialog2.getDatePicker().setMinDate(calendar.getTimeInMillis());
                datePickerDialog2.getDatePicker().setMaxDate(System.currentTimeMillis() + 1000);
                datePickerDialog2.show();
                break;

            // Shows the dependents chooser with a refreshed list.
            case R.id.txtReimbursementFor:
                dependentAdapter.notifyDataSetChanged();
                dependentsContainer.setVisibility(View.VISIBLE);
                break;

            // Adds one breakdown row after checking, in order: a description is chosen, an amount
            // is typed, the description is not already listed, and the amount is at most
            // 9,999,999.
            case R.id.txtSaveBreakdownOR:
                if (descriptionSpinner.getSelectedItemPosition() == 0) {
                    AppUtils.showMessage("Please select description.", dashboardActivity);
                    return;
                } else if (orAmountInput.getText().toString().trim().isEmpty()) {
                    AppUtils.showMessage("Please specify amount.", dashboardActivity);
                    return;
                } else {
                    Boolean skipAdd = false;

                    // Labels are compared case-insensitively against the rows already in the
                    // breakdown adapter, so each description appears at most once per receipt.
                    if (breakdownAdapter.items.size() != 0) {
                        for (int i = 0; i < breakdownAdapter.items.size(); i++) {
                            if (breakdownAdapter.items.get(i).getLabel().equalsIgnoreCase(descriptionSpinner.getSelectedItem().toString())) {
                                skipAdd = true;
                                break;
                            }
                        }
                    }


                    if (skipAdd) {
                        AppUtils.showMessage(descriptionSpinner.getSelectedItem().toString() + " is already added.", dashboardActivity);
                        return;
                    } else {
                        // An amount of 10,000,000 is rejected while 9,999,999 is accepted.
                        if (Double.parseDouble(orAmountInput.getText().toString().trim()) > 9999999) {
                            AppUtils.showMessage("Amount should not be greater than 9,999,999.00.", dashboardActivity);
                            return;
                        } else {

                            // Diagnostic and medicine rows show a reminder about the extra
                            // document they need; the row is still added.
                            if (descriptionSpinner.getSelectedItem().toString().toUpperCase().contains("DIAGNOSTIC")) {
                                bulletsContainer.setVisibility(View.GONE);
                                disclaimerLabel.setText("Please upload a copy of the doctor\u2019s request for diagnostic/laboratory procedure/s.");
                                disclaimerContainer.setVisibility(View.VISIBLE);
                            } else if (descriptionSpinner.getSelectedItem().toString().toUpperCase().contains("MEDICINE")) {
                                bulletsContainer.setVisibility(View.GONE);
                                disclaimerLabel.setText("Please upload a copy of the Prescription (Rx) Form.");
                                disclaimerContainer.setVisibility(View.VISIBLE);
                            }

                            AppUtils.hideKeyboard(dashboardActivity);
                            addBreakdownItem();
                        }
                    }
                }
                break;

            case R.id.txtSubmit:
                submitReimbursement();
                break;

            // Runs in stages: a tag must be chosen, with no preview the picker opens, and with a
            // pending file the attachment is added and the dialog closes.
            case R.id.txtSubmitImage:
                if (tagSpinner.getSelectedItemPosition() == 0) {
                    AppUtils.showMessage("Please select a tag first.", dashboardActivity);
                } else if (selectedImage.getVisibility() == View.GONE) {
                    openFilePicker("Chief");
                } else if (pendingImageBase64 == null || pendingImageBase64.trim().isEmpty()) {
                    AppUtils.showMessage("Please add a file using the add button.", dashboardActivity);
                } else {
                    addAttachmentItem(pendingImageBase64, pendingImageExtension, pendingImageSize);
                    addImageContainer.setVisibility(View.GONE);
                    resetUploadForm();
                }
                break;

            // Saves the open receipt form through validateOrEntry, as an add or an edit depending
            // on addEditMode.
            case R.id.txtSubmitOR:
                validateOrEntry();
                break;

            // Picks a file for the open receipt.
            case R.id.txtUploadAFile:
                openFilePicker("OR");
                break;

            default:
                break;
        }
    }

    /**
     * Opens the system document picker for one openable file; the type tag is stored first so
     * onActivityResult knows where the result belongs.
     */
    private void openFilePicker(String imageType) {
        pendingUploadType = imageType;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] mimeTypes = {"application/pdf"
                , "image/jpeg"
                , "image/png"
                , "image/x-ms-bmp"
                , "image/tiff"
                , "application/vnd.ms-excel"
                , "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                , "application/msword"
                , "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, "");
        // Request code 2 is the one onActivityResult tests for.
        startActivityForResult(intent, 2);
    }

    /**
     * Animates the step indicator's width from its current layout width to 36 dp over 500 ms,
     * marking it as the current step.
     */
    private void animateStepExpand(LinearLayout view) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        ResizeAnimation resizeAnimation = new ResizeAnimation(view);
        resizeAnimation.setDuration(500);
        int newWidth = Math.round(AppUtils.dpToPx(dashboardActivity, 36));
        resizeAnimation.setWidths(params.width, newWidth);
        view.startAnimation(resizeAnimation);
    }

    /**
     * Sets both width and height to 6 dp at once, without animation, turning the indicator into a
     * small dot.
     */
    private void shrinkStepIndicator(LinearLayout layout) {
        int newWidth = Math.round(AppUtils.dpToPx(dashboardActivity, 6));
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = newWidth;
        params.width = newWidth;
        layout.setLayoutParams(params);
    }

    /**
     * Set by debounceNavigation and cleared 500 ms later; step changes are skipped while it is
     * true.
     */
    boolean navigationLocked = false;

    /**
     * Builds a BillingItem from the chosen description, the typed amount and the plan fields of
     * the matching benefitPlans entry, then refreshes the breakdown list and total.
     */
    private void addBreakdownItem() {
        // Subtracting 1 skips the "Select" row: spinner row 3 reads benefitPlans[2]; the caller
        // has already rejected row 0.
        int x = descriptionSpinner.getSelectedItemPosition() - 1;
        planCode = benefitPlans.get(x).getPlanCode();
        DashboardData.getBreakdownItems().add(new BillingItem(
                descriptionSpinner.getSelectedItem().toString().trim(),
                Double.parseDouble(orAmountInput.getText().toString().trim()),
                benefitPlans.get(x).getPlanCode(),
                benefitPlans.get(x).getSaCode(),
                benefitPlans.get(x).getDetNo(),
                benefitPlans.get(x).getBenefitCode(),
                benefitPlans.get(x).getPlanName(),
                benefitPlans.get(x).getSobPlanCode()
        ));
        addAmountContainer.setVisibility(View.GONE);
        orAmountInput.setText("");
        descriptionSpinner.setSelection(0);

        // Recomputes the total over all rows, so the label matches the list after each add.
        double totalAmount = 0;
        for (int i = 0; i < DashboardData.getBreakdownItems().size(); i++) {
            totalAmount = totalAmount + DashboardData.getBreakdownItems().get(i).getAmount();
        }
        breakdownAdapter.notifyDataSetChanged();
        totalAmountLabel.setText(AppUtils.formatAmount(totalAmount));
        orListCard.setVisibility(View.VISIBLE);
        AppUtils.hideKeyboard(dashboardActivity);
    }

    /**
     * Needs at least one saved receipt; it then marks step 3 done, fills every summary field and
     * shows the summary in place of the receipt list.
     */
    private void showSummary() {

        if (DashboardData.getOfficialReceipts().size() == 0) {
            AppUtils.showMessage("Please add an Official Receipt.", dashboardActivity);
        } else {
            stepImage3.setImageResource(R.drawable.step_done);
            shrinkStepIndicator(stepLayout3);
            animateStepExpand(stepLayout4);

            // The summary amount sums the fee rows of every saved receipt, the same figure
            // submitReimbursement sends.
            double total = 0;
            for (int i = 0; i < DashboardData.getOfficialReceipts().size(); i++) {
                for (int x = 0; x < DashboardData.getOfficialReceipts().get(i).getFees().size(); x++) {
                    total = total + DashboardData.getOfficialReceipts().get(i).getFees().get(x).getAmount();
                }
            }


            summaryDateText.setText(dateTransactedInput.getText().toString().trim());
            summaryHospitalText.setText(hospitalInput.getText().toString().trim());
            summaryForText.setText(reimbursementForInput.getText().toString().trim());
            summaryAmountText.setText(AppUtils.formatAmount(total));

            // No ICD match is shown as "Others - " plus the capitalized text, mirroring the
            // otherdiagnosis value sent on submit.
            if (selectedIcdNo == 0) {
                summaryComplaintText.setText("Others - " + StringUtils.capitalizeWords(complaintSearchInput.getText().toString().trim()));
            } else {
                summaryComplaintText.setText(StringUtils.capitalizeWords(complaintSearchInput.getText().toString().trim()));
            }

            summaryBenefitText.setText(benefitSpinner.getSelectedItem().toString().trim());
            summaryFilesText.setText(String.valueOf(DashboardData.getAttachments().size()));
            summaryReceiptsText.setText(String.valueOf(DashboardData.getOfficialReceipts().size()));

            summaryScrollView.setVisibility(View.VISIBLE);
            orScrollContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the first step in order: date, hospital, complaint, other-complaint text when that
     * field is shown, benefit type and a non-empty plan list; only the first failure is shown, and
     * passing opens step 2.
     */
    protected void validateDetails() {
        if (dateTransactedInput.getText().length() > 0) {
            if (hospitalInput.getText().length() > 0) {
                if (complaintSearchInput.getText().toString().isEmpty()) {
                    AppUtils.showMessage("Please specify Chief Complaint.", dashboardActivity);
                } else if (otherComplaintInput.getVisibility() == View.VISIBLE && otherComplaintInput.getText().toString().trim().isEmpty()) {
                    AppUtils.showMessage("Please specify Other Chief Complaint.", dashboardActivity);
                } else if (benefitSpinner.getSelectedItemPosition() == 0) {
                    AppUtils.showMessage("Please specify Benefit.", dashboardActivity);
                } else if (benefitPlans.size() < 1) {
                    AppUtils.showMessage("No benefit plan available.", dashboardActivity);
                } else {

                    shrinkStepIndicator(stepLayout1);
                    animateStepExpand(stepLayout2);
                    stepImage1.setImageResource(R.drawable.step_done);
                    dashboardScrollView.setVisibility(View.GONE);
                    addImageScrollView.setVisibility(View.VISIBLE);
                }
            } else {
                AppUtils.showMessage("Please choose a Hospital or Clinic where you had your transaction.", dashboardActivity);
            }
        } else {
            AppUtils.showMessage("Please specify Date Transacted.", dashboardActivity);
        }
    }

    /**
     * Needs at least one chief-complaint attachment before opening the receipt step; with no
     * receipts yet, the receipt form opens on top of the list.
     */
    protected void validateUploads() {
        if (DashboardData.getAttachments().size() == 0) {
            AppUtils.showMessage("Please upload a file.", dashboardActivity);
        } else {

            stepImage2.setImageResource(R.drawable.step_done);
            shrinkStepIndicator(stepLayout2);
            animateStepExpand(stepLayout3);

            addImageScrollView.setVisibility(View.GONE);
            orScrollContainer.setVisibility(View.VISIBLE);
            if (DashboardData.getOfficialReceipts().size() == 0) {
                addOrContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Streams the file through a Base64OutputStream and returns the text, or an empty string when
     * the file cannot be opened or read.
     */
    public String encodeFileBase64(File file) {
        String base64String = "";
        try {
            InputStream inputStream = new FileInputStream(file.getAbsolutePath());
            // Reads in chunks of up to 10 MB, the same as the single-file limit, so an accepted
            // file is usually read in one pass.
            byte[] buffer = new byte[10 * 1024 * 1024];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Base64.DEFAULT output includes line breaks; closing the stream writes the final
            // padded block before the buffer is read.
            Base64OutputStream outputStream = new Base64OutputStream(byteArrayOutputStream, Base64.DEFAULT);
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.close();
            base64String = byteArrayOutputStream.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.log("print", "catch 1");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("print", "catch 2");
        }

        // The caller treats an empty result as a failed encode and does not add the file.
        return base64String;
    }

}
