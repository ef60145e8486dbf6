package challenge.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import logging.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import vh.Challenge;

/**
 * Lists featured challenges with image, title, description and time to the end date. A tap opens
 * the team or individual details screen.
 */
public class FeaturedChallengeAdapter extends RecyclerView.Adapter<FeaturedChallengeAdapter.FeaturedViewHolder> {

    private ArrayList<Challenge> challenges;
    private DashboardActivity activity;
    private Boolean fromChallenge;
    private Boolean fromDashboard;
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Adapter for featured challenges.
     *
     * @param challenges     a list of challenges
     * @param fromChallenge  value passed on as "fromchallenge" when a challenge is opened
     * @param fromDashboard  value passed on as "fromdashboard" when a challenge is opened
     * @param activity       activity that opens the challenge screens
     */
    public FeaturedChallengeAdapter(ArrayList<Challenge> challenges, boolean fromChallenge, boolean fromDashboard, DashboardActivity activity) {
        this.challenges = challenges;
        this.activity = activity;
        this.fromChallenge = fromChallenge;
        this.fromDashboard = fromDashboard;
    }

    @Override
    public void onBindViewHolder(final FeaturedChallengeAdapter.FeaturedViewHolder holder, int position) {
        final Challenge challenge = challenges.get(position);

        //Loads the image
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The same display options object is reused for every row of this adapter.
        imageLoader.displayImage(challenge.getImageUrl(), holder.image, imageOptions);

        // Sets title
        holder.title.setText(challenge.getTitle());

        // Sets description
        holder.description.setText(challenge.getDescription());


        //Sets the end of the challenge
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Only the end date is read here. A challenge that has not started yet still shows the
        // time to its end, not to its start.
        try {
            Date currentDate = Calendar.getInstance().getTime();
            Date endDate = formatter.parse(challenge.getEndDate());
            holder.duration.setText("Ends in " + formatRemaining(currentDate,endDate));

        } catch (ParseException e) {
            // If the end date cannot be parsed, the duration view is left unchanged. With recycled
            // holders it may still show the previous row's text.
            e.printStackTrace();
        }

        //Opens Challenge Activity Details
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open Details Page
                Logger.log("print", "type: " + challenge.getType());
                // Type matching ignores case. Types other than "team" and "individual" leave the
                // tap without effect.
                if (challenge.getType().equalsIgnoreCase("team")) {
                    // The string built here is handed to the details screen under
                    // "selectedchallenge". The screen index chosen depends only on the type.
                    String selectedteamchallenge = new Gson().toJson(challenge);
                    Bundle b = new Bundle();
                    b.putString("selectedchallenge", selectedteamchallenge);
                    b.putBoolean("fromdashboard", fromDashboard);
                    b.putBoolean("fromchallenge", fromChallenge);
                    // Screen index for team challenges
                    activity.openScreen(91, b);
                } else if (challenge.getType().equalsIgnoreCase("individual")) {
                    String selectedindividualchallenge = new Gson().toJson(challenge);
                    Bundle b = new Bundle();
                    b.putString("selectedchallenge", selectedindividualchallenge);
                    b.putBoolean("fromdashboard", fromDashboard);
                    b.putBoolean("fromchallenge", fromChallenge);
                    // Screen index for individual challenges
                    activity.openScreen(59, b);
                }
            }
        });
    }

    @Override
    public FeaturedChallengeAdapter.FeaturedViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // This layout must contain txtChallengeDesc, txtTitle, txtDuration and imgImage, which the
        // holder looks up by id.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout._2adapter_challenges_featured, viewGroup, false);
        return new FeaturedViewHolder(v);
    }

    /**
     * String formatted with remaining days hours and minutes left to a challenge end date.
     *
     * @param currentDate current date
     * @param endDate     challenge end date
     * @return a string formatted with remaining days hours and minutes left to a challenge end date.
     */
    protected String formatRemaining(Date currentDate, Date endDate){
        // Units are peeled off from largest to smallest, each truncated by integer division.
        // Example: 2 days, 5 hours and 30 minutes left gives days 2, hours 5 and min 30, shown as
        // "2d 5hrs". Minutes only appear when under one hour remains.
        String fullDate ="";


        long hrs = 60*60*1000;
        long days= endDate.getTime()-currentDate.getTime();

        days = days/(hrs*24);
        long daysInMilli = (hrs*24)*days;

        long hours = endDate.getTime()-currentDate.getTime()-daysInMilli;
        hours = hours/hrs;
        long hoursInMilli=(hrs)*hours;

        long min = (endDate.getTime()-currentDate.getTime())-daysInMilli-hoursInMilli;
        min = min/(60*1000);

        long secs =(endDate.getTime()-currentDate.getTime())-daysInMilli-hoursInMilli-((60*1000)*min);
        secs = secs/1000;


        // A remaining hour count of 1 uses the singular "hr". A count of 0 leaves only the day
        // part, followed by a trailing space.
        if (days >= 1){
            if(hours == 1) //for singular, hr
                fullDate = days+"d "+ hours+"hr";
            else if (hours == 0) //if the hrs in remaining is 0, remove it and output is days only
                fullDate = days+"d ";
            else //for multiple, hour
                fullDate= days+"d "+ hours+"hrs";
        }
        else if(hours<24 && hours>1) {
            fullDate= hours+"hrs";
        }
        else if(hours==1)
        {
            fullDate= hours+"hr";
        }
        else if (min<60 && min>1){
            fullDate = min+"mins";
        }else {
            fullDate = min+"min";
        }
        return fullDate;
    }

    @Override
    public int getItemCount() {
        return challenges.size();
    }

    class FeaturedViewHolder extends RecyclerView.ViewHolder {
        TextView description;
        TextView title;
        TextView duration;
        ImageView image;


        FeaturedViewHolder(View itemView) {
            super(itemView);
            description = (TextView) itemView.findViewById(R.id.txtChallengeDesc);
            title = (TextView) itemView.findViewById(R.id.txtTitle);
            duration = (TextView) itemView.findViewById(R.id.txtDuration);
            image = (ImageView) itemView.findViewById(R.id.imgImage);
        }
    }
}
