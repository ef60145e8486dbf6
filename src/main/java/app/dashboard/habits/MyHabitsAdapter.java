/*
 * Lists the user's active habit plans, each row with a title, an image and today's progress, and
 * passes a tap on a row to the dashboard activity. Each bind fills the title and image at once. It
 * then calls loadHabitProgress, which fetches that plan's habits from the tracker API on an OkHttp
 * thread. It returns to the main thread to count the habits checked off today. From that count it
 * sets the remaining-habits text and a horizontal row of circles built by CircleAdapter. The plan
 * list given to the constructor is shared with those callbacks, which index into it when the
 * answer arrives.
 */
package app.dashboard.habits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.AppConfig;
import app.config.AppState;
import app.util.ApiRequestBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import logging.Logger;
import okhttp3.Call;
import okhttp3.Response;
import vh.Habit;
import vh.Program;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class MyHabitsAdapter extends RecyclerView.Adapter<MyHabitsAdapter.MyHabitsViewHolder> {
    private ArrayList<Program> habitPlans;
    DashboardActivity activity;
    private Boolean fromDashboard, goBackDashboard;

    public MyHabitsAdapter(ArrayList<Program> habitPlans, Boolean fromDashboard, Boolean goBackDashboard, DashboardActivity activity) {
        this.habitPlans = habitPlans;
        this.activity = activity;
        this.fromDashboard = fromDashboard;
        this.goBackDashboard = goBackDashboard;
    }

    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * totalHabitCnt is the plan's planned habit count, from which the number of habits checked
     * today is subtracted. A failed request, an unparsable body or an error body is only logged,
     * and the row keeps whatever progress it showed before.
     */
    public void loadHabitProgress(final int planId, final MyHabitsViewHolder holder, final int totalHabitCnt) {
        // The request builder keeps this activity as its context before the request is created.
        ApiRequestBuilder.setAppContext(activity);
        // The URL is built from the current user's id in AppState and the plan id, so
        // AppState.profile must be loaded before any row binds.
        String urlHabitProgress = AppConfig.trackerApiUrl + "users/" + AppState.profile.userId + "/action-plans/" + planId + "/habits";
        ApiRequestBuilder.create(urlHabitProgress).startRequest().replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("print", "error getHabitProgress");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String body = response.body().string();
                Logger.log("print", "user action plans: " + body);

                try {
                    final JSONObject json = new JSONObject(body);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // While the request was in flight, the holder may have been recycled
                            // for another row, or its row removed. Comparing the plan id now at
                            // the holder's position with planId drops such stale answers, so one
                            // plan's progress is never drawn on another plan's row.
                            int boundPos = holder.getAdapterPosition();
                            if (boundPos == RecyclerView.NO_POSITION || habitPlans.get(boundPos).getId() != planId) {
                                return;
                            }
                            // This is a substring test on the raw body: any response whose text
                            // contains "error_code" is only logged.
                            if (body.contains("error_code")) {
                                Logger.log("print", "error getHabitProgress");
                            } else {

                                // Today's date uses the device's default time zone, formatted as a
                                // four-digit year, month and day joined by hyphens. Checkpoint
                                // strings must use exactly this form to match.
                                Date currentDate = Calendar.getInstance().getTime();
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                String date = df.format(currentDate);

                                //usercheckpoints
                                int todayCheckpointCnt = 0;
                                String today = date;
                                ArrayList<Habit> listHabits = Habit.parseAll(json.optJSONArray("items"));

                                // This counts habits, not checkpoints. The break after the first
                                // match means a habit with two entries for today still adds one,
                                // and a habit with an empty checkpoint list adds nothing.
                                for (int i = 0; i < listHabits.size(); i++) {
                                    if (listHabits.get(i).getCheckpoints().size() != 0) {
                                        for (int x = 0; x < listHabits.get(i).getCheckpoints().size(); x++) {
                                            if (listHabits.get(i).getCheckpoints().get(x).equalsIgnoreCase(today)) {
                                                todayCheckpointCnt++;
                                                break;
                                            }
                                        }
                                    }

                                }

                                // Example: 5 habits, 2 of them with a checkpoint for today, shows
                                // "3 habits remaining today" and builds circles with (5, 2, 0). A
                                // remaining count of 0 shows the completed message.
                                int remainingCnt = totalHabitCnt - todayCheckpointCnt;
                                // If more habits are checked today than totalHabitCnt,
                                // remainingCnt is negative and falls into the plural branch below.
                                if (remainingCnt == 0) {
                                    holder.remainingHabits.setText("Today's habits completed!");
                                } else if (remainingCnt == 1) {
                                    holder.remainingHabits.setText(remainingCnt + " habit remaining today");
                                } else {
                                    holder.remainingHabits.setText(remainingCnt + " habits remaining today");

                                }

                                // A new layout manager and circle adapter are made for each
                                // answer, replacing whatever the recycled holder's inner list
                                // showed before.
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

                                CircleAdapter circleAdapter = new CircleAdapter(totalHabitCnt,
                                        todayCheckpointCnt,0, activity);

                                holder.recyclerView.setHasFixedSize(true);
                                holder.recyclerView.setLayoutManager(linearLayoutManager);
                                holder.recyclerView.setAdapter(circleAdapter);

                            }
                        }
                    });

                } catch (final JSONException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.log("print", "error getHabitProgress");
                        }
                    });
                }
            }
        });
    }


    @Override
    public void onBindViewHolder(final MyHabitsViewHolder holder, int position) {
        final Program plan = habitPlans.get(position);
        try {
            ImageLoader.getInstance().displayImage(plan.getImage(), holder.image, imageOptions);
        } catch (Exception e) {
        }

        holder.title.setText(plan.getTitle());
        // Progress is requested anew on every bind, including rebinds while scrolling. Until the
        // answer arrives, the row keeps the text and circles from its previous binding.
        loadHabitProgress(plan.getId(), holder, plan.getActiveSlotCount());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The plan captured at bind time is turned into JSON, so the screen that opens
                // gets a copy of this row's plan.
                Gson jsonHelper = new Gson();
                String planJson = jsonHelper.toJson(plan);
                Bundle bundle = new Bundle();
                bundle.putString("selectedhabit", planJson);

                bundle.putBoolean("fromdashboard", fromDashboard);
                bundle.putBoolean("gobackdashboard", goBackDashboard);

                activity.openScreen(62, bundle);
            }
        });
    }

    @Override
    public MyHabitsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_habits_my_dashboard, parent, false);
        MyHabitsViewHolder myViewHolder = new MyHabitsViewHolder(v);
        return myViewHolder;
    }

    @Override
    public int getItemCount() {
        return habitPlans.size();
    }

    /**
     * Keeps the row's four views, found once at creation. recyclerView is the inner horizontal
     * list that loadHabitProgress fills with circles.
     */
    class MyHabitsViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView remainingHabits;
        ImageView image;
        RecyclerView recyclerView;

        MyHabitsViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txtTitle);
            remainingHabits = view.findViewById(R.id.txtRemainingHabits);
            image = view.findViewById(R.id.imgView);
            recyclerView = view.findViewById(R.id.recyclerView);

        }
    }

}
