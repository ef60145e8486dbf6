/*
 * Lets the user attach files or photos on one screen: it loads a category list from a server into
 * a spinner, opens a document picker, an album picker or the camera, and turns each returned file
 * into a Base64 entry in the shared DashboardData attachments list. onCreateView must run first,
 * because bindViews sets the host activity, the views, mode and position that almost every other
 * method reads. A picked file goes through onActivityResult, which copies it into the external
 * cache and encodes it. Images are also downscaled and rotated by their EXIF tag. Per-file and
 * total size limits are checked before addAttachment stores the entry and updateList rebuilds the
 * list. The spinner selection (categoryCode) and the camera file path (photoPath) are the fragment
 * state that these paths share.
 */
package app.attachment.image;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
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
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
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
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.adapters.ImageAdapter;
import app.claims.Reminder;
import app.config.AppState;
import app.config.DashboardData;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppFolder;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.Checkable;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.adapter.image.impl.PicassoAdapter;


/**
 * Fragment that handles its own clicks through onClick and implements Checkable, whose isChecked
 * navigates away just as the back button does.
 */
public class AddImageFragment extends Fragment implements View.OnClickListener, Checkable {

    // user interface
    private View rootView;
    /**
     * Host activity, set in bindViews by casting getActivity(), so the fragment must be hosted by
     * a DashboardActivity. It is null until onCreateView has run.
     */
    private DashboardActivity activity;

    private ImageView backImage;
    private RecyclerView recyclerView;
    private LinearLayout noRecordsContainer, uploadContainer;
    private ImageView previewImage;
    private Spinner tagSpinner;
    private TextView galleryText, takePhotoText, cancelText, titleText;

    // chooser and image viewer
    private ConstraintLayout chooserContainer, viewContainer;
    private ImageView viewImage;

    /**
     * Absolute path of the most recent camera output file. createImageFile writes it and
     * notifyMediaScanner reads it, and it stays null until the camera path creates a file.
     */
    private String photoPath;
    // 60 MB limit for all attachments together
    private long maxTotalSize = 62914560L;
    /**
     * One request code is shared by the document picker and the camera, so onActivityResult treats
     * both results the same way and reads the file from resultData.getData().
     */
    private final int attachRequestCode = 2;

    /**
     * Code of the category now selected in tagSpinner. The spinner listener in loadCategories
     * copies it from categoryCodes, and it stays 0 until that listener first fires.
     */
    private int categoryCode;
    /**
     * Both values come from the fragment arguments in bindViews. Modes 1 and 2 skip adding
     * attachments and building the list adapter, and in mode 2 position selects an official
     * receipt.
     */
    private int mode = 0, position = 0;
    /**
     * Parallel arrays filled in loadCategories: index i of both comes from the same JSON entry, so
     * a spinner position maps straight to a code.
     */
    private int[] categoryCodes;
    private String[] categoryNames;

    private String pendingName = "";
    private int defaultFlag = 0;
    /**
     * Passed to ActivityCompat.requestPermissions together with the host activity, so the user's
     * answer goes to that activity's permission callback and not back into openGallery or
     * openCamera.
     */
    public final int permissionRequestCode = 111;

    /**
     * registerForActivityResult has to be called before the fragment is created, and calling it
     * from the constructor meets that rule.
     */
    public AddImageFragment() {

        permissionLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions(),
                new androidx.activity.result.ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        Collection<Boolean> values = result.values();
                        boolean allGranted = true;
                        for (boolean granted : values) {
                            if (!granted) {
                                allGranted = false;
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Rotates a copy of the bitmap about its origin with filtering on, then returns it as Base64.
     * A quarter turn swaps the sides, so a 1280x960 image comes back 960x1280.
     */
    private String rotateBitmap(Bitmap bitmap, Float degree ) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotateImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return BitmapUtils.encodeToBase64(rotateImage);
    }

    /**
     * File.createTempFile adds a unique number between the prefix and ".jpg", so each call makes a
     * new empty file in the app folder. The prefix is "JPEG_" plus the formatted time plus "_". As
     * a side effect the call stores the path in photoPath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName, ".jpg", AppFolder.getAppFolder());

        // Remember the path for the media scanner
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Asks the media scanner to index the file at photoPath. It returns without sending anything
     * when no camera file has been created yet.
     */
    private void notifyMediaScanner() {
        // Add the picture to the gallery
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        if (photoPath == null) return;
        File f = new File(photoPath);
        Uri contentUri = Uri.fromFile(f);
        intent.setData(contentUri);
        activity.sendBroadcast(intent);
    }

    /**
     * Looks up the MIME type the content resolver reports for the URI and maps it to an extension,
     * for example "application/pdf" to "pdf". It gives null when either step has no answer.
     */
    private String getFileExtension(Uri uri) {
        ContentResolver cR = activity.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cR.getType(uri));
    }

    /**
     * Gets a usable file name for a picked URI, using its display name when there is one and
     * filling in an extension from the MIME type otherwise.
     */
    private String getFileName(Uri uri) {
        String name = queryDisplayName(uri);
        if (name == null) {
            String ext = getFileExtension(uri);
            name = "temp_file"  + (ext != null ? "." + ext : "");
        }
        else if(!name.contains(".")){
            String ext = getFileExtension(uri);
            name = name + "." + ext;
        }
        return name;
    }

    /**
     * Reads the DISPLAY_NAME column from the first row of the resolver query. It gives null when
     * there is no cursor, no row or no such column.
     */
    @SuppressLint("Range")
    private String queryDisplayName(Uri uri) {
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (columnIndex != -1) {
                String displayName = cursor.getString(columnIndex);
                return displayName;
            }
        }
        return null;
    }

    /**
     * Copies the content behind a URI into a file of the same name in the external cache and
     * returns a file URI to that copy. A file already there with that name is overwritten.
     */
    private Uri copyToCache(Uri uri) throws IOException {
        // Taking only the last path segment removes any directory part of the display name, so
        // "../../x.pdf" becomes "x.pdf".
        String name = new File(getFileName(uri)).getName();
        File cacheDir = activity.getApplicationContext().getExternalCacheDir();
        File file = new File(cacheDir, name);
        // When there is no external cache directory, both the target file and the base of the
        // check below resolve against the current working directory.
        File base = cacheDir != null ? cacheDir : new File("");
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // Canonical paths resolve "." , ".." and links. The check makes sure the target really
        // lies inside the base directory, and any name that escapes it throws before anything is
        // written.
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + name);
        }
        // Both resources are closed by try-with-resources. The copy runs through the Play services
        // IOUtils helper and is flushed before the URI is returned.
        file.createNewFile();
        try (OutputStream outputStream = new FileOutputStream(file);
             InputStream inputStream = activity.getContentResolver().openInputStream(uri)) {
            com.google.android.gms.common.util.IOUtils.copyStream(inputStream, outputStream);
            outputStream.flush();
        }
        return Uri.fromFile(file);
    }

    /**
     * Sums getSize() over every entry. The caller compares the sum with a byte limit, so that
     * value is used as each entry's size in bytes. An empty list gives 0.
     */
    private long getTotalAttachmentSize() {
        List<Reminder> attachments = DashboardData.getAttachments();
        long result = 0;
        for (Reminder e : attachments) {
            result += e.getSize();
        }
        return result;
    }

    /**
     * Opens the system document picker with the picker's result routed to onActivityResult.
     */
    private void openDocumentPicker() {
        Intent getUploadFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        getUploadFile.addCategory(Intent.CATEGORY_OPENABLE);
        String[] mimeTypes = {"application/pdf",
                "image/jpeg",
                "image/png",
                "image/x-ms-bmp",
                "image/tiff",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};

        // The wildcard type is needed so that EXTRA_MIME_TYPES can narrow the picker to the listed
        // types: PDF, JPEG, PNG, BMP, TIFF, and Excel and Word documents in their old and new
        // formats.
        getUploadFile.setType("*/*");
        getUploadFile.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        getUploadFile.putExtra(DocumentsContract.EXTRA_INITIAL_URI, "");

        // Picker and camera results are both handled in onActivityResult.
        startActivityForResult(getUploadFile, attachRequestCode);
    }

    /**
     * Opens the album picker for up to five images with request code 3. onActivityResult acts only
     * on attachRequestCode, so results sent with code 3 are not processed there.
     */
    private void openGallery() {
        int apiLevel = Build.VERSION.SDK_INT;
        // From API 33 the album opens with no permission check. Older versions need camera,
        // read-storage and write-storage permission all granted first.
        if (apiLevel >= Build.VERSION_CODES.TIRAMISU) {
            chooserContainer.setVisibility(View.GONE);
            FishBun.with(this)
                    .setImageAdapter(new PicassoAdapter())
                    .setMaxCount(5)
                    .textOnImagesSelectionLimitReached("You can only upload a minimum of 5 images. You can add more images by creating another upload.")
                    .setActionBarColor(Color.parseColor("#c12422"), Color.parseColor("#c12422"), false)
                    .startAlbumWithOnActivityResult(3);
        }else{
            int hasCamera = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            int hasRead = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWrite = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // When any one of the three permissions is missing, permission is only requested. The
            // album is not opened afterwards, so the user has to tap again once permission has
            // been granted.
            if (hasCamera == PackageManager.PERMISSION_GRANTED &&
                    hasRead == PackageManager.PERMISSION_GRANTED &&
                    hasWrite == PackageManager.PERMISSION_GRANTED) {
                chooserContainer.setVisibility(View.GONE);
                FishBun.with(this)
                        .setImageAdapter(new PicassoAdapter())
                        .setMaxCount(5)
                        .textOnImagesSelectionLimitReached("You can only upload a minimum of 5 images. You can add more images by creating another upload.")
                        .setActionBarColor(Color.parseColor("#c12422"), Color.parseColor("#c12422"), false)
                        .startAlbumWithOnActivityResult(3);
            }else {
                // requestPermissions normally returns at once. The denial dialog shows only if it
                // throws and all three permissions then read as denied.
                try {
                    ActivityCompat.requestPermissions(
                            activity,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            permissionRequestCode);
                } catch (Exception e) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED &&
                            androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED &&
                            androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        // The user denied the permission, so display an AlertDialog with an explanation
                        new androidx.appcompat.app.AlertDialog.Builder(activity)
                                .setMessage("Can't access storage and camera because the permission was denied.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", (dialogInterface, i) -> { })
                                .create()
                                .show();
                    }
                }
            }
        }
    }

    /**
     * Starts the camera with its output sent to a new file in the app folder, and the result comes
     * back through onActivityResult under attachRequestCode. Nothing is started when no camera app
     * resolves or the file cannot be created; in the second case a toast shows the exception
     * message.
     */
    private void openCamera() {
        int apiLevel = Build.VERSION.SDK_INT;
        Uri imageUri = null;
        // The API 33 path skips the permission check and leaves the chooser overlay visible, while
        // the older path needs all three permissions and hides the chooser first.
        if (apiLevel >= Build.VERSION_CODES.TIRAMISU) {

            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (takePicture.resolveActivity(getActivity().getPackageManager()) != null) {
                try {
                    imageUri = apiLevel < Build.VERSION_CODES.N
                            ? Uri.fromFile(createImageFile())
                            : FileProvider.getUriForFile(getActivity(), "ph.com.caldevio.generalimobilekit.provider", createImageFile());
                } catch (Exception ex) {
                    AppUtils.showToast("EXCEPTION: "+ ex.getLocalizedMessage(), activity);
                }

                if (imageUri != null) {
                    takePicture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(takePicture, attachRequestCode);
                }
            }
            notifyMediaScanner();
        }else{
            // Check Permissions Now
            int hasCamera = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            int hasRead = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWrite = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // This matches the branch in openGallery: with any permission missing, permission is
            // only requested and the camera is not opened.
            if (hasCamera == PackageManager.PERMISSION_GRANTED &&
                    hasRead == PackageManager.PERMISSION_GRANTED &&
                    hasWrite == PackageManager.PERMISSION_GRANTED) {
                // PERMISSION GRANTED //////////////////////////////////////////////////////////////
                chooserContainer.setVisibility(View.GONE);

                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (takePicture.resolveActivity(getActivity().getPackageManager()) != null) {
                    try {
                        imageUri = apiLevel < Build.VERSION_CODES.N
                                ? Uri.fromFile(createImageFile())
                                : FileProvider.getUriForFile(getActivity(), "ph.com.caldevio.generalimobilekit.provider", createImageFile());
                    } catch (Exception ex) {
                        AppUtils.showToast("EXCEPTION: "+ ex.getLocalizedMessage(), activity);
                    }

                    if (imageUri != null) {
                        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(takePicture, attachRequestCode);
                    }
                }
                notifyMediaScanner();
            }else{
                // Permission denied, ask for permission
                // PERMISSION NOT GRANTED //////////////////////////////////////////////////////////
                try {
                    ActivityCompat.requestPermissions(
                            activity,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            permissionRequestCode);
                } catch (Exception e) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED &&
                            androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED &&
                            androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        // The user denied the permission, so display an AlertDialog with an explanation
                        new androidx.appcompat.app.AlertDialog.Builder(activity)
                                .setMessage("Can't access storage and camera because the permission was denied.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", (dialogInterface, i) -> { })
                                .create()
                                .show();
                    }
                }
            }
        }
    }

    /**
     * Shows the bitmap in the full-screen viewer. A tap on containerViewImage hides the viewer
     * again in onClick.
     */
    public void showViewImage(Bitmap bitmap) {
        viewImage.setImageBitmap(bitmap);
        viewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Always returns true after opening screen 22 with the same bundle the back button builds:
     * provider code and name, the current mode and fromImages=true.
     */
    @Override
    public boolean isChecked() {
        Bundle bundle = new Bundle();
        bundle.putInt("providercode", DashboardData.getProviderCode());
        bundle.putString("providername", DashboardData.getProviderName());
        bundle.putInt("isAddEditOR", mode);
        bundle.putBoolean("fromImages", true);
        activity.openScreen(22, bundle);
        return true;
    }

    /**
     * In modes 1 and 2 only the loading indicator and the list refresh take place, and nothing is
     * stored. Otherwise the entry records the selected spinner text, categoryCode, the extension
     * and the byte size.
     */
    public void addAttachment(String base64, String extension, long size) {
        activity.showLoadingMessage();
        // tagSpinner.getSelectedItem() relies on an adapter being set. onClick opens the picker
        // only after loadCategories has installed one.
        if (mode != 1 && mode != 2) {
            DashboardData.getAttachments().add(new Reminder(base64, tagSpinner.getSelectedItem().toString(), categoryCode, extension, size));
        }
        activity.hideLoading();
        updateList();
    }

    /**
     * Fetches the category list with an authenticated GET and fills tagSpinner from it. OkHttp
     * runs the callbacks off the main thread, so every view change is posted through
     * runOnUiThread.
     */
    public void loadCategories() {
        ApiRequestBuilder.request(AppConfig.mobilePortalUrl+ "getreimbursementcategory")
                .get()
                .config(AppState.authToken.token)
                .enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //showing internet connection error
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        AppUtils.showMessage(R.string.internet_connection, activity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully into a string once, and the same string is logged and
                // parsed.
                String res = response.body().string();
                Logger.log("print", "getreimbursementcategory: " + res);
                try {
                    JSONObject root = new JSONObject(res);
                    // getJSONArray throws when "data" is missing or is not an array. That reaches
                    // the catch below, which shows the same connection message as a network
                    // failure.
                    JSONArray list = root.getJSONArray("data");
                    // Parsing has already succeeded, but the arrays are filled on the UI thread so
                    // that the spinner listener never reads them while they change.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // New arrays replace the old ones on every load, so a reload drops
                            // earlier categories. A missing "categcode" becomes 0 and a missing
                            // "description" becomes an empty string.
                            categoryCodes = new int[0];
                            categoryNames = new String[0];
                            categoryCodes = new int[list.length()];
                            categoryNames = new String[list.length()];
                            int index = 0;
                            for (int offset = 0; offset < list.length(); offset++){
                                JSONObject dataObject = list.optJSONObject(offset);
                                categoryCodes[index] = dataObject.optInt("categcode");
                                categoryNames[index] = dataObject.optString("description");
                                index++;
                            }

                            // Initializing an ArrayAdapter
                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_simple_item, categoryNames) {
                                @Override
                                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                    // Both overrides set 12 sp text, one for the closed spinner
                                    // and one for each dropdown row.
                                    View view = super.getDropDownView(position, convertView, parent);
                                    TextView tv = (TextView) view;
                                    tv.setTextSize(12);
                                    return view;
                                }

                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View view = super.getView(position, convertView, parent);
                                    TextView tv = (TextView) view;
                                    tv.setTextSize(12);
                                    return view;
                                }
                            };
                            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                            tagSpinner.setAdapter(spinnerArrayAdapter);
                            // Maps the selected position to its code. Positions line up with
                            // categoryCodes because the adapter was built from categoryNames in
                            // the same order.
                            tagSpinner.setOnItemSelectedListener((new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                                    if (position >= 0) {
                                        categoryCode = categoryCodes[position];
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) { }
                            }));
                            activity.hideLoading();
                        }
                    });
                } catch (JSONException e) {
                    // showing the error message
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            AppUtils.showMessage(R.string.internet_connection, activity);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches every click registered in setListeners by view id.
        switch (view.getId()) {
            case R.id.txtGallery:
                openGallery();
                break;
            case R.id.txtTakePhoto:
                openCamera();
                break;
            case R.id.txtCancel:
                chooserContainer.setVisibility(View.GONE);
                break;
            case R.id.containerUploadImage:
                // Until categories have loaded, tapping the upload area retries the request
                // instead of opening the picker, so the user taps again once the spinner is
                // filled.
                if (tagSpinner.getAdapter() != null) openDocumentPicker();
                else loadCategories();
                break;
            case R.id.containerViewImage:
                viewContainer.setVisibility(View.GONE);
                break;
            // Builds the same navigation bundle as isChecked, so back and the Checkable path lead
            // to the same screen.
            case R.id.imgBack:
                Bundle bundle = new Bundle();
                bundle.putInt("providercode", DashboardData.getProviderCode());
                bundle.putString("providername", DashboardData.getProviderName());
                bundle.putInt("isAddEditOR", mode);
                bundle.putBoolean("fromImages", true);
                activity.openScreen(22, bundle);
                break;
        }
    }

    private final androidx.activity.result.ActivityResultLauncher<String[]> permissionLauncher;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Acts only on picker and camera results that came back RESULT_OK. Any other request code
        // or a cancelled result is ignored.
        if(requestCode == attachRequestCode){
            if (resultCode == Activity.RESULT_OK) {
                activity.showLoadingMessage();
                // The loading message goes up first, and the copy and encoding run 500 ms later on
                // the main looper. That whole work therefore runs on the UI thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Without result data nothing is added, but the loading indicator is still
                        // hidden at the end.
                        if (resultData != null) {
                            Uri uri = resultData.getData();
                            try {
                                // This first copy is only logged, and if it fails the trace is
                                // printed and processing goes on. The next copy sits inside a try
                                // that stops encoding on failure.
                                Logger.log("print", "path: "+copyToCache(uri));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            String base64 = null;
                            File fileImage = null;
                            String fileName = "";
                            long fileSize = 0;
                            try {
                                // The name comes from the cached copy, so any name repaired in
                                // getFileName, such as "temp_file.pdf", is what gets parsed here.
                                fileImage = new File(copyToCache(uri).getPath());
                                String originalName = fileImage.getName();
                                // The split uses an escaped dot because split takes a regular
                                // expression. sb joins the pieces with no dots and is used only in
                                // the log line.
                                String[] nameArray = originalName.split("\\.");
                                StringBuilder sb = new StringBuilder();
                                for (String str : nameArray) {
                                    sb.append(str);
                                }
                                // The extension is the text after the last dot, so
                                // "scan.final.PDF" gives "PDF". A name with no dot gives the whole
                                // name. This value is stored as fileName and later passed to
                                // addAttachment as the extension.
                                String ext = nameArray[nameArray.length-1];
                                fileName = ext;
                                // The size checked against the limits is that of the cached
                                // original file, not of the scaled or encoded result.
                                fileSize = fileImage.length();
                                Logger.log("print", sb+" : "+fileName+" size: "+fileSize);
                                // The comparison ignores case, so "JPG" also counts as an image.
                                // BMP and TIFF files are not decoded and are encoded as raw bytes
                                // instead.
                                if (ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png")) {
                                    Logger.log("print", "enter Image");
                                    Bitmap bitmap = BitmapFactory.decodeFile(copyToCache(uri).getPath());
                                    // decodeFile returns null for data it cannot decode. Throwing
                                    // here jumps to the outer catch with base64 still null, so
                                    // nothing is added.
                                    if (bitmap == null) {
                                        throw new IOException("Unable to decode image");
                                    }
                                    // Only width is tested, and the result is 1280 wide with the
                                    // height scaled to keep the aspect ratio. A 4000x3000 photo
                                    // becomes 1280x960, while a 1000x3000 one is left as is.
                                    if (bitmap.getWidth() > 1280){
                                        bitmap = BitmapUtils.scaleToWidth(bitmap, 1280);
                                    }
                                    // If the EXIF data cannot be read, only a log line is written
                                    // and base64 stays null, so the file is not added.
                                    try {
                                        ExifInterface exif = new ExifInterface(copyToCache(uri).getPath());
                                        int orientation = exif.getAttributeInt(
                                                ExifInterface.TAG_ORIENTATION,
                                                ExifInterface.ORIENTATION_UNDEFINED);
                                        // Only the three pure rotations are corrected. Mirrored
                                        // and transposed tags fall to the default and are encoded
                                        // as they are.
                                        switch (orientation) {
                                            case ExifInterface.ORIENTATION_ROTATE_90:
                                                base64 = rotateBitmap(bitmap,90f);
                                                break;
                                            case ExifInterface.ORIENTATION_ROTATE_180:
                                                base64 = rotateBitmap(bitmap,180f);
                                                break;
                                            case ExifInterface.ORIENTATION_ROTATE_270:
                                                base64 = rotateBitmap(bitmap,270f);
                                                break;
                                            case ExifInterface.ORIENTATION_NORMAL:
                                                base64 = AppUtils.bitmapToBase64(bitmap);
                                                break;
                                            default:
                                                base64 = AppUtils.bitmapToBase64(bitmap);
                                                break;
                                        }
                                    } catch(IOException exit) {
                                        // Both EXIF outcomes share this handler, which leaves
                                        // base64 unset.
                                        Logger.log("print", "Error on DashboardActivity"+exit.toString());
                                    }
                                }else{
                                    Logger.log("print", "enter file");
                                    base64 = encodeFileBase64(fileImage);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // A null or empty result covers every failure above, including the
                            // empty string encodeFileBase64 returns on error. Nothing is added and
                            // no message is shown.
                            if (base64 != null && !base64.isEmpty()) {
                                Logger.log("print", "valid base64");
                                // The total check comes first. With 55 MB already attached, an 8
                                // MB file gives 63 MB, more than 62914560 bytes, so the total
                                // alert appears even though the file itself is under 10 MB.
                                if (getTotalAttachmentSize() + fileSize > maxTotalSize) {
                                    AppUtils.showAlert("Can't add file, total attachments exceeds 60MB Limit.",
                                            activity, true);
                                } else if (fileSize > 10485760L) {
                                    AppUtils.showAlert("Can't add file, attached file exceeds 10MB Limit.",
                                            activity, true);
                                } else {
                                    // 10485760 is 10 × 1024 × 1024 bytes. A file reaches this call
                                    // only if it passes both limits.
                                    addAttachment(base64, fileName, fileSize);
                                }
                            }
                        }
                        // Hides the loading message that was shown before the delay, on every path
                        // through the runnable.
                        activity.hideLoading();
                    }
                }, 500);
            }
        }

    }

    /**
     * Rebuilds the attachment list and toggles the empty-state view from the data that fits the
     * current mode. A new layout manager and adapter are made on every call.
     */
    public void updateList(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Only the default mode gets an adapter here, built over the shared attachments list with
        // this fragment and the activity passed in.
        if (mode != 1 && mode != 2) {
            // Create recyclerview adapter
            ImageAdapter adapter = new ImageAdapter(DashboardData.getAttachments(), this, activity, mode, position);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
        // The empty-state view follows a different source in each mode: the OR file list in mode
        // 1, the details of the receipt at position in mode 2, and the attachments list otherwise.
        if (mode == 1) {
            if (DashboardData.getOrFiles().size() == 0)
                noRecordsContainer.setVisibility(View.VISIBLE);
            else noRecordsContainer.setVisibility(View.GONE);
        }else if (mode == 2) {
            if (DashboardData.getOfficialReceipts().get(position).getDetails().size() == 0)
                noRecordsContainer.setVisibility(View.VISIBLE);
            else noRecordsContainer.setVisibility(View.GONE);
        }else{
            if (DashboardData.getAttachments().size() == 0)
                noRecordsContainer.setVisibility(View.VISIBLE);
            else noRecordsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Streams the file through Base64OutputStream with DEFAULT flags, which pads the output and
     * breaks lines every 76 characters. The whole encoded text is held in memory, about 4/3 of the
     * file size, so a 10 MB file gives roughly 13.3 MB of text.
     */
    public String encodeFileBase64(File file) {
        int n;
        try {
            InputStream inputStream = new FileInputStream(file.getAbsolutePath());
            // Bytes are read in chunks of this size. Any chunk size gives the same Base64 output.
            byte[] buffer = new byte[3987542];
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Base64 text written to the wrapped ByteArrayOutputStream ends up in output.
            android.util.Base64OutputStream outputStream64 = new android.util.Base64OutputStream(output,android.util.Base64.DEFAULT);

            while (-1 != (n = inputStream.read(buffer))) {
                outputStream64.write(buffer, 0, n);
            }

            // Closing the Base64 stream writes the last partial group and its padding. It must
            // happen before output is read, or the tail of the encoding would be lost.
            outputStream64.close();
            return output.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.log("print", "catch 1");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("print", "catch 2");
        }
        // Returning an empty string on any read failure lets onActivityResult treat the file as
        // not encodable.
        return "";

    }

    /**
     * Points every interactive view at onClick. The views must already be bound, so this runs
     * after bindViews.
     */
    protected void setListeners(){
        // click listeners
        backImage.setOnClickListener(this);
        galleryText.setOnClickListener(this);
        takePhotoText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        uploadContainer.setOnClickListener(this);
        viewContainer.setOnClickListener(this);
    }

    /**
     * Resolves the host activity, prepares ApiRequestBuilder before loadCategories uses it, binds
     * the views from rootView and reads mode and position from the arguments. rootView must be
     * inflated before this call.
     */
    protected void bindViews() {
        // get active activity
        activity = (DashboardActivity) getActivity();
        // Initialised with the activity here, before loadCategories sends its first request.
        ApiRequestBuilder.init(activity);

        // get views
        // header
        backImage = (ImageView) rootView.findViewById(R.id.imgBack);

        // content
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        noRecordsContainer = (LinearLayout) rootView.findViewById(R.id.containerNoRecords);
        uploadContainer = (LinearLayout) rootView.findViewById(R.id.containerUploadImage);

        // upload container
        previewImage = (ImageView) rootView.findViewById(R.id.imgImage);
        tagSpinner = (Spinner) rootView.findViewById(R.id.spinnerTag);

        // chooser
        galleryText = (TextView) rootView.findViewById(R.id.txtGallery);
        takePhotoText = (TextView) rootView.findViewById(R.id.txtTakePhoto);
        cancelText = (TextView) rootView.findViewById(R.id.txtCancel);

        chooserContainer = (ConstraintLayout) rootView.findViewById(R.id.containerSetupChooser);

        // view
        viewImage = (ImageView) rootView.findViewById(R.id.imgViewImage);
        viewContainer = (ConstraintLayout) rootView.findViewById(R.id.containerViewImage);


        titleText = (TextView) rootView.findViewById(R.id.txtTitle);
        titleText.setText("ADD IMAGE");

        // getArguments() is read with no null check, so the fragment has to be created with an
        // arguments bundle.
        Bundle bundle = getArguments();
        // Missing arguments give mode 0 and position 0. In mode 2, position must be a valid index
        // into DashboardData.getOfficialReceipts().
        mode = bundle.getInt("isAddEditOR", 0);
        position = bundle.getInt("orPosition", 0);
        Logger.log("print", "right");
    }

    /**
     * Sets up the screen in the order the code needs: inflate, bind views and arguments, attach
     * listeners, start the category request, then draw the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout._1fragment_reimbursement_add_image, container, false);
        // This must come before setListeners, loadCategories and updateList, since all three use
        // the activity or views it sets.
        bindViews();
        setListeners();

        // The request is asynchronous, so the spinner fills some time after the view has been
        // returned.
        loadCategories();

        // Shows the attachments already in DashboardData straight away, without waiting for the
        // categories.
        updateList();
        return rootView;
    }
}
