/*
 * Runs a screen where a member enters or views bank payout details, attaches one proof-of-account
 * file and submits everything. On creation the views are bound, the mode flags are read from the
 * arguments, and a gateway login stores jwtToken. Each successful response then starts the next
 * load, from payment methods to payment details to banks to currencies, and results are applied to
 * views through runOnUiThread. Submitting validates the form, uploads the attachment, sends the
 * value that upload returns inside the payment information JSON, marks the payment status and
 * refreshes AppState's profile and member records before the success panel appears.
 */
package app.attachment.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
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
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.adapters.FileAttachmentAdapter;
import app.claims.CodeEntry;
import app.claims.RecordCode;
import app.config.AppState;
import app.config.DashboardData;
import app.config.MemberInfo;
import app.config.UserProfile;
import app.config2.AppConfig;
import app.payment.Bank;
import app.payment.PaymentDetail;
import app.payment.PaymentMethod;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.Checkable;
import app.util.UserPrefs;

import logging.Logger;

import com.google.android.gms.common.util.IOUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.PDFViewerAssets;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

/**
 * Serves as the click handler for every tappable view registered in setClickListeners, and as a
 * Checkable whose isChecked performs back navigation. Nearly all state sits in fields that
 * bindViews and the network callbacks fill in. Methods that read spinners, adapters or the
 * attachment list therefore assume bindViews, setupViewState and the matching load have already
 * run. OkHttp invokes the callbacks on a background thread, so each one hands its view work to
 * dashboard.runOnUiThread.
 */
public class PaymentDetailsFragment extends Fragment implements View.OnClickListener, Checkable {
    /**
     * The list of picked files, created only in the non-view branch of setupViewState. The upload
     * click handler caps it at one entry, and submitAttachment reads only index 0, so the list
     * holds either zero or one file when a submit happens.
     */
    public ArrayList<CodeEntry> attachments;
    /**
     * Copied from AppState.memberInfo in bindViews. Reading it fails when that object is missing,
     * and the catch there sends the user to the landing screen.
     */
    public int memberCode = 0;
    /**
     * Received in the arguments and handed on unchanged, together with attachmentsToDelete and
     * selectedDetailNo, whenever screen 90 is opened from the dialog or from the change button.
     */
    public String contactsToDelete = "";
    public String attachmentsToDelete = "";
    /**
     * Empty until login succeeds. Every gateway call (payment methods, payment details, banks,
     * payment information and the status update) sends it through replaceAuthHeader. The portal
     * calls for currencies, attachments and the profile use AppState.authToken.token instead.
     */
    String jwtToken = "";
    /**
     * Written by resolvePaymentDetailCode right before submitPaymentInformation puts it in the
     * request, so it always matches the bank selected at submit time.
     */
    String paymentDetailCode = "";
    /**
     * Bound to the same list object as attachments, so attachmentAdapter.refresh() after an add
     * shows the new entry without passing any data.
     */
    private FileAttachmentAdapter attachmentAdapter;
    private DashboardActivity dashboard;
    /**
     * Filled by the payment methods response. Its names feed paymentMethodAdapter in the same
     * order.
     */
    private ArrayList<PaymentMethod> paymentMethods;
    private ArrayList<PaymentDetail> paymentDetails;
    /**
     * Index-aligned with currencySpinner's items. submitPaymentInformation maps the selected
     * position back to a RecordCode through this list, so both must come from the same response.
     */
    private ArrayList<RecordCode> currencies;
    private View rootView;
    /**
     * Used to find the default entry's position after the list loads. When the name is missing,
     * ArrayAdapter.getPosition returns -1.
     */
    private ArrayAdapter<String> paymentMethodAdapter;
    private ArrayAdapter<String> accountTypeAdapter;
    private ArrayAdapter<String> currencyAdapter;
    private TextView paymentMethodLabel;
    private Spinner paymentMethodSpinner;
    /**
     * Holds the bank names from the banks response, with a "Select" placeholder at position 0.
     * Validation and submit read its selected item text rather than a code.
     */
    private Spinner paymentDetailsSpinner;
    private TextView paymentDetailLabel;
    /**
     * Built from the payment detail names, with "Select" at position 0. The bank listener reads it
     * to move newDetailsSpinner. It is assigned in loadPaymentDetails before that method calls
     * loadBanks, so it exists by the time the bank listener can fire.
     */
    ArrayAdapter<String> bankAdapter;
    /**
     * Hidden outside view mode, yet the bank listener keeps moving its selection so that it
     * follows the chosen bank.
     */
    private Spinner newDetailsSpinner;
    private EditText branchCodeInput;
    private EditText accountNumberInput;
    private EditText accountNameInput;
    private Spinner accountTypeSpinner;
    private Spinner currencySpinner;
    private ConstraintLayout uploadContainer;
    private LinearLayout imagesContainer;
    private RecyclerView attachmentsList;
    private CheckBox termsCheckBox;
    private TextView submitView;
    private TextView statusLabel;
    private TextView infoLabel;
    private TextView checkBoxLabel;
    private EditText emailInput;
    private EditText mobileInput;
    private ConstraintLayout imagePreviewContainer;
    private ImageView imagePreview;
    private TextView informationLabel;

    private TextView branchCodeLabel;
    private TextView accountTypeLabel;
    private TextView currencyLabel;
    private TextView accountNumberLabel;
    private TextView accountNameLabel;
    private TextView addressLabel;
    private TextView bankLabel;
    private TextView emailLabel;
    private TextView mobileLabel;
    private EditText addressInput;
    private LinearLayout buttonsContainer;
    private TextView changeButton;
    private TextView continueButton;
    private ConstraintLayout checkDetailsContainer;
    private Button okButton;
    private ConstraintLayout successContainer;
    private Button successOkButton;
    private TextView confirmLabel;
    private ImageView backImage;

    /**
     * Set from the "fromProfile" argument. It makes back, submit and success-OK return to tab 2
     * instead of opening other screens.
     */
    private Boolean fromProfile = false;
    private Boolean fromReimbursement = false;

    /**
     * True when the arguments ask for a read-only display. Inputs are disabled, the upload and
     * submit controls are hidden, and the attachment list is never created.
     */
    private Boolean viewMode = false;
    private Boolean createMode = false;

    /**
     * False until the first currency load succeeds. loadBanks checks it to decide whether to chain
     * into loadCurrencies or just hide the loading indicator.
     */
    private Boolean banksLoaded = false;

    private int rowLimit = 54;
    /**
     * 60 × 1024 × 1024 bytes. onActivityResult compares it with the sum of the existing attachment
     * sizes plus the new file's size.
     */
    private long maxAttachmentsSize = 62914560; /* 60MB */

    /**
     * Rotates the whole bitmap about its origin with filtering enabled, then encodes the new
     * bitmap. For 90 or 270 degrees a 1280x960 input comes out 960x1280.
     */
    private String rotateToBase64(Bitmap bitmap, Float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return BitmapUtils.encodeToBase64(rotatedBitmap);
    }

    /**
     * Builds a filter that keeps only characters matching the pattern below, one character at a
     * time: uppercase ASCII letters, Ñ, ñ and space. Lowercase ASCII letters and digits are
     * dropped. Typing "Ab1" into the field inserts just "A". The account name field uses this
     * filter.
     */
    public static InputFilter uppercaseFilter() {
        return new InputFilter() {
            private boolean isAllowed(char c) {
                Pattern letters = Pattern.compile("^[A-ZÑñ ]+$");
                Matcher lettersMatcher = letters.matcher(String.valueOf(c));
                return lettersMatcher.matches();
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Sized to the incoming run of characters, which is the most the filter can keep.
                StringBuilder stringBuilder = new StringBuilder(end - start);
                boolean keepOriginal = true;

                // Checks each inserted character separately. Any rejected character flips
                // keepOriginal, so the filtered text replaces the whole inserted run.
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isAllowed(c)) {
                        stringBuilder.append(c);
                    } else {
                        keepOriginal = false;
                    }
                }

                // Returning null tells the platform to accept the source unchanged, which avoids
                // rebuilding spans when every character passed.
                if (keepOriginal) {
                    return null;
                } else {
                    // Spanned input (for example from paste or an input method's composing text)
                    // gets its spans copied onto the filtered text so styling and composition
                    // marks are kept. Plain input gets back the builder.
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(stringBuilder);
                        TextUtils.copySpansFrom((Spanned) source, start, stringBuilder.length(), null, sp, 0);
                        return sp;
                    } else {
                        return stringBuilder;
                    }
                }
            }
        };
    }

    /**
     * Builds the same kind of filter as uppercaseFilter with a wider set: digits, upper and lower
     * ASCII letters, uppercase Ñ and space. Typing "12-3/A" inserts "123A". bindViews installs it
     * on the address and account number fields.
     */
    public static InputFilter alphanumericFilter() {
        return new InputFilter() {
            private boolean isAllowed(char c) {
                Pattern letters = Pattern.compile("^[0-9a-zA-ZÑ ]+$");
                Matcher lettersMatcher = letters.matcher(String.valueOf(c));
                return lettersMatcher.matches();
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder stringBuilder = new StringBuilder(end - start);
                boolean keepOriginal = true;

                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isAllowed(c)) {
                        stringBuilder.append(c);
                    } else {
                        keepOriginal = false;
                    }
                }

                if (keepOriginal) {
                    return null;
                } else {
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(stringBuilder);
                        TextUtils.copySpansFrom((Spanned) source, start, stringBuilder.length(), null, sp, 0);
                        return sp;
                    } else {
                        return stringBuilder;
                    }
                }
            }
        };
    }

    /**
     * Asks the content resolver for the MIME type and maps it to an extension, such as
     * application/pdf to "pdf". The result is null when the provider reports no type or the map
     * does not know it.
     */
    private String getFileExtension(Uri uri) {
        ContentResolver contentResolver = dashboard.getContentResolver();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeType = contentResolver.getType(uri);
        return mimeTypeMap.getExtensionFromMimeType(mimeType);
    }

    /**
     * Takes the provider's display name, keeps only its last path segment, and treats empty, "."
     * or ".." as missing. With no name it falls back to "temp_file" plus any known extension. A
     * name without a dot gets the MIME-derived extension appended. For example, a display name
     * "scan" with type image/png becomes "scan.png".
     */
    private String getFileName(Uri uri) {
        String fileName = queryDisplayName(uri);
        if (fileName != null) {
            fileName = new File(fileName).getName();
            if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
                fileName = null;
            }
        }
        if (fileName == null) {
            String extension = getFileExtension(uri);
            fileName = "temp_file" + (extension != null ? "." + extension : "");
        } else if (!fileName.contains(".")) {
            String extension = getFileExtension(uri);
            fileName += "." + extension;
        }
        return fileName;
    }

    /**
     * Queries only the display name column. It returns null when the query gives no cursor, the
     * cursor has no rows, or the column is absent, and getFileName turns null into the fallback
     * name.
     */
    private String queryDisplayName(Uri uri) {
        ContentResolver contentResolver = dashboard.getContentResolver();
        String[] projection = {OpenableColumns.DISPLAY_NAME};
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (displayNameIndex != -1) {
                return cursor.getString(displayNameIndex);
            }
        }
        return null;
    }

    /**
     * Copies the picked content into the app's external cache directory under the name from
     * getFileName and returns a file Uri for it. When a file with that name already exists,
     * createNewFile leaves it and the FileOutputStream truncates it, so a second copy of the same
     * document overwrites the first. Try-with-resources closes both streams even if the copy
     * throws.
     */
    private Uri copyToCache(Uri uri) throws IOException {
        String fileName = getFileName(uri);
        File tempFile = new File(dashboard.getApplicationContext().getExternalCacheDir(), fileName);
        tempFile.createNewFile();
        try (FileOutputStream outputStream = new FileOutputStream(tempFile);
             InputStream inputStream = dashboard.getContentResolver().openInputStream(uri)) {
            IOUtils.copyStream(inputStream, outputStream);
            outputStream.flush();
        }
        return Uri.fromFile(tempFile);
    }

    /**
     * Adds up the stored byte sizes of the current attachments. An empty list gives 0, so the
     * first file is only compared against the limits themselves.
     */
    private long totalAttachmentSize() {
        long size = 0;
        for (CodeEntry attachment : attachments) {
            size += attachment.getSize();
        }
        return size;
    }

    /**
     * Index received in the "selectedDetno" argument and handed back unchanged when screen 90 is
     * opened.
     */
    public int selectedDetailNo = 0;

    /**
     * Builds a yes/no prompt and hands it to AppUtils.styleAlertButtons. Yes does the same as the
     * continue button: it resets DashboardData and opens screen 22 with an empty provider. No does
     * the same as the change button: it opens screen 90 in edit mode and passes back the pending
     * delete lists and the detail index.
     */
    private void showPaymentDetailsDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(dashboard);
        alert.setMessage("Is your payment details still active?");
        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Bundle args = new Bundle();
                args.putInt("providercode", 0);
                args.putString("providername", "");
                DashboardData.reset();
                dashboard.openScreen(22, args);
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Bundle args = new Bundle();
                args.putBoolean("isView", false);
                args.putBoolean("isCreate", false);
                args.putInt("selectedDetno", selectedDetailNo);
                args.putString("toDeleteContacts", contactsToDelete);
                args.putString("toDeleteAttachments", attachmentsToDelete);
                dashboard.openScreen(90, args);
            }
        });
        AppUtils.styleAlertButtons(alert, dashboard);
    }

    /**
     * ACTION_OPEN_DOCUMENT with the openable category returns only content that can be streamed.
     * The wildcard type together with EXTRA_MIME_TYPES limits the picker to the listed PDF, image
     * and office formats. The result arrives in onActivityResult under request code 2.
     */
    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        String[] mimeTypes =
                {"application/pdf", "image/jpeg", "image/png",
                        "image/x-ms-bmp", "image/tiff", "application/vnd.ms-excel",
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                        "application/msword",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};

        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        // Optionally, specify a URI for the file that should appear in the
        // system file picker when it loads.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, "");
        startActivityForResult(intent, 2);
    }

    /**
     * Calls the portal status endpoint for the current user with paymentstatus=2 and the gateway
     * token. On success it moves straight to loadMemberProfile without hiding the loading
     * indicator, because the chain only ends when the member refresh finishes.
     */
    private void updatePaymentStatus() {
        final String url = AppConfig.mobilePortalUrl + "members/updatepaymentstatus?userno=" + AppState.profile.userNo + "&paymentstatus=2";
        ApiRequestBuilder.create(url)
                .startRequest()
                .replaceAuthHeader(jwtToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboard.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboard.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // Reads the body on OkHttp's callback thread. An IOException here or a
                            // JSONException from parsing falls to the catch below, which shows the
                            // connection alert.
                            final String body = response.body().string();
                            Logger.log("print", "members/updatepaymentstatus " + body);
                            final JSONObject json = new JSONObject(body);

                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // These checks search the raw response text, so a key or value
                                    // anywhere in the body counts. A body that contains both
                                    // "success" and "message" takes this success path first.
                                    if (body.contains("success")) {
                                        loadMemberProfile();
                                    } else {
                                        dashboard.hideLoading();
                                        // Only messages containing "error" or "Authorization"
                                        // produce an alert. Any other message hides the loading
                                        // indicator and returns silently. An authorization failure
                                        // sends the user to the landing screen.
                                        if (body.contains("message")) {
                                            if (json.optString("message").contains("error")) {
                                                dashboard.hideLoading();
                                                AppUtils.showAlert(json.optString("message"), dashboard);
                                            } else if (json.optString("message").contains("Authorization")) {
                                                dashboard.hideLoading();
                                                AppUtils.showAlertAndNavigate(dashboard.getResources().getString(R.string.authorization_denied_message), dashboard, LandingActivity.class);
                                            }
                                            return;
                                        }
                                        // optJSONObject returns null when "status_code" is present
                                        // but is not an object. The line below dereferences it, so
                                        // that shape only works when the server sends an object.
                                        if (body.contains("status_code")) {
                                            final JSONObject statusObject = json.optJSONObject("status_code");
                                            dashboard.hideLoading();
                                            AppUtils.showAlert(statusObject.optString("reason"), dashboard);
                                        }
                                    }
                                }
                            });
                        } catch (IOException | JSONException ex) {
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboard.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Collects the form into the JSON body for the gateway's payment information endpoint.
     * encodedAttachment is the "data" string returned by submitAttachment, sent as
     * proof_of_bank_account_link. On success without a "data" object, the flow continues to
     * updatePaymentStatus.
     */
    private void submitPaymentInformation(final String encodedAttachment) {
        // Must run first so paymentDetailCode reflects the bank selected right now rather than one
        // from an earlier submit.
        resolvePaymentDetailCode();
        String aType = "";
        // A hidden account type or currency spinner sends an empty string, so the server gets the
        // key with no value instead of a stale selection.
        if (accountTypeSpinner.getVisibility() == View.VISIBLE) {
            aType = accountTypeSpinner.getSelectedItem().toString().trim();
        }
        String currencyString = "";
        if (currencySpinner.getVisibility() == View.VISIBLE) {
            // Maps the spinner position to the RecordCode parsed by loadCurrencies, so the
            // currency list must be loaded before submitting while the spinner is visible.
            currencyString = currencies.get(currencySpinner.getSelectedItemPosition()).getRecordCode().trim();
        }

        JSONObject requestBodyObject = new JSONObject();
        try {
            // The owner code is the member number with a "MEM-" prefix. For memberNo 123 it
            // becomes "MEM-123".
            String memberNo = "MEM-" + AppState.memberInfo.memberNo;
            requestBodyObject.put("owner_type", "Member");
            requestBodyObject.put("owner_code", memberNo.trim());
            requestBodyObject.put("payment_method_code", paymentMethodSpinner.getSelectedItem().toString().trim());
            requestBodyObject.put("payment_detail_code", paymentDetailCode);
            // The account name replaces only uppercase Ñ with N, while the address below replaces
            // both cases. For example, "PEÑA" is sent as "PENA".
            requestBodyObject.put("account_name", accountNameInput.getText().toString().trim().replace("Ñ", "N"));
            requestBodyObject.put("account_number", accountNumberInput.getText().toString().trim());
            requestBodyObject.put("bank_name", paymentDetailsSpinner.getSelectedItem().toString().trim());
            requestBodyObject.put("account_type", aType);
            requestBodyObject.put("branch", branchCodeInput.getText().toString().trim());
            requestBodyObject.put("currency_code", currencyString);
            requestBodyObject.put("email", emailInput.getText().toString().trim());
            requestBodyObject.put("cp_number", mobileInput.getText().toString().trim());
            requestBodyObject.put("address", addressInput.getText().toString().trim().replace("Ñ", "N").replace("ñ", "n"));
            requestBodyObject.put("aca_reference_number", "");
            requestBodyObject.put("ada_reference_number", "");
            requestBodyObject.put("proof_of_bank_account_link", encodedAttachment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log("owner_code", ("MEM-" + AppState.memberInfo.memberNo).trim());
        Logger.log("payment_method_code", paymentMethodSpinner.getSelectedItem().toString().trim());
        Logger.log("payment_detail_code", paymentDetailCode);
        Logger.log("account_name", accountNameInput.getText().toString().trim().replace("Ñ", "N"));
        Logger.log("account_number", accountNumberInput.getText().toString().trim());
        Logger.log("bank_name", paymentDetailsSpinner.getSelectedItem().toString().trim());
        Logger.log("account_type", aType);
        Logger.log("branch", branchCodeInput.getText().toString().trim());
        Logger.log("currency_code", currencyString);
        Logger.log("email", emailInput.getText().toString().trim());
        Logger.log("cp_number", mobileInput.getText().toString().trim());
        Logger.log("address", addressInput.getText().toString().trim().replace("Ñ", "N").replace("ñ", "n"));
        Logger.log("proof_of_bank_account_link", encodedAttachment);

        // The same JSON media type and RequestBody.create pattern as in login. The body is sent as
        // UTF-8 text.
        MediaType JSON = MediaType.get("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(requestBodyObject.toString(), JSON);
        Logger.log("print", requestBodyObject.toString());
        ApiRequestBuilder.create(AppConfig.apiGatewayUrl + "api/v1/Payment_Information")
                .postBody(requestBody)
                .replaceAuthHeader(jwtToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboard.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboard.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            final String body = response.body().string();
                            Logger.log("print", "api/v1/Payment_Information " + body);
                            final JSONObject json = new JSONObject(body);
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Response shapes are tested in a fixed order: message, then
                                    // status_code, then code, then success. Because these are
                                    // raw-text checks, an earlier key anywhere in the body decides
                                    // the branch even if later keys are present.
                                    if (body.contains("message")) {
                                        if (json.optString("message").contains("error")) {
                                            dashboard.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), dashboard);
                                        } else if (json.optString("message").contains("Authorization")) {
                                            dashboard.hideLoading();
                                            AppUtils.showAlertAndNavigate(dashboard.getResources().getString(R.string.authorization_denied_message), dashboard, LandingActivity.class);
                                        } else {
                                            dashboard.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), dashboard);
                                        }
                                        return;
                                    }
                                    if (body.contains("status_code")) {
                                        final JSONObject statusObject = json.optJSONObject("status_code");
                                        dashboard.hideLoading();
                                        AppUtils.showAlert(statusObject.optString("reason"), dashboard);
                                        return;
                                    }
                                    // A body containing "code" ends here. An alert appears only
                                    // when the "code" value itself contains "message". Otherwise
                                    // the method returns with the loading indicator still showing.
                                    if (body.contains("code")) {
                                        final String code = json.optString("code");
                                        if (code.contains("message")) {
                                            dashboard.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), dashboard);
                                        }
                                        return;
                                    }
                                    // A success body without a "data" object continues the chain
                                    // into updatePaymentStatus. A success body that has a "data"
                                    // object just hides the loading indicator, with no success
                                    // panel.
                                    if (body.contains("success")) {
                                        JSONObject data = json.optJSONObject("data");
                                        if (data == null) {
                                            updatePaymentStatus();
                                        } else {
                                            dashboard.hideLoading();
                                        }
                                    } else {
                                        dashboard.hideLoading();
                                    }
                                }
                            });
                        } catch (IOException | JSONException ex) {
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboard.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                }
                            });
                        }
                    }
                });
    }


    /**
     * Fetches the gateway bank list, fills paymentDetailsSpinner, and installs the listener that
     * adapts the form to the chosen bank. It is called from loadPaymentDetails after bankAdapter
     * exists. Outside view mode the payment detail label and spinner are hidden first.
     */
    protected void loadBanks() {
        dashboard.showLoadingMessage();
        if (!viewMode) {
            paymentDetailLabel.setVisibility(View.GONE);
            newDetailsSpinner.setVisibility(View.GONE);
        }
        final String url = AppConfig.apiGatewayUrl + "api/v1/banks";
        ApiRequestBuilder.create(url)
                .startRequest()
                .replaceAuthHeader(jwtToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboard.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboard.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            final String body = response.body().string();
                            Logger.log("print", "api/v1/payment_details " + body);
                            final JSONArray array = new JSONArray(body);
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The "Select" placeholder is inserted at index 0, so spinner
                                    // position n maps to banks entry n-1, and validateAndSubmit
                                    // treats position 0 as no bank chosen.
                                    ArrayList<Bank> banks = Bank.fromJsonArray(array);
                                    ArrayList<String> banksArray = new ArrayList<>();
                                    banksArray.add("Select");
                                    for (Bank item : banks) {
                                        banksArray.add(item.getBankName());
                                    }
                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(dashboard, R.layout.spinner_simple_item, banksArray);
                                    adapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                                    paymentDetailsSpinner.setAdapter(adapter);
                                    // Runs on every bank selection, including the spinner's
                                    // initial one. It resets the dependent fields and then applies
                                    // the per-bank label, length limit and hidden detail
                                    // selection.
                                    paymentDetailsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                                            // Every label other than the default one first clears
                                            // the address and branch, locks the address background
                                            // and points the hidden detail spinner at the default
                                            // entry. The matching branch below may then override
                                            // the background and hidden selection.
                                            if (!banksArray.get(position).equalsIgnoreCase("PESONET")) {
                                                addressInput.setText("");
                                                branchCodeInput.setText("");
                                                addressInput.setBackgroundResource(R.drawable.input_locked_background);
                                                newDetailsSpinner.setSelection(bankAdapter.getPosition("PESONET"));
                                            }
                                            // Each branch pairs one short or long bank label with
                                            // an account number label, a maximum length and the
                                            // entry to select in newDetailsSpinner. Any unmatched
                                            // label, including "Select", takes the final branch: a
                                            // 20-character limit and the default entry.
                                            if (banksArray.get(position).equalsIgnoreCase("GCASH")) {
                                                addressInput.setBackgroundResource(R.drawable._1rounded_edit_text_10dp);
                                                accountNumberLabel.setText("GCash Mobile Number / Account Number");
                                                accountNameLabel.setText("GCash Account Name");
                                                // setFilters replaces the whole array, so the
                                                // alphanumeric filter that bindViews installed no
                                                // longer applies to the account number after a bank
                                                // is chosen. Only the length limit remains.
                                                accountNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                                                newDetailsSpinner.setSelection(bankAdapter.getPosition("GCASH"));
                                            } else if (banksArray.get(position).equalsIgnoreCase("BDO") || banksArray.get(position).equalsIgnoreCase("BANCO DE ORO")) {
                                                addressInput.setBackgroundResource(R.drawable._1rounded_edit_text_10dp);
                                                accountNumberLabel.setText("Account Number (please specify 12 digit number)");
                                                accountNameLabel.setText("Account Name");
                                                accountNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                                                newDetailsSpinner.setSelection(bankAdapter.getPosition("BDO"));
                                            } else if (banksArray.get(position).equalsIgnoreCase("BPI") || banksArray.get(position).equalsIgnoreCase("BANK OF THE PHIL. ISLANDS")) {
                                                addressInput.setBackgroundResource(R.drawable._1rounded_edit_text_10dp);
                                                accountNumberLabel.setText("Account Number (please specify no more than 10 digit number)");
                                                accountNameLabel.setText("Account Name");
                                                accountNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                                                newDetailsSpinner.setSelection(bankAdapter.getPosition("BPI"));
                                            } else if (banksArray.get(position).equalsIgnoreCase("UNIONBANK") || banksArray.get(position).equalsIgnoreCase("UNION BANK OF THE PHILS.")) {
                                                addressInput.setBackgroundResource(R.drawable._1rounded_edit_text_10dp);
                                                accountNumberLabel.setText("Account Number (please specify 12 digit number)");
                                                accountNameLabel.setText("Account Name");
                                                accountNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                                                newDetailsSpinner.setSelection(bankAdapter.getPosition("UNIONBANK"));
                                            } else if (banksArray.get(position).equalsIgnoreCase("SECURITY BANK") || banksArray.get(position).equalsIgnoreCase("SECURITY BANK AND TRUST COMPANY")) {
                                                addressInput.setBackgroundResource(R.drawable._1rounded_edit_text_10dp);
                                                accountNumberLabel.setText("Account Number\n(should not be less than or greater than 13 digit number)");
                                                accountNameLabel.setText("Account Name");
                                                accountNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                                                newDetailsSpinner.setSelection(bankAdapter.getPosition("SECURITY BANK"));
                                            } else if (banksArray.get(position).equalsIgnoreCase("PESONET")) {
                                                addressInput.setBackgroundResource(R.drawable.input_locked_background);
                                                accountNumberLabel.setText("Account Number (please specify 10-20 digit number)");
                                                accountNameLabel.setText("Account Name");
                                                accountNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                                                newDetailsSpinner.setSelection(bankAdapter.getPosition("PESONET"));
                                            } else {
                                                addressInput.setBackgroundResource(R.drawable.input_locked_background);
                                                accountNumberLabel.setText("Account Number (please specify 10-20 digit number)");
                                                accountNameLabel.setText("Account Name");
                                                accountNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                                                newDetailsSpinner.setSelection(bankAdapter.getPosition("PESONET"));
                                            }
                                            // In view mode the label loses the length hint set
                                            // above. The first matched entry keeps its
                                            // mobile-number wording and every other bank reads
                                            // plain "Account Number".
                                            if (viewMode) {
                                                if (banksArray.get(position).equalsIgnoreCase("GCASH")) {
                                                    accountNumberLabel.setText("GCash Mobile Number / Account Number");
                                                } else {
                                                    accountNumberLabel.setText("Account Number");
                                                }
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parentView) {
                                        }
                                    });
                                    // The first bank load chains into loadCurrencies, which hides
                                    // the loading indicator when it finishes. Later reloads, such
                                    // as those triggered by changing the payment method, skip
                                    // currencies and hide the indicator here.
                                    if (!(banksLoaded)) {
                                        loadCurrencies();
                                    } else {
                                        dashboard.hideLoading();
                                    }
                                }
                            });
                        } catch (IOException | JSONException ex) {
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboard.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Fetches the currency table from the portal using AppState's token, not jwtToken, and
     * rebuilds currencySpinner. Only the success branch sets banksLoaded, so a failed or
     * unexpected response makes the next loadBanks call try currencies again.
     */
    protected void loadCurrencies() {
        dashboard.showLoadingMessage();
        final String url = AppConfig.mobilePortalUrl + "common/gentables?tablename=CURRENCY";
        ApiRequestBuilder.create(url)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboard.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboard.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            final String body = response.body().string();
                            Logger.log("print", "common/gentables?tablename=CURRENCY " + body);
                            final JSONObject json = new JSONObject(body);
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (body.contains("message")) {
                                        if (json.optString("message").contains("error")) {
                                            dashboard.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), dashboard);
                                        } else if (json.optString("message").contains("Authorization")) {
                                            dashboard.hideLoading();
                                            AppUtils.showAlertAndNavigate(dashboard.getResources().getString(R.string.authorization_denied_message), dashboard, LandingActivity.class);
                                        } else {
                                            dashboard.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), dashboard);
                                        }
                                    } else if (body.contains("status_code")) {
                                        final JSONObject statusObject = json.optJSONObject("status_code");
                                        dashboard.hideLoading();
                                        AppUtils.showAlert(statusObject.optString("reason"), dashboard);
                                    } else if (body.contains("success")) {
                                        // optJSONArray gives null when "data" is missing or is not
                                        // an array. What RecordCode.parseList does with null
                                        // decides whether the currencies list ends up empty.
                                        JSONArray array = json.optJSONArray("data");
                                        currencies = RecordCode.parseList(array);
                                        ArrayList<String> currencyArray = new ArrayList<>();
                                        for (RecordCode item : currencies) {
                                            currencyArray.add(item.getRecordCode());
                                        }
                                        currencyAdapter = new ArrayAdapter<>(dashboard, R.layout.spinner_simple_item, currencyArray);
                                        currencyAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                                        currencySpinner.setAdapter(currencyAdapter);
                                        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parentView) {
                                            }
                                        });
                                        // Marks the lookup chain as complete, so repeated
                                        // loadBanks calls stop re-requesting currencies.
                                        banksLoaded = true;
                                        dashboard.hideLoading();
                                    } else {
                                        dashboard.hideLoading();
                                    }
                                }
                            });
                        } catch (IOException | JSONException ex) {
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboard.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Refreshes AppState.profile from the portal "me" endpoint and, when the parsed member code is
     * non-zero, also refreshes AppState.memberInfo. It is reached only after a successful status
     * update. Every branch ends by hiding the loading indicator. Only the two success paths show
     * successContainer.
     */
    protected void loadMemberProfile() {
        final String url = AppConfig.mobilePortalUrl + "me";
        ApiRequestBuilder.create(url)
                .startRequest()
                .addAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboard.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboard.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String body = response.body().string();
                        try {
                            final JSONObject json = new JSONObject(body);
                            final JSONObject data = json.optJSONObject("data");
                            Logger.log("print", "me " + json.toString());
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A "message" anywhere in the body shows it in a dialog that
                                    // can only be closed with OK, and the member refresh does not
                                    // run.
                                    if (body.contains("message")) {
                                        dashboard.hideLoading();
                                        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(dashboard);
                                        builder.setCancelable(false);
                                        builder.setMessage(json.optString("message"));
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });
                                        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                    } else if (body.contains("success")) {
                                        // The profile is replaced before the member request
                                        // starts, so AppState holds the new profile even if that
                                        // second call fails.
                                        AppState.profile = new UserProfile(data);
                                        MemberInfo memberInfo = new MemberInfo(json.optJSONObject("data"));
                                        // The check uses the member info just parsed, while the
                                        // URL below uses the code already held in
                                        // AppState.memberInfo. When the parsed code is 0 the
                                        // success panel shows without the member refresh.
                                        if (memberInfo.memberCode != 0) {
                                            ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/" + AppState.memberInfo.memberCode + "/v3")
                                                    .startRequest()
                                                    .addAuthHeader(AppState.authToken.token)
                                                    .enqueue(new Callback() {
                                                        @Override
                                                        public void onFailure(Call call, IOException e) {
                                                            dashboard.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    dashboard.hideLoading();
                                                                    AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onResponse(Call call, Response response) throws IOException {
                                                            final String memberBody = response.body().string();
                                                            try {
                                                                final JSONObject member = new JSONObject(memberBody);
                                                                Logger.log("print", "MEMBER: " + member.toString());

                                                                dashboard.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The nested member response follows the same
                                                                        // raw-text order as the other handlers: message,
                                                                        // then status_code, then the data branch.
                                                                        if (memberBody.contains("message")) {
                                                                            if (member.optString("message").contains("error")) {
                                                                                dashboard.hideLoading();
                                                                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                                                            } else if (member.optString("message").contains("Authorization")) {
                                                                                dashboard.hideLoading();
                                                                                AppUtils.showAlertAndNavigate(member.optString("message"), dashboard, LandingActivity.class);
                                                                            } else {
                                                                                dashboard.hideLoading();
                                                                                AppUtils.showAlert(member.optString("message"), dashboard);
                                                                            }
                                                                        } else if (memberBody.contains("status_code")) {
                                                                            final JSONObject statusObject = member.optJSONObject("status_code");
                                                                            dashboard.hideLoading();
                                                                            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(dashboard);
                                                                            builder.setCancelable(false);
                                                                            builder.setMessage(statusObject.optString("reason"));
                                                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int id) {
                                                                                    dialog.dismiss();
                                                                                }
                                                                            });
                                                                            final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                                                            alertDialog.show();
                                                                        } else {
                                                                            // Only this path replaces AppState.memberInfo, saves
                                                                            // token, profile and member info through UserPrefs,
                                                                            // updates the activity's points text and shows the
                                                                            // success panel.
                                                                            AppState.memberInfo = new MemberInfo(member.optJSONObject("data"));
                                                                            UserPrefs pref = new UserPrefs(dashboard);
                                                                            pref.saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);
                                                                            dashboard.showPointsText();
                                                                            dashboard.hideLoading();
                                                                            successContainer.setVisibility(View.VISIBLE);
                                                                        }
                                                                    }
                                                                });
                                                            } catch (JSONException e) {
                                                                dashboard.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        dashboard.hideLoading();
                                                                        AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                        } else {
                                            dashboard.hideLoading();
                                            successContainer.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        dashboard.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboard.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Fetches the gateway payment detail list, rebuilds bankAdapter and newDetailsSpinner, selects
     * the default entry and then calls loadBanks. The payment method selection listener triggers
     * it, so each method change reloads details and banks. Outside view mode the payment method
     * controls are hidden first.
     */
    protected void loadPaymentDetails() {
        dashboard.showLoadingMessage();
        if (!viewMode) {
            paymentMethodSpinner.setVisibility(View.GONE);
            paymentMethodLabel.setVisibility(View.GONE);
        }
        final String url = AppConfig.apiGatewayUrl + "api/v1/payment_details";
        ApiRequestBuilder.create(url)
                .startRequest()
                .replaceAuthHeader(jwtToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboard.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboard.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            final String body = response.body().string();
                            Logger.log("print", "api/v1/payment_details " + body);
                            final JSONArray array = new JSONArray(body);
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each entry contributes its name after a leading "Select", so
                                    // adapter positions are one higher than list indexes.
                                    paymentDetails = PaymentDetail.fromJsonArray(array);
                                    ArrayList<String> paymentDetailsArray = new ArrayList<>();
                                    paymentDetailsArray.add("Select");
                                    for (PaymentDetail item : paymentDetails) {
                                        paymentDetailsArray.add(item.getPaymentDetailName());
                                    }
                                    // Replaced on every load. The bank listener installed by the
                                    // following loadBanks call reads the field at selection time,
                                    // so it always sees the newest adapter.
                                    bankAdapter = new ArrayAdapter<>(dashboard, R.layout.spinner_simple_item, paymentDetailsArray);
                                    bankAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                                    newDetailsSpinner.setAdapter(bankAdapter);
                                    newDetailsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parentView) {
                                        }
                                    });
                                    // Starts the hidden spinner on the default entry before the
                                    // bank list exists, matching the final else branch of the bank
                                    // listener.
                                    newDetailsSpinner.setSelection(bankAdapter.getPosition("PESONET"));
                                    loadBanks();
                                }
                            });
                        } catch (IOException | JSONException ex) {
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboard.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Fetches payment methods with jwtToken and fills paymentMethodSpinner. It is called only from
     * login after the token is stored. Unlike the other lists there is no "Select" placeholder, so
     * the first method is a real choice.
     */
    protected void loadPaymentMethods() {
        dashboard.showLoadingMessage();
        final String url = AppConfig.apiGatewayUrl + "api/v1/payment_methods";
        ApiRequestBuilder.create(url)
                .startRequest()
                .replaceAuthHeader(jwtToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboard.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboard.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            final String body = response.body().string();
                            Logger.log("print", "api/v1/payment_methods " + body);
                            final JSONArray array = new JSONArray(body);
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    paymentMethods = PaymentMethod.fromJsonArray(array);
                                    ArrayList<String> paymentMethodsArray = new ArrayList<>();
                                    for (PaymentMethod item : paymentMethods) {
                                        paymentMethodsArray.add(item.getPaymentMethodName());
                                    }
                                    paymentMethodAdapter = new ArrayAdapter<>(dashboard, R.layout.spinner_simple_item, paymentMethodsArray);
                                    paymentMethodAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                                    paymentMethodSpinner.setAdapter(paymentMethodAdapter);
                                    // The spinner reports its initial selection as well as later
                                    // changes, and each report calls loadPaymentDetails, which is
                                    // how the rest of the lookup chain starts.
                                    paymentMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                            loadPaymentDetails();
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parentView) {
                                        }
                                    });
                                    // Moves to the entry named "ACA". When that name is absent,
                                    // getPosition returns -1.
                                    paymentMethodSpinner.setSelection(paymentMethodAdapter.getPosition("ACA"));
                                }
                            });
                        } catch (IOException | JSONException ex) {
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboard.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Streams the file through a Base64OutputStream into memory and returns the text.
     * Base64.DEFAULT inserts line breaks, so long output spans several lines. Any open or read
     * error is logged and yields "", which onActivityResult treats as a failed encode and does not
     * attach.
     */
    public String encodeFileBase64(File file) {
        try {
            InputStream inputStream = new FileInputStream(file.getAbsolutePath());
            byte[] buffer = new byte[3987542];
            int bytesRead;

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Base64OutputStream output64 = new Base64OutputStream(output, Base64.DEFAULT);

            // read returns -1 only at end of file, and each chunk is encoded as soon as it is
            // read, so a file larger than the buffer is still encoded completely.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output64.write(buffer, 0, bytesRead);
            }
            // Closing the Base64 stream writes out the last partial 3-byte group and its padding.
            // Calling toString before this line would drop the tail of the encoding.
            output64.close();
            return output.toString();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            Logger.log("print", "catch 1");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("print", "catch 2");
        }
        return "";
    }

    /**
     * Posts the configured API user code and user name to the gateway login without an auth
     * header. A body containing "jwtToken" stores the token and starts loadPaymentMethods. Any
     * other body, a network failure or a parse error hides the loading indicator and shows the
     * connection alert, and the lookup chain stops there.
     */
    protected void login() {
        dashboard.showLoadingMessage();
        JSONObject requestBodyObject = new JSONObject();
        try {
            requestBodyObject.put("usercode", AppConfig.apiUserCode);
            requestBodyObject.put("username", AppConfig.apiUserName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MediaType JSON = MediaType.get("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(requestBodyObject.toString(), JSON);

        ApiRequestBuilder.create(AppConfig.apiGatewayUrl + "api/v1/Login")
                .postBody(requestBody)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboard.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboard.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            final String body = response.body().string();
                            // The response carries the token, so it is not written to the log
                            Logger.log("print", AppConfig.apiGatewayUrl + "api/v1/Login");
                            final JSONObject json = new JSONObject(body);
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A raw-text check. If the key is present but not a string,
                                    // optString still returns its text form, which is stored as
                                    // the token.
                                    if (body.contains("jwtToken")) {
                                        jwtToken = json.optString("jwtToken");
                                        loadPaymentMethods();
                                    } else {
                                        dashboard.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                    }
                                }
                            });
                        } catch (IOException | JSONException ex) {
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboard.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Maps the bank spinner's label to the code sent as payment_detail_code. Only the four long
     * labels get their own codes. Any other label, including the short labels and the "Select"
     * placeholder, takes the final default code.
     */
    protected void resolvePaymentDetailCode() {
        if (paymentDetailsSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("BANCO DE ORO")) {
            paymentDetailCode = "BDO";
        } else if (paymentDetailsSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("BANK OF THE PHIL. ISLANDS")) {
            paymentDetailCode = "BPI";
        } else if (paymentDetailsSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("UNION BANK OF THE PHILS.")) {
            paymentDetailCode = "UNIONBANK";
        } else if (paymentDetailsSpinner.getSelectedItem().toString().trim().equalsIgnoreCase("SECURITY BANK AND TRUST COMPANY")) {
            paymentDetailCode = "SECURITY BANK";
        } else {
            paymentDetailCode = "PESONET";
        }
    }

    /**
     * Public so that code holding a reference to this fragment can collapse the attachment area,
     * for example when the list becomes empty.
     */
    public void hideImages() {
        imagesContainer.setVisibility(View.GONE);
    }

    /**
     * Routes every tappable view to onClick, which switches on the view id. It must run after
     * bindViews, because the fields are null before that.
     */
    protected void setClickListeners() {
        backImage.setOnClickListener(this);
        submitView.setOnClickListener(this);
        uploadContainer.setOnClickListener(this);
        imagePreviewContainer.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        successOkButton.setOnClickListener(this);
    }

    /**
     * Reads the navigation arguments into the mode flags and prepares the form for the mode.
     * getArguments() must not be null here, because the first line dereferences it. "isView" and
     * "isCreate" default to false when absent.
     */
    protected void setupViewState() {
        fromReimbursement = getArguments().getBoolean("isViewFromReimbursement", false);
        fromProfile = getArguments().getBoolean("fromProfile", false);
        viewMode = getArguments().getBoolean("isView");
        createMode = getArguments().getBoolean("isCreate");
        selectedDetailNo = getArguments().getInt("selectedDetno", 0);
        contactsToDelete = getArguments().getString("toDeleteContacts", "");
        attachmentsToDelete = getArguments().getString("toDeleteAttachments", "");
        // View mode disables the inputs and spinners, shows the payment method row, and hides
        // upload, terms and submit controls. attachments therefore stays null in this mode.
        if (viewMode) {
            branchCodeInput.setEnabled(false);
            accountNumberInput.setEnabled(false);
            accountNameInput.setEnabled(false);
            emailInput.setEnabled(false);
            mobileInput.setEnabled(false);

            paymentMethodSpinner.setEnabled(false);
            paymentDetailsSpinner.setEnabled(false);
            currencySpinner.setEnabled(false);
            accountTypeSpinner.setEnabled(false);

            paymentMethodLabel.setVisibility(View.VISIBLE);
            paymentMethodSpinner.setVisibility(View.VISIBLE);
            paymentDetailsSpinner.setBackgroundResource(R.drawable._1rounded_edit_text_10dp);

            uploadContainer.setVisibility(View.GONE);
            infoLabel.setVisibility(View.GONE);
            imagesContainer.setVisibility(View.GONE);
            termsCheckBox.setVisibility(View.GONE);
            checkBoxLabel.setVisibility(View.GONE);
            submitView.setVisibility(View.GONE);
            informationLabel.setText("View your information");
            bankLabel.setText("Bank");
        } else {
            // Edit mode creates the attachment list and hands the same list object to the adapter,
            // so later adds show after refresh().
            attachments = new ArrayList<>();
            attachmentAdapter = new FileAttachmentAdapter(attachments, this, dashboard);
            attachmentsList.setHasFixedSize(true);
            LinearLayoutManager manager = new LinearLayoutManager(dashboard);
            attachmentsList.setLayoutManager(manager);
            attachmentsList.setAdapter(attachmentAdapter);

            emailInput.setText(AppState.profile.email);
            mobileInput.setText(AppState.profile.mobile);
            // Contact fields that the profile already fills are locked. An empty email or mobile
            // stays editable so the user can supply it.
            if (!AppState.profile.email.trim().isEmpty()) {
                emailInput.setEnabled(false);
            }
            if (!AppState.profile.mobile.trim().isEmpty()) {
                mobileInput.setEnabled(false);
            }
            // When the member's full name is blank, the account name is built from the trimmed
            // first and last names. For example, first "x" and last "y" give "X Y". Either way the
            // text is uppercased, which suits uppercaseFilter.
            if (AppState.memberInfo.fullName.trim().isEmpty()) {
                String name = AppState.memberInfo.firstName.trim() + " " + AppState.memberInfo.lastName.trim();
                accountNameInput.setText(name.toUpperCase());
            } else {
                accountNameInput.setText(AppState.memberInfo.fullName.toUpperCase());
            }

            statusLabel.setVisibility(View.GONE);
            paymentDetailsSpinner.setBackgroundResource(R.drawable.spinner_locked_background);
            accountNumberInput.setBackgroundResource(R.drawable.input_locked_background);
            accountNameInput.setBackgroundResource(R.drawable.input_locked_background);
            addressInput.setBackgroundResource(R.drawable.input_locked_background);
            emailInput.setBackgroundResource(R.drawable.input_locked_background);
            mobileInput.setBackgroundResource(R.drawable.input_locked_background);
        }
        // Both modes get the same fixed two-item list. Its first item is the default selection,
        // and submit reads the selected text only while the spinner is visible.
        ArrayList<String> accountTypes = new ArrayList<String>();
        accountTypes.add("SA");
        accountTypes.add("CA");
        accountTypeAdapter = new ArrayAdapter<>(dashboard, R.layout.spinner_simple_item, accountTypes);
        accountTypeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        accountTypeSpinner.setAdapter(accountTypeAdapter);
        accountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Must run first in onCreateView. It sets dashboard, which almost every other method
     * dereferences, and initialises ApiRequestBuilder with the activity before any request is
     * built.
     */
    protected void bindViews() {
        dashboard = (DashboardActivity) getActivity();
        ApiRequestBuilder.init(dashboard);
        backImage = rootView.findViewById(R.id.imgBack);
        paymentMethodLabel = rootView.findViewById(R.id.lblPaymentMethod);
        paymentMethodSpinner = rootView.findViewById(R.id.spinnerPaymentMethod);
        paymentDetailsSpinner = rootView.findViewById(R.id.spinnerPaymentDetails);
        paymentDetailLabel = rootView.findViewById(R.id.lblPaymentDetail);
        newDetailsSpinner = rootView.findViewById(R.id.spinnerNewPaymentDetails);
        branchCodeInput = rootView.findViewById(R.id.txtBranchCode);
        accountNumberInput = rootView.findViewById(R.id.txtAccountNumber);
        accountNameInput = rootView.findViewById(R.id.txtAccountName);
        accountTypeSpinner = rootView.findViewById(R.id.spinnerAccountType);
        currencySpinner = rootView.findViewById(R.id.spinnerCurrency);
        uploadContainer = rootView.findViewById(R.id.containerUploadAFile);
        imagesContainer = rootView.findViewById(R.id.containerImages);
        attachmentsList = rootView.findViewById(R.id.recyclerView);
        termsCheckBox = rootView.findViewById(R.id.checkbox);
        submitView = rootView.findViewById(R.id.txtSubmit);
        statusLabel = rootView.findViewById(R.id.lblStatus);
        infoLabel = rootView.findViewById(R.id.lblInfo);
        checkBoxLabel = rootView.findViewById(R.id.lblCheckBox);
        emailInput = rootView.findViewById(R.id.txtPrincipalEmail);
        mobileInput = rootView.findViewById(R.id.txtPrincipalMobile);
        imagePreviewContainer = rootView.findViewById(R.id.containerViewImage);
        imagePreview = rootView.findViewById(R.id.imgViewImage);
        informationLabel = rootView.findViewById(R.id.lblInformation);
        branchCodeLabel = rootView.findViewById(R.id.lblBranchCode);
        accountTypeLabel = rootView.findViewById(R.id.lblAccountType);
        currencyLabel = rootView.findViewById(R.id.lblCurrency);
        accountNumberLabel = rootView.findViewById(R.id.lblAccountNumber);
        accountNameLabel = rootView.findViewById(R.id.lblAccountName);
        addressLabel = rootView.findViewById(R.id.lblAccountAddress);
        bankLabel = rootView.findViewById(R.id.lblChooseBank);
        emailLabel = rootView.findViewById(R.id.lblPrincipalEmail);
        mobileLabel = rootView.findViewById(R.id.lblPrincipalMobile);
        addressInput = rootView.findViewById(R.id.txtAccountAddress);
        buttonsContainer = rootView.findViewById(R.id.containerButtons);
        changeButton = rootView.findViewById(R.id.txtChange);
        continueButton = rootView.findViewById(R.id.txtContinue);
        checkDetailsContainer = rootView.findViewById(R.id.containerCheckPaymentDetails);
        okButton = rootView.findViewById(R.id.btnOk);
        successContainer = rootView.findViewById(R.id.containerSuccess);
        successOkButton = rootView.findViewById(R.id.btnSuccessOk);
        confirmLabel = rootView.findViewById(R.id.lblConfirm);
        // Each field gets a single-filter array. For the account number, the bank listener later
        // replaces this with a length filter.
        accountNameInput.setFilters(new InputFilter[]{uppercaseFilter()});
        addressInput.setFilters(new InputFilter[]{alphanumericFilter()});
        accountNumberInput.setFilters(new InputFilter[]{alphanumericFilter()});
        // Checking the box opens the bundled consent PDF each time it changes to checked.
        // Unchecking does nothing, and validateAndSubmit only reads the checked state.
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    Intent intent = new Intent(dashboard, PDFViewerAssets.class);
                    intent.putExtra("filename", "consent_form.pdf");
                    intent.putExtra("isTelemedicinePolicy", true);
                    startActivity(intent);
                }
            }
        });
        // Reading the member code throws when AppState.memberInfo is missing. The catch then shows
        // the authorization message and navigates to the landing screen.
        try {
            memberCode = AppState.memberInfo.memberCode;
        } catch (Exception e) {
            dashboard.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showAlertAndNavigate(getResources().getString(R.string.authorization_denied_message), dashboard, LandingActivity.class);
                }
            });
        }
    }

    // Handles back navigation; returns true once the navigation was done here
    @Override
    public boolean isChecked() {
        // Chooses the destination in the same order as the back button in onClick: profile origin
        // first, then create mode, then view mode, else screen 19. It always returns true.
        if (fromProfile) {
            Bundle args = new Bundle();
            args.putBoolean("isShowMoreInfo", false);
            dashboard.switchTab(2, true, args);
        } else if (createMode) {
            dashboard.openScreen(19, null);
        } else if (viewMode) {
            Bundle args = new Bundle();
            args.putBoolean("isShowMoreInfo", false);
            dashboard.switchTab(2, true, args);
        } else {
            dashboard.openScreen(19, null);
        }
        return true;
    }

    /**
     * Uploads the single attachment as a form post to the portal using AppState's token. A success
     * response's "data" string becomes the proof link for submitPaymentInformation. It must only
     * be called with at least one attachment, which validateAndSubmit checks before calling it.
     */
    protected void submitAttachment() {
        dashboard.showLoadingMessage();
        FormBody requestBody = new FormBody.Builder()
                .add("detno", "0")
                .add("subscriptionno", String.valueOf(AppState.profile.userNo))
                .add("membercode", String.valueOf(AppState.memberInfo.memberCode))
                .add("memberno", String.valueOf(AppState.memberInfo.memberNo))
                .add("filename", attachments.get(0).getName())
                .add("filetype", attachments.get(0).getFileType())
                .add("base64", attachments.get(0).getBase64())
                .add("isdeleted", "false")
                .add("attachmenttype", "1")
                .build();
        // The log lists every field except the Base64 content, which is left blank.
        Logger.log("print",
                "detno: 0" +
                        "\n subscriptionno: " + AppState.profile.userNo +
                        "\nmembercode: " + AppState.memberInfo.memberCode +
                        "\nmemberno: " + AppState.memberInfo.memberNo +
                        "\nfilename: " + attachments.get(0).getName() +
                        "\nfiletype: " + attachments.get(0).getFileType() +
                        "\nbase64: " +
                        "\nisdeleted: false" +
                        "\nattachmenttype: 1");
        final String url = AppConfig.mobilePortalUrl + "members/paymentmethodattachment/save";
        ApiRequestBuilder.create(url)
                .postBody(requestBody)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboard.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboard.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            final String body = response.body().string();
                            final JSONObject json = new JSONObject(body);
                            Logger.log("print", "members/paymentmethodattachment/save: " + body);
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A success without "data" text is treated as a missing
                                    // attachment and stops before the payment information is sent.
                                    if (body.contains("success")) {
                                        final String data = json.optString("data");
                                        Logger.log("print", data);
                                        if (data.isEmpty()) {
                                            dashboard.hideLoading();
                                            AppUtils.showAlert("Please attach an image or document representing your proof of bank account details.", dashboard);
                                        } else {
                                            submitPaymentInformation(data);
                                        }
                                    } else {
                                        // Both checks can run for one body, so a response with
                                        // both "message" and "status_code" shows two alerts.
                                        if (body.contains("message")) {
                                            dashboard.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), dashboard);
                                        }
                                        if (body.contains("status_code")) {
                                            final JSONObject statusObject = json.optJSONObject("status_code");
                                            dashboard.hideLoading();
                                            AppUtils.showAlert(statusObject.optString("reason"), dashboard);
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            dashboard.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboard.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboard);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Validates in one of two branches chosen by the bank label. Labels in the named list need an
     * account number, an exact length for four of the short labels, and a name. Every other label
     * needs a 10 to 20 character number, a name and an address. Both branches then require a valid
     * email, an 11-digit mobile, one attachment and the terms box before submitAttachment runs.
     */
    protected void validateAndSubmit() {
        if (!paymentDetailsSpinner.getSelectedItem().toString().equalsIgnoreCase("PESONET") && (paymentDetailsSpinner.getSelectedItem().toString().equalsIgnoreCase("BDO") || paymentDetailsSpinner.getSelectedItem().toString().equalsIgnoreCase("BANCO DE ORO") || paymentDetailsSpinner.getSelectedItem().toString().equalsIgnoreCase("BPI") || paymentDetailsSpinner.getSelectedItem().toString().equalsIgnoreCase("UNIONBANK") || paymentDetailsSpinner.getSelectedItem().toString().equalsIgnoreCase("SECURITY BANK") || paymentDetailsSpinner.getSelectedItem().toString().equalsIgnoreCase("GCASH") || paymentDetailsSpinner.getSelectedItem().toString().equalsIgnoreCase("SECURITY BANK AND TRUST COMPANY") || paymentDetailsSpinner.getSelectedItem().toString().equalsIgnoreCase("UNION BANK OF THE PHILS.") || paymentDetailsSpinner.getSelectedItem().toString().equalsIgnoreCase("BANK OF THE PHIL. ISLANDS"))) {
            // getSelectedItemPosition returns -1 only when the spinner has no items, for example
            // when the payment methods never loaded.
            if (paymentMethodSpinner.getSelectedItemPosition() == -1) {
                AppUtils.showAlert("Please specify Payment Method.", dashboard);
                return;
            }
            // Position 0 is the "Select" placeholder added in loadBanks.
            if (paymentDetailsSpinner.getSelectedItemPosition() == 0) {
                AppUtils.showAlert("Please specify desired bank.", dashboard);
                return;
            }
            if (accountNumberInput.getText().toString().isEmpty()) {
                if (paymentDetailsSpinner.getSelectedItem().toString().equalsIgnoreCase("GCASH")) {
                    AppUtils.showAlert("Please specify GCash Mobile Number / Account Number.", dashboard);
                } else {
                    AppUtils.showAlert("Please specify Account Number.", dashboard);
                }
                return;
            }
            // These exact-length checks compare against the short labels only. A long label that
            // reaches this branch skips them and relies on the length filter set by the bank
            // listener.
            if (paymentDetailsSpinner.getSelectedItem().toString().equalsIgnoreCase("BDO")) {
                if (accountNumberInput.getText().toString().length() != 12) {
                    AppUtils.showAlert("Account Number should not be less than or greater than 12 digits.", dashboard);
                    return;
                }
            } else if (paymentDetailsSpinner.getSelectedItem().toString().equalsIgnoreCase("BPI")) {
                if (accountNumberInput.getText().toString().length() != 10) {
                    AppUtils.showAlert("Account Number should not be less than or greater than 10 digits.", dashboard);
                    return;
                }
            } else if (paymentDetailsSpinner.getSelectedItem().toString().equalsIgnoreCase("UNIONBANK")) {
                if (accountNumberInput.getText().toString().length() != 12) {
                    AppUtils.showAlert("Account Number should not be less than or greater than 12 digits.", dashboard);
                    return;
                }
            } else if (paymentDetailsSpinner.getSelectedItem().toString().equalsIgnoreCase("SECURITY BANK")) {
                if (accountNumberInput.getText().toString().length() != 13) {
                    AppUtils.showAlert("Account Number should not be less than or greater than 13 digits.", dashboard);
                    return;
                }
            }
            if (accountNameInput.getText().toString().isEmpty()) {
                if (paymentDetailsSpinner.getSelectedItem().toString().equalsIgnoreCase("GCASH")) {
                    AppUtils.showAlert("Please specify GCash Account Name.", dashboard);
                } else {
                    AppUtils.showAlert("Please specify Account Name.", dashboard);
                }
                return;
            }
        } else {
            if (accountNumberInput.getText().toString().trim().isEmpty()) {
                AppUtils.showAlert("Please specify Account Number.", dashboard);
                return;
            }
            // Lengths count characters, not digits. For example, a 9-character number fails here
            // and a 21-character one fails below.
            if (accountNumberInput.getText().toString().length() < 10) {
                AppUtils.showAlert("Account Number should not be less than 10 digits.", dashboard);
                return;
            }
            if (accountNumberInput.getText().toString().length() > 20) {
                AppUtils.showAlert("Account Number should not be greater than 20 digits.", dashboard);
                return;
            }
            if (accountNameInput.getText().toString().isEmpty()) {
                AppUtils.showAlert("Please specify Account Name.", dashboard);
                return;
            }
            if (addressInput.getText().toString().isEmpty()) {
                AppUtils.showAlert("Please specify Beneficiary Address.", dashboard);
                return;
            }
        }
        if (emailInput.getText().toString().isEmpty()) {
            AppUtils.showAlert("Please specify Principal Email.", dashboard);
            return;
        }
        Pattern pSpecial = Pattern.compile("[$&+,:;=\\\\?#|/'<>^*()%!]");
        boolean isEmailValid = AppUtils.isValidEmail(emailInput.getText().toString()) && !pSpecial.matcher(emailInput.getText().toString()).find();
        if (isEmailValid) {
            if (mobileInput.getText().toString().isEmpty()) {
                AppUtils.showAlert("Please specify Principal Mobile.", dashboard);
                return;
            }
            // Together with the next check this requires exactly 11 characters. Both 10 and 12 are
            // refused with different messages.
            if (mobileInput.getText().toString().length() < 11) {
                AppUtils.showAlert("Mobile No. must have a minimum of 11 digits.", dashboard);
                return;
            }
            if (mobileInput.getText().toString().length() > 11) {
                AppUtils.showAlert("Mobile No. should not be greater than 11 digits.", dashboard);
                return;
            }
            // Attachment presence is checked before the terms box, and only when both pass does
            // the upload and submit chain start.
            if (attachments.size() < 1) {
                AppUtils.showAlert("Please attach an image or document representing your proof of bank account details.", dashboard);
                return;
            } else if (!termsCheckBox.isChecked()) {
                AppUtils.showAlert("Please check the marker if you have read the Terms, Condition and Disclaimer of our Reimbursement Policy.", dashboard);
                return;
            } else {
                submitAttachment();
            }
        } else {
            AppUtils.showAlert("Your email address is invalid.", dashboard);
        }
    }

    /**
     * Public so code outside this class can show a picked image. A tap on the container handled in
     * onClick hides it again.
     */
    public void showImagePreview(Bitmap bitmap) {
        imagePreview.setImageBitmap(bitmap);
        imagePreviewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches on the id of the tapped view. Each case matches one view registered in
     * setClickListeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack: {
                if (fromProfile) {
                    Bundle args = new Bundle();
                    args.putBoolean("isShowMoreInfo", false);
                    dashboard.switchTab(2, true, args);
                } else if (createMode) {
                    dashboard.openScreen(19, null);
                } else if (viewMode) {
                    Bundle args = new Bundle();
                    args.putBoolean("isShowMoreInfo", false);
                    dashboard.switchTab(2, true, args);
                } else {
                    dashboard.openScreen(19, null);
                }
                break;
            }
            case R.id.txtSubmit: {
                // The confirmation dialog appears only in view mode, when not opened from the
                // profile, with create mode set. Every other combination validates and submits.
                if (viewMode && !fromProfile) {
                    if (createMode) {
                        showPaymentDetailsDialog();
                    } else {
                        validateAndSubmit();
                    }
                } else {
                    validateAndSubmit();
                }
                break;
            }
            // Enforces the one-file rule before opening the picker. attachments is null in view
            // mode, but the upload container is hidden there.
            case R.id.containerUploadAFile: {
                if (attachments.size() >= 1) {
                    AppUtils.showAlert("Only one file can be attached.", dashboard);
                } else {
                    openFilePicker();
                }
                break;
            }
            case R.id.containerViewImage: {
                imagePreviewContainer.setVisibility(View.GONE);
                break;
            }
            case R.id.txtChange: {
                Bundle args = new Bundle();
                args.putBoolean("isView", false);
                args.putBoolean("isCreate", false);
                args.putInt("selectedDetno", selectedDetailNo);
                args.putString("toDeleteContacts", contactsToDelete);
                args.putString("toDeleteAttachments", attachmentsToDelete);
                dashboard.openScreen(90, args);
                break;
            }
            case R.id.txtContinue: {
                Bundle args = new Bundle();
                args.putInt("providercode", 0);
                args.putString("providername", "");
                DashboardData.reset();
                dashboard.openScreen(22, args);
                break;
            }
            // Only hides the check-details panel. No state changes.
            case R.id.btnOk: {
                checkDetailsContainer.setVisibility(View.GONE);
                break;
            }
            // After a successful submit, profile-origin screens return to tab 2. Otherwise
            // DashboardData is reset and screen 22 opens, as the continue button does.
            case R.id.btnSuccessOk: {
                if (fromProfile) {
                    Bundle args = new Bundle();
                    args.putBoolean("isShowMoreInfo", false);
                    dashboard.switchTab(2, true, args);
                } else {
                    Bundle args = new Bundle();
                    args.putInt("providercode", 0);
                    args.putString("providername", "");
                    DashboardData.reset();
                    dashboard.openScreen(22, args);
                }
                break;
            }
        }
    }

    /**
     * Handles only request code 2 from openFilePicker with RESULT_OK. The work is posted 500 ms
     * later on the main looper while the loading indicator shows, and it runs entirely on the main
     * thread.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            dashboard.showLoadingMessage();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (data != null) {
                        Uri uri = data.getData();
                        try {
                            // Each copyToCache call re-reads the picked document and rewrites the
                            // same cache file. This first call only logs the path.
                            Logger.log("print", "path: " + copyToCache(uri));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        String filename = "";
                        String type = "";
                        long size = 0;
                        String base64 = null;

                        try {
                            final StringBuilder sb = new StringBuilder();
                            final File fp = new File(copyToCache(uri).getPath());
                            // The name is split on dots. The stored name is all parts joined
                            // without dots, and the last part becomes the type. For example,
                            // "scan.v2.png" gives name "scanv2png" and type "png". A name without
                            // a dot gives a type equal to the whole name.
                            String[] parts = fp.getName().split("\\.");
                            for (String text : parts) {
                                sb.append(text);
                            }
                            String extension = parts[parts.length - 1];
                            filename = sb.toString();
                            type = extension;
                            // The size is the cached file's byte length, taken before any scaling,
                            // so the limits below apply to the original file and not to the
                            // encoded image.
                            size = fp.length();

                            Logger.log("print", filename + " : " + extension + " size: " + size);

                            // Only jpeg, jpg and png extensions, in any case, go through bitmap
                            // decoding, scaling and rotation. Every other type is sent as raw file
                            // bytes.
                            if (extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png")) {
                                Logger.log("print", "enter Image");
                                Bitmap bitmap = BitmapFactory.decodeFile(copyToCache(uri).getPath());
                                // A file that cannot be decoded throws to the outer catch, leaving
                                // base64 null, so nothing is attached.
                                if (bitmap == null) {
                                    throw new IOException("Unable to decode image");
                                }
                                // Only width is tested. An image wider than 1280 is scaled to a
                                // width of 1280 keeping its aspect ratio, e.g. 4000x3000 to
                                // 1280x960, while a 1000x3000 image is kept as is.
                                int maxSize = 1280;
                                if (bitmap.getWidth() > maxSize) {
                                    bitmap = BitmapUtils.scaleToWidth(bitmap, maxSize);
                                }
                                // The orientation is read from the cached file, not from the
                                // scaled bitmap, and only the three plain rotations are applied.
                                // Any other orientation value is encoded unrotated.
                                try {
                                    ExifInterface ei = new ExifInterface(copyToCache(uri).getPath());
                                    int orientation = ei.getAttributeInt(
                                            ExifInterface.TAG_ORIENTATION,
                                            ExifInterface.ORIENTATION_UNDEFINED);

                                    switch (orientation) {

                                        case ExifInterface.ORIENTATION_ROTATE_90:
                                            base64 = rotateToBase64(bitmap, 90f);
                                            break;

                                        case ExifInterface.ORIENTATION_ROTATE_180:
                                            base64 = rotateToBase64(bitmap, 180f);
                                            break;

                                        case ExifInterface.ORIENTATION_ROTATE_270:
                                            base64 = rotateToBase64(bitmap, 270f);
                                            break;

                                        case ExifInterface.ORIENTATION_NORMAL:
                                        default:
                                            base64 = AppUtils.bitmapToBase64(bitmap);
                                            break;
                                    }

                                } catch (IOException e) {
                                    Logger.log("print", "Error on DashboardActivity" + e.toString());
                                }
                            } else {
                                // Non-image files are encoded from the cached copy. A read failure
                                // returns "", which the check below rejects.
                                Logger.log("print", "enter file");
                                base64 = encodeFileBase64(fp);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The combined limit is checked before the single-file limit. For example,
                        // an 8 MB file with 55 MB already attached fails the 60 MB total even
                        // though it is under 10 MB.
                        if (base64 != null && !base64.isEmpty()) {
                            Logger.log("print", "valid base64");
                            long attachmentsSize = totalAttachmentSize();
                            if ((attachmentsSize + size) > maxAttachmentsSize) {
                                AppUtils.showAlertIf("Can't add file, total attachments exceeds 60MB Limit.", dashboard, true);
                            } else {
                                // 10 × 1024 × 1024 bytes. The file's original size must not exceed
                                // it.
                                if (size > 10485760) {
                                    AppUtils.showAlertIf("Can't add file, attached file exceeds 10MB Limit.", dashboard, true);
                                } else {
                                    // The new entry stores the joined name, the extension as type,
                                    // the encoded content, the original size and 0 as its last
                                    // value.
                                    attachments.add(new CodeEntry(filename, type, base64, size, 0));
                                    if (attachments.size() != 0) {
                                        imagesContainer.setVisibility(View.VISIBLE);
                                    }
                                    attachmentAdapter.refresh();
                                }
                            }
                        }
                        // Reached after every outcome of the work above when data is present,
                        // including rejected and undecodable files.
                        dashboard.hideLoading();
                    }
                }
            }, 500);
        }
    }

    /**
     * Fixed start-up order: inflate, bind views, register clicks, read the arguments, then log in,
     * which starts the network chain. Swapping bindViews with the later steps would dereference
     * null fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_payment_details, container, false);
        bindViews();
        setClickListeners();
        setupViewState();
        login();
        return rootView;
    }
}
