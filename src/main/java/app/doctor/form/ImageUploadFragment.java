/*
 * Shows the images stored for one visit record and lets the user add more, either one photo from
 * the camera or up to five from a multi-pick album. onCreateView binds the views, loads the
 * ContactRecord whose contactName equals the "visit_id" argument, lists the Order rows saved for
 * it, and then fills the tag spinner. The later steps read consultation and realm, so this order
 * matters. A picked or captured image is decoded, scaled down when wider than 1280 pixels,
 * Base64-encoded and written as a new Order row carrying the chosen tag, and the list is rebuilt
 * once the user dismisses the confirmation dialog. Permission checks follow one path on Android 13
 * and later and another on earlier versions.
 */
package app.doctor.form;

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

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.ContactRecord;
import app.data.LabeledCount;
import app.data.Order;

import app.util.AppFolder;
import app.util.BitmapUtils;
import app.util.AppUtils;
import app.util.Checkable;

import app.config.AppState;

import logging.Logger;

import io.realm.Realm;
import io.realm.RealmResults;

import model.ImageListItem;

import app.adapters2.NoteImageAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.adapter.image.impl.PicassoAdapter;

/**
 * The fields below form shared state across the callbacks. bindViews, loadConsultation and
 * setupTagSpinner fill them, and the click, permission and activity-result callbacks read them
 * later.
 */
public class ImageUploadFragment extends Fragment implements View.OnClickListener, Checkable{

    /**
     * Taken from getActivity in bindViews. Nearly every other method uses it, so bindViews must
     * run before them.
     */
    private DashboardActivity activity;
    private View rootView;
    /**
     * The tag id that matches the spinner's current position, copied from tagIds by the selection
     * listener. It stays at its default 0 until that listener runs.
     */
    private int selectedTagId;
    /**
     * The request codes passed to startActivityForResult and the album launcher. onActivityResult
     * uses them to tell which screen returned.
     */
    private final int requestCamera = 2;
    private final int requestGallery = 1;
    private final int requestMultiple = 3;
    /**
     * The bitmap decoded from the camera's output file. It may be replaced by a sampled decode
     * before its orientation is checked.
     */
    private Bitmap cameraBitmap;
    private Bitmap selectedBitmap;
    /**
     * The last Base64 string produced. Each save path also receives the string directly as an
     * argument.
     */
    private String encodedImage = "";

    private ContactRecord consultation;
    private ArrayList<ImageListItem> visitImages;
    /**
     * A live Realm result for the visit's Order rows. It is re-queried each time loadVisitImages
     * runs.
     */
    private RealmResults<Order> visitRecords;
    private RealmResults<LabeledCount> tagResults;

    private ImageView backButton;
    private RecyclerView imageRecyclerView;
    private LinearLayout noRecordsContainer;
    private LinearLayout uploadImageContainer;
    private TextView titleText;

    private Spinner tagSpinner;

    private TextView galleryButton;
    private TextView takePhotoButton;
    private TextView cancelButton;
    private ConstraintLayout setupChooserContainer;

    private ImageView previewImage;
    private ConstraintLayout previewContainer;

    /**
     * The file path shared between steps. createImageFile sets it before the camera starts, and
     * the camera result reads it back. The gallery branch overwrites it with the path from the
     * media store.
     */
    private String photoPath;
    /**
     * Opened in loadConsultation and used by every later query and write, so it must exist before
     * loadVisitImages and setupTagSpinner run.
     */
    private Realm realm;
    /**
     * These parallel lists line up index by index: tagNames.get(i) is the label at spinner
     * position i, and tagIds.get(i) is its id. Both are appended together in setupTagSpinner to
     * keep them aligned.
     */
    private ArrayList<String> tagNames = new ArrayList<>();
    private ArrayList<Integer> tagIds = new ArrayList<>();

    /**
     * Stays null until the multi-pick album returns. saveImage checks whether it is empty before
     * writing anything.
     */
    private ArrayList<Uri> selectedImageUris;

    /**
     * registerForActivityResult must be called before the fragment reaches the created state.
     * Calling it from the constructor meets that, and it also allows the launcher field to be
     * final.
     */
    public ImageUploadFragment(){
        permissionLauncher = this.registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions(),
                new androidx.activity.result.ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        // The results are only walked through; nothing is done with them.
                        Iterator<Boolean> iterator = result.values().iterator();
                        while (iterator.hasNext() && iterator.next()) {
                        }
                    }
                });
    }

    /**
     * Rotates by degrees with filtering, and createBitmap fits the result to the new bounds, so
     * a 4000x3000 shot turned 90 becomes 3000x4000. The rotated copy replaces selectedBitmap and
     * is saved at once.
     */
    private void rotateAndSave(Bitmap bitmap, Float degrees){
        Matrix matrixMain = new Matrix();
        matrixMain.postRotate(degrees);
        Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrixMain, true);
        selectedBitmap = newbitmap;
        encodedImage = AppUtils.encodeBitmapBase64(selectedBitmap);
        saveSingleImage(encodedImage);
    }

    /**
     * Only acts on Android 13 and later, and onClick calls it only there. If both
     * READ_MEDIA_IMAGES and CAMERA are already held, the chooser opens at once. Otherwise only the
     * missing permissions are requested. A confirmation dialog comes first when the system reports
     * that any of them needs a rationale.
     */
    private void requestMediaPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            final String[] permissions = {
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.CAMERA
            };
            List<String> deniedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(activity,permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            if (deniedPermissions.isEmpty()) {
                // All permissions are already granted.
                setupChooserContainer.setVisibility(View.VISIBLE);
            } else {
                // Passing a zero-length array lets toArray allocate one sized to the list. For
                // example, if only CAMERA is missing, a one-element array is requested.
                final String[] requestedPermissions = deniedPermissions.toArray(new String[0]);
                boolean shouldShowRationale = false;
                for (String permission : requestedPermissions) {
                    // The system returns true here after an earlier denial that did not select
                    // "don't ask again". A single such permission is enough to show the dialog for
                    // the whole set.
                    if (shouldShowRequestPermissionRationale(permission)) {
                        shouldShowRationale = true;
                        break;
                    }
                }
                // The dialog cannot be cancelled, so the user must choose. "NO" only closes it,
                // leaving the chooser hidden and no request made.
                if (shouldShowRationale) {
                    new AlertDialog.Builder(activity)
                            .setMessage("Please allow all permissions")
                            .setCancelable(false)
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    permissionLauncher.launch(requestedPermissions);
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    permissionLauncher.launch(requestedPermissions);
                }
            }
        }
    }

    /**
     * Assigned once in the constructor and launched from requestMediaPermissions. Its callback
     * receives a map from permission name to whether it was granted.
     */
    private final androidx.activity.result.ActivityResultLauncher<String[]> permissionLauncher;

    /**
     * The file name is a second-precision timestamp plus the random digits that createTempFile
     * adds, so two shots in the same second still get different files. The absolute path is stored
     * in photoPath as a side effect, and the camera result depends on it. An IOException is thrown
     * if the app folder cannot be written.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = AppFolder.getAppFolder();
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Broadcasts a file URI built from photoPath, so photoPath must already be set when this runs.
     */
    private void notifyMediaScanner() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(photoPath);
        Uri contentUri = Uri.fromFile(f);
        intent.setData(contentUri);
        activity.sendBroadcast(intent);
    }

    /**
     * On Android 13 and later the album opens without a further check, since
     * requestMediaPermissions has already run. On earlier versions CAMERA, READ_EXTERNAL_STORAGE
     * and WRITE_EXTERNAL_STORAGE must all be granted. If any is missing, all three are requested
     * through the activity with code 111, and the user has to tap Gallery again after granting.
     */
    private void requestGalleryPermissions(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            setupChooserContainer.setVisibility(View.GONE);
            // The album allows at most five images and sends its result to onActivityResult under
            // requestMultiple. Hiding the chooser first means it is already closed when the album
            // returns.
            FishBun.with(this).setImageAdapter(new PicassoAdapter()).setMaxCount(5)
                    .textOnImagesSelectionLimitReached("You can only upload a minimum of 5 images. You can add more images by creating another upload.")
                    .setActionBarColor(Color.parseColor("#c12422"), Color.parseColor("#c12422"), false)
                    .startAlbumWithOnActivityResult(requestMultiple);
        }else {
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                setupChooserContainer.setVisibility(View.GONE);
                FishBun.with(this).setImageAdapter(new PicassoAdapter()).setMaxCount(5)
                        .textOnImagesSelectionLimitReached("You can only upload a minimum of 5 images. You can add more images by creating another upload.")
                        .setActionBarColor(Color.parseColor("#c12422"), Color.parseColor("#c12422"), false)
                        .startAlbumWithOnActivityResult(requestMultiple);
            } else {
                try {
                    // The request goes through ActivityCompat on the host activity, so the result
                    // is delivered to the activity, not to this fragment.
                    androidx.core.app.ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            111);
                } catch (Exception ex) {
                    // This dialog appears only when requestPermissions throws and all three
                    // permissions read as denied. Its OK button just closes it.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                            && androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                            && androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder
                                .setMessage("Can't access storage and camera because the permission was denied.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        }
    }

    /**
     * The camera writes its picture to a file created in advance rather than returning a thumbnail
     * in the result intent. Because of this, onActivityResult reads the image from photoPath. On
     * earlier versions the same three permissions checked for the gallery are required first.
     */
    private void openCamera(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            Uri photoURI = null;
            Intent pictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no installed app handles image capture. In that
            // case nothing happens and no file is created.
            if (pictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                try {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        photoURI = Uri.fromFile(createImageFile());
                    } else {
                        // FileProvider turns the file into a content URI that the camera app is
                        // allowed to write to. The authority string must match a provider declared
                        // by the app.
                        photoURI = androidx.core.content.FileProvider.getUriForFile(activity, "ph.com.caldevio.generalimobilekit.provider", createImageFile());
                    }
                } catch (Exception ex) {
                    AppUtils.showAlert("EXCEPTION: "+ex.getLocalizedMessage(), activity);
                }
                // photoURI stays null when createImageFile threw, which has already been reported
                // in an alert. In that case the camera is not started.
                if (photoURI != null) {
                    pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    this.startActivityForResult(pictureIntent,
                            requestCamera);
                    // photoPath was set by createImageFile. The broadcast fires while that file
                    // is still empty.
                    notifyMediaScanner();
                }
            }
        }else {
            // This branch hides the chooser before launching, and then follows the same steps as
            // the Android 13 branch above.
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                setupChooserContainer.setVisibility(View.GONE);
                Uri photoURI = null;
                Intent pictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                if (pictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    try {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                            photoURI = Uri.fromFile(createImageFile());
                        } else {
                            photoURI = androidx.core.content.FileProvider.getUriForFile(activity, "ph.com.caldevio.generalimobilekit.provider", createImageFile());
                        }
                    } catch (Exception ex) {
                        AppUtils.showAlert("EXCEPTION: "+ex.getLocalizedMessage(), activity);
                    }
                    if (photoURI != null) {
                        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        this.startActivityForResult(pictureIntent,
                                requestCamera);
                        notifyMediaScanner();
                    }
                }
            } else {
                try {
                    // The request goes through the activity with code 111, as in the gallery path,
                    // so the user taps Take Photo again once permissions are granted.
                    androidx.core.app.ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            111);
                } catch (Exception ex) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                            && androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                            && androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder
                                .setMessage("Can't access storage and camera because the permission was denied.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        }
    }

    /**
     * Performs the same navigation as the back button: it forwards the "isviewimages" argument (0
     * when absent) and the visit's consult code to activity.showFragment, and then reports true.
     * The fragment must have arguments, and consultation must be loaded.
     */
    @Override
    public boolean isChecked() {
        Bundle data = getArguments();
        int isviewimages = data.getInt("isviewimages");
        Bundle imagePaths = new Bundle();
        imagePaths.putInt("isviewimages", isviewimages);
        imagePaths.putString("visit_id", consultation.getConsultCode());
        Logger.log("print", "returncode: "+isviewimages);
        activity.showFragment(46, imagePaths);
        return true;
    }

    /**
     * Used by the multi-pick path, once per image. Each call writes one Order row in its own
     * transaction. imageString is the Base64 image, and isFinal controls whether the loader is
     * hidden and the result dialog shown. Nothing is written when selectedImageUris is empty.
     */
    public void saveImage(String imageString, boolean isFinal){
        if(selectedImageUris.isEmpty()){
            AppUtils.showAlert("Kindly specify image.", activity);
        }else {
            activity.showLoading();
            // A fresh random UUID as the name means insertOrUpdate always adds a new row and never
            // replaces an earlier image.
            UUID imageID = UUID.randomUUID();
            String imageUID = imageID.toString();
            String consultID = consultation.getConsultCode();
            // An empty quantity string is stored as 0. For example, "3" becomes 3 and "" becomes
            // 0.
            int orderQuantity = consultation.getQuantity().isEmpty() ? 0 : Integer.parseInt(consultation.getQuantity());

            boolean saved = false;
            try {
                // executeTransaction runs synchronously on this thread and commits at the end. If
                // the body throws, Realm cancels the transaction and rethrows, so saved stays
                // false and the catch below logs the error.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm bgRealm) {
                        Order order = new Order();
                        order.setName(imageUID);
                        order.setQuantity(orderQuantity);
                        order.setPhone("");
                        // address, price and shipped are the three fields that loadVisitImages
                        // filters on. They hold the consult code, the member code and false, which
                        // makes the new row appear in this visit's list.
                        order.setAddress(consultID);
                        order.setPrice(AppState.profile.memberCode);
                        // status holds the visible tag label and amount holds its id from
                        // selectedTagId, so both name and id of the tag travel with the image.
                        order.setStatus(tagSpinner.getSelectedItem().toString());
                        order.setComment(imageString);
                        order.setAmount(selectedTagId);
                        order.setPlacedAt(Calendar.getInstance().getTime());
                        order.setShipped(false);
                        order.setPaid(false);

                        bgRealm.insertOrUpdate(order);
                    }
                });
                saved = true;
            } catch (Exception exception) {
                Logger.log("print", "Insert image to realm: " + exception);
            } finally {
                // showLoading runs once per image, but the loader is hidden only on the final
                // call, so it stays up across a batch. This block runs after both success and a
                // logged failure, and its message tells which.
                if (isFinal) {
                    activity.hideLoading();
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder
                            .setCancelable(false);
                    builder
                            .setMessage(saved ? "Your image has been successfully uploaded." : "Unable to upload your image. Please try again.");
                    builder
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The list is rebuilt only after the user presses OK, so a
                                    // newly saved image appears behind the dialog once it is
                                    // dismissed.
                                    loadVisitImages();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }

    /**
     * Used by the camera path for one image. The row layout is the same as in saveImage, but the
     * loader is always hidden and the result dialog always shown, because there is no batch to
     * wait for.
     */
    public void saveSingleImage(String imageString){
        activity.showLoading();
        UUID imageID = UUID.randomUUID();
        String imageUID = imageID.toString();
        String consultID = consultation.getConsultCode();
        // Applies the same empty-to-zero rule as saveImage: "" becomes 0, "2" becomes 2.
        int orderQuantity = consultation.getQuantity().isEmpty()?0:Integer.parseInt(consultation.getQuantity());

        boolean saved = false;
        try {
            // Synchronous like the batch save: a failure inside the body cancels the write and
            // reaches the catch, which leaves saved false so the dialog reports the failure.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm bgRealm) {
                    Order order = new Order();
                    order.setName(imageUID);
                    order.setQuantity(orderQuantity);
                    order.setPhone("");
                    order.setAddress(consultID);
                    order.setPrice(AppState.profile.memberCode);
                    order.setStatus(tagSpinner.getSelectedItem().toString());
                    order.setComment(imageString);
                    order.setAmount(selectedTagId);
                    order.setPlacedAt(Calendar.getInstance().getTime());
                    order.setShipped(false);
                    order.setPaid(false);

                    bgRealm.insertOrUpdate(order);
                }
            });
            saved = true;
        }catch (Exception exception){
            Logger.log("print", "Insert image to realm: "+exception);
        }finally {
            activity.hideLoading();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder
                    .setCancelable(false);
            builder
                    .setMessage(saved ? "Your image has been successfully uploaded." : "Unable to upload your image. Please try again.");
            builder
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadVisitImages();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Loads every LabeledCount row into the two parallel lists and shows the names in the spinner.
     * The selection listener then maps the chosen position back to an id. When a "category"
     * argument is given, the spinner is preset to that label and locked, so every upload from this
     * screen carries that tag.
     */
    public void setupTagSpinner(){
        tagResults = realm.where(LabeledCount.class).findAll();
        for(LabeledCount tag : tagResults){
            tagNames.add(tag.getName());
            tagIds.add(tag.getId());
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_simple_item, tagNames);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        tagSpinner.setAdapter(spinnerAdapter);
        tagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A position is used as an index into tagIds, which lines up with tagNames. The
                // guard keeps negative positions from reaching get().
                if(position>=0){
                    selectedTagId = tagIds.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if(getArguments().getString("category")!=null){
            // getPosition matches the label with equals, so the category argument must spell the
            // tag exactly as it is stored.
            tagSpinner.setSelection(spinnerAdapter.getPosition(getArguments().getString("category")));
            tagSpinner.setEnabled(false);
        }
    }

    /**
     * Queries the Order rows whose address is this visit's consult code, whose price is the
     * current member code and whose shipped flag is false. Each row is wrapped in an
     * ImageListItem, and a new adapter is built on every call, so a reload after saving shows the
     * latest rows.
     */
    public void loadVisitImages(){
        visitRecords = realm.where(Order.class)
                .equalTo("address", consultation.getConsultCode())
                .equalTo("price", AppState.profile.memberCode)
                .equalTo("shipped", false).findAll();
        visitImages = new ArrayList<>();
        for(Order order : visitRecords){
            ImageListItem imageItem = new ImageListItem(order);
            visitImages.add(imageItem);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        // With a "category" argument, only items whose category matches ignoring case are shown.
        // For example, "Lab" keeps items tagged "LAB" or "lab" and drops all others.
        if(getArguments().getString("category") != null){
            String orderCategory = getArguments().getString("category");
            ArrayList<ImageListItem> newVisitImages = new ArrayList<>();
                for (int i = 0; i < visitImages.size(); i++) {
                    if (visitImages.get(i).getCategory().equalsIgnoreCase(orderCategory)) {
                        newVisitImages.add(visitImages.get(i));
                    }
                }
            NoteImageAdapter newAdapter = new NoteImageAdapter(newVisitImages, this, activity);
            imageRecyclerView.setHasFixedSize(true);
            imageRecyclerView.setLayoutManager(layoutManager);
            imageRecyclerView.setAdapter(newAdapter);
            // The empty-state container is shown only when the filtered list has no items. It is
            // hidden as soon as one item is present.
            if(newVisitImages.size()!=0){
                noRecordsContainer.setVisibility(View.GONE);
            }else{
                noRecordsContainer.setVisibility(View.VISIBLE);
            }
        }else {
            NoteImageAdapter adapter = new NoteImageAdapter(visitImages, this, activity);
            imageRecyclerView.setHasFixedSize(true);
            imageRecyclerView.setLayoutManager(layoutManager);
            imageRecyclerView.setAdapter(adapter);
            // The same empty-state rule applies here to the unfiltered list.
            if(visitImages.size()!=0){
                noRecordsContainer.setVisibility(View.GONE);
            }else{
                noRecordsContainer.setVisibility(View.VISIBLE);
            }
        }

        imageRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Every listener is this fragment, so all taps are routed through onClick by view id.
     */
    protected void setClickListeners(){
        backButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        uploadImageContainer.setOnClickListener(this);
        previewContainer.setOnClickListener(this);
    }

    /**
     * Opens the default Realm instance that the rest of the fragment uses. findFirst returns null
     * when no ContactRecord has the given "visit_id" as its contactName, and the later calls read
     * consultation without checking for that.
     */
    public void loadConsultation(){
        realm = Realm.getDefaultInstance();
        consultation = realm.where(ContactRecord.class)
                .equalTo("contactName", getArguments().getString("visit_id")).findFirst();
    }

    /**
     * The cast requires the host to be a DashboardActivity, and throws otherwise. rootView must
     * already be inflated, because every lookup is made in it.
     */
    protected void bindViews(){
        activity = (DashboardActivity) getActivity();
        backButton = rootView.findViewById(R.id.imgBack);
        imageRecyclerView = rootView.findViewById(R.id.recyclerView);
        noRecordsContainer = rootView.findViewById(R.id.containerNoRecords);
        uploadImageContainer = rootView.findViewById(R.id.containerUploadImage);
        tagSpinner = rootView.findViewById(R.id.spinnerTag);
        galleryButton = rootView.findViewById(R.id.txtGallery);
        takePhotoButton = rootView.findViewById(R.id.txtTakePhoto);
        cancelButton = rootView.findViewById(R.id.txtCancel);
        setupChooserContainer = rootView.findViewById(R.id.containerSetupChooser);
        previewImage = rootView.findViewById(R.id.imgViewImage);
        previewContainer = rootView.findViewById(R.id.containerViewImage);
        titleText = rootView.findViewById(R.id.txtTitle);

        titleText.setText("DOCTORS JOURNAL");
    }

    @Override
    public void onClick(View view){
        // Dispatches taps by view id. The upload area opens the chooser, the chooser buttons start
        // the gallery or the camera, Cancel closes the chooser, and tapping the preview hides it.
        switch (view.getId()){
            case R.id.imgBack:
                Bundle data = getArguments();
                int isviewimages = data.getInt("isviewimages");
                Bundle imagePaths = new Bundle();
                imagePaths.putInt("isviewimages", isviewimages);
                imagePaths.putString("visit_id", consultation.getConsultCode());
                Logger.log("print", "returncode: "+isviewimages);
                activity.showFragment(46, imagePaths);
                break;
            case R.id.containerUploadImage:
                // On Android 13 and later the chooser opens only after media and camera
                // permissions are held. Earlier versions open it at once and check permissions
                // when a source is picked.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    requestMediaPermissions();
                }else {
                    setupChooserContainer.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.txtGallery:
                requestGalleryPermissions();
                break;
            case R.id.txtTakePhoto:
                openCamera();
                break;
            case R.id.txtCancel:
                setupChooserContainer.setVisibility(View.GONE);
                break;
            case R.id.containerViewImage:
                previewContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled camera or album leaves everything unchanged. The
     * camera branch saves by itself. The requestMultiple block is a separate if, but the request
     * codes differ, so at most one branch runs for a given result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == requestGallery){
                // The picked URI is turned into a file path by reading the media store's DATA
                // column from the first row of the query.
                Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = activity.getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                photoPath = cursor.getString(columnIndex);
                cursor.close();
                selectedBitmap = BitmapFactory.decodeFile(photoPath);
                if (selectedBitmap == null) {
                    AppUtils.showAlert("Unable to load the selected image.", activity);
                    return;
                }
                int width = selectedBitmap.getWidth();
                // Scaling keeps the aspect ratio, so a 4000x3000 image becomes 600x450. Images 1280
                // wide or less keep their size.
                if(width>1280){
                    selectedBitmap = BitmapUtils.scaleToWidth(selectedBitmap, 600);
                }
                encodedImage = AppUtils.encodeBitmapBase64(selectedBitmap);
            }else if(requestCode == requestCamera){
                // Decoding the full file first gives the real width. Only photos wider than 1280
                // are decoded again through AppUtils.decodeSampledBitmap with 600 by 600.
                cameraBitmap = BitmapFactory.decodeFile(photoPath);
                int width = cameraBitmap.getWidth();
                if(width>1280){
                    cameraBitmap = AppUtils.decodeSampledBitmap(photoPath, 600,600);
                }
                // BitmapFactory does not apply the EXIF orientation tag, so it is read from the
                // file here. A rotated photo is turned by 90, 180 or 270 degrees before saving.
                // Normal and untagged photos are saved as they are.
                try {
                    ExifInterface ei = new ExifInterface(photoPath);
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            Logger.log("TEST IMAGE", "1");
                            rotateAndSave(cameraBitmap, 90f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            Logger.log("TEST IMAGE", "2");
                            rotateAndSave(cameraBitmap, 180f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            Logger.log("TEST IMAGE", "3");
                            rotateAndSave(cameraBitmap, 270f);
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                            Logger.log("TEST IMAGE", "4");
                            encodedImage = AppUtils.encodeBitmapBase64(cameraBitmap);
                            saveSingleImage(encodedImage);
                            break;
                        default:
                            Logger.log("TEST IMAGE", "5");
                            encodedImage = AppUtils.encodeBitmapBase64(cameraBitmap);
                            saveSingleImage(encodedImage);
                            break;
                    }
                } catch (IOException e) {
                    Logger.log("print", "Error on DashboardActivity" + e.toString());
                }
            }

            if(requestCode == requestMultiple){
                // "intent_path" is the extra key under which the album returns the chosen image
                // URIs, in the order they were picked.
                selectedImageUris = data.getParcelableArrayListExtra("intent_path");
                Logger.log("print", "image size: "+selectedImageUris.size());
                // Each image is saved separately, and only the last call passes true. For example,
                // with three images the calls pass false, false and then true, so one dialog
                // appears after all three writes.
                for(int i = 0; i<selectedImageUris.size(); i++){
                    Logger.log("print", "image size: "+selectedImageUris.size());
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), selectedImageUris.get(i));
                        Logger.log("print", selectedImageUris.get(i).toString());
                        // A file that does not decode as an image gives null and is told of like
                        // one that cannot be read.
                        if (bitmap == null) {
                            throw new IOException("Not an image: " + selectedImageUris.get(i));
                        }
                        // This uses the same 1280-width rule as the camera path, scaling to 600
                        // wide and keeping the aspect ratio. For example, 1920x1080 becomes 600x337.
                        if(bitmap.getWidth()>1280) {
                            bitmap = BitmapUtils.scaleToWidth(bitmap, 600);
                        }
                        // The scaled bitmap is encoded to Base64, and this string is what the
                        // Order row stores as its comment.
                        String imageString = AppUtils.encodeBitmapBase64(bitmap);
                        // Only the last image shows the confirmation dialog.
                        if (i != (selectedImageUris.size()-1)) {
                            saveImage(imageString, false);
                        } else {
                            saveImage(imageString, true);
                        }
                    }catch (IOException exception){
                        // The failure is logged and shown in an alert, and the loop goes on with
                        // the remaining images.
                        Logger.log("print", "ERROR GET IMAGES0: " + exception.getMessage());
                        AppUtils.showAlert("Unable to load the selected image.", activity);
                        // The last image's save would have taken the loader down and reloaded
                        // the list.
                        if (i == (selectedImageUris.size()-1)) {
                            activity.hideLoading();
                            loadVisitImages();
                        }
                    }
                }
            }

        }
    }

    /**
     * Fills the full-screen preview and shows it. A tap on the preview container hides it again
     * through onClick.
     */
    public void showPreview(Bitmap bitmap){
        previewImage.setImageBitmap(bitmap);
        previewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // The view is inflated without attaching it to the parent, because the fragment manager
        // attaches the returned view itself.
        rootView = inflater.inflate(R.layout._1fragment_loa_request_add_image, viewGroup, false);

        // The order is required. Views and activity must be bound before listeners are set, and
        // realm and consultation must be loaded before the list query. setupTagSpinner also needs
        // realm.
        bindViews();
        setClickListeners();
        loadConsultation();
        loadVisitImages();
        setupTagSpinner();

        return rootView;
    }
}
