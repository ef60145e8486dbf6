/*
 * Shows each active habit on the dashboard as a card with its title, description, a
 * completed-of-total day count and a row of circles drawn by CircleAdapter, and lets the user mark
 * today done, expand the description or open the edit screen. Marking done runs postCheckpoint,
 * whose CheckpointCallback and runnables either reload the fragment's habits or, on the fifth
 * completed checkpoint, mark the completion pending and call saveHabitReward. When that reward
 * carries points, showEarnedPoints refetches the profile and member record, saves them and reveals
 * the fragment's points panel. The loading indicator shown by postCheckpoint stays up through this
 * chain until a branch hides it or hands over to the fragment. Every UI change from a network
 * callback is posted with runOnUiThread.
 */
package app.dashboard.habits;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import app.config2.AppConfig;
import com.google.gson.Gson;
import app.config.AppState;
import app.config.MemberInfo;
import app.config.UserProfile;
import app.habits.HabitStatusFragment;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.UserPrefs;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import vh.Habit;

public class DashboardHabitAdapter extends RecyclerView.Adapter<DashboardHabitAdapter.DashboardHolder> {

    /**
     * Read directly, not copied; adapter positions index this list.
     */
    private ArrayList<Habit> habits;
    /**
     * Package-visible so CheckpointCallback and its runnables can post to the UI thread and hide
     * loading through it.
     */
    DashboardActivity activity;
    /**
     * Package-visible so ResponseRunnable can mark the completion pending and reload habits;
     * showEarnedPoints also writes its rewards message and points panel.
     */
    HabitStatusFragment fragment;
    /**
     * Passed unchanged into the edit screen's bundle, where putBoolean unboxes them, so they must
     * not be null.
     */
    private Boolean fromDashboard, goBackDashboard;
    /**
     * Sent as actionid when a habit's reward is saved.
     */
    private int actionPlanId;
    /**
     * Today as yyyy-MM-dd in the default time zone; sent as the checkpoint date and matched
     * against the first checkpoint date of each habit.
     */
    private String todayString;
    private SimpleDateFormat dateFormat;
    /**
     * Today at the start of the day, for whole-day comparison with a habit's window end; stays
     * null if its parse fails.
     */
    private Date todayDate;

    /**
     * Today is taken once here, so an adapter kept across midnight keeps treating the day it was
     * built as today, both for posting and for every bind.
     */
    public DashboardHabitAdapter(ArrayList<Habit> habits, Boolean fromDashboard, Boolean goBackDashboard,
        int actionPlanId, HabitStatusFragment fragment, DashboardActivity activity) {

        this.habits = habits;
        this.activity = activity;
        this.fragment = fragment;
        this.fromDashboard = fromDashboard;
        this.actionPlanId = actionPlanId;
        this.goBackDashboard = goBackDashboard;

        Calendar cal = new GregorianCalendar(TimeZone.getDefault(), Locale.US);
        Date today = cal.getTime();

        // Uses the default time zone, the same zone as the calendar above, so todayString names
        // the local day.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        todayString = dateFormat.format(cal.getTime());

        // Formatting then parsing drops the time of day; the parse only succeeds if the
        // DateUtils.formatIsoDate text begins with a yyyy-MM-dd date.
        try {
            todayDate = dateFormat.parse(DateUtils.formatIsoDate(today));
        }
        catch (ParseException ex) {
            // A failure is only printed, leaving todayDate null.
            ex.printStackTrace();
        }
    }

    @Override
    public DashboardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._2adapter_habits_dashboard, parent, false);

        return new DashboardHolder(view);
    }

    /**
     * Posts today's date with status done to the tracker's checkpoint list for this user and
     * habit, then leaves the response to CheckpointCallback. completedCount is the habit's count
     * before this checkpoint, so 4 means this post is the fifth, which is the case
     * ResponseRunnable turns into a reward save.
     */
    private void postCheckpoint(final int habitId, final int completedCount, final int rewardHabitId) {
        // The indicator is left up once the request is queued; which code hides it depends on the
        // response.
        activity.showLoadingMessage();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject obj = new JSONObject();
        try {
            // Sends today's local date, not the habit's listed checkpoint date.
            obj.put("checkpoint_date", todayString);
            obj.put("status", "done");
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }

        RequestBody body = RequestBody.create(JSON, obj.toString());

        ApiRequestBuilder.setAppContext(activity);
        // The path is users/{user id}/habits/{habit id}/checkpoints under the tracker API, sent
        // with the tracker token through replaceAuthHeader.
        ApiRequestBuilder.create(AppConfig.trackerApiUrl + "users/" + AppState.profile.userId + "/habits/" + habitId + "/checkpoints")
                .postBody(body)
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new CheckpointCallback(DashboardHabitAdapter.this, completedCount, rewardHabitId));
    }

    /**
     * Refreshes the user's profile and member record after a reward, then shows pointsEarned in
     * the fragment's points panel. It fetches me; on a success body it replaces AppState.profile
     * and, when the member code is non-zero, fetches members/{code}/v3, saves the result and
     * updates the activity's points text before showing the panel.
     */
    protected void showEarnedPoints(final int pointsEarned) {
        ApiRequestBuilder.setAppContext(activity);
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "me")
                .startRequest()
                .addAuthHeader(AppState.authToken.token)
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
                        // A response body can be read only once, so the text is kept here for the
                        // UI runnable.
                        final String body = response.body().string();

                        try {
                            // A body that is not a JSON object throws here and ends in the
                            // connection alert below.
                            final JSONObject json = new JSONObject(body);
                            // Null when the body has no data object.
                            final JSONObject data = json.optJSONObject("data");

                            Logger.log("print", "me " + json.toString());

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // These are substring tests on the raw text, checked in order:
                                    // a body containing both message and success is shown as a
                                    // message dialog, and one with neither only hides loading.
                                    if (body.contains("message")) {
                                        activity.hideLoading();

                                        // Not cancelable, so it stays until OK is pressed; OK only
                                        // dismisses it.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setCancelable(false);
                                        builder.setMessage(json.optString("message"));
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                    }
                                    else if (body.contains("success")) {
                                        // The profile is replaced before the member lookup, so it
                                        // stays replaced even if that lookup fails.
                                        AppState.profile = new UserProfile(data);
                                        final MemberInfo memberInfo = new MemberInfo(json.optJSONObject("data"));

                                        // A member code of 0 skips the member request: loading is
                                        // hidden and the habits reloaded without showing any
                                        // points.
                                        if (memberInfo.memberCode != 0) {
                                            final String memberUrl = AppConfig.mobilePortalUrl +
                                                    "members/" + memberInfo.memberCode + "/v3";

                                            // Reuses the builder context set at the start of this
                                            // method and the same session token.
                                            ApiRequestBuilder.create(memberUrl)
                                                    .startRequest()
                                                    .addAuthHeader(AppState.authToken.token)
                                                    .enqueue(new Callback() {
                                                        @Override
                                                        public void onFailure(Call call1, IOException e) {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    activity.hideLoading();
                                                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onResponse(Call call1, Response response) throws IOException {
                                                            // Read once on the OkHttp thread, as above.
                                                            final String memberBody = response.body().string();

                                                            try {
                                                                final JSONObject member = new JSONObject(memberBody);

                                                                Logger.log("print", "MEMBER: " + member.toString());

                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The message tests run in order, so a message
                                                                        // containing both error and Authorization, such as
                                                                        // Authorization error, gets the connection alert
                                                                        // rather than the move to LandingActivity.
                                                                        if (memberBody.contains("message")) {
                                                                            if (member.optString("message").contains("error")) {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                            }
                                                                            else if (member.optString("message").contains("Authorization")) {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlertAndNavigate(
                                                                                    member.optString("message"), activity, LandingActivity.class);
                                                                            }
                                                                            else {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlert(member.optString("message"), activity);
                                                                            }
                                                                        }
                                                                        else if (memberBody.contains("status_code")) {
                                                                            // status_code must be a JSON object here; its reason
                                                                            // is what the dialog shows.
                                                                            JSONObject status = member.optJSONObject("status_code");

                                                                            activity.hideLoading();

                                                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                                            builder.setCancelable(false);
                                                                            builder.setMessage(status.optString("reason"));
                                                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    dialog.dismiss();
                                                                                }
                                                                            });

                                                                            AlertDialog dialog = builder.create();
                                                                            dialog.show();
                                                                        }
                                                                        else {
                                                                            // Any member body with neither message nor
                                                                            // status_code is taken as success, and its data
                                                                            // becomes the new member info.
                                                                            AppState.memberInfo = new MemberInfo(member.optJSONObject("data"));
                                                                            // The token, the profile replaced above and the new
                                                                            // member info are saved together, then the activity
                                                                            // refreshes its points text.
                                                                            new UserPrefs(activity).saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);
                                                                            activity.showPointsText();

                                                                            activity.hideLoading();
                                                                            // With pointsEarned 50 the text begins With this you
                                                                            // have earned 50pts.
                                                                            fragment.rewardsMessage.setText("With this you have earned " + pointsEarned + "pts.\n\nYou may visit our Rewards page below to view which items you would like to Redeem.");
                                                                            fragment.pointsPanel.setVisibility(View.VISIBLE);
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                            catch (JSONException ex) {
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
                                        else {
                                            activity.hideLoading();
                                            fragment.loadHabits();
                                        }
                                    }
                                    else {
                                        // A me body with neither message nor success only hides
                                        // loading, with no alert and no reload.
                                        activity.hideLoading();
                                    }
                                }
                            });
                        }
                        catch (JSONException ex) {
                            // Reached when the me body is not JSON; shown as a connection error.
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
     * Fills a card and sets the done button and circle counts from two facts: whether today is
     * past the habit's five-day window, and whether today's date heads the habit's checkpoint date
     * list.
     */
    @Override
    public void onBindViewHolder(DashboardHolder holder, int position) {
        final Habit habit = habits.get(position);

        holder.titleText.setText(habit.getTitle());
        holder.descriptionText.setText(habit.getShortDescription());
        // Completed over total checkpoints, for example 2 out of 5 days.
        holder.daysText.setText(habit.getCompletedCheckpointCount() + " out of " + habit.getCheckpointCount() + " days");

        // The captured defaults are restored first, since a recycled card may still carry Unlock
        // New Habit styling or a hidden edit icon from another habit.
        holder.doneButton.setText(holder.defaultDoneText);
        holder.doneButton.setTextColor(holder.defaultDoneColors);
        holder.doneButton.setBackground(holder.defaultDoneBackground);
        holder.editImage.setVisibility(View.VISIBLE);
        holder.editImage.setEnabled(true);

        Logger.log("print", "active slot no: " + habit.getActiveSlotNumber());
        // Starts as the size of the checkpoint date list; the branches below adjust it, and it
        // becomes CircleAdapter's count of today-style circles.
        int todayCount = habit.getCheckpoints().size();

        // Stays false if a date below fails to parse, and the card is then handled as inside its
        // window.
        Boolean pastWindow = false;

        try {
            // The window ends five days after the start: a habit started on day D at any hour gets
            // finishDay D+5 at midnight.
            Calendar cal = new GregorianCalendar(TimeZone.getDefault(), Locale.US);
            cal.setTime(DateUtils.parseIsoDateTime(habit.getDateStarted()));
            cal.add(Calendar.DATE, 5);
            Date finishDate = cal.getTime();

            // Same format-and-parse as todayDate, so both are midnights and compareTo compares
            // whole days.
            Date finishDay = dateFormat.parse(DateUtils.formatIsoDate(finishDate));

            Logger.log("print", DateUtils.formatAbbrevDate(todayDate) + " = " + DateUtils.formatAbbrevDate(finishDay) + " = " + todayDate.compareTo(finishDay));

            // Strictly after: on day D+5 the window is still open, on D+6 it is past.
            if (todayDate.compareTo(finishDay) > 0) {
                Logger.log("print", "true");
                pastWindow = true;
            }
        }
        catch (ParseException ex) {
            ex.printStackTrace();
        }

        if (pastWindow) {
            holder.doneButton.setVisibility(View.INVISIBLE);
            holder.doneButton.setEnabled(false);

            // Past the window every unfinished checkpoint gets today's image: with 5 checkpoints
            // and 2 completed, todayCount is 3, so CircleAdapter draws rows 0 to 2 as today and
            // rows 3 and 4 as done.
            todayCount = habit.getCheckpointCount() - habit.getCompletedCheckpointCount();
        }
        else {
            // check if today matches the first date in the list
            if (habit.getCheckpoints().size() != 0) {
                // Case-insensitive match of today's yyyy-MM-dd text against the first listed date
                // only; a later entry equal to today does not show the button.
                if (todayString.equalsIgnoreCase(habit.getCheckpoints().get(0))) {
                    holder.doneButton.setVisibility(View.VISIBLE);
                    holder.doneButton.setEnabled(true);

                    // Today's own date leaves the count: with 3 listed dates and 1 completed,
                    // todayCount is 2, so rows 0 and 1 show today's image and row 2 the done
                    // image.
                    todayCount -= 1;
                } else {
                    holder.doneButton.setVisibility(View.INVISIBLE);
                    holder.doneButton.setEnabled(false);
                }
            }
            else {
                // An empty list with exactly 5 completed restyles the button as Unlock New Habit
                // and hides the edit icon; fewer completed hides the button instead.
                if (habit.getCompletedCheckpointCount() == 5) {
                    holder.doneButton.setText("Unlock New Habit");
                    holder.doneButton.setTextColor(Color.WHITE);
                    holder.doneButton.setBackgroundResource(R.drawable.rounded_solid_green_10);

                    holder.editImage.setVisibility(View.INVISIBLE);
                    holder.editImage.setEnabled(false);
                } else {
                    holder.doneButton.setVisibility(View.INVISIBLE);
                    holder.doneButton.setEnabled(false);
                }
            }
        }

        // A new layout manager and CircleAdapter are made on every bind, because the counts reach
        // CircleAdapter only through its constructor.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView.Adapter adapter = new CircleAdapter(habit.getCheckpointCount(),
                habit.getCompletedCheckpointCount(), todayCount, activity);

        // Tells the RecyclerView its own size does not change with its adapter's contents, so item
        // changes need no relayout of the list itself.
        holder.circleList.setHasFixedSize(true);
        holder.circleList.setLayoutManager(layoutManager);
        holder.circleList.setAdapter(adapter);

        // Expands the description in place: no line limit, no ellipsis, the long text, and the
        // link hidden.
        holder.learnMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.descriptionText.setMaxLines(Integer.MAX_VALUE);
                holder.descriptionText.setEllipsize(null);
                holder.descriptionText.setText(habit.getLongDescription());

                holder.learnMoreText.setVisibility(View.GONE);
            }
        });

        // The habit's id is passed both as the checkpoint's habit and as the reward id; the
        // completed count is the one the habit held at bind time.
        holder.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postCheckpoint(habit.getHabitId(), habit.getCompletedCheckpointCount(), habit.getHabitId());
            }
        });

        // Serializes the whole habit with Gson under selectedhabit and sets isChangeHabit true
        // before the activity opens screen 63.
        holder.editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String habitJson = new Gson().toJson(habit);

                Bundle args = new Bundle();
                args.putString("selectedhabit", habitJson);
                args.putBoolean("fromdashboard", fromDashboard);
                args.putBoolean("gobackdashboard", goBackDashboard);
                args.putBoolean("isChangeHabit", true);

                activity.openScreen(63, args);
            }
        });
    }

    @Override
    public int getItemCount() {
        return habits.size();
    }

    /**
     * Holds a card's views plus the done button's text, colors and background as first inflated,
     * for onBindViewHolder to restore.
     */
    class DashboardHolder extends RecyclerView.ViewHolder {

        ImageView habitImage, editImage;
        TextView titleText, descriptionText, learnMoreText, daysText;
        RecyclerView circleList;
        Button doneButton;
        CharSequence defaultDoneText;
        ColorStateList defaultDoneColors;
        Drawable defaultDoneBackground;

        DashboardHolder(View view) {
            super(view);

            habitImage = (ImageView) view.findViewById(R.id.imgView);
            editImage = (ImageView) view.findViewById(R.id.imgEdit);
            titleText = (TextView) view.findViewById(R.id.txtTitle);
            descriptionText = (TextView) view.findViewById(R.id.txtDescription);
            learnMoreText = (TextView) view.findViewById(R.id.txtLearnMore);
            daysText = (TextView) view.findViewById(R.id.txtDays);
            circleList = (RecyclerView) view.findViewById(R.id.recyclerView);
            doneButton = (Button) view.findViewById(R.id.btnDone);
            // Captured at inflation, before any bind has restyled the button.
            defaultDoneText = doneButton.getText();
            defaultDoneColors = doneButton.getTextColors();
            defaultDoneBackground = doneButton.getBackground();
        }
    }

    /**
     * Records a completed habit's reward as a form POST to memberrewards/save, called from
     * ResponseRunnable after the fifth checkpoint. A success body with positive data.points goes
     * on to showEarnedPoints with loading still up; zero or absent points reload the habits
     * instead.
     */
    public void saveHabitReward(int habitId) {
        // detno and challengeid are always sent as 0; the member code and user number come from
        // the current profile.
        FormBody.Builder bodyBuilder = new FormBody.Builder()
                .add("detno", "0")
                .add("membercode", String.valueOf(AppState.profile.memberCode))
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("challengeid", "0")
                .add("habitid", String.valueOf(habitId))
                .add("actionid", String.valueOf(actionPlanId));

        Logger.log("print", "detno: 0" +
                "\nmembercode:" + AppState.profile.memberCode +
                "\nuserno:" + AppState.profile.userNo +
                "\nchallengeid:0" +
                "\nhabitid:" + habitId +
                "\nactionid:" + actionPlanId);

        ApiRequestBuilder.setAppContext(activity);
        // Sent to the mobile portal with the session token through replaceAuthHeader.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "memberrewards/save")
                .postBody(bodyBuilder.build())
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure hides loading and shows the connection alert.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Read once on the OkHttp thread and kept for the UI runnable.
                        final String body = response.body().string();
                        Log.d("print", "memberrewards/save: " + body);

                        try {
                            final JSONObject json = new JSONObject(body);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Success is a substring test on the raw text, not a parsed
                                    // field.
                                    if (body.contains("success")) {
                                        Logger.log("print", "habitid: " + habitId + " actionplanid: " + actionPlanId);

                                        if (body.contains("success")) {
                                            JSONObject data = json.optJSONObject("data");
                                            // optInt gives 0 when points is absent or not a
                                            // number, which leads to a plain reload.
                                            int points = data.optInt("points");

                                            if (points > 0) {
                                                showEarnedPoints(points);
                                            }
                                            else {
                                                fragment.loadHabits();
                                            }
                                        }
                                    }
                                    else {
                                        // The message and status_code tests are independent, so a
                                        // body with both shows two alerts.
                                        if (body.contains("message")) {
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(json.optString("message"), activity, true);
                                        }

                                        if (body.contains("status_code")) {
                                            // status_code must be a JSON object here; its reason
                                            // is the alert text.
                                            JSONObject status = json.optJSONObject("status_code");
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(status.optString("reason"), activity, true);
                                        }
                                    }
                                }
                            });
                        }
                        catch (JSONException ex) {
                            // A non-JSON body is shown as a connection error.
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
}
