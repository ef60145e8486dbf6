/*
 * Lists ranked challenges using the dashboard row layout: a title, an image, an Ends in countdown
 * from the end date, and a group icon shown only for team challenges. Tapping a team row opens
 * screen 93 with the challenge JSON, the origin flags and the team code. An individual row opens
 * screen 58 without the team code, and any other type does nothing. formatTimeLeft turns the
 * remaining time into compact day, hour or minute text.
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

public class RankedChallengeAdapter extends RecyclerView.Adapter<RankedChallengeAdapter.RankedChallengeViewHolder> {

    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private ArrayList<Challenge> items;
    private ArrayList<Bitmap> bitmaps;
    private DashboardActivity activity;
    /**
     * These are boxed Booleans; putBoolean unboxes them on tap, so they must not be null.
     */
    private Boolean fromDashboard;
    private Boolean fromChallenge;

    public RankedChallengeAdapter(ArrayList<Challenge> items, Boolean fromDashboard, Boolean fromChallenge, DashboardActivity activity){

        this.items = items;
        this.activity = activity;
        this.fromDashboard = fromDashboard;
        this.fromChallenge = fromChallenge;

        bitmaps = new ArrayList<Bitmap>();
        for(int i=0; i< items.size(); i++) bitmaps.add(null);
    }


    class RankedChallengeViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;
        TextView durationView;
        TextView rankView;
        ImageView imageView;
        ImageView groupView;
        ImageView rankIconView;

        RankedChallengeViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txtTitle);
            durationView = itemView.findViewById(R.id.txtDuration);
            imageView = itemView.findViewById(R.id.imgView);
            groupView = itemView.findViewById(R.id.imgGroup);
            rankIconView = itemView.findViewById(R.id.icRank);
            rankView = itemView.findViewById(R.id.txtRank);
        }
    }

    @Override
    public void onBindViewHolder(final RankedChallengeViewHolder holder, int position) {

        final Challenge challenge = items.get(position);

        ImageLoader.getInstance().displayImage(challenge.getImageUrl(), holder.imageView, imageOptions);

        holder.titleView.setText(challenge.getTitle());

        // The current time is read once per bind, so the countdown stays as shown until the row is
        // rebound.
        Date currentTime = Calendar.getInstance().getTime();

        // The end date string must match this pattern exactly, and parsing uses the device's
        // default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Logger.log("print", "rank: " + challenge.getRank());

        // Both rank views are hidden on every bind; the rank itself is only written to the log
        // above.
        holder.rankIconView.setVisibility(View.GONE);
        holder.rankView.setVisibility(View.GONE);

        // Unlike the dashboard rows, only the end date is read, so a challenge that has not
        // started also shows Ends in. A ParseException is printed and leaves the duration text
        // unset in this bind.
        try {

            Date endDate = formatter.parse(challenge.getEndDate());



            holder.durationView.setText("Ends in " + formatTimeLeft(currentTime, endDate));

        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Visibility is set in both branches because a recycled holder keeps the group icon state
        // from its previous row.
        if(challenge.getType().equalsIgnoreCase("team")) {
            holder.groupView.setVisibility(View.VISIBLE);
        } else {
            holder.groupView.setVisibility(View.GONE);
        }



        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(challenge.getType().equalsIgnoreCase("team")) {

                    String json = (new Gson()).toJson(challenge);
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedchallenge", json);
                    bundle.putBoolean("fromdashboard", fromDashboard);
                    bundle.putBoolean("fromchallenge", fromChallenge);
                    // Team challenges also pass the team code as teamcode for the receiving
                    // screen.
                    bundle.putInt("teamcode", challenge.getTeamCode());
                    activity.openScreen(93, bundle);

                } else if(challenge.getType().equalsIgnoreCase("individual")) {

                    // Individual challenges send the same three extras as team ones, but no
                    // teamcode.
                    String json = (new Gson()).toJson(challenge);
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedchallenge", json);
                    bundle.putBoolean("fromdashboard", fromDashboard);
                    bundle.putBoolean("fromchallenge", fromChallenge);
                    activity.openScreen(58, bundle);
                }
            }
        });
    }


    @Override
    public RankedChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the same layout as the dashboard adapter, so that layout must contain the group
        // and rank view ids the holder looks up, or the setVisibility calls fail.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout._2adapter_challenges_dashboard, parent, false);
        return new RankedChallengeViewHolder(v);
    }


    /**
     * Days, hours and minutes come from integer division and remainder on the gap in milliseconds.
     * For example, 3 days 1 hour gives 3d 1hr, 5 hours 40 minutes gives 5hrs, 1 hour 10 minutes
     * gives 1hr, and 12 minutes gives 12mins.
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
