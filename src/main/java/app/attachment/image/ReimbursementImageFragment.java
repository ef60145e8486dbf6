/*
 * Lets a user view and add images for the reimbursement whose id GlobalState holds: it lists the
 * images already on the server, offers a category spinner, and uploads new pictures taken with the
 * camera or picked from an album. onCreateView binds views and calls loadImageHistory, whose
 * response chains into loadCategories, so the list is drawn first and the spinner is rebuilt after
 * it; the same chain runs again when the user confirms a successful upload. Camera shots come back
 * through onActivityResult, are rotated per EXIF data and sent by uploadImage. Album picks of up
 * to five images are each encoded and sent by uploadBase64Image, which counts responses in
 * uploadCount so the success dialog appears once per pick.
 */
package app.attachment.image;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ImageListAdapter;
import app.claims.CategorizedImage;
import app.config.AppState;
import app.config.GlobalState;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.BitmapUtils;
import app.util.AppFolder;
import app.util.AppUtils;
import app.util.Checkable;

import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.adapter.image.impl.PicassoAdapter;

/**
 * Acts as its own click listener for the six tappable views wired in setClickListeners, and
 * implements Checkable with isChecked doing the same navigation as the back arrow.
 */
public class ReimbursementImageFragment extends Fragment implements View.OnClickListener, Checkable {
    private View rootView;
    private ImageView backImage;
    private RecyclerView imageList;
    private LinearLayout noRecordsContainer, uploadImageContainer;
    private ImageView uploadedImage, previewImage;
    private Spinner categorySpinner;
    private TextView galleryText, takePhotoText, cancelText;
    /**
     * setupChooser is the panel offering gallery, camera and cancel, shown when the upload area is
     * tapped; viewImageContainer is the full-size preview overlay that showImagePreview shows and
     * a tap hides.
     */
    private ConstraintLayout setupChooser, viewImageContainer;

    /**
     * Set once in bindViews from getActivity(); every network callback posts its view and dialog
     * work through this activity's runOnUiThread.
     */
    private DashboardActivity dashboardActivity;
    /**
     * onActivityResult compares the result against these codes; the camera intent is started with
     * cameraRequestCode and the album picker with multiPickRequestCode.
     */
    private final int cameraRequestCode = 2, galleryRequestCode = 1, multiPickRequestCode = 3;

    /**
     * Sent as categcode with every upload; an int field starts at 0 and stays 0 until the spinner
     * reports a selection after loadCategories fills it.
     */
    private int categoryCode;
    /**
     * Parallel arrays indexed by spinner position: categoryNames feeds the adapter and
     * categoryCodes[position] becomes categoryCode when that row is selected.
     */
    private int[] categoryCodes;
    private String[] categoryNames;
    private Bitmap currentBitmap, pickedBitmap;
    /**
     * Absolute path of the file the camera writes into; set by createImageFile, read in
     * scanMediaFile and onActivityResult, and kept across recreation through onSaveInstanceState
     * and onCreate.
     */
    private String currentPhotoPath;
    private String base64Image = "";
    /**
     * URIs returned by the album picker; after the upload loop it holds only images whose requests
     * were sent, and its size is the target uploadCount must reach before the success dialog
     * appears.
     */
    private ArrayList<Uri> selectedImageUris;
    /**
     * Counts successful album uploads for the current pick; reset to 0 when a pick arrives and
     * again when the target is reached.
     */
    private int uploadCount = 0;
    /**
     * Passed to ActivityCompat.requestPermissions below Android 13, so the grant result is
     * delivered to the activity's permission callback rather than to this fragment.
     */
    public final int cameraPermissionRequestCode = 111;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created; requestMediaPermissions launches it with the permissions found
     * missing.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissions -> {
                boolean allGranted = true;
                for (Boolean granted : permissions.values()) {
                    if (!granted) {
                        allGranted = false;
                        break;
                    }
                }
            });

    /**
     * Must run after rootView is inflated and before setClickListeners or any request, since both
     * use the fields set here; the cast throws ClassCastException if the host activity is not a
     * DashboardActivity.
     */
    protected void bindViews() {
        dashboardActivity = (DashboardActivity) getActivity();
        // Gives ApiRequestBuilder the activity before loadImageHistory builds the first request
        // from this fragment.
        ApiRequestBuilder.setAppContext(dashboardActivity);

        backImage = rootView.findViewById(R.id.imgBack);
        imageList = rootView.findViewById(R.id.recyclerView);
        noRecordsContainer = rootView.findViewById(R.id.containerNoRecords);
        uploadImageContainer = rootView.findViewById(R.id.containerUploadImage);
        uploadedImage = rootView.findViewById(R.id.imgImage);
        categorySpinner = rootView.findViewById(R.id.spinnerTag);
        galleryText = rootView.findViewById(R.id.txtGallery);
        takePhotoText = rootView.findViewById(R.id.txtTakePhoto);
        cancelText = rootView.findViewById(R.id.txtCancel);
        setupChooser = rootView.findViewById(R.id.containerSetupChooser);
        previewImage = rootView.findViewById(R.id.imgViewImage);
        viewImageContainer = rootView.findViewById(R.id.containerViewImage);
    }

    /**
     * Every click lands in onClick, which switches on the view id.
     */
    protected void setClickListeners() {
        backImage.setOnClickListener(this);
        galleryText.setOnClickListener(this);
        takePhotoText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        uploadImageContainer.setOnClickListener(this);
        viewImageContainer.setOnClickListener(this);
    }

    /**
     * Rotates a camera bitmap by the EXIF angle and uploads it. For a 600 by 800 bitmap and
     * rotation 90, the matrix yields an 800 by 600 bitmap, and the filter flag smooths the
     * resampling. The parameter shadows the field of the same name, which is why
     * this.currentBitmap is used to store the rotated result; its base64 text replaces base64Image
     * before uploadImage sends it with the given extension.
     */
    private void rotateAndUpload(Bitmap currentBitmap, Float rotation, String fileExtension) {
        Bitmap resizedBitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        resizedBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
        this.currentBitmap = resizedBitmap;
        base64Image = AppUtils.encodeBitmapBase64(resizedBitmap);
        uploadImage(base64Image, fileExtension);
    }

    /**
     * Requests the media runtime permissions on Android API 33+.
     * <p>
     * Behavior:
     * - Skip for Android API < 33.
     * - Check READ_MEDIA_IMAGES, CAMERA and POST_NOTIFICATIONS and collect the ones not yet granted.
     * - If any permissions are missing:
     * - If a rationale should be shown for any of them, display a dialog first and
     * launch the permission request with {@code permissionLauncher} when the user confirms.
     * - Otherwise launch the permission request directly.
     * - If all permissions other than POST_NOTIFICATIONS are granted, show the image picker chooser immediately.
     */
    private void requestMediaPermissions() {
        // Only handle for Android 13+ (API 33+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            // Array of all permissions to request
            String[] perms = {
                    Manifest.permission.READ_MEDIA_IMAGES,   // gallery images on Android 13+
                    Manifest.permission.CAMERA,              // taking new photos
                    Manifest.permission.POST_NOTIFICATIONS   // notifications on Android 13+
            };

            // List to collect permissions not yet granted
            List<String> notGranted = new ArrayList<>();
            // Worked example: if CAMERA is granted but READ_MEDIA_IMAGES and POST_NOTIFICATIONS
            // are not, notGranted holds those two, onlyNotifications is false and both are
            // requested together; if only POST_NOTIFICATIONS is missing, the chooser opens without
            // any request.
            for (String p : perms) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(dashboardActivity, p)
                        != PackageManager.PERMISSION_GRANTED) {
                    notGranted.add(p);
                }
            }

            // Notifications do not gate the chooser
            boolean onlyNotifications = notGranted.size() == 1
                    && notGranted.contains(Manifest.permission.POST_NOTIFICATIONS);

            // If some permissions are missing
            if (!notGranted.isEmpty() && !onlyNotifications) {
                // The dialog lambda captures this array, so a confirmed request asks for exactly
                // the set found missing here. When a request is launched, this method does not
                // show the chooser.
                String[] requestPerms = notGranted.toArray(new String[0]);

                // Check if we should show a rationale explanation
                boolean show = false;
                for (String p : requestPerms) {
                    // True only when the user has denied that permission before without choosing
                    // not to be asked again, so a first-time request goes straight to the system
                    // prompt.
                    if (shouldShowRequestPermissionRationale(p)) {
                        show = true;
                        break;
                    }
                }

                // The dialog cannot be dismissed by tapping outside; NO closes it without
                // requesting anything.
                if (show) {
                    // Show explanation dialog before requesting
                    new AlertDialog.Builder(dashboardActivity)
                            .setMessage("Please allow all permissions")
                            .setCancelable(false)
                            .setPositiveButton("YES", (d, w) -> {
                                permissionLauncher.launch(requestPerms);
                            })
                            .setNegativeButton("NO", (d, w) -> d.dismiss())
                            .show();
                } else {
                    // Ask for all missing permissions at once
                    permissionLauncher.launch(requestPerms);
                }
            } else {
                // All image permissions already granted
                setupChooser.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Makes the file the camera app writes into. createTempFile inserts a unique number between
     * the JPEG_<yyyyMMdd_HHmmss>_ prefix and the .jpg suffix, so two shots in the same second
     * still get separate files; if the folder cannot be written it throws IOException, which
     * openCamera turns into an alert.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName, ".jpg", AppFolder.getAppFolder());

        // Keep the path for reading the captured photo later
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Broadcasts the captured file to the media scanner so the system media store indexes it; it
     * depends on currentPhotoPath still pointing at the file the camera wrote.
     */
    private void scanMediaFile() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(currentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        dashboardActivity.sendBroadcast(mediaScanIntent);
    }

    /**
     * Opens the FishBun album picker, capped at five images, with the result returned to
     * onActivityResult under multiPickRequestCode. On Android 13 and later it opens without its
     * own check, since the permission prompt for that level happens in requestMediaPermissions;
     * below that it first checks camera and both external storage permissions.
     */
    private void openGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setupChooser.setVisibility(View.GONE);
            FishBun.with(this)
                    .setImageAdapter(new PicassoAdapter())
                    .setMaxCount(5)
                    .textOnImagesSelectionLimitReached("You can only upload a minimum of 5 images. You can add more images by creating another upload.")
                    .setActionBarColor(Color.parseColor("#c12422"), Color.parseColor("#c12422"), false)
                    .startAlbumWithOnActivityResult(multiPickRequestCode);
        } else {
            // Any one of the three missing triggers a request for all three, and the picker is not
            // opened on this tap.
            if (androidx.core.content.ContextCompat.checkSelfPermission(dashboardActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    androidx.core.content.ContextCompat.checkSelfPermission(dashboardActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    androidx.core.content.ContextCompat.checkSelfPermission(dashboardActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                try {
                    ActivityCompat.requestPermissions(dashboardActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, cameraPermissionRequestCode);
                } catch (Exception ex) {
                    // The denial dialog appears only if requestPermissions threw and all three
                    // permissions read as denied; its OK button only closes it.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(dashboardActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED &&
                            androidx.core.content.ContextCompat.checkSelfPermission(dashboardActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED &&
                            androidx.core.content.ContextCompat.checkSelfPermission(dashboardActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(dashboardActivity);
                        builder2.setMessage(
                                        "Can't access storage and camera because the permission was denied.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert12 = builder2.create();
                        alert12.show();
                    }
                }
            } else {
                // Hides the chooser before the picker covers the screen, so it is gone when the
                // fragment comes back.
                setupChooser.setVisibility(View.GONE);
                FishBun.with(this)
                        .setImageAdapter(new PicassoAdapter())
                        .setMaxCount(5)
                        .textOnImagesSelectionLimitReached("You can only upload a minimum of 5 images. You can add more images by creating another upload.")
                        .setActionBarColor(Color.parseColor("#c12422"), Color.parseColor("#c12422"), false)
                        .startAlbumWithOnActivityResult(multiPickRequestCode);
            }
        }
    }

    /**
     * Launches the system camera with EXTRA_OUTPUT pointing at a new file, so the full-size photo
     * is written to currentPhotoPath instead of being returned as a thumbnail; the result arrives
     * in onActivityResult under cameraRequestCode. On Android 13 and later it does no permission
     * check of its own; below that it needs camera and both storage permissions and otherwise
     * requests them.
     */
    private void openCamera() {
        // Check if Android version is 13 or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Proceed with opening the camera
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no installed app handles the capture intent, and
            // then nothing happens.
            if (cameraIntent.resolveActivity(dashboardActivity.getPackageManager()) != null) {
                Uri photoURI = null;
                try {
                    // createImageFile sets currentPhotoPath as a side effect before the URI is
                    // built. FileProvider turns the file into a content URI the camera app can be
                    // granted access to; an authority it does not know, or a failure creating the
                    // file, lands in the catch and shows the exception text.
                    photoURI = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(createImageFile()) :
                            FileProvider.getUriForFile(dashboardActivity,
                                    "ph.com.caldevio.generalimobilekit.provider",
                                    createImageFile());
                } catch (Exception e) {
                    AppUtils.showAlert("EXCEPTION: " + e.getLocalizedMessage(), dashboardActivity);
                }

                // A null URI means file creation failed and the alert was shown, so the camera is
                // not started.
                if (photoURI != null) {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(cameraIntent, cameraRequestCode);
                }
            }
        } else {// If permissions are granted, open the camera
            // All three permissions must be granted to proceed; if any one is missing the request
            // below runs instead and the camera does not open on this tap.
            if (androidx.core.content.ContextCompat.checkSelfPermission(dashboardActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    androidx.core.content.ContextCompat.checkSelfPermission(dashboardActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    androidx.core.content.ContextCompat.checkSelfPermission(dashboardActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                // Hide setup chooser UI
                setupChooser.setVisibility(View.GONE);

                // Proceed with opening the camera
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (cameraIntent.resolveActivity(dashboardActivity.getPackageManager()) != null) {
                    Uri photoURI = null;
                    try {
                        photoURI = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(createImageFile()) :
                                FileProvider.getUriForFile(dashboardActivity,
                                        "ph.com.caldevio.generalimobilekit.provider",
                                        createImageFile());
                    } catch (Exception e) {
                        AppUtils.showAlert("EXCEPTION: " + e.getLocalizedMessage(), dashboardActivity);
                    }

                    if (photoURI != null) {
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(cameraIntent, cameraRequestCode);
                    }
                }

            } else {
                // Request permissions if not granted
                try {
                    ActivityCompat.requestPermissions(
                            dashboardActivity,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            cameraPermissionRequestCode);
                } catch (Exception e) {
                    // Show alert dialog if permission is still not granted
                    if (androidx.core.content.ContextCompat.checkSelfPermission(dashboardActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED &&
                            androidx.core.content.ContextCompat.checkSelfPermission(dashboardActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED &&
                            androidx.core.content.ContextCompat.checkSelfPermission(dashboardActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        // Shown only when the request threw and all three permissions read as
                        // denied.
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(dashboardActivity);
                        builder2.setMessage(
                                        "Can't access storage and camera because the permission was denied.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert12 = builder2.create();
                        alert12.show();
                    }
                }
            }
        }
    }

    /**
     * Maps the URI's content type to an extension through MimeTypeMap, so image/jpeg yields jpg
     * and image/png yields png; an unknown or missing type yields null. The result is sent as
     * filetype with each album upload.
     */
    public String getFileExtension(Uri uri) {
        ContentResolver cR = dashboardActivity.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cR.getType(uri));
    }

    /**
     * Performs the same navigation as the back arrow in onClick: it copies the isviewimages value
     * this fragment received into a new bundle, marks fromnotification false, opens screen 20 on
     * the dashboard activity and reports true. getArguments() must be non-null here.
     */
    @Override
    public boolean isChecked() {
        int isviewimages = getArguments().getInt("isviewimages");
        Bundle bundle = new Bundle();
        bundle.putInt("isviewimages", isviewimages);
        Logger.log("print", "returncode: " + isviewimages);
        bundle.putBoolean("fromnotification", false);
        dashboardActivity.openScreen(20, bundle);
        return true;
    }

    /**
     * Sends one album image in its own request; onActivityResult calls it once per selected URI,
     * so several requests can be in flight together. Each success response raises uploadCount, and
     * only when it equals selectedImageUris.size() does the loading indicator hide and the success
     * dialog appear. Example: three images picked and all accepted gives the dialog after the
     * third success; if the second response is an error, its alert shows and the count stops at
     * two, so no success dialog appears for that pick.
     */
    public void uploadBase64Image(String base64, String fileextension) {
        // selectedImageUris must already be set by an album result, or this check throws.
        if (selectedImageUris.isEmpty()) {
            AppUtils.showAlert("Kindly specify image.", dashboardActivity);
        } else {
            dashboardActivity.showLoadingMessage();
            // Fields expected by the insert endpoint: the user number, the reimbursement id from
            // GlobalState as sendimagecode, the encoded image, the current categoryCode and the
            // file extension.
            FormBody body = new FormBody.Builder()
                    .add("userno", String.valueOf(AppState.profile.userNo))
                    .add("sendimagecode", String.valueOf(GlobalState.getReimbursementId()))
                    .add("base64", base64)
                    .add("dashboard", "false")
                    .add("categcode", String.valueOf(categoryCode))
                    .add("filetype", fileextension)
                    .build();

            Logger.log("print", "base64: " + base64);
            Logger.log("print", "userno: " + AppState.profile.userNo + "\n" + "sendimagecode: " + GlobalState.getReimbursementId() + "\n" + "base64: " + 0 + "\n" + "dashboard: false" + "\n" + "categcode: " + categoryCode + "\n" + "filetype: " + fileextension);
            String insertImageUrl;
            // AppConfig.useV4Api picks the v4 or v3 path of the same endpoint; the form fields are
            // identical for both.
            if (AppConfig.useV4Api) {
                insertImageUrl = AppConfig.mobilePortalUrl + "insertreimbursementimage/members/v4";
            } else {
                insertImageUrl = AppConfig.mobilePortalUrl + "insertreimbursementimage/members/v3";
            }
            Logger.log("print", insertImageUrl);
            // The request is sent asynchronously, and the callbacks post all view and dialog work
            // through runOnUiThread.
            ApiRequestBuilder.create(insertImageUrl)
                    .postBody(body)
                    .replaceAuthHeader(AppState.authToken.token)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A transport failure hides the loading indicator and shows the
                            // connection message; uploadCount is not raised, so the success dialog
                            // for this pick does not appear.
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
                            // The raw text, not a parsed status field, decides the outcome below;
                            // it is read once because an OkHttp response body can be consumed only
                            // once.
                            final String body = response.body().string();
                            Logger.log("print", "insertreimbursementimage/members/v3: " + body);
                            try {
                                // Parsing only checks that the body is a JSON object and exposes
                                // message; a body that is not JSON goes to the catch and shows the
                                // connection message.
                                final JSONObject json = new JSONObject(body);
                                dashboardActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Branch order matters: a body without success but with
                                        // message is an error, tested for error before
                                        // Authorization, so a message containing both words shows
                                        // as a plain alert instead of sending the user to
                                        // LandingActivity. A body with neither word only hides the
                                        // loading indicator.
                                        if (!body.contains("success") && body.contains("message")) {
                                            if (json.optString("message").contains("error")) {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showAlert(json.optString("message"), dashboardActivity);
                                            } else if (json.optString("message").contains("Authorization")) {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showAlertAndNavigate(dashboardActivity.getResources().getString(R.string.authorization_denied_message), dashboardActivity, LandingActivity.class);
                                            } else {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showAlert(json.optString("message"), dashboardActivity);
                                            }
                                        } else if (body.contains("success")) {
                                            // Responses can arrive in any order, so only the
                                            // number of successes is tracked, not which image
                                            // succeeded.
                                            uploadCount++;
                                            Logger.log("print", "updatectr: " + uploadCount);
                                            // Reached when every request left in selectedImageUris
                                            // has succeeded. The count is reset before the dialog
                                            // so the next pick starts from zero, and OK reloads
                                            // the history, which also rebuilds the spinner.
                                            if (selectedImageUris.size() == uploadCount) {
                                                uploadCount = 0;
                                                dashboardActivity.hideLoading();
                                                AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);
                                                builder.setCancelable(false);
                                                builder.setMessage("Your image has been successfully uploaded.");
                                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        loadImageHistory();
                                                    }
                                                });
                                                builder.create().show();
                                            }
                                        } else {
                                            dashboardActivity.hideLoading();
                                        }
                                    }
                                });
                            } catch (JSONException e) {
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
     * Sends one camera image and shows the success dialog on the first success response, without
     * the counting that uploadBase64Image does; the response branches are otherwise the same.
     * Called from rotateAndUpload or directly from the camera branch of onActivityResult, and it
     * shows the loading indicator itself.
     */
    public void uploadImage(String base64, String fileextension) {
        dashboardActivity.showLoadingMessage();
        FormBody body = new FormBody.Builder()
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("sendimagecode", String.valueOf(GlobalState.getReimbursementId()))
                .add("base64", base64)
                .add("dashboard", "false")
                .add("categcode", String.valueOf(categoryCode))
                .add("filetype", fileextension)
                .build();

        String insertImageUrl;
        if (AppConfig.useV4Api) {
            insertImageUrl = AppConfig.mobilePortalUrl + "insertreimbursementimage/members/v4";
        } else {
            insertImageUrl = AppConfig.mobilePortalUrl + "insertreimbursementimage/members/v3";
        }
        Logger.log("print", insertImageUrl);
        ApiRequestBuilder.create(insertImageUrl)
                .postBody(body)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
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
                        final String body = response.body().string();
                        Logger.log("print", "insertreimbursementimage/members/v3: " + body);
                        try {
                            final JSONObject json = new JSONObject(body);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Same decision rules as in uploadBase64Image: substring tests
                                    // on the raw body, error before Authorization.
                                    if (!body.contains("success") && body.contains("message")) {
                                        if (json.optString("message").contains("error")) {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), dashboardActivity);
                                        } else if (json.optString("message").contains("Authorization")) {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlertAndNavigate(dashboardActivity.getResources().getString(R.string.authorization_denied_message), dashboardActivity, LandingActivity.class);
                                        } else {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), dashboardActivity);
                                        }
                                    } else if (body.contains("success")) {
                                        // Hides the loading indicator before the dialog;
                                        // confirming reloads the history list and, through it, the
                                        // categories.
                                        dashboardActivity.hideLoading();
                                        AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);
                                        builder.setCancelable(false);
                                        builder.setMessage("Your image has been successfully uploaded.");
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                loadImageHistory();
                                            }
                                        });
                                        builder.create().show();
                                    } else {
                                        dashboardActivity.hideLoading();
                                    }
                                }
                            });
                        } catch (JSONException e) {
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
     * Dispatches on the clicked view's id; ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                // A missing isviewimages key reads as 0; the value is passed on to screen 20
                // together with fromnotification false.
                int imageStatus = getArguments().getInt("isviewimages");
                Bundle bundle = new Bundle();
                bundle.putInt("isviewimages", imageStatus);
                Logger.log("print", "returncode: " + imageStatus);
                bundle.putBoolean("fromnotification", false);
                dashboardActivity.openScreen(20, bundle);
                break;
            case R.id.containerUploadImage:
                // On Android 13 and later the chooser opens only once image and camera permissions
                // are granted, with notifications not required; below that it opens at once and
                // openCamera or openGallery check permissions when chosen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestMediaPermissions();
                } else {
                    setupChooser.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.txtTakePhoto:
                openCamera();
                break;
            case R.id.txtGallery:
                openGallery();
                break;
            case R.id.txtCancel:
                // Cancel only hides the chooser; no request or picker is started.
                setupChooser.setVisibility(View.GONE);
                break;
            case R.id.containerViewImage:
                // Tapping the full-size preview dismisses it.
                viewImageContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows a bitmap in the full-size preview overlay; tapping the overlay hides it again through
     * onClick. The parameter shadows the field of the same name, and the field is left unchanged.
     */
    public void showImagePreview(Bitmap currentBitmap) {
        previewImage.setImageBitmap(currentBitmap);
        viewImageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Any result other than RESULT_OK, such as the user backing out of the camera or picker, is
     * ignored, leaving currentPhotoPath and the image lists as they were.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == galleryRequestCode) {
                Uri selectedImage = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = dashboardActivity.getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                currentPhotoPath = c.getString(columnIndex);
                c.close();
                currentBitmap = BitmapFactory.decodeFile(currentPhotoPath);
                if (currentBitmap.getWidth() > 1280) {
                    int targetWidth = 600;
                    int targetHeight = 600;
                    currentBitmap = Bitmap.createScaledBitmap(currentBitmap, targetWidth, targetHeight, false);
                }
                base64Image = AppUtils.encodeBitmapBase64(currentBitmap);
            } else if (requestCode == cameraRequestCode) {
                // The camera has written the photo to currentPhotoPath, which survives fragment
                // recreation through the saved state; the scan is sent first, then the file is
                // decoded from disk.
                scanMediaFile();
                pickedBitmap = BitmapFactory.decodeFile(currentPhotoPath);
                // The extension is the text after the last dot; for files made by createImageFile
                // this yields jpg.
                String fileextension = currentPhotoPath.substring(currentPhotoPath.lastIndexOf(".") + 1);
                // Only photos wider than 1280 pixels are decoded again, downsampled from the file
                // against 600 by 600 targets; narrower ones are uploaded at full size. The full
                // decode above happens in both cases.
                if (pickedBitmap.getWidth() > 1280) {
                    int targetWidth = 600;
                    int targetHeight = 600;
                    pickedBitmap = AppUtils.decodeSampledBitmap(currentPhotoPath, targetWidth, targetHeight);
                }
                try {
                    // Orientation is read from the file's EXIF data because BitmapFactory does not
                    // apply it to the decoded pixels. A missing tag gives ORIENTATION_UNDEFINED
                    // and falls to the default branch, which uploads unrotated, as do mirrored
                    // orientations. If reading EXIF throws, the error is logged and nothing is
                    // uploaded.
                    ExifInterface ei = new ExifInterface(currentPhotoPath);
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateAndUpload(pickedBitmap, 90f, fileextension);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateAndUpload(pickedBitmap, 180f, fileextension);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateAndUpload(pickedBitmap, 270f, fileextension);
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                        default:
                            base64Image = AppUtils.encodeBitmapBase64(pickedBitmap);
                            uploadImage(base64Image, fileextension);
                            break;
                    }
                } catch (IOException e) {
                    Logger.log("print", "Error on DashboardActivity" + e.toString());
                }
            }
            if (requestCode == multiPickRequestCode) {
                // The list holds the URIs of the selected images
                selectedImageUris = data.getParcelableArrayListExtra("intent_path");
                // data must be non-null and carry the intent_path extra, or this size call throws.
                Logger.log("print", "image size: " + selectedImageUris.size());
                // Reset before any request is sent so responses from this pick count from zero.
                uploadCount = 0;
                ArrayList<Uri> failedUris = new ArrayList<>();
                // Each image is decoded from its URI, passed through BitmapUtils.scaleToWidth with
                // a 600 pixel target when wider than 1280, encoded and sent at once, so one
                // request per image is started inside this loop.
                for (int i = 0; i < selectedImageUris.size(); i++) {
                    try {
                        String fileextension = getFileExtension(selectedImageUris.get(i));
                        Logger.log("print", "filetype: " + fileextension);
                        Bitmap selectedImage = MediaStore.Images.Media.getBitmap(dashboardActivity.getContentResolver(), selectedImageUris.get(i));
                        int targetWidth = 600;
                        if (selectedImage.getWidth() > 1280) {
                            selectedImage = BitmapUtils.scaleToWidth(selectedImage, targetWidth);
                        }
                        String encodedImage = AppUtils.encodeBitmapBase64(selectedImage);
                        uploadBase64Image(encodedImage, fileextension);

                    } catch (IOException e) {
                        Logger.log("print", "ERROR GET IMAGES0: " + e.getMessage());
                        // An image that cannot be read is collected for removal and skipped
                        // instead of stopping the loop.
                        failedUris.add(selectedImageUris.get(i));
                    }
                }
                // Dropping unreadable URIs makes the list size equal the number of requests sent,
                // which is the target uploadCount is compared with. The counting runs inside
                // runOnUiThread; posted from another thread, that work waits until this method
                // returns, so the removal happens first. Example: five picked, one unreadable,
                // four sent; the dialog appears after the fourth success.
                selectedImageUris.removeAll(failedUris);
            }
        }
    }

    /**
     * Fetches the category list, fills the spinner and hides the loading indicator that
     * loadImageHistory showed; it runs after every history load, and any failure shows the
     * connection message.
     */
    public void loadCategories() {
        String url = AppConfig.mobilePortalUrl + "getreimbursementcategory";
        ApiRequestBuilder.create(url)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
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
                        String body = response.body().string();
                        Logger.log("print", "getreimbursementcategory: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            // getJSONArray throws when data is missing or not an array, which
                            // falls to the catch; an empty array leaves the spinner without rows
                            // and categoryCode unchanged.
                            JSONArray data = json.getJSONArray("data");
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The arrays are replaced rather than resized, so a reload
                                    // drops categories the server no longer returns.
                                    categoryCodes = new int[0];
                                    categoryNames = new String[0];
                                    categoryCodes = new int[data.length()];
                                    categoryNames = new String[data.length()];
                                    for (int i = 0; i < data.length(); i++) {
                                        // Index i of both arrays comes from the same JSON object,
                                        // keeping codes aligned with the names shown; a missing
                                        // categcode reads as 0 and a missing description as an
                                        // empty string.
                                        JSONObject arrayData = data.optJSONObject(i);
                                        categoryCodes[i] = arrayData.optInt("categcode");
                                        categoryNames[i] = arrayData.optString("description");
                                    }

                                    // The closed spinner and its drop-down rows both use 12 sp
                                    // text; the casts assume each row layout is a TextView.
                                    ArrayAdapter<String> categoryNamesAdapter = new ArrayAdapter<String>(dashboardActivity, R.layout.spinner_simple_item, categoryNames) {
                                        @Override
                                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                            View v = super.getDropDownView(position, convertView, parent);
                                            TextView textView = (TextView) v;
                                            textView.setTextSize(12);
                                            return v;
                                        }

                                        @Override
                                        public View getView(int position, View convertView, ViewGroup parent) {
                                            View v = super.getView(position, convertView, parent);
                                            TextView textView = (TextView) v;
                                            textView.setTextSize(12);
                                            return v;
                                        }
                                    };

                                    categoryNamesAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                                    categorySpinner.setAdapter(categoryNamesAdapter);
                                    // Setting an adapter makes the spinner report its first row as
                                    // selected once laid out, so categoryCode normally becomes the
                                    // first code without a tap.
                                    categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                            // Guards against a negative position before indexing
                                            // categoryCodes.
                                            if (position >= 0) {

                                                categoryCode = categoryCodes[position];
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {
                                        }
                                    });
                                    // When the fragment was opened for a named category, the
                                    // spinner is moved to that name and disabled, so uploads from
                                    // this screen carry that category's code.
                                    if (getArguments().getString("category") != null) {
                                        categorySpinner.setSelection(categoryNamesAdapter.getPosition(getArguments().getString("category")));
                                        categorySpinner.setEnabled(false);
                                    }
                                    dashboardActivity.hideLoading();
                                }
                            });
                        } catch (JSONException e) {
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
     * Shows the loading indicator and fetches the images already stored for this user and
     * reimbursement; on success it fills the list or the empty state and then calls
     * loadCategories, which hides the indicator. Called when the view is created and after each
     * confirmed upload.
     */
    public void loadImageHistory() {
        dashboardActivity.showLoadingMessage();

        // The query uses the same user number and reimbursement id that uploads send as userno and
        // sendimagecode, so the list shows what was uploaded here.
        String url = AppConfig.mobilePortalUrl + "reimbursementimage/members?userno=" + AppState.profile.userNo + "&sendimagecode=" + GlobalState.getReimbursementId();

        ApiRequestBuilder.create(url)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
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
                        String body = response.body().string();
                        Logger.log("print", "reimbursementimage/members: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            JSONArray data = json.getJSONArray("data");
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty data array is detected by its text form; then the
                                    // empty-state view replaces the list, and the categories are
                                    // still loaded below.
                                    if (!data.toString().equalsIgnoreCase("[]")) {
                                        ArrayList<CategorizedImage> imageHistory = CategorizedImage.parseList(data);
                                        Logger.log("print", imageHistory.size() + ":imageHistory");
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(dashboardActivity);
                                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                        // With a category argument, only entries whose
                                        // categoryName matches it ignoring case are shown, so
                                        // Meals matches MEALS; without one every entry is shown.
                                        // The adapter also receives this fragment and the
                                        // activity.
                                        if (getArguments().getString("category") != null) {
                                            String getCategoryname = getArguments().getString("category");
                                            ArrayList<CategorizedImage> filteredImageHistory = new ArrayList<>();
                                            for (int i = 0; i < imageHistory.size(); i++) {
                                                if (imageHistory.get(i).categoryName.equalsIgnoreCase(getCategoryname)) {
                                                    filteredImageHistory.add(imageHistory.get(i));
                                                }
                                            }
                                            ImageListAdapter imageListAdapter = new ImageListAdapter(filteredImageHistory, ReimbursementImageFragment.this, dashboardActivity);
                                            // Tells RecyclerView that the view's own size does not
                                            // change when its contents change.
                                            imageList.setHasFixedSize(true);
                                            imageList.setLayoutManager(layoutManager);
                                            imageList.setAdapter(imageListAdapter);
                                        } else {
                                            ImageListAdapter imageListAdapter = new ImageListAdapter(imageHistory, ReimbursementImageFragment.this, dashboardActivity);
                                            imageList.setHasFixedSize(true);
                                            imageList.setLayoutManager(layoutManager);
                                            imageList.setAdapter(imageListAdapter);
                                        }
                                        noRecordsContainer.setVisibility(View.GONE);
                                        imageList.setVisibility(View.VISIBLE);
                                    } else {
                                        imageList.setVisibility(View.GONE);
                                        noRecordsContainer.setVisibility(View.VISIBLE);
                                    }
                                    // Runs on both branches; on success, loadCategories is what
                                    // hides the loading indicator shown at the start of
                                    // loadImageHistory.
                                    loadCategories();
                                }
                            });
                        } catch (JSONException e) {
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
     * Restores the camera file path when the fragment is recreated, for example after the process
     * is killed while the camera app is in front, so the camera result can still find the photo.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        }
    }

    /**
     * Saves currentPhotoPath, which is null until a photo file has been created; getString then
     * returns null on restore.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout, then binds and wires views before loadImageHistory, since that
        // request needs dashboardActivity and its callbacks touch the bound views.
        rootView = inflater.inflate(R.layout._1fragment_reimbursement_add_image, container, false);

        bindViews();
        setClickListeners();
        loadImageHistory();
        return rootView;
    }
}
