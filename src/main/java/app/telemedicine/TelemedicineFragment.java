/*
 * Shows the telemedicine screen and drives a chain of requests that ends with an access token in
 * AppState.clientInfo. onCreateView calls fetchContact, which stores the contact name and
 * decrypted number in telTitle and telNumber. When no token is stored yet, it then calls
 * fetchSettings, which decrypts a base URL and client credentials and passes them to requestToken;
 * TokenCallback and its runnables save the token. The loader shown by fetchContact stays up along
 * the chain until one step hides it. showContactNumbers later uses the token to list numbers in a
 * dialog, together with telTitle and telNumber.
 */
package app.telemedicine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.config.AppState;
import app.config.ClientInfo;
import app.config2.AppConfig;
import app.util.AesCipher;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.PDFViewerAssets;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.webactivity.MedgateWebsiteActivity;

import adapter.ContactAdapter;
import model.ContactItem;

public class TelemedicineFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    private ImageView backButton;
    private CardView doctorCard;
    private CardView appointmentCard;
    private TextView termsText;
    private TextView privacyText;
    private ImageView medgateImage;
    private ConstraintLayout messageContainer;
    private TextView okayButton;

    /**
     * Package-private so that TokenCallback and the token runnables can reach the host activity.
     */
    DashboardActivity activity;

    /**
     * Filled by fetchContact on the UI thread and read by showContactNumbers. They stay empty
     * strings until that request succeeds.
     */
    private String telTitle = "";
    private String telNumber = "";

    /**
     * Set together with AppState.clientInfo by TokenResponseRunnable when the token response
     * carries neither status_code nor message.
     */
    ClientInfo tokenInfo;

    /**
     * Posts the credentials as a form to baseUrl + "/Token" on a new client with 60-second connect
     * and read timeouts, longer than OkHttp's 10-second defaults. The loader left up by
     * fetchSettings is hidden by whichever token runnable runs.
     */
    private void requestToken(String baseUrl, String clientId, String clientSecret) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // grantType is fixed to clientCredentials. FormBody form-encodes each name and value.
        FormBody requestBody = new FormBody.Builder()
                .add("clientId", clientId)
                .add("clientSecret", clientSecret)
                .add("grantType", "clientCredentials")
                .build();

        Request request = new Request.Builder()
                .url(baseUrl + "/Token")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .post(requestBody)
                .build();

        // The callback keeps the URL and credentials so that the stored ClientInfo can be built
        // from them once the token arrives.
        client.newCall(request).enqueue(new TokenCallback(this, baseUrl, clientId, clientSecret));
    }

    /**
     * Loads the encrypted settings from the mobile portal without an authorization header. On
     * success it chains into requestToken and leaves the loader showing for that call.
     */
    private void fetchSettings() {
        activity.showLoadingMessage();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "getsettingsmedgate")
                .startRequest()
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();

                                AppUtils.showDashboardAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the worker thread, and the JSON is parsed before
                        // posting so that a malformed body reaches the catch below.
                        final String res = response.body().string();
                        Logger.log("print", "getsettingsmedgate: " + res);

                        try {
                            final JSONObject json = new JSONObject(res);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // These are substring tests on the raw text, so they match a
                                    // key or a value anywhere in the body. A body containing
                                    // "message" hides the loader, but it stops here with an alert
                                    // only when the message field contains "error"; otherwise it
                                    // falls through to the next checks.
                                    if (res.contains("message")) {
                                        activity.hideLoading();

                                        if (json.optString("message").contains("error")) {
                                            activity.hideLoading();
                                            AppUtils.showDashboardAlert(json.optString("message"), activity);
                                            return;
                                        }
                                    }

                                    // A status_code object is treated as a failed call, and its
                                    // reason is shown.
                                    if (res.contains("status_code")) {
                                        JSONObject errorRes = json.optJSONObject("status_code");

                                        activity.hideLoading();
                                        AppUtils.showDashboardAlert(errorRes.optString("reason"), activity);
                                        return;
                                    }

                                    // With success false or missing, the loader is hidden and no
                                    // alert appears.
                                    if (json.optBoolean("success")) {
                                        JSONObject data = json.optJSONObject("data");

                                        try {
                                            // The credentials are decrypted with keys derived from their field names.
                                            AesCipher aesCipher = new AesCipher();

                                            String medgateCsKeySHA = AesCipher.sha256Hex("medgatecs", 32);
                                            String medgateClientIdKeySHA = AesCipher.sha256Hex("medgateclientid", 32);
                                            String medgateSecretKeySHA = AesCipher.sha256Hex("medgatesecret", 32);

                                            // The three values share the same third argument. The
                                            // decrypted medgatecs value becomes the base URL of
                                            // the token request, and the other two become the
                                            // client id and the secret.
                                            String decCs = aesCipher.decrypt(data.optString("medgatecs"), medgateCsKeySHA, "1a9945662488ebd2");
                                            String decClientId = aesCipher.decrypt(data.optString("medgateclientid"), medgateClientIdKeySHA, "1a9945662488ebd2");
                                            String decSecret = aesCipher.decrypt(data.optString("medgatesecret"), medgateSecretKeySHA, "1a9945662488ebd2");

                                            // requestToken is asynchronous, so the loader stays
                                            // visible here.
                                            requestToken(decCs, decClientId, decSecret);
                                        } catch (Exception e) {
                                            activity.hideLoading();
                                            AppUtils.showDashboardAlert(activity.getResources().getString(R.string.internet_connection), activity);
                                        }
                                    } else {
                                        activity.hideLoading();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // A non-JSON body also ends the chain with the connection alert.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();

                                    AppUtils.showDashboardAlert(activity.getResources().getString(R.string.internet_connection), activity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Starts the screen's request chain. It fetches the contact name and encrypted number, then
     * either continues with fetchSettings or hides the loader.
     */
    private void fetchContact() {
        activity.showLoadingMessage();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "getmedgatecontact")
                .startRequest()
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();

                                AppUtils.showDashboardAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String res = response.body().string();
                        Logger.log("print", "getmedgatecontact: " + res);

                        try {
                            final JSONObject json = new JSONObject(res);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the same ordered checks as fetchSettings: a "message"
                                    // containing "error" ends with an alert, and a status_code
                                    // object shows its reason.
                                    if (res.contains("message")) {
                                        activity.hideLoading();

                                        if (json.optString("message").contains("error")) {
                                            activity.hideLoading();
                                            AppUtils.showDashboardAlert(json.optString("message"), activity);
                                            return;
                                        }
                                    }

                                    if (res.contains("status_code")) {
                                        JSONObject errorRes = json.optJSONObject("status_code");

                                        activity.hideLoading();
                                        AppUtils.showDashboardAlert(errorRes.optString("reason"), activity);
                                        return;
                                    }

                                    if (json.optBoolean("success")) {
                                        JSONObject data = json.optJSONObject("data");

                                        // The number is decrypted by AppUtils.decryptWithKey,
                                        // which receives the field name as its first argument.
                                        // Both values are written on the UI thread before
                                        // showContactNumbers reads them.
                                        telTitle = data.optString("medgatecontactname");
                                        telNumber = AppUtils.decryptWithKey("medgatecontactno", data.optString("medgatecontactno"));

                                        Logger.log("print", "telTitle: " + telTitle);
                                        Logger.log("print", "telNumber: " + telNumber);

                                        // Settings are only fetched while no token is stored.
                                        if ( AppState.clientInfo == null)
                                            fetchSettings();
                                        else
                                            activity.hideLoading();
                                    } else {
                                        // An unsuccessful response hides the loader without an
                                        // alert and leaves telTitle and telNumber unchanged.
                                        activity.hideLoading();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();

                                    AppUtils.showDashboardAlert(activity.getResources().getString(R.string.internet_connection), activity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Switches to tab 1 with isShowMoreInfo false, the same as the back image, and always returns
     * true.
     */
    @Override
    public boolean isChecked() {
        Bundle extras = new Bundle();
        extras.putBoolean("isShowMoreInfo", false);
        activity.switchTab(1, true, extras);

        return true;
    }

    /**
     * Fetches the contact numbers with the stored token and shows them in a dialog built on the UI
     * thread. Without a token, only the connection alert appears, which happens if the settings or
     * token step failed.
     */
    public void showContactNumbers() {
        if (AppState.clientInfo == null) {
            AppUtils.showAlertRes(R.string.internet_connection, activity);
            return;
        }

        activity.showLoadingMessage();

        ApiRequestBuilder.create(AppState.clientInfo.getBaseUrl() + "/GetContactNumbers")
                .startRequest()
                .withAuthorization(AppState.clientInfo.getAccessToken())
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
                        String res = response.body().string();

                        Logger.log("print", res);

                        try {
                            JSONObject json = new JSONObject(res);
                            // A response without a data array just hides the loader, showing
                            // neither a dialog nor an alert.
                            JSONArray array = json.optJSONArray("data");

                            if (array != null) {
                                // A final alias, so that the anonymous Runnable can capture the
                                // array.
                                final JSONArray finalArray = array;

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.hideLoading();

                                        // The dialog is created on each successful call. It has no
                                        // title bar and a transparent window background, so only
                                        // the layout's own content is drawn.
                                        final Dialog dialog = new Dialog(activity);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout._1dialog_medgate_contact_numbers);
                                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                        dialog.show();

                                        // This local shadows the fragment's backButton field and
                                        // only dismisses the dialog.
                                        ImageView backButton = (ImageView) dialog.findViewById(R.id.imgDialogBack);

                                        backButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });

                                        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rcvMedgateContactNumbers);
                                        // The list is built from the array plus the contact name
                                        // and number fetched earlier. The adapter receives the raw
                                        // array and the dialog as well.
                                        ArrayList<ContactItem> list = ContactItem.fromJsonArray(finalArray, telTitle, telNumber);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                        layoutManager.setOrientation(RecyclerView.VERTICAL);
                                        ContactAdapter adapter = new ContactAdapter(list, activity, finalArray, dialog, telTitle, telNumber);
                                        recyclerView.setHasFixedSize(true);
                                        recyclerView.setLayoutManager(layoutManager);
                                        recyclerView.setAdapter(adapter);
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.hideLoading();
                                    }
                                });
                            }
                        } catch (JSONException e) {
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
     * Every tappable view routes to onClick in this fragment.
     */
    protected void setClickListeners() {
        backButton.setOnClickListener(this);
        doctorCard.setOnClickListener(this);
        appointmentCard.setOnClickListener(this);
        termsText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        medgateImage.setOnClickListener(this);
        okayButton.setOnClickListener(this);
    }

    /**
     * Must run before setClickListeners, which uses these views. It also hands the activity to
     * ApiRequestBuilder as its context.
     */
    protected void initViews() {
        activity = (DashboardActivity) getActivity();
        ApiRequestBuilder.setAppContext(activity);

        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
        doctorCard = (CardView) rootView.findViewById(R.id.containerCallADoctor);
        appointmentCard = (CardView) rootView.findViewById(R.id.containerSetAppointment);
        termsText = (TextView) rootView.findViewById(R.id.txtTermsOfUse);
        privacyText = (TextView) rootView.findViewById(R.id.txtPrivacyPolicy);
        medgateImage = (ImageView) rootView.findViewById(R.id.imgMedgate);
        messageContainer = (ConstraintLayout) rootView.findViewById(R.id.containerMessage);
        okayButton = (TextView) rootView.findViewById(R.id.txtOkay);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                Bundle extras = new Bundle();
                extras.putBoolean("isShowMoreInfo", false);
                activity.switchTab(1, true, extras);
                break;

            // The okay button opens the contact dialog and hides the message overlay. The
            // call-a-doctor card only opens the dialog and leaves the overlay as it is.
            case R.id.txtOkay:
                showContactNumbers();
                messageContainer.setVisibility(View.GONE);
                break;

            case R.id.containerCallADoctor:
                showContactNumbers();
                break;

            case R.id.containerSetAppointment:
                activity.openScreen(7, null);
                break;

            // The two documents are opened in PDFViewerAssets by file name. The terms intent sets
            // isTerms and isTelemedicineTerms, while the privacy intent sets only
            // isTelemedicinePolicy.
            case R.id.txtTermsOfUse:
                Intent termsIntent = new Intent(activity, PDFViewerAssets.class);
                termsIntent.putExtra("filename", "medgate_termsservices.pdf");
                termsIntent.putExtra("isTerms", true);
                termsIntent.putExtra("isTelemedicineTerms", true);
                startActivity(termsIntent);

                break;

            case R.id.txtPrivacyPolicy:
                Intent privacyIntent = new Intent(activity, PDFViewerAssets.class);
                privacyIntent.putExtra("filename", "medgate_termsprivacy.pdf");
                privacyIntent.putExtra("isTelemedicinePolicy", true);
                startActivity(privacyIntent);

                break;

            case R.id.imgMedgate:
                Intent intent = new Intent(activity, MedgateWebsiteActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_telemedicine, container, false);

        // fetchContact runs on every view creation. Returning to this screen therefore refetches
        // the contact and, while no token is stored, the settings and token too.
        initViews();
        setClickListeners();
        fetchContact();

        return rootView;
    }

}
