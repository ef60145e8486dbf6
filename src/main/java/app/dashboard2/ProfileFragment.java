/*
 * Shows the signed-in member's profile from AppState, builds a QR code, and lets the user replace
 * the profile picture. onCreateView calls findViews, which also sets activity, then
 * setClickListeners and bindProfile. bindProfile ends by calling loadBmi, and a successful BMI
 * response leads to authenticate, whose JWT feeds loadAccountStatus, so the loading indicator
 * stays up across the three requests. A picked or camera image is scaled, rotated from its EXIF
 * orientation, base64 encoded into encodedImage and sent by uploadProfileImage, whose success
 * handler stores encodedImage in AppState and saves it through UserPrefs. Network callbacks reach
 * views only through activity.runOnUiThread, and their error paths hide the loader and show an
 * alert.
 */
package app.dashboard2;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.config.AppState;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.BitmapUtils;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.StringUtils;
import app.util.UserPrefs;

import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import net.glxn.qrgen.android.QRCode;

import androidx.core.content.ContextCompat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Registered as the click listener for every view wired in setClickListeners, so onClick
 * dispatches on view id. As a Checkable, isChecked sends the user back the same way as the back
 * arrow.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, Checkable {
    /**
     * Written only by loadAccountStatus, from the gateway's Account_status or, as a fallback, from
     * AppState.profile.status.
     */
    TextView bankStatus;
    /**
     * Height, weight and bmi are filled by loadBmi's success branch; height and weight keep their
     * layout text when the server value is 0.
     */
    TextView height;
    TextView weight;
    TextView bmi;
    /**
     * For a dependent (principalName not empty) bindProfile adds the principal's name on a second
     * line, because the status shown is the principal's account.
     */
    TextView bankAccountLabel;
    /**
     * Hidden by bindProfile for dependents; otherwise a tap opens screen 90 with the same flags as
     * the Yes button.
     */
    ImageView editBankImage;
    /**
     * Prompt with Yes and No buttons; No only hides it for this view and nothing is saved.
     */
    private ConstraintLayout noPaymentContainer;
    private Button yesButton;
    private Button noButton;
    /**
     * Shown by the settings icon and always hidden together with closeSettingsButton before any
     * update dialog or picker opens.
     */
    private CardView settingsContainer;
    private View closeSettingsButton;
    private TextView updateProfilePictureLabel;
    private TextView updateEmailLabel;
    private TextView updateMobileLabel;
    private TextView updatePasswordLabel;

    private CardView pointsContainer;
    private View rootView;
    /**
     * Set in findViews from getActivity(); every network call, dialog and navigation in this class
     * goes through it, so findViews must run first.
     */
    private DashboardActivity activity;
    private TextView points;
    private RoundedImageView profileImage;

    private LinearLayout employmentInfoContainer;
    private LinearLayout memberDetailsContainer;
    private ImageView backImage;
    private ImageView settingsImage;
    private ImageView qrCodeImage;
    private TextView memberName;
    private TextView companyName;
    private TextView status;
    private TextView memberDetailsTab;
    private TextView employmentInfoTab;

    private TextView name;
    private TextView certificateNo;
    private TextView company;
    private TextView gender;
    private TextView birthdate;
    private TextView civilStatus;

    private TextView principalName;
    private TextView policyPeriod;
    private TextView occupation;
    private TextView department;

    private TextView emailAddress;
    private TextView homePhone;
    private TextView officePhone;
    private TextView officeFax;
    private TextView mobileNumber;
    /**
     * The gallery branch of onActivityResult fills this from the MediaStore DATA column; the
     * camera branch decodes and reads EXIF from whatever path it holds when that result arrives.
     */
    private String imagePath;
    /**
     * Holds the decoded gallery image, then the rotated copy whenever rotateAndUpload runs, even
     * when the source was the camera bitmap.
     */
    private Bitmap pickedBitmap;
    private Bitmap cameraBitmap;
    /**
     * 300 by 300 pixel QR image of "M" followed by the member or user number, built in
     * bindProfile.
     */
    private Bitmap qrCodeBitmap;
    private Boolean enabled = true;
    /**
     * Compared against the request code in onActivityResult; the value 2 is also passed to
     * showProfilePicPicker.
     */
    private final int cameraRequestCode = 2;
    /**
     * Used with startActivityForResult in openImagePicker, so gallery results come back under this
     * code.
     */
    private final int galleryRequestCode = 1;

    /**
     * Profile images are cached in memory and on disk. updateProfileImage clears both caches when
     * the picture has to be refetched.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Rotates with a Matrix and createBitmap using filtering, so 90 and 270 swap the sides: a 320
     * by 240 image becomes 240 by 320. The result replaces pickedBitmap and is encoded into
     * encodedImage before the upload.
     */
    private void rotateAndUpload(final Bitmap source, Float angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        pickedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), matrix, true);
        // encodedImage must be assigned before uploadProfileImage, because its success handler
        // copies this field into AppState.memberInfo.profilePicture.
        encodedImage = AppUtils.encodeBitmapBase64(pickedBitmap);
        uploadProfileImage(encodedImage);
    }

    /**
     * Registered as a field initializer, so registration happens while the fragment is
     * constructed, before it is started, as registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                @Override
                public void onActivityResult(Map<String, Boolean> permissionsGranted) {
                    // Walks the grant results and stops at the first denial; nothing else is done
                    // with the outcome here.
                    for (boolean isPermissionsGranted : permissionsGranted.values()){
                            if (!isPermissionsGranted){
                                break;
                            }
                    }
                }
            });

    /**
     * Acts only on API 33 and above, where READ_MEDIA_IMAGES, CAMERA and POST_NOTIFICATIONS are
     * checked. On older APIs this method does nothing, and onClick handles those versions itself.
     * The picker opens here once images and camera are granted, whatever the notification result.
     */
    private void requestMediaPermissions(){
        String READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";
        String CAMERA = "android.permission.CAMERA";
        String NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            // Only the permissions not yet granted are collected, so a fully granted device skips
            // every dialog and goes straight to the picker.
            String[] neededPermissions = new String[]{READ_MEDIA_IMAGES, CAMERA, NOTIFICATIONS};
            List<String> permissionsRequired = new ArrayList<>();

            for (String permission: neededPermissions){
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED){
                    permissionsRequired.add(permission);
                }
            }

            // A request is made when something besides notifications is missing. With only
            // POST_NOTIFICATIONS missing the list is size 1 and the else branch opens the picker.
            // With CAMERA and POST_NOTIFICATIONS missing, both are requested.
            if (!permissionsRequired.isEmpty() && !(permissionsRequired.size() == 1 && permissionsRequired.contains(NOTIFICATIONS))){
                String[] missing = permissionsRequired.toArray(new String[0]);
                boolean shouldShowRationale = false;
                for (String missingPermission: missing){
                    // One permission needing a rationale is enough to show the explanation dialog
                    // before requesting the whole missing set.
                    if (shouldShowRequestPermissionRationale(missingPermission)) {
                        shouldShowRationale = true;
                        break;
                    }
                }

                if (shouldShowRationale){
                    new AlertDialog.Builder(activity)
                            .setMessage("Please allow all permissions")
                            .setCancelable(false)
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Requests every missing permission, notifications included,
                                    // through the launcher registered above.
                                    permissionLauncher.launch(missing);
                                }

                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining only closes the dialog; no request is made and the
                                    // picker does not open.
                                    dialog.dismiss();
                                }

                            })
                            .show();
                } else {
                    permissionLauncher.launch(missing);
                }
            } else {
                // Same hide-then-open sequence as the pre-33 branch in onClick, so the settings
                // card never stays over the picker.
                settingsContainer.setVisibility(View.GONE);
                closeSettingsButton.setVisibility(View.GONE);
                this.activity.showProfilePicPicker(2, this);
            }
        }
    }

    /**
     * Below API 33, camera, read and write storage must all be granted before the gallery chooser
     * opens with galleryRequestCode; otherwise they are requested with code 111, the code
     * onRequestPermissionsResult handles. From API 33 the chooser opens with no check here.
     */
    private void openImagePicker(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), galleryRequestCode);
            } else {
                try {
                    // The three permissions are requested in this order, so grantResults index 0
                    // is CAMERA and index 1 is READ_EXTERNAL_STORAGE when the result returns.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                } catch (Exception e){
                    // The denial alert appears only if requestPermissions throws and all three
                    // permissions read as denied; its OK button just closes it.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED &&
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED &&
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                    ){
                        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
                        ad.setMessage("Can't access storage and camera because the permission was denied.")
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        AlertDialog alert = ad.create();
                        alert.show();
                    }
                }
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), galleryRequestCode);
        }
    }

    /**
     * Handles code 111. PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum of the
     * first two results equals 0 only when both are 0: granted plus denied gives -1 and shows the
     * toast. openImagePicker then checks all three permissions again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 111:
                if ((grantResults.length > 0) && (grantResults[0] + grantResults[1]
                        == PackageManager.PERMISSION_GRANTED)){
                    openImagePicker();
                } else {
                    Toast.makeText(activity, "Accesing storage and camera permission has been denied", Toast.LENGTH_LONG).show();
                }
        }
    }

    /**
     * Performs the same tab switch as the back arrow, tab 1 with isShowMoreInfo false, and always
     * returns true.
     */
    @Override
    public boolean isChecked(){
        Bundle data = new Bundle();
        data.putBoolean("isShowMoreInfo", false);
        activity.switchTab(1, false, data);
        return true;
    }

    /**
     * GET members/bmi with the user number and member code, replacing the auth header with
     * AppState.authToken.token. Only the success branch calls authenticate, so failures end the
     * chain and hide the loader.
     */
    protected void loadBmi(){
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/bmi?userno=" + AppState.profile.userNo + "&membercode=" + AppState.profile.memberCode)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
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
                        // The body is read on the callback thread and parsed before posting to the
                        // UI thread; a body that is not JSON falls into the JSONException handler.
                        String body = response.body().string();
                        Logger.log("print", "members/bmi: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Success means the substring "success" appears anywhere in
                                    // the raw body, and that test comes first, so a body with both
                                    // "success" and "status_code" takes this branch.
                                    if (body.contains("success")) {
                                        // optInt gives 0 for a missing or non-numeric field. A
                                        // height of 170 with heightmetric "cm" shows "170 cm",
                                        // while 0 leaves the view unchanged.
                                        final int heightInt = json.optInt("height");
                                        final int weightInt = json.optInt("weight");
                                        final String heightval = heightInt + " " + json.optString("heightmetric");
                                        final String weightval = weightInt + " " + json.optString("weightmetric");
                                        final String bmiVal = json.optString("bmiresult");

                                        if (weightInt != 0) weight.setText(weightval);
                                        if (heightInt != 0) height.setText(heightval);
                                        // Set whatever the value; optString returns an empty
                                        // string when bmiresult is absent, which clears the view.
                                        bmi.setText(bmiVal);
                                        // The loader is not hidden here, because authenticate
                                        // shows it again and loadAccountStatus hides it at the end
                                        // of the chain.
                                        authenticate();
                                    } else if (body.contains("status_code")) {
                                        // The reason text from the status_code object is shown;
                                        // the branch is reached only when that key appears in the
                                        // body.
                                        JSONObject statusCode = json.optJSONObject("status_code");
                                        activity.hideLoading();
                                        AppUtils.showAlert(statusCode.optString("reason"), activity);
                                    } else {
                                        // For any other body the message field is shown, empty
                                        // when absent, with the loader hidden first.
                                        if (json.optString("message").contains("error")) {
                                            activity.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), activity);
                                        } else {
                                            activity.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), activity);
                                        }
                                    }
                                }
                            });
                        } catch (final JSONException e) {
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
     * token is the JWT from authenticate. The owner code is "MEM-" plus the member's own number,
     * or the principal's number for a dependent, matching the bank label bindProfile sets.
     */
    protected void loadAccountStatus(final String token){
        activity.showLoadingMessage();
        final String requestUrl;
        String url = AppConfig.apiGatewayUrl + "api/v1/Payment_Information/GetMethod?otype=Member&ocode=MEM-" + AppState.memberInfo.memberNo;
        // Example: when principalName is not empty, the ocode is "MEM-" followed by principalNo
        // instead of memberNo.
        if(!AppState.memberInfo.principalName.isEmpty()) url = AppConfig.apiGatewayUrl + "api/v1/Payment_Information/GetMethod?otype=Member&ocode=MEM-" + AppState.memberInfo.principalNo;

        // url is reassigned above, so it is not effectively final and the anonymous callback
        // cannot capture it; this final copy is the one logged there.
        requestUrl = url;
            ApiRequestBuilder.create(url)
                    .startRequest()
                    .replaceAuthHeader(token)
                    .enqueue(new Callback() {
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
                        public void onResponse(Call call, Response response) {
                            try {
                                String body = response.body().string();
                                Logger.log("print", requestUrl + " " + body);
                                final JSONObject json = new JSONObject(body);

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An Error value of "401" falls back to
                                        // AppState.profile.status: 0 shows N/A, 1 Active, 2 For
                                        // Approval, and any other value keeps "Inactive".
                                        if (json.optString("Error").equalsIgnoreCase("401")){
                                            bankStatus.setText("Inactive");
                                            if (AppState.profile.status == 0){
                                                bankStatus.setText("N/A");
                                            }else if (AppState.profile.status == 1){
                                                bankStatus.setText("Active");
                                            }else if (AppState.profile.status == 2){
                                                bankStatus.setText("For Approval");
                                            }
                                        }else{
                                            try {
                                                // Reads Account_status from the first element of the
                                                // Value array; a missing field gives 0, which takes
                                                // the same profile-status fallback as the 401 case.
                                                int status = json.getJSONArray("Value").getJSONObject(0).optInt("Account_status");
                                                if (status == 0){
                                                    bankStatus.setText("Inactive");
                                                    if (AppState.profile.status == 0){
                                                        bankStatus.setText("N/A");
                                                    }else if (AppState.profile.status == 1){
                                                        bankStatus.setText("Active");
                                                    }else if (AppState.profile.status == 2){
                                                        bankStatus.setText("For Approval");
                                                    }
                                                }else if (status == 1){
                                                    bankStatus.setText("Active");
                                                }else if (status == 2){
                                                    bankStatus.setText("For Approval");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // The last request of the BMI, login and account status
                                        // chain, so the loader is hidden here on every path that
                                        // reaches this Runnable.
                                        activity.hideLoading();
                                    }
                                });
                            } catch (IOException | JSONException e) {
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
     * POSTs a JSON body with usercode and username taken from AppConfig to the gateway login, with
     * no auth header replacement. A jwtToken in the reply is passed straight to loadAccountStatus,
     * which relies on this token.
     */
    protected void authenticate(){
        activity.showLoadingMessage();
        JSONObject postData = new JSONObject();
        try {
            postData.put("usercode", AppConfig.hexKeyR);
            postData.put("username", AppConfig.hexKeyS);
        } catch (JSONException e){
            e.printStackTrace();
        }
        // RequestBody.create takes the content first and then the media type, OkHttp's String
        // overload.
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(postData.toString(), mediaType);
        ApiRequestBuilder.create(AppConfig.apiGatewayUrl + "api/v1/Login")
                .postBody(requestBody)
                .enqueue(new Callback() {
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
                    public void onResponse(Call call, Response response) {
                        try {
                            String body = response.body().string();
                            // The response carries the JWT, so only the endpoint is logged
                            Logger.log("print", AppConfig.apiGatewayUrl + "api/v1/Login");
                            final JSONObject json = new JSONObject(body);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Tested as a substring of the raw body; without it the chain
                                    // stops and the connection alert is shown.
                                    if(body.contains("jwtToken")){
                                        loadAccountStatus(json.optString("jwtToken"));
                                    }else{
                                        activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                                    }
                                }
                            });
                        } catch (IOException | JSONException e) {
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
     * Every view routes to onClick. The two detail containers and the settings card have no case
     * there, so they become clickable and their taps pass through the switch with no effect.
     */
    protected void setClickListeners(){
        backImage.setOnClickListener(this);
        settingsImage.setOnClickListener(this);
        memberDetailsTab.setOnClickListener(this);
        employmentInfoTab.setOnClickListener(this);
        updateProfilePictureLabel.setOnClickListener(this);
        updateMobileLabel.setOnClickListener(this);
        updateEmailLabel.setOnClickListener(this);
        updatePasswordLabel.setOnClickListener(this);
        closeSettingsButton.setOnClickListener(this);
        memberDetailsContainer.setOnClickListener(this);
        employmentInfoContainer.setOnClickListener(this);
        qrCodeImage.setOnClickListener(this);
        settingsContainer.setOnClickListener(this);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        editBankImage.setOnClickListener(this);
    }

    /**
     * Rewrites the email view from AppState.profile; bindProfile sets the same view during the
     * first bind.
     */
    public void setEmail(){
        emailAddress.setText(AppState.profile.email);
    }

    /**
     * Clears the memory and disk caches of the shared ImageLoader singleton, which drops every
     * image it cached, so the next display fetches AppState.memberInfo.profileUrl again.
     */
    public void updateProfileImage(String url){
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        imageLoader.displayImage(AppState.memberInfo.profileUrl, profileImage, imageOptions);
    }

    /**
     * Rewrites the mobile view from AppState.profile, as bindProfile does on first load.
     */
    public void setMobileNumber(){
        mobileNumber.setText(AppState.profile.mobile);
    }

    /**
     * Copies AppState.profile and AppState.memberInfo into the views found by findViews, so it
     * must run after findViews; its last step starts the network chain through loadBmi.
     */
    protected void bindProfile(){
        // Points are formatted and suffixed with " pts", but the card shows only when genWellness
        // is set.
        points.setText(AppUtils.formatWholeNumber(AppState.profile.points) + " pts");

        if (AppState.memberInfo.genWellness){
            pointsContainer.setVisibility(View.VISIBLE);
        } else {
            pointsContainer.setVisibility(View.GONE);
        }

        // An empty profileUrl shows the bundled default avatar; any other value loads through
        // ImageLoader with the cached options above.
        if (AppState.memberInfo.profileUrl.isEmpty()){
            profileImage.setImageDrawable(ContextCompat.getDrawable(activity,
                    R.drawable.default_avatar
            ));
        } else {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(AppState.memberInfo.profileUrl, profileImage, imageOptions);
        }

        // A non-zero memberCode uses member data and memberNo; otherwise names come from
        // AppUtils.decryptWithKey and the number from profile.userNo. The QR content is "M" plus
        // that number, so 1234 encodes "M1234".
        if (AppState.memberInfo.memberCode!=0){
            name.setText(StringUtils.toTitleCase(AppState.memberInfo.memberName));
            memberName.setText(StringUtils.toTitleCase(AppState.memberInfo.memberName));
            companyName.setText(StringUtils.toTitleCase(AppState.memberInfo.companyNameForPrint));
            status.setText(AppState.memberInfo.memberNo + " (" + StringUtils.toTitleCase(AppState.memberInfo.statusName) + ")");
            qrCodeBitmap = QRCode.from("M" + AppState.memberInfo.memberNo).withSize(300, 300).bitmap();
            qrCodeImage.setImageBitmap(qrCodeBitmap);
        } else {
            // Each name is decrypted with its own key name, then trimmed and upper-cased before
            // title casing, so stray spaces and mixed case do not reach the view.
            final String firstName = AppUtils.decryptWithKey("firstname", AppState.memberInfo.firstName).trim().toUpperCase();
            final String lastName = AppUtils.decryptWithKey("lastname", AppState.memberInfo.lastName).trim().toUpperCase();
            final String fullName = firstName + " " + lastName;
            name.setText(StringUtils.toTitleCase(fullName));
            memberName.setText(StringUtils.toTitleCase(fullName));
            // This branch reads memberInfo.status, while the member branch uses statusName.
            status.setText(AppState.profile.userNo + " (" + StringUtils.toTitleCase(AppState.memberInfo.status) + ")");
            qrCodeBitmap = QRCode.from("M" + AppState.profile.userNo).withSize(300, 300).bitmap();
            qrCodeImage.setImageBitmap(qrCodeBitmap);
        }
        // An empty principalName means the member is the principal and shows "Self"; otherwise the
        // member is treated as a dependent, so the bank edit icon is hidden and the label names
        // the principal.
        if (AppState.memberInfo.principalName.isEmpty()){
            principalName.setText("Self");
        } else {
            editBankImage.setVisibility(View.GONE);
            principalName.setText(StringUtils.toTitleCase(AppState.memberInfo.principalName));
            bankAccountLabel.setText("Bank Account Status\n(" + StringUtils.toTitleCase(AppState.memberInfo.principalName) + ")");
        }

        // Only "M", in either case, shows Male; any other value, empty included, shows Female.
        if (AppState.memberInfo.gender.equalsIgnoreCase("M")){
            gender.setText("Male");
        } else {
            gender.setText("Female");
        }

        company.setText(StringUtils.toTitleCase(AppState.memberInfo.companyNameForPrint));
        certificateNo.setText(AppState.memberInfo.memberNo);
        // Overwrites the member branch's value with the same text and is the only place
        // companyName is set when memberCode is 0.
        companyName.setText(StringUtils.toTitleCase(AppState.memberInfo.companyNameForPrint));
        birthdate.setText(AppUtils.formatDateLong(AppState.memberInfo.birthDate));
        civilStatus.setText(StringUtils.toTitleCase(AppState.memberInfo.civilStatusName));

        String effectivityDate = "";
        String expiryDate = "";

        // Each date is formatted only when it is non-null and non-empty, so a missing date stays
        // an empty string rather than reaching the formatter.
        if (AppState.memberInfo.effectivity != null && !AppState.memberInfo.effectivity.isEmpty()){
            effectivityDate = AppUtils.formatDateShortMonth(AppState.memberInfo.effectivity);
        }

        if (AppState.memberInfo.expiry != null && !AppState.memberInfo.expiry.isEmpty()) {
            expiryDate = AppUtils.formatDateShortMonth(AppState.memberInfo.expiry);
        }

        String policyPeriodStr = effectivityDate + " - " + expiryDate;

        // With only an expiry the text is " - " plus the expiry; with neither, the bare " - " is
        // replaced by an empty string.
        if (effectivityDate.isEmpty() && expiryDate.isEmpty()){
            policyPeriodStr = "";
        }

        policyPeriod.setText(policyPeriodStr);


        occupation.setText(StringUtils.toTitleCase(AppState.memberInfo.occupation));
        department.setText(StringUtils.toTitleCase(AppState.memberInfo.department));
        emailAddress.setText(AppState.profile.email);
        homePhone.setText(AppState.memberInfo.telephone);
        officePhone.setText(AppState.memberInfo.officePhone);
        officeFax.setText(AppState.memberInfo.officeFax);
        mobileNumber.setText(AppState.profile.mobile);

        // The contact used for login cannot be changed from here
        if(AppState.profile.contact.trim().equalsIgnoreCase(AppState.profile.email.trim())){
            // Through else-if at most one update label is hidden; when the contact matches both
            // email and mobile, only the email option disappears.
            updateEmailLabel.setVisibility(View.GONE);
        }else if(AppState.profile.contact.trim().equalsIgnoreCase(AppState.profile.mobile.trim())){
            updateMobileLabel.setVisibility(View.GONE);
        }

        // Runs last, after every view is bound, because it starts the BMI request that leads into
        // login and account status.
        loadBmi();
    }

    /**
     * Binds every view field from rootView, so onCreateView must inflate rootView first.
     */
    protected void findViews(){
        pointsContainer = rootView.findViewById(R.id.containerPoints);
        points = rootView.findViewById(R.id.txtPoints);
        backImage = rootView.findViewById(R.id.imgBack);
        settingsImage = rootView.findViewById(R.id.imgSettings);
        profileImage = rootView.findViewById(R.id.imgProfile);
        qrCodeImage = rootView.findViewById(R.id.imgQRCode);
        memberName = rootView.findViewById(R.id.txtMemberName);
        companyName = rootView.findViewById(R.id.txtCompanyName);
        status = rootView.findViewById(R.id.txtStatus);
        memberDetailsTab = rootView.findViewById(R.id.txtMemberDetails);
        employmentInfoTab = rootView.findViewById(R.id.txtEmploymentInfo);
        name = rootView.findViewById(R.id.txtName);
        certificateNo = rootView.findViewById(R.id.txtCertificateNo);
        company = rootView.findViewById(R.id.txtCompany);
        gender = rootView.findViewById(R.id.txtGender);
        birthdate = rootView.findViewById(R.id.txtBirthdate);
        civilStatus = rootView.findViewById(R.id.txtCivilStatus);
        principalName = rootView.findViewById(R.id.txtPrincipalName);
        policyPeriod = rootView.findViewById(R.id.txtPolicyPeriod);
        occupation = rootView.findViewById(R.id.txtOccupation);
        department = rootView.findViewById(R.id.txtDepartment);
        emailAddress = rootView.findViewById(R.id.txtEmailAddress);
        homePhone = rootView.findViewById(R.id.txtHomePhone);
        officePhone = rootView.findViewById(R.id.txtOfficePhone);
        officeFax = rootView.findViewById(R.id.txtOfficeFax);
        mobileNumber = rootView.findViewById(R.id.txtMobileNumber);
        updateProfilePictureLabel = rootView.findViewById(R.id.txtUpdateProfilePicture);
        updateMobileLabel = rootView.findViewById(R.id.txtUpdateMobileNumber);
        updateEmailLabel = rootView.findViewById(R.id.txtUpdateEmailAddress);
        updatePasswordLabel = rootView.findViewById(R.id.txtUpdatePassword);
        settingsContainer = rootView.findViewById(R.id.containerSettings);
        closeSettingsButton = rootView.findViewById(R.id.btnCloseSettings);
        memberDetailsContainer = rootView.findViewById(R.id.containerMemberDetails);
        employmentInfoContainer = rootView.findViewById(R.id.containerEmploymentInfo);
        noPaymentContainer = rootView.findViewById(R.id.containerNoPaymentDetails);
        yesButton = rootView.findViewById(R.id.btnYes);
        noButton = rootView.findViewById(R.id.btnNo);
        bankStatus = rootView.findViewById(R.id.txtBankStatus);
        height = rootView.findViewById(R.id.txtHeight);
        weight = rootView.findViewById(R.id.txtWeight);
        bmi = rootView.findViewById(R.id.txtBMI);
        bankAccountLabel = rootView.findViewById(R.id.txtBankAccountLabel);
        editBankImage = rootView.findViewById(R.id.imgEditBank);
        // Assigns activity inside the argument and hands it to ApiRequestBuilder. The cast throws
        // ClassCastException if the host activity is not a DashboardActivity.
        ApiRequestBuilder.init(activity = (DashboardActivity) getActivity());
    }

    /**
     * Sends the image as a form post with base64 and userno fields, replacing the auth header with
     * the stored token. On success it stores encodedImage, saves the user data, and shows the sent
     * image without downloading it again.
     */
    public void uploadProfileImage(final String base64){
        activity.showLoadingMessage();
        FormBody requestBody = new FormBody.Builder()
                .add("base64", base64)
                .add("userno", String.valueOf(AppState.profile.userNo))
                .build();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "uploadmemberprofileimage")
                .postBody(requestBody)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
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
                        String body = response.body().string();
                        Logger.log("print", "uploadmemberprofileimage: " + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            // Read before switching threads; optJSONObject returns null when the
                            // key is absent, and it is used only in the branch where the body
                            // mentions status_code.
                            final JSONObject statusCode = json.optJSONObject("status_code");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (body.contains("success")){
                                        activity.hideLoading();
                                        // Stores the field, not the base64 argument; the two match
                                        // for these callers because encodedImage is assigned just
                                        // before each upload.
                                        AppState.memberInfo.profilePicture = encodedImage;
                                        new UserPrefs(activity).saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);
                                        // The view is set from the uploaded data itself, so the
                                        // new picture appears without touching the ImageLoader
                                        // cache.
                                        profileImage.setImageBitmap(AppUtils.decodeBase64Bitmap(base64));
                                        AppUtils.showAlert("Image has been successfully updated.", activity);
                                    } else if(body.contains("status_code")){
                                        activity.hideLoading();
                                        AppUtils.showAlert(statusCode.optString("reason"), activity);
                                    } else {
                                        if (json.optString("message").contains("error")) {
                                            activity.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), activity);
                                        } else {
                                            activity.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), activity);
                                        }
                                    }
                                }
                            });
                        } catch (final JSONException e) {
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

    @Override
    public void onClick(View v) {
        // Unmatched ids fall through with no action; each case ends in break so no case runs into
        // the next.
        switch (v.getId()){
            // Same navigation as isChecked: tab 1 with isShowMoreInfo false.
            case R.id.imgBack:
                Bundle data = new Bundle();
                data.putBoolean("isShowMoreInfo", false);
                activity.switchTab(1, false, data);
                break;
            case R.id.imgSettings:
                settingsContainer.setVisibility(View.VISIBLE);
                closeSettingsButton.setVisibility(View.VISIBLE);
                break;
            case R.id.btnCloseSettings:
                settingsContainer.setVisibility(View.GONE);
                closeSettingsButton.setVisibility(View.GONE);
                break;
            case R.id.txtMemberDetails:
                // The selected tab gets red text and the rounded background, the other gets grey
                // text and none, and only the matching container stays visible.
                memberDetailsTab.setTextColor(Color.parseColor("#c12422"));
                memberDetailsTab.setBackground(ContextCompat.getDrawable(activity,
                        R.drawable._1tab_selected_15dp
                ));

                employmentInfoTab.setTextColor(Color.parseColor("#B6B6B6"));
                employmentInfoTab.setBackground(null);

                employmentInfoContainer.setVisibility(View.GONE);
                memberDetailsContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.txtEmploymentInfo:
                employmentInfoTab.setTextColor(Color.parseColor("#c12422"));
                employmentInfoTab.setBackground(ContextCompat.getDrawable(activity,
                        R.drawable._1tab_selected_15dp
                ));

                memberDetailsTab.setTextColor(Color.parseColor("#B6B6B6"));
                memberDetailsTab.setBackground(null);

                memberDetailsContainer.setVisibility(View.GONE);
                employmentInfoContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.txtUpdateProfilePicture:
                // From API 33 the request goes through requestMediaPermissions, which may open the
                // picker or ask first; below it, the picker opens with no permission check here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    requestMediaPermissions();
                } else {
                    settingsContainer.setVisibility(View.GONE);
                    closeSettingsButton.setVisibility(View.GONE);
                    this.activity.showProfilePicPicker(2, this);
                }
                break;
            case R.id.txtUpdateMobileNumber:
                settingsContainer.setVisibility(View.GONE);
                closeSettingsButton.setVisibility(View.GONE);
                activity.showMobileUpdate(this);
                break;
            case R.id.txtUpdateEmailAddress:
                settingsContainer.setVisibility(View.GONE);
                closeSettingsButton.setVisibility(View.GONE);
                activity.showEmailUpdate(this);
                break;
            case R.id.txtUpdatePassword:
                settingsContainer.setVisibility(View.GONE);
                closeSettingsButton.setVisibility(View.GONE);
                activity.showPasswordUpdate(this);
                break;
            case R.id.imgQRCode:
                activity.showQRCode();
                break;
            // Yes and the bank edit icon both open screen 90 with isView false, isCreate true and
            // fromProfile true; only the put order differs.
            case R.id.btnYes:
                Bundle dataReco = new Bundle();
                dataReco.putBoolean("isView", false);
                dataReco.putBoolean("isCreate", true);
                dataReco.putBoolean("fromProfile", true);

                activity.openScreen(90, dataReco);
                break;
            // Hides the no-payment prompt for this view only; the choice is not stored anywhere.
            case R.id.btnNo:
                noPaymentContainer.setVisibility(View.GONE);
                break;
            case R.id.imgEditBank:
                Bundle dataReco1 = new Bundle();
                dataReco1.putBoolean("isView", false);
                dataReco1.putBoolean("fromProfile", true);
                dataReco1.putBoolean("isCreate", true);

                activity.openScreen(90, dataReco1);
                break;
    }
}

    @Override
    public void onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled pick or capture leaves everything
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == galleryRequestCode) {
                // The content Uri is turned into a file path through the DATA column, because
                // BitmapFactory and ExifInterface below read from a path.
                Uri selectedImage = data.getData();

                String[] column = { MediaStore.Images.Media.DATA };

                Cursor cursor = activity.getContentResolver().
                        query(selectedImage, column, null, null, null);

                cursor.moveToFirst();
                imagePath = cursor.getString(cursor.getColumnIndex(column[0]));
                cursor.close();

                pickedBitmap = BitmapFactory.decodeFile(imagePath);
                // decodeFile returns null when the file cannot be decoded, so the user sees an
                // alert and nothing is uploaded.
                if (pickedBitmap == null) {
                    AppUtils.showAlert("Unable to load the selected image.", activity);
                    return;
                }
                // Only width is checked. A wider image is scaled to 320 wide keeping its aspect
                // ratio, so for example 4000x3000 becomes 320x240.
                if (pickedBitmap.getWidth() > 1280) {
                    pickedBitmap = BitmapUtils.scaleToWidth(pickedBitmap, 320);
                }

                try {
                    // Rotate according to the EXIF orientation before uploading
                    ExifInterface exifReader = new ExifInterface(imagePath);
                    int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    // NORMAL and any unlisted orientation, such as a flip or undefined, upload the
                    // bitmap as it is; only the three rotations go through rotateAndUpload.
                    switch (orientation){
                        case ExifInterface.ORIENTATION_NORMAL:
                            encodedImage = AppUtils.encodeBitmapBase64(pickedBitmap);
                            uploadProfileImage(encodedImage);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateAndUpload(pickedBitmap, 90f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateAndUpload(pickedBitmap, 180f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateAndUpload(pickedBitmap, 270f);
                            break;
                        default:
                            encodedImage = AppUtils.encodeBitmapBase64(pickedBitmap);
                            uploadProfileImage(encodedImage);
                            break;
                    }
                } catch (IOException e){
                    // An unreadable EXIF block is only logged, so neither an upload nor an alert
                    // follows.
                    Logger.log("print", "Error on ProfileFragment" + e.toString());
                }
            } else if (requestCode == cameraRequestCode){
                // Unlike the gallery branch, both sides are checked. If either exceeds 1280 the
                // file is decoded again through AppUtils.decodeSampledBitmap with a 320 by 320
                // target.
                cameraBitmap = BitmapFactory.decodeFile(imagePath);
                if (cameraBitmap.getWidth() > 1280 ||
                        cameraBitmap.getHeight() > 1280){
                    cameraBitmap = AppUtils.decodeSampledBitmap(imagePath, 320, 320);
                }

                try {
                    ExifInterface exifReader = new ExifInterface(imagePath);
                    int orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    // Same orientation handling as the gallery branch, applied to cameraBitmap.
                    switch (orientation){
                        case ExifInterface.ORIENTATION_NORMAL:
                            encodedImage = AppUtils.encodeBitmapBase64(cameraBitmap);
                            uploadProfileImage(encodedImage);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateAndUpload(cameraBitmap, 90f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateAndUpload(cameraBitmap, 180f);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateAndUpload(cameraBitmap, 270f);
                            break;
                        default:
                            encodedImage = AppUtils.encodeBitmapBase64(cameraBitmap);
                            uploadProfileImage(encodedImage);
                            break;
                    }
                } catch (IOException e) {
                    Logger.log("print", "Error on Profile" + e.toString());
                }
            }
        }
    }

    /**
     * Written before every upload and read by uploadProfileImage's success handler; it starts
     * empty until the first image is encoded.
     */
    private String encodedImage = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, since a fragment's view is attached by the
        // fragment manager; findViews needs it set before it runs.
        rootView = inflater.inflate(R.layout._1fragment_profile, container, false);

        // Order matters: findViews sets activity and the view fields, setClickListeners needs
        // those views, and bindProfile fills them and starts the requests.
        findViews();
        setClickListeners();
        bindProfile();

        return rootView;
    }
}
