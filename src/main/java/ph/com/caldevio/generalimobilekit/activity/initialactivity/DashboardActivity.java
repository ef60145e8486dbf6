/*
 * Runs the signed-in member's main screen: one fragment container, a five-tab footer, a side
 * drawer, and overlay panels for changing the profile photo, email, mobile number and password.
 * Footer tabs go through switchTab, and numbered inner screens go through openScreen or
 * showMainFragment; each replaces the container fragment and shows or hides the footer. Profile
 * edits are checked locally, then sent through ApiRequestBuilder with the session token; on
 * success they update AppState.profile, save it with UserPrefs and refresh the ProfileFragment
 * held in refreshListener. Backup and restore sign in to Google Drive, then chain find, delete or
 * download, and upload or copy steps on the app's Realm file before restarting. onCreate must run
 * findViews, setupDrawer and setClickListeners in that order before any of these flows touch the
 * views.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.benefits.BenefitLimitFragment;
import app.benefits.ConsumptionHistoryFragment;
import app.benefits.ExcessBenefitsFragment;
import app.benefits.InterveningBenefitFragment;
import app.benefits.LifeBenefitsFragment;
import app.benefits.LoaReportFragment;
import app.benefits.MedicalBenefitsFragment;
import app.callback.CallBackConfirmedFragment;
import app.callback.CallBackDetailsFragment;
import app.callback.CallBackFragment;
import app.callback.CallbackScheduledFragment;
import app.challenge.ChallengeDetailFragment;
import app.challenge.ChallengeGroupSelectFragment;
import app.challenge.ChallengeJoinFragment;
import app.challenge.ChallengeTeamJoinFragment;
import app.challenge.ChallengeLeaderboardFragment;
import app.challenge.ChallengeOnboardingFragment;
import app.challenge.ChallengeStatusFragment;
import app.challenge.OngoingChallengeStatusFragment;
import app.challenge.ChallengesFragment;
import app.challenge.GroupChallengeCompletedFragment;
import app.challenge.TeamParticipantsFragment;
import app.cholesterol.BloodPressureCreateFragment;
import app.cholesterol.CholesterolCreateFragment;
import app.cholesterol.GlucoseCreateFragment;
import app.cholesterol.WeightCreateFragment;
import app.config.AppConstants;
import app.config.AppState;
import app.config.BenefitPlan;
import app.dashboard2.AccountDeletionFragment;
import app.dashboard2.BenefitsDashboardFragment;
import app.dashboard2.DashboardFragment;
import app.dashboard2.FamilyDashboardFragment;
import app.dashboard2.NonMemberDashboardFragment;
import app.dashboard2.NotificationsFragment;
import app.dashboard2.ProfileFragment;
import app.doctor.form.CreateVisitFragment;
import app.doctor.form.DoctorFormFragment;
import app.doctor.form.DoctorsJournalFragment;
import app.doctor.form.DoctorsListFragment;
import app.doctor.form.ImageUploadFragment;
import app.doctor.form.VisitAudioFragment;
import app.doctor.form.VisitDetailsFragment;
import app.quatebex.DependentEnrollFragment;
import app.quatebex.DependentEnrollmentFragment;
import app.quatebex.QuatebexFragment;
import app.quatebex.ManageQuatebexFragment;
import app.quatebex.VebBenefitsFragment;
import app.quatebex.VebCartFragment;
import app.quatebex.VebPolicyFragment;
import app.habits.HabitChangeFragment;
import habits.HabitInfoFragment;
import app.habits.HabitSelectFragment;
import app.habits.HabitStatusFragment;
import app.habits.HabitsDashboardFragment;
import app.health.ui.DiagnosisInquiryFragment;
import app.health.ui.HealthTipsFragment;
import app.health.ui.ResourcesOnTheWebFragment;
import app.health.ui.WellnessTipsDashboardFragment;
import app.hospitals.HospitalListFragment;
import app.hospitals.ProviderDetailsFragment;
import app.loa.request.HospitalSearchFragment;
import app.loa.request.LoaRequestDetailsFragment;
import app.loa.request.LoaRequestListFragment;
import app.loa.request.LoaRequestFragment;
import app.loa.request.LoaRequestUpdateFragment;
import app.loa.request.NearbyProvidersFragment;
import app.loa.request.UploadImageFragment;
import app.family.FamilyAddFragment;
import app.wellness.DurationProgressFragment;
import app.wellness.ProgressAddFragment;
import app.wellness.ProgressDashboardFragment;
import app.wellness.ProgressStepsAddFragment;
import app.wellness.StepGoalFragment;
import app.wellness.WeeklyGoalDistanceFragment;
import app.wellness.WeeklyGoalDurationFragment;
import app.wellness.WeeklyProgressFragment;
import app.attachment.image.AddImageFragment;
import app.attachment.image.LookForHospitalFragment;
import app.attachment.image.PaymentDetailsFragment;
import app.attachment.image.ReimbursementCreateFragment;
import app.attachment.image.ReimbursementDetailsFragment;
import app.attachment.image.ReimbursementImageFragment;
import app.attachment.image.ReimbursementListFragment;
import app.attachment.image.ReimbursementProvidersFragment;
import app.reminder.CreateMedicineFragment;
import app.reminder.MedicineListFragment;
import app.reminder.MedicineReminderFragment;
import app.reminder.MedicineReminderDashboardFragment;
import app.config2.AppConfig;
import app.stats.StatsGraphFragment;
import app.status.BloodPressureDetailsFragment;
import app.status.CholesterolFragment;
import app.status.GlucoseFragment;
import app.status.WellnessRecordsFragment;
import app.telemedicine.CallAppointmentFragment;
import app.telemedicine.TelemedicineFragment;
import app.settings.units.UnitsFragment;
import app.settings.units.VitalsFragment;
import app.dashboard.ConnectTrackersFragment;
import app.dashboard.DashboardChallengeFragment;
import app.dashboard.DashboardHabitsFragment;
import app.dashboard.GoalFragment;
import app.dashboard.HowTrackersFragment;
import app.dashboard.LibraryDashboardFragment;
import app.dashboard.OnboardingFragment;
import app.dashboard.RewardsFragment;
import app.dashboard.WellnessWelcomeFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.makeramen.roundedimageview.RoundedImageView;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.FAQActivity;
import ph.com.caldevio.generalimobilekit.activity.PDFViewerAssets;
import ph.com.caldevio.generalimobilekit.activity.ProductAndServicesActivity;
import ph.com.caldevio.generalimobilekit.activity.WhatsNewActivity;

import com.google.android.gms.tasks.OnSuccessListener;

import app.util.ApiRequestBuilder;
import app.util.BitmapUtils;
import app.util.AppFolder;
import app.util.AppUtils;
import app.util.BadgeCounter;
import app.util.Checkable;
import utils.DriveClient;
import app.util.NamedItem;
import app.util.StringUtils;
import app.util.UserPrefs;

import okhttp3.Response;
import okhttp3.FormBody;
import net.glxn.qrgen.android.QRCode;

/**
 * Implements View.OnClickListener itself, so every drawer item, footer tab and overlay button
 * wired in setClickListeners reaches the single onClick switch keyed on the view id.
 */
public class DashboardActivity
        extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Request code for the gallery chooser, matched in onActivityResult to read the picked image
     * path. It shares the value 1 with callPermissionRequest, but the two never collide because
     * one arrives as an activity result and the other as a permission result.
     */
    public final int pickImageRequest = 1;
    /**
     * Permission request code used by openGalleryPicker and openCamera below Android 13.
     * onRequestPermissionsResult only logs or shows a toast for it, so after granting, the user
     * taps Gallery or Take Photo again to continue.
     */
    public final int storagePermissionRequest = 111;
    /**
     * onRequestPermissionsResult checks the first two results for this code and shows a toast when
     * either one was refused.
     */
    public final int microphonePermissionRequest = 23;
    /**
     * Alias for this activity, so anonymous listeners and runnables can pass it as a Context
     * without writing DashboardActivity.this.
     */
    DashboardActivity self = this;
    /**
     * Set to false in onPause; it is a public Boolean object so other classes holding this
     * activity can read it.
     */
    public Boolean isVisible = false;
    /**
     * Started from onRequestPermissionsResult when the callPermissionRequest reply holds a single
     * granted entry; it has to be assigned before that permission is requested, or startActivity
     * is given null.
     */
    public Intent callIntent;
    /**
     * Id of the footer tab last built by switchTab, 0 when none. switchTab skips rebuilding when
     * asked for this same id without isDeepLink; highlightBenefitsTab and resetFooterHighlight
     * also write it.
     */
    int currentTabId = 0;
    /**
     * Public so other classes can install a Timer here; this activity stops it through
     * cancelSessionTimer in onPause and onDestroy.
     */
    public Timer sessionTimer;
    /**
     * Universal Image Loader display options used by loadProfileHeader; the profile photo is
     * cached in memory and on disk, so reopening the drawer header does not download it again.
     */
    com.nostra13.universalimageloader.core.DisplayImageOptions imageLoadOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Drawer, footer and overlay views looked up in findViews; the footer texts, icons and
     * underline views are the ones recolored by switchTab.
     */
    LinearLayout homeFooter, profileFooter, benefitsFooter, familyFooter, wellnessFooter, rewardsContainer;
    TextView logoutText, backupText, removeAccountText, faqText, whatsNewText, termsText, nameText, versionText, productsText,
            progressMessageText, pointsText;
    ImageView closeDrawerButton, homeFooterIcon, benefitsFooterIcon, wellnessFooterIcon, familyFooterIcon, showPasswordIcon;
    TextView homeFooterText, benefitsFooterText, familyFooterText, wellnessFooterText, profileFooterText, drawerDescriptionText, viewRewardsText;
    ImageView profileFooterIcon, qrImage;
    View homeLine, benefitsLine, familyLine, wellnessLine, profileLine;
    EditText expiryOldPasswordField, expiryNewPasswordField, expiryConfirmPasswordField;
    /**
     * Progress dialog shared by the Drive backup and restore chains; each step receives it, and
     * the last step or any failure dismisses it.
     */
    Dialog progressDialog;
    ArrayList<Object> items = new ArrayList<>();
    int itemCount = 0;
    TextView takePhotoText, galleryText, cancelPhotoText;
    int pendingCount = 0, pendingTotal = 0, pendingIndex = 0, pendingOffset = 0;
    /**
     * Base64 text of the last profile image handed to uploadProfileImage.
     */
    String encodedImage = "";
    /**
     * When true, dialog buttons also call dismiss explicitly. AlertDialog buttons close their
     * dialog on their own, so with the default false the dialogs still close after a tap.
     */
    boolean dismissOnAction = false;
    /**
     * As the show-password handler treats it, passwordHidden is true while the password form shows
     * plain text and false while it is masked; passwordRevealed plays the same role for the
     * expiry-prompt fields.
     */
    boolean passwordHidden = false, drawerEnabled = false, passwordRevealed = false;
    boolean firstLoad = true;
    int pictureMode = 0;
    /**
     * Set by the first back press that no fragment consumed, and cleared by a Handler 2000 ms
     * later; a second press while it is true finishes the activity.
     */
    boolean backPressedOnce = false;
    /**
     * Google account used for Drive access; it is read again from GoogleSignIn at the start of
     * every backup or restore attempt.
     */
    GoogleSignInAccount googleAccount;
    /**
     * Request code for the Google sign-in activity. Its value 0 differs from pickImageRequest (1)
     * and captureImageRequest (2), which onActivityResult checks first.
     */
    Integer signInRequestCode = 0;
    /**
     * Decoded bitmaps from the camera file and from the gallery file; rotateAndUpload writes its
     * rotated result into galleryBitmap whichever source it came from.
     */
    private Bitmap cameraBitmap, galleryBitmap;
    /**
     * Drive wrapper built after sign-in. startDriveBackup and startDriveRestore return early while
     * it is null, and the later chain steps call it directly.
     */
    DriveClient driveClient;
    /**
     * 0 for backup, 1 for restore. It is recorded before sign-in is launched so onActivityResult
     * can resume the right flow.
     */
    int signInMode = 0;
    /**
     * Path of the image being handled. createTempImageFile sets it before the camera launches, and
     * the gallery branch of onActivityResult sets it from the MediaStore query; scanMediaFile,
     * decodeFile and ExifInterface read it.
     */
    private String filePath;
    /**
     * Records whether the email form was opened from the profile screen (PROFILE) or from the
     * dashboard (DASHBOARD).
     */
    String profileUpdateSource = "";
    /**
     * ProfileFragment to refresh after an email or mobile change succeeds; set by
     * showProfilePicPicker and the show*Update methods taking a fragment. updateMobile calls it
     * directly, relying on showMobileUpdate having set it before the mobile form became visible.
     */
    ProfileFragment refreshListener;
    /**
     * QR bitmap shown in the drawer's QR overlay; it is regenerated on every loadProfileHeader
     * call.
     */
    Bitmap qrBitmap;
    /**
     * Created in setupDrawer. onPostCreate and onConfigurationChanged forward to it, so
     * setupDrawer has to run in onCreate before either callback fires.
     */
    ActionBarDrawerToggle drawerToggle;
    DrawerLayout drawerLayout;
    RoundedImageView profileImage;
    ConstraintLayout loadingContainer, qrCodeContainer, footerContainer, profilePicContainer,
            emailContainer, mobileUpdateContainer, passwordUpdateContainer;
    EditText newEmailField, confirmEmailField, newMobileField, oldPasswordField, newPasswordField, confirmPasswordField;
    Button cancelEmailButton, updateEmailButton, cancelMobileButton, updateMobileButton, cancelPasswordButton, updatePasswordButton;
    /**
     * Request code for the camera capture activity. The photo is written to the file whose URI
     * goes in EXTRA_OUTPUT, so onActivityResult reads it from filePath instead of from the
     * returned Intent.
     */
    private final int captureImageRequest = 2;
    /**
     * Permission request code checked in onRequestPermissionsResult before callIntent is started.
     */
    private final int callPermissionRequest = 1;
    /**
     * Launcher for the Android 13+ permission request in requestMediaPermissions. It is created in
     * a field initializer because registerForActivityResult has to be called before the activity
     * reaches STARTED. Its callback does not reopen the photo-choice panel.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
        @Override
        public void onActivityResult(Map<String, Boolean> isGranted) {
            // the results are only walked through until the first denied permission
            for (boolean granted : isGranted.values()) {
                if (!granted) {
                    break;
                }
            }
        }
    });
    /**
     * Answered in onRequestPermissionsResult with a log when the first result is granted and a
     * toast otherwise.
     */
    private final int phonePermissionRequest = 2018;

    /**
     * Empty constructor, used by the framework to create the activity; all setup happens in
     * onCreate.
     */
    public DashboardActivity() {
    }

    /**
     * Asks the media scanner, through the ACTION_MEDIA_SCANNER_SCAN_FILE broadcast with a file
     * URI, to index the file at filePath so gallery apps can list it; it does nothing until a path
     * has been set.
     */
    private void scanMediaFile() {
        if (filePath == null) {
            return;
        }
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(filePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * First backup step: find the existing backup file on Drive; deleteBackupFile then removes it
     * and uploadRealmBackup uploads the current Realm file. The dialog is shown first and passed
     * down the chain so the final success or any failure closes it.
     */
    private void startDriveBackup() {
        progressDialog = AppUtils.createProgressDialog(self, "Uploading...");
        progressDialog.show();

        if (driveClient == null) {
            return;
        }

        // Lookup by file name and MIME type; the restore lookup uses the same name and type, so
        // both flows refer to the same Drive entry.
        driveClient.findFile("genconnect.realm", "text/plain")
                .addOnSuccessListener(new OnSuccessListener<NamedItem>() {
                    @Override
                    public void onSuccess(NamedItem fileDetails) {
                        Logger.info("print", "onSuccess: " + new com.google.gson.Gson().toJson(fileDetails));
                        // The found file's name is handed to deleteBackupFile; the upload only
                        // starts from the delete's success callback, so a failed delete stops the
                        // backup.
                        deleteBackupFile(fileDetails.getName(), progressDialog);
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Logger.info("print", "onFailure: " + exception.getMessage());
                        // No later step will run after this failure, so the dialog created at the
                        // start of this method is closed here.
                        progressDialog.dismiss();
                        AppUtils.showAlert("Restore Failed.", self);
                    }
                });
    }

    /**
     * Restore chain: find the backup on Drive, download it to a side file in the app's files
     * directory, then finishRestore copies it over the live Realm file and restarts the app.
     */
    private void startDriveRestore() {
        progressDialog = AppUtils.createProgressDialog(self, "Downloading...");
        progressDialog.show();

        if (driveClient == null) {
            return;
        }

        driveClient.findFile("genconnect.realm", "text/plain")
                .addOnSuccessListener(new OnSuccessListener<NamedItem>() {
                    @Override
                    public void onSuccess(NamedItem fileDetails) {
                        Logger.info("print", "onSuccess: " + new com.google.gson.Gson().toJson(fileDetails));
                        // downloadBackupFile writes to a separate side file rather than straight
                        // over the Realm file this process has open.
                        downloadBackupFile(fileDetails.getName(), progressDialog);
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Logger.info("print", "onFailure: " + exception.getMessage());
                        progressDialog.dismiss();
                        AppUtils.showAlert("Restore Failed.", self);
                    }
                });
    }

    /**
     * Builds the toggle that changes the action bar title as the drawer opens or closes, and
     * registers it as a drawer listener. It needs drawerLayout from findViews; onCreate hides the
     * action bar just before calling this, so the title changes apply to a hidden bar.
     */
    private void setupDrawer() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {

            // drawer opened
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle("Menu");
                // invalidateOptionsMenu rebuilds the options menu so it can reflect the new drawer
                // state.
                invalidateOptionsMenu();
            }

            // drawer closed
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getSupportActionBar().setTitle("Member Mobile App");
                invalidateOptionsMenu();
            }
        };
        // Turns on the drawer indicator; syncState in onPostCreate then matches it to the drawer's
        // restored open or closed state.
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Opens the system chooser for an image from MediaStore. Below Android 13 it first needs
     * camera plus read and write external storage. If any is missing, it requests all three with
     * storagePermissionRequest and returns without opening the picker. From Android 13 it opens
     * directly, since requestMediaPermissions already ran in showProfilePicPicker.
     */
    private void openGalleryPicker() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");
                // The choice panel is hidden before the chooser launches, so it is already gone
                // when the chooser returns.
                profilePicContainer.setVisibility(View.GONE);
                startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), pickImageRequest);

            } else {

                try {
                    // The denial dialog in the catch block only appears when requestPermissions
                    // throws and all three permissions are denied at that point.
                    ActivityCompat.requestPermissions(this,
                            new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            storagePermissionRequest
                    );
                } catch (Exception ex) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                            && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                            && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

                        androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(self);
                        alertBuilder.setMessage("Can't access storage and camera because the permission was denied.")
                                .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        alertBuilder.create().show();
                    }
                }
            }


        } else {
            // Same launch as the granted branch above; READ_MEDIA_IMAGES was checked by
            // requestMediaPermissions before the panel was shown.
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            profilePicContainer.setVisibility(View.GONE);
            startActivityForResult(Intent.createChooser(pickIntent, "Select Picture"), pickImageRequest);
        }
    }

    /**
     * Launches the camera app to save a full-size photo into a new temp file. Permission handling
     * below Android 13 mirrors openGalleryPicker. The result reaches onActivityResult with
     * captureImageRequest, where the photo is read back from filePath.
     */
    private void openCamera() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                profilePicContainer.setVisibility(View.GONE);

                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (captureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    Uri photoURI = null;
                    // createTempImageFile sets filePath as a side effect. If it fails, the
                    // exception message is shown and photoURI stays null, so the camera is not
                    // started.
                    try {

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            photoURI = Uri.fromFile(createTempImageFile());
                        } else {
                            photoURI = FileProvider.getUriForFile(self,
                                    "ph.com.caldevio.generalimobilekit.provider",
                                    createTempImageFile());

                        }

                    } catch (Exception ex) {

                        // Error occurred while creating the File
                        AppUtils.showAlert("EXCEPTION: " + ex.getLocalizedMessage(), self);
                    }
                    // Continue only if the File was successfully created
                    if (photoURI != null) {
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(captureIntent, captureImageRequest);
                    }
                }
                // Runs right after the capture activity is launched, so it broadcasts whatever
                // filePath holds at that moment, before the camera app has written the photo.
                scanMediaFile();
            } else {
                try {
                    ActivityCompat.requestPermissions(this,
                            new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            storagePermissionRequest
                    );
                } catch (Exception ex) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                            && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                            && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

                        androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(self);
                        alertBuilder.setMessage("Can't access storage and camera because the permission was denied.")
                                .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        alertBuilder.create().show();
                    }
                }
            }


        } else {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (captureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                Uri photoURI = null;
                try {

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        photoURI = Uri.fromFile(createTempImageFile());
                    } else {
                        photoURI = FileProvider.getUriForFile(self,
                                "ph.com.caldevio.generalimobilekit.provider",
                                createTempImageFile());

                    }

                } catch (Exception ex) {

                    // Error occurred while creating the File
                    AppUtils.showAlert("EXCEPTION: " + ex.getLocalizedMessage(), self);
                }
                // Continue only if the File was successfully created
                if (photoURI != null) {
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(captureIntent, captureImageRequest);
                }
            }
            scanMediaFile();
        }
    }

    /**
     * Last backup step: uploads the file behind the default Realm instance with a text/plain type
     * and reports success or failure in an alert, closing the shared dialog either way.
     */
    private void uploadRealmBackup(Dialog progressDialog) {
        Realm realm = Realm.getDefaultInstance();
        // The uploaded file is the one at the default Realm instance's path, read while that Realm
        // is open in this process.
        String filePath = realm.getPath();
        File file = new File(filePath);
        Logger.info("print", "realm path: " + filePath);

        if (driveClient == null) {
            return;
        }

        // text/plain is the type the find steps search for; the third argument is passed as null.
        driveClient.uploadFile(file, "text/plain", null)
                .addOnSuccessListener(new OnSuccessListener<NamedItem>() {
                    @Override
                    public void onSuccess(NamedItem fileDetails) {
                        Logger.info("print", "onSuccess: " + new com.google.gson.Gson().toJson(fileDetails));
                        progressDialog.dismiss();
                        AppUtils.showAlert("Backup Successful.", self);
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Logger.info("print", "onFailure: " + exception.getMessage());
                        progressDialog.dismiss();
                        AppUtils.showAlert("Backup Failed.", self);
                    }
                });
    }

    /**
     * Asks whether to back up or restore; each of those buttons closes the dialog and starts
     * sign-in for its mode. The builder is passed to AppUtils.styleAlertButtons rather than shown
     * here.
     */
    private void showBackupRestoreDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        builder.setMessage("Do you want to backup or restore your data?");
        builder.setCancelable(false);
        builder.setPositiveButton("Backup", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                signInForBackup();
            }
        });
        builder.setNeutralButton("Restore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                signInForRestore();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AppUtils.styleAlertButtons(builder, self);
    }

    /**
     * Rotates the bitmap by the EXIF angle and uploads it after a 500 ms delay, posted on a
     * Handler bound to the calling thread's looper (the main thread when called from
     * onActivityResult). createBitmap with the rotation matrix and filtering returns a new bitmap;
     * at 90 or 270 degrees width and height swap, so 320x240 becomes 240x320.
     */
    private void rotateAndUpload(Bitmap bitmap, Float degrees) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Matrix matrixBitmap = new Matrix();
                matrixBitmap.postRotate(degrees);
                galleryBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrixBitmap, true);
                encodedImage = AppUtils.encodeBitmapBase64(galleryBitmap);
                uploadProfileImage(encodedImage);
            }
        }, 500);
    }

    /**
     * Android 13+ only: collects which of READ_MEDIA_IMAGES, CAMERA and POST_NOTIFICATIONS are not
     * granted. If all are granted, it shows the photo-choice panel. Otherwise it requests the
     * missing ones through permissionLauncher, first showing an explanation dialog when the system
     * says a rationale is due for any of them. Below Android 13 it does nothing, and
     * showProfilePicPicker shows the panel itself.
     */
    private void requestMediaPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            String[] permissions = {
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.CAMERA,
                    Manifest.permission.POST_NOTIFICATIONS
            };
            List<String> deniedPermissions = new ArrayList<>();

            for (String permission : permissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(self, permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }

            if (!deniedPermissions.isEmpty()) {
                // One permission needing a rationale is enough to show the dialog for the whole
                // group. For example, CAMERA denied once before plus POST_NOTIFICATIONS never
                // asked still gets the dialog.
                boolean shouldprompt = false;

                String[] deniedPermissionArray = deniedPermissions.toArray(new String[0]);

                for (String deniedPermission : deniedPermissionArray) {
                    if (shouldShowRequestPermissionRationale(deniedPermission)) {
                        shouldprompt = true;
                        break;
                    }
                }

                if (shouldprompt) {
                    new androidx.appcompat.app.AlertDialog.Builder(self).setMessage("Please allow all permissions")
                            .setCancelable(false)
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // YES requests only the permissions found missing, not all
                                    // three.
                                    permissionLauncher.launch(deniedPermissionArray);
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // No rationale is due, either on a first request or after a permanent denial,
                    // so the request goes out directly; for a permanent denial the system returns
                    // the refusal without showing a prompt.
                    permissionLauncher.launch(deniedPermissionArray);
                }
            } else {
                // Every permission is already granted, so the choice panel is shown; when a
                // request was needed, the panel stays hidden in this call.
                profilePicContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies the file at path into the app's files directory under fileName, 1024 bytes at a time
     * until read returns -1 at end of stream, and returns the destination's absolute path.
     * FileOutputStream truncates an existing destination, so the old file is overwritten. Any
     * IOException is logged and null is returned, which finishRestore treats as a failed restore.
     */
    private String copyRestoredFile(String path, String fileName) {
        try {
            File file = new File(getApplicationContext().getFilesDir(), fileName);
            FileOutputStream outputStream = new FileOutputStream(file);
            FileInputStream inputStream = new FileInputStream(new File(path));
            byte[] buff = new byte[1024];
            int read;
            while ((read = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, read);
            }
            outputStream.close();
            return file.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
            Logger.info("print", "error restore realm");
        }
        return null;
    }

    /**
     * Creates an empty .jpg in the app folder for the camera to write into. The prefix is JPEG_
     * plus a yyyyMMdd_HHmmss time stamp and an underscore; File.createTempFile adds random digits
     * before the suffix, so two captures in the same second still get distinct files. It throws
     * IOException when the folder cannot be written.
     */
    private File createTempImageFile() throws IOException {

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = AppFolder.getAppFolder();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Remember the path so the captured photo can be read back
        filePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Schedules the app's launch intent through AlarmManager to fire 100 ms from now, then ends
     * the process with System.exit(0), so the app comes back in a new process that opens the
     * replaced Realm file afresh. A null context, package manager or launch intent is logged, and
     * nothing is scheduled or ended.
     */
    public static void restartApp(Context context) {
        try {
            if (context == null) {
                Logger.error("print", "Was not able to restart application, Context null");
                return;
            }

            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                Logger.error("print", "Was not able to restart application, PM null");
                return;
            }

            Intent startAppIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            if (startAppIntent == null) {
                Logger.error("print", "Was not able to restart application, mStartActivity null");
                return;
            }

            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 223344 so this
            // intent's flags are used; FLAG_IMMUTABLE satisfies the mutability flag that Android
            // 12 and later require on PendingIntents.
            startAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            int mPendingIntentId = 223344;
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, startAppIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC fires at wall-clock time without waking the device; the 100 ms gap lets
            // System.exit run before the alarm launches the activity.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
        } catch (Exception ex) {
            Logger.error("print", "Was not able to restart application");
        }
    }

    /**
     * Second restore step: downloads the named Drive file into the backup side file in the files
     * directory, then finishRestore copies it into place. driveClient is called without a null
     * check, relying on startDriveRestore having returned early when it was null.
     */
    protected void downloadBackupFile(String fileName, Dialog progressDialog) {
        driveClient.downloadFile(new File(getApplicationContext().getFilesDir(), "genconnectbackup.realm"), fileName)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void fileDetails) {
                        finishRestore(progressDialog);
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        progressDialog.dismiss();
                        AppUtils.showAlert("Download Failed.", self);
                        Logger.info("print", "onFailure: " + exception.getMessage());
                    }
                });
    }

    /**
     * Opens PDFViewerAssets on a PDF from the assets; the isTerms extra distinguishes it from
     * showUploadTermsPdf, which leaves that extra out.
     */
    protected void showTermsPdf() {
        Intent intent = new Intent(this.self, PDFViewerAssets.class);
        intent.putExtra("filename", "termsofuseandconditions.pdf");
        intent.putExtra("isTerms", true);
        startActivity(intent);
    }

    protected void showUploadTermsPdf() {
        Intent intent = new Intent(this.self, PDFViewerAssets.class);
        intent.putExtra("filename", "termsimageupload.pdf");
        startActivity(intent);
    }

    public void hideFooter() {
        this.footerContainer.setVisibility(View.GONE);
    }

    /**
     * Touches a view directly, so it must run on the UI thread; every network callback in this
     * class wraps it in runOnUiThread.
     */
    public void hideLoading() {
        this.loadingContainer.setVisibility(View.GONE);
    }

    /**
     * showLoading and showProgress both delegate to showLoadingMessage, so they can be called from
     * background threads.
     */
    public void showLoading() {
        showLoadingMessage();
    }

    public void showProgress() {
        showLoadingMessage();
    }

    public void hideProgress() {
        hideLoading();
    }

    /**
     * Public entry points for fragments; showFragment forwards unchanged to openScreen, and
     * refreshMemberData to loadProfileHeader.
     */
    public void showFragment(int id, Bundle bundle) {
        openScreen(id, bundle);
    }

    public void refreshMemberData() {
        loadProfileHeader();
    }

    /**
     * Third restore step: copies the downloaded side file over the live Realm file in the files
     * directory. A null from copyRestoredFile ends the restore with an alert. On success the user
     * has to confirm, and restartApp then relaunches the app so the data is read again from the
     * replaced file.
     */
    public void finishRestore(Dialog progressDialog) {
        // The source path is built by joining the files directory with the same side-file name
        // that downloadBackupFile wrote to.
        if (copyRestoredFile(getApplicationContext().getFilesDir()+"/genconnectbackup.realm", "genconnect.realm") == null) {
            progressDialog.dismiss();
            AppUtils.showAlert("Restore Failed.", self);
            return;
        }
        Logger.info("print", "Data restore is done");
        progressDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        builder.setMessage("Restore Successful. GenConnect PH will now close. Please re-open the app to continue.");
        // Back press cannot close this dialog; OK is the only way out, and it restarts the app.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                restartApp(self);
            }
        });
        AppUtils.styleAlertButtons(builder,self);
    }

    /**
     * Restore entry point. With no previously signed-in Google account, it launches the sign-in
     * screen and returns; onActivityResult calls this method again after a successful sign-in, and
     * then the account is found. With an account, it builds a Drive service limited to the
     * drive.file scope, which covers only files this app created or opened, and starts the
     * restore.
     */
    protected void signInForRestore() {
        googleAccount = GoogleSignIn.getLastSignedInAccount(self);
        // Set before the sign-in launch so onActivityResult resumes restore rather than backup.
        signInMode = 1;
        if (googleAccount == null) {
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                    .build();

            startActivityForResult(GoogleSignIn.getClient(self, signInOptions).getSignInIntent(), signInRequestCode);
        } else {
            Logger.info("print", "GOOGLE DRIVE LOGIN");
            // OAuth2 credential for the drive.file scope, bound below to the signed-in account;
            // the Drive service uses the Android HTTP transport and the Gson JSON factory.
            com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential credential = com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential.usingOAuth2(self, Collections.singleton("https://www.googleapis.com/auth/drive.file"));

            credential.setSelectedAccount(googleAccount.getAccount());
            com.google.api.services.drive.Drive drive = new com.google.api.services.drive.Drive.Builder(com.google.api.client.extensions.android.http.AndroidHttp.newCompatibleTransport(),
                    new com.google.api.client.json.gson.GsonFactory(),
                    credential)
                    .setApplicationName("GenConnect PH")
                    .build();
            driveClient = new DriveClient(drive);
            startDriveRestore();
        }
    }

    /**
     * Posts the user number, the member code and the email encrypted by StringUtils.encryptWithKey
     * under the key name emailaddress to the email-log endpoint, with the session token.
     * EmailUpdateCallback receives this activity and the server message passed in as data.
     */
    public void sendEmailLog(String email, String data) {
        String url = AppConfig.mobilePortalUrl + "members/emaillogs/save";

        FormBody formBody = new FormBody.Builder()
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("membercode", String.valueOf(AppState.profile.memberCode))
                .add("emailaddress", StringUtils.encryptWithKey("emailaddress", email))
                .build();

        ApiRequestBuilder.create(url)
                .postBody(formBody)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new EmailUpdateCallback(this, data));
    }

    /**
     * Routes every drawer item, footer tab, overlay and form button to onClick; findViews has to
     * run first, or these calls hit null views.
     */
    protected void setClickListeners() {
        this.removeAccountText.setOnClickListener(this);
        this.closeDrawerButton.setOnClickListener(this);
        this.whatsNewText.setOnClickListener(this);
        this.faqText.setOnClickListener(this);
        this.productsText.setOnClickListener(this);
        this.termsText.setOnClickListener(this);
        this.logoutText.setOnClickListener(this);
        this.homeFooter.setOnClickListener(this);
        this.profileFooter.setOnClickListener(this);
        this.benefitsFooter.setOnClickListener(this);
        this.familyFooter.setOnClickListener(this);
        this.wellnessFooter.setOnClickListener(this);
        this.qrCodeContainer.setOnClickListener(this);
        this.profilePicContainer.setOnClickListener(this);
        this.galleryText.setOnClickListener(this);
        this.takePhotoText.setOnClickListener(this);
        this.cancelPhotoText.setOnClickListener(this);
        this.cancelEmailButton.setOnClickListener(this);
        this.updateEmailButton.setOnClickListener(this);
        this.cancelMobileButton.setOnClickListener(this);
        this.updateMobileButton.setOnClickListener(this);
        this.cancelPasswordButton.setOnClickListener(this);
        this.updatePasswordButton.setOnClickListener(this);
        this.showPasswordIcon.setOnClickListener(this);
        this.viewRewardsText.setOnClickListener(this);
        this.backupText.setOnClickListener(this);
    }

    /**
     * Marks the Benefits tab as active and records tab 3, so switchTab's same-tab check ignores a
     * later tap on Benefits. Only the Benefits text, icon and underline change; the other tabs
     * keep their current look.
     */
    public void highlightBenefitsTab() {
        this.currentTabId = 3;
        this.benefitsFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1plum));
        this.benefitsFooterIcon.setImageResource(R.drawable.footer_active_benefits);
        this.benefitsLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color._1plum));
    }

    /**
     * Greys out Home without touching currentTabId, so a later tap on Home is still skipped if
     * Home was the last tab built.
     */
    public void clearHomeHighlight() {
        this.homeFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
        this.homeLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
        this.homeFooterIcon.setImageResource(R.drawable.footer_home);
    }

    /**
     * Formats the profile's points with AppUtils.formatWholeNumber and appends the suffix pts.
     */
    public void showPointsText() {
        this.pointsText.setText(AppUtils.formatWholeNumber(AppState.profile.points) + " pts");
    }

    /**
     * Like showLoadingMessage, but with the caller's text; it is posted to the UI thread so
     * network callbacks can call it.
     */
    public void showProgressMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressMessageText.setText(message);
                loadingContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the drawer header with the version label, profile photo, member name and QR code. The
     * photo is the default avatar when profileUrl is empty; otherwise Universal Image Loader loads
     * it with the cached options. The QR payload is M followed by memberNo for members (memberCode
     * not 0) and M followed by userNo for non-members; memberNo 1234 encodes M1234 at 300x300.
     * onCreate treats any exception here as incomplete member data and logs out.
     */
    protected void loadProfileHeader() {
        this.versionText.setText("Version 3.46");
        // ImageLoader has to be initialised before displayImage; the library ignores init on an
        // already initialised loader, so repeated calls to this method do not rebuild it.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(self));
        if (AppState.memberInfo.profileUrl.isEmpty()) {
            this.profileImage.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(self, R.drawable.default_avatar));
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(AppState.memberInfo.profileUrl, this.profileImage, imageLoadOptions);
        }
        this.nameText.setText(AppState.memberInfo.memberName);

        // The QR code is built in both branches; only its payload differs between members and
        // non-members.
        if (AppState.memberInfo.memberCode != 0) {
            qrBitmap = QRCode.from("M" + AppState.memberInfo.memberNo)
                    .withSize(300, 300)
                    .bitmap();
            this.qrImage.setImageBitmap(qrBitmap);
        } else {
            qrBitmap = QRCode.from("M" + AppState.profile.userNo)
                    .withSize(300, 300)
                    .bitmap();
            this.qrImage.setImageBitmap(qrBitmap);
        }
    }

    /**
     * Sets currentTabId to 0 so switchTab rebuilds whichever tab is asked for next, and greys only
     * Home and Benefits; the Profile, Family and Wellness indicators stay as they were.
     */
    public void resetFooterHighlight() {
        this.currentTabId = 0;
        this.homeFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
        this.homeLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
        this.homeFooterIcon.setImageResource(R.drawable.footer_home);
        this.benefitsFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
        this.benefitsLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
        this.benefitsFooterIcon.setImageResource(R.drawable.footer_benefits);
    }

    /**
     * Looks up every view in the dashboard layout, so it must follow setContentView. It also sets
     * the Remove Account drawer item: visible only for members (memberCode not 0) when
     * AppConfig.removeAccountEnabled is true, and hidden in every other case.
     */
    protected void findViews() {
        this.rewardsContainer = (LinearLayout) this.findViewById(R.id.containerRewards);
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.profileImage = (RoundedImageView) this.findViewById(R.id.drawer_imgProfile);
        this.closeDrawerButton = (ImageView) this.findViewById(R.id.drawer_imgClose);
        this.nameText = (TextView) this.findViewById(R.id.drawer_txtName);
        this.whatsNewText = (TextView) this.findViewById(R.id.txtWhatsNew);
        this.faqText = (TextView) this.findViewById(R.id.txtFAQ);
        this.productsText = (TextView) this.findViewById(R.id.txtProductsAndServices);
        this.termsText = (TextView) this.findViewById(R.id.txtTermsAndConditions);
        this.logoutText = (TextView) this.findViewById(R.id.txtLogout);
        this.removeAccountText = (TextView) this.findViewById(R.id.txtRemoveAccount);
        this.backupText = (TextView) this.findViewById(R.id.txtBackupAndRestore);
        this.pointsText = (TextView) this.findViewById(R.id.txtMyPoints);
        this.progressMessageText = (TextView) this.findViewById(R.id.txtProgressMessage);
        this.loadingContainer = (ConstraintLayout) this.findViewById(R.id.containerLoading);
        this.versionText = (TextView) this.findViewById(R.id.txtVersion);
        this.homeFooter = (LinearLayout) this.findViewById(R.id.footerHome);
        this.profileFooter = (LinearLayout) this.findViewById(R.id.footerProfile);
        this.benefitsFooter = (LinearLayout) this.findViewById(R.id.footerBenefits);
        this.familyFooter = (LinearLayout) this.findViewById(R.id.footerFamily);
        this.wellnessFooter = (LinearLayout) this.findViewById(R.id.footerWellness);
        this.qrCodeContainer = (ConstraintLayout) findViewById(R.id.containerQRCode);
        this.qrImage = (ImageView) this.findViewById(R.id.imgQRCode);
        this.footerContainer = (ConstraintLayout) findViewById(R.id.containerFooter);
        this.profilePicContainer = (ConstraintLayout) findViewById(R.id.containerUpdateProfilePic);
        this.galleryText = (TextView) this.findViewById(R.id.txtGallery);
        this.takePhotoText = (TextView) this.findViewById(R.id.txtTakePhoto);
        this.cancelPhotoText = (TextView) this.findViewById(R.id.txtCancel);
        this.emailContainer = (ConstraintLayout) this.findViewById(R.id.containerUpdateEmailAddress);
        this.newEmailField = (EditText) this.findViewById(R.id.txtNewEmailAddress);
        this.confirmEmailField = (EditText) this.findViewById(R.id.txtConfirmEmailAddress);
        this.cancelEmailButton = (Button) findViewById(R.id.btnCancelEmailAddress);
        this.updateEmailButton = (Button) findViewById(R.id.btnUpdateEmailAddress);
        this.mobileUpdateContainer = (ConstraintLayout) this.findViewById(R.id.containerUpdateMobileNumber);
        this.newMobileField = (EditText) this.findViewById(R.id.txtNewMobileNumber);
        this.cancelMobileButton = (Button) findViewById(R.id.btnCancelMobileNumber);
        this.updateMobileButton = (Button) this.findViewById(R.id.btnUpdateMobileNumber);
        this.passwordUpdateContainer = (ConstraintLayout) this.findViewById(R.id.containerUpdatePassword);
        this.oldPasswordField = (EditText) this.findViewById(R.id.txtOldPassword);
        this.newPasswordField = (EditText) this.findViewById(R.id.txtNewPassword);
        this.confirmPasswordField = (EditText) this.findViewById(R.id.txtConfirmPassword);
        this.cancelPasswordButton = (Button) this.findViewById(R.id.btnCancelPassword);
        this.updatePasswordButton = (Button) this.findViewById(R.id.btnUpdatePassword);
        this.homeFooterText = (TextView) this.findViewById(R.id.txtFooterHome);
        this.profileFooterText = (TextView) this.findViewById(R.id.txtFooterProfile);
        this.benefitsFooterText = (TextView) this.findViewById(R.id.txtFooterBenefits);
        this.familyFooterText = (TextView) this.findViewById(R.id.txtFooterFamily);
        this.wellnessFooterText = (TextView) this.findViewById(R.id.txtFooterWellness);
        this.homeFooterIcon = (ImageView) this.findViewById(R.id.imgFooterHome);
        this.profileFooterIcon = (ImageView) this.findViewById(R.id.imgFooterProfile);
        this.benefitsFooterIcon = (ImageView) this.findViewById(R.id.imgFooterBenefits);
        this.familyFooterIcon = (ImageView) this.findViewById(R.id.imgFooterFamily);
        this.wellnessFooterIcon = (ImageView) this.findViewById(R.id.imgFooterWellness);
        this.homeLine = findViewById(R.id.lineHome);
        this.profileLine = findViewById(R.id.lineProfile);
        this.benefitsLine = findViewById(R.id.lineBenefits);
        this.familyLine = findViewById(R.id.lineFamily);
        this.wellnessLine = findViewById(R.id.lineWellness);
        this.showPasswordIcon = (ImageView) this.findViewById(R.id.imgShowPassword);
        this.drawerDescriptionText = (TextView) this.findViewById(R.id.drawer_txtDescription);
        this.viewRewardsText = (TextView) this.findViewById(R.id.txtViewRewards);

        if (AppState.memberInfo.memberCode != 0) {
            if (AppConfig.removeAccountEnabled) {
                this.removeAccountText.setVisibility(View.VISIBLE);
            } else {
                this.removeAccountText.setVisibility(View.GONE);
            }
        } else {
            this.removeAccountText.setVisibility(View.GONE);
        }
    }

    public void showFooter() {
        this.footerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Posted to the UI thread so any thread can call it; the message is reset to the default
     * loading text each time.
     */
    public void showLoadingMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressMessageText.setText("Loading please wait...");
                loadingContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    public void showQRCode() {
        this.qrCodeContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the mode and the fragment to refresh. On Android 13+ it goes through
     * requestMediaPermissions, which shows the choice panel only when all three permissions are
     * already granted. Older versions show the panel at once and check permissions when Gallery or
     * Take Photo is tapped.
     */
    public void showProfilePicPicker(int mode, ProfileFragment fragment) {
        pictureMode = mode;
        refreshListener = fragment;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestMediaPermissions();
        } else {
            profilePicContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the email form for active members only (status compared ignoring case), clearing both
     * fields and remembering the fragment to refresh.
     */
    public void showEmailUpdate(ProfileFragment fragment) {
        if (!AppState.memberInfo.status.equalsIgnoreCase("ACTIVE")) {
            AppUtils.showAlertRes(R.string.message_not_active_member_email, self);
            return;
        }
        profileUpdateSource = "PROFILE";
        refreshListener = fragment;
        this.newEmailField.setText("");
        this.confirmEmailField.setText("");
        this.emailContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Dashboard variant with the same status check and form. refreshListener is left unchanged, so
     * a ProfileFragment set earlier may still be refreshed on success.
     */
    public void showEmailUpdateFromDashboard() {
        if (!AppState.memberInfo.status.equalsIgnoreCase("ACTIVE")) {
            AppUtils.showAlertRes(R.string.message_not_active_member_email, self);
            return;
        }
        profileUpdateSource = "DASHBOARD";
        this.newEmailField.setText("");
        this.confirmEmailField.setText("");
        this.emailContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Active members only; clears the field and remembers the fragment whose setMobileNumber runs
     * after a successful update.
     */
    public void showMobileUpdate(ProfileFragment fragment) {
        if (!AppState.memberInfo.status.equalsIgnoreCase("ACTIVE")) {
            AppUtils.showAlertRes(R.string.message_not_active_member_mobile, self);
            return;
        }
        refreshListener = fragment;
        this.newMobileField.setText("");
        this.mobileUpdateContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Active members only; clears and masks all three fields and resets passwordHidden to false,
     * so the next tap on the show-password icon reveals them.
     */
    public void showPasswordUpdate(ProfileFragment fragment) {
        if (!AppState.memberInfo.status.equalsIgnoreCase("ACTIVE")) {
            AppUtils.showAlertRes(R.string.message_not_active_member_password, self);
            return;
        }
        refreshListener = fragment;
        oldPasswordField.setText("");
        newPasswordField.setText("");
        confirmPasswordField.setText("");
        passwordUpdateContainer.setVisibility(View.VISIBLE);
        oldPasswordField.setTransformationMethod(new PasswordTransformationMethod());
        newPasswordField.setTransformationMethod(new PasswordTransformationMethod());
        confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
        passwordHidden = false;
    }

    /**
     * Closes the drawer, shows the loading overlay and calls the logout endpoint with the user
     * number in the query and the session token. The body is parsed on OkHttp's thread, and the
     * decision runs in runOnUiThread. A network failure or a non-JSON body only hides loading and
     * shows an alert, leaving the stored session in place.
     */
    public void logout() {
        this.drawerLayout.closeDrawers();
        this.self.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/logoutgcm?userno=" + AppState.profile.userNo)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        self.hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, self);
                    }
                });

            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // An OkHttp body can be read only once, so it is kept in responseBody and reused
                // for both the substring checks and the JSON parse.
                String responseBody = response.body().string();
                Logger.info("print", "members/logoutgcm:" + responseBody);
                try {
                    // Parsing before posting to the UI thread means a non-JSON body goes straight
                    // to the catch below and never reaches the branch logic.
                    JSONObject json = new JSONObject(responseBody);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            //check if response returns error message
                            if (responseBody.contains("success") || !responseBody.contains("message")) {
                                // Reached when the body contains success or has no message key. A
                                // status_code object still logs out after showing its reason; a
                                // plain success logs out silently; anything else just hides
                                // loading. Logging out clears UserPrefs, starts LandingActivity
                                // with CLEAR_TOP and finishes this activity.
                                if (responseBody.contains("status_code")) {
                                    JSONObject statusCode = json.optJSONObject("status_code");
                                    self.hideLoading();
                                    AppUtils.showAlert(statusCode.optString("reason"), self);
                                    UserPrefs user = new UserPrefs(self);
                                    user.clearSession();

                                    self.hideLoading();
                                    Intent intent = new Intent(self, LandingActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                } else if (responseBody.contains("success")) {
                                    UserPrefs user = new UserPrefs(self);
                                    user.clearSession();

                                    self.hideLoading();
                                    Intent intent = new Intent(self, LandingActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    self.hideLoading();
                                }
                            } else {
                                // The body has a message but no success. A message containing
                                // error is shown as is; one containing Authorization shows the
                                // localized denial text and navigates to LandingActivity; any
                                // other message is shown as an alert.
                                if (json.optString("message").contains("error")) {
                                    self.hideLoading();
                                    AppUtils.showAlert(json.optString("message"), self);
                                } else if (json.optString("message").contains("Authorization")) {
                                    self.hideLoading();
                                    AppUtils.showAlertAndNavigate(getResources().getString(R.string.authorization_denied_message), self, LandingActivity.class);
                                } else {
                                    self.hideLoading();
                                    AppUtils.showAlert(json.optString("message"), self);
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            self.hideLoading();
                            AppUtils.showAlert(getResources().getString(R.string.internet_connection), self);
                        }
                    });
                }
            }
        });
    }

    /**
     * Cancels and forgets the timer; the null check makes repeated calls from onPause and
     * onDestroy do nothing.
     */
    public void cancelSessionTimer() {
        if (sessionTimer != null) {
            sessionTimer.cancel();
            sessionTimer = null;
        }
    }

    /**
     * Opens or closes the left drawer depending on its current state.
     */
    public void toggleDrawer() {
        if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.openDrawer(Gravity.LEFT);
        } else {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Checks the email form in order: not empty, accepted by AppUtils.isValidEmail and free of the
     * blocked punctuation, confirmation not empty, confirmation equal, and different from
     * AppState.profile.email. Each failure shows one alert and stops. A passing value goes into
     * the query string of the update endpoint, sent with the session token.
     */
    protected void updateEmail() {
        if (newEmailField.getText().toString().isEmpty()) {
            AppUtils.showAlert("Please specify new email address.", self);
        } else {
            // Character class of punctuation not allowed anywhere in the address, including
            // backslash (escaped twice in Java source). find() rejects on the first hit, so an
            // address with a plus sign before the at sign fails here even when isValidEmail
            // accepts it.
            String pat = "[$&+,:;=\\\\?#|/'<>^*()%!]";
            java.util.regex.Pattern p = java.util.regex.Pattern.compile(pat);
            if (!AppUtils.isValidEmail(newEmailField.getText().toString()) || p.matcher(newEmailField.getText().toString()).find()) {
                AppUtils.showAlert("Your email address is invalid.", self);
            } else {
                if (confirmEmailField.getText().toString().isEmpty()) {
                    AppUtils.showAlert("Please confirm your new email address.", self);
                } else {
                    if (!confirmEmailField.getText().toString().equals(newEmailField.getText().toString())) {
                        AppUtils.showAlert("Your new email does not match your confirm email.", self);
                    } else {
                        if (newEmailField.getText().toString().equals(AppState.profile.email)) {
                            AppUtils.showAlert("Email Address is the same with the old one, kindly try again.", self);
                            return;
                        }
                        this.self.showLoadingMessage();
                        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/updateemailadd?userno=" + AppState.profile.userNo + "&emailaddress=" + newEmailField.getText().toString())
                                .startRequest()
                                .replaceAuthHeader(AppState.authToken.token)
                                .enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(okhttp3.Call call, IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        self.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, self);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                                String responseBody = response.body().string();
                                Logger.info("print", "members/updateemailadd: " + responseBody);
                                try {
                                    JSONObject json = new JSONObject(responseBody);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A status_code object means the server refused; its
                                            // reason is shown and the form stays open.
                                            if (responseBody.contains("status_code")) {
                                                JSONObject statusCode = json.optJSONObject("status_code");
                                                self.hideLoading();
                                                AppUtils.showAlert(statusCode.optString("reason"), self);
                                            } else if (responseBody.contains("success")) {
                                                // On success the data.message text is used. With an
                                                // email already on file, the new address is saved to
                                                // AppState and UserPrefs, the profile fragment is
                                                // refreshed, the form closes and the message is
                                                // shown. With no email on file, the address is saved
                                                // and sendEmailLog runs; the loading overlay and the
                                                // form are left for EmailUpdateCallback, which
                                                // receives the message.
                                                String  message = json.optJSONObject("data").optString("message");
                                                 if(!AppState.profile.email.isEmpty()){
                                                    AppState.profile.setEmail(newEmailField.getText().toString());
                                                    UserPrefs user = new UserPrefs(self);
                                                    user.saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);
                                                    if (refreshListener != null) {
                                                        refreshListener.setEmail();
                                                    }
                                                    emailContainer.setVisibility(View.GONE);

                                                    self.hideLoading();
                                                    AppUtils.showAlert(message, self);
                                                } else{
                                                    AppState.profile.setEmail(newEmailField.getText().toString());
                                                    UserPrefs user = new UserPrefs(self);
                                                    user.saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);
                                                    sendEmailLog(newEmailField.getText().toString(), message);
                                                 }
                                            } else {
                                                self.hideLoading();
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            self.hideLoading();
                                            AppUtils.showAlertRes(R.string.internet_connection, self);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Checks the mobile number: not empty, first character 0, exactly 11 characters, and different
     * from the stored number. For example, 01234567890 passes, 1234567890 fails the leading-zero
     * check and 0123456789 (10 characters) fails the minimum. The accepted value is Uri-encoded
     * into the query string.
     */
    protected void updateMobile() {
        if (newMobileField.getText().toString().isEmpty()) {
            AppUtils.showAlert("Please specify new mobile number.", self);
        } else {
            if (!newMobileField.getText().toString().substring(0, 1).equalsIgnoreCase("0")) {
                AppUtils.showAlert("Mobile No. must start with 0", self);
                return;
            }
            if (newMobileField.getText().toString().length() < 11) {
                AppUtils.showAlert("Mobile No. must have a minimum of 11 digits.", self);
                return;
            }
            if (newMobileField.getText().toString().length() > 11) {
                AppUtils.showAlert("Mobile No. should not be greater than 11 digits.", self);
                return;
            } else {
                if (newMobileField.getText().toString().equals(AppState.profile.mobileNumber)) {
                    AppUtils.showAlert("Mobile number is the same with the old one, kindly try again.", self);
                    return;
                }
                this.self.showLoadingMessage();
                ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/updatemobileno?userno=" + AppState.profile.userNo + "&mobileno=" + Uri.encode(newMobileField.getText().toString()))
                        .startRequest()
                        .replaceAuthHeader(AppState.authToken.token)
                        .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                self.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, self);
                            }
                        });
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        String responseBody = response.body().string();
                        Logger.info("print", "members/updatemobileno: " + responseBody);
                        try {
                            JSONObject json = new JSONObject(responseBody);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any body without success is a failure: the status_code
                                    // reason is shown when present, otherwise the top-level
                                    // message.
                                    if (!responseBody.contains("success")) {
                                        JSONObject statusCode = json.optJSONObject("status_code");
                                        self.hideLoading();
                                        AppUtils.showAlert(statusCode != null ? statusCode.optString("reason") : json.optString("message"), self);
                                    } else if (responseBody.contains("success")) {
                                        // Success updates AppState.profile and UserPrefs before
                                        // refreshing the fragment and closing the form, then shows
                                        // data.message.
                                        AppState.profile.setMobile(newMobileField.getText().toString());
                                        UserPrefs user = new UserPrefs(self);
                                        user.saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);

                                        JSONObject result = json.optJSONObject("data");
                                        refreshListener.setMobileNumber();
                                        mobileUpdateContainer.setVisibility(View.GONE);

                                        self.hideLoading();
                                        AppUtils.showAlert(result.optString("message"), self);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    self.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, self);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Checks the password form in a fixed order, stopping at the first rule that fails: old given;
     * new given; new has no space, # or apostrophe; new is 8 to 15 characters; new passes
     * StringUtils.isStrongPassword; confirmation given; confirmation differs from the old
     * password; confirmation equals new. For example, Abcd123! (8 characters) passes the length
     * rule, while a 16-character password fails it.
     */
    protected void updatePassword() {

        if (this.oldPasswordField.getText().toString().isEmpty()) {
            AppUtils.showAlert("Please specify old password.", self);
        } else {
            if (newPasswordField.getText().toString().isEmpty()) {
                AppUtils.showAlert("Please specify new password.", self);
                return;
            }
            if (newPasswordField.getText().toString().contains(" ") || newPasswordField.getText().toString().contains("#") || newPasswordField.getText().toString().contains("'")) {
                AppUtils.showAlert("Password should not contain spaces, # and single quote (\u2018).", self);
                return;
            }
            if (newPasswordField.getText().toString().length() < 8) {
                AppUtils.showAlert("Password must contain a minimum of 8 characters and a maximum of 15 characters.", self);
                return;
            }
            if (newPasswordField.getText().toString().length() > 15) {
                AppUtils.showAlert("Password must contain a minimum of 8 characters and a maximum of 15 characters.", self);
                return;
            } else {
                if (!StringUtils.isStrongPassword(newPasswordField.getText().toString())) {
                    AppUtils.showAlert("Password must contain a lowercase letter, an uppercase letter, a number and a special character.", self);
                    return;
                }
                if (confirmPasswordField.getText().toString().isEmpty()) {
                    AppUtils.showAlert("Please confirm new password.", self);
                    return;
                }
                // The confirmation is compared with the old password before the match check, so a
                // confirmation equal to the old password gets this message even when it differs
                // from the new field.
                if (confirmPasswordField.getText().toString().equals(oldPasswordField.getText().toString())) {
                    AppUtils.showAlert("New password should not be the same with the Old Password", self);
                    return;
                }

                if (!confirmPasswordField.getText().toString().equals(newPasswordField.getText().toString())) {
                    AppUtils.showAlert("Confirm Password must be the same with the specified password.", self);
                } else {

                    this.self.showLoadingMessage();
                    // The confirmation is sent as password_new; by this point it equals the new
                    // field, because the match check has passed.
                    FormBody formBody = new FormBody.Builder()
                            .add("user_no", String.valueOf(AppState.profile.userNo))
                            .add("password_old", oldPasswordField.getText().toString())
                            .add("password_new", confirmPasswordField.getText().toString())
                            .build();
                    ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/changememberpassword")
                            .postBody(formBody)
                            .replaceAuthHeader(AppState.authToken.token)
                            .enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(okhttp3.Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    self.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, self);
                                }
                            });
                        }

                        @Override
                        public void onResponse(okhttp3.Call call, Response response) throws IOException {
                            String responseBody = response.body().string();
                            Logger.info("print", "members/changememberpassword: " + responseBody);
                            try {
                                JSONObject json = new JSONObject(responseBody);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On success the new password is stored after
                                        // AppUtils.encryptWithKey under the key name password and
                                        // saved to UserPrefs; checkPasswordExpiry reads
                                        // AppState.profile.password back through
                                        // StringUtils.decryptRaw with the same key name.
                                        if (responseBody.contains("success")) {
                                            AppState.profile.setPassword(AppUtils.encryptWithKey("password", confirmPasswordField.getText().toString()));
                                            UserPrefs user = new UserPrefs(self);
                                            user.saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);

                                            JSONObject result = json.optJSONObject("data");
                                            passwordUpdateContainer.setVisibility(View.GONE);

                                            self.hideLoading();
                                            AppUtils.showAlert(result.optString("message"), self);

                                        } else if (responseBody.contains("status_code")) {
                                            JSONObject statusCode = json.optJSONObject("status_code");
                                            self.hideLoading();
                                            AppUtils.showAlert(statusCode.optString("reason"), self);
                                        } else if (json.optString("message").contains("error")) {
                                            self.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), self);
                                        } else {
                                            self.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), self);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        self.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, self);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }


    //-- upload profile image
    public void uploadProfileImage(String image) {
        // Shows loading and posts the Base64 image with the user number; ImageUploadCallback
        // receives this activity and the same Base64 text to handle the reply.
        this.self.showLoadingMessage();
        FormBody formBody = new FormBody.Builder()
                .add("base64", image)
                .add("userno", String.valueOf(AppState.profile.userNo))
                .build();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "uploadmemberprofileimage")
                .postBody(formBody)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new ImageUploadCallback(this, image));
    }

    /**
     * Backup entry point, mirroring signInForRestore with signInMode 0: sign in first if needed,
     * otherwise build the Drive client and start the backup chain.
     */
    protected void signInForBackup() {
        googleAccount = GoogleSignIn.getLastSignedInAccount(self);
        signInMode = 0;
        if (googleAccount == null) {
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                    .build();

            startActivityForResult(GoogleSignIn.getClient(self, signInOptions).getSignInIntent(), signInRequestCode);
        } else {
            Logger.info("print", "GOOGLE DRIVE LOGIN");
            com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential credential = com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential.usingOAuth2(self, Collections.singleton("https://www.googleapis.com/auth/drive.file"));

            credential.setSelectedAccount(googleAccount.getAccount());
            com.google.api.services.drive.Drive drive = new com.google.api.services.drive.Drive.Builder(com.google.api.client.extensions.android.http.AndroidHttp.newCompatibleTransport(),
                    new com.google.api.client.json.gson.GsonFactory(),
                    credential)
                    .setApplicationName("GenConnect PH")
                    .build();
            driveClient = new DriveClient(drive);
            startDriveBackup();
        }
    }


    /**
     * Handles three kinds of result, and only when resultCode is RESULT_OK, so a cancelled picker,
     * camera or sign-in does nothing. Gallery and camera images are downscaled, turned upright
     * from their EXIF orientation and uploaded as the profile photo. A finished sign-in re-enters
     * the backup or restore method chosen by signInMode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == pickImageRequest) {
                // The gallery returns a content URI; its MediaStore DATA column gives the file
                // path that BitmapFactory.decodeFile and ExifInterface need. If the cursor is null
                // or empty, or lacks the column, the path stays null and no bitmap is decoded.
                Uri imageData = data.getData();
                String[] fileColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(imageData, fileColumn, null, null, null);
                String imageFilePath = null;
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(fileColumn[0]);

                    if (cursor.moveToFirst() && columnIndex >= 0) {
                        imageFilePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
                filePath = imageFilePath;
                galleryBitmap = BitmapFactory.decodeFile(filePath);
                if (galleryBitmap == null) {
                    AppUtils.showAlert("Unable to load the selected image.", this);
                    return;
                }
                // Images wider than 1280 pixels are scaled to width 320 by
                // BitmapUtils.scaleToWidth; a 4000-pixel-wide picture becomes 320 wide, while one
                // exactly 1280 wide is kept as decoded.
                if (galleryBitmap.getWidth() > 1280) {
                    galleryBitmap = BitmapUtils.scaleToWidth(galleryBitmap, 320);
                }

                // The file's EXIF orientation decides the rotation: 90, 180 and 270 go through
                // rotateAndUpload, while normal, undefined or any other value, such as a mirrored
                // one, uploads the bitmap unchanged. An IOException while reading EXIF is logged
                // and nothing is uploaded.
                try {
                    int orientation = new ExifInterface(filePath)
                            .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_NORMAL:
                            encodedImage = AppUtils.encodeBitmapBase64(galleryBitmap);
                            uploadProfileImage(encodedImage);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateAndUpload(galleryBitmap, 180f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateAndUpload(galleryBitmap, 270f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateAndUpload(galleryBitmap, 90f);
                            break;
                        default:
                            encodedImage = AppUtils.encodeBitmapBase64(galleryBitmap);
                            uploadProfileImage(encodedImage);
                            break;
                    }
                } catch (IOException e) {
                    Logger.info("print", "Error on DashboardActivity" + e.toString());
                }
            } else if (requestCode == captureImageRequest) {

                // The camera wrote the full photo to filePath through EXTRA_OUTPUT, so it is
                // decoded from there. If either side exceeds 1280 pixels, it is decoded again with
                // AppUtils.decodeSampledBitmap aiming at 320x320, as for a 4000x3000 photo; a
                // 1280x960 one is used as first decoded.
                cameraBitmap = BitmapFactory.decodeFile(filePath);

                if (cameraBitmap.getWidth() > 1280 || cameraBitmap.getHeight() > 1280) {
                    cameraBitmap = AppUtils.decodeSampledBitmap(filePath, 320, 320);
                }

                try {
                    int orientation = new ExifInterface(filePath)
                            .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    // Same EXIF rotation rules as the gallery branch, applied to the camera
                    // bitmap.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_NORMAL:
                            encodedImage = AppUtils.encodeBitmapBase64(cameraBitmap);
                            uploadProfileImage(encodedImage);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateAndUpload(cameraBitmap, 180f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateAndUpload(cameraBitmap, 270f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateAndUpload(cameraBitmap, 90f);
                            break;
                        default:
                            encodedImage = AppUtils.encodeBitmapBase64(cameraBitmap);
                            uploadProfileImage(encodedImage);
                            break;
                    }
                } catch (IOException e) {
                    Logger.info("print", "Error on DashboardActivity" + e.toString());
                }
            } else if (requestCode == signInRequestCode) {
                if (signInMode == 0) {
                    signInForBackup();
                } else {
                    signInForRestore();
                }
            }
        }
    }

    /**
     * Lets the current fragment consume the press when it implements Checkable and its
     * handleBackPressed returns true. Otherwise two presses within 2000 ms finish the activity;
     * super.onBackPressed is never called, so entries added with addToBackStack are not popped
     * here. A press at 0 ms shows the toast, a second at 1500 ms finishes, but a second at 2500 ms
     * only shows the toast again.
     */
    @Override
    public void onBackPressed() {
        Fragment fragmentA = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // fragments that handle the back press themselves keep the activity open
        if (!(fragmentA instanceof Checkable) || !((Checkable) fragmentA).handleBackPressed()) {
            if (backPressedOnce) {
                this.finish();
                return;
            }

            this.backPressedOnce = true;
            Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
            // Resets the flag after 2 s, so a late second press starts the count over.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Footer taps call switchTab with isShowMoreInfo false and no deep-link flag, so a tap on the
     * tab already shown is ignored. Drawer items close the drawer before starting their activity
     * or screen. Overlay backgrounds and cancel buttons just hide their panel.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.footerHome:
                Bundle bundleA = new Bundle();
                bundleA.putBoolean("isShowMoreInfo", false);
                switchTab(1, false, bundleA);
                break;
            case R.id.footerProfile:
                Bundle bundleB = new Bundle();
                bundleB.putBoolean("isShowMoreInfo", false);
                switchTab(2, false, bundleB);
                break;
            case R.id.footerBenefits:
                Bundle bundleC = new Bundle();
                bundleC.putBoolean("isShowMoreInfo", false);
                switchTab(3, false, bundleC);
                break;
            case R.id.footerFamily:
                Bundle bundleD = new Bundle();
                bundleD.putBoolean("isShowMoreInfo", false);
                switchTab(4, false, bundleD);
                break;
            case R.id.footerWellness:
                Bundle bundleE = new Bundle();
                bundleE.putBoolean("isShowMoreInfo", false);
                switchTab(5, false, bundleE);
                break;

            case R.id.drawer_imgClose:
                toggleDrawer();
                break;
            // The QR overlay and the photo-choice overlay are registered as click targets
            // themselves, so a tap anywhere on them closes them.
            case R.id.containerQRCode:
                this.qrCodeContainer.setVisibility(View.GONE);
                break;
            case R.id.containerUpdateProfilePic:
                this.profilePicContainer.setVisibility(View.GONE);
                break;
            case R.id.txtCancel:
                this.profilePicContainer.setVisibility(View.GONE);
                break;
            case R.id.btnCancelEmailAddress:
                this.emailContainer.setVisibility(View.GONE);
                break;
            case R.id.btnUpdateEmailAddress:

                updateEmail();
                break;
            case R.id.btnCancelMobileNumber:
                this.mobileUpdateContainer.setVisibility(View.GONE);
                break;
            case R.id.btnUpdateMobileNumber:

                updateMobile();
                break;
            case R.id.btnCancelPassword:
                this.passwordUpdateContainer.setVisibility(View.GONE);
                break;
            case R.id.btnUpdatePassword:

                updatePassword();
                break;
            case R.id.txtWhatsNew:
                this.drawerLayout.closeDrawer(Gravity.START);
                self.startActivity(new Intent(self, WhatsNewActivity.class));
                break;
            case R.id.txtFAQ:
                this.drawerLayout.closeDrawer(Gravity.START);
                self.startActivity(new Intent(self, FAQActivity.class));
                break;
            case R.id.txtProductsAndServices:
                this.drawerLayout.closeDrawer(Gravity.START);
                self.startActivity(new Intent(self, ProductAndServicesActivity.class));
                break;
            case R.id.txtTermsAndConditions:
                // Offers the general terms PDF and the image-upload terms PDF; both buttons close
                // the drawer before opening the viewer.
                androidx.appcompat.app.AlertDialog.Builder builderB = new androidx.appcompat.app.AlertDialog.Builder(self);
                builderB.setMessage("View Terms of Use and Conditions.");
                builderB.setPositiveButton("GenConnect", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dismissOnAction) {
                            dialog.dismiss();
                        }
                        drawerLayout.closeDrawer(Gravity.START);
                        showTermsPdf();
                    }
                });
                builderB.setNegativeButton("Uploading Image", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (dismissOnAction) {
                            dialog.dismiss();
                        }
                        drawerLayout.closeDrawer(Gravity.START);
                        showUploadTermsPdf();
                    }
                });

                AppUtils.styleAppCompatButtons(builderB, self);
                break;
            case R.id.txtLogout:
                logout();
                break;
            case R.id.txtTakePhoto:
                openCamera();
                break;
            case R.id.txtGallery:
                openGalleryPicker();
                break;
            case R.id.imgShowPassword:
                // The passwords are shown, mask them again
                if (passwordHidden) {
                    oldPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                    newPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                    confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                    passwordHidden = false;
                } else { // The passwords are masked, show them
                    oldPasswordField.setTransformationMethod(null);
                    newPasswordField.setTransformationMethod(null);
                    confirmPasswordField.setTransformationMethod(null);
                    passwordHidden = true;
                }

                break;
            case R.id.txtBackupAndRestore:
                showBackupRestoreDialog();
                break;
            // Closes the open drawer and opens screen 71, RewardsFragment, with fromchallenge set
            // to 0.
            case R.id.txtViewRewards:
                toggleDrawer();
                Bundle bundleReward = new Bundle();
                bundleReward.putInt("fromchallenge", 0);
                openScreen(71, bundleReward);
                break;
            // Screen 97 is AccountDeletionFragment; the drawer item is only visible under the rule
            // set in findViews.
            case R.id.txtRemoveAccount:
                toggleDrawer();
                openScreen(97, new Bundle());
                break;
        }
    }

    /**
     * Forwarded so the drawer toggle can update its indicator after a configuration change such as
     * rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Sets up the layout, app folder and status bar, and gives ApiRequestBuilder its context, then
     * finds views, builds the drawer and wires clicks, in that order. A member record without a
     * genWellness value, or any exception while filling the drawer header, clears the saved
     * session and returns to LandingActivity. Otherwise non-members (memberCode 0) get a reduced
     * drawer and tab 6, and members get tab 1 with rewards shown only when genWellness is true;
     * both then run checkPasswordExpiry.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._1activity_dashboard);
        AppFolder.createAppFolder(this);

         AppUtils.setStatusBarColor(this);

        // ApiRequestBuilder has to have a context before any request from this activity is built.
        ApiRequestBuilder.setAppContext(this);
        getSupportActionBar().hide();
        findViews();
        setupDrawer();
        setClickListeners();

        // log out when the member details are incomplete
        try {
            if (AppState.memberInfo.genWellness == null){
                UserPrefs user = new UserPrefs(self);
                user.clearSession();
                Intent i = new Intent(self, LandingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                self.finish();
                return;
            }
            loadProfileHeader();
        } catch (Exception e) {
            UserPrefs user = new UserPrefs(self);
            user.clearSession();
            Intent i = new Intent(self, LandingActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear the activity stack
            startActivity(i);
            self.finish();
            return;
        }

        if (AppState.memberInfo.genWellness == null) {
            UserPrefs user = new UserPrefs(self);
            user.clearSession();
            Intent i = new Intent(self, LandingActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Clear the activity stack
            startActivity(i);
            self.finish();
        } else {
            // check if member is a non-member
            if (AppState.memberInfo.memberCode == 0) {
                // Non-members see the decrypted subscription name in title case where members see
                // their name, and land on the non-member dashboard, which hides the footer.
                this.productsText.setVisibility(View.GONE);
                this.nameText.setText(StringUtils.toTitleCase(AppUtils.decryptWithKey("subscriptionname", AppState.memberInfo.subscriptionName)));
                this.drawerDescriptionText.setText("");
                this.rewardsContainer.setVisibility(View.GONE);

                switchTab(6, false, null);
            } else {
                // rewards are shown only to members with genwellness access
             if (AppState.memberInfo.genWellness) {
                    this.rewardsContainer.setVisibility(View.VISIBLE);
                } else {
                    this.rewardsContainer.setVisibility(View.GONE);
                }

                // The bundle is needed because switchTab reads isShowMoreInfo for tab 1; false
                // makes it highlight the Home footer.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShowMoreInfo", false);
                switchTab(1, false, bundle);
            }
            // check password expiry
            checkPasswordExpiry();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any session timer so it cannot keep running after the activity is destroyed.
        cancelSessionTimer();
    }

    @Override
    protected void onPause() {
        // Marks the activity hidden, stops the session timer and flags that the launcher badge
        // should be recounted when the activity comes back.
        super.onPause();
        this.isVisible = false;
        cancelSessionTimer();

        AppConstants.recountBadgeOnResume = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // syncState matches the drawer indicator to the drawer's state once onCreate and
        // instance-state restoration are done.
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Handles permission replies by request code. The call permission starts callIntent only when
     * exactly one result came back granted. Storage and microphone need their first two results
     * granted, otherwise a toast explains the refusal. Code 123 opens screen 12
     * (NearbyProvidersFragment) when its first result is granted and screen 11
     * (LoaRequestListFragment) when it is not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.info("print", "requestCode1: " + requestCode);
        switch (requestCode) {
            case callPermissionRequest:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "Call permission denied", Toast.LENGTH_LONG).show();
                }
                break;
            case storagePermissionRequest:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Logger.info("print", "permission granted");

                } else {
                    Toast.makeText(getApplicationContext(), "Can't access storage and camera because the permission was denied.", Toast.LENGTH_LONG).show();
                }
                break;
            case microphonePermissionRequest:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Logger.info("print", "permission granted");
                } else {
                    Toast.makeText(getApplicationContext(), "Can't access microphone because the permission was denied.", Toast.LENGTH_LONG).show();
                }
                break;
            case phonePermissionRequest:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.info("print", "permission granted");
                } else {
                    Toast.makeText(getApplicationContext(), "Can't access phone because the permission was denied.", Toast.LENGTH_LONG).show();
                }

                break;
            case 123:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    self.openScreen(12, null);
                } else {
                    self.openScreen(11, null);
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when onPause has set recountBadgeOnResume and the device runs Android 6 or
        // later, since getActiveNotifications needs API 23. It counts this app's status bar
        // notifications and sets the launcher badge to that number, so three active notifications
        // give a badge of 3 and zero clears it. The flag is left set, so later resumes recount as
        // well.
        if (AppConstants.recountBadgeOnResume && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int count = 0;
            if (nm != null) {
                StatusBarNotification[] activeNotifications = nm.getActiveNotifications();
                for (StatusBarNotification notification : activeNotifications) {
                    if (notification.getPackageName().equalsIgnoreCase(getPackageName())) {
                        count++;
                    }
                }
            }

            BadgeCounter badgeCounter = new BadgeCounter(this);
            if (count != 0) {
                badgeCounter.clearBadgeCount();
                badgeCounter.setBadgeCount(count);
            } else {
                badgeCounter.clearBadgeCount();
            }
        }
    }


    /**
     * Shows one of seven benefit screens, ids 1 to 7, in the fragment container: the footer is
     * shown for 1, 2, 4 and 7 and hidden for 3, 5 and 6. An id outside 1 to 7 puts an empty
     * Fragment in the container. Every call adds a back stack entry and leaves currentTabId
     * unchanged.
     */
    public void showMainFragment(int id, Bundle bundle) {
        Fragment fragment = new Fragment();

        switch (id) {
            case 1:
                showFooter();
                fragment = new MedicalBenefitsFragment();
                break;
            case 2:
                showFooter();
                fragment = new LifeBenefitsFragment();
                break;
            case 3:
                hideFooter();
                fragment = new LoaReportFragment();
                break;
            case 4:
                showFooter();
                fragment = new ExcessBenefitsFragment();
                break;
            case 5:
                hideFooter();
                fragment = new BenefitLimitFragment();
                break;
            case 6:
                hideFooter();
                fragment = new InterveningBenefitFragment();
                break;
            case 7:
                showFooter();
                fragment = new ConsumptionHistoryFragment();
                break;
        }

        fragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainer, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    /**
     * Builds a footer tab's screen and colors its text and underline plum with the active icon,
     * greying the others. A call for the current tab is ignored unless isDeepLink is true. Ids: 1
     * dashboard, 2 profile, 3 benefits, 4 family, 5 wellness, 6 non-member dashboard. For tab 1
     * the bundle must not be null, because isShowMoreInfo is read from it.
     */
    public void switchTab(int id, boolean isDeepLink, Bundle bundle) {
        if (this.currentTabId != id || isDeepLink) {

            Fragment tabFragment = new Fragment();

            switch (id) {
                case 1:
                    tabFragment = new DashboardFragment();

                    // With isShowMoreInfo true the dashboard is rebuilt without recoloring the
                    // footer, so the previous tab's highlight stays.
                    if (!bundle.getBoolean("isShowMoreInfo")) {
                        this.homeFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1plum));
                        this.profileFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
                        this.benefitsFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
                        this.familyFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
                        this.wellnessFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));

                        this.homeFooterIcon.setImageResource(R.drawable.footer_active_home);
                        this.profileFooterIcon.setImageResource(R.drawable.footer_profile);
                        this.benefitsFooterIcon.setImageResource(R.drawable.footer_benefits);
                        this.familyFooterIcon.setImageResource(R.drawable.footer_family);
                        this.wellnessFooterIcon.setImageResource(R.drawable.footer_wellness);

                        this.homeLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color._1plum));
                        this.profileLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                        this.benefitsLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                        this.familyLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                        this.wellnessLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                    }
                    self.showFooter();
                    break;
                case 2:
                    tabFragment = new ProfileFragment();

                    this.homeFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
                    this.profileFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1plum));
                    this.benefitsFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
                    this.familyFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
                    this.wellnessFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));

                    this.homeFooterIcon.setImageResource(R.drawable.footer_home);
                    this.profileFooterIcon.setImageResource(R.drawable.footer_active_profile);
                    this.benefitsFooterIcon.setImageResource(R.drawable.footer_benefits);
                    this.familyFooterIcon.setImageResource(R.drawable.footer_family);
                    this.wellnessFooterIcon.setImageResource(R.drawable.footer_wellness);

                    this.homeLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                    this.profileLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color._1plum));
                    this.benefitsLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                    this.familyLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                    this.wellnessLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                    self.showFooter();
                    break;
                case 3:
                    tabFragment = new BenefitsDashboardFragment();

                    this.profileFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
                    this.homeFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
                    this.benefitsFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1plum));
                    this.familyFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
                    this.wellnessFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));

                    this.homeFooterIcon.setImageResource(R.drawable.footer_home);
                    this.profileFooterIcon.setImageResource(R.drawable.footer_profile);
                    this.benefitsFooterIcon.setImageResource(R.drawable.footer_active_benefits);
                    this.familyFooterIcon.setImageResource(R.drawable.footer_family);
                    this.wellnessFooterIcon.setImageResource(R.drawable.footer_wellness);

                    this.homeLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                    this.profileLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                    this.benefitsLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color._1plum));
                    this.familyLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                    this.wellnessLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                    self.showFooter();
                    break;
                case 4:
                    tabFragment = new FamilyDashboardFragment();

                    this.profileFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
                    this.homeFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
                    this.benefitsFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
                    this.familyFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1plum));
                    this.wellnessFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));

                    this.homeFooterIcon.setImageResource(R.drawable.footer_home);
                    this.profileFooterIcon.setImageResource(R.drawable.footer_profile);
                    this.benefitsFooterIcon.setImageResource(R.drawable.footer_benefits);
                    this.familyFooterIcon.setImageResource(R.drawable.footer_active_family);
                    this.wellnessFooterIcon.setImageResource(R.drawable.footer_wellness);

                    this.homeLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                    this.profileLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                    this.benefitsLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                    this.familyLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color._1plum));

                    this.wellnessLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                    // The family tab hides the footer even though its highlight has just been set.
                    self.hideFooter();
                    break;
                case 5:
                    // Wellness is gated twice: accounts without genWellness access get a fixed
                    // alert, and inactive members get the inactive message; both return before
                    // currentTabId changes or any fragment is committed.
                    if (!AppState.memberInfo.genWellness) {
                        AppUtils.showAlert("This feature is currently not available to your account. " +
                                "You may call our Customer Care Specialist and we will be happy to assist you on your concerns.", self);
                        return;
                    }
                    if (!AppState.memberInfo.status.equalsIgnoreCase("ACTIVE")) {
                        AppUtils.showAlertRes(R.string.message_not_active_member_genwellness, self);
                        return;
                    } else {
                        //validate token
                        if (AppConfig.wellnessToken.trim().isEmpty()) {
                            //reset balance
                            BenefitPlan.resetMblAmount();

                            // With no wellness token, BenefitPlan.resetMblAmount runs and the user
                            // is sent to tab 1 as a deep link, so Home is rebuilt even when it is
                            // already current; the wellness tab itself is not shown.
                            Bundle bundleA = new Bundle();
                            bundleA.putBoolean("isShowMoreInfo", false);
                            self.switchTab(1, true, bundleA);
                            return;
                        }

                        // profileType 0 gets the wellness welcome screen. Otherwise
                        // AppConstants.wellnessGoal picks goal selection (0), the challenge
                        // dashboard (1) or the habits dashboard (2); any other goal value leaves
                        // the empty Fragment created above.
                        if (AppState.profile.profileType == 0) {
                            tabFragment = new WellnessWelcomeFragment();
                            self.hideFooter();
                        } else {
                            if (AppConstants.wellnessGoal == 0) {
                                tabFragment = new GoalFragment();
                                self.hideFooter();
                            } else if (AppConstants.wellnessGoal == 1) {
                                tabFragment = new DashboardChallengeFragment();
                                self.showFooter();
                            } else if (AppConstants.wellnessGoal == 2) {
                                tabFragment = new DashboardHabitsFragment();
                                self.showFooter();
                            }
                        }

                        this.profileFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
                        this.homeFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
                        this.benefitsFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
                        this.familyFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
                        this.wellnessFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1plum));

                        this.homeFooterIcon.setImageResource(R.drawable.footer_home);
                        this.profileFooterIcon.setImageResource(R.drawable.footer_profile);
                        this.benefitsFooterIcon.setImageResource(R.drawable.footer_benefits);
                        this.familyFooterIcon.setImageResource(R.drawable.footer_family);
                        this.wellnessFooterIcon.setImageResource(R.drawable.footer_active_wellness);

                        this.homeLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                        this.profileLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                        this.benefitsLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                        this.familyLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                        this.wellnessLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color._1plum));
                    }
                    break;
                case 6:
                    tabFragment = new NonMemberDashboardFragment();

                    this.homeFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1plum));
                    this.profileFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
                    this.benefitsFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
                    this.familyFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));
                    this.wellnessFooterText.setTextColor(androidx.core.content.ContextCompat.getColor(self, R.color._1gray));

                    this.homeFooterIcon.setImageResource(R.drawable.footer_active_home);
                    this.profileFooterIcon.setImageResource(R.drawable.footer_profile);
                    this.benefitsFooterIcon.setImageResource(R.drawable.footer_benefits);
                    this.familyFooterIcon.setImageResource(R.drawable.footer_family);
                    this.wellnessFooterIcon.setImageResource(R.drawable.footer_wellness);

                    this.homeLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color._1plum));
                    this.profileLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                    this.benefitsLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                    this.familyLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                    this.wellnessLine.setBackgroundColor(androidx.core.content.ContextCompat.getColor(self, R.color.transparent));
                    self.hideFooter();
                    break;
            }

            // currentTabId is recorded only here, after a screen has been chosen, so the early
            // returns in tab 5 leave the previous tab as current.
            this.currentTabId = id;
            // For tabs other than 1 the bundle may be null, and the new fragment then has no
            // arguments.
            tabFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // replace swaps out whatever fragment is in the container, and each switch adds an
            // unnamed back stack entry.
            fragmentTransaction.replace(R.id.fragmentContainer, tabFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }


    /**
     * Shows one of the numbered inner screens, ids 1 to 97, in the fragment container and adds it
     * to the back stack. Most screens hide the footer and a few show it; ids 1, 3, 36 and 37 show
     * it only for members (memberCode not 0). currentTabId is left alone, so the footer tab
     * recorded before stays current for switchTab. An unknown id puts an empty Fragment in the
     * container.
     */
    public void openScreen(int id, Bundle bundle) {
        Fragment tabFragment = new Fragment();
        switch (id) {
            case 1:
                //check if non-genwellness member
                if (AppState.memberInfo.memberCode == 0) {
                    hideFooter();
                }else{
                    showFooter();
                }
                tabFragment = new FamilyAddFragment();
                break;
            case 2:
                // Clears the Home highlight without changing the footer's visibility. This is the
                // hospitals package's HospitalSearchFragment, while id 13 uses the LOA request
                // package's imported one.
                clearHomeHighlight();

                tabFragment = new app.hospitals.HospitalSearchFragment();
                break;
            case 3:
                //check if non-genwellness member
                if (AppState.memberInfo.memberCode == 0) {
                    hideFooter();
                }else{
                    showFooter();
                }
                tabFragment = new HospitalListFragment();
                break;
            case 4:
                hideFooter();
                tabFragment = new ProviderDetailsFragment();
                break;
            case 5:
                clearHomeHighlight();
                hideFooter();
                tabFragment = new TelemedicineFragment();
                break;
            case 6:
                clearHomeHighlight();
                hideFooter();
                tabFragment = new CallBackFragment();
                break;
            case 7:

                // Id 7 leaves both the footer and the highlight as they were.
                tabFragment = new CallAppointmentFragment();

                break;
            case 8:
                hideFooter();
                tabFragment = new CallBackDetailsFragment();
                break;
            case 9:
                hideFooter();
                tabFragment = new CallbackScheduledFragment();
                break;
            case 10:
                hideFooter();
                tabFragment = new CallBackConfirmedFragment();
                break;
            case 11:
                tabFragment = new LoaRequestListFragment();
                hideFooter();
                break;
            case 12:
                tabFragment = new NearbyProvidersFragment();
                hideFooter();
                break;
            case 13:
                tabFragment = new HospitalSearchFragment();
                hideFooter();
                break;
            case 14:
                // Ids 14 and 25 open the HospitalListFragment classes from the LOA request and
                // attachment image packages, distinct from the imported hospitals one at id 3.
                tabFragment = new app.loa.request.HospitalListFragment();
                hideFooter();
                break;
            case 15:
                tabFragment = new LoaRequestFragment();
                hideFooter();
                break;
            case 16:
                tabFragment = new LoaRequestDetailsFragment();
                hideFooter();
                break;
            case 17:
                tabFragment = new UploadImageFragment();
                hideFooter();
                break;
            case 18:
                tabFragment = new LoaRequestUpdateFragment();
                hideFooter();
                break;
            case 19:
                tabFragment = new ReimbursementListFragment();
                hideFooter();
                break;
            case 20:
                tabFragment = new ReimbursementDetailsFragment();
                hideFooter();
                break;
            case 21:
                tabFragment = new ReimbursementImageFragment();
                hideFooter();
                break;
            case 22:
                tabFragment = new ReimbursementCreateFragment();
                hideFooter();
                break;
            case 23:
                tabFragment = new ReimbursementProvidersFragment();
                hideFooter();
                break;
            case 24:
                tabFragment = new LookForHospitalFragment();
                hideFooter();
                break;
            case 25:
                tabFragment = new app.attachment.image.HospitalListFragment();
                hideFooter();
                break;
            case 26:
                tabFragment = new AddImageFragment();
                hideFooter();
                break;
            case 27:
                tabFragment = new WellnessRecordsFragment();
                hideFooter();
                break;
            case 28:
                tabFragment = new GlucoseFragment();
                hideFooter();
                break;
            case 29:
                tabFragment = new BloodPressureDetailsFragment();
                hideFooter();
                break;
            case 30:
                tabFragment = new CholesterolFragment();
                hideFooter();
                break;
            case 31:
                tabFragment = new CholesterolCreateFragment();
                hideFooter();
                break;
            case 32:
                tabFragment = new GlucoseCreateFragment();
                hideFooter();
                break;
            case 33:
                tabFragment = new BloodPressureCreateFragment();
                hideFooter();
                break;
            case 34:
                tabFragment = new WeightCreateFragment();
                hideFooter();
                break;
            case 35:
                tabFragment = new StatsGraphFragment();
                hideFooter();
                break;
            case 36:
                tabFragment = new WellnessTipsDashboardFragment();
                if (AppState.memberInfo.memberCode != 0) {
                    showFooter();
                }else{
                    hideFooter();
                }

                break;
            case 37:
                tabFragment = new HealthTipsFragment();
               if (AppState.memberInfo.memberCode == 0) {
                    hideFooter();
                }else{
                   showFooter();
                }
                break;
            case 38:
                tabFragment = new MedicineReminderDashboardFragment();
                hideFooter();
                break;
            case 39:
                tabFragment = new MedicineListFragment();
                hideFooter();
                break;
            case 40:
                tabFragment = new CreateMedicineFragment();
                hideFooter();
                break;
            case 41:
                tabFragment = new MedicineReminderFragment();
                hideFooter();
                break;
            case 42:
                tabFragment = new DoctorsJournalFragment();
                hideFooter();
                break;
            case 43:
                tabFragment = new DoctorsListFragment();
                hideFooter();
                break;
            case 44:
                tabFragment = new DoctorFormFragment();
                hideFooter();
                break;
            case 45:
                tabFragment = new CreateVisitFragment();
                hideFooter();
                break;
            case 46:
                tabFragment = new VisitDetailsFragment();
                hideFooter();
                break;
            case 47:
                tabFragment = new ImageUploadFragment();
                hideFooter();
                break;
            case 48:
                tabFragment = new VisitAudioFragment();
                hideFooter();
                break;
            case 49:
                tabFragment = new NotificationsFragment();
                hideFooter();
                break;
            case 50:
                tabFragment = new DiagnosisInquiryFragment();
                hideFooter();
                break;
            case 51:
                tabFragment = new ResourcesOnTheWebFragment();
                hideFooter();
                break;
            case 52:
                tabFragment = new WellnessWelcomeFragment();
                hideFooter();
                break;
            case 53:
                tabFragment = new ConnectTrackersFragment();
                hideFooter();
                break;
            case 54:
                tabFragment = new GoalFragment();
                hideFooter();
                break;
            case 55:
                tabFragment = new DashboardChallengeFragment();
                showFooter();
                break;
            case 56:
                tabFragment = new ChallengesFragment();
                hideFooter();
                break;
            case 57:
                tabFragment = new ChallengeOnboardingFragment();
                hideFooter();
                break;
            case 58:
                tabFragment = new OngoingChallengeStatusFragment();
                hideFooter();
                break;
            case 59:
                tabFragment = new ChallengeJoinFragment();
                hideFooter();
                break;
            case 60:
                tabFragment = new DashboardHabitsFragment();
                showFooter();
                break;
            case 61:
                tabFragment = new HabitSelectFragment();
                hideFooter();
                break;
            case 62:
                tabFragment = new HabitStatusFragment();
                hideFooter();
                break;
            case 63:
                tabFragment = new HabitChangeFragment();
                hideFooter();
                break;
            case 64:
                tabFragment = new HabitsDashboardFragment();
                hideFooter();
                break;
            case 65:
                tabFragment = new LibraryDashboardFragment();
                hideFooter();
                break;
            case 66:
                tabFragment = new ProgressDashboardFragment();
                showFooter();
                break;
            case 67:
                tabFragment = new WeeklyProgressFragment();
                showFooter();
                break;
            case 68:
                tabFragment = new ProgressAddFragment();
                showFooter();
                break;
            case 69:
                tabFragment = new WeeklyGoalDurationFragment();
                showFooter();
                break;
            case 70:
                tabFragment = new WeeklyGoalDistanceFragment();
                showFooter();
                break;
            case 71:
                tabFragment = new RewardsFragment();
                showFooter();
                break;
            case 72:
                tabFragment = new UnitsFragment();
                hideFooter();
                break;
            case 73:
                tabFragment = new VitalsFragment();
                hideFooter();
                break;
            case 74:
                tabFragment = new DurationProgressFragment();
                hideFooter();
                break;
            case 75:
                tabFragment = new StepGoalFragment();
                hideFooter();
                break;
            case 76:
                tabFragment = new ProgressStepsAddFragment();
                hideFooter();
                break;
            case 77:
                tabFragment = new HabitInfoFragment();
                hideFooter();
                break;
            case 78:
                // Ids 78 and 79 both open an OnboardingFragment: 78 the wellness package's, 79 the
                // imported dashboard one.
                tabFragment = new app.wellness.OnboardingFragment();
                hideFooter();
                break;
            case 79:
                tabFragment = new OnboardingFragment();
                hideFooter();
                break;
            case 80:
                tabFragment = new HowTrackersFragment();
                hideFooter();
                break;
            case 81:
                tabFragment = new ChallengeStatusFragment();
                hideFooter();
                break;
            case 82:
                tabFragment = new VebPolicyFragment();
                hideFooter();
                break;
            case 83:
                tabFragment = new VebBenefitsFragment();
                hideFooter();
                break;
            case 84:
                tabFragment = new DependentEnrollmentFragment();
                hideFooter();
                break;
            case 85:
                tabFragment = new VebCartFragment();
                hideFooter();
                break;
            case 86:
                tabFragment = new ManageQuatebexFragment();
                hideFooter();
                break;
            case 87:
                tabFragment = new DependentEnrollFragment();
                hideFooter();
                break;
            case 88:
                // Ids 88 and 90 also open two different PaymentDetailsFragment classes, from the
                // quatebex package and from the imported attachment image package.
                tabFragment = new app.quatebex.PaymentDetailsFragment();
                hideFooter();
                break;
            case 89:
                tabFragment = new QuatebexFragment();
                hideFooter();
                break;
            case 90:
                tabFragment = new PaymentDetailsFragment();
                hideFooter();
                break;
            case 91:
                tabFragment = new ChallengeDetailFragment();
                hideFooter();
                break;
            case 92:
                tabFragment = new ChallengeTeamJoinFragment();
                hideFooter();
                break;
            case 93:
                tabFragment = new ChallengeLeaderboardFragment();
                hideFooter();
                break;
            case 94:
                tabFragment = new TeamParticipantsFragment();
                hideFooter();
                break;
            case 95:
                tabFragment = new GroupChallengeCompletedFragment();
                hideFooter();
                break;
            case 96:
                tabFragment = new ChallengeGroupSelectFragment();
                hideFooter();
                break;
            case 97:
                tabFragment = new AccountDeletionFragment();
                hideFooter();
                break;
        }

        // setArguments also accepts null, as when code 123 in onRequestPermissionsResult opens
        // screens 11 and 12.
        tabFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContainer, tabFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    /**
     * Asks the server how many days remain before the password expires. It sends the username and
     * the decrypted stored password, each URL-encoded and then encrypted with
     * AppUtils.encryptWithKey, without the session token header. A data value of 1 to 5 offers to
     * open the password form, 0 or less reports expiry and logs out on OK, and 6 or more does
     * nothing; data 3 reads "within 3 days".
     */
    protected void checkPasswordExpiry() {

        String encodedUsernameA = "";
        String encodedPasswordA = "";

        try {
            // If the UTF-8 encoding throws, the empty defaults are what gets encrypted and sent.
            encodedUsernameA = URLEncoder.encode(AppState.profile.username, "utf-8");
            encodedPasswordA = URLEncoder.encode(StringUtils.decryptRaw("password", AppState.profile.password), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FormBody formBody = new FormBody.Builder()
                .add("username", AppUtils.encryptWithKey("username", encodedUsernameA))
                .add("password", AppUtils.encryptWithKey("password", encodedPasswordA))
                .build();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/checkpasswordexpiry")
                .postBody(formBody)
                .enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showAlertRes(R.string.internet_connection, self);
                    }
                });

            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                try {
                    JSONObject json = new JSONObject(responseBody);
                    Logger.info("print", "checkpasswordexpiry: " + json);
                    //check if response returns error message
                    if (responseBody.contains("message") && json.optString("message").contains("error")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showAlert(json.optString("message"), self);
                            }
                        });
                    } else if (responseBody.contains("status_code")) {
                        JSONObject statusCode = json.optJSONObject("status_code");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showAlert(statusCode.optString("reason"), self);
                            }
                        });

                    } else {

                        // optInt returns 0 when data is missing or not a number, so such a reply
                        // skips this prompt and falls into the expired branch below.
                        if (json.optInt("data") <= 5 && json.optInt("data") >= 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // shows notice for password expiry

                                    AlertDialog.Builder builder = new AlertDialog.Builder(self);
                                    builder.setMessage("Your Password is about to expire within " + json.optInt("data") + " days. Do you want to update your password now?");
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (dismissOnAction) {
                                                dialog.dismiss();
                                            }
                                            if (passwordRevealed) {
                                                expiryOldPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                                                expiryNewPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                                                expiryConfirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                                                passwordRevealed = false;
                                            }

                                            // YES shows the same password form as
                                            // showPasswordUpdate, but without clearing its fields
                                            // or setting refreshListener.
                                            passwordUpdateContainer.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (dismissOnAction) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                    AppUtils.styleAlertButtons(builder,self);
                                }
                            });
                        }
                        if (json.optInt("data") <= 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(self);
                                    builder.setMessage("Your Password has been expired.");
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (dismissOnAction) {
                                                dialog.dismiss();
                                            }
                                            // OK on the expiry notice runs the full logout
                                            // request, which ends on LandingActivity once the
                                            // server confirms.
                                            logout();
                                        }
                                    });
                                    AppUtils.styleAlertButtons(builder,self);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showAlert(getResources().getString(R.string.internet_connection), self);
                        }
                    });
                } catch (Exception e) {
                    // Any other exception while handling the reply is reported with the same
                    // connection message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showAlert(getResources().getString(R.string.internet_connection), self);
                        }
                    });
                }
            }
        });
    }

    /**
     * Second backup step: deletes the Drive file found by startDriveBackup and, on success,
     * uploads the current Realm file. A failed delete closes the dialog and ends the backup
     * without uploading.
     */
    protected void deleteBackupFile(String fileName, Dialog progressDialog) {

        driveClient.deleteFile(fileName)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void fileDetails) {
                        Logger.info("print", "Delete Sucessful.");
                        uploadRealmBackup(progressDialog);
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        progressDialog.dismiss();
                        AppUtils.showAlert("Delete Failed.", self);
                        Logger.info("print", "onFailure: " + exception.getMessage());
                    }
                });
    }

}
