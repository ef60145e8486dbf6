/*
 * Shows a form for adding, editing or viewing one family entry stored in Realm. onCreateView binds
 * the views and wires the clicks, then loadFamilyData looks up a Customer by the "dependentcode"
 * argument and a MemberInfo by the "memberno" argument. A found Customer fills an editable form, a
 * found MemberInfo fills a read-only one, and if neither is found the form stays blank for a new
 * entry. A profile photo picked from the gallery or taken with the camera comes back through
 * onActivityResult, where it is scaled, turned by its EXIF orientation and encoded into photoData.
 * Saving checks the fields, then updates the loaded Customer or inserts a new one, and both paths
 * switch the dashboard to tab 4.
 */
package app.family;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedImageView;

import app.data.Customer;
import app.data.MemberInfo;

import app.config.AppState;

import io.realm.Realm;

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
import java.util.UUID;

import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.Checkable;
import app.util.DateUtils;
import app.util.Modes;
import app.util.StringUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class FamilyAddFragment extends Fragment implements View.OnClickListener, Checkable {

    /**
     * Both bitmaps are replaced on every photo result. rotateAndShowPhoto writes its rotated
     * output into galleryBitmap even when the source was a camera photo.
     */
    private Bitmap galleryBitmap, cameraBitmap;
    /**
     * Set by createImageFile before the camera starts, or read from the MediaStore DATA column for
     * a gallery pick. onActivityResult decodes and reads EXIF from this path, so for the camera it
     * must still hold the file handed to the camera when the result arrives.
     */
    private String photoPath;
    // save data to db
    private Realm realm;
    /**
     * Non-null puts the form in view-only mode: populateMember disables every input, and both
     * onClick and the birthdate picker refuse to act.
     */
    private MemberInfo member;
    /**
     * The managed Realm object being edited. Null means saveDependent inserts a new record instead
     * of updating one.
     */
    private Customer dependent;
    /**
     * Stay 0.0 when their fields are left empty. They are fields, so a later save with an empty
     * box reuses whatever an earlier save parsed.
     */
    private Double weight = 0.0, height = 0.0;
    /**
     * Holds the date chosen in the picker. It starts at the current time and also sets the date
     * the picker opens on.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Encoded image string written to the Customer's street field on save. It stays empty until a
     * photo is picked or an existing one is loaded.
     */
    private String photoData = "";
    private View rootView;
    /**
     * Cast from getActivity in bindViews. Later code calls DashboardActivity methods such as
     * switchTab and showLoadingMessage through it, so it must be set before anything else uses it.
     */
    private DashboardActivity activity;
    private ImageView backButton;
    private TextView saveButton, nameLabel, descriptionLabel;
    private RoundedImageView profileImage;
    private EditText firstNameField, middleNameField, lastNameField, relationField, birthdateField, weightField, heightField;
    private Spinner genderSpinner;
    //update profile dialog

    private ConstraintLayout profileContainer;
    /**
     * These buttons sit inside the profileContainer panel, which is shown to offer the choice
     * between gallery, camera and cancel.
     */
    private TextView galleryButton, takePhotoButton, cancelButton;
    /**
     * Registered as a field initializer because a launcher must be registered before the fragment
     * reaches the CREATED state. The callback opens the chooser once media and camera access are
     * granted, whatever the notification result.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> isGranted) {
                    // Reads the grants back from the system instead of the result map. The map
                    // holds only the permissions that were requested, so permissions granted
                    // earlier still count.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        profileContainer.setVisibility(View.VISIBLE);
                    }

                }
            });

    /**
     * The order matters: bindViews sets the view fields and activity, and setClickListeners and
     * loadFamilyData both dereference them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_family_add, container, false);
        bindViews();
        setClickListeners();
        loadFamilyData();
        return rootView;
    }

    /**
     * getArguments must be non-null and carry both keys. Both lookups always run; a found Customer
     * takes precedence over a found MemberInfo for both the label text and which form is filled.
     */
    protected void loadFamilyData() {
        realm = Realm.getDefaultInstance();
        dependent = realm.where(Customer.class).equalTo("label", getArguments().getString("dependentcode")).findFirst();
        member = realm.where(MemberInfo.class).equalTo("memberNo", getArguments().getString("memberno")).findFirst();
        Logger.debug("print", "dependentcode: " + getArguments().getString("dependentcode"));
        Logger.debug("print", "memberno: " + getArguments().getString("memberno"));
        // When neither record is found, descriptionLabel keeps the text it has in the layout.
        if (dependent != null) {
            descriptionLabel.setText("Update Family Details");
        } else if (member != null) {
            descriptionLabel.setText("View Family Details");
        }
        // Runs after setClickListeners, so the lambda installed here replaces the fragment as
        // birthdateField's click listener.
        setupBirthdatePicker();

        if (dependent != null) {
            populateDependent();
        } else if (member != null) {
            populateMember();
        }
    }


    protected void bindViews() {

        // Must come first, because the gender adapter below is built with this context.
        activity = (DashboardActivity) getActivity();
        backButton = (ImageView) rootView.findViewById(R.id.imgBack);

        saveButton = (TextView) rootView.findViewById(R.id.txtSave);
        nameLabel = (TextView) rootView.findViewById(R.id.lblName);
        descriptionLabel = (TextView) rootView.findViewById(R.id.lblDescription);
        profileImage = (RoundedImageView) rootView.findViewById(R.id.imgProfile);
        firstNameField = (EditText) rootView.findViewById(R.id.txtFirstName);
        middleNameField = (EditText) rootView.findViewById(R.id.txtMiddleName);
        lastNameField = (EditText) rootView.findViewById(R.id.txtLastName);
        relationField = (EditText) rootView.findViewById(R.id.txtRelation);
        birthdateField = (EditText) rootView.findViewById(R.id.txtBirtdate);
        weightField = (EditText) rootView.findViewById(R.id.txtWeight);
        heightField = (EditText) rootView.findViewById(R.id.txtHeight);
        genderSpinner = (Spinner) rootView.findViewById(R.id.spinnerGender);

        profileContainer = (ConstraintLayout) rootView.findViewById(R.id.containerUpdateProfilePic);
        galleryButton = (TextView) rootView.findViewById(R.id.txtGallery);
        takePhotoButton = (TextView) rootView.findViewById(R.id.txtTakePhoto);
        cancelButton = (TextView) rootView.findViewById(R.id.txtCancel);


        // Index 0 is "Male" and index 1 is "Female". populateDependent and populateMember map the
        // stored gender to these positions, and the save code writes the selected string back.
        String[] genders = new String[]{"Male", "Female"};
        // Both overrides restyle the row the superclass built, using Arial at size 12 for the
        // dropdown rows and for the closed spinner. The font is looked up on every call.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_simple_item, genders) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                Typeface tf = ResourcesCompat.getFont(activity, R.font.arial);
                tv.setTypeface(tf);
                tv.setTextSize(12);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                Typeface tf = ResourcesCompat.getFont(activity, R.font.arial);
                tv.setTypeface(tf);
                tv.setTextSize(12);
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        genderSpinner.setAdapter(adapter);
    }

    /**
     * birthdateField is registered here but later taken over by setupBirthdatePicker.
     */
    protected void setClickListeners() {
        saveButton.setOnClickListener(this);
        birthdateField.setOnClickListener(this);
        backButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        //update profile
        galleryButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * The Customer's zip field holds the gender string: "Female" selects index 1, and any other
     * value keeps index 0.
     */
    protected void populateDependent() {
        int spinnerPosition = 0;
        switch (dependent.getZip()) {
            case "Female":
                spinnerPosition = 1;
                break;
        }

        // The street field holds the encoded photo. Copying it into photoData keeps the existing
        // photo when the user saves without picking a new one. Clearing the background removes the
        // layout's default placeholder behind it.
        if (dependent.getStreet() != null && !dependent.getStreet().isEmpty()) {
            profileImage.setImageBitmap(AppUtils.decodeImage(dependent.getStreet()));
            photoData = dependent.getStreet();
            profileImage.setBackground(null);
        }

        // The names are read back with the same keys insertDependent and updateDependent use when
        // encoding them: "firstname" from email, "lastname" from phone, "miname" from city.
        String firstname = AppUtils.decodeValue("firstname", dependent.getEmail());
        String lastname = AppUtils.decodeValue("lastname", dependent.getPhone());
        firstNameField.setText(firstname);
        lastNameField.setText(lastname);
        middleNameField.setText(AppUtils.decodeValue("miname", dependent.getCity()));
        relationField.setText(dependent.getCountry());
        // Weight is stored in weight and height in score. Both are shown with Double.toString, so
        // 70.0 appears as "70.0".
        weightField.setText(dependent.getWeight().toString());
        heightField.setText(dependent.getScore().toString());
        genderSpinner.setSelection(spinnerPosition, true);
        // Only the text is set. calendar is not moved to this date, so the picker still opens on
        // its own current value.
        birthdateField.setText(DateUtils.formatFullDate(dependent.getBirthDate()));
        nameLabel.setText(firstname + " " + lastname);
    }

    /**
     * The member gender code "F" selects index 1, and any other code selects index 0.
     */
    protected void populateMember() {
        int spinnerPosition = 0;
        switch (member.getGender()) {
            case "F":
                spinnerPosition = 1;
                break;
        }
        profileImage.setBackground(activity.getResources().getDrawable(R.drawable.default_avatar));
        String name = member.getFullName().trim();
        // The full name is split on the comma into last name and the rest. For "CRUZ, JUAN PEDRO",
        // the last name is "CRUZ", the first name is "JUAN" and the middle name is "PEDRO", each
        // passed through StringUtils.toTitleCase.
        String[] splitName = name.split(",");

        try {
            String[] firstName = splitName[1].trim().split(" ");
            firstNameField.setText(StringUtils.toTitleCase(firstName[0]));
            middleNameField.setText(StringUtils.toTitleCase(firstName[1]));
        } catch (Exception ex) {
            if (splitName.length > 1) {
                firstNameField.setText(StringUtils.toTitleCase(splitName[1]));
            }
        }

        try {
            // split always returns at least one element, so the whole name becomes the last name
            // when there is no comma.
            lastNameField.setText(StringUtils.toTitleCase(splitName[0]));
        } catch (Exception ex) {
        }
        nameLabel.setText(StringUtils.toTitleCase(name));
        relationField.setText(StringUtils.toTitleCase(member.getRelation()));
        genderSpinner.setSelection(spinnerPosition, true);
        // Member birth dates come as ISO date-time text and are reformatted the same way the
        // Customer dates are.
        birthdateField.setText(DateUtils.formatFullDate(DateUtils.parseIsoDateTime(member.getBirthDate())));

        // Member records are view-only: every input and the photo are disabled and save is hidden.
        // Weight and height stay empty because MemberInfo supplies neither.
        firstNameField.setEnabled(false);
        lastNameField.setEnabled(false);
        middleNameField.setEnabled(false);
        relationField.setEnabled(false);
        birthdateField.setEnabled(false);
        weightField.setEnabled(false);
        heightField.setEnabled(false);
        genderSpinner.setSelection(spinnerPosition, true);
        profileImage.setEnabled(false);
        genderSpinner.setEnabled(false);
        saveButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Save only acts for Customer entries. On Android 13 and later, a photo tap first goes
        // through requestMediaPermissions. Earlier versions show the chooser panel at once and
        // check permissions when an option is tapped.
        switch (v.getId()) {
            case R.id.imgBack:
                returnToDashboard();
                break;
            case R.id.txtSave:
                if (member == null) {
                    saveDependent();
                }
                break;
            case R.id.imgProfile:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestMediaPermissions();
                } else {
                    profileContainer.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.containerUpdateProfilePic:
            case R.id.txtCancel:
                profileContainer.setVisibility(View.GONE);
                break;
            case R.id.txtGallery:
                pickFromGallery();
                break;
            case R.id.txtTakePhoto:
                takePhoto();
                break;
            default:
                break;
        }
    }

    private void setupBirthdatePicker() {

        // Writes the picked date into the shared calendar and then renders it. Because calendar
        // keeps the picked date, the next opening of the picker starts there.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                displayBirthdate();
            }

        };

        birthdateField.setOnClickListener((View v) -> {
            // Member records are view-only, so the picker never opens for them. The maximum date
            // is the current time, which keeps future birth dates out of reach.
            if (member == null) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity
                        , date
                        , calendar.get(Calendar.YEAR)
                        , calendar.get(Calendar.MONTH)
                        , calendar.get(Calendar.DAY_OF_MONTH));
                DatePicker datePicker = datePickerDialog.getDatePicker();
                datePicker.setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });
    }

    private void displayBirthdate() {
        // Renders a date such as "March 05, 2010" with Locale.US. On save this field's text is
        // what DateUtils.parseLongDate turns back into a Date.
        SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        birthdateField.setText(format.format(calendar.getTime()));
    }

    //db
    private void saveDependent() {

        // Validations
        if (firstNameField.getText().toString().isEmpty()) {
            // The checks run in this order: first name, last name, relation, birthdate. The first
            // empty one shows its message and stops the save. Middle name, weight and height may
            // be left empty.
            AppUtils.showMessage("Kindly specify First Name.", activity, true);
            return;
        }

        if (lastNameField.getText().toString().isEmpty()) {
            AppUtils.showMessage("Kindly specify Last Name.", activity, true);
            return;
        }

        if (relationField.getText().toString().isEmpty()) {
            AppUtils.showMessage("Kindly specify Relation.", activity, true);
            return;
        }

        if (birthdateField.getText().toString().isEmpty()) {
            AppUtils.showMessage("Kindly specify Birthdate.", activity, true);
            return;
        }

        // Parsing here is only a check, and insertDependent or updateDependent parse the values
        // again. Commas are stripped first, so "1,250.5" is accepted as 1250.5, while "abc" shows
        // the message and stops the save.
        try {
            if (!weightField.getText().toString().isEmpty()) {
                Double.parseDouble(weightField.getText().toString().replace(",", ""));
            }
            if (!heightField.getText().toString().isEmpty()) {
                Double.parseDouble(heightField.getText().toString().replace(",", ""));
            }
        } catch (NumberFormatException ex) {
            AppUtils.showMessage("Kindly specify a valid Weight and Height.", activity, true);
            return;
        }

        // The duplicate branch below hides the loading message again. The insert and update paths
        // switch tabs instead.
        activity.showLoadingMessage();

        if (dependent != null) {
            updateDependent();
        } else {
            // A new entry counts as a duplicate when the encoded first and last names, the
            // relation and the gender all match a record whose vip is false. Middle name and birth
            // date are not compared.
            Customer existingDependent = realm.where(Customer.class)
                    .equalTo("phone", AppUtils.encodeValue("lastname", lastNameField.getText().toString()))
                    .equalTo("email", AppUtils.encodeValue("firstname", firstNameField.getText().toString()))
                    .equalTo("country", relationField.getText().toString())
                    .equalTo("zip", genderSpinner.getSelectedItem().toString())
                    .equalTo("vip", Boolean.FALSE).findFirst();
            if (existingDependent == null) {
                insertDependent();
            } else {
                AppUtils.showMessage("Family information already exists.", activity, true);
                activity.hideLoading();
            }
        }

    }

    /**
     * A fresh UUID becomes both label and title. label is the field loadFamilyData matches against
     * "dependentcode", so the new record can be reopened by that id.
     */
    private void insertDependent() {

        final String id = UUID.randomUUID().toString();

        // An empty field keeps the field's current weight or height value instead of resetting it
        // to 0.0.
        if (!weightField.getText().toString().isEmpty()) {
            weight = Double.parseDouble(weightField.getText().toString().replace(",", ""));
        }
        if (!heightField.getText().toString().isEmpty()) {
            height = Double.parseDouble(heightField.getText().toString().replace(",", ""));
        }
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Customer dependent = new Customer();
                    dependent.setLabel(id);
                    dependent.setTitle(id);
                    // Stores the signed-in profile's memberCode in the record's age field.
                    dependent.setAge(AppState.profile.memberCode);
                    dependent.setEmail(AppUtils.encodeValue("firstname", firstNameField.getText().toString().trim()));
                    dependent.setPhone(AppUtils.encodeValue("lastname", lastNameField.getText().toString().trim()));
                    dependent.setCity(AppUtils.encodeValue("miname", middleNameField.getText().toString().trim()));
                    dependent.setZip(genderSpinner.getSelectedItem().toString());
                    dependent.setCountry(relationField.getText().toString().trim());
                    dependent.setBirthDate(DateUtils.parseLongDate(birthdateField.getText().toString()));
                    dependent.setWeight(weight);
                    dependent.setScore(height);
                    // New records start with active false, while updateDependent sets active to
                    // true on every edit.
                    dependent.setActive(Boolean.FALSE);
                    dependent.setVip(Boolean.FALSE);
                    dependent.setJoinedAt(Calendar.getInstance().getTime());
                    dependent.setStreet(photoData);
                    realm.insertOrUpdate(dependent);
                }
            });
        } catch (Exception ex) {
            Logger.info("INFO", "Insert dependent to realm error: " + ex);
        } finally {
            // Runs whether or not the transaction succeeded, so the user always lands back on the
            // dashboard tab.
            returnToDashboard();
        }
    }

    private void updateDependent() {

        // A Realm instance opened separately from the field is used for the transaction, while the
        // object being changed is the managed dependent loaded through the field's instance.
        Realm realm = Realm.getDefaultInstance();
        final Customer dependent = this.dependent;

        if (!weightField.getText().toString().isEmpty()) {
            weight = Double.parseDouble(weightField.getText().toString().replace(",", ""));
        }

        if (!heightField.getText().toString().isEmpty()) {
            height = Double.parseDouble(heightField.getText().toString().replace(",", ""));
        }

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Unlike insertDependent, the text is stored without trimming. Every editable
                    // field is overwritten, and photoData keeps the old photo unless a new one was
                    // picked.
                    dependent.setEmail(AppUtils.encodeValue("firstname", firstNameField.getText().toString()));
                    dependent.setPhone(AppUtils.encodeValue("lastname", lastNameField.getText().toString()));
                    dependent.setCity(AppUtils.encodeValue("miname", middleNameField.getText().toString()));
                    dependent.setZip(genderSpinner.getSelectedItem().toString());
                    dependent.setCountry(relationField.getText().toString());
                    dependent.setBirthDate(DateUtils.parseLongDate(birthdateField.getText().toString()));
                    dependent.setWeight(weight);
                    dependent.setScore(height);
                    dependent.setActive(Boolean.TRUE);
                    dependent.setVip(Boolean.FALSE);
                    dependent.setStreet(photoData);
                }
            });
        } catch (Exception ex) {
        } finally {
            // As with insert, the tab switch runs even if the transaction threw.
            returnToDashboard();
        }
    }

    /**
     * Switches the host to tab 4 with "isShowMoreInfo" set to false.
     */
    protected void returnToDashboard() {
        Bundle intent = new Bundle();
        intent.putBoolean("isShowMoreInfo", false);
        activity.switchTab(4, true, intent);
    }

    //update profile
    private void takePhoto() {
        //show camera

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // No permission check is done on this branch, because on Android 13 and later the
            // chooser panel is shown only after requestMediaPermissions. The capture starts only
            // if some activity can handle it.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                File photoFile = null;
                Uri photoURI = null;
                try {
                    photoFile = createImageFile();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // createImageFile runs a second time to build this URI, so photoPath ends
                        // up naming the second file, which is the one passed to the camera. The
                        // authority is the package name plus ".provider".
                        photoURI = FileProvider.getUriForFile(activity,
                                activity.getApplicationContext().getPackageName() + ".provider",
                                createImageFile());
                    }
                } catch (IOException ex) {
                    Logger.info("INFO", "Create image error: " + ex);
                }
                if (photoFile != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    }

                    // The result comes back to onActivityResult under Modes.MODE_TWO, where the
                    // photo is read from photoPath.
                    startActivityForResult(intent, Modes.MODE_TWO);
                } else {
                    Logger.info("INFO", "Photofile is  null");
                }
            }
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED & ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED & ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            profileContainer.setVisibility(View.GONE);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                File photoFile = null;
                Uri photoURI = null;
                try {
                    photoFile = createImageFile();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        photoURI = FileProvider.getUriForFile(activity,
                                activity.getApplicationContext().getPackageName() + ".provider",
                                createImageFile());
                    }
                } catch (IOException ex) {
                    Logger.info("INFO", "Create image error: " + ex);
                }
                if (photoFile != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    }

                    startActivityForResult(intent, Modes.MODE_TWO);
                } else {
                    Logger.info("INFO", "Photofile is  null");
                }
            }
        } else {
            try {
                // The request goes through the activity, so its result is delivered there and not
                // to this fragment's launcher, and nothing here resumes the capture.
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        111
                );
            } catch (Exception ex) {
                // Shown only when the request itself threw and all three permissions are currently
                // denied.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED & ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED & ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Can't access storage and camera because the permission was denied.").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

    /**
     * The name has the form "JPEG_yyyyMMdd_HHmmss_" followed by the random suffix createTempFile
     * adds, with the file in the public Pictures directory. It throws IOException if the file
     * cannot be created, and it overwrites photoPath as a side effect.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        photoPath = image.getAbsolutePath();
        Logger.info("INFO", "Image file :" + photoPath);
        return image;
    }

    /**
     * Announces the new camera file so media apps index it. It needs photoPath to still name the
     * captured file.
     */
    private void scanPhotoFile() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(photoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        activity.sendBroadcast(mediaScanIntent);
    }

    /**
     * Both allowed branches launch the same ACTION_PICK chooser limited to image types, with its
     * result handled under Modes.MODE_ONE. Before Android 13, the same three permissions as
     * takePhoto are required.
     */
    private void pickFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            profileContainer.setVisibility(View.GONE);
            Intent pictureActionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pictureActionIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(pictureActionIntent, "Select Picture"), Modes.MODE_ONE);
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED & ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED & ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            profileContainer.setVisibility(View.GONE);
            Intent pictureActionIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pictureActionIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(pictureActionIntent, "Select Picture"), Modes.MODE_ONE);
        } else {
            try {
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        111
                );
            } catch (Exception ex) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED & ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED & ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Can't access storage and camera because the permission was denied.").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera leaves photoData and the preview unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Modes.MODE_ONE) {
                // The picked content URI is turned into a file path through the DATA column,
                // because decoding and EXIF reading below both work on a path.
                Uri selectedImage = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = activity.getContentResolver().query(selectedImage, filePath, null, null, null);
                // Cleared first, so a query that yields no row or column cannot leave an earlier
                // camera path to be decoded.
                photoPath = null;
                if (c != null) {
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    if (c.moveToFirst() && columnIndex >= 0) {
                        photoPath = c.getString(columnIndex);
                    }
                    c.close();
                }
                galleryBitmap = BitmapFactory.decodeFile(photoPath); //load preview image
                if (galleryBitmap == null) {
                    AppUtils.showMessage("Unable to load the selected image.", activity, true);
                    return;
                }
                // Only the width is checked here. A wide image is scaled to 320 wide keeping its
                // aspect ratio, so 1920x1080 becomes 320x180. An image
                // exactly 1280 wide is left unscaled.
                if (galleryBitmap.getWidth() > 1280) {
                    galleryBitmap = BitmapUtils.scaleToWidth(galleryBitmap, 320);
                }
                try {
                    // Each of the three rotations goes through rotateAndShowPhoto. Any other
                    // orientation shows the image as it is, encoded with AppUtils.encodeImage. If
                    // the EXIF read fails, only a log line is written and the preview is left
                    // unchanged.
                    ExifInterface exif = new ExifInterface(photoPath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateAndShowPhoto(galleryBitmap, 90f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateAndShowPhoto(galleryBitmap, 180f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateAndShowPhoto(galleryBitmap, 270f);
                            break;

                        case ExifInterface.ORIENTATION_UNDEFINED:
                        case ExifInterface.ORIENTATION_NORMAL:
                        default:
                            showProfileImage(photoData = AppUtils.encodeImage(galleryBitmap));
                            break;
                    }
                } catch (IOException e) {
                    Logger.debug("print", "Error on DashboardActivity" + e.toString());
                }

            } else if (requestCode == Modes.MODE_TWO) {
                // The camera wrote to the file at photoPath, so no URI from data is used here.
                scanPhotoFile();
                //load preview image
                cameraBitmap = BitmapFactory.decodeFile(photoPath);

                // Resize Image
                if (cameraBitmap.getWidth() > 1280 || cameraBitmap.getHeight() > 1280) {
                    cameraBitmap = BitmapUtils.decodeScaledBitmap(photoPath, 320, 320);
                }
                try {
                    ExifInterface exif = new ExifInterface(photoPath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateAndShowPhoto(cameraBitmap, 90f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateAndShowPhoto(cameraBitmap, 180f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateAndShowPhoto(cameraBitmap, 270f);
                            break;

                        case ExifInterface.ORIENTATION_UNDEFINED:
                        case ExifInterface.ORIENTATION_NORMAL:
                        default:
                            showProfileImage(photoData = BitmapUtils.encodeBitmap(cameraBitmap));
                            break;
                    }
                } catch (IOException e) {
                    Logger.debug("print", "Error on Profile" + e.toString());
                }
            }
        }
    }

    /**
     * The rotation turns the whole bitmap with filtering, and createBitmap gives the turned size:
     * a 320x180 image turned 90 degrees becomes 180x320. The result is always encoded with
     * BitmapUtils.encodeBitmap, whichever source it came from.
     */
    private void rotateAndShowPhoto(Bitmap bitmap, Float rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        galleryBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        showProfileImage(photoData = BitmapUtils.encodeBitmap(galleryBitmap));
    }

    /**
     * Decodes the stored string for display, so the preview shows exactly what will be saved.
     * Clearing the background removes the default avatar placeholder.
     */
    private void showProfileImage(String imageData) {
        profileImage.setImageBitmap(AppUtils.decodeImage(imageData));
        photoData = imageData;
        profileImage.setBackground(null);
    }

    /**
     * Performs the same tab switch as returnToDashboard and always returns true.
     */
    @Override
    public boolean isChecked() {
        Bundle intent = new Bundle();
        intent.putBoolean("isShowMoreInfo", false);
        activity.switchTab(4, true, intent);
        return true;
    }

    /**
     * Does nothing below Android 13, and onClick calls it only on 13 or later. Notification
     * permission is requested together with media and camera access.
     */
    private void requestMediaPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            String[] permissions = {
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.CAMERA,
                    Manifest.permission.POST_NOTIFICATIONS
            };
            List<String> permissionList = new ArrayList<>();

            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }
            // Only permissions not yet granted are requested. If all three, including
            // POST_NOTIFICATIONS, are already granted, the photo chooser opens at once. Otherwise
            // the launcher callback opens it once media and camera access are granted.
            if (!permissionList.isEmpty()) {
                // Request permissions
                final String[] permissionArray = permissionList.toArray(new String[0]);
                boolean isAllowPermission = false;
                for (String permission : permissionArray) {
                    // If the system says a rationale should be shown for any missing permission,
                    // the explanation dialog comes first. YES launches the same request, and NO
                    // dismisses the dialog without asking.
                    if (shouldShowRequestPermissionRationale(permission)) {
                        isAllowPermission = true;
                        break;
                    }
                }
                if (isAllowPermission) {
                    // explain before requesting again
                    new AlertDialog.Builder(activity)
                            .setMessage("Please allow all permissions")
                            .setCancelable(false)
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    permissionLauncher.launch(permissionArray);
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // The launcher's callback then decides whether to show the chooser panel.
                    permissionLauncher.launch(permissionArray);
                }
            } else {
                profileContainer.setVisibility(View.VISIBLE);
            }
        }
    }
}
