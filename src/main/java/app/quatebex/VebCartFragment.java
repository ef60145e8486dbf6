/*
 * Shows the cart of plans chosen for each enrollee and walks the user through enrolling them,
 * then, for a non-regular product type, through uploading proof of payment. Which overlay
 * container is visible serves as the screen's state: the confirm button's text, the visibility
 * checks in the back handler and paymentSubmitted decide each next step. Confirmation turns
 * SelectionHolder and SelectedPlans into a hand-built JSON string that saveQuatebex posts. A photo
 * from the camera or gallery becomes base64Image, which savePaymentDetails posts with the form
 * fields. onCreateView must bind views before it wires listeners, fills content or fetches the
 * reason list.
 */
package app.quatebex;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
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
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CartAdapter;
import app.adapter.PackageSummaryAdapter;
import app.adapter.ProductListAdapter;

import app.config.AppState;

import app.config2.AppConfig;

import app.enrollment.CoveragePlan;
import app.enrollment.JsonStringParser;
import app.enrollment.PlanClass;
import app.enrollment.PlanOption;
import app.enrollment.SelectedPlans;
import app.enrollment.SelectionHolder;

import app.util.ApiRequestBuilder;
import app.util.BitmapUtils;
import app.util.AppFolder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.DateUtils;
import app.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.FormBody;

import static android.app.Activity.RESULT_OK;

/**
 * Every clickable view registers this fragment, so onClick dispatches on view id. isChecked from
 * Checkable repeats the back-image branch of onClick and always returns true.
 */
public class VebCartFragment extends Fragment implements View.OnClickListener, Checkable {
    private ImageView backImage;
    private Button manageQuatebexButton;
    private Button confirmEnrollmentButton;
    private RecyclerView memberRecyclerView;
    private TextView totalText;
    private RecyclerView summaryRecyclerView;
    private ConstraintLayout summaryContainer;
    private ImageView closeSummaryImage;
    private TextView summaryNameText;
    private TextView attachLabel;
    private ConstraintLayout successContainer;
    private TextView successOkText;
    private RecyclerView productsRecyclerView;
    private ConstraintLayout productsContainer;
    private ImageView closeProductImage;
    private TextView productsNameText;
    private TextView productsTotalText;
    private ConstraintLayout paymentGatewayContainer;
    private TextView paymentGatewayOkText;
    private TextView successText;
    private ConstraintLayout paymentDetailsContainer;
    private Spinner facilitySpinner;
    private EditText paymentDateInput;
    /**
     * Keeps the last date picked, so the picker reopens on it. It starts at the current date and
     * time when the fragment is built.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Assigned in setupContent and passed to each DatePickerDialog. It is null until setupContent
     * has run.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener;
    private EditText paymentAmountInput;
    private ImageView uploadImageView;
    private LinearLayout uploadContainer;
    private TextView saveButton;
    private TextView backButton;
    private ConstraintLayout fileChooserContainer;
    private TextView galleryText;
    private TextView takePhotoText;
    private TextView cancelText;
    private ImageView gcashImage;
    private ImageView paymayaImage;
    private DashboardActivity activity;
    private View rootView;
    /**
     * Absolute path of the image being handled. createImageFile sets it to the camera's target
     * file, and a gallery result sets it to the picked file's path. scanMediaFile and
     * onActivityResult read it back.
     */
    private String photoPath;
    private Bitmap cameraBitmap;
    /**
     * Holds the last decoded gallery image, and also the rotated result of rotateAndShowImage,
     * whichever source fed it.
     */
    private Bitmap galleryBitmap;
    /**
     * Becomes true once payment details are saved. The success dialog's OK then leaves for tab 1
     * instead of opening the payment gateway dialog again.
     */
    private Boolean paymentSubmitted = false;
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the camera result
     * from the gallery result by them.
     */
    private final int cameraRequestCode = 2;
    private final int galleryRequestCode = 1;
    /**
     * Base64 form of the chosen image. It stays empty until a picture is decoded, and
     * savePaymentDetails refuses to post while it is blank.
     */
    private String base64Image = "";
    /**
     * Text after the last dot of photoPath, sent as the upload's filetype.
     */
    private String fileExtension = "";
    ConstraintLayout disclaimerContainer;
    ConstraintLayout confirmContainer;
    /**
     * Abbreviated expiry date for the current product type. setupContent sets it, and it is
     * spliced into the confirm label text.
     */
    String policyCutoffDate = "";
    TextView disclaimerOkText;
    TextView confirmLabel;
    TextView confirmCancelText;
    TextView confirmOkText;

    private ConstraintLayout reasonContainer;
    private Spinner reasonSpinner;
    private EditText reasonEditText;
    private TextView reasonSubmitText;
    private TextView reasonCancelText;

    /**
     * True only when the enrollees include exactly one PARENT. buildEnrolleeListAndSave then
     * attaches the chosen dependent reason to that enrollee.
     */
    private Boolean parentSelected = false;

    /**
     * Registered in the field initializer, so the registration exists before the fragment is
     * created, as the Activity Result API requires. requestMediaPermissions launches it with the
     * missing permissions.
     */
    private final androidx.activity.result.ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions(), new androidx.activity.result.ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> map) {
                    // Walks the grant results and stops at the first denial. Nothing else is done
                    // with the result, so after a grant the user taps the upload area again to
                    // reach the chooser.
                    Iterator<Boolean> iterator = map.values().iterator();
                    while (iterator.hasNext()) {
                        if (!iterator.next()) {
                            break;
                        }
                    }
                }
            });
    /**
     * Launches the camera app so that it writes a full-size picture into a new file; the result
     * returns to onActivityResult under cameraRequestCode. On API 33 and above it relies on
     * requestMediaPermissions having run before the chooser appeared. Below that it checks the
     * camera and storage permissions itself.
     */
    private void openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Uri uri = null;
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no app can take pictures, and then nothing is
            // launched.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(createImageFile());
                    } else {
                        uri = FileProvider.getUriForFile(activity, "ph.com.caldevio.generalimobilekit.provider", createImageFile());
                    }
                } catch (Exception ex) {
                    // If the file cannot be created, uri stays null and the camera is not started.
                    AppUtils.showAlert("EXCEPTION: " + ex.getLocalizedMessage(), activity);
                }
                if (uri != null) {
                    // EXTRA_OUTPUT makes the camera write into the file at photoPath, which is why
                    // onActivityResult decodes that path rather than the returned Intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, cameraRequestCode);
                }
            }
            // Runs right after the camera is launched, so it broadcasts the path of the file just
            // created. If createImageFile never ran, photoPath is null and it returns.
            scanMediaFile();
        } else {
            // Below API 33 all three permissions must be granted. If any is missing, they are
            // requested under code 111 and the method returns with the chooser still open.
            // onRequestPermissionsResult then opens the gallery picker when the first two are
            // granted.
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                try {
                    androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    }, 111);
                } catch (Exception ex) {
                    // The denial dialog appears only if the request itself threw and all three
                    // permissions read as denied.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                            && androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                            && androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                        alert
                                .setMessage("Can't access storage and camera because the permission was denied.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });
                        alert.create().show();
                    }
                }
                return;
            }

            // The chooser is hidden before the camera starts, so it is gone when the fragment
            // comes back.
            fileChooserContainer.setVisibility(View.GONE);

            Uri uri = null;
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(createImageFile());
                    } else {
                        uri = FileProvider.getUriForFile(activity, "ph.com.caldevio.generalimobilekit.provider", createImageFile());
                    }
                } catch (Exception ex) {
                    AppUtils.showAlert("EXCEPTION: " + ex.getLocalizedMessage(), activity);
                }
                if (uri != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, cameraRequestCode);
                }
            }
            scanMediaFile();
        }
    }

    /**
     * Turns bitmap by angle degrees through a Matrix, with filtering on, and makes that the shown
     * image. A 90 or 270 degree turn swaps width and height, so a 320 by 240 picture becomes 240
     * by 320. The result goes into galleryBitmap even when the source was the camera bitmap. It is
     * then encoded into base64Image, which showImage decodes for display.
     */
    private void rotateAndShowImage(Bitmap bitmap, Float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        galleryBitmap = rotatedBitmap;
        base64Image = AppUtils.encodeBitmapBase64(rotatedBitmap);
        showImage(base64Image);
    }

    /**
     * Acts only on API 33 and above. Only permissions not yet granted are requested. If S1 is true
     * for any of them, the user is asked first, and NO just dismisses. When all except
     * notifications are already granted, the file chooser opens directly.
     */
    private void requestMediaPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Request permissions for Android 13 (API level 33) and above
            String[] permissions = {
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.CAMERA,
                    Manifest.permission.POST_NOTIFICATIONS
            };
            // Keeps only those of the three permissions not yet granted, in the order listed.
            List<String> permissionsNeeded = new ArrayList<>();
            for (String permission : permissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(permission);
                }
            }

            // Notifications alone do not block the chooser: if nothing is missing, or
            // POST_NOTIFICATIONS is the only missing one, the chooser opens. With CAMERA and
            // POST_NOTIFICATIONS both missing, for example, both go into the request.
            if (!permissionsNeeded.isEmpty() && !(permissionsNeeded.size() == 1
                    && permissionsNeeded.contains(Manifest.permission.POST_NOTIFICATIONS))) {
                String[] permissionArray = permissionsNeeded.toArray(new String[0]);
                boolean permissionInQueue = false;
                for (String permission : permissionArray) {
                    // shouldShowRequestPermissionRationale is true after an earlier denial that
                    // was not a permanent refusal, so one such permission is enough to show the
                    // prompt first.
                    if (shouldShowRequestPermissionRationale(permission)) {
                        permissionInQueue = true;
                        break;
                    }
                }
                if (permissionInQueue) {
                    new AlertDialog.Builder(activity)
                            .setMessage("Please allow all permissions")
                            .setCancelable(false)
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // permissionArray is effectively final, so the dialog's click
                                    // handler can capture it.
                                    permissionLauncher.launch(permissionArray);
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
                    permissionLauncher.launch(permissionArray);
                }
            } else {
                fileChooserContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Makes an empty .jpg in the app folder whose name starts with JPEG_ and a yyyyMMdd_HHmmss
     * timestamp. createTempFile appends digits, so names stay unique within one second. As a side
     * effect it records the path in photoPath, which the camera result later decodes. An
     * IOException from createTempFile reaches the catch in openCamera.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = AppFolder.getAppFolder();
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Asks the media scanner to index the file at photoPath through a broadcast carrying its file
     * URI, so the picture can show up in other media apps.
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

    private void openGalleryPicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            fileChooserContainer.setVisibility(View.GONE);

            Intent photoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(photoIntent, "Select Picture"), galleryRequestCode);
        } else {
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                try {
                    androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    }, 111);
                } catch (Exception ex) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                            && androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                            && androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                        alert
                                .setMessage("Can't access storage and camera because the permission was denied.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });
                        alert.create().show();
                    }
                }
                return;
            }

            fileChooserContainer.setVisibility(View.GONE);

            Intent photoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoIntent.setType("image/*");
            startActivityForResult(Intent.createChooser(photoIntent, "Select Picture"), galleryRequestCode);
        }
    }


    /**
     * Decodes the base64Image field rather than the argument. Every call in this class passes that
     * field, so both hold the same text. Hiding uploadContainer replaces the placeholder with the
     * picture.
     */
    public void showImage(String imageString) {
        uploadImageView.setImageBitmap(AppUtils.decodeBase64Bitmap(base64Image));
        uploadContainer.setVisibility(View.GONE);
    }

    /**
     * Handles the code-111 request from openCamera and openGalleryPicker. Results come in request
     * order, so indexes 0 and 1 are CAMERA and READ_EXTERNAL_STORAGE; WRITE_EXTERNAL_STORAGE is
     * not read. A grant always leads to the gallery picker, whether the camera or the gallery was
     * tapped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openGalleryPicker();
            } else {
                Toast.makeText(activity,
                        "Accesing storage and camera permission has been denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Goes back one step, the same way as the back image in onClick. The disclaimer gives way to
     * the confirm dialog, and an open confirm dialog closes. In payment-upload mode, screen 82
     * opens. Otherwise screen 84 or 87 opens with the product type, depending on whether that type
     * is regular.
     */
    @Override
    public boolean isChecked() {
        if (disclaimerContainer.getVisibility() == View.VISIBLE) {
            disclaimerContainer.setVisibility(View.GONE);
            confirmContainer.setVisibility(View.VISIBLE);
        } else if (confirmContainer.getVisibility() == View.VISIBLE) {
            confirmContainer.setVisibility(View.GONE);
        } else if (confirmEnrollmentButton.getText().toString().equalsIgnoreCase("UPLOAD PAYMENT DETAILS")) {
            activity.openScreen(82, null);
        } else {
            if (getArguments().getString("producttype").equalsIgnoreCase("regular")) {
                Bundle bundle = new Bundle();
                bundle.putString("producttype", getArguments().getString("producttype"));
                activity.openScreen(84, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("producttype", getArguments().getString("producttype"));
                activity.openScreen(87, bundle);
            }
        }
        return true;
    }

    /**
     * Loads the reasons a dependent may be enrolled for and puts them in the reason spinner. The
     * callback runs off the main thread, so the body is read there, and every view change and
     * alert is posted through runOnUiThread. hideLoading is called in each handled outcome,
     * including a failed call.
     */
    public void fetchDependentReasons() {

        activity.showLoading();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "getvebdependentreasons")
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once, so it is kept in responseBody for both
                        // the JSON parse and the substring checks.
                        String responseBody = response.body().string();
                        Logger.log("print", "getmembertypes: " + responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Branches are tried in order on the raw text. Any body
                                    // containing success wins. Next comes one with a status_code
                                    // object, whose reason is shown, then a message containing
                                    // error. Anything else gets the generic connection alert.
                                    if (responseBody.contains("success")) {

                                        ArrayList<String> reasonList = JsonStringParser.toStringList(jsonObject.optJSONArray("data"));
                                        ArrayList<String> spinnerList = new ArrayList<>();

                                        // The Select placeholder sits at position 0, which the
                                        // reason-submit handler treats as no choice.
                                        spinnerList.add("Select");
                                        spinnerList.addAll(reasonList);

                                        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_simple_item, spinnerList);
                                        adapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
                                        reasonSpinner.setAdapter(adapter);

                                        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                // The adapter is built from spinnerList, so the
                                                // position indexes it directly.
                                                String selectedItem = spinnerList.get(position);
                                                // Only the OTHERS entry takes free text. Clearing
                                                // the field on any other pick keeps earlier typing
                                                // from being sent as the reason.
                                                if (selectedItem.equalsIgnoreCase("OTHERS")) {
                                                    reasonEditText.setVisibility(View.VISIBLE); // Show EditText when "OTHERS" is selected
                                                } else {
                                                    reasonEditText.setVisibility(View.GONE); // Hide EditText for other selections
                                                    reasonEditText.setText("");  // Clear EditText text

                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> parent) {
                                            }
                                        });

                                        activity.hideLoading();
                                    } else if (responseBody.contains("status_code")) {
                                        JSONObject data = jsonObject.optJSONObject("status_code");
                                        activity.hideLoading();
                                        AppUtils.showAlert(data.optString("reason"), activity);
                                    } else if (jsonObject.optString("message").contains("error")) {
                                        activity.hideLoading();
                                        AppUtils.showAlert(jsonObject.optString("message"), activity);
                                    } else {
                                        activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                                    }
                                }
                            });
                        } catch (JSONException ex) {
                            // A body that is not JSON ends here and is reported as a connection
                            // problem.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlert(activity.getResources().getString(R.string.internet_connection), activity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Rebuilds the cart list with a new CartAdapter and refreshes the product total. The argument
     * goes to updateProductTotal, which uses it as a position in SelectionHolder's list, so it
     * must be a valid index there.
     */
    public void showMemberPlans(int memberCode) {
        CartAdapter adapter = new CartAdapter(this, activity, getArguments().getString("producttype"));
        memberRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        memberRecyclerView.setLayoutManager(layoutManager);
        memberRecyclerView.setAdapter(adapter);
        updateProductTotal(memberCode);
    }


    /**
     * Builds the JSON array for the save request, one object per entry of SelectionHolder.
     * Personal data comes from SelectedPlans at the same index x, so both lists must hold
     * enrollees in the same order, and SelectedPlans must be at least as long. Each object carries
     * the summed premium, up to four class numbers, a coverage code, the dependent reason and a
     * nested product list. The whole array then goes to saveQuatebex.
     */
    protected void buildEnrolleeListAndSave() {
        activity.showLoading();
        String enrolleeList = "[";
        int x = 0;
        for (CoveragePlan plan : SelectionHolder.getAll()) {
            String planList = "[";
            Double totalPremiumAmount = 0.0;
            int product = 0, rider1 = 0, rider2 = 0, rider3 = 0;
            // Each class adds its premium to the total, and the first four classes fill product,
            // rider1, rider2 and rider3 by position. For classes with premiums 500.0, 150.0 and
            // 75.5, the total is 725.5; product, rider1 and rider2 take those classes' numbers,
            // and rider3 stays 0. A fifth class adds premium and rows but no rider field.
            for (int y = 0; y < plan.getPlanClasses().size(); y++) {
                totalPremiumAmount += plan.getPlanClasses().get(y).getPremium();
                if (y == 0) {
                    product = plan.getPlanClasses().get(y).getClassNo();
                }
                if (y == 1) {
                    rider1 = plan.getPlanClasses().get(y).getClassNo();
                }
                if (y == 2) {
                    rider2 = plan.getPlanClasses().get(y).getClassNo();
                }
                if (y == 3) {
                    rider3 = plan.getPlanClasses().get(y).getClassNo();
                }

                // Every option of the class becomes one productlist row, and the class's duration
                // picks its eligible calls. 1 month uses getEligibleCalls, while 3, 6 and 12
                // months use the matching getter. Any other duration sends 0.
                for (PlanOption plans : plan.getPlanClasses().get(y).getPlanOptions()) {
                    int calls;

                    if (plan.getPlanClasses().get(y).getDuration().equalsIgnoreCase("1 month"))
                    {
                        calls = plans.getEligibleCalls();
                    } else if (plan.getPlanClasses().get(y).getDuration().equalsIgnoreCase("3 months")) {
                        calls = plans.getEligibleCall3();
                    } else if (plan.getPlanClasses().get(y).getDuration().equalsIgnoreCase("6 months")) {
                        calls = plans.getEligibleCall6();
                    } else if (plan.getPlanClasses().get(y).getDuration().equalsIgnoreCase("12 months")) {
                        calls = plans.getEligibleCall12();
                    } else {
                        calls = 0;
                    }

                    Logger.log("print", "test calls: " + calls);
                    // The row is concatenated by hand. Numbers go unquoted, detno is always the
                    // string 0, and classcode is placed between quotes as it is. Each row ends
                    // with a comma that is trimmed below.
                    planList += "{" +
                            "\"detno\":\"" + '0' + "\"," +
                            "\"planno\": " + plans.getPlanNo() + "," +
                            "\"classno\": " + plan.getPlanClasses().get(y).getClassNo() + "," +
                            "\"classcode\": " + "\"" + plan.getPlanClasses().get(y).getClassCode() + "\"," +
                            "\"premiumamount\": " + plans.getPremiumAmount() + "," +
                            "\"limitamount\": " + plans.getLimitAmount() + "," +
                            "\"eligiblecalls\": " + calls +
                            " },";
                }
            }
            // Drops the trailing comma. With no rows, planList is just the opening bracket, length
            // 1, so nothing is cut and the result is [].
            if (planList.length() > 1) {
                planList = planList.substring(0, planList.length() - 1);
            }
            planList += "]";

            // Prepaid coverage code follows the first plan's duration
            int coverage = 0;
            // Regular products always send coverage 0. For other types, a duration outside the
            // four listed also leaves 0. A first class of 6 months, for example, sends 3.
            if (!getArguments().getString("producttype").equalsIgnoreCase("regular")) {
                if (plan.getPlanClasses().get(0).getDuration().equalsIgnoreCase("1 month")) {
                    coverage = 1;
                } else if (plan.getPlanClasses().get(0).getDuration().equalsIgnoreCase("3 months")) {
                    coverage = 2;
                } else if (plan.getPlanClasses().get(0).getDuration().equalsIgnoreCase("6 months")) {
                    coverage = 3;
                } else if (plan.getPlanClasses().get(0).getDuration().equalsIgnoreCase("12 months")) {
                    coverage = 4;
                }
            }

            int classOrder, principalCode;
            String principalNo, principalName;

            // Anyone other than the logged-in member is sent as a dependent: classorder 1, with
            // the principal's code, number and encrypted name. The principal's own entry sends
            // classorder 0, code 0 and empty strings.
            if (plan.getMemberCode() != AppState.memberInfo.memberCode) {
                classOrder = 1;
                principalCode = AppState.memberInfo.memberCode;
                principalNo = AppState.memberInfo.memberNo;
                principalName = AppUtils.encryptWithKey("principalname", AppState.memberInfo.name);
            } else {
                classOrder = 0;
                principalCode = 0;
                principalNo = "";
                principalName = "";
            }

            String selectedReason = "";
            // A reason is attached only to a PARENT enrollee, and only while parentSelected is
            // true. If OTHERS is chosen and text is typed, the typed text is sent; otherwise the
            // spinner's label is sent. The reason-submit handler has already refused position 0
            // and an empty OTHERS, so a real choice is present here.
            if (SelectedPlans.getAll().get(x).getRelationship().equalsIgnoreCase("PARENT"))
            {
                if (parentSelected)
                {
                    if (reasonSpinner.getSelectedItem().equals("OTHERS") && !reasonEditText.getText().toString().trim().isEmpty()) {
                        selectedReason = reasonEditText.getText().toString().trim();
                    } else {
                        selectedReason = reasonSpinner.getSelectedItem().toString().trim();
                    }
                }
            }
            // Escape the reason so it stays a valid JSON string value
            String quotedReason = JSONObject.quote(selectedReason);
            // quote wraps its result in quotes, which are cut off here because the template adds
            // its own. A reason of He said "no" is sent as He said \"no\".
            selectedReason = quotedReason.substring(1, quotedReason.length() - 1);


            // The names, the middle name and the always-empty suffix go through encryptWithKey,
            // each with its own key label. totalpremium prints the way Java renders a Double, such
            // as 725.5. withchanges is always false, and productlist is the array built above,
            // inserted without quotes.
            enrolleeList += "{" +
                    "\"enrolleecode\":\"" + '0' + "\"," +
                    "\"membercode\": " + plan.getMemberCode() + "," +
                    "\"lastname\": " + "\"" + AppUtils.encryptWithKey("lastname", SelectedPlans.getAll().get(x).getLastName()) + "\"," +
                    "\"firstname\": " + "\"" + AppUtils.encryptWithKey("firstname", SelectedPlans.getAll().get(x).getFirstName()) + "\"," +
                    "\"miname\": " + "\"" + AppUtils.encryptWithKey("miname", SelectedPlans.getAll().get(x).getMiddleName()) + "\"," +
                    "\"suffix\": " + "\"" + AppUtils.encryptWithKey("suffix", "") + "\"," +
                    "\"relationship\": " + "\"" + SelectedPlans.getAll().get(x).getRelationship() + "\"," +
                    "\"birthdate\": \" " + SelectedPlans.getAll().get(x).getBirthDate() + "\"," +
                    "\"civilstatus\": " + SelectedPlans.getAll().get(x).getCivilStatus() + "," +
                    "\"gender\": " + "\"" + SelectedPlans.getAll().get(x).getGender() + "\"," +
                    "\"totalpremium\": " + totalPremiumAmount + "," +
                    "\"coverage\": " + coverage + "," +
                    "\"dependentreasons\": " + "\"" + selectedReason + "\"," +
                    "\"product\": " + product + "," +
                    "\"membercategory\": " + "\"" + SelectedPlans.getAll().get(x).getMemberCategory() + "\"," +
                    "\"rider1\": " + rider1 + "," +
                    "\"rider2\": " + rider2 + "," +
                    "\"rider3\": " + rider3 + "," +
                    "\"withchanges\": " + false + "," +
                    "\"classorder\": " + classOrder + "," +
                    "\"principalcode\": " + principalCode + "," +
                    "\"principalno\": " + "\"" + principalNo + "\"," +
                    "\"principalname\": " + "\"" + principalName + "\"," +
                    "\"productlist\": " + planList +
                    "}";

            // x advances with the loop, keeping the SelectedPlans lookups in step. A comma is
            // added only when another entry follows, so an empty selection gives [].
            x += 1;
            if (x < SelectionHolder.getAll().size())
                enrolleeList += ",";
        }

        enrolleeList += "]";
        Logger.log("print", enrolleeList);

        saveQuatebex(enrolleeList);
    }

    /**
     * Single handler for every view registered in bindClickListeners, chosen by id. Most cases
     * only switch which overlay container is visible. The confirm, reason and save cases also
     * check input before moving on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Steps back from the topmost open dialog before leaving the screen; isChecked runs
            // the same sequence.
            case R.id.imgBack:
                if (disclaimerContainer.getVisibility() == View.VISIBLE) {
                    disclaimerContainer.setVisibility(View.GONE);
                    confirmContainer.setVisibility(View.VISIBLE);
                } else if (confirmContainer.getVisibility() == View.VISIBLE) {
                    confirmContainer.setVisibility(View.GONE);
                } else if (confirmEnrollmentButton.getText().toString().equalsIgnoreCase("UPLOAD PAYMENT DETAILS")) {
                    activity.openScreen(82, null);
                } else {
                    if (getArguments().getString("producttype").equalsIgnoreCase("regular")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("producttype", getArguments().getString("producttype"));
                        activity.openScreen(84, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("producttype", getArguments().getString("producttype"));
                        activity.openScreen(87, bundle);
                    }
                }
                break;
            case R.id.btnManageQuatebex:
                Bundle bundle = new Bundle();
                bundle.putString("producttype", getArguments().getString("producttype"));
                activity.openScreen(86, bundle);
                break;
            // The button's text is the mode flag. It reads UPLOAD PAYMENT DETAILS only after OK in
            // the payment gateway dialog, and then a tap opens the payment form instead of
            // starting enrollment.
            case R.id.btnConfirmEnrollment:
                if (confirmEnrollmentButton.getText().toString().equalsIgnoreCase("UPLOAD PAYMENT DETAILS")) {
                    paymentDetailsContainer.setVisibility(View.VISIBLE);
                } else {
                    int parentCount = 0;

                    // Counts enrollees whose relationship is PARENT. Exactly one sends the user
                    // through the reason dialog first. Zero, two or more skip it, and
                    // parentSelected false keeps any reason out of the request.
                    for (int x = 0; x < SelectedPlans.getAll().size(); x++)
                    {
                        if (SelectedPlans.getAll().get(x).getRelationship().equalsIgnoreCase("PARENT"))
                        {
                            parentCount += 1;
                        }
                    }


                    if (parentCount == 1)
                    {
                        parentSelected = true;
                        reasonContainer.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        parentSelected = false;
                        confirmLabel.setText("You may enroll your family members until " + policyCutoffDate + ". You may no longer remove your enrolled family members once you have confirmed their enrollment this policy year.");
                        disclaimerContainer.setVisibility(View.VISIBLE);
                    }


                }
                break;
            case R.id.imgClose:
                summaryContainer.setVisibility(View.GONE);
                break;
            case R.id.imgCloseProduct:
                productsContainer.setVisibility(View.GONE);
                break;
            // Regular enrollments, and prepaid ones whose payment was saved, leave for tab 1 with
            // isShowMoreInfo false. A prepaid enrollment that was just saved instead swaps the
            // success dialog for the payment gateway dialog.
            case R.id.txtOk:
                if (getArguments().getString("producttype").equalsIgnoreCase("regular") || paymentSubmitted) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putBoolean("isShowMoreInfo", false);
                    activity.switchTab(1, true, bundle1);
                } else {
                    successContainer.setVisibility(View.GONE);
                    paymentGatewayContainer.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.txtOkPaymentGateway:
                // Hiding the manage button and renaming the confirm button switch the screen into
                // payment-upload mode for onClick and isChecked.
                manageQuatebexButton.setVisibility(View.GONE);
                paymentGatewayContainer.setVisibility(View.GONE);
                confirmEnrollmentButton.setText("UPLOAD PAYMENT DETAILS");
                break;
            case R.id.btnSave:
                savePaymentDetails();
                break;
            case R.id.btnBack:
                // Resets the payment form fields and puts the dotted placeholder back before
                // closing the form.
                facilitySpinner.setSelection(0);
                paymentDateInput.setText("");
                paymentAmountInput.setText("");
                uploadImageView.setImageResource(R.drawable._1img_dotted_line);
                uploadContainer.setVisibility(View.VISIBLE);
                paymentDetailsContainer.setVisibility(View.GONE);
                break;
            case R.id.txtDateOfPayment:
                // The date field is an EditText, so the keyboard is hidden before the picker
                // opens. The picker starts at the last date chosen in calendar. Its maximum is now
                // minus one second, which keeps today selectable but no later day.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(paymentDateInput.getWindowToken(), 0);
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
                break;
            case R.id.containerUploadImage:
            case R.id.imgImage:

                // Both the placeholder area and the image open the source chooser. On API 33 and
                // above, requestMediaPermissions decides whether the chooser opens or permissions
                // are requested first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestMediaPermissions();
                } else {
                    fileChooserContainer.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.txtCancel:
                fileChooserContainer.setVisibility(View.GONE);
                break;
            case R.id.txtTakePhoto:
                openCamera();
                break;
            case R.id.txtGallery:
                openGalleryPicker();
                break;
            // Each payment logo opens the app with that package name, or its store page when the
            // app is not installed.
            case R.id.imgPaymaya:
                openPaymentApp(activity, "com.paymaya");
                break;
            case R.id.imgGcash:
                openPaymentApp(activity, "com.globe.gcash.android");
                break;
            case R.id.txtReasonCancel:
                reasonContainer.setVisibility(View.GONE);
                reasonSpinner.setSelection(0);
                reasonEditText.setText("");

                break;
            case R.id.txtReasonSubmit:
                // Position 0 is the Select placeholder. Returning from onClick leaves the reason
                // dialog open so the user can correct the choice.
                if (reasonSpinner.getSelectedItemPosition() == 0) // Check not "Select"
                {
                    AppUtils.showAlert("Please select a reason.", activity);
                    return;
                }
                else if (reasonSpinner.getSelectedItem().equals("OTHERS") && reasonEditText.getText().toString().trim().isEmpty())
                {
                    AppUtils.showAlert("Please enter a reason.", activity);
                    return;
                }

                // The reason dialog stays visible under the disclaimer; saveQuatebex hides it once
                // the save succeeds.
                confirmLabel.setText("You may enroll your family members until " + policyCutoffDate + ". You may no longer remove your enrolled family members once you have confirmed their enrollment this policy year.");
                disclaimerContainer.setVisibility(View.VISIBLE);
                    break;
            case R.id.txtDisclaimerOk:
                disclaimerContainer.setVisibility(View.GONE);
                confirmContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.txtConfirmCancel:
                confirmContainer.setVisibility(View.GONE);
                break;
            // The last confirmation step: the dialog closes, then the list is built and posted.
            case R.id.txtConfirmOk:
                confirmContainer.setVisibility(View.GONE);
                buildEnrolleeListAndSave();
                break;
        }
    }

    /**
     * Only successful results are handled; a cancel changes nothing. Both branches set
     * fileExtension, then set base64Image either through rotateAndShowImage or by a direct encode,
     * and showImage displays it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == galleryRequestCode) {
                // The picked content URI is resolved to a file path through the DATA column. A
                // missing cursor, an empty result or an absent column leaves pickedPath null, and
                // the user is told that the image could not be read.
                Uri selectedImage = data.getData();
                String[] filePathColum = {MediaStore.Images.Media.DATA};
                Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColum, null, null, null);
                String pickedPath = null;
                if (cursor != null) {
                    int columIndex = cursor.getColumnIndex(filePathColum[0]);
                    if (cursor.moveToFirst() && columIndex >= 0) {
                        pickedPath = cursor.getString(columIndex);
                    }
                    cursor.close();
                }
                if (pickedPath == null) {
                    AppUtils.showAlert("Unable to read the selected image.", activity);
                    return;
                }
                photoPath = pickedPath;
                // Takes everything after the last dot, so a path ending in IMG_1.png gives png.
                // With no dot, lastIndexOf returns -1, so the whole path is taken.
                fileExtension = photoPath.substring(photoPath.lastIndexOf(".") + 1);
                galleryBitmap = BitmapFactory.decodeFile(photoPath);
                // Only the width is tested here. A wide image is resized to 320 pixels wide,
                // keeping its aspect ratio.
                if (galleryBitmap.getWidth() > 1280) {
                    galleryBitmap = BitmapUtils.scaleToWidth(galleryBitmap, 320);
                }
                try {
                    // The EXIF orientation tag says how the saved pixels must be turned to look
                    // upright. Each of the three rotate values is undone by turning the same
                    // number of degrees. Normal, undefined or any other value is encoded as it is.
                    ExifInterface exif = new ExifInterface(photoPath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateAndShowImage(galleryBitmap, 90f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateAndShowImage(galleryBitmap, 180f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateAndShowImage(galleryBitmap, 270f);
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                            base64Image = AppUtils.encodeBitmapBase64(galleryBitmap);
                            showImage(base64Image);
                            break;
                        default:
                            base64Image = AppUtils.encodeBitmapBase64(galleryBitmap);
                            showImage(base64Image);
                            break;
                    }
                } catch (IOException e) {
                    // If the EXIF data cannot be read, base64Image keeps its earlier value and the
                    // image view is not updated.
                    Logger.log("print", "Error on ProfileFragment" + e.toString());
                }
            } else if (requestCode == cameraRequestCode) {
                // The camera wrote into the file created by createImageFile, so the image is read
                // from photoPath; the returned Intent is not used.
                cameraBitmap = BitmapFactory.decodeFile(photoPath);
                fileExtension = photoPath.substring(photoPath.lastIndexOf(".") + 1);
                // Unlike the gallery branch, either side over 1280 pixels triggers a re-read
                // through AppUtils.decodeSampledBitmap with a 320 by 320 request.
                if (cameraBitmap.getWidth() > 1280 || cameraBitmap.getHeight() > 1280) {
                    cameraBitmap = AppUtils.decodeSampledBitmap(photoPath, 320, 320);
                }
                try {
                    ExifInterface exif = new ExifInterface(photoPath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateAndShowImage(cameraBitmap, 90f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateAndShowImage(cameraBitmap, 180f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateAndShowImage(cameraBitmap, 270f);
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                            base64Image = AppUtils.encodeBitmapBase64(cameraBitmap);
                            showImage(base64Image);
                            break;
                        default:
                            base64Image = AppUtils.encodeBitmapBase64(cameraBitmap);
                            showImage(base64Image);
                            break;
                    }
                } catch (IOException e) {
                    Logger.log("print", "Error on Profile" + e.toString());
                }
            }
        }
    }

    /**
     * Posts the enrollee list as a form, with the company code and account type chosen by product
     * type. Regular uses vebCompCode with account type 1, and any other type uses
     * vebPrepaidCompCode with 3. On success the reason dialog is hidden and the success dialog
     * shown. Each other outcome hides the loading indicator and shows an alert, with the same
     * branch order as in fetchDependentReasons.
     */
    protected void saveQuatebex(String enrolleeList) {
        activity.showLoading();
        int companyCode = 0;
        int accountType = 0;
        if (getArguments().getString("producttype").equalsIgnoreCase("regular")) {
            companyCode = AppState.memberInfo.vebCompCode;
            accountType = 1;
        } else {
            companyCode = AppState.memberInfo.vebPrepaidCompCode;
            accountType = 3;
        }
        FormBody body = new FormBody.Builder()
                .add("principalcode", String.valueOf(AppState.memberInfo.memberCode))
                .add("princivilstatus", String.valueOf(AppState.memberInfo.principalCivilStatus))
                .add("compcode", String.valueOf(companyCode))
                .add("accounttype", String.valueOf(accountType))
                .add("enrolleeList", enrolleeList)
                .build();

        Logger.log("print", "principalcode: " + AppState.memberInfo.memberCode + "compcode: " + companyCode + "accounttype: " + accountType + "princivilstatus: " + AppState.memberInfo.principalCivilStatus + "enrolleeList: " + enrolleeList);
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "vebenrollees/savev2")
                .postBody(body)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseBody = response.body().string();
                        Logger.log("print", "vebenrollees/savev2: " + responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (responseBody.contains("success")) {
                                        reasonContainer.setVisibility(View.GONE);
                                        activity.hideLoading();
                                        successContainer.setVisibility(View.VISIBLE);
                                    } else if (responseBody.contains("status_code")) {
                                        JSONObject data = jsonObject.optJSONObject("status_code");
                                        activity.hideLoading();
                                        AppUtils.showAlert(data.optString("reason"), activity);
                                    } else if (jsonObject.optString("message").contains("error")) {
                                        activity.hideLoading();
                                        AppUtils.showAlert(jsonObject.optString("Message"), activity);
                                    } else {
                                        activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                                    }
                                }
                            });
                        } catch (JSONException ex) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Checks the form in order (facility, date, amount, image) and stops with an alert at the
     * first gap. Position 0 of the facility spinner is the Select placeholder from setupContent.
     * The amount is sent as typed, and the date in the MM/dd/yyyy form the picker wrote. paymentno
     * is always 0, and the image travels as base64Image, with fileExtension as filetype.
     */
    protected void savePaymentDetails() {
        if (facilitySpinner.getSelectedItemPosition() == 0) {
            AppUtils.showAlert("Please specify payment facility.", activity);
            return;
        }
        if (paymentDateInput.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please specify date of payment.", activity);
            return;
        }
        if (paymentAmountInput.getText().toString().trim().isEmpty()) {
            AppUtils.showAlert("Please specify amount of payment.", activity);
            return;
        }
        if (base64Image.trim().isEmpty()) {
            AppUtils.showAlert("Please add an image.", activity);
            return;
        }
        activity.showLoading();
        FormBody body = new FormBody.Builder()
                .add("paymentno", String.valueOf(0))
                .add("membercode", String.valueOf(AppState.memberInfo.memberCode))
                .add("paymentfacility", facilitySpinner.getSelectedItem().toString())
                .add("amount", paymentAmountInput.getText().toString().trim())
                .add("paymentdate", paymentDateInput.getText().toString().trim())
                .add("filetype", fileExtension)
                .add("base64", base64Image)
                .build();

        // The log leaves out the base64 data.
        Logger.log("print", "paymentno: " + "0" + "membercode: " + AppState.memberInfo.memberCode + "paymentfacility: " + facilitySpinner.getSelectedItem().toString() + "amount: " + paymentAmountInput.getText().toString().trim() + "paymentdate: " + paymentDateInput.getText().toString().trim() + "filetype: " + fileExtension);
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "vebpaymentdetails/save")
                .postBody(body)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseBody = response.body().string();
                        Logger.log("print", "vebpaymentdetails/save: " + responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (responseBody.contains("success")) {
                                        activity.hideLoading();
                                        // Marking the payment saved makes OK in the success dialog
                                        // leave the screen instead of reopening the payment
                                        // gateway.
                                        paymentSubmitted = true;
                                        paymentDetailsContainer.setVisibility(View.GONE);
                                        successContainer.setVisibility(View.VISIBLE);
                                    } else if (responseBody.contains("status_code")) {
                                        JSONObject data = jsonObject.optJSONObject("status_code");
                                        activity.hideLoading();
                                        AppUtils.showAlert(data.optString("reason"), activity);
                                    } else if (jsonObject.optString("message").contains("error")) {
                                        activity.hideLoading();
                                        AppUtils.showAlert(jsonObject.optString("Message"), activity);
                                    } else {
                                        activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                                    }
                                }
                            });
                        } catch (JSONException ex) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Must run after bindViews, since every listener goes on a view it looked up. Each view
     * reports to this fragment's onClick.
     */
    protected void bindClickListeners() {
        backImage.setOnClickListener(this);
        manageQuatebexButton.setOnClickListener(this);
        confirmEnrollmentButton.setOnClickListener(this);
        closeSummaryImage.setOnClickListener(this);
        closeProductImage.setOnClickListener(this);
        successOkText.setOnClickListener(this);
        paymentGatewayOkText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        paymentDateInput.setOnClickListener(this);
        galleryText.setOnClickListener(this);
        takePhotoText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        uploadImageView.setOnClickListener(this);
        uploadContainer.setOnClickListener(this);
        gcashImage.setOnClickListener(this);
        paymayaImage.setOnClickListener(this);
        reasonSubmitText.setOnClickListener(this);
        reasonCancelText.setOnClickListener(this);
        disclaimerOkText.setOnClickListener(this);
        confirmCancelText.setOnClickListener(this);
        confirmOkText.setOnClickListener(this);


    }

    /**
     * Sums the given prices and shows the total with a peso sign in the total label. For 100.0 and
     * 250.5, the sum of 350.5 is passed through AppUtils.formatAmount. An empty list shows the
     * formatted 0.0.
     */
    public void updateTotalPrice(ArrayList<Double> prices) {
        Double price = 0.0;
        for (int x = 0; x < prices.size(); x++) {
            price += prices.get(x);
        }
        Logger.log("print", "price: " + price);
        String totalPrice = "₱" + AppUtils.formatAmount(price);
        Logger.log("print", totalPrice);
        totalText.setText(totalPrice);
    }

    /**
     * Sums the premiums of every class of the selection at that position in SelectionHolder and
     * shows the total in the product dialog. The position must be within that list.
     */
    public void updateProductTotal(int position) {
        Double price = 0.0;
        for (int x = 0; x < SelectionHolder.getAll().get(position).getPlanClasses().size(); x++) {
            price += SelectionHolder.getAll().get(position).getPlanClasses().get(x).getPremium();
        }
        String totalPrice = "₱" + AppUtils.formatAmount(price);
        productsTotalText.setText(totalPrice);
    }

    /**
     * Fills in what depends on the product type: the cutoff date from the regular or prepaid
     * expiry, the cart adapter, the success message and the attach label. It also creates the date
     * listener and the facility spinner, which savePaymentDetails relies on.
     */
    protected void setupContent() {
        if (getArguments().getString("producttype").equalsIgnoreCase("regular")) {
            policyCutoffDate = DateUtils.isoToAbbrevDate(AppState.memberInfo.vebRegularExpiry);

        } else {
            policyCutoffDate = DateUtils.isoToAbbrevDate(AppState.memberInfo.vebPrepaidExpiry);
        }

        CartAdapter adapter = new CartAdapter(this, activity, getArguments().getString("producttype"));
        memberRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        memberRecyclerView.setLayoutManager(layoutManager);
        memberRecyclerView.setAdapter(adapter);

        if (getArguments().getString("producttype").equalsIgnoreCase("regular")) {
            attachLabel.setVisibility(View.GONE);

            // With no payment method on record, the success text keeps whatever the layout holds.
            // ADA gets its own wording, and any other method gets the salary-deduction wording.
            if (AppState.memberInfo.regularPaymentMethod != null) {
                if (AppState.memberInfo.regularPaymentMethod.equalsIgnoreCase("ADA")) {
                    successText.setText("Thank you for enrolling under the regular Voluntary Employee Benefits (VEB) Program." +
                            "\n\nYour application will be processed along with the other quatebex after the end of the enrollment period,  " + AppUtils.formatDateLong(AppState.memberInfo.vebRegularExpiry) + "." +
                            "\n\nKindly submit your Auto Debit Arrangement (ADA) form to your HRD Representative." +
                            "\n\nThe premium for this program will be deducted from your payroll account nominated for ADA." +
                            "\n\nThank you for choosing to be Northwind's Lifetime Partner.");
                } else {
                    successText.setText("Thank you for enrolling under the regular Voluntary Employee Benefits (VEB) Program." +
                            "\n\nYour application will be processed along with the other quatebex after the end of the enrollment period, " + AppUtils.formatDateLong(AppState.memberInfo.vebRegularExpiry) + "." +
                            "\n\nKindly coordinate with your HRD Representative to arrange for the Salary Deduction scheme." +
                            "\n\nThank you for choosing to be Northwind's Lifetime Partner.");
                }
            }
        } else {
            successText.setText("This is to acknowledge receipt of your enrollment." +
                    "\n\nThank you for choosing Northwind as your Lifetime Partner.");
        }

        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picked date is stored back into calendar so the next picker opens on it. It
                // is then written into the field as MM/dd/yyyy in a US locale, the form sent as
                // paymentdate.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "MM/dd/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                paymentDateInput.setText(sdf.format(calendar.getTime()));
            }
        };
        ArrayList<String> spinnerList = new ArrayList<>();
        // Select at position 0 is the placeholder that savePaymentDetails rejects.
        spinnerList.add("Select");
        spinnerList.add("Paymaya");
        spinnerList.add("GCash");
        spinnerList.add("Bank Transmittal");
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(activity, R.layout.spinner_simple_item, spinnerList);
        adapter2.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        facilitySpinner.setAdapter(adapter2);
    }

    /**
     * Must run first, inside onCreateView after inflation, since every lookup searches rootView.
     * The host activity is cast to DashboardActivity, so hosting this fragment in another activity
     * throws ClassCastException.
     */
    protected void bindViews() {
        activity = (DashboardActivity) getActivity();
        // ApiRequestBuilder gets the activity as its context before fetchDependentReasons builds
        // the first request.
        ApiRequestBuilder.setAppContext(activity);
        reasonContainer = rootView.findViewById(R.id.containerParentReason);
        reasonSpinner = rootView.findViewById(R.id.spinnerReason);
        reasonEditText = rootView.findViewById(R.id.txtReason);
        reasonSubmitText = rootView.findViewById(R.id.txtReasonSubmit);
        reasonCancelText = rootView.findViewById(R.id.txtReasonCancel);
        productsRecyclerView = rootView.findViewById(R.id.recyclerViewProducts);
        productsContainer = rootView.findViewById(R.id.containerProducts);
        closeProductImage = rootView.findViewById(R.id.imgCloseProduct);
        productsNameText = rootView.findViewById(R.id.txtNameProducts);
        backImage = rootView.findViewById(R.id.imgBack);
        manageQuatebexButton = rootView.findViewById(R.id.btnManageQuatebex);
        confirmEnrollmentButton = rootView.findViewById(R.id.btnConfirmEnrollment);
        memberRecyclerView = rootView.findViewById(R.id.recyclerView);
        totalText = rootView.findViewById(R.id.txtTotal);
        summaryRecyclerView = rootView.findViewById(R.id.recyclerViewSummary);
        summaryContainer = rootView.findViewById(R.id.containerSummary);
        closeSummaryImage = rootView.findViewById(R.id.imgClose);
        summaryNameText = rootView.findViewById(R.id.txtName);
        attachLabel = rootView.findViewById(R.id.lblAttach);
        successContainer = rootView.findViewById(R.id.containerSuccess);
        successOkText = rootView.findViewById(R.id.txtOk);
        productsTotalText = rootView.findViewById(R.id.txtTotalProducts);
        paymentGatewayContainer = rootView.findViewById(R.id.containerPaymentGateway);
        paymentGatewayOkText = rootView.findViewById(R.id.txtOkPaymentGateway);
        successText = rootView.findViewById(R.id.txtSuccess);
        paymentDetailsContainer = rootView.findViewById(R.id.containerPaymentDetails);
        facilitySpinner = rootView.findViewById(R.id.spinnerFacility);
        paymentDateInput = rootView.findViewById(R.id.txtDateOfPayment);
        paymentAmountInput = rootView.findViewById(R.id.txtAmountOfPayment);
        uploadImageView = rootView.findViewById(R.id.imgImage);
        uploadContainer = rootView.findViewById(R.id.containerUploadImage);
        saveButton = rootView.findViewById(R.id.btnSave);
        backButton = rootView.findViewById(R.id.btnBack);
        fileChooserContainer = rootView.findViewById(R.id.containerFileChooser);
        galleryText = rootView.findViewById(R.id.txtGallery);
        takePhotoText = rootView.findViewById(R.id.txtTakePhoto);
        cancelText = rootView.findViewById(R.id.txtCancel);
        paymayaImage = rootView.findViewById(R.id.imgPaymaya);
        gcashImage = rootView.findViewById(R.id.imgGcash);
        disclaimerContainer = rootView.findViewById(R.id.containerDisclaimer);
        confirmContainer = rootView.findViewById(R.id.containerConfirm);
        disclaimerOkText = rootView.findViewById(R.id.txtDisclaimerOk);
        confirmLabel = rootView.findViewById(R.id.lblConfirm);
        confirmCancelText = rootView.findViewById(R.id.txtConfirmCancel);
        confirmOkText = rootView.findViewById(R.id.txtConfirmOk);

    }

    /**
     * Shows the summary dialog with the name and a PackageSummaryAdapter over the given classes;
     * the imgClose case in onClick closes it.
     */
    public void showSummary(String name, ArrayList<PlanClass> data) {
        summaryNameText.setText(name);
        PackageSummaryAdapter adapter = new PackageSummaryAdapter(activity, data, getArguments().getString("producttype"));
        summaryRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        summaryRecyclerView.setLayoutManager(layoutManager);
        summaryRecyclerView.setAdapter(adapter);
        summaryContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Inflates the layout and then runs the setup in the order it needs: views, listeners,
     * content, and the reason request, which relies on the loading indicator and the spinner being
     * in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_veb_my_cart, container, false);
        bindViews();
        bindClickListeners();
        setupContent();
        fetchDependentReasons();
        return rootView;
    }

    /**
     * Opens the product dialog for one enrollee with a title-cased name and a ProductListAdapter
     * that is given this fragment. memberCode goes to updateProductTotal, which reads it as a
     * position in SelectionHolder's list.
     */
    public void showProductDetails(String name, ArrayList<PlanClass> data, int memberCode) {
        productsNameText.setText(StringUtils.toTitleCase(name));
        ProductListAdapter adapter = new ProductListAdapter(activity, data, memberCode, getArguments().getString("producttype"), this);
        productsRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        productsRecyclerView.setLayoutManager(layoutManager);
        productsRecyclerView.setAdapter(adapter);
        updateProductTotal(memberCode);
        productsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed, and then a market:
     * details URI is opened instead. FLAG_ACTIVITY_NEW_TASK lets the start work from any Context
     * passed in.
     */
    public void openPaymentApp(Context context, String packageName) {
        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (appIntent == null) {
            appIntent = new Intent(Intent.ACTION_VIEW);
            appIntent.setData(Uri.parse("market://details?id=" + packageName));
        }
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(appIntent);
    }
}
