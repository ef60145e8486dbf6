/*
 * Lists challenge participants with last and first names, a score formatted by unit and a profile
 * photo from the shared ImageLoader. Binding follows the same name-splitting and score-formatting
 * rules as the leaderboard rows, but has no rank badge and no member highlight.
 */
package app.challenges.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import app.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import vh.LeaderboardEntry;

public class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.ParticipantViewHolder> {

    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private ArrayList<LeaderboardEntry> items;
    private DashboardActivity activity;
    private ImageLoader imageLoader;
    /**
     * The unit is set once in the constructor; duration, steps and any other value select the
     * three score formats below.
     */
    String unit = "";

    public ParticipantAdapter(String unit, ArrayList<LeaderboardEntry> items, DashboardActivity activity){

        this.items = items;
        this.activity = activity;
        imageLoader = ImageLoader.getInstance();
        this.unit = unit;
    }



    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(ParticipantViewHolder holder, int position) {

        LeaderboardEntry entry = items.get(position);

        try {
            // A name in the form LAST, FIRST is split at the comma. Without a comma, name[1]
            // throws, the empty catch swallows the exception, and nameView keeps whatever text it
            // had.
            String name[] = entry.getMemberName().split(",");
            holder.lastNameView.setText(StringUtils.toTitleCase(name[0]));
            holder.nameView.setText(StringUtils.toTitleCase(name[1]).trim());
        } catch (Exception e){

        }

        float progress = entry.getScore();
        String valuetext = "";
        if(unit.equalsIgnoreCase("duration")){
            // Duration scores count minutes: 135 gives 2 hr 15 m, and anything under 60 prints the
            // raw float, so 30 gives 30.0 m.
            if(progress >= 60) {
                int prog = (int) progress;
                int hours = prog/60;
                int minutes = prog%60;
                valuetext = hours + " hr " + minutes + " m";

            } else{
                valuetext = progress + " m";
            }
        } else if(unit.equalsIgnoreCase("steps")) {
            // Steps get thousands grouping, so 12345 becomes 12,345.
            valuetext = "" + new DecimalFormat("#,###,###").format(progress);
        } else {
            // Other units are taken as metres: 2500 becomes 2.5 km and 1234 becomes 1.23 km.
            progress = progress/1000.0f;
            valuetext = new DecimalFormat("#.##").format(progress) + " km";
        }
        holder.valueView.setText(valuetext);

        imageLoader.displayImage(entry.getProfileUrl(), holder.imageView, imageOptions);
    }


    @Override
    public ParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot stays false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout._2adapter_participants, parent, false);
        return new ParticipantViewHolder(v);
    }



    class ParticipantViewHolder extends RecyclerView.ViewHolder{


        TextView lastNameView;
        TextView nameView;

        TextView valueView;
        ImageView imageView;

        ParticipantViewHolder(View itemView) {
            super(itemView);

            lastNameView = itemView.findViewById(R.id.lblLastname);
            nameView = itemView.findViewById(R.id.lblName);
            valueView = itemView.findViewById(R.id.lblValue);
            imageView = itemView.findViewById(R.id.imgProfile);
        }
    }
}
