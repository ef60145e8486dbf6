/*
 * Provides a form for creating or editing a doctor record that is stored as a Realm Product, with
 * an optional profile photo from the camera or the gallery. onCreateView binds the views and opens
 * the default Realm, then wires the clicks, then loadDoctorDetails reads the fragment arguments
 * and, when a stored record matches the given sku, fills the form and keeps that managed object in
 * doctor. Tapping the photo shows a picker sheet. Results come back through onActivityResult,
 * which decodes, shrinks and rotates the image by its EXIF orientation and keeps it as a Base64
 * string in encodedImage. saveDoctor checks the required fields, then inserts a new record when
 * doctor is null or updates the managed one, and returns to one of two screens chosen by
 * fromDoctorDashboard.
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
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedImageView;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import app.data.Product;
import app.config.AppState;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.Checkable;
import app.util.Modes;
import logging.Logger;
import androidx.core.content.PermissionChecker;
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

/**
 * Every registered tap goes through the single onClick below, and isChecked lets the hosting code
 * ask the fragment to leave the form.
 */
public class DoctorFormFragment extends Fragment implements View.OnClickListener, Checkable {

    private ImageView backButton;
    private RoundedImageView profileImage;
    private TextView saveText;
    private TextView countText;
    private ConstraintLayout uploadPicContainer;
    private TextView galleryText;
    private TextView takePhotoText;
    private TextView cancelText;
    private EditText feeInput;
    private EditText doctorNameInput;
    private EditText hospitalInput;
    private EditText specializationInput;
    private EditText scheduleInput;
    private EditText contactInput;
    private EditText secretaryInput;
    private EditText notesInput;
    private Realm realm;
    /**
     * Base64 form of the current photo, stored as the record's tag on save. The empty string means
     * no photo, which onClick tests to decide whether the sheet offers "Delete".
     */
    private String encodedImage = "";
    /**
     * Working bitmaps for the two photo sources. rotateBitmap always writes its result to
     * galleryBitmap, whichever source it was given.
     */
    private Bitmap cameraBitmap, galleryBitmap;
    private DashboardActivity activity;
    /**
     * Shared between the capture and result steps: createImageFile sets it before the camera
     * starts, and onActivityResult reads it for both the gallery path and the camera file.
     */
    private String imagePath;
    /**
     * The sku passed in the arguments. An empty value means a new record.
     */
    private String doctorDetails;
    /**
     * Managed Realm object being edited, or null when saveDoctor should insert a new record.
     */
    private Product doctor;
    /**
     * Only affects the create path of saveDoctor: when true, a success dialog must be dismissed
     * before navigating back.
     */
    private Boolean isCreate = false;
    private View rootView;
    /**
     * Picks the screen to return to: 42 when true, otherwise 43, in every exit path of this form.
     */
    private Boolean fromDoctorDashboard = false;
    /**
     * Request code passed to ActivityCompat.requestPermissions by the pre-API-33 gallery and
     * camera paths.
     */
    public final int permissionRequestCode = 111;

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created. checkPermissions launches it with only the permissions that
     * are still missing.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new RequestMultiplePermissions(), grants -> {
        Iterator<Boolean> iterator = grants.values().iterator();
        while (iterator.hasNext() && iterator.next()) {
        }
    });

    /**
     * Builds a rotated copy through a Matrix, so width and height swap for 90 or 270 degrees
     * (320x240 turned 90 becomes 240x320). The copy is encoded and passed to setProfileImage,
     * which also stores the string and hides the sheet.
     */
    private void rotateBitmap(Bitmap bitmap, Float orientation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);

        galleryBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        encodedImage = BitmapUtils.encodeToBase64(galleryBitmap);
        this.setProfileImage(encodedImage);
    }

    /**
     * Acts only on API 33 and above. The picker sheet opens only when both permissions are
     * already granted. Otherwise the missing ones are requested, the method returns, and the user
     * must tap the photo again.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] PERMISSIONS = {
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.CAMERA
            };

            // Collects only the permissions not yet granted, so an already granted one is never
            // requested again.
            List<String> deniedPermissions = new ArrayList<>();
            for (String permission : PERMISSIONS) {
                if (PermissionChecker.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }

            if (!deniedPermissions.isEmpty()) {
                // The array is final in effect, which lets the dialog's YES listener below launch
                // the same list later.
                String[] toRequest = deniedPermissions.toArray(new String[0]);

                // Show a rationale dialog first if any permission needs one
                boolean permanentlyDenied = false;
                // The flag becomes true as soon as the system says any missing permission needs a
                // rationale. In that case an explanation dialog is shown before asking.
                for (String perm : toRequest) {
                    if (shouldShowRequestPermissionRationale(perm)) {
                        permanentlyDenied = true;
                        break;
                    }
                }

                if (permanentlyDenied) {
                    new AlertDialog.Builder(activity)
                            .setMessage("Please allow all permissions")
                            .setCancelable(false)
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // YES re-requests exactly the missing permissions. NO only
                                    // closes the dialog, leaving the sheet hidden.
                                    permissionLauncher.launch(toRequest);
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
                    permissionLauncher.launch(toRequest);
                }
                // Returning here keeps the picker sheet hidden until a later tap finds both
                // permissions granted.
                return;
            }
            // Reached only when nothing is missing, so gallery and camera can start without
            // further checks on this API level.
            this.uploadPicContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates an empty, uniquely named JPEG in the public Pictures folder, to receive the camera
     * output. createTempFile adds a random part between the timestamped prefix and ".jpg". Any
     * IOException goes to the caller.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Side effect the camera result depends on: onActivityResult decodes whatever file this
        // path names.
        imagePath = image.getAbsolutePath();
        Logger.info("INFO", "Image file :" + imagePath);
        return image;
    }

    /**
     * Broadcasts the file at imagePath to the media scanner, so the captured photo shows up in the
     * device gallery. It relies on imagePath still holding the capture file.
     */
    private void notifyMediaScanner() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        File file = new File(imagePath);
        Uri contentUri = Uri.fromFile(file);

        mediaScanIntent.setData(contentUri);
        activity.sendBroadcast(mediaScanIntent);
    }

    /**
     * Starts the system image picker with request code MODE_ONE. On API 33 and above no check is
     * made here, because checkPermissions already gated the sheet that leads here.
     */
    private void openGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), Modes.MODE_ONE);
        } else {
            // Below API 33 all three permissions must be granted. Otherwise the request is made
            // and the method ends without opening the picker, so the user taps Gallery again after
            // granting.
            if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");

                this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), Modes.MODE_ONE);
            } else {
                try {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                } catch (Exception e) {
                    // Only if the request itself throws is the denial dialog shown, and only when
                    // all three permissions are denied. Its Ok button just closes it.
                    if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                            && PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                            && PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("Can't access storage and camera because the permission was denied.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", (DialogInterface.OnClickListener) (dialog, which) -> {

                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        }
    }

    /**
     * Launches a camera app with request code MODE_TWO, writing the full-size photo to a file made
     * by createImageFile. Nothing happens when no app can handle the capture intent.
     */
    private void openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                File file = null;
                Uri uri = null;
                try {
                    file = createImageFile();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The authority must equal the package name plus ".provider" to match a
                        // declared FileProvider. A content URI is used because file URIs handed to
                        // other apps are rejected on API 24 and above.
                        uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", createImageFile());
                    }
                } catch (IOException e) {
                    Logger.info("INFO", "Create image error: " + e);
                }
                // A failed file creation is only logged, and the camera is not started.
                if (file != null) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    }
                    // The result returns to onActivityResult with MODE_TWO. The photo is then read
                    // from disk through imagePath, not from the returned intent.
                    startActivityForResult(intent, Modes.MODE_TWO);
                } else {
                    Logger.info("INFO", "Photofile is  null");
                }
            }
        } else {
            // Same capture steps as above, but below API 33 CAMERA and both storage permissions
            // must all be granted first.
            if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    File file = null;
                    Uri uri = null;
                    try {
                        file = createImageFile();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", createImageFile());
                        }
                    } catch (IOException e) {
                        Logger.info("INFO", "Create image error: " + e);
                    }
                    if (file != null) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        }

                        startActivityForResult(intent, Modes.MODE_TWO);
                    } else {
                        Logger.info("INFO", "Photofile is  null");
                    }
                }
            } else {
                try {
                    // Requests the three permissions and returns without starting the camera. The
                    // user must tap Take Photo again after granting.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                } catch (Exception e) {
                    if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                            && PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                            && PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("Can't access storage and camera because the permission was denied.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", (DialogInterface.OnClickListener) (dialog, which) -> {

                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        }
    }

    /**
     * Shows the decoded image as an oval with no placeholder background. It keeps the string as
     * the value saveDoctor will store and closes the picker sheet.
     */
    private void setProfileImage(String encodedImage) {
        this.profileImage.setImageBitmap(AppUtils.decodeBase64Bitmap(encodedImage));
        this.profileImage.setOval(true);
        this.profileImage.setBackground(null);
        this.encodedImage = encodedImage;
        this.uploadPicContainer.setVisibility(View.GONE);
    }

    /**
     * Navigates back the same way as the back button and always reports true.
     */
    @Override
    public boolean isChecked() {
        if (fromDoctorDashboard) {
            activity.openScreen(42, null);
        } else {
            activity.openScreen(43, null);
        }
        return true;
    }

    /**
     * Finds an existing record with the same name, specialization and hospital. It compares values
     * produced by the same encryptWithKey calls and keys that saveDoctor stores, so a match
     * requires identical output for identical input. The other fields are ignored.
     */
    public boolean doctorExists() {
        Product duplicate = Realm.getDefaultInstance()
                .where(Product.class)
                .equalTo("brand", AppUtils.encryptWithKey("doctorname", String.valueOf(this.doctorNameInput.getText())))
                .equalTo("description", AppUtils.encryptWithKey("specialization", String.valueOf(this.specializationInput.getText())))
                .equalTo("category", AppUtils.encryptWithKey("providername", String.valueOf(this.hospitalInput.getText())))
                .findFirst();

        // findFirst returns null when nothing matches, so any single match counts as a duplicate.
        return duplicate != null;
    }

    /**
     * One dispatcher for every tap, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgBack) {
            if (fromDoctorDashboard) {
                activity.openScreen(42, null);
            } else {
                activity.openScreen(43, null);
            }
        } else if (id == R.id.imgProfile) {
            // On API 33 and above the sheet opens only through checkPermissions after both
            // permissions are granted. Below that it opens at once, and permissions are checked
            // when an option is chosen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.checkPermissions();
            } else {
                this.uploadPicContainer.setVisibility(View.VISIBLE);
            }

            // With a photo present, the sheet's cancel option is relabelled "Delete", which the
            // txtCancel branch below tests.
            if (!this.encodedImage.trim().isEmpty()) {
                this.cancelText.setText("Delete");
            }
        } else if (id == R.id.containerUploadPic) {
            this.uploadPicContainer.setVisibility(View.GONE);
        } else if (id == R.id.txtCancel) {
            // In the "Delete" state this removes the photo and restores the square placeholder.
            // With encodedImage emptied, a later save stores no image.
            if (this.cancelText.getText().equals("Delete")) {
                this.profileImage.setImageBitmap(null);
                this.profileImage.setBackgroundResource(R.drawable.doctor_photo_placeholder);
                this.profileImage.setOval(false);
                this.encodedImage = "";
            }

            this.uploadPicContainer.setVisibility(View.GONE);
        } else if (id == R.id.txtGallery) {
            this.openGallery();
        } else if (id == R.id.txtTakePhoto) {
            this.openCamera();
        } else if (id == R.id.txtSave || id == R.id.txtSubmit || id == R.id.lblSubmit) {
            // The same save runs for any of the three save or submit ids.
            saveDoctor();
        }
    }

    /**
     * Handles the gallery (MODE_ONE) and camera (MODE_TWO) results. Cancelled or failed results
     * are ignored. Both paths decode from a file path, reduce large images, apply the EXIF
     * rotation and end in setProfileImage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Modes.MODE_ONE) { // Gallery
                Uri imageUri = data.getData();

                // Resolves the picked content URI to a file path through the DATA column, because
                // decoding and EXIF reading below both need a path.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor imageCursor = activity.getContentResolver().query(imageUri, filePathColumn, null, null, null);
                // Cleared first so a stale camera path is never decoded when the lookup finds
                // nothing.
                imagePath = null;
                if (imageCursor != null) {
                    int columnIndex = imageCursor.getColumnIndex(filePathColumn[0]);

                    // A path is taken only if the cursor has a row and the column exists.
                    // Otherwise imagePath stays null and the decode below yields null.
                    if (imageCursor.moveToFirst() && columnIndex >= 0) {
                        imagePath = imageCursor.getString(columnIndex);
                    }
                    imageCursor.close();
                }

                galleryBitmap = BitmapFactory.decodeFile(imagePath);
                // Covers both a missing path and an unreadable file: an alert is shown and the
                // current photo is kept.
                if (galleryBitmap == null) {
                    AppUtils.showAlert("Unable to load the selected image.", activity);
                    return;
                }
                // Only the width is checked, and the image is scaled to 320 wide keeping its
                // aspect ratio, e.g. 4000x3000 becomes 320x240. Resizing before
                // rotating keeps the rotation on the small bitmap.
                if (galleryBitmap.getWidth() > 1280) {
                    galleryBitmap = BitmapUtils.scaleToWidth(galleryBitmap, 320);
                }

                // Rotate bitmap when orientation is not 1
                ExifInterface ei = null;
                try {
                    ei = new ExifInterface(imagePath);
                    // Files without an orientation tag report ORIENTATION_UNDEFINED, which falls
                    // to the default branch and is encoded unrotated.
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                    // Only 90, 180 and 270 degree tags rotate. Mirrored or other orientations are
                    // encoded as they are.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateBitmap(galleryBitmap, 90F);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateBitmap(galleryBitmap, 270F);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateBitmap(galleryBitmap, 180F);
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                        default:
                            encodedImage = AppUtils.encodeBitmapBase64(galleryBitmap);
                            this.setProfileImage(this.encodedImage);
                            break;
                    }
                } catch (IOException e) {
                    Logger.error("print", "Error on DashboardActivity" + e.toString());
                }
            } else if (requestCode == Modes.MODE_TWO) {
                // Camera
                notifyMediaScanner();
                // imagePath still holds the file that createImageFile made before the camera
                // started.
                cameraBitmap = BitmapFactory.decodeFile(imagePath);
                // Unlike the gallery path, either dimension over 1280 triggers a second decode
                // from disk with a 320x320 target, through BitmapUtils.decodeSampledBitmap.
                if (cameraBitmap.getWidth() > 1280 || cameraBitmap.getHeight() > 1280) {
                    cameraBitmap = BitmapUtils.decodeSampledBitmap(imagePath, 320, 320);
                }

                ExifInterface ei = null;
                try {
                    ei = new ExifInterface(imagePath);
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    // Same orientation rules as the gallery branch. Rotated results end up in
                    // galleryBitmap through rotateBitmap.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateBitmap(cameraBitmap, 90F);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateBitmap(cameraBitmap, 270F);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateBitmap(cameraBitmap, 180F);
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                        default:
                            encodedImage = BitmapUtils.encodeToBase64(cameraBitmap);
                            this.setProfileImage(this.encodedImage);
                            break;
                    }
                } catch (IOException e) {
                    Logger.error("print", "Error on Profile" + e.toString());
                }
            }
        }
    }

    /**
     * Requires name, hospital and specialization, in that order, with one alert and a stop at the
     * first empty one. Then it inserts a new record when doctor is null and no duplicate exists,
     * or updates the loaded record in place. A failure shows an alert and keeps the form open.
     */
    public void saveDoctor() {
        if (this.doctorNameInput.getText().toString().isEmpty()) {
            AppUtils.showAlert("Kindly specify doctor's name.", activity);
            return;
        }

        if (this.hospitalInput.getText().toString().isEmpty()) {
            AppUtils.showAlert("Kindly specify hospital.", activity);
            return;
        }

        if (this.specializationInput.getText().toString().isEmpty()) {
            AppUtils.showAlert("Kindly specify doctor's specialization.", activity);
            return;
        }

        // doctor is null both for a new form and for an sku that matched no record, so both take
        // the insert path.
        if (this.doctor == null) {
            if (doctorExists()) {
                AppUtils.showAlert("Doctor information already exist.", activity);
            } else {
                // A fresh random sku keys the new record, so insertOrUpdate always inserts here.
                String sku = UUID.randomUUID().toString();
                boolean saved = false;
                try {
                        // Commas are stripped before parsing: "1,250.50" becomes 1250.5, and an
                        // empty field becomes 0. Text that still does not parse throws, so saved
                        // stays false and the failure alert appears.
                        double price = !this.feeInput.getText().toString().isEmpty() ? Double.parseDouble(feeInput.getText().toString().replace(",", "")) : 0;

                        // Runs synchronously on this fragment's Realm. Any exception thrown inside
                        // is rethrown after the transaction is cancelled, so nothing is written.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                Product doctor = new Product();
                                doctor.setSku(sku);
                                // Product fields carry doctor data: stock holds the member code,
                                // brand the name, category the hospital, description the
                                // specialization, color the schedule, model the contact, size the
                                // secretary, barcode the notes, price the fee and tag the photo.
                                // loadDoctorDetails must read them back with the same keys.
                                doctor.setStock(AppState.profile.memberCode);
                                doctor.setLabel("");
                                doctor.setBrand(AppUtils.encryptWithKey("doctorname", String.valueOf(doctorNameInput.getText())));
                                doctor.setCategory(AppUtils.encryptWithKey("providername", String.valueOf(hospitalInput.getText())));
                                doctor.setDescription(AppUtils.encryptWithKey("specialization", String.valueOf(specializationInput.getText())));
                                // The schedule is the only text field stored without
                                // encryptWithKey, and loadDoctorDetails reads it back directly.
                                doctor.setColor(String.valueOf(scheduleInput.getText()));
                                doctor.setModel(AppUtils.encryptWithKey("contactno", String.valueOf(contactInput.getText())));
                                doctor.setSize(AppUtils.encryptWithKey("secretaryname", String.valueOf(secretaryInput.getText())));
                                doctor.setBarcode(AppUtils.encryptWithKey("remarks", notesInput.getText().toString()));
                                doctor.setPrice(price);
                                doctor.setTag(encodedImage);
                                // New records start with active and featured false. The edit path
                                // below sets featured to true.
                                doctor.setActive(false);
                                doctor.setFeatured(false);
                                // The creation time is set only on insert. Edits keep the original
                                // value.
                                doctor.setReleasedAt(Calendar.getInstance().getTime());
                                realm.insertOrUpdate(doctor);
                                Logger.info("INFO", "Insert doctor to realm success");
                            }
                        });
                        // Reached only if the transaction returned normally. The finally block
                        // uses the flag to choose between the failure alert and navigation.
                        saved = true;

                    } catch (Exception exception) {
                        Logger.info("INFO", "Insert doctor to realm error: " + exception.getMessage());
                    } finally {
                        if (!saved) {
                            AppUtils.showAlert("Unable to save doctor information.", activity);
                        } else if (isCreate) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setCancelable(false);
                            builder.setMessage("Doctor created successfully.");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (fromDoctorDashboard) {
                                        activity.openScreen(42, null);
                                    } else {
                                        activity.openScreen(43, null);
                                    }
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else {
                            if (fromDoctorDashboard) {
                                activity.openScreen(42, null);
                            } else {
                                activity.openScreen(43, null);
                            }
                        }
                    }
            }
        }
        else {
            // The edit path has no duplicate check, so an edit may match another record's name,
            // specialization and hospital.
            boolean saved = false;
            try {
                double price = !this.feeInput.getText().toString().isEmpty() ? Double.parseDouble(feeInput.getText().toString().replace(",", "")) : 0;

                // doctor is managed by this same Realm, so the setters inside the transaction are
                // saved on commit without insertOrUpdate. Sku, label and creation time are left as
                // they were.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        doctor.setStock(AppState.profile.memberCode);
                        doctor.setBrand(AppUtils.encryptWithKey("doctorname", String.valueOf(doctorNameInput.getText())));
                        doctor.setCategory(AppUtils.encryptWithKey("providername", String.valueOf(hospitalInput.getText())));
                        doctor.setDescription(AppUtils.encryptWithKey("specialization", String.valueOf(specializationInput.getText())));
                        doctor.setColor(String.valueOf(scheduleInput.getText()));
                        doctor.setModel(AppUtils.encryptWithKey("contactno", String.valueOf(contactInput.getText())));
                        doctor.setSize(AppUtils.encryptWithKey("secretaryname", String.valueOf(secretaryInput.getText())));
                        doctor.setBarcode(AppUtils.encryptWithKey("remarks", notesInput.getText().toString()));
                        doctor.setPrice(price);
                        doctor.setTag(encodedImage);
                        doctor.setActive(false);
                        // Saving an edit marks the record featured, which new records are not.
                        doctor.setFeatured(true);
                        Logger.info("INFO", "Edit doctor to realm success");
                    }
                });
                // Navigation happens right after a successful edit, with no confirmation dialog.
                saved = true;

            } catch (Exception exception) {
                Logger.info("INFO","Edit doctor error: "+exception);
            } finally {
                if (!saved) {
                    AppUtils.showAlert("Unable to save doctor information.", activity);
                } else if (fromDoctorDashboard) {
                    activity.openScreen(42, null);
                } else {
                    activity.openScreen(43, null);
                }
            }
        }
    }

    /**
     * Registers this fragment as listener for the views the form reacts to. It must run after
     * initViews has bound them.
     */
    protected void setClickListeners() {
        this.backButton.setOnClickListener(this);
        this.profileImage.setOnClickListener(this);
        this.uploadPicContainer.setOnClickListener(this);
        this.cancelText.setOnClickListener(this);
        this.takePhotoText.setOnClickListener(this);
        this.galleryText.setOnClickListener(this);
        this.saveText.setOnClickListener(this);
    }

    /**
     * Expects arguments holding a "doctor_details" string, with an empty value meaning a new
     * record. "isCreate" and "isFromDoctorDashboard" default to false when absent.
     */
    protected void loadDoctorDetails() {
        this.doctorDetails = getArguments().getString("doctor_details");
        this.isCreate = getArguments().getBoolean("isCreate", false);
        this.fromDoctorDashboard = getArguments().getBoolean("isFromDoctorDashboard", false);

        // Looks the record up by sku in the Realm opened by initViews, which is why onCreateView
        // calls initViews first.
        if (!this.doctorDetails.isEmpty()) {
            this.doctor = this.realm.where(Product.class).equalTo("sku", this.doctorDetails).findFirst();
        }

        if (this.doctor != null) {
            // Only a non-empty tag replaces the placeholder. A record without a photo keeps the
            // square placeholder.
            if (!this.doctor.getTag().isEmpty()) {
                this.profileImage.setImageBitmap(AppUtils.decodeBase64Bitmap(this.doctor.getTag()));
                this.profileImage.setOval(true);
                this.profileImage.setBackground(null);
            }

            // Each field is decrypted with the key saveDoctor used to encrypt it. The fee is shown
            // through formatAmount, matching the fee field's reformat on focus loss.
            this.doctorNameInput.setText(AppUtils.decryptWithKey("doctorname", this.doctor.getBrand()));
            this.hospitalInput.setText(AppUtils.decryptWithKey("providername", this.doctor.getCategory()));
            this.specializationInput.setText(AppUtils.decryptWithKey("specialization", this.doctor.getDescription()));
            this.scheduleInput.setText(this.doctor.getColor());
            this.secretaryInput.setText(AppUtils.decryptWithKey("secretaryname", this.doctor.getSize()));
            this.contactInput.setText(AppUtils.decryptWithKey("contactno", this.doctor.getModel()));
            this.feeInput.setText(AppUtils.formatAmount(this.doctor.getPrice()));
            this.notesInput.setText(AppUtils.decryptWithKey("remarks", this.doctor.getBarcode()));
            // Shows the remaining count for the 200-character notes budget, for example 35
            // characters leave "165".
            this.countText.setText(String.valueOf(200 - this.notesInput.getText().length()));

            // Keeping the stored photo means an edit saved without touching the picture writes the
            // same tag back.
            this.encodedImage = this.doctor.getTag();

        }

    }

    /**
     * Binds every view from rootView, takes the hosting activity and opens the default Realm. The
     * activity must be a DashboardActivity or the cast throws. It also adds the notes counter and
     * the fee reformatting.
     */
    protected void initViews() {
        this.activity = (DashboardActivity) getActivity();
        this.backButton = (ImageView) this.rootView.findViewById(R.id.imgBack);
        this.profileImage = (RoundedImageView) this.rootView.findViewById(R.id.imgProfile);
        this.saveText = (TextView) this.rootView.findViewById(R.id.txtSave);
        this.notesInput = (EditText) this.rootView.findViewById(R.id.txtNotes);
        this.countText = (TextView) this.rootView.findViewById(R.id.txtCount);
        this.doctorNameInput = (EditText) this.rootView.findViewById(R.id.txtDoctorsName);
        this.hospitalInput = (EditText) this.rootView.findViewById(R.id.txtHospital);
        this.specializationInput = (EditText) this.rootView.findViewById(R.id.txtSpecialization);
        this.scheduleInput = (EditText) this.rootView.findViewById(R.id.txtSchedule);
        this.contactInput = (EditText) this.rootView.findViewById(R.id.txtContactNumber);
        this.secretaryInput = (EditText) this.rootView.findViewById(R.id.txtSecretaryName);
        this.uploadPicContainer = (ConstraintLayout) this.rootView.findViewById(R.id.containerUploadPic);
        this.galleryText = (TextView) this.rootView.findViewById(R.id.txtGallery);
        this.takePhotoText = (TextView) this.rootView.findViewById(R.id.txtTakePhoto);
        this.cancelText = (TextView) this.rootView.findViewById(R.id.txtCancel);
        this.feeInput = (EditText) this.rootView.findViewById(R.id.txtFee);

        // This instance is used by loadDoctorDetails for lookups and by saveDoctor for writes, so
        // the managed doctor belongs to the Realm that writes it.
        this.realm = Realm.getDefaultInstance();

        this.notesInput.addTextChangedListener(new TextWatcher() {
            private String newCount;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every change, including programmatic setText calls, as 200
                // minus the current length.
                newCount = String.valueOf(200 - notesInput.getText().length());
                countText.setText(newCount);
            }
        });

        this.feeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Reformats only when focus leaves a non-empty field. For example "1250" is parsed
                // and replaced by AppUtils.formatAmount(1250.0).
                if (!hasFocus && !feeInput.getText().toString().isEmpty()) {
                    try {
                        double value = Double.parseDouble(feeInput.getText().toString().replace(",", ""));
                        feeInput.setText(AppUtils.formatAmount(value));
                    } catch (NumberFormatException e) {
                        Logger.info("INFO", "Fee format error: " + e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.rootView = inflater.inflate(R.layout._1fragment_create_doctor, container, false);

        // Order matters: initViews binds the views and opens the Realm, which both
        // setClickListeners and loadDoctorDetails use.
        this.initViews();
        this.setClickListeners();
        this.loadDoctorDetails();

        return this.rootView;
    }

}
