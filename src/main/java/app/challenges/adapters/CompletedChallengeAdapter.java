/*
 * Lists completed challenges in a RecyclerView, each row showing a title and an image fetched
 * through the shared ImageLoader. Tapping a row serializes its Challenge to JSON with Gson and
 * asks the DashboardActivity to open screen 96 for team challenges or screen 81 for any other
 * type. The JSON and the two origin flags travel in a Bundle.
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

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.google.gson.Gson;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import vh.Challenge;

public class CompletedChallengeAdapter extends RecyclerView.Adapter<CompletedChallengeAdapter.CompletedChallengeViewHolder> {

    /**
     * One options object is shared by every displayImage call; caching in memory and on disk lets
     * rows that scroll back into view reuse the downloaded image.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * The caller's list is kept as given, not copied, so later changes to it must be announced
     * through the adapter's notify methods before the RecyclerView shows them.
     */
    private ArrayList<Challenge> items;
    private ArrayList<Bitmap> bitmaps;
    private DashboardActivity activity;
    private boolean fromDashboard;
    private boolean fromChallenge;

    /**
     * The two flags are stored only so they can be copied into the Bundle on each tap, under the
     * keys fromdashboard and fromchallenge.
     */
    public CompletedChallengeAdapter(boolean fromDashboard, boolean fromChallenge, ArrayList<Challenge> items, DashboardActivity activity){

        this.items = items;
        this.activity = activity;
        this.fromChallenge = fromChallenge;
        this.fromDashboard = fromDashboard;

        bitmaps = new ArrayList<Bitmap>();
        for(int i=0; i< items.size(); i++) bitmaps.add(null);
    }


    class CompletedChallengeViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;
        ImageView imageView;

        CompletedChallengeViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.txtTitle);
            imageView = itemView.findViewById(R.id.imgView);
        }
    }

    @Override
    public void onBindViewHolder(final CompletedChallengeViewHolder holder, int position) {

        final Challenge challenge = items.get(position);

        ImageLoader.getInstance().displayImage(challenge.getImageUrl(), holder.imageView, imageOptions);

        holder.titleView.setText(challenge.getTitle());

        // A new listener is set on every bind and captures this position's challenge, so a
        // recycled row always opens the challenge it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The match ignores case, and every type other than team, individual included,
                // takes the else branch.
                if(challenge.getType().equalsIgnoreCase("team")) {

                    String json = (new Gson()).toJson(challenge);
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedchallenge", json);
                    bundle.putBoolean("fromdashboard", fromDashboard);
                    bundle.putBoolean("fromchallenge", fromChallenge);
                    activity.openScreen(96, bundle);

                } else {

                    String json = (new Gson()).toJson(challenge);
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedchallenge", json);
                    bundle.putBoolean("fromdashboard", fromDashboard);
                    bundle.putBoolean("fromchallenge", fromChallenge);
                    activity.openScreen(81, bundle);
                }
            }
        });
    }


    @Override
    public CompletedChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the layout params resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout._2adapter_challenges_completed, parent, false);
        return new CompletedChallengeViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
