/*
 * Shows leaderboard rows: a rank badge, a highlight strip for the signed-in member, the member's
 * last and first names, a score formatted by unit and a profile photo from the shared ImageLoader.
 * rankStyle and unit are fixed at construction and steer every bind. AppState.memberInfo must be
 * set before binding, because each row compares its member number with it.
 */
package app.challenges.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.config.AppState;

import app.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import androidx.core.content.ContextCompat;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import vh.LeaderboardEntry;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.LeaderboardViewHolder> {

    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private ArrayList<LeaderboardEntry> items;
    private DashboardActivity activity;
    private ImageLoader imageLoader;
    /**
     * Chooses the score format: duration, steps, or any other value, which is treated as metres
     * and shown in kilometres.
     */
    String unit = "";
    /**
     * Only the value 1 turns on the medal-coloured rank badges; with any other value, bind leaves
     * the badge styling untouched.
     */
    int rankStyle = 1;

    public LeaderboardAdapter(int rankStyle, String unit, ArrayList<LeaderboardEntry> items, DashboardActivity activity){

        this.items = items;
        this.activity = activity;
        imageLoader = ImageLoader.getInstance();
        this.unit = unit;
        this.rankStyle = rankStyle;
    }



    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(LeaderboardViewHolder holder, int position) {

        LeaderboardEntry entry = items.get(position);

        if(rankStyle == 1) {

            // Ranks 1 to 3 get gold, silver and bronze circles with white text, and every other
            // rank gets a pink circle with plum text.
            switch (entry.getRank()) {
                case 1:
                    holder.placeView.setBackgroundResource(R.drawable.circle_gold);
                    holder.placeView.setTextColor(Color.WHITE);
                    break;
                case 2:
                    holder.placeView.setBackgroundResource(R.drawable.circle_silver);
                    holder.placeView.setTextColor(Color.WHITE);
                    break;
                case 3:
                    holder.placeView.setBackgroundResource(R.drawable.circle_bronze);
                    holder.placeView.setTextColor(Color.WHITE);
                    break;

                default:
                    holder.placeView.setBackgroundResource(R.drawable.circle_pink);
                    holder.placeView.setTextColor(ContextCompat.getColor(activity,R.color._1plum));
                    break;
            }
        }

        holder.placeView.setText("" + entry.getRank());

        // Both member numbers are trimmed and compared ignoring case. The else branch is needed
        // because a recycled holder keeps the yellow strip from an earlier row.
        if(entry.getMemberNumber().trim().equalsIgnoreCase(AppState.memberInfo.memberNumber.trim())){
            holder.indicatorView.setBackgroundResource(R.drawable.custom_button_solid_top_bottom_left_yellow);
        } else {
            holder.indicatorView.setBackgroundResource(R.drawable.custom_button_solid_top_bottom_left);
        }

        try {
            // Names are expected in the form LAST, FIRST: the first part goes to lastNameView, and
            // the second is title-cased and then trimmed of its leading space. With no comma,
            // name[1] throws, the catch swallows the exception, and only the last name is set in
            // this bind.
            String name[] = entry.getMemberName().split(",");
            holder.lastNameView.setText(StringUtils.toTitleCase(name[0]));
            holder.nameView.setText(StringUtils.toTitleCase(name[1]).trim());
        } catch (Exception e){

        }

        float progress = entry.getScore();
        String valuetext = "";
        if(unit.equalsIgnoreCase("duration")){
            // Duration scores are minutes: 135 becomes 2 hr 15 m after truncation to int, while a
            // value under 60 keeps the float's own text, so 45 gives 45.0 m.
            if(progress >= 60) {
                int prog = (int) progress;
                int hours = prog/60;
                int minutes = prog%60;
                valuetext = hours + " hr " + minutes + " m";

            } else{
                valuetext = progress + " m";
            }
        } else if(unit.equalsIgnoreCase("steps")) {
            // Steps are grouped by thousands using the default locale's symbols, so 12345 becomes
            // 12,345.
            valuetext = "" + new DecimalFormat("#,###,###").format(progress);
        } else{
            // Other units are read as metres and shown in kilometres with at most two decimals:
            // 1234 gives 1.23 km and 1500 gives 1.5 km.
            progress = progress/1000.0f;
            valuetext = new DecimalFormat("#.##").format(progress) + " km";

        }
        holder.valueView.setText(valuetext);

            imageLoader.displayImage(entry.getProfileUrl(), holder.profileImageView, imageOptions);
    }


    @Override
    public LeaderboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout._2adapter_leaderboards, parent, false);
        return new LeaderboardViewHolder(v);
    }



    class LeaderboardViewHolder extends RecyclerView.ViewHolder{

        TextView lastNameView;
        TextView placeView;
        TextView nameView;

        TextView valueView;
        ImageView profileImageView;
        View indicatorView;

        LeaderboardViewHolder(View itemView) {
            super(itemView);

            lastNameView = itemView.findViewById(R.id.lblLastname);
            placeView = itemView.findViewById(R.id.lblPlace);
            nameView = itemView.findViewById(R.id.lblName);
            valueView = itemView.findViewById(R.id.lblValue);
            profileImageView = itemView.findViewById(R.id.imgProfile);
            indicatorView = itemView.findViewById(R.id.viewIndicator);
        }
    }
}
