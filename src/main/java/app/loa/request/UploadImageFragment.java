/*
 * Shows the member's uploaded images for the current LOA code and lets the member add new ones,
 * either from a camera capture or from a picker that selects up to five images, each tagged with a
 * chosen category. onCreateView binds the views and wires the click listeners, then calls
 * loadImageHistory; on a successful parse, that method chains into loadCategories, which fills the
 * spinner and hides the loading indicator. Taps go through onClick to the chooser, the picker or
 * the camera, and onActivityResult decodes, resizes, rotates and base64-encodes each result before
 * calling uploadSingleImage or uploadImageWithTag. Shared fields link these steps: categoryCode
 * comes from the spinner, currentPhotoPath from createImageFile, and selectedImageUris with
 * uploadCounter track a multi-image batch.
 */
package app.loa.request;

import android.Manifest;
import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.ApiRequestBuilder;
import app.util.BitmapUtils;
import app.util.AppFolder;
import app.util.AppUtils;
import app.util.Checkable;

import app.config.AppState;
import app.config.UserSession;
import app.config2.AppConfig;
import app.selrolor.ImageListAdapter;
import logging.Logger;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.adapter.image.impl.PicassoAdapter;
import model.ImageHistoryItem;

import androidx.core.content.PermissionChecker;
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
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

public class UploadImageFragment extends Fragment implements View.OnClickListener, Checkable {

    /**
     * Layout inflated in onCreateView; bindViews looks up every view inside it, so it must be set
     * before bindViews runs.
     */
    private View rootView;

    /**
     * Host activity, cast in bindViews; every network callback uses it to return to the UI thread
     * and to show or hide the loading indicator and alerts. Hosting this fragment in any other
     * activity type fails at that cast.
     */
    private DashboardActivity dashboardActivity;

    /**
     * openCamera starts the capture intent with the literal request code 2, which equals this
     * value, so a finished capture is handled by the onActivityResult branch that tests this field
     * and decodes the file at currentPhotoPath.
     */
    private final int galleryRequestCode = 2;
    /**
     * Parallel arrays filled by loadCategories: index i holds the description shown in the spinner
     * and the categcode sent to the server for the same JSON entry.
     */
    private String[] categoryNames;
    private int[] categoryCodes;

    private ImageView backButton;
    private RecyclerView historyRecycler;
    private LinearLayout noRecordsContainer;

    private LinearLayout uploadContainer;
    private ImageView previewImage;
    private Spinner categorySpinner;

    /**
     * Absolute path of the image file to decode; createImageFile sets it, and so does the
     * cameraRequestCode branch of onActivityResult. notifyMediaScanner and the request-code-2
     * branch read it.
     */
    private String currentPhotoPath;
    /**
     * photoBitmap holds the decoded or rotated image in the code-1 branch and in rotateAndUpload;
     * scaledBitmap holds the image decoded in the code-2 branch, after any resizing.
     */
    private Bitmap photoBitmap, scaledBitmap;

    /**
     * onActivityResult's branch for this code resolves the returned content URI to a file path
     * through the MediaStore DATA column.
     */
    private final int cameraRequestCode = 1;

    /**
     * Category sent as "categcode" with every upload; the spinner listener sets it from
     * categoryCodes. It stays 0 until a selection is made.
     */
    private int categoryCode;

    private TextView galleryText;
    private TextView takePhotoText;
    private TextView cancelText;
    private ConstraintLayout setupChooserContainer;

    /**
     * Passed to FishBun's startAlbumWithOnActivityResult; onActivityResult reads the selected URIs
     * from the "intent_path" extra when this code comes back.
     */
    private final int multiRequestCode = 3;
    /**
     * URIs of the current multi-pick batch; it is replaced on each picker result. Its size is the
     * target that uploadCounter must reach before the completion dialog shows.
     */
    private ArrayList<Uri> selectedImageUris;
    /**
     * Last encoded image; each assignment overwrites it, and the upload call receives the same
     * string.
     */
    private String base64Image = "";
    /**
     * Number of "success" responses in the current batch; it is reset when a batch starts and when
     * it completes.
     */
    private int uploadCounter = 0;

    private ImageView previewImageView;
    private ConstraintLayout viewImageContainer;

    /**
     * Request code for the runtime permission prompt that chooseFromGallery and openCamera start
     * through the host activity, so the result is delivered to that activity and not to this
     * fragment.
     */
    public final int permissionRequestCode = 111;

    /**
     * Rotates the image, then encodes and uploads it
     * @param bitmap image bitmap
     * @param degree rotation degree
     */
    private void rotateAndUpload(final Bitmap bitmap, final Float degree) {
        // The matrix rotates about the origin. createBitmap maps the whole source through it and
        // sizes the result to the rotated bounds, so a 600x800 input rotated by 90 becomes
        // 800x600; filter true smooths the resampling.
        final Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(degree);

        // The rotated copy replaces photoBitmap; the source bitmap passed in is left as it was.
        photoBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);

        // A single upload outside any batch, so uploadCounter and selectedImageUris play no part
        // in it.
        base64Image = AppUtils.encodeBitmapBase64(photoBitmap);
        uploadSingleImage(base64Image);
    }


    /**
     * Registered in a field initializer so that registration happens before the fragment starts,
     * which registerForActivityResult requires. Each launch passes the permissions that were still
     * missing.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new RequestMultiplePermissions(),
            result -> {
                // The loop stops at the first denied entry but records nothing: the callback
                // changes no field and shows no view. The chooser appears only when
                // requestUploadPermissions finds every needed permission already granted on a
                // later tap.
                for (boolean isGranted : result.values()) {
                    if (!isGranted) {
                        break;
                    }
                }
            }
    );


    /**
     * Only acts on API 33 and higher; onClick shows the chooser directly on older versions, where
     * the camera and gallery methods check permissions themselves. It collects the missing
     * permissions, then either shows the chooser, explains why permissions are needed, or requests
     * them.
     */
    private void requestUploadPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            // Fixed set checked on each tap; the loop below filters it down to the permissions
            // still missing.
            final String[] permissions = new String[3];
            permissions[0] = Manifest.permission.READ_MEDIA_IMAGES;
            permissions[1] = Manifest.permission.CAMERA;
            // Notification permission is in the same set but is not needed for uploads, so it does
            // not gate the chooser.
            permissions[2] = Manifest.permission.POST_NOTIFICATIONS;

            final List<String> requestPermissions =
                new ArrayList<>();

            for (final String permission : permissions) {
                // Only PERMISSION_GRANTED counts as granted; every other value is requested.
                if (PermissionChecker.checkSelfPermission(dashboardActivity, permission)
                    == PackageManager.PERMISSION_GRANTED || Manifest.permission.POST_NOTIFICATIONS.equals(permission)) {
                    continue;
                }

                requestPermissions.add(
                    permission
                );
            }

            // For example, if READ_MEDIA_IMAGES is granted and CAMERA is not, the list is just
            // CAMERA, and the request branch runs instead of the chooser.
            if (requestPermissions.isEmpty()) {
                setupChooserContainer.setVisibility(View.VISIBLE);
            } else {
                final String[] permissionArr = requestPermissions.toArray(
                    new String[0]
                );

                // shouldShowRequestPermissionRationale returns true after an earlier denial that
                // did not block further prompts; one such permission is enough to show the
                // explanation first.
                boolean isShowRationale = false;

                for (final String permission : permissionArr) {
                    if (shouldShowRequestPermissionRationale(
                        permission
                    )) {
                        isShowRationale = true;
                        break;
                    }
                }

                if (isShowRationale) {
                    // The dialog cannot be dismissed by tapping outside. YES requests the same
                    // missing permissions, and NO closes it with no request, leaving the chooser
                    // hidden.
                    new AlertDialog.Builder(dashboardActivity)
                        .setMessage(
                            "Please allow all permissions"
                        )
                        .setCancelable(false)
                        .setPositiveButton(
                            "YES",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    permissionLauncher.launch(permissionArr);
                                }
                            }
                        )
                        .setNegativeButton(
                            "NO",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();
                                }
                            }
                        ).show();
                }

                else {
                    permissionLauncher.launch(
                        permissionArr
                    );
                }
            }
        }
    }


    /**
     * Creates an empty, uniquely named JPEG file for the camera app to write to, and records its
     * path. An IOException from the directory or file creation reaches the caller, where
     * openCamera turns it into an alert.
     */
    private File createImageFile() throws IOException {
        // Second-resolution timestamp in the default locale and time zone; it makes names
        // readable, while createTempFile's random part keeps them unique.
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        final String imageFileName = "JPEG_" + timeStamp + "_";

        final File storageDir = AppFolder.getAppFolder();

        // createTempFile inserts random characters between the prefix and ".jpg" and creates the
        // file, so two calls in the same second still give different files.
        final File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Each call overwrites the previous path, so only the most recently created file is
        // decoded when the capture result comes back.
        currentPhotoPath = image.getAbsolutePath();

        return image;
    }

    /**
     * Asks the system media scanner to index the file at currentPhotoPath by broadcasting its file
     * URI.
     */
    private void notifyMediaScanner() {
        // No file has been created yet, for example when createImageFile failed on the first
        // attempt, so there is nothing to scan.
        if (currentPhotoPath == null) {
            return;
        }
        final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        final File f = new File(currentPhotoPath);
        mediaScanIntent.setData(Uri.fromFile(f));
        dashboardActivity.sendBroadcast(mediaScanIntent);
    }


    /**
     * Opens the FishBun album picker when allowed. On API 33 and higher that is unconditional
     * here, because requestUploadPermissions already ran before the chooser appeared. Below API 33
     * it needs CAMERA and both external-storage permissions; otherwise it asks for all three.
     */
    private void chooseFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            setupChooserContainer.setVisibility(View.GONE);

            // The cap of 5 picks bounds how many uploads onActivityResult starts at once for a
            // batch. The picker's result returns with multiRequestCode.
            FishBun.with(this)
                .setImageAdapter(new PicassoAdapter())
                .setMaxCount(5)
                .textOnImagesSelectionLimitReached("You can only upload a minimum of 5 images. You can add more images by " +
                    "creating another upload.")
                .setActionBarColor(Color.parseColor("#c12422"), Color.parseColor("#c12422"), false)
                .startAlbumWithOnActivityResult(multiRequestCode);

        } else if (PermissionChecker.checkSelfPermission(
                dashboardActivity,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                PermissionChecker.checkSelfPermission(
                    dashboardActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED &&
                PermissionChecker.checkSelfPermission(
                    dashboardActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED) {
            // Hides the chooser before the picker covers the screen, so it is not left open on
            // return.
            setupChooserContainer.setVisibility(View.GONE);

            FishBun.with(this)
                .setImageAdapter(new PicassoAdapter())
                .setMaxCount(5)
                .textOnImagesSelectionLimitReached("You can only upload a minimum of 5 images. You can add more images by creating another upload.")
                .setActionBarColor(Color.parseColor("#c12422"), Color.parseColor("#c12422"), false)
                .startAlbumWithOnActivityResult(multiRequestCode);

        } else {
            // The prompt goes through the host activity, and nothing here reopens the picker after
            // a grant, so the member taps Gallery again.
            try {
                ActivityCompat.requestPermissions(dashboardActivity, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);

            } catch (Exception e) {

                // The denial dialog appears only if the request threw and all three permissions
                // read as denied.
                if (PermissionChecker.checkSelfPermission(
                    dashboardActivity,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED &&
                    PermissionChecker.checkSelfPermission(
                        dashboardActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_DENIED &&
                    PermissionChecker.checkSelfPermission(
                        dashboardActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);
                    builder.setMessage("Can't access storage and camera because the permission was denied.")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }


    /**
     * Launches a camera app that writes a full-size photo into a new file from createImageFile.
     * The API 33+ branch skips the permission check, relying on requestUploadPermissions; unlike
     * the lower-API branch, it leaves the chooser visible.
     */
    private void openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            final Intent imageIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE
            );

            // resolveActivity returns null when no installed app handles ACTION_IMAGE_CAPTURE;
            // then nothing is launched.
            if (imageIntent.resolveActivity(
                    dashboardActivity.getPackageManager()) != null) {
                Uri photoUri = null;

                try {
                    // The FileProvider content URI must use an authority that matches a provider
                    // declared in the manifest. createImageFile runs inside this expression, so
                    // currentPhotoPath is set before the URI is built.
                    photoUri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ?
                            Uri.fromFile(createImageFile()) :
                            FileProvider.getUriForFile(
                                    dashboardActivity,
                                    "ph.com.caldevio.generalimobilekit.provider",
                                    createImageFile()
                            );
                } catch (Exception e) {
                    AppUtils.showAlert("EXCEPTION: " + e.getLocalizedMessage(),
                            dashboardActivity);
                }

                // photoUri stays null when file creation or the provider lookup threw; the alert
                // has already been shown, and no capture starts.
                if (photoUri != null) {
                    // EXTRA_OUTPUT makes the camera app write the full image to this URI, and the
                    // returned intent may then carry no data, so the result handler reads the file
                    // through currentPhotoPath.
                    imageIntent.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            photoUri
                    );

                    // Request code 2 equals galleryRequestCode, so onActivityResult handles this
                    // capture in that branch.
                    startActivityForResult(
                            imageIntent,
                            2
                    );
                }
            }

            // Runs whether or not a capture was started; when no path has been set yet it returns
            // at once.
            notifyMediaScanner();

        } else if (PermissionChecker.checkSelfPermission(
                dashboardActivity,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                PermissionChecker.checkSelfPermission(
                        dashboardActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED &&
                PermissionChecker.checkSelfPermission(
                        dashboardActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED) {
            // Below API 33, the chooser is hidden only after all three permissions check out;
            // otherwise it stays open while the prompt runs.
            setupChooserContainer.setVisibility(View.GONE);
            final Intent imageIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE
            );

            if (imageIntent.resolveActivity(
                    dashboardActivity.getPackageManager()) != null) {
                Uri photoUri = null;

                try {
                    photoUri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ?
                            Uri.fromFile(createImageFile()) :
                            FileProvider.getUriForFile(
                                    dashboardActivity,
                                    "ph.com.caldevio.generalimobilekit.provider",
                                    createImageFile()
                            );
                } catch (Exception e) {
                    AppUtils.showAlert("EXCEPTION: " + e.getLocalizedMessage(),
                            dashboardActivity);
                }

                if (photoUri != null) {
                    imageIntent.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            photoUri
                    );

                    startActivityForResult(
                            imageIntent,
                            2
                    );
                }
            }

            notifyMediaScanner();

        } else {
            // Same fallback as chooseFromGallery: the request goes through the host activity with
            // permissionRequestCode, and the member must tap Take Photo again after granting.
            try {
                ActivityCompat.requestPermissions(dashboardActivity, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionRequestCode);

            } catch (Exception e) {

                // The denial dialog is shown only when the request call itself threw and all three
                // permissions read as denied; a normal denial from the prompt never reaches this
                // block.
                if (PermissionChecker.checkSelfPermission(
                    dashboardActivity,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED &&
                    PermissionChecker.checkSelfPermission(
                        dashboardActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_DENIED &&
                    PermissionChecker.checkSelfPermission(
                        dashboardActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);
                    builder.setMessage("Can't access storage and camera because the permission was denied.")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }


    /**
     * Checkable callback that returns to screen 16 in the same way as the back button, then
     * returns true.
     */
    @Override
    public boolean isChecked() {
        // getInt returns 0 when the "isviewimages" key is absent; the arguments bundle itself must
        // be non-null.
        int returncode = getArguments().getInt("isviewimages");

        Bundle bundle = new Bundle();
        bundle.putInt("isviewimages", returncode);
        Logger.log("print", "returncode: " + returncode);

        bundle.putBoolean("fromnotification", false);

        // Screen 16 receives the same "isviewimages" value this fragment was opened with, so that
        // screen can restore its own mode.
        dashboardActivity.openScreen(
                16,
                bundle
        );

        return true;
    }

    /**
     * Uploads one image of a multi-pick batch. onActivityResult calls it once per selected image,
     * so the requests run concurrently. Each response is handled on the UI thread, which keeps the
     * uploadCounter increments in sequence.
     */
    public void uploadImageWithTag(final String encodedImage) {
        // Guards against an empty batch; it expects selectedImageUris to have been set by a picker
        // result first.
        if (selectedImageUris.isEmpty()) {
            AppUtils.showAlert("Kindly specify image.", dashboardActivity);
            return;
        }

        // Called once per image in the batch; the indicator is hidden by the completion branch, by
        // any error branch, or by the failure callback.
        dashboardActivity.showLoadingMessage();

        // categcode is read when the form is built, so changing the spinner while a batch is
        // uploading affects only the images whose requests have not been built yet.
        final FormBody formBody = new FormBody.Builder()
                .add("loacode", String.valueOf(
                        UserSession.getLoaCode()
                ))
                .add("base64", encodedImage)
                .add("postedby", String.valueOf(
                        AppState.profile.memberNo
                ))
                .add("postedbyuser", AppState.profile.userName)
                .add("categcode", String.valueOf(categoryCode))
                .build();

        // POST to the portal's image insert endpoint, with the stored token set as the
        // authorization header.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "insertrequestloaimage/members")
            .postBody(formBody)
            .replaceAuthHeader(AppState.authToken.token)
            .enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp runs callbacks on a background thread, so view and dialog work is
                        // posted to the UI thread.
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection,
                                        dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // The body can be read only once, so it is kept as a string and used for
                        // both the text checks and the JSON parse.
                        final String responseBody = response.body().string();

                        Logger.log("print", "image: " + responseBody);

                        try {
                            // Parsed before the UI hop; a body that is not a JSON object throws
                            // here, and the generic connection alert is shown instead.
                            final JSONObject jsonObject = new JSONObject(responseBody);

                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The raw body text is searched, not a JSON field. Any
                                    // "success" substring counts as success. A body with neither
                                    // "success" nor "message" only hides the loading indicator.
                                    if (responseBody.contains("success") || !responseBody.contains("message")) {
                                        if (responseBody.contains("success")) {
                                            uploadCounter++;

                                            Logger.log("print", "updatectr: " + uploadCounter);
                                            // The dialog and hideLoading come only once the
                                            // success count equals the number of selected images.
                                            // For example, three images need three "success"
                                            // bodies. The counter is reset to 0 at that point
                                            // and when a new batch is selected.
                                            if (selectedImageUris.size() == uploadCounter) {
                                                uploadCounter = 0;
                                                dashboardActivity.hideLoading();

                                                AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);

                                                builder.setCancelable(false)
                                                    .setMessage("Your image has been successfully uploaded.")
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Reloading the history also reloads the categories,
                                                            // because loadImageHistory chains into
                                                            // loadCategories.
                                                            loadImageHistory();
                                                        }
                                                    });

                                                AlertDialog alertDialog = builder.create();
                                                alertDialog.show();
                                            }
                                        } else {
                                            // Reached when the body contains neither "success" nor
                                            // "message".
                                            dashboardActivity.hideLoading();
                                        }

                                    } else {
                                        // "error" is tested before "Authorization", so a message
                                        // containing both is shown as an error and does not
                                        // navigate away. A message with neither word is shown as is.
                                        if (jsonObject.optString("message").contains("error")) {
                                            dashboardActivity.hideLoading();

                                            AppUtils.showAlert(
                                                    jsonObject.optString(
                                                            "message"
                                                    ),
                                                    dashboardActivity
                                            );

                                        } else if (jsonObject.optString("message").contains("Authorization")) {
                                            dashboardActivity.hideLoading();

                                            AppUtils.showAlertAndNavigate(dashboardActivity.getResources().getString(R.string.authorization_denied_message),
                                                    dashboardActivity, LandingActivity.class);
                                        } else {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlert(jsonObject.optString("message"), dashboardActivity);
                                        }
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection,
                                            dashboardActivity);
                                }
                            });
                        }
                    }
                }
            );
    }


    /**
     * Uploads one image outside any batch; the request is the same as in uploadImageWithTag, but
     * success shows the dialog at once without counting.
     */
    public void uploadSingleImage(final String encodedImage) {
        // rotateAndUpload and the code-2 branch of onActivityResult call this once per captured
        // image, so one indicator is paired with one response.
        dashboardActivity.showLoadingMessage();

        final FormBody formBody = new FormBody.Builder()
                .add("loacode", String.valueOf(
                        UserSession.getLoaCode()
                ))
                .add("base64", encodedImage)
                .add("postedby", String.valueOf(
                        AppState.profile.memberNo
                ))
                .add("postedbyuser", AppState.profile.userName)
                .add("categcode", String.valueOf(categoryCode))
                .build();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "insertrequestloaimage/members")
                .postBody(formBody)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(
                        new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                dashboardActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection,
                                                dashboardActivity);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call,
                                                   final Response response) throws IOException {
                                final String responseBody = response.body().string();

                                Logger.log("print", "image: " + responseBody);

                                try {
                                    final JSONObject jsonObject = new JSONObject(responseBody);

                                    dashboardActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Same body rules as the batch upload: any "success"
                                            // substring succeeds, and a body with neither word
                                            // only hides the loading indicator.
                                            if (responseBody.contains("success") || !responseBody.contains("message")) {
                                                if (responseBody.contains("success")) {
                                                    // No counter here: the first "success" response ends
                                                    // the loading state and offers the history reload.
                                                    dashboardActivity.hideLoading();

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);

                                                    builder.setCancelable(false)
                                                            .setMessage("Your image has been successfully uploaded.")
                                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    loadImageHistory();
                                                                }
                                                            });

                                                    AlertDialog alertDialog = builder.create();
                                                    alertDialog.show();
                                                } else {
                                                    dashboardActivity.hideLoading();
                                                }

                                            } else {
                                                if (jsonObject.optString("message").contains("error")) {
                                                    dashboardActivity.hideLoading();

                                                    AppUtils.showAlert(
                                                            jsonObject.optString(
                                                                    "message"
                                                            ),
                                                            dashboardActivity
                                                    );

                                                } else if (jsonObject.optString("message").contains("Authorization")) {
                                                    dashboardActivity.hideLoading();

                                                    AppUtils.showAlertAndNavigate(dashboardActivity.getResources().getString(R.string.authorization_denied_message),
                                                            dashboardActivity, LandingActivity.class);
                                                } else {
                                                    dashboardActivity.hideLoading();
                                                    AppUtils.showAlert(jsonObject.optString("message"), dashboardActivity);
                                                }
                                            }
                                        }
                                    });

                                } catch (JSONException e) {
                                    dashboardActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlertRes(R.string.internet_connection,
                                                    dashboardActivity);
                                        }
                                    });
                                }
                            }
                        }
                );
    }

    /**
     * Dispatches clicks from the six views that setListeners registers; any other view ID falls
     * through and does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                // getArguments must be non-null here, as in isChecked; the bundle sent to screen
                // 16 is built in the same way.
                int returncode = getArguments().getInt("isviewimages");

                Bundle bundle = new Bundle();
                bundle.putInt("isviewimages", returncode);
                Logger.log("print", "returncode: " + returncode);

                bundle.putBoolean("fromnotification", false);

                dashboardActivity.openScreen(
                    16,
                    bundle
                );
                break;

            // From API 33 the chooser opens only after requestUploadPermissions finds the needed
            // permissions granted; older versions show it at once and check permissions when
            // Gallery or Take Photo is tapped.
            case R.id.containerUploadImage:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestUploadPermissions();
                } else {
                    setupChooserContainer.setVisibility(View.VISIBLE);
                }
                break;

            // Opens the picker; its result arrives in onActivityResult with multiRequestCode.
            case R.id.txtGallery:
                chooseFromGallery();
                break;

            // Starts a capture; its result arrives in onActivityResult with request code 2.
            case R.id.txtTakePhoto:
                openCamera();
                break;

            case R.id.txtCancel:
                setupChooserContainer.setVisibility(View.GONE);
                break;

            // Tapping the full-screen preview hides it again; showPreview is what makes it
            // visible.
            case R.id.containerViewImage:
                viewImageContainer.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Handles RESULT_OK results only; cancelled picks and captures are ignored. Request code 1
     * resolves a content URI, 2 reads the captured file at currentPhotoPath, and 3 uploads a
     * picker batch.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(
                requestCode,
                resultCode,
                data
        );

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == cameraRequestCode) {
                // This branch expects a content URI in data; the MediaStore DATA column then gives
                // the file path that BitmapFactory can decode.
                final Uri selectedImage = data.getData();
                final String[] filePathColumn = { MediaStore.Images.Media.DATA };

                // The cursor is moved to its first row before reading, so it expects exactly the
                // one image the URI names.
                final Cursor cursor = dashboardActivity.getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();

                final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                currentPhotoPath = cursor.getString(columnIndex);
                cursor.close();

                // The decoded, resized image is kept in photoBitmap and encoded into base64Image
                // below.
                photoBitmap = BitmapFactory.decodeFile(
                        currentPhotoPath
                );

                // Images no wider than 1280 px keep their size. Wider ones become an unfiltered
                // bitmap 600 px wide, keeping the aspect ratio.
                if (photoBitmap.getWidth() > 1280) {
                    photoBitmap = BitmapUtils.scaleToWidth(photoBitmap, 600);
                }

                base64Image = AppUtils.encodeBitmapBase64(photoBitmap);

             } else if (requestCode == galleryRequestCode) {
                // BitmapFactory does not apply EXIF orientation, which is why the orientation is
                // read from the file separately below.
                scaledBitmap = BitmapFactory.decodeFile(
                        currentPhotoPath
                );

                // decodeFile returns null when the file is empty or not a decodable image; the
                // alert replaces the upload.
                if (scaledBitmap == null) {
                    AppUtils.showAlert("Unable to read the captured image.", dashboardActivity);
                    return;
                }

                // Same 1280 px threshold as the other paths, but this one re-decodes the file with
                // AppUtils.decodeSampledBitmap at 600 by 600.
                if (scaledBitmap.getWidth() > 1280) {
                    scaledBitmap = AppUtils.decodeSampledBitmap(currentPhotoPath, 600, 600);
                }

                try {
                    // The EXIF data comes from the original file, so the orientation still holds
                    // after the bitmap was resampled.
                    final ExifInterface exifInterface = new ExifInterface(currentPhotoPath);

                    final int orientation = exifInterface.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED
                    );

                    // Only the three pure rotations are corrected; flipped or transposed
                    // orientations fall to default and upload unrotated. For example,
                    // ORIENTATION_ROTATE_90 turns a 600x800 bitmap into 800x600 before it is
                    // encoded.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            Logger.log("TEST IMAGE", "1");
                            rotateAndUpload(scaledBitmap, 90F);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            Logger.log("TEST IMAGE", "2");
                            rotateAndUpload(scaledBitmap, 180F);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            Logger.log("TEST IMAGE", "3");
                            rotateAndUpload(scaledBitmap, 270F);
                            break;

                        // Orientation is already upright, so the bitmap is encoded and uploaded as
                        // decoded.
                        case ExifInterface.ORIENTATION_NORMAL:
                            Logger.log("TEST IMAGE", "4");
                            base64Image = AppUtils.encodeBitmapBase64(scaledBitmap);
                            uploadSingleImage(base64Image);
                            break;

                        // A missing orientation tag reads as ORIENTATION_UNDEFINED, the default
                        // passed above, and is treated like normal.
                        case ExifInterface.ORIENTATION_UNDEFINED:
                        default:
                            Logger.log("TEST IMAGE", "5");
                            base64Image = AppUtils.encodeBitmapBase64(scaledBitmap);
                            uploadSingleImage(base64Image);
                            break;
                    }
                } catch (final IOException e) {
                    // An unreadable EXIF block logs and sends nothing, and no loading indicator
                    // was shown for it.
                    Logger.log("print", "Error on DashboardActivity" + e.toString());
                }
            }

            // A separate if rather than an else; only one branch matches, because the three
            // request codes are distinct.
            if (requestCode == multiRequestCode) {
                // Replacing the list changes the target size that the completion check in
                // uploadImageWithTag compares against.
                selectedImageUris = data.getParcelableArrayListExtra("intent_path");
                // Reset before any request starts, so counts from an earlier batch cannot complete
                // this one.
                uploadCounter = 0;
                Logger.log("print", "image size: " + selectedImageUris.size());

                // Each image is decoded, resized, encoded and sent in turn without waiting for the
                // previous response.
                for (int ctr = 0; ctr < selectedImageUris.size(); ctr++) {
                    Logger.log("print", "image size: " + selectedImageUris.size());

                    try {
                        // Loads the full image through the content resolver;
                        // MediaStore.Images.Media.getBitmap does not apply EXIF rotation, so these
                        // uploads are sent as stored.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(dashboardActivity.getContentResolver(), selectedImageUris.get(ctr));
                        Logger.log("print", selectedImageUris.get(ctr).toString());

                        // Same resize rule as the camera path: only images wider than 1280 px are
                        // scaled, to 600 px wide, so 1920x1080 becomes 600x337 and the aspect
                        // ratio is kept.
                        if (bitmap.getWidth() > 1280) {
                            bitmap = BitmapUtils.scaleToWidth(bitmap, 600);
                        }

                        // The encoded string goes straight to the upload and is not kept in
                        // base64Image.
                        final String resourceId = AppUtils.encodeBitmapBase64(bitmap);

                        // Both branches upload the same way; only the log text differs, and "true"
                        // marks the last index of the batch.
                        if (ctr != selectedImageUris.size() - 1) {
                            Logger.log("print", "false");
                            uploadImageWithTag(resourceId);
                        } else {
                            uploadImageWithTag(resourceId);
                            Logger.log("print", "true");
                        }

                     } catch (IOException e) {
                        // The image is skipped and no request is sent for it, so uploadCounter can
                        // reach at most size minus one and the completion dialog does not appear
                        // for this batch.
                        Logger.log("print", "ERROR GET IMAGES0: " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Fetches the category list, fills categoryNames and categoryCodes, attaches the spinner
     * adapter and listener, and hides the loading indicator that loadImageHistory showed.
     */
    public void loadCategories() {
        // GET request built by ApiRequestBuilder, with the stored token set as the authorization
        // header.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "getloaimagecategory")
            .startRequest()
            .replaceAuthHeader(AppState.authToken.token)
            .enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection,
                                        dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(final Call call,
                                           final Response response) throws IOException {
                        // Read once, on the background thread, before parsing.
                        final String responseBody = response.body().string();

                        try {
                            final JSONObject jsonObject = new JSONObject(responseBody);
                            // optJSONArray returns null when "data" is absent or is not an array.
                            final JSONArray categories = jsonObject.optJSONArray("data");

                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    categoryCodes = new int[0];
                                    categoryNames = new String[0];

                                    // Both arrays are sized to the server list, and each index is
                                    // filled from the same JSON object. Per org.json, a missing
                                    // categcode becomes 0 and a missing description becomes an
                                    // empty string.
                                    categoryCodes = new int[categories.length()];
                                    categoryNames = new String[categories.length()];

                                    for (int ctr = 0; ctr < categories.length(); ctr++) {
                                        final JSONObject jsonObject = categories.optJSONObject(ctr);
                                        categoryCodes[ctr] = jsonObject.optInt("categcode");
                                        categoryNames[ctr] = jsonObject.optString("description");
                                    }

                                    // Both the closed spinner and its dropdown rows set their text
                                    // to 12 (scaled pixels for TextView.setTextSize), so the
                                    // layouts must have a TextView as their root view.
                                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(dashboardActivity, R.layout.spinner_simple_item, categoryNames) {
                                        @Override
                                        public View getDropDownView(final int position, final View convertView, @NonNull final ViewGroup parent) {
                                            View view = super.getDropDownView(position, convertView, parent);
                                            TextView tv = (TextView) view;
                                            tv.setTextSize(12);
                                            return view;
                                        }

                                        @NonNull
                                        @Override
                                        public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
                                            View view = super.getView(position, convertView, parent);
                                            TextView tv = (TextView) view;
                                            tv.setTextSize(12);
                                            return view;
                                        }
                                    };

                                    // The dropdown rows use a separate layout from the closed
                                    // spinner, and both are sized by the overrides above.
                                    arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);

                                    categorySpinner.setAdapter(arrayAdapter);

                                    // The listener turns the selected position into categoryCode.
                                    // For example, selecting the third entry sends
                                    // categoryCodes[2] with later uploads.
                                    categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, final View view, int index, long l) {
                                            if (index >= 0) {
                                                categoryCode = categoryCodes[index];
                                            }

                                            // The view can be null or a non-TextView; the empty
                                            // catch swallows that, so only the colour change is
                                            // skipped.
                                            try {
                                                TextView tv = (TextView) view;
                                                tv.setTextColor(getResources().getColor(R.color._1dark_gray));
                                            } catch (Exception e) {}
                                        }

                                        @Override
                                        public void onNothingSelected(final AdapterView<?> adapterView) {}
                                    });

                                    // Preselects by exact description text through getPosition and
                                    // locks the spinner, so every upload from this screen uses
                                    // that category; the selection fires the listener that sets
                                    // categoryCode.
                                    if (getArguments().getString("category") != null) {
                                        categorySpinner
                                                .setSelection(arrayAdapter.getPosition(getArguments().getString("category")));
                                        categorySpinner.setEnabled(false);
                                    }

                                    // Ends the loading state that loadImageHistory started, since
                                    // a successful history load always chains here.
                                    dashboardActivity.hideLoading();
                                }
                            });

                        } catch (JSONException e) {
                            // A body that is not a JSON object leaves the spinner as it was and
                            // shows the generic connection alert.
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection,
                                            dashboardActivity);
                                }
                            });
                        }
                    }
                }
            );
    }

    /**
     * Loads the member's image history for the current LOA code into the list, then calls
     * loadCategories. Both onCreateView and the upload success dialog call it.
     */
    public void loadImageHistory() {
        dashboardActivity.showLoadingMessage();
        // Member number and LOA code travel as query parameters of the GET request.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "requestloaimages/members?userno=" + AppState.profile.memberNo + "&loacode=" + UserSession.getLoaCode())
            .startRequest()
            .replaceAuthHeader(AppState.authToken.token)
            .enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection,
                                        dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(final Call call,
                                           final Response response) throws IOException {
                        final String responseBody = response.body().string();
                        Logger.log("print", "get requestloaimages/members: " + responseBody);

                        try {
                            final JSONObject jsonObject = new JSONObject(responseBody);
                            // A missing or non-array "data" leaves this null, which is handled
                            // first on the UI thread.
                            final JSONArray itemsJsonArray = jsonObject.optJSONArray("data");

                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final ArrayList<ImageHistoryItem> items;

                                    // The server's message is shown and loadCategories is skipped,
                                    // so the spinner is not refreshed on this path.
                                    if (itemsJsonArray == null) {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(jsonObject.optString("message"), dashboardActivity);
                                        return;
                                    }

                                    // The text "[]" is an array with no elements; the list is
                                    // hidden and the no-records view shown.
                                    if (itemsJsonArray.toString().equalsIgnoreCase("[]")) {
                                        historyRecycler.setVisibility(View.GONE);
                                        noRecordsContainer.setVisibility(View.VISIBLE);
                                    } else {
                                        // Parsing is done by ImageHistoryItem.parseList; its item
                                        // fields supply the category used for filtering below.
                                        items = ImageHistoryItem.parseList(itemsJsonArray);
                                        Logger.log("print", items.size() + ":imageHistory");

                                        // A new layout manager is made on each load, because a
                                        // RecyclerView cannot share one across adapters.
                                        final LinearLayoutManager lm = new LinearLayoutManager(dashboardActivity);
                                        lm.setOrientation(RecyclerView.VERTICAL);

                                        // With a "category" argument only matching items are
                                        // listed, compared without case, so "x-ray" matches
                                        // "X-Ray". If none match, the list is shown empty and the
                                        // no-records view stays hidden.
                                        if (getArguments().getString("category") != null) {
                                            final String category = getArguments().getString("category");
                                            final ArrayList<ImageHistoryItem> itemsFiltered = new ArrayList<>();

                                            for (int i = 0; i < items.size(); i++) {
                                                if (items.get(i).category.equalsIgnoreCase(category)) {
                                                    itemsFiltered.add(items.get(i));
                                                }
                                            }

                                            // The adapter receives this fragment and the host
                                            // activity along with the filtered items.
                                            final ImageListAdapter adapter =
                                                    new ImageListAdapter(itemsFiltered, UploadImageFragment.this,
                                                            dashboardActivity);

                                            historyRecycler.setHasFixedSize(true);
                                            historyRecycler.setLayoutManager(lm);
                                            historyRecycler.setAdapter(adapter);
                                        } else {
                                            final ImageListAdapter adapter =
                                                    new ImageListAdapter(items, UploadImageFragment.this,
                                                            dashboardActivity);

                                            historyRecycler.setHasFixedSize(true);
                                            historyRecycler.setLayoutManager(lm);
                                            historyRecycler.setAdapter(adapter);
                                        }

                                        // Reached for any non-empty server list, even when
                                        // filtering left nothing to show.
                                        noRecordsContainer.setVisibility(View.GONE);
                                        historyRecycler.setVisibility(View.VISIBLE);
                                    }

                                    // Called after both the empty and the filled case, so the
                                    // spinner is reloaded and the loading indicator hidden either
                                    // way.
                                    loadCategories();
                                }
                            });
                        } catch (JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection,
                                            dashboardActivity);
                                }
                            });
                        }
                    }
                }
            );
    }

    /**
     * Each view registered here needs a matching case in onClick; the views must be bound first,
     * or these calls fail.
     */
    protected void setListeners() {
        backButton.setOnClickListener(this);
        galleryText.setOnClickListener(this);
        takePhotoText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        uploadContainer.setOnClickListener(this);
        viewImageContainer.setOnClickListener(this);
    }

    /**
     * Must run after rootView is inflated and before any request, since every callback uses
     * dashboardActivity.
     */
    protected void bindViews() {
        dashboardActivity = (DashboardActivity) getActivity();
        // Gives ApiRequestBuilder the activity context before any request is built.
        ApiRequestBuilder.setAppContext(dashboardActivity);

        backButton = rootView.findViewById(R.id.imgBack);
        historyRecycler = rootView.findViewById(R.id.recyclerView);
        noRecordsContainer = rootView.findViewById(R.id.containerNoRecords);
        uploadContainer = rootView.findViewById(R.id.containerUploadImage);
        previewImage = rootView.findViewById(R.id.imgImage);
        categorySpinner = rootView.findViewById(R.id.spinnerTag);
        galleryText = rootView.findViewById(R.id.txtGallery);
        takePhotoText = rootView.findViewById(R.id.txtTakePhoto);
        cancelText = rootView.findViewById(R.id.txtCancel);
        setupChooserContainer = rootView.findViewById(R.id.containerSetupChooser);
        previewImageView = rootView.findViewById(R.id.imgViewImage);
        viewImageContainer = rootView.findViewById(R.id.containerViewImage);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout._1fragment_loa_request_add_image, container, false);

        // Order matters: listeners need the bound views, and loadImageHistory needs
        // dashboardActivity and the list views.
        bindViews();
        setListeners();

        loadImageHistory();
        return rootView;
    }

    /**
     * Shows the bitmap in the full-screen preview container; a tap on the container hides it again
     * through onClick.
     */
    public void showPreview(Bitmap bitmap) {
        previewImageView.setImageBitmap(bitmap);
        viewImageContainer.setVisibility(View.VISIBLE);
    }
}
