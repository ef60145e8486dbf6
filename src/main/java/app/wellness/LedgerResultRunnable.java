/*
 * Applies a parsed progress-ledger response to the ProgressDashboardFragment held by its callback,
 * on the UI thread. The raw body text picks the branch by substring in a fixed order: message,
 * then status_code, then success. A body holding several of these words takes the earliest. On
 * success the goal list is parsed into ChallengeGoal items and shown in a vertical list through
 * ProgressAdapter. AppConstants.connectedTracker and the callback's skipConnect flag then decide
 * what runs next: a HealthDataStore connection, a runtime permission request, a Google Fit
 * permission request, a fit-data read, or just hiding the loading indicator.
 */
package app.wellness;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;

import app.config.AppConstants;

import app.util.AppUtils;

import adapters.ProgressAdapter;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;

import com.samsung.android.sdk.healthdata.HealthDataStore;

import com.google.android.gms.fitness.FitnessOptions;

import vh.ChallengeGoal;

class LedgerResultRunnable implements Runnable {
    /**
     * Raw response text. Substring tests on it, not the parsed keys, choose the branch in run().
     */
    final String body;
    final ProgressLedgerCallback callback;
    /**
     * Parsed form of the same body, read for message, status_code and data.
     */
    final JSONObject json;

    LedgerResultRunnable(ProgressLedgerCallback progressLedgerCallback, String body, JSONObject json) {
        this.callback = progressLedgerCallback;
        this.body = body;
        this.json = json;
    }

    @Override
    public void run() {
        // The test runs on the whole text, so the word anywhere in the body, including inside
        // data, selects this alert branch.
        if (this.body.contains("message")) {
            this.callback.fragment.dashboardActivity.hideLoading();
            AppUtils.showAlert(this.json.optString("message"), this.callback.fragment.dashboardActivity);
        } else if (this.body.contains("status_code")) {
            JSONObject statusCode = this.json.optJSONObject("status_code");
            this.callback.fragment.dashboardActivity.hideLoading();
            AppUtils.showAlert(statusCode.optString("reason"), this.callback.fragment.dashboardActivity);
        } else if (this.body.contains("success")) {
            JSONArray data = this.json.optJSONArray("data");
            // An empty list shows the placeholder card, stops the refresh indicator and returns early.
            if (data.length() == 0) {
                this.callback.fragment.progressCard.setVisibility(View.VISIBLE);
                this.callback.fragment.dashboardActivity.hideLoading();
                this.callback.fragment.refreshLayout.setRefreshing(false);
                return;
            }
            // The parsed goals are kept on the fragment, and the adapter built below receives that
            // same list.
            this.callback.fragment.activities = ChallengeGoal.parseGoals(data);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.callback.fragment.dashboardActivity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // The fromchallenge argument is passed through to the adapter, so the fragment must
            // have been given arguments.
            ProgressAdapter goalsAdapter = new ProgressAdapter(this.callback.fragment.activities, this.callback.fragment.getArguments().getBoolean("fromchallenge"), this.callback.fragment.dashboardActivity);
            // Nested scrolling is turned off so the list scrolls with its parent. Fixed size tells
            // the RecyclerView that item changes do not resize the list itself.
            this.callback.fragment.progressList.setNestedScrollingEnabled(false);
            this.callback.fragment.progressList.setHasFixedSize(true);
            this.callback.fragment.progressList.setLayoutManager(linearLayoutManager);
            this.callback.fragment.progressList.setAdapter(goalsAdapter);
            this.callback.fragment.progressList.setVisibility(View.VISIBLE);
            this.callback.fragment.progressCard.setVisibility(View.GONE);
            // When connectedTracker is 1 and connecting is allowed, the loading indicator is left
            // up while the health connector is connected.
            if (AppConstants.connectedTracker == 1 && !this.callback.skipConnect) {
                this.callback.fragment.trackerImage.setImageResource(R.drawable.tracker_samsung_health);
                this.callback.fragment.trackerTitle.setText("Samsung Health");
                // The HealthDataStore is stored on the fragment together with its healthCallback,
                // so the connection outlives this runnable.
                ProgressDashboardFragment progressDashboardFragment = this.callback.fragment;
                progressDashboardFragment.healthClient = new HealthDataStore(progressDashboardFragment.dashboardActivity, this.callback.fragment.healthCallback);
                this.callback.fragment.healthClient.connectService();
            } else if (AppConstants.connectedTracker != 2 || this.callback.skipConnect) {
                this.callback.fragment.dashboardActivity.hideLoading();
            } else {
                this.callback.fragment.trackerImage.setImageResource(R.drawable.tracker_google_fit);
                this.callback.fragment.trackerTitle.setText("Google Fit");
                // Without ACTIVITY_RECOGNITION, Android Q and above request the runtime permission
                // with permissionRequestCode. Below Q the code goes straight to the Google Fit
                // scope check.
                if (androidx.core.content.ContextCompat.checkSelfPermission(this.callback.fragment.dashboardActivity, "android.permission.ACTIVITY_RECOGNITION") != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Logger.log("print", "request");
                        ProgressDashboardFragment fragment = this.callback.fragment;
                        fragment.requestPermissions(new String[]{"android.permission.ACTIVITY_RECOGNITION"}, fragment.permissionRequestCode);
                    } else {
                        // Asks for read access to activity segments, step deltas and distance
                        // deltas. The options are kept on the fragment so later Fit calls use the
                        // same set.
                        this.callback.fragment.signInOptions = FitnessOptions.builder().addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ).addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ).addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ).build();
                        GoogleSignInAccount account = com.google.android.gms.auth.api.signin.GoogleSignIn.getAccountForExtension(this.callback.fragment.getContext(), this.callback.fragment.signInOptions);
                        // If the account lacks these scopes, the Fit permission flow starts with
                        // fitRequestCode. Otherwise the data is read at once through
                        // requestFitData.
                        if (!com.google.android.gms.auth.api.signin.GoogleSignIn.hasPermissions(account, this.callback.fragment.signInOptions)) {
                            ProgressDashboardFragment fragment = this.callback.fragment;
                            com.google.android.gms.auth.api.signin.GoogleSignIn.requestPermissions(fragment, fragment.fitRequestCode, account, this.callback.fragment.signInOptions);
                        } else {
                            this.callback.fragment.requestFitData();
                        }
                    }
                    Logger.log("print", "failed");
                } else {
                    // The same Fit scope check as the pre-Q path, taken when activity recognition
                    // is already granted.
                    this.callback.fragment.signInOptions = FitnessOptions.builder().addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ).addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ).addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ).build();
                    GoogleSignInAccount account = com.google.android.gms.auth.api.signin.GoogleSignIn.getAccountForExtension(this.callback.fragment.getContext(), this.callback.fragment.signInOptions);
                    if (!com.google.android.gms.auth.api.signin.GoogleSignIn.hasPermissions(account, this.callback.fragment.signInOptions)) {
                        ProgressDashboardFragment fragment = this.callback.fragment;
                        com.google.android.gms.auth.api.signin.GoogleSignIn.requestPermissions(fragment, fragment.fitRequestCode, account, this.callback.fragment.signInOptions);
                    } else {
                        this.callback.fragment.requestFitData();
                    }
                }
            }
            // The pull-to-refresh spinner stops on every non-empty success path. Whether the
            // loading indicator hides depends on the branch above.
            this.callback.fragment.refreshLayout.setRefreshing(false);
        } else {
            // A body with none of the three words only hides loading and shows no alert.
            this.callback.fragment.dashboardActivity.hideLoading();
        }
    }
}
