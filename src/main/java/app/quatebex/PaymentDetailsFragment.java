/*
 * Drives the cart screen for a member's enrollees and the payment upload tied to it. onCreateView
 * binds the views, wires clicks, fills the facility spinner and starts loadQuatebex; for a
 * non-regular product type that request chains into loadPaymentDetails. The result decides whether
 * the confirm button opens a read-only view of the last saved payment or the upload form.
 * showEnrollee and showProductName start coverage requests whose CoverageCallback runnables fill
 * the summary and product overlays. The upload form gets base64Image and fileType from the gallery
 * or camera through onActivityResult, and savePaymentDetails posts them with the typed fields.
 */
package app.quatebex;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CartMembersAdapter;
import app.config.AppState;
import app.config2.AppConfig;
import app.enrollment.Member;
import app.util.ApiRequestBuilder;
import app.util.BitmapUtils;
import app.util.AppFolder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.DateUtils;
import app.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
 * Screen for the quatebex cart. It shows the enrollee list and total, coverage overlays per
 * enrollee or product, a form for uploading a payment, a read-only view of the latest saved
 * payment, and a success panel.
 */
public class PaymentDetailsFragment extends Fragment implements View.OnClickListener, Checkable {
    /**
     * The inflated layout that every findViewById in bindViews reads from. It is null until
     * onCreateView inflates it.
     */
    private View rootView;
    /**
     * Set in bindViews from getActivity(). Every request, CoverageCallback and its runnables use
     * it, so bindViews has to run before any of them.
     */
    DashboardActivity activity;
    private Spinner facilitySpinner;
    private EditText dateOfPaymentInput;
    private EditText amountInput;
    private LinearLayout uploadImageContainer;
    private ImageView paymentImage;
    private ConstraintLayout paymentDetailsContainer;
    private TextView saveButton, backButton;
    /**
     * Holds the last picked payment date, so the picker reopens on it. It starts at the current
     * time when the fragment is built.
     */
    private Calendar calendar = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private TextView galleryOption, cancelOption, takePhotoOption;
    private ConstraintLayout fileChooserContainer;
    /**
     * The latest decoded images from the camera path and the gallery path of onActivityResult.
     * rotateBitmap also writes its result into selectedBitmap.
     */
    private Bitmap capturedBitmap, selectedBitmap;
    /**
     * Path of the image being processed. createImageFile sets it before the camera starts, or
     * onActivityResult sets it from the gallery row. onSaveInstanceState and onCreate keep it
     * across recreation, and the capture result relies on that to find the file.
     */
    private String imagePath;
    /**
     * The image payload and extension that savePaymentDetails sends. The save is refused while
     * base64Image is blank after trimming.
     */
    private String base64Image = "", fileType = "";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a capture from a pick.
     */
    private final int captureRequestCode = 2;
    private final int pickRequestCode = 1;
    private ImageView backImage;
    private Button manageQuatebexButton, confirmEnrollmentButton;
    private RecyclerView quatebexList;
    private TextView totalText;
    RecyclerView summaryList, productsList;
    /**
     * Overlays that CoverageSuccessRunnable fills and shows when a coverage result arrives. The
     * close images hide them again.
     */
    public ConstraintLayout summaryContainer, productsContainer;
    private ImageView summaryCloseImage, productsCloseImage;
    private TextView nameText, productNameText;
    private TextView totalProductsText, attachLabel;
    private Boolean paymentSaved = false;
    /**
     * Shown only after a successful save. Its OK button switches the activity's tab.
     */
    private ConstraintLayout successContainer;
    private TextView okButton;
    /**
     * Read-only panel that loadPaymentDetails fills from the latest saved payment. It is opened by
     * the confirm button and closed by btnSaveView.
     */
    private ConstraintLayout paymentDetailsViewContainer;
    private EditText facilityView, dateView, amountView;
    private ImageView imageView;
    /**
     * Filled by loadPaymentDetails with the server's "data" array. The confirm button branches on
     * its length.
     */
    private JSONArray paymentDetailsArray;
    private TextView saveViewButton;
    private final ActivityResultLauncher<String[]> permissionLauncher;

    public PaymentDetailsFragment() {
        // The multiple-permissions contract is registered during construction because
        // registerForActivityResult has to be called before the fragment is created.
        // requestImagePermissions launches it later.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {

                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        // The grant results are only walked; nothing is done with them.
                        for (Boolean value : result.values())
                            if (!value) {
                                break;
                            }
                    }
                });
    }

    /**
     * Must run after rootView is inflated. It stores the activity and gives it to
     * ApiRequestBuilder as the app context before any request is built. The arguments must carry a
     * "producttype" string, because the check at the end calls a method on it.
     */
    protected void bindViews() {
        ApiRequestBuilder.setAppContext(activity = (DashboardActivity) getActivity());
        okButton = rootView.findViewById(R.id.txtOk);
        paymentDetailsViewContainer = rootView.findViewById(R.id.containerPaymentDetailsView);
        facilityView = rootView.findViewById(R.id.txtPaymentFacilityView);
        dateView = rootView.findViewById(R.id.txtDateOfPaymentView);
        amountView = rootView.findViewById(R.id.txtAmountOfPaymentView);
        imageView = rootView.findViewById(R.id.imgImageView);
        saveViewButton = rootView.findViewById(R.id.btnSaveView);
        productsList = rootView.findViewById(R.id.recyclerViewProducts);
        productsContainer = rootView.findViewById(R.id.containerProducts);
        productsCloseImage = rootView.findViewById(R.id.imgCloseProduct);
        productNameText = rootView.findViewById(R.id.txtNameProducts);
        backImage = rootView.findViewById(R.id.imgBack);
        manageQuatebexButton = rootView.findViewById(R.id.btnManageQuatebex);
        confirmEnrollmentButton = rootView.findViewById(R.id.btnConfirmEnrollment);
        quatebexList = rootView.findViewById(R.id.recyclerView);
        totalText = rootView.findViewById(R.id.txtTotal);
        summaryList = rootView.findViewById(R.id.recyclerViewSummary);
        summaryContainer = rootView.findViewById(R.id.containerSummary);
        summaryCloseImage = rootView.findViewById(R.id.imgClose);
        nameText = rootView.findViewById(R.id.txtName);
        attachLabel = rootView.findViewById(R.id.lblAttach);
        successContainer = rootView.findViewById(R.id.containerSuccess);
        totalProductsText = rootView.findViewById(R.id.txtTotalProducts);
        paymentDetailsContainer = rootView.findViewById(R.id.containerPaymentDetails);
        facilitySpinner = rootView.findViewById(R.id.spinnerFacility);
        dateOfPaymentInput = rootView.findViewById(R.id.txtDateOfPayment);
        amountInput = rootView.findViewById(R.id.txtAmountOfPayment);
        paymentImage = rootView.findViewById(R.id.imgImage);
        uploadImageContainer = rootView.findViewById(R.id.containerUploadImage);
        saveButton = rootView.findViewById(R.id.btnSave);
        backButton = rootView.findViewById(R.id.btnBack);
        fileChooserContainer = rootView.findViewById(R.id.containerFileChooser);
        galleryOption = rootView.findViewById(R.id.txtGallery);
        takePhotoOption = rootView.findViewById(R.id.txtTakePhoto);
        cancelOption = rootView.findViewById(R.id.txtCancel);
        // A regular product type, compared without case, hides the attachment label. Any other
        // value leaves the label shown.
        if (getArguments().getString("producttype").equalsIgnoreCase("regular")) {
            attachLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the enrollee's name on the summary overlay and requests coverage in mode 1.
     * CoverageSuccessRunnable binds mode 1 results to the summary list.
     */
    public void showEnrollee(String name, Member enrollee) {
        nameText.setText(name);
        loadBenefitCoverage(enrollee, 1);
    }

    /**
     * Works like showEnrollee but uses mode 2, so the coverage result goes to the product list.
     * The product name is shown title-cased.
     */
    public void showProductName(String name, Member enrollee, int position) {
        productNameText.setText(StringUtils.toTitleCase(name));
        loadBenefitCoverage(enrollee, 2);
    }

    /**
     * Shows loading, then requests coverage for one enrollee. The callback carries this fragment,
     * the mode and the enrollee, and each of its outcomes hides the loading indicator again.
     */
    public void loadBenefitCoverage(Member enrollee, int mode) {
        activity.showLoadingMessage();
        Logger.log("print", "vebbenefitcoverage?principalcode=" + AppState.memberInfo.memberCode + "&enrolleecode=" + enrollee.getEnrolleeCode());
        // Here principalcode comes from memberInfo, while loadQuatebex takes it from profile.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "vebbenefitcoverage?" + "principalcode=" + AppState.memberInfo.memberCode + "&enrolleecode=" + enrollee.getEnrolleeCode()).startRequest()
                .replaceAuthHeader(AppState.authToken.authHeader).enqueue(new CoverageCallback(this, mode, enrollee));
    }

    /**
     * Fetches the enrollee list for the principal's civil status and binds it to the main list. On
     * success a regular type hides loading. Any other type leaves loading up and chains into
     * loadPaymentDetails, so the two requests run one after the other.
     */
    protected void loadQuatebex() {
        activity.showLoadingMessage();
        String url = AppConfig.mobilePortalUrl + "vebenrollees?" + "principalcode=" + AppState.profile.memberCode + "&princivilstatus=" + AppState.memberInfo.civilStatus;
        Logger.log("print", url);
        ApiRequestBuilder.create(url).startRequest()
                .replaceAuthHeader(AppState.authToken.authHeader).enqueue(new Callback() {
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
                        // string() reads the whole body on the network thread. Branches are then
                        // chosen by substring matches on this text, so a word anywhere in the body
                        // counts, not only in a specific field.
                        String body = response.body().string();
                        Logger.log("print", "vebenrollees: " + body);

                        try {
                            // Parsing happens before the hop to the UI thread. A body that is not
                            // a JSON object goes straight to the catch and the generic connection
                            // alert.
                            JSONObject json = new JSONObject(body);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Branches are tried in order: "success", then "message", then
                                    // "status_code". A body containing both "success" and
                                    // "message" is treated as a success.
                                    if (body.contains("success")) {
                                        JSONArray jsonDataArray = json.optJSONArray("data");
                                        ArrayList<Member> memberData;
                                        // The parser depends on the product type: regular uses
                                        // parseAccountType1, and any other value uses
                                        // parseAccountType3.
                                        if (getArguments().getString("producttype").equalsIgnoreCase("regular")) {
                                            memberData = Member.parseAccountType1(jsonDataArray);
                                        } else {
                                            memberData = Member.parseAccountType3(jsonDataArray);
                                        }
                                        CartMembersAdapter adapter = new CartMembersAdapter(PaymentDetailsFragment.this, activity, memberData);
                                        quatebexList.setHasFixedSize(true);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                        quatebexList.setLayoutManager(layoutManager);
                                        quatebexList.setAdapter(adapter);
                                        if (!getArguments().getString("producttype").equalsIgnoreCase("regular")) {
                                            loadPaymentDetails();
                                        } else {
                                            activity.hideLoading();
                                        }

                                    } else if (body.contains("message")) {
                                        // "error" is checked before "Authorization". A message
                                        // containing neither is shown as is.
                                        if (json.optString("message").contains("error")) {
                                            activity.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), activity);
                                        } else if (json.optString("message").contains("Authorization")) {
                                            activity.hideLoading();
                                            AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                                        } else {
                                            activity.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), activity);
                                        }
                                    } else if (body.contains("status_code")) {
                                        JSONObject statusCodeJson = json.optJSONObject("status_code");
                                        activity.hideLoading();
                                        AppUtils.showAlert(statusCodeJson.optString("reason"), activity);
                                    } else {
                                        // A JSON body that matches none of the three words only
                                        // hides loading and shows no alert.
                                        activity.hideLoading();
                                    }
                                }
                            });

                        } catch (JSONException ex) {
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
     * This runs only after quatebex load for a non-regular product type. The result fills
     * paymentDetailsArray, which the confirm button reads.
     */
    protected void loadPaymentDetails() {
        // Requests the saved payments for the logged-in member. Parsing and branch order follow
        // loadQuatebex: "success", then "message", then "status_code".
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "vebpaymentdetails?" + "membercode=" + AppState.profile.memberCode).startRequest()
                .replaceAuthHeader(AppState.authToken.authHeader).enqueue(new Callback() {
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
                        String body = response.body().string();
                        Logger.log("print", "vebpaymentdetails: " + body);

                        try {
                            JSONObject json = new JSONObject(body);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (body.contains("success")) {
                                        // A success body must carry a "data" array here, because
                                        // its length is read on the next line.
                                        paymentDetailsArray = json.optJSONArray("data");
                                        // With at least one saved payment, the last element is
                                        // treated as the latest and fills the read-only view. With
                                        // three entries, index 2 is used. The manage button is
                                        // hidden and the confirm button is relabelled, so a tap
                                        // opens the view instead of the form.
                                        if(paymentDetailsArray.length() > 0) {
                                            confirmEnrollmentButton.setText("PAYMENT DETAILS");
                                            facilityView.setText(paymentDetailsArray.optJSONObject(paymentDetailsArray.length()-1).optString("paymentfacility"));
                                            dateView.setText(DateUtils.isoToShortDate(paymentDetailsArray.optJSONObject(paymentDetailsArray.length()-1).optString("paymentdate")));
                                            amountView.setText(AppUtils.formatAmount(paymentDetailsArray.optJSONObject(paymentDetailsArray.length()-1).optDouble("amount")));
                                            // ImageLoader loads the image asynchronously.
                                            // imageView is set only when loading completes, so the
                                            // picture can appear after the text fields.
                                            ImageLoader.getInstance().loadImage(paymentDetailsArray.optJSONObject(paymentDetailsArray.length()-1).optString("imageurl"),  new SimpleImageLoadingListener() {
                                                @Override
                                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                    imageView.setImageBitmap(loadedImage);
                                                }
                                            });
                                            manageQuatebexButton.setVisibility(View.GONE);
                                            confirmEnrollmentButton.setVisibility(View.VISIBLE);
                                        } else {
                                            // With no saved payment, the relabelled confirm button
                                            // opens the upload form.
                                            confirmEnrollmentButton.setText("UPLOAD PAYMENT DETAILS");
                                            confirmEnrollmentButton.setVisibility(View.VISIBLE);
                                            Date strCoverageStartDate = DateUtils.parseShortDate(DateUtils.isoToShortDate(AppState.memberInfo.coverageStart));
                                            Date strCoverageEndDate = DateUtils.parseShortDate(DateUtils.isoToShortDate(AppState.memberInfo.coverageEnd));
                                            Date startDate = Calendar.getInstance().getTime();
                                        }
                                        // Loading is hidden in both cases. This ends the indicator
                                        // that loadQuatebex left up and this method raised again.
                                        activity.hideLoading();
                                    } else if (body.contains("message")) {
                                        // Inside a "message" body, "error" is checked before
                                        // "Authorization". An authorization message goes through
                                        // showAlertAndNavigate with LandingActivity.
                                        if (json.optString("message").contains("error")) {
                                            activity.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), activity);
                                        } else if (json.optString("message").contains("Authorization")) {
                                            activity.hideLoading();
                                            AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                                        } else {
                                            activity.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), activity);
                                        }
                                    } else if (body.contains("status_code")) {
                                        JSONObject statusCodeJson = json.optJSONObject("status_code");
                                        activity.hideLoading();
                                        AppUtils.showAlert(statusCodeJson.optString("reason"), activity);
                                    } else {
                                        activity.hideLoading();
                                    }
                                }
                            });

                        } catch (JSONException ex) {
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
     * Restores imagePath, so a camera result delivered after recreation can still decode the file
     * that was written to that path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("imagePath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imagePath", imagePath);
    }

    /**
     * bindViews goes first because it sets activity and the view fields that the listener, spinner
     * and request steps all use. loadQuatebex goes last because its callbacks write into those
     * views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_veb_my_products, container, false);
        bindViews();
        setClickListeners();
        setupFacilitySpinner();
        loadQuatebex();

        return rootView;
    }

    /**
     * Opens screen 82 through the activity, the same screen the back image opens, and returns
     * true.
     */
    @Override
    public boolean isChecked() {
        activity.openScreen(82, null);

        return true;
    }

    /**
     * Single handler for every view registered in setClickListeners, dispatched on the view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                activity.openScreen(82, null);
                break;
            case R.id.btnManageQuatebex:
                Bundle manageQuatebexArgs = new Bundle();
                manageQuatebexArgs.putString("producttype", getArguments().getString("producttype"));
                activity.openScreen(89, manageQuatebexArgs);
                break;
            case R.id.btnConfirmEnrollment:
                // paymentDetailsArray is set only by a success from loadPaymentDetails, which runs
                // only for non-regular types. A tap shows the read-only view when a payment exists
                // and the upload form otherwise.
                if(paymentDetailsArray.length() > 0) {
                    paymentDetailsViewContainer.setVisibility(View.VISIBLE);
                } else {
                    paymentDetailsContainer.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imgClose:
                summaryContainer.setVisibility(View.GONE);
                break;
            case R.id.imgCloseProduct:
                productsContainer.setVisibility(View.GONE);
                break;
            case R.id.btnSave:
                savePaymentDetails();
                break;
            // Clears the visible inputs, puts the dotted placeholder back and shows the upload
            // area again before hiding the form. base64Image and fileType are not changed here.
            case R.id.btnBack:
                facilitySpinner.setSelection(0);
                dateOfPaymentInput.setText("");
                amountInput.setText("");
                paymentImage.setImageResource(R.drawable._1img_dotted_line);
                uploadImageContainer.setVisibility(View.VISIBLE);
                paymentDetailsContainer.setVisibility(View.GONE);
                break;
            // Closes the read-only payment view; nothing is sent.
            case R.id.btnSaveView:
                paymentDetailsViewContainer.setVisibility(View.GONE);
                break;
            case R.id.txtCancel:
                fileChooserContainer.setVisibility(View.GONE);
                break;
            // On API 33 and up, the chooser appears only through requestImagePermissions once the
            // permissions are held. Older versions show the chooser directly and check permissions
            // when an option is tapped.
            case R.id.containerUploadImage:
            case R.id.imgImage:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) requestImagePermissions();
                else fileChooserContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.txtGallery:
                pickImage();
                break;
            case R.id.txtTakePhoto:
                capturePhoto();
                break;
            // The soft keyboard is hidden before the picker opens. The picker starts on calendar's
            // date, and its max date is one second before now, so no future day can be picked.
            case R.id.txtDateOfPayment:
                InputMethodManager keyboard5 = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard5.hideSoftInputFromWindow(dateOfPaymentInput.getWindowToken(), 0);
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
                break;
            // Leaves the success panel by switching the activity to tab 1, with isShowMoreInfo set
            // to false in the arguments.
            case R.id.txtOk:
                Bundle args = new Bundle();
                args.putBoolean("isShowMoreInfo", false);
                activity.switchTab(1, true, args);
                break;
        }
    }

    /**
     * Also creates the date listener that the date field uses, so this must run before the field
     * is tapped. The listener stores the pick in calendar and shows it as MM/dd/yyyy. The picker
     * passes a zero-based month, so month 2 and day 5 show as 03/05 followed by the year.
     */
    protected void setupFacilitySpinner() {
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                dateOfPaymentInput.setText(format.format(calendar.getTime()));
            }
        };

        // Position 0 is the "Select" placeholder, which savePaymentDetails rejects. The other
        // three entries are the facility names sent as paymentfacility.
        ArrayList<String> strings = new ArrayList<>();
        strings.add("Select");
        strings.add("Paymaya");
        strings.add("GCash");
        strings.add("Bank Transmittal");

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_simple_item, strings);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        facilitySpinner.setAdapter(spinnerAdapter);
    }

    /**
     * Checks facility, date, amount and image in that order and stops at the first missing one
     * with an alert. It then posts the form with paymentno 0, the member code, the chosen facility
     * text, the trimmed amount and date, fileType and the base64 image.
     */
    protected void savePaymentDetails() {
        if (facilitySpinner.getSelectedItemPosition() == 0) {
            AppUtils.showAlert("Please specify payment facility.", activity);
            return;
        }
        if (dateOfPaymentInput.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please specify date of payment.", activity);
            return;
        }
        if (amountInput.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please specify amount of payment.", activity);
            return;
        }
        if (amountInput.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please specify amount of payment.", activity);
            return;
        }
        if (base64Image.trim().isEmpty()) {
            AppUtils.showAlert("Please add an image.", activity);
            return;
        }
        activity.showLoadingMessage();
        FormBody formBody = new FormBody.Builder()
                .add("paymentno", String.valueOf(0))
                .add("membercode", String.valueOf(AppState.memberInfo.memberCode))
                .add("paymentfacility", facilitySpinner.getSelectedItem().toString())
                .add("amount", amountInput.getText().toString().trim())
                .add("paymentdate", dateOfPaymentInput.getText().toString().trim())
                .add("filetype", fileType)
                .add("base64", base64Image)
                .build();
        // The log lists every form field except the base64 image.
        Logger.log("print", "paymentno: 0"
                + "membercode: " + AppState.memberInfo.memberCode + "paymentfacility: "
                + facilitySpinner.getSelectedItem().toString() + "amount: " + amountInput.getText().toString().trim()
                + "paymentdate: " + dateOfPaymentInput.getText().toString().trim() + "filetype: " + fileType);
        // Posted with the same auth header replacement that the GET requests use.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "vebpaymentdetails/save").postBody(formBody).replaceAuthHeader(AppState.authToken.authHeader).enqueue(new Callback() {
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
                String body = response.body().string();
                Logger.log("print", "vebpaymentdetails/save: " + body);
                try {
                    JSONObject json = new JSONObject(body);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Branch order differs from the loaders: "status_code" is checked
                            // before the message, and an unmatched body gets the generic
                            // connection alert. A success hides the form and shows the success
                            // panel.
                            if (body.contains("success")) {
                                activity.hideLoading();
                                paymentSaved = true;
                                paymentDetailsContainer.setVisibility(View.GONE);
                                successContainer.setVisibility(View.VISIBLE);
                            } else if (body.contains("status_code")) {
                                JSONObject statusCodeJson = json.optJSONObject("status_code");
                                activity.hideLoading();
                                AppUtils.showAlert(statusCodeJson.optString("reason"), activity);
                            } else if (json.optString("message").contains("error")) {
                                activity.hideLoading();
                                AppUtils.showAlert(json.optString("message"), activity);
                            } else if (json.optString("message").contains("Authorization")) {
                                activity.hideLoading();
                                AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                            } else {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        }
                    });

                } catch (JSONException ex) {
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
     * Sums the amounts and shows ₱ followed by the formatted total. For example, 1500.0 and 250.5
     * give ₱ plus formatAmount(1750.5). An empty list shows ₱ plus the formatted zero.
     */
    public void setTotalAmount(ArrayList<Double> data) {
        Double total = 0d;
        for (int i = 0; i < data.size(); i++) {
            total = total + data.get(i);
        }
        String strAmountBalance = "₱" + AppUtils.formatAmount(total);
        totalText.setText(strAmountBalance);
    }
    /**
     * Uses the same sum as setTotalAmount, but for the total on the product overlay, and logs each
     * value it adds.
     */
    public void setTotalProducts(ArrayList<Double> data) {
        Double total = 0d;
        for (int i = 0; i < data.size(); i++) {
            total = total + data.get(i);
            Logger.log("print", "" +data.get(i));
        }
        String strAmountBalance = "₱" + AppUtils.formatAmount(total);
        totalProductsText.setText(strAmountBalance);
    }

    /**
     * Decodes the base64Image field, which every caller sets just before the call, into the upload
     * preview and hides the upload placeholder.
     */
    public void showImage(String imageBase64String) {
        paymentImage.setImageBitmap(AppUtils.decodeBase64Bitmap(base64Image));
        uploadImageContainer.setVisibility(View.GONE);
    }

    /**
     * Registers this fragment for every clickable view on the screen. Each id registered here
     * needs a case in onClick, or its tap does nothing.
     */
    protected void setClickListeners() {
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        dateOfPaymentInput.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        manageQuatebexButton.setOnClickListener(this);
        confirmEnrollmentButton.setOnClickListener(this);
        summaryCloseImage.setOnClickListener(this);
        productsCloseImage.setOnClickListener(this);
        saveViewButton.setOnClickListener(this);
        galleryOption.setOnClickListener(this);
        takePhotoOption.setOnClickListener(this);
        cancelOption.setOnClickListener(this);
        paymentImage.setOnClickListener(this);
        uploadImageContainer.setOnClickListener(this);
    }

    /**
     * On API 33 and up it opens the gallery picker directly, since requestImagePermissions ran
     * before the chooser appeared. Below that it needs camera, read storage and write storage
     * granted. If any one is missing, it requests all three under code 111, and a grant leads
     * onRequestPermissionsResult to call pickImage again.
     */
    private void pickImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            fileChooserContainer.setVisibility(View.GONE);
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickRequestCode);
        } else {

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                fileChooserContainer.setVisibility(View.GONE);
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickRequestCode);
            } else {
                try {
                    String str[] = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(activity, str, 111);
                } catch (Exception e) {
                    // The denied dialog appears only when the request call throws and all three
                    // permissions read as denied. Its OK button only closes it.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                        builder.setMessage("Can't access storage and camera because the permission was denied.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        androidx.appcompat.app.AlertDialog alert = builder.create();
                        alert.show();

                    }
                }
            }
        }
    }

    /**
     * Makes a temporary .jpg through createImageFile, which also sets imagePath, and passes the
     * file's URI as EXTRA_OUTPUT so the camera writes the full image there. The capture branch of
     * onActivityResult then decodes imagePath. Nothing starts when no camera activity resolves or
     * the file cannot be created.
     */
    private void capturePhoto() {
        File pictureFile = null;
        Uri uri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePicture.resolveActivity(activity.getPackageManager()) != null) {
                try {
                    pictureFile = createImageFile();
                    // A FileProvider content URI is used from API 24 on, because the platform
                    // refuses plain file URIs passed to other apps there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(activity, "ph.com.caldevio.generalimobilekit.provider", pictureFile);
                    } else {
                        uri = Uri.fromFile(pictureFile);
                    }
                } catch (Exception ex) {
                    String strTitleAlert = "EXCEPTION: " + ex.getLocalizedMessage();
                    AppUtils.showAlert(strTitleAlert, activity);
                }
                // uri stays null when file creation failed; the alert above is then the only
                // result, and the camera is not started.
                if (uri != null) {
                    takePicture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(takePicture, captureRequestCode);
                }
            }
        } else {
            // Below API 33 the camera needs camera, read storage and write storage granted before
            // it starts.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                fileChooserContainer.setVisibility(View.GONE);
                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePicture.resolveActivity(activity.getPackageManager()) != null) {
                    try {
                        pictureFile = createImageFile();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(activity, "ph.com.caldevio.generalimobilekit.provider", pictureFile);
                        } else {
                            uri = Uri.fromFile(pictureFile);
                        }
                    } catch (Exception ex) {
                        String strTitleAlert = "EXCEPTION: " + ex.getLocalizedMessage();
                        AppUtils.showAlert(strTitleAlert, activity);
                    }
                    if (uri != null) {
                        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(takePicture, captureRequestCode);
                    }
                }
                scanMediaFile();
            } else {
                // Missing permissions lead to the same request code and fallback dialog as in
                // pickImage.
                try {
                    String str[] = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(activity, str, 111);
                } catch (Exception e) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                        builder.setMessage("Can't access storage and camera because the permission was denied.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        androidx.appcompat.app.AlertDialog alert = builder.create();
                        alert.show();

                    }
                }
            }
        }
    }

    /**
     * Turns a picked or captured image into base64Image, fileType and the preview. Both paths
     * decode from a file path, shrink large images and then read the EXIF orientation. A rotation
     * value goes through rotateBitmap, which encodes and shows the result. Normal or any other
     * value encodes the bitmap unrotated.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == pickRequestCode) {

                // The gallery URI is resolved to a file path through the MediaStore DATA column. A
                // missing cursor, an empty result or an absent column leaves imagePath null and
                // ends with an alert.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                imagePath = null;
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (cursor.moveToFirst() && columnIndex >= 0) {
                        imagePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
                if (imagePath == null) {
                    AppUtils.showAlert("Unable to read the selected image.", activity);
                    return;
                }
                // The text after the last dot becomes fileType, so "IMG_1.jpeg" gives "jpeg". With
                // no dot, lastIndexOf returns -1, substring starts at 0, and the whole path is
                // used.
                fileType = imagePath.substring(imagePath.lastIndexOf(".") + 1);
                selectedBitmap = BitmapFactory.decodeFile(imagePath);
                if (selectedBitmap == null) {
                    AppUtils.showAlert("Unable to read the selected image.", activity);
                    return;
                }
                // Only width is checked. A 4000x3000 image becomes 320x240, keeping the aspect
                // ratio.
                if(selectedBitmap.getWidth() > 1280) {
                    selectedBitmap = BitmapUtils.scaleToWidth(selectedBitmap, 320);
                }
                // When EXIF cannot be read, the IOException is only logged. base64Image keeps its
                // previous value and the preview is not updated.
                try {
                    ExifInterface exif = new ExifInterface(imagePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateBitmap(selectedBitmap, 90f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateBitmap(selectedBitmap, 180f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateBitmap(selectedBitmap, 270f);
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:

                            base64Image = AppUtils.encodeBitmapBase64(selectedBitmap);
                            showImage(base64Image);

                            break;
                        default:

                            base64Image = AppUtils.encodeBitmapBase64(selectedBitmap);
                            showImage(base64Image);
                    }

                } catch (IOException IEO) {
                    Logger.log("print", "Error on ProfileFragment" + IEO.toString());
                }

            } else if (requestCode == captureRequestCode) {

                // On API 33 and up, the captured file is passed to the media scanner here, after
                // the camera has returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) scanMediaFile();
                // imagePath must still point at the file from createImageFile; onCreate restores
                // it after recreation.
                capturedBitmap = BitmapFactory.decodeFile(imagePath);
                fileType = imagePath.substring(imagePath.lastIndexOf(".") + 1);
                // If either side is over 1280, the image is decoded again from the file with
                // 320x320 as the requested size, instead of being scaled like on the gallery path.
                if(capturedBitmap.getWidth() > 1280|| capturedBitmap.getHeight() > 1280) {
                    capturedBitmap = AppUtils.decodeSampledBitmap(imagePath, 320, 320);
                }
                try {
                    ExifInterface exif = new ExifInterface(imagePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateBitmap(capturedBitmap, 90f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateBitmap(capturedBitmap, 180f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateBitmap(capturedBitmap, 270f);
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:

                            base64Image = AppUtils.encodeBitmapBase64(capturedBitmap);
                            showImage(base64Image);
                            break;
                        default:

                            base64Image = AppUtils.encodeBitmapBase64(capturedBitmap);
                            showImage(base64Image);
                    }

                } catch (IOException ex) {
                    Logger.log("print", "Error on Profile" + ex.toString());
                }
            }
        }
    }

    /**
     * postRotate turns the matrix, and createBitmap with filtering returns a new bitmap whose
     * width and height swap for 90 and 270, so 320x240 becomes 240x320. The result is stored in
     * selectedBitmap, encoded into base64Image and shown, on both the gallery path and the camera
     * path.
     */
    private void rotateBitmap(Bitmap bitmap, Float rotationDegrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        Bitmap rotatedImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        selectedBitmap = rotatedImage;
        base64Image = AppUtils.encodeBitmapBase64(selectedBitmap);
        showImage(base64Image);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 111:
                // Handles only request code 111 from pickImage and capturePhoto. The first two
                // results, camera and read storage in request order, must both be granted; then
                // pickImage runs again. Otherwise a long toast reports the denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                } else {
                    Toast.makeText(activity, "Accesing storage and camera permission has been denied", Toast.LENGTH_LONG).show();
                }
        }
    }

    /**
     * Asks only for the permissions still missing. The chooser opens once the image and camera
     * permissions are held, so after a launch another tap is needed to reach it.
     */
    private void requestImagePermissions() {
        Boolean displayrational = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // READ_MEDIA_IMAGES, CAMERA and POST_NOTIFICATIONS are checked, and only the ones not
            // yet granted are collected.
            String[] permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS};
            List<String> permissionsNeeded = new ArrayList<>();
            for(String permission : permissions) {
                if(ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(permission);
                }
            }

            // A request goes out unless nothing is missing or the only missing permission is
            // notifications. For example, missing CAMERA and POST_NOTIFICATIONS requests both,
            // while missing POST_NOTIFICATIONS alone goes straight to the chooser.
            if(!permissionsNeeded.isEmpty() && !(permissionsNeeded.size() == 1 && permissionsNeeded.contains(Manifest.permission.POST_NOTIFICATIONS))) {
                String[] finalPermissionsNeeded = permissionsNeeded.toArray(new String[0]);
                // The rationale dialog is shown if any missing permission reports that a rationale
                // should be shown. YES launches the same request, and NO only closes the dialog.
                for(String permission : permissionsNeeded) {
                    displayrational = shouldShowRequestPermissionRationale(permission);
                    if(displayrational) break;
                }
                if(displayrational) {
                    new AlertDialog.Builder(activity)
                            .setMessage("Please allow all permissions")
                            .setCancelable(false)
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    permissionLauncher.launch(finalPermissionsNeeded);
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    return;
                }
                permissionLauncher.launch(finalPermissionsNeeded);
                return;
            }
            // Reached only when the camera and image permissions are held.
            fileChooserContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a uniquely named empty file in the app folder. The name is JPEG_, a yyyyMMdd_HHmmss
     * stamp and an underscore, then characters added by createTempFile, then .jpg. The absolute
     * path goes into imagePath, which the capture result and scanMediaFile read later.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = AppFolder.getAppFolder();
        File image = File.createTempFile(
                imageFileName,   /* prefix */
                ".jpg",          /* suffix */
                storageDir       /* directory */
        );

        imagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Broadcasts whatever imagePath holds at the time of the call. A null path is not scanned.
     */
    private void scanMediaFile() {
        if (imagePath == null) {
            return;
        }
        // ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI asks the media scanner to index that one
        // file.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imagePath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        activity.sendBroadcast(mediaScanIntent);
    }
}
