/*
 * Shows the account deletion screen inside DashboardActivity. The continue button opens a yes/no
 * confirmation, and only YES sends a delete request for the current member and user to the portal.
 * onCreateView inflates the layout, then bindViews captures the host activity and views, then
 * setListeners wires them, and the click handlers depend on that order. The response is handled on
 * an OkHttp thread and every UI change is posted back with runOnUiThread. A recognised success
 * clears the saved session and moves to LandingActivity, while every other outcome hides the
 * loading overlay and shows an alert.
 */
package app.dashboard2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import io.realm.Realm;

import java.io.IOException;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.UserPrefs;

import app.config.AppState;

import app.config2.AppConfig;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AccountDeletionFragment extends Fragment implements View.OnClickListener, Checkable
{
    private View rootView;
    /**
     * Host activity, assigned in bindViews. It is used for dialogs, the loading overlay and tab
     * switching, and as the target of runOnUiThread from the network callbacks.
     */
    private DashboardActivity activity;
    private Button continueButton;
    private ImageView backButton;

    // ------------------------------------
    //              Methods
    // ------------------------------------

    private void showDeleteConfirmation()
    {
        // Nothing is sent while this dialog is open; deleteAccount is reached only when the user
        // picks YES after tapping continue.
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setMessage("Are you sure you want to unsubscribe and delete your GenConnect account?");
        b.setPositiveButton("YES", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Dismisses the confirmation first, then starts the request that shows the loading
                // overlay.
                dialog.dismiss();
                deleteAccount();
            }
        });
        b.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        // The builder is handed to AppUtils.styleAlertButtons with no create or show call here, so
        // displaying the dialog is left to that helper.
        AppUtils.styleAlertButtons(b, activity);
    }

    protected void deleteAccount()
    {
        // The overlay stays up until a callback branch hides it; the success, server error,
        // failure and parse error paths below all call hideLoading.
        activity.showLoading();
        // Member code and user number go into the query string. AppState.memberInfo,
        // AppState.profile and AppState.authToken are dereferenced directly, so they must be set
        // before this runs.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/subscription/delete?membercode=" + AppState.memberInfo.memberCode + "&userno=" + AppState.profile.userNo).buildRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // OkHttp runs onFailure on a background thread, so hiding the overlay and
                        // showing the alert are posted to the UI thread.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        // The body is read once into a string, because an OkHttp response body can
                        // be consumed only once; the same string is logged, parsed and searched
                        // below.
                        final String body = response.body().string();
                        Logger.log("print", "members/subscription/delete: " + body);
                        try
                        {
                            // Parsing runs on the network thread. A body that is not a JSON object
                            // goes to the catch block and is reported with the same connection
                            // message as onFailure.
                            final JSONObject json = new JSONObject(body);
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Success
                                    if (body.contains("success"))
                                    {
                                        // The branch is chosen by substring search on the raw
                                        // body, and "success" is tested first, so a body such as
                                        // {"message":"success"} lands here even if it also
                                        // contains "status_code". The stored session is cleared
                                        // before the result dialog is built.
                                        UserPrefs userPrefs = new UserPrefs(activity);
                                        userPrefs.clearSession();

                                        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
                                            @Override
                                            public void execute(Realm realm)
                                            {
                                                realm.close();
                                            }
                                        });

                                        // Hides the overlay before the result dialog is built.
                                        activity.hideLoading();
                                        AlertDialog.Builder b = new AlertDialog.Builder(activity);
                                        b.setMessage("Your account has been deleted. You will be returned to the Landing Page.");
                                        b.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                                Intent i = new Intent(activity, LandingActivity.class);
                                                // If LandingActivity is already in the task,
                                                // CLEAR_TOP removes the activities above it;
                                                // finish() then closes this dashboard in either
                                                // case.
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                                activity.finish();
                                            }
                                        });
                                        AppUtils.styleAlertButtons(b, activity);
                                    }
                                    // Failed: Error thrown
                                    else if (body.contains("status_code"))
                                    {
                                        // Reached only when the body lacks "success" but contains
                                        // "status_code"; the alert text is that object's reason
                                        // field.
                                        JSONObject obj = json.optJSONObject("status_code");
                                        activity.hideLoading();
                                        AppUtils.showAlert(obj.optString("reason"), activity);
                                    }
                                    // Failed: Error returned
                                    else if (json.optString("message").contains("error"))
                                    {
                                        // This branch and the final else show the same top-level
                                        // message field and differ only in the condition that
                                        // selects them.
                                        activity.hideLoading();
                                        AppUtils.showAlert(json.optString("message"), activity);
                                    }
                                    else
                                    {
                                        activity.hideLoading();
                                        AppUtils.showAlert(json.optString("message"), activity);
                                    }
                                }
                            });
                        }
                        catch (JSONException e)
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Parse failures get the same connection message as network
                                    // failures.
                                    activity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                }
                            });
                        }
                    }
                });
    }

    protected void setListeners()
    {
        // Uses the views looked up in bindViews, so it must run after it.
        backButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    @Override
    public boolean isChecked()
    {
        // Checkable hook: returns to tab 1 with isShowMoreInfo false, the same as the back arrow,
        // and always reports true.
        Bundle data = new Bundle();
        data.putBoolean("isShowMoreInfo", false);

        activity.switchTab(1, true, data);
        return true;
    }

    protected void bindViews()
    {
        // One assignment stores the host activity and also hands it to ApiRequestBuilder as its
        // context. The cast assumes the host is a DashboardActivity.
        ApiRequestBuilder.setAppContext(activity = (DashboardActivity) getActivity());

        backButton = rootView.findViewById(R.id.imgBack);
        continueButton = rootView.findViewById(R.id.btnContinue);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Continue only opens the confirmation dialog; the delete request waits for YES.
            case R.id.btnContinue:
                showDeleteConfirmation();
                break;
            case R.id.imgBack:
                // Back builds the same bundle as isChecked and switches to tab 1.
                Bundle data = new Bundle();
                data.putBoolean("isShowMoreInfo", false);

                activity.switchTab(1, true, data);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates without attaching to the container, then binds and wires the views in that
        // order.
        rootView = inflater.inflate(R.layout.fragment_accountdeletion, container, false);
        bindViews();
        setListeners();

        return rootView;
    }
}
