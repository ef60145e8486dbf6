/*
 * Shows a form for adding or editing a medicine entry kept as a BillingRecord in Realm. Name,
 * strength and notes pass through AppUtils.encryptWithKey before storage, and up to two photo
 * attachments are held as base64 strings. onCreateView binds the views, opens Realm and wires a
 * single click handler, then loadMedicine reads the medicine_id argument: empty means create,
 * otherwise the record with that reference fills the form. Tapping an attachment records the
 * selected slot and opens an upload sheet offering gallery, camera, view or delete. The picked or
 * captured image returns through onActivityResult, is scaled and turned upright from its EXIF tag,
 * and lands in the selected slot. A successful save ends in activity.openScreen(39) carrying the
 * isCreate flag.
 */
package app.reminder;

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

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.config.AppState;
import app.data.BillingRecord;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.Checkable;
import app.util.Modes;

import io.realm.Realm;
import io.realm.exceptions.RealmException;

import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

/**
 * Implements View.OnClickListener so every tappable view routes into one onClick switch, and
 * Checkable through isChecked.
 */
public class CreateMedicineFragment extends Fragment implements View.OnClickListener, Checkable {
    private View rootView;
    private DashboardActivity activity;

    private ImageView backButton;
    private TextView submitLabel;
    private TextView submitButton;
    private EditText medicineNameInput;
    private EditText medicineStrengthInput;
    private EditText costInput;
    private EditText notesInput;
    private TextView countLabel;

    private ImageView attachmentImage1;
    private ImageView attachmentImage2;

    private ConstraintLayout uploadPicContainer;
    private TextView galleryButton;
    private TextView takePhotoButton;
    private TextView cancelButton;

    /**
     * Record loaded in edit mode by loadMedicine; updateMedicine queries by reference again into
     * its own local variable rather than reading this field.
     */
    private BillingRecord medicine;
    /**
     * Default Realm instance opened in bindViews; every query and transaction here runs on it, so
     * bindViews has to run before loadMedicine or any save.
     */
    private Realm realm;

    /**
     * Base64 of the most recently processed image; each image result overwrites it just before
     * handing it to setAttachmentImage.
     */
    private String encodedImage = "";

    /**
     * Working bitmaps: gallery picks decode into attachmentBitmap1 and camera shots into
     * attachmentBitmap2, but rotateAndSetImage writes its rotated output into attachmentBitmap1
     * whichever bitmap it was given.
     */
    private Bitmap attachmentBitmap1;
    private Bitmap attachmentBitmap2;

    /**
     * Absolute path of the latest image file, set by createImageFile before a camera launch and by
     * a gallery pick, and read back by the result handler and scanMediaFile.
     */
    private String photoPath;
    /**
     * Strings saved into the record's two image fields; an empty string means the slot has no
     * image, which decides the Delete or Cancel label and whether loadMedicine decodes it.
     */
    private String image1Data = "";
    private String image2Data = "";

    /**
     * Full-size preview overlay, opened from the sheet's view label and closed by a tap on its
     * container.
     */
    private View viewImageLine;
    private TextView viewImageLabel;
    private ImageView viewImage;
    private ConstraintLayout viewImageContainer;

    int selectedAttachment = 1;        // default attachment == Attachment 1

    /**
     * Empty means create mode; loadMedicine replaces it with the medicine_id argument, and
     * saveMedicine chooses create or update from it.
     */
    private String medicineId = "";
    /**
     * Passed through unchanged in the bundle of every openScreen(39) call.
     */
    boolean isCreate = false;

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is created; requestPermissions launches it with whatever
     * permissions are still missing.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> isGranted) {

                    boolean allGranted = true;

                    for (boolean granted : isGranted.values()) {
                        if (!granted) {
                            allGranted = false;
                            break;
                        }
                    }
                }
            }
    );

    /**
     * Rotates with filtering into a new bitmap sized to the rotated bounds, e.g. 320 x 240 at 90
     * degrees becomes 240 x 320. The result goes to the slot named by selectedAttachment,
     * whichever bitmap was passed in.
     */
    private void rotateAndSetImage(Bitmap bitmap, Float rotationDegrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);

        attachmentBitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        encodedImage = BitmapUtils.encodeToBase64(attachmentBitmap1);
        setAttachmentImage(encodedImage);
    }

    /**
     * This does something only on API 33 and later. The sheet opens when image and camera
     * permissions are already granted, whatever the notification result. Otherwise the missing ones
     * are requested and the sheet stays closed, so the attachment has to be tapped again.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = { Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS };

            List<String> permissionsToRequest = new ArrayList<>();

            // Collects only the permissions not yet granted, so a permission the user already
            // allowed is not asked for again.
            for (String permission : permissions) {
                int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(permission);
                }
            }

            if (!permissionsToRequest.isEmpty() && !(permissionsToRequest.size() == 1 && permissionsToRequest.contains(Manifest.permission.POST_NOTIFICATIONS))) {
                String[] permissionsArray = permissionsToRequest.toArray(new String[0]);

                // shouldShowRequestPermissionRationale is true for a permission the user denied
                // before without opting out of further prompts; one such permission is enough to
                // show the explanation dialog first.
                boolean shouldShowRationale = false;
                for (String perm : permissionsArray) {
                    if (shouldShowRequestPermissionRationale(perm)) {
                        shouldShowRationale = true;
                        break;
                    }
                }

                // The dialog cannot be cancelled, so the user must pick: YES launches the same
                // request, NO just closes it with nothing requested.
                if (shouldShowRationale) {
                    new AlertDialog.Builder(activity).setMessage("Please allow all permissions").setCancelable(false)
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    permissionLauncher.launch(permissionsArray);
                                }
                            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    permissionLauncher.launch(permissionsArray);
                }
            } else {

                uploadPicContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates an empty .jpg in the shared Pictures directory, named JPEG_ plus the current time in
     * yyyyMMdd_HHmmss form plus random digits that createTempFile adds. It stores the path in
     * photoPath as a side effect and throws IOException if the file cannot be made.
     */
    private File createImageFile() throws IOException {

        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timestamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        photoPath = image.getAbsolutePath();
        Logger.log("INFO", "Image file :" + photoPath);
        return image;
    }

    /**
     * Overwrites every form field of the record whose reference equals medicineId in one
     * transaction, marking it paid and resetting its created date to now.
     */
    private void updateMedicine() {
        BillingRecord medicine = realm.where(BillingRecord.class).equalTo("reference", medicineId).findFirst();

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    try {
                        // An empty cost is saved as 0.0, otherwise the text is parsed, e.g. "12.5"
                        // becomes 12.5. Unparseable text throws NumberFormatException, which is
                        // not caught here; the transaction is then cancelled and the outer catch
                        // shows the alert. A missing record ends the same way at the first setter.
                        String billingAmount = "0.00";
                        if (!costInput.getText().toString().isEmpty()) {
                            billingAmount = costInput.getText().toString();
                        }

                        medicine.setCode(AppState.profile.memberCode);
                        medicine.setTitle(AppUtils.encryptWithKey("medicinename", String.valueOf(medicineNameInput.getText())));
                        medicine.setQuantity(AppUtils.encryptWithKey("medicinestrength", String.valueOf(medicineStrengthInput.getText())));
                        medicine.setDescription(String.valueOf(medicineNameInput.getText()));
                        medicine.setAmount(Double.parseDouble(billingAmount));
                        medicine.setNote(AppUtils.encryptWithKey("notes", String.valueOf(notesInput.getText())));
                        medicine.setCreatedDate(Calendar.getInstance().getTime());
                        medicine.setDeleted(false);
                        medicine.setPaid(true);
                        medicine.setImage1Data(image1Data);
                        medicine.setImage2Data(image2Data);

                    } catch (RealmException e) {
                        Logger.log("INFO", e.toString());
                    }
                }
            });
        } catch(Exception e) {
            Logger.log("INFO", "Update Medicine Error" + e.toString());
            AppUtils.showAlert("Unable to save medicine information.", activity);
            return;
        }
        // This navigation runs only after the write went through, and carries the isCreate
        // flag the screen was opened with.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", isCreate);
        activity.openScreen(39, bundle);
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI for photoPath so the media store
     * indexes that file; does nothing while no path has been set.
     */
    private void scanMediaFile() {
        if (photoPath == null) {
            return;
        }
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(photoPath);
        Uri contentUri = Uri.fromFile(file);

        mediaScanIntent.setData(contentUri);
        activity.sendBroadcast(mediaScanIntent);
    }

    /**
     * Inserts a new record with a random UUID as its id, marked unpaid, built from the current
     * form values and both attachment strings; cost parsing follows the same rule as in
     * updateMedicine.
     */
    private void createMedicine() {

        String uuid = UUID.randomUUID().toString();

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    String billingAmount = "0.00";

                    if (!costInput.getText().toString().isEmpty()) {
                        billingAmount = costInput.getText().toString();
                    }

                    BillingRecord medicineRecord = new BillingRecord();

                    try {

                        medicineRecord.setId(uuid);
                        medicineRecord.setCode(AppState.profile.memberCode);
                        medicineRecord.setTitle(AppUtils.encryptWithKey("medicinename", String.valueOf(medicineNameInput.getText())));
                        medicineRecord.setQuantity(AppUtils.encryptWithKey("medicinestrength", String.valueOf(medicineStrengthInput.getText())));
                        medicineRecord.setDescription(String.valueOf(medicineNameInput.getText()));
                        medicineRecord.setAmount(Double.parseDouble(billingAmount));
                        medicineRecord.setNote(AppUtils.encryptWithKey("notes", String.valueOf(notesInput.getText())));
                        medicineRecord.setCreatedDate(Calendar.getInstance().getTime());
                        medicineRecord.setDeleted(false);
                        medicineRecord.setPaid(false);
                        medicineRecord.setImage1Data(image1Data);
                        medicineRecord.setImage2Data(image2Data);
                        // copyToRealm stores a managed copy; the unmanaged medicineRecord object
                        // is not tracked afterwards.
                        realm.copyToRealm(medicineRecord);
                    } catch (RealmException e) {
                        Logger.log("INFO", e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.log("INFO", "Create Medicine Error" + e.toString());
        } finally {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isCreate", isCreate);
            activity.openScreen(39, bundle);
        }
    }

    /**
     * Starts an image picker chooser with request code Modes.MODE_ONE, which onActivityResult uses
     * to route the pick into its gallery branch.
     */
    private void openGallery() {
        // On API 33+ the sheet only opens after requestPermissions found image and camera access
        // granted, so the picker starts with no further check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), Modes.MODE_ONE);
        } else if (((ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), Modes.MODE_ONE);
        } else {
            try {
                String[] dialogs = { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
                // Below API 33, camera, read and write storage must all be granted. Otherwise they
                // are requested with code 111 through the activity, so the result goes to the
                // activity rather than this fragment, and the picker is not opened by this call.
                ActivityCompat.requestPermissions(activity, dialogs, 111);
            } catch (Exception e) {
                // The denial dialog appears only if the request call itself throws and all three
                // permissions are denied; its Ok button just closes it.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    alertDialog.setMessage("Can't access storage and camera because the permission was denied.").setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        });
                    alertDialog.create().show();
                }
            }
        }
    }

    /**
     * Launches the camera with request code Modes.MODE_TWO and tells it to write the full-size
     * photo to a file from createImageFile, so the result handler decodes the photo from
     * photoPath, not from the returned intent.
     */
    private void openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no app handles ACTION_IMAGE_CAPTURE, and then
            // nothing is launched.
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;

                Uri photoURI = null;

                try {
                    photoFile = createImageFile();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // createImageFile runs a second time here, so photoPath ends up naming
                        // this second file, the one photoURI points to and the camera writes;
                        // photoFile only feeds the null check below. The authority must match a
                        // FileProvider declared as the package name plus .provider.
                        photoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", createImageFile());
                    }
                } catch (IOException ex) {
                    Logger.log("INFO", "Create image error: " + ex);
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    } else {
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    }
                    startActivityForResult(takePictureIntent, Modes.MODE_TWO);
                } else {
                    Logger.log("INFO", "Photofile is  null");
                }
            }

            scanMediaFile();
        } else {
            // Below API 33 the same flow runs only with camera and both storage permissions
            // granted; from API 23 the file is shared through FileProvider, before that as a plain
            // file URI.
            if (((ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;

                    Uri photoURI = null;

                    try {
                        photoFile = createImageFile();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Same double call as above: photoPath is left at the file behind
                            // photoURI.
                            photoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", createImageFile());
                        }
                    } catch (IOException ex) {
                        Logger.log("INFO", "Create image error: " + ex);
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        } else {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        }
                        startActivityForResult(takePictureIntent, Modes.MODE_TWO);
                    } else {
                        Logger.log("INFO", "Photofile is  null");
                    }
                }

                scanMediaFile();
            } else {
                try {
                    String[] dialogs = {
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };

                    // Missing permissions are requested with code 111 through the activity, as in
                    // openGallery.
                    ActivityCompat.requestPermissions(activity, dialogs, 111);
                } catch (Exception e) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED &&
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED &&
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

                        alertDialog.setMessage("Can't access storage and camera because the permission was denied.")
                                .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    }
                }
            }
        }
    }

    /**
     * Decodes the string back into a thumbnail and stores it as the slot's saved data;
     * selectedAttachment 1 picks slot one and any other value picks slot two. Closing the upload
     * sheet here ends each completed pick.
     */
    private void setAttachmentImage(String encoded) {
        if (selectedAttachment == 1) {
            attachmentImage1.setImageBitmap(AppUtils.decodeBase64Bitmap(encoded));
            image1Data = encoded;
        } else {
            attachmentImage2.setImageBitmap(AppUtils.decodeBase64Bitmap(encoded));
            image2Data = encoded;
        }

        uploadPicContainer.setVisibility(View.GONE);
    }

    /**
     * Performs the same openScreen(39) navigation as the back button, passing isCreate, and
     * returns true.
     */
    @Override
    public boolean isChecked() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", isCreate);
        activity.openScreen(39, bundle);

        return true;
    }

    /**
     * Checks the name first and then the strength, alerting on the first empty one; cost and notes
     * may be blank. Create mode refuses an existing match before inserting, while edit mode
     * updates with no duplicate check.
     */
    public void saveMedicine() {
        if (medicineNameInput.getText().toString().isEmpty()) {
            AppUtils.showAlert("Kindly specify medicine name.", activity);
            return;
        } else if (medicineStrengthInput.getText().toString().isEmpty()) {
            AppUtils.showAlert("Kindly specify medicine strength.", activity);
            return;
        }

        if (medicineId.isEmpty()) {
            // The duplicate query compares the encrypted title and quantity with stored values,
            // plus the member code and approved == false. It finds a match only if encryptWithKey
            // gives the same output for the same input, and approved records are not counted.
            BillingRecord medicine = realm.where(BillingRecord.class)
                    .equalTo("title", AppUtils.encryptWithKey("medicinename", String.valueOf(medicineNameInput.getText())))
                    .equalTo("code", AppState.profile.memberCode)
                    .equalTo("quantity", AppUtils.encryptWithKey("medicinestrength", String.valueOf(medicineStrengthInput.getText())))
                    .equalTo("approved", false).findFirst();

            if (medicine != null) {
                AppUtils.showAlert("Medicine information already exists.", activity);
                return;
            }

            createMedicine();
        } else {
            updateMedicine();
        }
    }

    /**
     * Every listener is this fragment, so all taps reach onClick and are told apart by view id;
     * the two containers listen too, so a tap on their background closes them.
     */
    protected void setClickListeners() {
        backButton.setOnClickListener(this);
        submitLabel.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        attachmentImage1.setOnClickListener(this);
        attachmentImage2.setOnClickListener(this);
        uploadPicContainer.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        viewImageLabel.setOnClickListener(this);
        viewImageContainer.setOnClickListener(this);
    }

    /**
     * Needs arguments carrying a non-null medicine_id string, since isEmpty is called on it;
     * isCreate reads false when absent.
     */
    protected void loadMedicine() {
        medicineId = getArguments().getString("medicine_id");
        isCreate = getArguments().getBoolean("isCreate");

        if (!medicineId.isEmpty()) {
            // In edit mode the record must exist and its image fields must be non-null, as they
            // are used unchecked. Decrypted text fills the inputs and the cost is shown with two
            // decimals in US format, e.g. 12.5 shows as 12.50.
            medicine = realm.where(BillingRecord.class).equalTo("reference", medicineId).findFirst();

            medicineNameInput.setText(AppUtils.decryptWithKey("medicinename", medicine.getTitle()));
            medicineStrengthInput.setText(AppUtils.decryptWithKey("medicinestrength", medicine.getQuantity()));
            costInput.setText(String.format(Locale.US, "%.2f", medicine.getAmount()));
            notesInput.setText(AppUtils.decryptWithKey("notes", medicine.getNote()));

            image1Data = medicine.getImage1Data();
            image2Data = medicine.getImage2Data();

            if (!image1Data.isEmpty()) {
                attachmentImage1.setImageBitmap(AppUtils.decodeBase64Bitmap(image1Data));
            }

            if (!image2Data.isEmpty()) {
                attachmentImage2.setImageBitmap(AppUtils.decodeBase64Bitmap(image2Data));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                Bundle bundle = new Bundle();
                bundle.putBoolean("isCreate", isCreate);
                activity.openScreen(39, bundle);
                break;

            case R.id.lblSubmit:
            case R.id.txtSubmit:
                saveMedicine();
                break;

            // The slot is recorded first so the later pick, delete or view acts on it. A slot
            // holding data gets a Delete button and the view option; an empty one gets Cancel and
            // no view option.
            case R.id.imgAttachment1:
                selectedAttachment = 1;
                if (!image1Data.isEmpty()) {
                    cancelButton.setText("Delete");
                    viewImageLabel.setVisibility(View.VISIBLE);
                    viewImageLine.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setText("Cancel");
                    viewImageLabel.setVisibility(View.GONE);
                    viewImageLine.setVisibility(View.GONE);
                }
                // On API 33+ the sheet opens only through requestPermissions; below that it opens
                // at once, and the gallery and camera options check permissions themselves.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPermissions();
                } else {
                    uploadPicContainer.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.imgAttachment2:
                // Same handling as attachment one, for slot two.
                selectedAttachment = 2;
                if (!image2Data.isEmpty()) {
                    cancelButton.setText("Delete");
                    viewImageLabel.setVisibility(View.VISIBLE);
                    viewImageLine.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setText("Cancel");
                    viewImageLabel.setVisibility(View.GONE);
                    viewImageLine.setVisibility(View.GONE);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPermissions();
                } else {
                    uploadPicContainer.setVisibility(View.VISIBLE);
                }
                break;

            // A tap on the sheet's background closes it without changing any slot.
            case R.id.containerUploadPic:
                uploadPicContainer.setVisibility(View.GONE);
                break;

            case R.id.containerViewImage:
                viewImageContainer.setVisibility(View.GONE);
                break;

            case R.id.txtTakePhoto:
                openCamera();
                break;

            case R.id.txtGallery:
                openGallery();
                break;

            // The label set when the slot was tapped decides the action: Delete restores the
            // backdrop and clears the slot's data, so the next save stores an empty string; Cancel
            // only closes the sheet.
            case R.id.txtCancel:
                if (cancelButton.getText().equals("Delete")) {
                    if (selectedAttachment == 1) {
                        attachmentImage1.setImageResource(R.drawable._1img_medicine_image_backdrop);
                        image1Data = "";
                    } else {
                        attachmentImage2.setImageResource(R.drawable._1img_medicine_image_backdrop);
                        image2Data = "";
                    }
                }
                uploadPicContainer.setVisibility(View.GONE);
                break;

            // Decodes the selected slot's saved string into the preview and swaps the sheet for
            // the overlay; this label is only visible when the slot has data.
            case R.id.txtViewImage:
                if (selectedAttachment == 1) {
                    viewImage.setImageBitmap(AppUtils.decodeBase64Bitmap(image1Data));
                } else {
                    viewImage.setImageBitmap(AppUtils.decodeBase64Bitmap(image2Data));
                }
                uploadPicContainer.setVisibility(View.GONE);
                viewImageContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Acts only on RESULT_OK, so a cancelled pick or shot leaves the slot unchanged; the request
     * code separates gallery picks from camera shots.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ExifInterface ei;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Modes.MODE_ONE) {
                // The file path comes from the MediaStore DATA column of the picked URI, read from
                // the cursor's first row.
                Uri selectedImage = data.getData();

                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = activity.getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                c.close();

                photoPath = picturePath;
                attachmentBitmap1 = BitmapFactory.decodeFile(picturePath);
                // fromFile records whether decoding from the path worked; if not, the image is
                // read from the URI through the content resolver, and if that also yields nothing
                // the result is dropped.
                boolean fromFile = attachmentBitmap1 != null;
                if (!fromFile) {
                    try (InputStream in = activity.getContentResolver().openInputStream(selectedImage)) {
                        attachmentBitmap1 = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        Logger.print("print", "Error on DashboardActivity" + e.toString());
                    }
                    if (attachmentBitmap1 == null) {
                        return;
                    }
                }
                // Gallery picks are checked on width only. Anything wider than 1280 px is scaled
                // to 320 px wide, keeping its aspect ratio, e.g. 4000 x 3000 becomes 320 x 240,
                // while a 1000 x 3000 portrait stays full size.
                if (attachmentBitmap1.getWidth() > 1280) {
                    attachmentBitmap1 = BitmapUtils.scaleToWidth(attachmentBitmap1, 320);
                }

                // EXIF orientation is read only for images decoded from a path; a stream-decoded
                // image stays UNDEFINED and takes the default branch unrotated. Rotation is
                // applied to the already scaled bitmap.
                try {
                    int orientation = ExifInterface.ORIENTATION_UNDEFINED;
                    if (fromFile) {
                        ei = new ExifInterface(photoPath);
                        orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    }

                    // NORMAL and unrecognised tags are encoded as they are with
                    // AppUtils.encodeBitmapBase64; the three rotation tags go through
                    // rotateAndSetImage with the angle each names.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_NORMAL:
                            encodedImage = AppUtils.encodeBitmapBase64(attachmentBitmap1);
                            setAttachmentImage(encodedImage);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateAndSetImage(attachmentBitmap1, 270f);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateAndSetImage(attachmentBitmap1, 180f);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateAndSetImage(attachmentBitmap1, 90f);
                            break;

                        default:
                            encodedImage = AppUtils.encodeBitmapBase64(attachmentBitmap1);
                            setAttachmentImage(encodedImage);
                            break;
                    }
                } catch (IOException e) {
                    Logger.print("print", "Error on DashboardActivity" +e.toString());
                }

            } else if (requestCode == Modes.MODE_TWO) {
                // The camera wrote its photo to photoPath, so it is decoded from that file.
                attachmentBitmap2 = BitmapFactory.decodeFile(photoPath);

                // Resize bitmap if it's a huge image
                int height = 1280;
                int width = 1280;

                // If either side exceeds 1280 px the file is decoded again through
                // BitmapUtils.decodeSampledBitmap with 320 x 320 requested, e.g. a 4000 x 3000
                // photo is re-decoded while 1280 x 960 is kept. Unlike gallery picks, height
                // counts too.
                if (attachmentBitmap2.getWidth() > width || attachmentBitmap2.getHeight() > height) {
                    attachmentBitmap2 = BitmapUtils.decodeSampledBitmap(photoPath, 320, 320);
                }

                try {
                    // Orientation is always read from the file here, then handled as for a gallery
                    // pick, except that unrotated images are encoded with
                    // BitmapUtils.encodeToBase64.
                    ei = new ExifInterface(photoPath);
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                    switch (orientation) {
                        case ExifInterface.ORIENTATION_NORMAL:
                            encodedImage = BitmapUtils.encodeToBase64(attachmentBitmap2);
                            setAttachmentImage(encodedImage);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateAndSetImage(attachmentBitmap2, 270f);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateAndSetImage(attachmentBitmap2, 180f);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateAndSetImage(attachmentBitmap2, 90f);
                            break;

                        default:
                            encodedImage = BitmapUtils.encodeToBase64(attachmentBitmap2);
                            setAttachmentImage(encodedImage);
                            break;
                    }
                } catch (IOException e) {
                    Logger.print("print", "Error on Profile" + e.toString());
                }
            }
        }
    }

    /**
     * Casts the host to DashboardActivity, so this fragment expects to live inside it, looks up
     * every view from rootView and opens the default Realm; rootView must already be inflated.
     */
    protected void bindViews() {
        activity = (DashboardActivity) getActivity();

        backButton = rootView.findViewById(R.id.imgBack);
        submitLabel = rootView.findViewById(R.id.lblSubmit);
        submitButton = rootView.findViewById(R.id.txtSubmit);
        medicineNameInput = rootView.findViewById(R.id.txtMedicineName);
        medicineStrengthInput = rootView.findViewById(R.id.txtMedicineStrength);
        costInput = rootView.findViewById(R.id.txtCost);
        notesInput = rootView.findViewById(R.id.txtNotes);
        countLabel = rootView.findViewById(R.id.txtCount);

        attachmentImage1 = rootView.findViewById(R.id.imgAttachment1);
        attachmentImage2 = rootView.findViewById(R.id.imgAttachment2);

        galleryButton = rootView.findViewById(R.id.txtGallery);
        takePhotoButton = rootView.findViewById(R.id.txtTakePhoto);
        cancelButton = rootView.findViewById(R.id.txtCancel);
        uploadPicContainer = rootView.findViewById(R.id.containerUploadPic);

        viewImageLine = rootView.findViewById(R.id.lineViewImage);
        viewImageLabel = rootView.findViewById(R.id.txtViewImage);
        viewImage = rootView.findViewById(R.id.imgViewImage);
        viewImageContainer = rootView.findViewById(R.id.containerViewImage);


        realm = Realm.getDefaultInstance();

        // The counter shows 200 minus the notes length, e.g. 35 characters show 165. The watcher
        // is added before loadMedicine fills the notes, so loaded notes update the counter too.
        notesInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String countText = String.valueOf(200 - notesInput.getText().length());
                countLabel.setText(countText);
            }
        });
    }

    /**
     * Order matters: bindViews sets activity, realm and the views, setClickListeners needs those
     * views, and loadMedicine needs realm and the inputs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_create_medicine, container, false);

        bindViews();
        setClickListeners();
        loadMedicine();

        return rootView;
    }
}
