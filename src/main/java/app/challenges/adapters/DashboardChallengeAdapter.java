/*
 * Lists challenges on the dashboard with a title, an image and a countdown built by
 * formatTimeLeft. Before the start date the row reads Starts in plus the time to the start; from
 * then on it reads Ends in plus the time to the end. Tapping a row serializes the Challenge with
 * Gson and opens screen 91 for team challenges or screen 59 for individual ones through the
 * DashboardActivity, with the two origin flags in the Bundle. Any other type does nothing on tap.
 */
package app.challenges.adapters;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import logging.Logger;

import com.google.gson.Gson;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import vh.Challenge;

public class DashboardChallengeAdapter extends RecyclerView.Adapter<DashboardChallengeAdapter.ChallengeViewHolder> {

    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private ArrayList<Challenge> items;
    private ArrayList<Bitmap> bitmaps;
    private DashboardActivity activity;
    private boolean fromDashboard;
    private boolean fromChallenge;

    public DashboardChallengeAdapter(boolean fromDashboard, boolean fromChallenge, ArrayList<Challenge> items, DashboardActivity activity){

        this.items = items;
        this.activity = activity;
        this.fromChallenge = fromChallenge;
        this.fromDashboard = fromDashboard;

        bitmaps = new ArrayList<Bitmap>();
        for(int i=0; i< items.size(); i++) bitmaps.add(null);
    }


    class ChallengeViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;
        TextView durationView;
        ImageView imageView;

        ChallengeViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txtTitle);
            durationView = itemView.findViewById(R.id.txtDuration);
            imageView = itemView.findViewById(R.id.imgView);
        }
    }

    @Override
    public void onBindViewHolder(final ChallengeViewHolder holder, int position) {

        final Challenge challenge = items.get(position);

        ImageLoader.getInstance().displayImage(challenge.getImageUrl(), holder.imageView, imageOptions);

        holder.titleView.setText(challenge.getTitle());

        // The current time is read once per bind, so the countdown changes only when the row is
        // bound again.
        Date currentTime = Calendar.getInstance().getTime();

        // Both date strings must match this pattern exactly, and SimpleDateFormat reads them in
        // the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {

            // If either parse fails, the stack trace is printed and the duration text is not set
            // in this bind.
            Date endDate = formatter.parse(challenge.getEndDate());
            Date startDate = formatter.parse(challenge.getStartDate());

            // Before the start the countdown targets startDate; from the start onward it targets
            // endDate.
            if (currentTime.before(startDate)) {
                holder.durationView.setText("Starts in " + formatTimeLeft(currentTime, startDate));

            } else {
                holder.durationView.setText("Ends in " + formatTimeLeft(currentTime, endDate));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Logger.log("print", "type: " + challenge.getType());

                if(challenge.getType().equalsIgnoreCase("team")) {

                    // The whole challenge travels as JSON under selectedchallenge, so the next
                    // screen can rebuild it.
                    String json = (new Gson()).toJson(challenge);
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedchallenge", json);
                    bundle.putBoolean("fromdashboard", fromDashboard);
                    bundle.putBoolean("fromchallenge", fromChallenge);
                    activity.openScreen(91, bundle);

                } else if(challenge.getType().equalsIgnoreCase("individual")) {

                    String json = (new Gson()).toJson(challenge);
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedchallenge", json);
                    bundle.putBoolean("fromdashboard", fromDashboard);
                    bundle.putBoolean("fromchallenge", fromChallenge);
                    activity.openScreen(59, bundle);
                }
            }
        });
    }


    @Override
    public ChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout._2adapter_challenges_dashboard, parent, false);
        return new ChallengeViewHolder(v);
    }


    /**
     * Splits the gap from date1 to date2 into days, hours and minutes by integer division and
     * remainder, then prints the largest useful units. For example, 1 day 3 hours 20 minutes gives
     * 1d 3hrs, exactly 1 day gives 1d with a trailing space, 2 hours 5 minutes gives 2hrs, and 45
     * minutes gives 45mins.
     */
    public String formatTimeLeft(Date date1, Date date2) {

        long diff = date2.getTime() - date1.getTime();
        long days = diff / (1000 * 60 * 60 * 24);
        long remainingMillis_hrs = diff % (1000 * 60 * 60 * 24);
        long hours = remainingMillis_hrs / (1000 * 60 * 60);
        long remainingMillis_mins = remainingMillis_hrs % (1000 * 60 * 60);
        long minutes = remainingMillis_mins / (1000 * 60);
        long remainingMillis_secs = remainingMillis_mins % (1000 * 60);
        long seconds = remainingMillis_secs / 1000;

        // From one day upward only days and hours are shown, and minutes are dropped.
        if(days >= 1){
            if(hours == 1) {
                return days + "d " + hours +"hr";

            } else if(hours == 0) {
                return days + "d ";
            }
            return  days + "d " + hours +"hrs";

        } else if(hours < 24 && hours > 1){
            return  hours + "hrs";
        } else if(hours == 1) {
            return  hours + "hr";
        } else if(minutes < 60 && minutes > 1){
            return minutes + "mins";
        }
         return minutes + "min";
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
