/*
 * Shows one reimbursement claim, read from GlobalState, on three tabs: a discussion thread,
 * uploaded files grouped by category, and the OR list with each order's breakdowns and
 * attachments. onCreateView runs findViews, setListeners and setupView in that order, and
 * setupView picks the opening tab from the isviewimages argument and starts the matching load.
 * Each load sends an authorized request through ApiRequestBuilder, parses the JSON on the network
 * callback thread, and moves all view changes onto the UI thread with runOnUiThread. Picking a
 * file for an open OR copies it to the cache and Base64-encodes it, then uploadAttachment posts it
 * and loadMembers refreshes the OR views.
 */
package app.attachment.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.BreakdownAdapter;
import app.adapters.DiscussionAdapter;
import app.adapters.ImageAttachmentAdapter;
import app.adapters.ImageCategoryAdapter;
import app.adapters.SelroLorAdapter;
import app.adapters.OrItemAdapter;
import app.claims.CategorizedImage;
import app.claims.Claim;
import app.claims.DiscussionPost;
import app.claims.PaymentBreakdown;
import app.claims.PaymentOrder;
import app.config.AppState;
import app.config.GlobalState;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.Checkable;
import app.util.DateUtils;
import app.util.StringUtils;

import logging.Logger;
import com.google.android.gms.common.util.IOUtils;
import ph.NamedValue;
import ph.ProfileRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Acts as the click listener for the seventeen views wired in setListeners, and as a Checkable
 * whose isChecked closes the topmost open panel or leaves the screen, returning true in every
 * case.
 */
public class ReimbursementDetailsFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    private Button policyButton, cancelButton;
    private DashboardActivity activity;
    private TextView titleText, hospitalText, dateStatusText, amountText, uploadedFilesTab, chatTab, orTab;
    private EditText messageBox;
    private RecyclerView discussionRecycler, categoryRecycler, imagesRecycler, orRecycler, orFilesRecycler, orBreakdownRecycler;
    private ImageView backImage, sendImage, addImage, addOrImage;
    private LinearLayout noRecordsContainer;
    private ConstraintLayout footerContainer, orViewContainer, closeSettingsContainer, orFooterContainer;
    private SwipeRefreshLayout discussionRefresh, orRefresh;
    /**
     * Selected tab: 0 for discussion, 1 for uploaded files, 2 for the OR list, as set by setupView
     * and switchTab. onClick reads it to build the upload bundle and to choose which help bubbles
     * to show, and switchTab reads it so that tapping the current tab does nothing.
     */
    private int currentTab = 0;
    /**
     * Detail number of the OR last opened in showOrDetails, or 0 while none has been opened.
     * loadMembers compares each order's getDetNo against it to pick whose attachments to rebind
     * after an upload.
     */
    int orCode;
    private CardView imagesCard, loaDetailsCard;
    private TextView categoryText, fileCountText, uploadFileText, totalAmountLabel;
    private ImageView settingsImage, orBackImage;
    private TextView uploadImageText, deleteImageText;
    /**
     * Becomes true when the delete option puts imagesAdapter into delete mode. It is reset to
     * false when category images are reloaded and whenever the images card is closed. It is
     * public, so code outside the class can read and set it.
     */
    public Boolean deleteRequested = false;
    private CardView settingsCard;
    private ConstraintLayout viewImageContainer, bubbleContainer, bubble1, bubble2;
    private ImageView viewImage;
    /**
     * Every file from the latest reimbursementimage response, parsed by loadImages or
     * loadCategoryImages. showCategoryFiles filters it by category name, so one of those loads
     * must have completed before a category row is opened.
     */
    private ArrayList<CategorizedImage> fileList;
    /**
     * Adapter of the image rows for the open category, replaced each time a category is shown. The
     * delete option calls setDeleteMode on it, so a category must have been shown before that
     * option is used.
     */
    private SelroLorAdapter imagesAdapter;
    /**
     * Step of the help bubble walkthrough: 0 before it starts and after it ends, and 1 once
     * bubble1 has been swapped for bubble2 on the files tab of a claim that is for evaluation.
     */
    private int bubbleStep = 0;
    /**
     * Taken from the fromnotification argument in setupView; when leaving the screen it selects
     * screen 49 instead of screen 19.
     */
    private Boolean fromNotification = false;
    private CardView orListCard;
    private EditText orNumberInput, orDateInput;

    public ReimbursementDetailsFragment() {
    }

    /**
     * Asks the content resolver for the uri's MIME type and maps it to an extension through
     * MimeTypeMap, for example image/png to png or application/pdf to pdf. The result is null when
     * MimeTypeMap has no extension for the type.
     */
    private String getFileExtension(Uri uri) {
        ContentResolver contentResolver = activity.getContentResolver();
        String mimeType = contentResolver.getType(uri);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        return mimeTypeMap.getExtensionFromMimeType(mimeType);
    }

    /**
     * Queries only the OpenableColumns.DISPLAY_NAME column and reads it from the first row. It
     * returns null when the query gives no cursor, no rows, or no such column, and getFileName
     * then builds a fallback name.
     */
    private String queryDisplayName(Uri uri) {
        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) return null;
        int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        return index != -1 ? cursor.getString(index) : null;
    }

    /**
     * Builds the name for the cached copy. A display name with a dot is kept as it is; one without
     * a dot gets the MIME extension appended, so receipt with type image/png becomes receipt.png.
     * With no display name the result is temp_file plus the extension, so an unnamed PDF becomes
     * temp_file.pdf.
     */
    private String getFileName(Uri uri) {
        String name = queryDisplayName(uri);

        if (name == null) {
            String ext = getFileExtension(uri);
            name = "temp_file" + (ext != null ? "." + ext : "");
        } else if (!name.contains(".")) {
            name += "." + getFileExtension(uri);
        }

        return name;
    }

    /**
     * Copies the picked document into the app's external cache directory and returns a file uri
     * for the copy. createNewFile leaves an existing file in place and the FileOutputStream then
     * truncates and overwrites it, so two documents with the same name share one cache file and
     * the newer copy wins. Both streams close at the end of the try block even when copying
     * throws, and the IOException passes to the caller.
     */
    private Uri copyToCache(Uri uri) throws IOException {
        String fileName = getFileName(uri);
        // Only the last path segment is used so the copy stays inside the cache directory
        File tempFile = new File(activity.getApplicationContext().getExternalCacheDir(), new File(fileName).getName());
        tempFile.createNewFile();
        try (OutputStream output = new FileOutputStream(tempFile);
             InputStream inputStream = activity.getContentResolver().openInputStream(uri)) {
            IOUtils.copyStream(inputStream, output);
            output.flush();
        }
        return Uri.fromFile(tempFile);
    }

    private void openFilePicker() {
        Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);

        String[] mimeTypes = {"application/pdf", "image/jpeg", "image/png", "image/x-ms-bmp", "image/tiff", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};

        // Set the MIME type using the wildcard
        chooseFile.setType("*/*");
        chooseFile.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        chooseFile.putExtra(DocumentsContract.EXTRA_INITIAL_URI, "");

        // Request code 2 must match the check at the top of onActivityResult, or the picked
        // document is ignored there.
        startActivityForResult(chooseFile, 2);
    }

    /**
     * Handles the document picked for an OR. After the loading message appears it waits 500 ms on
     * the main looper, copies the document to the cache, encodes it as Base64 and hands it to
     * uploadAttachment. jpeg, jpg and png files are decoded, narrowed to at most 1280 px wide and
     * turned upright from their EXIF orientation before encoding; any other type is encoded byte
     * for byte. A read failure hides the loading message and shows an alert.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent resultIntent) {
        // Only a successful result for request code 2 continues; a cancelled picker returns here
        // with nothing shown.
        if (requestCode != 2 || resultCode != Activity.RESULT_OK) return;

        activity.showLoadingMessage();
        // The posted Runnable runs on the main thread, so copying, decoding, scaling and encoding
        // all happen on the UI thread half a second after the loading message has been requested.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (resultIntent != null) {
                    Uri uri = resultIntent.getData();

                    try {
                        // This copy is only written to the log; the next try block calls
                        // copyToCache again and works on that result. An IOException here is
                        // printed and processing goes on to the next try.
                        Logger.log("print", "path: " + copyToCache(uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    String encodedFile = null;
                    StringBuilder fileName = new StringBuilder();
                    String filePath = "", fileType = "";
                    long byteSize = 0;

                    try {
                        filePath = copyToCache(uri).getPath();
                        File file = new File(filePath);

                        // fileName joins the dot-separated pieces of the cached name with nothing
                        // between them, and fileType is the last piece. For example
                        // receipt.scan.png gives fileName receiptscanpng and fileType png, while a
                        // name with no dot gives that same name for both.
                        String[] sub = file.getName().split("\\.");
                        for (String s : sub) fileName.append(s);

                        fileType = sub[sub.length - 1];
                        // byteSize is the length of the cached copy before any scaling, and it is
                        // the value compared with the 10 MB limit after encoding.
                        byteSize = file.length();

                        Logger.log("print", fileName + " : " + fileType + " size: " + byteSize);

                        // The type test ignores case, so PNG and Jpg also take the image path,
                        // while bmp, tiff, pdf and office files go straight to encodeFileBase64.
                        if (fileType.equalsIgnoreCase("jpeg") || fileType.equalsIgnoreCase("jpg") || fileType.equalsIgnoreCase("png")) {
                            Logger.log("print", "enter Image");
                            Bitmap bitmap = BitmapFactory.decodeFile(copyToCache(uri).getPath());
                            // decodeFile returns null when the cached bytes cannot be decoded as
                            // an image; throwing IOException sends that case to the same
                            // unreadable-file alert as a failed copy.
                            if (bitmap == null) {
                                throw new IOException("Unable to decode image");
                            }

                            // Only the width is tested. Any image wider than 1280 px is resized to
                            // 1280 px wide with its height scaled in proportion, so a 4000 by 3000
                            // photo becomes 1280 by 960. An image 1280 px wide or narrower keeps
                            // its size whatever its height. With filter set to false, the resize
                            // samples without smoothing.
                            if (bitmap.getWidth() > 1280) {
                                bitmap = BitmapUtils.scaleToWidth(bitmap, 1280);
                            }

                            try {
                                // The orientation tag is read from the cached file, since the
                                // scaled Bitmap carries no EXIF data. A file without the tag reads
                                // as ORIENTATION_UNDEFINED and is encoded as it is through the
                                // default branch.
                                ExifInterface ei = new ExifInterface(copyToCache(uri).getPath());
                                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                                // Only the three plain rotations are undone; flipped and
                                // transposed orientations also fall to the default branch and are
                                // encoded as stored. For example ORIENTATION_ROTATE_90 on a 1280
                                // by 960 bitmap produces a 960 by 1280 image.
                                switch (orientation) {
                                    case ExifInterface.ORIENTATION_ROTATE_90:
                                        encodedFile = rotateAndEncode(bitmap, 90f);
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_180:
                                        encodedFile = rotateAndEncode(bitmap, 180f);
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_270:
                                        encodedFile = rotateAndEncode(bitmap, 270f);
                                        break;
                                    case ExifInterface.ORIENTATION_NORMAL:
                                    default:
                                        encodedFile = AppUtils.encodeBitmapBase64(bitmap);
                                        break;
                                }
                            } catch (IOException ex) {
                                Logger.log("print", "Error on DashboardActivity" + ex.toString());
                            }
                        } else {
                            Logger.log("print", "enter file");
                            encodedFile = encodeFileBase64(file);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        activity.hideLoading();
                        AppUtils.showAlert("Can't add file, the attached file could not be read.", activity);
                        return;
                    }

                    // Nothing is uploaded when encodedFile is null or empty; encodeFileBase64
                    // returns an empty string when it cannot read the file.
                    if (encodedFile != null && !encodedFile.isEmpty()) {
                        Logger.log("print", "valid base64");
                        // 10485760 is 10 × 1024 × 1024 bytes, compared with the cached file's size
                        // rather than the encoded length. A 12,000,000-byte photo is therefore
                        // refused even though its scaled bitmap would encode smaller, while a
                        // 9,000,000-byte file is accepted.
                        if (byteSize > 10485760L) {
                            activity.hideLoading();
                            AppUtils.showAlertIf("Can't add file, attached file exceeds 10MB Limit.", activity, true);
                        } else {
                            // The type passed on is the extension taken from the cached name, for
                            // example png, together with the dotless fileName built above.
                            uploadAttachment(encodedFile, fileType, fileName.toString());
                        }
                    }
                }
            }
        }, 500);
    }

    /**
     * Rotates by the given degrees through a Matrix passed to Bitmap.createBitmap with filtering
     * on, then encodes the result with BitmapUtils.encodeToBase64, whereas an unrotated image is
     * encoded by AppUtils.encodeBitmapBase64. A turn of 90 or 270 degrees swaps width and height.
     */
    private String rotateAndEncode(Bitmap bitmap, Float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return BitmapUtils.encodeToBase64(bitmap);
    }

    /**
     * Fetches the member's claims, takes the claim whose id matches
     * GlobalState.getReimbursementId(), and refreshes the OR views for the order whose detail
     * number equals orCode. uploadAttachment calls it after a successful upload so that the open
     * OR's attachment list includes the new file.
     */
    public void loadMembers() {
        activity.showLoadingMessage();
        // The request always asks for page 1 with a row count of 20 and identifies the member by
        // memberCode and userNo from AppState.
        String url = AppConfig.mobilePortalUrl + "getreimbursement/members?membercode=" + AppState.memberInfo.memberCode + "&userno=" + AppState.profile.userNo + "&pageno=1&rowctr=20";

        ApiRequestBuilder.create(url).startRequest().replaceAuthHeader(AppState.authToken.value).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                activity.runOnUiThread(() -> {
                    activity.hideLoading();
                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // The body is read and parsed on the callback thread; an IOException or
                    // JSONException from either step is shown on the UI thread as the connection
                    // alert.
                    final String body = response.body().string();
                    Logger.log("print", "getreimbursement/members?: " + body);
                    final JSONObject json = new JSONObject(body);

                    activity.runOnUiThread(() -> {

                        // Success is detected by a substring test on the raw body text, so any
                        // body containing the word success takes this branch wherever that text
                        // appears.
                        if (body.contains("success")) {

                            ArrayList<Claim> list = Claim.parseBySendImageCode(json.optJSONArray("data"), GlobalState.getReimbursementId());

                            // When no claim matches, or no order's detail number equals orCode, no
                            // view is rebound and only the loading message is hidden.
                            if (list.size() != 0) {

                                // The loop stops at the first order whose getDetNo equals orCode.
                                // The claim's whole order list is then stored in GlobalState and
                                // rebound to orRecycler, while orFilesRecycler shows only the
                                // matched order's attachments.
                                for(int i = 0; i < list.get(0).getOrders().size(); i++){
                                    if(orCode == list.get(0).getOrders().get(i).getDetNo()){
                                        if (list.get(0).getOrders().size() != 0) {
                                            GlobalState.setOrders(list.get(0).getOrders());
                                            LinearLayoutManager layout = new LinearLayoutManager(activity);
                                            layout.setOrientation(RecyclerView.VERTICAL);

                                            OrItemAdapter adapter = new OrItemAdapter(list.get(0).getOrders(), ReimbursementDetailsFragment.this, activity);
                                            orRecycler.setHasFixedSize(true);
                                            orRecycler.setLayoutManager(layout);
                                            orRecycler.setAdapter(adapter);

                                            // isDiagnostic becomes true when any breakdown
                                            // description, upper-cased, contains DIAGNOSTIC or LAB
                                            // with a space on each side. For example X-RAY LAB FEE
                                            // matches, while LABORATORY, or a description that
                                            // starts with LAB, does not. The flag is passed to
                                            // ImageAttachmentAdapter along with the attachments.
                                            boolean isDiagnostic = false;
                                            for (PaymentBreakdown paymentBreakdown : list.get(0).getOrders().get(i).getBreakdowns()) {
                                                if (paymentBreakdown.getSaDescription().toUpperCase().contains("DIAGNOSTIC") || paymentBreakdown.getSaDescription().toUpperCase().contains(" LAB ")) {
                                                    isDiagnostic = true;
                                                    break; // No need to check further if found
                                                }
                                            }

                                            ImageAttachmentAdapter imageAttachmentAdapter = new ImageAttachmentAdapter(isDiagnostic, list.get(0).getOrders().get(i).getAttachments(), ReimbursementDetailsFragment.this, activity);

                                            LinearLayoutManager layout2 = new LinearLayoutManager(activity);
                                            layout2.setOrientation(RecyclerView.VERTICAL);
                                            orFilesRecycler.setHasFixedSize(true);
                                            orFilesRecycler.setLayoutManager(layout2);
                                            orFilesRecycler.setAdapter(imageAttachmentAdapter);
                                        }
                                        break;
                                    }
                                }
                            }

                            activity.hideLoading();

                        } else if (body.contains("message")) {

                            // The authorization case sends the user to LandingActivity; any
                            // other message is shown.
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
                        } else {
                            // A body with neither success nor message only hides the loading
                            // message, with no alert.
                            activity.hideLoading();
                        }
                    });

                } catch (IOException | JSONException e) {
                    activity.runOnUiThread(() -> {
                        activity.hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                    });
                }
            }
        });
    }

    /**
     * Loads the discussion posts for the current reimbursement, sorts them and scrolls to the
     * newest, or shows the no-records panel when the data array is empty. The swipe-refresh
     * spinner and the loading message are both cleared on success, on an error reply, and on
     * network or JSON failure.
     */
    public void loadDiscussion() {
        activity.showLoadingMessage();
        String url = AppConfig.mobilePortalUrl + "reimbursementdiscussion/members?userno=" + AppState.profile.userNo + "&sendimagecode=" + GlobalState.getReimbursementId();

        ApiRequestBuilder.create(url).startRequest().replaceAuthHeader(AppState.authToken.value).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                activity.runOnUiThread(() -> {
                    discussionRefresh.setRefreshing(false);
                    activity.hideLoading();
                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String body = response.body().string();
                Logger.log("print", "reimbursementdiscussion/members: " + body);

                try {
                    final JSONObject json = new JSONObject(body);

                    activity.runOnUiThread(() -> {
                        if (body.contains("success")) {
                            JSONArray data = json.optJSONArray("data");

                            // An empty array is recognised by its text form [], which hides the
                            // list and shows the no-records panel.
                            if (!data.toString().equalsIgnoreCase("[]")) {

                                ArrayList<DiscussionPost> discussionPostArrayList = DiscussionPost.parseList(data);

                                LinearLayoutManager layout = new LinearLayoutManager(activity);
                                layout.setOrientation(RecyclerView.VERTICAL);

                                // Posts are ordered with DiscussionPost.BY_DETNO before binding,
                                // and the list then scrolls to position size − 1, so with 5 posts
                                // it scrolls to position 4.
                                Collections.sort(discussionPostArrayList, DiscussionPost.BY_DETNO);

                                DiscussionAdapter adapter = new DiscussionAdapter(discussionPostArrayList, activity);
                                discussionRecycler.setHasFixedSize(true);
                                discussionRecycler.setLayoutManager(layout);
                                discussionRecycler.setAdapter(adapter);

                                noRecordsContainer.setVisibility(View.GONE);
                                discussionRefresh.setVisibility(View.VISIBLE);

                                discussionRecycler.scrollToPosition(discussionPostArrayList.size() - 1);
                            } else {
                                discussionRefresh.setVisibility(View.GONE);
                                noRecordsContainer.setVisibility(View.VISIBLE);
                            }

                            discussionRefresh.setRefreshing(false);
                            activity.hideLoading();
                        } else {
                            discussionRefresh.setRefreshing(false);
                            activity.hideLoading();
                            if (json.optString("message").contains("Authorization")) {
                                AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                            } else {
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        }
                    });

                } catch (JSONException e) {
                    activity.runOnUiThread(() -> {
                        discussionRefresh.setRefreshing(false);
                        activity.hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                    });
                }
            }
        });
    }

    /**
     * Loads every file of the reimbursement and builds one summary row per category for
     * categoryRecycler, holding the name, the file count and a cover image URL. The parsed files
     * stay in fileList for showCategoryFiles. An empty array shows the no-records panel, with the
     * upload prompt only while the status is for evaluation.
     */
    public void loadImages() {
        activity.showLoadingMessage();

        String url = AppConfig.mobilePortalUrl + "reimbursementimage/members?userno=" + AppState.profile.userNo + "&sendimagecode=" + GlobalState.getReimbursementId();

        ApiRequestBuilder.create(url).startRequest().replaceAuthHeader(AppState.authToken.value).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                activity.runOnUiThread(() -> {
                    activity.hideLoading();
                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String body = response.body().string();
                Logger.log("print", "reimbursementimage/members: " + body);

                try {
                    final JSONObject json = new JSONObject(body);

                    activity.runOnUiThread(() -> {
                        JSONArray data = json.optJSONArray("data");

                        // A reply without a data array is treated as an error: an Authorization
                        // message leads to LandingActivity and anything else shows the connection
                        // alert, then the callback returns.
                        if (data == null) {
                            activity.hideLoading();
                            if (json.optString("message").contains("Authorization")) {
                                AppUtils.showAlertAndNavigate(activity.getResources().getString(R.string.authorization_denied_message), activity, LandingActivity.class);
                            } else {
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                            return;
                        }

                        if (!data.toString().equalsIgnoreCase("[]")) {

                            fileList = CategorizedImage.parseList(data);

                            ArrayList<String> categories = new ArrayList<>();
                            for (int i = 0; i < fileList.size(); i++) {
                                categories.add(fileList.get(i).categoryName);
                            }

                            // A LinkedHashSet drops repeated names while keeping the order in
                            // which each first appears, so files in categories Receipt, Lab,
                            // Receipt give the list Receipt, Lab.
                            Set<String> uniqueCategories = new LinkedHashSet<>(categories);
                            categories.clear();
                            categories.addAll(uniqueCategories);

                            ArrayList<NamedValue> categoryCountList = new ArrayList<>();

                            // For each unique name the count compares names ignoring case, and the
                            // cover is the imageUrl of the first matching file whose URL is not
                            // blank. Continuing the example, Receipt gets a count of 2 with the
                            // first receipt's image, and Lab gets 1.
                            for (int j = 0; j < categories.size(); j++) {
                                int categoryCount = 0;
                                String categoryImage = "";
                                for (int l = 0; l < fileList.size(); l++) {
                                    if (fileList.get(l).categoryName.equalsIgnoreCase(categories.get(j))) {
                                        ++categoryCount;
                                        if (categoryImage.trim().isEmpty()) {
                                            categoryImage = fileList.get(l).imageUrl;
                                        }
                                    }
                                }

                                categoryCountList.add(new NamedValue(categories.get(j), categoryCount, categoryImage));
                            }

                            LinearLayoutManager layout = new LinearLayoutManager(activity);
                            layout.setOrientation(RecyclerView.VERTICAL);

                            ImageCategoryAdapter adapter = new ImageCategoryAdapter(categoryCountList, ReimbursementDetailsFragment.this);
                            categoryRecycler.setHasFixedSize(true);
                            categoryRecycler.setLayoutManager(layout);
                            categoryRecycler.setAdapter(adapter);

                            noRecordsContainer.setVisibility(View.GONE);
                            uploadFileText.setVisibility(View.GONE);
                            categoryRecycler.setVisibility(View.VISIBLE);

                            activity.hideLoading();

                        } else {
                            categoryRecycler.setVisibility(View.GONE);
                            noRecordsContainer.setVisibility(View.VISIBLE);
                            // The status comparison ignores case; for any status other than for
                            // evaluation the upload prompt stays hidden on an empty list.
                            if (!GlobalState.getStatus().equalsIgnoreCase("for evaluation")){
                                uploadFileText.setVisibility(View.GONE);
                            }else{
                                uploadFileText.setVisibility(View.VISIBLE);
                            }
                            activity.hideLoading();
                        }
                    });

                } catch (JSONException e) {
                    activity.runOnUiThread(() -> {
                        activity.hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                    });
                }
            }
        });
    }

    /**
     * Rebinds orRecycler from the orders stored in GlobalState without any network call, so it
     * shows what loadMembers last stored there. The list is copied into a new ArrayList before it
     * reaches the adapter. An empty list shows the no-records panel, and the refresh spinner and
     * loading message are cleared in both cases.
     */
    public void loadOrList() {
        activity.showLoadingMessage();

        ArrayList<PaymentOrder> orList = new ArrayList<>(GlobalState.getOrders());

        if(orList.size() > 0){

            LinearLayoutManager layout = new LinearLayoutManager(activity);
            layout.setOrientation(RecyclerView.VERTICAL);

            OrItemAdapter adapter = new OrItemAdapter(orList, this, activity);
            orRecycler.setHasFixedSize(true);
            orRecycler.setLayoutManager(layout);
            orRecycler.setAdapter(adapter);

            orRefresh.setVisibility(View.VISIBLE);
            orRecycler.setVisibility(View.VISIBLE);
            noRecordsContainer.setVisibility(View.GONE);

        }else{
            noRecordsContainer.setVisibility(View.VISIBLE);
            orRefresh.setVisibility(View.GONE);
            orRecycler.setVisibility(View.GONE);
        }

        orRefresh.setRefreshing(false);
        activity.hideLoading();
    }

    /**
     * Streams the file through a Base64OutputStream with Base64.DEFAULT flags, which break the
     * output into lines, reading up to 10485760 bytes per call into one buffer. Every 3 input
     * bytes become 4 characters, so a 3,000-byte file gives 4,000 characters plus line breaks. Any
     * open or read failure is printed and logged and the result is an empty string, which
     * onActivityResult treats as nothing to upload.
     */
    public String encodeFileBase64(File file) {
        try {
            InputStream inputStream = new FileInputStream(file.getAbsolutePath());
            byte[] buffer = new byte[10485760];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, Base64.DEFAULT);
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                base64OutputStream.write(buffer, 0, read);
            }
            // close must come before toString because it writes the last partial group and its
            // padding; a 4-byte file encodes to 8 characters, the last two being = padding.
            base64OutputStream.close();
            return byteArrayOutputStream.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.log("print", "catch 1");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("print", "catch 2");
        }
        return "";
    }


    /**
     * Posts the message box text, trimmed, as a new discussion entry with postedby set to YOU,
     * then on success clears the box and reloads the thread. A blank or whitespace-only message is
     * refused with an alert before any request, and the keyboard is hidden before the loading
     * message appears.
     */
    public void sendDiscussion() {

        if (messageBox.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Kindly specify your discussion", activity);
            return;
        }

        AppUtils.hideKeyboard(activity);

        activity.showLoadingMessage();

        String url = AppConfig.mobilePortalUrl + "insertreimbursementdiscussion/members";
        // The form carries userno, sendimagecode, postedby and the discussion text; the text is
        // read from messageBox again here, so what is sent is the trimmed box content at the
        // moment of sending.
        FormBody params = new FormBody.Builder().add("userno", String.valueOf(AppState.profile.userNo)).add("sendimagecode", String.valueOf(GlobalState.getReimbursementId())).add("postedby", "YOU").add("discussion", messageBox.getText().toString().trim()).build();

        ApiRequestBuilder.create(url).postBody(params).replaceAuthHeader(AppState.authToken.value).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                activity.runOnUiThread(() -> {
                    activity.hideLoading();
                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    final String body = response.body().string();
                    final JSONObject json = new JSONObject(body);

                    activity.runOnUiThread(() -> {
                        // "message" is examined only when there is no "success", so a body
                        // containing both is handled as a success.
                        if (!body.contains("success") && body.contains("message")) {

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
                            return;
                        }

                        // On success the box is cleared and loadDiscussion shows its own loading
                        // message while it fetches again; a body with neither success nor message
                        // gets the fixed posting-failure alert.
                        if (body.contains("success")) {
                            activity.hideLoading();
                            messageBox.setText("");
                            loadDiscussion();
                        } else {
                            activity.hideLoading();
                            AppUtils.showAlert("Failed on posting discussion", activity);
                        }
                    });

                } catch (IOException | JSONException e) {
                    activity.runOnUiThread(() -> {
                        activity.hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                    });
                }
            }
        });
    }

    /**
     * Reloads the files as loadImages does and then rebuilds the image rows of the category in
     * GlobalState.getImageCategory(), which setupView uses when the screen opens straight on a
     * category with isviewimages 1. deleteRequested is cleared first. When the claim has no files,
     * an open images card is closed and the claim details return, as the back button does.
     */
    public void loadCategoryImages() {
        deleteRequested = false;
        activity.showLoadingMessage();

        String url = AppConfig.mobilePortalUrl + "reimbursementimage/members?userno=" + AppState.profile.userNo + "&sendimagecode=" + GlobalState.getReimbursementId();

        ApiRequestBuilder.create(url).startRequest().replaceAuthHeader(AppState.authToken.value).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                activity.runOnUiThread(() -> {
                    activity.hideLoading();
                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String body = response.body().string();
                Logger.log("print", "reimbursementimage/members: " + body);

                try {
                    final JSONObject json = new JSONObject(body);

                    activity.runOnUiThread(() -> {
                        JSONArray data = json.optJSONArray("data");

                        if (!data.toString().equalsIgnoreCase("[]")) {

                            fileList = CategorizedImage.parseList(data);

                            ArrayList<String> categories = new ArrayList<>();
                            for (int i = 0; i < fileList.size(); i++) {
                                categories.add(fileList.get(i).categoryName);
                            }

                            Set<String> uniqueCategories = new LinkedHashSet<>(categories);
                            categories.clear();
                            categories.addAll(uniqueCategories);

                            ArrayList<NamedValue> categoryCountList = new ArrayList<>();

                            for (int j = 0; j < categories.size(); j++) {
                                int categoryCount = 0;
                                String categoryImage = "";
                                for (int l = 0; l < fileList.size(); l++) {
                                    if (fileList.get(l).categoryName.equalsIgnoreCase(categories.get(j))) {
                                        ++categoryCount;
                                        if (categoryImage.trim().isEmpty()) {
                                            categoryImage = fileList.get(l).imageUrl;
                                        }
                                    }
                                }

                                categoryCountList.add(new NamedValue(categories.get(j), categoryCount, categoryImage));
                            }

                            LinearLayoutManager layout = new LinearLayoutManager(activity);
                            layout.setOrientation(RecyclerView.VERTICAL);

                            ImageCategoryAdapter adapter = new ImageCategoryAdapter(categoryCountList, ReimbursementDetailsFragment.this);
                            categoryRecycler.setHasFixedSize(true);
                            categoryRecycler.setLayoutManager(layout);
                            categoryRecycler.setAdapter(adapter);

                            noRecordsContainer.setVisibility(View.GONE);
                            uploadFileText.setVisibility(View.GONE);
                            categoryRecycler.setVisibility(View.VISIBLE);
                            // The loading message is hidden here, before the image rows are built;
                            // the rest of this block runs in the same UI thread pass.
                            activity.hideLoading();

                            // ===== GET IMAGES BY CATEGORY =====
                            ArrayList<ProfileRecord> profileRecordArrayList = new ArrayList<>();
                            ArrayList<CategorizedImage> fileArrayList = new ArrayList<>();

                            // Files are selected by comparing the stored category name, trimmed,
                            // with each file's category ignoring case. The count label uses file
                            // for exactly one match and files otherwise, so no match reads 0
                            // files.
                            for (int k = 0; k < fileList.size(); k++) {
                                if (GlobalState.getImageCategory().getName().trim().equalsIgnoreCase(fileList.get(k).categoryName)) {
                                    fileArrayList.add(fileList.get(k));
                                }
                            }

                            categoryText.setText(GlobalState.getImageCategory().getName());

                            if(fileArrayList.size() == 1){
                                fileCountText.setText(fileArrayList.size() + " file");
                            }else{
                                fileCountText.setText(fileArrayList.size() + " files");
                            }

                            String topImageURL = "", middleImageURL = "", bottomImageURL = "";
                            int topDetNo = 0, middleDetNo = 0, bottomDetNo = 0;
                            String topFileName = "", middleFileName = "", bottomFileName = "";
                            // The category's files are packed into rows of up to three, filled
                            // top, middle, bottom in list order, with slot holding the next
                            // position and the last-index check closing a partial row. A row is
                            // added when its bottom is filled, or when the final file lands in top
                            // or middle, and unused positions get an empty URL and name and detail
                            // number 0. For example 5 files give rows (1, 2, 3) and (4, 5, empty),
                            // and 7 files give a third row holding only file 7.
                            int slot = 0;

                            for (int l = 0; l < fileArrayList.size(); l++) {
                                if (l % 2 == 0) { // odd
                                    // Filling the bottom always completes a row; it is added and
                                    // every position is reset to its empty value before the next
                                    // file is placed.
                                    if (slot == 2) { // bottom
                                        bottomImageURL = fileArrayList.get(l).imageUrl;
                                        bottomDetNo = fileArrayList.get(l).detNo;
                                        bottomFileName = fileArrayList.get(l).fileName;
                                        ProfileRecord profileRecord = new ProfileRecord(topImageURL, middleImageURL, bottomImageURL, topDetNo, middleDetNo, bottomDetNo, topFileName, middleFileName, bottomFileName);
                                        profileRecordArrayList.add(profileRecord);
                                        topImageURL = "";
                                        middleImageURL = "";
                                        bottomImageURL = "";
                                        topFileName = "";
                                        middleFileName = "";
                                        bottomFileName = "";
                                        topDetNo = 0;
                                        middleDetNo = 0;
                                        bottomDetNo = 0;
                                        slot = 0;
                                    } else if (slot == 1) { // middle
                                        middleImageURL = fileArrayList.get(l).imageUrl;
                                        middleDetNo = fileArrayList.get(l).detNo;
                                        middleFileName = fileArrayList.get(l).fileName;
                                        // When the middle file is the final one, the row is closed
                                        // with an empty bottom, as for the fifth of five files;
                                        // otherwise slot moves on to the bottom.
                                        if (l == fileArrayList.size() - 1) { // odd check if last image
                                            // hide bottom layer
                                            ProfileRecord profileRecord = new ProfileRecord(topImageURL, middleImageURL, "", topDetNo, middleDetNo, 0, topFileName, middleFileName, "");
                                            profileRecordArrayList.add(profileRecord);
                                            topImageURL = "";
                                            middleImageURL = "";
                                            bottomImageURL = "";
                                            topFileName = "";
                                            middleFileName = "";
                                            bottomFileName = "";
                                            topDetNo = 0;
                                            middleDetNo = 0;
                                            bottomDetNo = 0;
                                            slot = 0;
                                        } else {
                                            slot = 2;
                                        }
                                    } else { // top
                                        topImageURL = fileArrayList.get(l).imageUrl;
                                        topDetNo = fileArrayList.get(l).detNo;
                                        topFileName = fileArrayList.get(l).fileName;
                                        // A final file placed at the top closes a row with only
                                        // that file, as for the seventh of seven; otherwise slot
                                        // moves on to the middle.
                                        if (l == fileArrayList.size() - 1) { // odd check if last image
                                            // hide middle and bottom layer
                                            ProfileRecord profileRecord = new ProfileRecord(topImageURL, "", "", topDetNo, 0, 0, topFileName, "", "");
                                            profileRecordArrayList.add(profileRecord);
                                            topImageURL = "";
                                            middleImageURL = "";
                                            bottomImageURL = "";
                                            topFileName = "";
                                            middleFileName = "";
                                            bottomFileName = "";
                                            topDetNo = 0;
                                            middleDetNo = 0;
                                            bottomDetNo = 0;
                                            slot = 0;
                                        } else {
                                            slot = 1;
                                        }
                                    }
                                } else { //even
                                    if (slot == 2) { // bottom
                                        bottomImageURL = fileArrayList.get(l).imageUrl;
                                        bottomDetNo = fileArrayList.get(l).detNo;
                                        bottomFileName = fileArrayList.get(l).fileName;
                                        // add
                                        ProfileRecord profileRecord = new ProfileRecord(topImageURL, middleImageURL, bottomImageURL, topDetNo, middleDetNo, bottomDetNo, topFileName, middleFileName, bottomFileName);
                                        profileRecordArrayList.add(profileRecord);
                                        topImageURL = "";
                                        middleImageURL = "";
                                        bottomImageURL = "";
                                        topFileName = "";
                                        middleFileName = "";
                                        bottomFileName = "";
                                        topDetNo = 0;
                                        middleDetNo = 0;
                                        bottomDetNo = 0;
                                        slot = 0;

                                    } else if (slot == 1) { // middle
                                        middleImageURL = fileArrayList.get(l).imageUrl;
                                        middleDetNo = fileArrayList.get(l).detNo;
                                        middleFileName = fileArrayList.get(l).fileName;
                                        if (l == fileArrayList.size() - 1) { // even check if last image
                                            // add
                                            ProfileRecord profileRecord = new ProfileRecord(topImageURL, middleImageURL, "", topDetNo, middleDetNo, 0, topFileName, middleFileName, "");
                                            profileRecordArrayList.add(profileRecord);
                                            topImageURL = "";
                                            middleImageURL = "";
                                            bottomImageURL = "";
                                            topFileName = "";
                                            middleFileName = "";
                                            bottomFileName = "";
                                            topDetNo = 0;
                                            middleDetNo = 0;
                                            bottomDetNo = 0;
                                            slot = 0;
                                        } else {
                                            slot = 2;
                                        }

                                    } else { // top layer
                                        topImageURL = fileArrayList.get(l).imageUrl;
                                        topDetNo = fileArrayList.get(l).detNo;
                                        topFileName = fileArrayList.get(l).fileName;
                                        if (l == fileArrayList.size() - 1) { // even check if last image
                                            // add
                                            ProfileRecord profileRecord = new ProfileRecord(topImageURL, "", "", topDetNo, 0, 0, topFileName, "", "");
                                            profileRecordArrayList.add(profileRecord);
                                            topImageURL = "";
                                            middleImageURL = "";
                                            bottomImageURL = "";
                                            topFileName = "";
                                            middleFileName = "";
                                            bottomFileName = "";
                                            topDetNo = 0;
                                            middleDetNo = 0;
                                            bottomDetNo = 0;
                                            slot = 0;
                                        } else {
                                            slot = 1;
                                        }
                                    }
                                }
                            }

                            LinearLayoutManager layout2 = new LinearLayoutManager(activity);
                            layout2.setOrientation(RecyclerView.VERTICAL);

                            // imagesAdapter now points at this new adapter, which the delete
                            // option acts on.
                            imagesAdapter = new SelroLorAdapter(profileRecordArrayList, ReimbursementDetailsFragment.this, activity);
                            imagesRecycler.setHasFixedSize(true);
                            imagesRecycler.setLayoutManager(layout2);
                            imagesRecycler.setAdapter(imagesAdapter);

                            // ===== END =====

                        } else {
                            categoryRecycler.setVisibility(View.GONE);
                            noRecordsContainer.setVisibility(View.VISIBLE);
                            if (!GlobalState.getStatus().equalsIgnoreCase("for evaluation")){
                                uploadFileText.setVisibility(View.GONE);
                            }else{
                                uploadFileText.setVisibility(View.VISIBLE);
                            }

                            // With no files at all and the images card open, the screen falls back
                            // to the claim details, resetting the title, the help icon and
                            // deleteRequested.
                            if (imagesCard.getVisibility() == View.VISIBLE) {
                                imagesCard.setVisibility(View.GONE);
                                loaDetailsCard.setVisibility(View.VISIBLE);
                                settingsImage.setImageResource(R.drawable.icon_help);
                                deleteRequested = false;
                                titleText.setText("REIMBURSEMENT CLAIM");
                                settingsImage.setVisibility(View.VISIBLE);
                            }

                            activity.hideLoading();
                        }
                    });

                } catch (JSONException e) {
                    activity.runOnUiThread(() -> {
                        activity.hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                    });
                }
            }
        });
    }

    /**
     * Routes the clicks of these seventeen views to onClick. The fields must already have been
     * filled by findViews, which onCreateView calls first.
     */
    protected void setListeners() {
        backImage.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        chatTab.setOnClickListener(this);
        orTab.setOnClickListener(this);
        uploadedFilesTab.setOnClickListener(this);
        sendImage.setOnClickListener(this);
        addImage.setOnClickListener(this);
        uploadFileText.setOnClickListener(this);
        settingsImage.setOnClickListener(this);
        uploadImageText.setOnClickListener(this);
        deleteImageText.setOnClickListener(this);
        closeSettingsContainer.setOnClickListener(this);
        viewImageContainer.setOnClickListener(this);
        policyButton.setOnClickListener(this);
        bubbleContainer.setOnClickListener(this);
        orBackImage.setOnClickListener(this);
        addOrImage.setOnClickListener(this);

    }

    /**
     * Fills the claim header from GlobalState and opens the tab chosen by the isviewimages
     * argument: 1 opens the files of the current category, 2 selects the files tab with its
     * category list, and 0 loads the discussion. Any other value selects no tab and loads nothing.
     * getArguments() must not be null, since both keys are read from it.
     */
    protected void setupView() {
        fromNotification = getArguments().getBoolean("fromnotification");

        // The stored provider name goes through AppUtils.decryptWithKey; when that yields nothing,
        // the stored value is shown title-cased as it is.
        if (!AppUtils.decryptWithKey("providername", GlobalState.getProviderName()).isEmpty()) {
            String title = StringUtils.toTitleCase(AppUtils.decryptWithKey("providername", GlobalState.getProviderName()));
            hospitalText.setText(title);
        } else {
            hospitalText.setText(StringUtils.toTitleCase(GlobalState.getProviderName()));
        }

        // The header reads as the date availed followed by the status in brackets;
        // cancelReimbursement later rewrites it with CANCELLED.
        dateStatusText.setText(GlobalState.getDateAvailed() + " (" + GlobalState.getStatus() + ")");

        amountText.setText(AppUtils.formatMoney(GlobalState.getAmount()));

        int tabCode = getArguments().getInt("isviewimages");

        switch (tabCode) {

            case 1:
                titleText.setText("UPLOADED FILES");
                settingsImage.setImageResource(R.drawable.icon_settings);
                loaDetailsCard.setVisibility(View.GONE);
                imagesCard.setVisibility(View.VISIBLE);

                // The add-file footer appears for every status except approved, compared ignoring
                // case.
                if(!GlobalState.getStatus().equalsIgnoreCase("approved")) {
                    footerContainer.setVisibility(View.VISIBLE);
                    addImage.setVisibility(View.VISIBLE);
                }

                uploadedFilesTab.setTextColor(ContextCompat.getColor(activity, R.color._1plum));
                uploadedFilesTab.setBackgroundResource(R.drawable._1tab_selected_15dp);
                chatTab.setTextColor(Color.parseColor("#B6B6B6"));
                chatTab.setBackgroundResource(0);

                discussionRefresh.setVisibility(View.GONE);
                messageBox.setVisibility(View.GONE);
                sendImage.setVisibility(View.GONE);
                currentTab = 1;
                // On this path the settings icon stays visible only while the status is for
                // evaluation.
                if (!GlobalState.getStatus().equalsIgnoreCase("for evaluation")) {
                    settingsImage.setVisibility(View.GONE);
                }
                loadCategoryImages();
                break;

            case 2:
                uploadedFilesTab.setTextColor(ContextCompat.getColor(activity, R.color._1plum));
                uploadedFilesTab.setBackgroundResource(R.drawable._1tab_selected_15dp);
                chatTab.setTextColor(Color.parseColor("#B6B6B6"));
                chatTab.setBackgroundResource(0);

                discussionRefresh.setVisibility(View.GONE);
                messageBox.setVisibility(View.GONE);
                sendImage.setVisibility(View.GONE);
                currentTab = 1;
                loadImages();
                if(!GlobalState.getStatus().equalsIgnoreCase("approved")) {
                    footerContainer.setVisibility(View.VISIBLE);
                    addImage.setVisibility(View.VISIBLE);
                }
                break;

            case 0:
                loadDiscussion();
                break;
        }

        // The cancel button and the OR add-file footer appear only for the statuses for evaluation
        // and pending, compared ignoring case, and are hidden for every other status.
        if(GlobalState.getStatus().equalsIgnoreCase("for evaluation") || GlobalState.getStatus().equalsIgnoreCase("pending")){
            cancelButton.setVisibility(View.VISIBLE);
            orFooterContainer.setVisibility(View.VISIBLE);
            addOrImage.setVisibility(View.VISIBLE);
        }else{
            cancelButton.setVisibility(View.GONE);
            orFooterContainer.setVisibility(View.GONE);
            addOrImage.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view field from rootView and sets up both swipe-refresh layouts, so rootView
     * must already be inflated. It also stores the host as a DashboardActivity, which the loads,
     * dialogs and navigation use, and passes it to ApiRequestBuilder before any request is made.
     */
    protected void findViews() {
        activity = (DashboardActivity) getActivity();
        ApiRequestBuilder.setAppContext(activity);

        orFooterContainer = rootView.findViewById(R.id.containerFooterOR);
        addOrImage = rootView.findViewById(R.id.imgAddImageOR);
        backImage = rootView.findViewById(R.id.imgBack);
        discussionRecycler = rootView.findViewById(R.id.recyclerViewDiscussion);
        hospitalText = rootView.findViewById(R.id.txtHospital);
        dateStatusText = rootView.findViewById(R.id.txtDateStatus);
        amountText = rootView.findViewById(R.id.txtAmount);
        cancelButton = rootView.findViewById(R.id.btnCancel);
        uploadedFilesTab = rootView.findViewById(R.id.txtUploadedFiles);
        chatTab = rootView.findViewById(R.id.txtChat);
        orTab = rootView.findViewById(R.id.txtOR);
        messageBox = rootView.findViewById(R.id.txtMessageBox);
        sendImage = rootView.findViewById(R.id.imgSend);
        noRecordsContainer = rootView.findViewById(R.id.containerNoRecords);
        categoryRecycler = rootView.findViewById(R.id.recyclerViewImageCategory);
        footerContainer = rootView.findViewById(R.id.containerFooter);
        addImage = rootView.findViewById(R.id.imgAddImage);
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
        viewImageContainer = rootView.findViewById(R.id.containerViewImage);
        viewImage = rootView.findViewById(R.id.imgViewImage);
        policyButton = rootView.findViewById(R.id.btnPolicy);
        titleText = rootView.findViewById(R.id.txtTitle);
        bubbleContainer = rootView.findViewById(R.id.containerBubble);
        bubble1 = rootView.findViewById(R.id.bubble1);
        bubble2 = rootView.findViewById(R.id.bubble2);
        discussionRefresh = rootView.findViewById(R.id.swipeRefreshLayoutDiscussion);
        orRefresh = rootView.findViewById(R.id.swipeRefreshLayoutOR);
        orRecycler = rootView.findViewById(R.id.recyclerViewOR);
        orBreakdownRecycler = rootView.findViewById(R.id.recyclerViewORBreakdown);
        orListCard = rootView.findViewById(R.id.cardORList);
        orViewContainer = rootView.findViewById(R.id.containerViewOR);
        orBackImage = rootView.findViewById(R.id.imgBackOR);
        orNumberInput = rootView.findViewById(R.id.txtORNumber);
        orDateInput = rootView.findViewById(R.id.txtORDate);
        totalAmountLabel = rootView.findViewById(R.id.lblTotalAmount);
        orFilesRecycler = rootView.findViewById(R.id.recyclerViewORFiles);

        discussionRefresh.setColorSchemeColors(getResources().getColor(R.color._1dialog_header), getResources().getColor(R.color._1dialog_header));
        // Pulling down the discussion list fetches it from the server again through
        // loadDiscussion.
        discussionRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDiscussion();
            }
        });

        orRefresh.setColorSchemeColors(getResources().getColor(R.color._1dialog_header), getResources().getColor(R.color._1dialog_header));
        // Pulling down the OR list only rebinds the orders already stored in GlobalState, through
        // loadOrList, without a network request.
        orRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrList();
            }
        });

    }

    /**
     * Opens the OR detail panel for one order, showing its number, its date, the total of its
     * breakdown amounts, the breakdown rows and its attachments. Storing its detail number in
     * orCode lets a file picked afterwards be uploaded to this order and lets loadMembers refresh
     * its attachments.
     */
    public void showOrDetails(PaymentOrder order){
        orCode = order.getDetNo();

        orNumberInput.setText(order.getOrNo());
        orDateInput.setText(DateUtils.isoToLongDate(order.getOrDate()));

        Logger.log("print", "size: " +order.getBreakdowns().size());

        // Amounts are summed as doubles; breakdowns of 1500.00 and 250.50 give 1750.50 for
        // formatMoney, and an order without breakdowns totals 0.
        double totalAmount = 0.00;
        for(PaymentBreakdown item : order.getBreakdowns()){
            totalAmount = totalAmount + item.getAmount();
        }

        totalAmountLabel.setText(AppUtils.formatMoney(totalAmount));

        LinearLayoutManager layout = new LinearLayoutManager(activity);
        layout.setOrientation(RecyclerView.VERTICAL);

        BreakdownAdapter adapter = new BreakdownAdapter(order.getBreakdowns());
        orBreakdownRecycler.setHasFixedSize(true);
        orBreakdownRecycler.setLayoutManager(layout);
        orBreakdownRecycler.setAdapter(adapter);

        // Same diagnostic test as in loadMembers, so the attachment adapter receives the same flag
        // whether the order is opened here or refreshed after an upload.
        boolean isDiagnostic = false;
        for (PaymentBreakdown paymentBreakdown : order.getBreakdowns()) {
            if (paymentBreakdown.getSaDescription().toUpperCase().contains("DIAGNOSTIC") || paymentBreakdown.getSaDescription().toUpperCase().contains(" LAB ")) {
                isDiagnostic = true;
                break; // No need to check further if found
            }
        }

        ImageAttachmentAdapter imageAttachmentAdapter = new ImageAttachmentAdapter(isDiagnostic, order.getAttachments(), ReimbursementDetailsFragment.this, activity);

        LinearLayoutManager layout2 = new LinearLayoutManager(activity);
        layout2.setOrientation(RecyclerView.VERTICAL);
        orFilesRecycler.setHasFixedSize(true);
        orFilesRecycler.setLayoutManager(layout2);
        orFilesRecycler.setAdapter(imageAttachmentAdapter);

        // The list card is only made visible for a nonzero total; for a zero total it keeps the
        // visibility it already had.
        if(totalAmount != 0.00) {
            orListCard.setVisibility(View.VISIBLE);
        }

        orViewContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the bitmap in the full-screen preview container; tapping that container, or a back
     * press handled by isChecked, hides it again.
     */
    public void showImagePreview(Bitmap bitmap){
        viewImage.setImageBitmap(bitmap);
        viewImageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the images card for one category summary row, setting the header, the file count taken
     * from the summary item, and the image rows built from fileList. fileList must have been
     * filled by loadImages or loadCategoryImages first. The title becomes UPLOADED FILES and
     * settings is hidden unless the status is for evaluation.
     */
    public void showCategoryFiles(NamedValue item) {
        settingsImage.setImageResource(R.drawable.icon_settings);
        loaDetailsCard.setVisibility(View.GONE);
        categoryText.setText(item.getName());
        if(item.getCount() == 1){
            fileCountText.setText(item.getCount() + " file");
        }else{
            fileCountText.setText(item.getCount() + " files");
        }

        ArrayList<ProfileRecord> profileRecordArrayList = new ArrayList<>();
        ArrayList<CategorizedImage> fileArrayList = new ArrayList<>();

        // The name comparison ignores case but, unlike loadCategoryImages, does not trim the
        // category name.
        for (int k = 0; k < fileList.size(); k++) {
            if (item.getName().equalsIgnoreCase(fileList.get(k).categoryName)) {
                fileArrayList.add(fileList.get(k));
            }
        }

        String topImageURL = "", middleImageURL = "", bottomImageURL = "";
        int topDetNo = 0, middleDetNo = 0, bottomDetNo = 0;
        String topFileName = "", middleFileName = "", bottomFileName = "";
        int slot = 0;

        // Groups the files into rows of up to three in exactly the same way as loadCategoryImages,
        // so 7 files give rows (1, 2, 3), (4, 5, 6) and (7, empty, empty).
        for (int l = 0; l < fileArrayList.size(); l++) {
            if (l % 2 == 0) { // odd
                if (slot == 2) { // bottom
                    bottomImageURL = fileArrayList.get(l).imageUrl;
                    bottomDetNo = fileArrayList.get(l).detNo;
                    bottomFileName = fileArrayList.get(l).fileName;
                    ProfileRecord profileRecord = new ProfileRecord(topImageURL, middleImageURL, bottomImageURL, topDetNo, middleDetNo, bottomDetNo, topFileName, middleFileName, bottomFileName);
                    profileRecordArrayList.add(profileRecord);
                    topImageURL = "";
                    middleImageURL = "";
                    bottomImageURL = "";
                    topFileName = "";
                    middleFileName = "";
                    bottomFileName = "";
                    topDetNo = 0;
                    middleDetNo = 0;
                    bottomDetNo = 0;
                    slot = 0;
                } else if (slot == 1) { // middle
                    middleImageURL = fileArrayList.get(l).imageUrl;
                    middleDetNo = fileArrayList.get(l).detNo;
                    middleFileName = fileArrayList.get(l).fileName;
                    if (l == fileArrayList.size() - 1) { // odd check if last image
                        // hide bottom layer
                        ProfileRecord profileRecord = new ProfileRecord(topImageURL, middleImageURL, "", topDetNo, middleDetNo, 0, topFileName, middleFileName, "");
                        profileRecordArrayList.add(profileRecord);
                        topImageURL = "";
                        middleImageURL = "";
                        bottomImageURL = "";
                        topFileName = "";
                        middleFileName = "";
                        bottomFileName = "";
                        topDetNo = 0;
                        middleDetNo = 0;
                        bottomDetNo = 0;
                        slot = 0;
                    } else {
                        slot = 2;
                    }
                } else { // top
                    topImageURL = fileArrayList.get(l).imageUrl;
                    topDetNo = fileArrayList.get(l).detNo;
                    topFileName = fileArrayList.get(l).fileName;
                    if (l == fileArrayList.size() - 1) { // odd check if last image
                        // hide middle and bottom layer
                        ProfileRecord profileRecord = new ProfileRecord(topImageURL, "", "", topDetNo, 0, 0, topFileName, "", "");
                        profileRecordArrayList.add(profileRecord);
                        topImageURL = "";
                        middleImageURL = "";
                        bottomImageURL = "";
                        topFileName = "";
                        middleFileName = "";
                        bottomFileName = "";
                        topDetNo = 0;
                        middleDetNo = 0;
                        bottomDetNo = 0;
                        slot = 0;
                    } else {
                        slot = 1;
                    }
                }
            } else { //even
                if (slot == 2) { // bottom
                    bottomImageURL = fileArrayList.get(l).imageUrl;
                    bottomDetNo = fileArrayList.get(l).detNo;
                    bottomFileName = fileArrayList.get(l).fileName;
                    // add
                    ProfileRecord profileRecord = new ProfileRecord(topImageURL, middleImageURL, bottomImageURL, topDetNo, middleDetNo, bottomDetNo, topFileName, middleFileName, bottomFileName);
                    profileRecordArrayList.add(profileRecord);
                    topImageURL = "";
                    middleImageURL = "";
                    bottomImageURL = "";
                    topFileName = "";
                    middleFileName = "";
                    bottomFileName = "";
                    topDetNo = 0;
                    middleDetNo = 0;
                    bottomDetNo = 0;
                    slot = 0;

                } else if (slot == 1) { // middle
                    middleImageURL = fileArrayList.get(l).imageUrl;
                    middleDetNo = fileArrayList.get(l).detNo;
                    middleFileName = fileArrayList.get(l).fileName;
                    if (l == fileArrayList.size() - 1) { // even check if last image
                        // add
                        ProfileRecord profileRecord = new ProfileRecord(topImageURL, middleImageURL, "", topDetNo, middleDetNo, 0, topFileName, middleFileName, "");
                        profileRecordArrayList.add(profileRecord);
                        topImageURL = "";
                        middleImageURL = "";
                        bottomImageURL = "";
                        topFileName = "";
                        middleFileName = "";
                        bottomFileName = "";
                        topDetNo = 0;
                        middleDetNo = 0;
                        bottomDetNo = 0;
                        slot = 0;
                    } else {
                        slot = 2;
                    }

                } else { // top layer
                    topImageURL = fileArrayList.get(l).imageUrl;
                    topDetNo = fileArrayList.get(l).detNo;
                    topFileName = fileArrayList.get(l).fileName;
                    if (l == fileArrayList.size() - 1) { // even check if last image
                        // add
                        ProfileRecord profileRecord = new ProfileRecord(topImageURL, "", "", topDetNo, 0, 0, topFileName, "", "");
                        profileRecordArrayList.add(profileRecord);
                        topImageURL = "";
                        middleImageURL = "";
                        bottomImageURL = "";
                        topFileName = "";
                        middleFileName = "";
                        bottomFileName = "";
                        topDetNo = 0;
                        middleDetNo = 0;
                        bottomDetNo = 0;
                        slot = 0;
                    } else {
                        slot = 1;
                    }
                }
            }
        }

        LinearLayoutManager layout = new LinearLayoutManager(activity);
        layout.setOrientation(RecyclerView.VERTICAL);

        imagesAdapter = new SelroLorAdapter(profileRecordArrayList, ReimbursementDetailsFragment.this, activity);
        imagesRecycler.setHasFixedSize(true);
        imagesRecycler.setLayoutManager(layout);
        imagesRecycler.setAdapter(imagesAdapter);
        imagesCard.setVisibility(View.VISIBLE);
        titleText.setText("UPLOADED FILES");

        if (!GlobalState.getStatus().equalsIgnoreCase("for evaluation")) {
            settingsImage.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a back press one layer at a time: the image preview closes first, then the OR panel,
     * then the images card gives way to the claim details. Only when none of them is open does it
     * leave, opening screen 49 when the screen came from a notification and screen 19 otherwise.
     */
    @Override
    public boolean isChecked() {
        if(viewImageContainer.getVisibility() == View.VISIBLE){
            viewImageContainer.setVisibility(View.GONE);
        }else if(orViewContainer.getVisibility() == View.VISIBLE){
            orViewContainer.setVisibility(View.GONE);
        }else if(imagesCard.getVisibility() == View.VISIBLE){
            imagesCard.setVisibility(View.GONE);
            loaDetailsCard.setVisibility(View.VISIBLE);
            settingsImage.setImageResource(R.drawable.icon_help);
            settingsImage.setVisibility(View.VISIBLE);
            deleteRequested = false;
            titleText.setText("REIMBURSEMENT CLAIM");
        }else{
            if(fromNotification) {
                activity.openScreen(49, null);
            }else {
                activity.openScreen(19, null);
            }
        }
        return true;
    }

    /**
     * Dispatches each click by view id among the views registered in setListeners.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imgBack:
                // The back icon closes only the images card; unlike isChecked it does not check
                // the preview or the OR panel before leaving the screen.
                if (imagesCard.getVisibility() == View.VISIBLE) {
                    imagesCard.setVisibility(View.GONE);
                    loaDetailsCard.setVisibility(View.VISIBLE);
                    settingsImage.setImageResource(R.drawable.icon_help);
                    settingsImage.setVisibility(View.VISIBLE);
                    deleteRequested = false;
                    titleText.setText("REIMBURSEMENT CLAIM");
                } else {
                    if(fromNotification) {
                        activity.openScreen(49, null);
                    }else {
                        activity.openScreen(19, null);
                    }
                }
                break;

            case R.id.imgSend:
                sendDiscussion();
                break;

            case R.id.txtUploadedFiles:
                switchTab(uploadedFilesTab);
                break;

            case R.id.txtChat:
                switchTab(chatTab);
                break;

            case R.id.txtOR:
                switchTab(orTab);
                break;

            // All three upload entries open screen 21 with a bundle: isviewimages 1 plus the shown
            // category name while the images card is open, 2 on the files tab, and an empty bundle
            // otherwise.
            case R.id.txtUploadAFile:
            case R.id.imgAddImage:
            case R.id.txtUploadImage:
                Bundle bundle = new Bundle();
                if (imagesCard.getVisibility() == View.VISIBLE) {
                    bundle.putInt("isviewimages", 1);
                    bundle.putString("category", categoryText.getText().toString().trim());
                } else if (currentTab == 1) {
                    bundle.putInt("isviewimages", 2);
                }

                activity.openScreen(21, bundle);
                break;

            case R.id.imgSettings:
                // With the images card open the settings menu appears. Otherwise the help bubbles
                // start: for a status other than for evaluation only bubble2 is shown, and only on
                // the files tab, while for evaluation shows bubble1.
                if (imagesCard.getVisibility() == View.VISIBLE) {
                    settingsCard.setVisibility(View.VISIBLE);
                    closeSettingsContainer.setVisibility(View.VISIBLE);
                } else if(!GlobalState.getStatus().equalsIgnoreCase("for evaluation")) {
                    if(currentTab == 1){
                        bubbleContainer.setVisibility(View.VISIBLE);
                        bubble2.setVisibility(View.VISIBLE);
                    }
                    break;
                } else {
                    bubbleContainer.setVisibility(View.VISIBLE);
                    if(currentTab == 0){
                        bubble1.setVisibility(View.VISIBLE);
                    }else{
                        bubble1.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.containerCloseSettings:
                closeSettingsContainer.setVisibility(View.GONE);
                settingsCard.setVisibility(View.GONE);
                break;

            // Deleting is refused for a cancelled claim, compared ignoring case. Otherwise
            // imagesAdapter enters delete mode and the settings menu closes, which needs a
            // category to have been shown so that imagesAdapter is set.
            case R.id.txtDeleteImage:
                if (GlobalState.getStatus().equalsIgnoreCase("CANCELLED")) {
                    AppUtils.showAlert("Cannot Delete Images.", activity);
                } else {
                    deleteRequested = true;
                    imagesAdapter.setDeleteMode();
                    settingsCard.setVisibility(View.GONE);
                    closeSettingsContainer.setVisibility(View.GONE);
                }
                break;

            case R.id.containerViewImage:
                viewImageContainer.setVisibility(View.GONE);
                break;

            case R.id.imgAddImageOR:
                openFilePicker();
                break;

            case R.id.imgBackOR:
                orViewContainer.setVisibility(View.GONE);
                break;

            // The cancel request is sent only after the user confirms with Yes in a dialog that
            // cannot be dismissed by tapping outside; NO just closes it.
            case R.id.btnCancel:
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setMessage("Are you sure you want to cancel this request?");
                builder.setPositiveButton("Yes", ((dialog, which) -> {
                    dialog.dismiss();
                    cancelReimbursement();
                }));

                builder.setNegativeButton("NO", ((dialog, which) -> {
                    dialog.dismiss();
                }));

                final AlertDialog alert = builder.create();
                alert.show();
                break;

            // The procedures page opens in a Custom Tab built with default settings.
            case R.id.btnPolicy:
                CustomTabsIntent.Builder cb = new CustomTabsIntent.Builder();
                CustomTabsIntent ct = cb.build();

                ct.launchUrl(activity, Uri.parse("https://www.insurer.example/availment-procedures/"));
                break;

            // Taps on the bubble overlay advance the help walkthrough. On the files tab of a claim
            // for evaluation the first tap swaps bubble1 for bubble2 and the second hides the
            // overlay and resets bubbleStep to 0; in the other handled cases one tap hides the
            // overlay.
            case R.id.containerBubble:
                if(!GlobalState.getStatus().equalsIgnoreCase("for evaluation")) {
                    if(currentTab == 1) {
                        if (bubbleStep == 0) {
                            bubbleStep = 0;
                            bubble2.setVisibility(View.GONE);
                            bubbleContainer.setVisibility(View.GONE);
                        }
                    }
                }else{
                    if(currentTab == 0){
                        if (bubbleStep == 0) {
                            bubbleStep = 0;
                            bubble1.setVisibility(View.GONE);
                            bubbleContainer.setVisibility(View.GONE);
                        }
                    }else{
                        if (bubbleStep == 0) {
                            bubbleStep = 1;
                            bubble1.setVisibility(View.GONE);
                            bubble2.setVisibility(View.VISIBLE);
                        } else if (bubbleStep == 1) {
                            bubbleStep = 0;
                            bubble2.setVisibility(View.GONE);
                            bubbleContainer.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Selects a tab by restyling all three headers, switching the matching panels and starting
     * that tab's load. Each case acts only when another tab is current, so tapping the selected
     * tab again does nothing.
     */
    protected void switchTab(View v) {
        switch (v.getId()) {
            case R.id.txtUploadedFiles:

                if (currentTab == 0 || currentTab == 2) {
                    uploadedFilesTab.setTextColor(ContextCompat.getColor(activity, R.color._1plum));
                    uploadedFilesTab.setBackgroundResource(R.drawable._1tab_selected_15dp);
                    chatTab.setTextColor(Color.parseColor("#B6B6B6"));
                    chatTab.setBackgroundResource(0);
                    orTab.setTextColor(Color.parseColor("#B6B6B6"));
                    orTab.setBackgroundResource(0);

                    discussionRefresh.setVisibility(View.GONE);
                    messageBox.setVisibility(View.GONE);
                    sendImage.setVisibility(View.GONE);
                    currentTab = 1;
                    // loadImages runs asynchronously, so the visibility changes below apply first
                    // and its callback adjusts them afterwards; for an empty list it hides
                    // categoryRecycler and keeps uploadFileText only for for evaluation.
                    loadImages();

                    orRefresh.setVisibility(View.GONE);
                    orRecycler.setVisibility(View.GONE);

                    if(!GlobalState.getStatus().equalsIgnoreCase("approved")) {
                        footerContainer.setVisibility(View.VISIBLE);
                        addImage.setVisibility(View.VISIBLE);
                    }
                    uploadFileText.setVisibility(View.VISIBLE);
                    categoryRecycler.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.txtChat:
                if (currentTab == 1 || currentTab == 2) {
                    chatTab.setTextColor(ContextCompat.getColor(activity, R.color._1plum));
                    chatTab.setBackgroundResource(R.drawable._1tab_selected_15dp);
                    uploadedFilesTab.setTextColor(Color.parseColor("#B6B6B6"));
                    uploadedFilesTab.setBackgroundResource(0);
                    orTab.setTextColor(Color.parseColor("#B6B6B6"));
                    orTab.setBackgroundResource(0);

                    discussionRefresh.setVisibility(View.VISIBLE);
                    currentTab = 0;
                    loadDiscussion();

                    footerContainer.setVisibility(View.GONE);
                    addImage.setVisibility(View.GONE);
                    uploadFileText.setVisibility(View.GONE);
                    categoryRecycler.setVisibility(View.GONE);

                    orRefresh.setVisibility(View.GONE);
                    orRecycler.setVisibility(View.GONE);

                    messageBox.setVisibility(View.VISIBLE);
                    sendImage.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.txtOR:
                if (currentTab == 1 || currentTab == 0) {
                    orTab.setTextColor(ContextCompat.getColor(activity, R.color._1plum));
                    orTab.setBackgroundResource(R.drawable._1tab_selected_15dp);
                    uploadedFilesTab.setTextColor(Color.parseColor("#B6B6B6"));
                    uploadedFilesTab.setBackgroundResource(0);
                    chatTab.setTextColor(Color.parseColor("#B6B6B6"));
                    chatTab.setBackgroundResource(0);
                    currentTab = 2;

                    discussionRefresh.setVisibility(View.GONE);
                    footerContainer.setVisibility(View.GONE);
                    addImage.setVisibility(View.GONE);
                    uploadFileText.setVisibility(View.GONE);
                    categoryRecycler.setVisibility(View.GONE);

                    messageBox.setVisibility(View.GONE);
                    sendImage.setVisibility(View.GONE);

                    // The OR tab is filled from the orders stored in GlobalState rather than by a
                    // network request.
                    loadOrList();
                }
                break;
        }
    }

    /**
     * Cancels the current claim, keyed by GlobalState.getReimbursementId() and the member code. The
     * local status becomes CANCELLED only when the user taps OK on the server's message.
     */
    public void cancelReimbursement() {
        activity.showLoadingMessage();
        // The claim is identified by the reimbursement id and the member code, both sent as query
        // parameters.
        String url = AppConfig.mobilePortalUrl + "cancelreimbursement/members/v2?sendimagecode=" + GlobalState.getReimbursementId() + "&membercode=" + AppState.memberInfo.memberCode;

        ApiRequestBuilder.create(url).startRequest().replaceAuthHeader(AppState.authToken.value).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                activity.runOnUiThread(() -> {
                    activity.hideLoading();
                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String body = response.body().string();
                Logger.log("print", "cancelreimbursement/members/v2: " + body);

                try {
                    // json holds the data object nested in the reply, not the whole body, so the
                    // message shown below is the one inside data.
                    final JSONObject json = new JSONObject(body).optJSONObject("data");

                    activity.runOnUiThread(() -> {

                        activity.hideLoading();

                        // The dialog appears only when the body text contains data. Its OK button
                        // marks the claim CANCELLED in GlobalState, rewrites the header and hides
                        // the cancel button; later status checks in this screen then read
                        // CANCELLED.
                        if (body.contains("data")) {
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage(json.optString("message"));
                            alertDialog.setPositiveButton("OK", ((dialog, which) -> {
                                dialog.dismiss();

                                GlobalState.setStatus("CANCELLED");
                                dateStatusText.setText(GlobalState.getDateAvailed() + " (CANCELLED)");
                                cancelButton.setVisibility(View.GONE);
                            }));
                            alertDialog.create().show();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts one Base64-encoded file as an attachment of the OR in orCode, along with detno 0, the
     * reimbursement id, the file name and type, and the user number. AppConfig.useV2Endpoint
     * chooses between the v2 and the plain insert endpoint. On success it calls loadMembers, which
     * shows the loading message again and rebinds the OR attachments.
     */
    public void uploadAttachment(String toBase64, String type, String fileName) {

        // orCode is set only by showOrDetails and stays 0 until an OR has been opened. Without one
        // there is nothing to attach the file to, and the loading that onActivityResult showed is
        // hidden.
        if(orCode == 0){
            activity.hideLoading();
            AppUtils.showAlert("Invalid OR number, please try again later.", activity);
            return;
        }

        activity.showLoadingMessage();
        FormBody params = new FormBody.Builder()
                .add("sendimagecode", String.valueOf(GlobalState.getReimbursementId()))
                .add("detno", "0")
                .add("orcode", String.valueOf(orCode))
                .add("filename", fileName)
                .add("filetype", type)
                .add("base64", toBase64)
                .add("userno", String.valueOf(AppState.profile.userNo))
                .build();

        String url;

        if (AppConfig.useV2Endpoint) {
            url = AppConfig.mobilePortalUrl + "insertorattachment/members/v2";
        }else{
            url = AppConfig.mobilePortalUrl + "insertorattachment/members";
        }

        Logger.log("print", url);

        ApiRequestBuilder.create(url).postBody(params).replaceAuthHeader(AppState.authToken.value).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                activity.runOnUiThread(() -> {
                    activity.hideLoading();
                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String body = response.body().string();
                Logger.log("print", "insertorattachment/members: " + body);

                try {
                    final JSONObject json = new JSONObject(body);

                    activity.runOnUiThread(() -> {
                        // On success no alert is shown and loading is handed to loadMembers, which
                        // hides it when its refresh ends; the message checks below test error
                        // before Authorization, as loadMembers does.
                        if (body.contains("success")) {
                            loadMembers();
                            return;
                        }

                        if (body.contains("message")) {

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
                        } else {
                            // A body with neither success nor message only hides the loading
                            // message.
                            activity.hideLoading();
                        }
                    });

                } catch (JSONException e) {
                    activity.runOnUiThread(() -> {
                        activity.hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                    });
                }
            }
        });
    }

    /**
     * Inflates the layout, then runs findViews, setListeners and setupView in this order: the
     * listeners need the found views, and setupView starts loads that use the activity field set
     * by findViews.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout._1fragment_reimbursement_details, container, false);
        findViews();
        setListeners();
        setupView();

        return rootView;
    }
}
