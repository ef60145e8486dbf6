/*
 * Binds a list of challenges to rows showing an image, a title and a countdown, and turns a row
 * tap into a screen change on the dashboard activity. Each binding loads the image through the
 * shared ImageLoader and parses the start and end timestamps. It then picks "Starts in" or "Ends
 * in" text built by formatRemaining. A tap serializes the whole challenge to JSON with Gson and
 * passes it to DashboardActivity.openScreen, together with the two flags fixed at construction.
 */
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

public class ChallengeAdapter extends RecyclerView.Adapter<ChallengeAdapter.ChallengeViewHolder> {

    private ArrayList<Challenge> challenges;
    private DashboardActivity activity;
    private Boolean fromChallenge;
    private Boolean fromDashboard;
    /**
     * One options object shared by every row; images are cached in memory and on disk, so a
     * recycled row showing the same URL can be filled again without a new download.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * The flags are stored as given and copied into every bundle this adapter sends, so they
     * describe where the list is shown rather than any single challenge.
     */
    public ChallengeAdapter(ArrayList<Challenge> challenges, boolean fromChallenge, boolean fromDashboard, DashboardActivity activity) {
        this.challenges = challenges;
        this.activity = activity;
        this.fromChallenge = fromChallenge;
        this.fromDashboard = fromDashboard;
    }

    @Override
    public void onBindViewHolder(final ChallengeAdapter.ChallengeViewHolder holder, final int position) {
        final Challenge challenge = challenges.get(position);

        //Loads the image
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(challenge.getImageUrl(), holder.image, imageOptions);

        //Sets title
        holder.title.setText(challenge.getTitle());

        //Sets duration
        Date currentDate = Calendar.getInstance().getTime();
        // The pattern has no zone part, so both timestamps are read in the device's default time
        // zone, the same zone as the current time they are compared with.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date endDate = formatter.parse(challenge.getEndDate());
            Date startDate = formatter.parse(challenge.getStartDate());
            // Before the start the countdown targets the start date; from the start onward it
            // targets the end date. If either string fails to parse, the stack trace is printed
            // and the duration text is not set in this binding.
            if (currentDate.before(startDate))
                holder.duration.setText("Starts in " + formatRemaining(currentDate,startDate));
            else
                holder.duration.setText("Ends in " + formatRemaining(currentDate,endDate));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        //Open Challenge Activity Details
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open Details Page
                Logger.log("print", "type: " + challenge.getType());
                // Type is compared case-insensitively, so "Team" opens the team screen too; a type
                // that is neither value makes the tap do nothing beyond logging.
                if (challenge.getType().equalsIgnoreCase("team")) {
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
    public ChallengeAdapter.ChallengeViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The view type is ignored, so every row uses the same layout; it is inflated unattached
        // so RecyclerView can add it itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout._2adapter_challenges, viewGroup, false);
        return new ChallengeViewHolder(v);
    }

    /**
     * String formatted with remaining days hours and minutes left to a target date.
     *
     * @param currentDate current date
     * @param endDate     target date
     * @return a string formatted with remaining days hours and minutes left to the target date.
     */
    protected String formatRemaining(Date currentDate, Date endDate){
        // Splits the gap in milliseconds into whole days, then leftover hours, then leftover
        // minutes, each by integer division. Example: 1 day 3 hours 20 minutes gives days 1, hours
        // 3, min 20 and the text "1d 3hrs"; exactly 2 days gives "2d " with a trailing space.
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


        if (days >= 1){
            if(hours == 1) //for singular, hr
                fullDate = days+"d "+ hours+"hr";
            else if (hours == 0) //if the hrs in remaining is 0, remove it and output is days only
                fullDate = days+"d ";
            else //for multiple, hour
                fullDate= days+"d "+ hours+"hrs";
        }
        else if(hours<24 && hours>1) {
            // Under a day only hours show: 5 hours 40 minutes gives "5hrs", and exactly one hour
            // left gives "1hr".
            fullDate= hours+"hrs";
        }
        else if(hours==1)
        {
            fullDate= hours+"hr";
        }
        else if (min<60 && min>1){
            // Under an hour only minutes show: 45 minutes gives "45mins", while one minute or less
            // falls to the last branch as "1min" or "0min".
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

    /**
     * Looks up the three child views once per inflated row, so rebinding a recycled row only sets
     * values.
     */
    class ChallengeViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView duration;
        ImageView image;

        ChallengeViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.txtTitle);
            duration = (TextView) itemView.findViewById(R.id.txtDuration);
            image = (ImageView) itemView.findViewById(R.id.imgImage);
        }
    }


}
