/*
 * Lists fitness trackers and turns a tap into either removing a connected tracker or starting a
 * connection, with ConnectTrackersFragment doing the actual work. The connected flag, fixed at
 * construction, sets the mode for every row. When it is true, rows show the options icon and a tap
 * asks for confirmation before removal; when it is false, a tap connects. Removing Google Fit or
 * Samsung Health also resets the static AppConstants tracker values to 0 and stores version 0
 * through UserPrefs, state shared with the rest of the app. A new tracker can be connected only
 * while trackerCount is 0.
 */
package challenge.adapters;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConstants;

import app.dashboard.ConnectTrackersFragment;

import app.util.AppUtils;
import app.util.UserPrefs;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ph.com.caldevio.generalimobilekit.R;

import vh.Tracker;

public class TrackerAdapter extends RecyclerView.Adapter<TrackerAdapter.TrackerViewHolder> {

    private ArrayList<Tracker> trackers;
    private ConnectTrackersFragment listener;
    private Boolean connected;
    /**
     * Number of trackers already in use; it stays 0 with the three-argument constructor, which
     * leaves connecting unrestricted.
     */
    private int trackerCount = 0;
    /**
     * Shared by all rows; icons are cached in memory and on disk.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    /**
     * Adapter of a list of trackers.
     *
     * @param trackers a list of trackers
     * @param listener fragment that connects and removes trackers
     * @param connected whether the listed trackers are already connected
     */
    public TrackerAdapter(ArrayList<Tracker> trackers, ConnectTrackersFragment listener, Boolean connected) {
        this.trackers = trackers;
        this.listener = listener;
        this.connected = connected;
    }

    /**
     * Also records how many trackers are already connected, which turns on the one-tracker limit
     * in the tap handler.
     */
    public TrackerAdapter(ArrayList<Tracker> trackers, int trackerCount, ConnectTrackersFragment listener, Boolean connected) {
        this.trackers = trackers;
        this.listener = listener;
        this.connected = connected;
        this.trackerCount = trackerCount;
    }

    /**
     * Name and icon are set for every row, but the options icon only in connected mode; otherwise
     * the row keeps the image the layout defines.
     */
    @Override
    public void onBindViewHolder(final TrackerAdapter.TrackerViewHolder holder, int position) {
        final Tracker tracker = trackers.get(position);

        //Sets name
        holder.name.setText(tracker.getName());

        //Loads image
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(tracker.getIconUrl(), holder.icon, imageOptions);

        //Sets the options image of the item if the trackers are connected
        if(connected)
            holder.options.setImageResource(R.drawable.tracker_options);

        //Opens the trackers details
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In connected mode every tap leads to the removal prompt, whatever the tracker's
                // code.
                if(connected){
                    //Confirms if the user wants to remove the connected tracker
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(listener.getActivity());
                    // Not cancelable, so back or an outside touch cannot close it; the user must
                    // answer Yes or No.
                    builder.setCancelable(false);
                    builder.setMessage("Are you sure you want to remove this tracker?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Codes are compared case-insensitively. Google Fit is removed here:
                            // after clearing the shared state, the fragment only reloads its list,
                            // without calling removeTracker. Samsung Health clears the same state
                            // and then goes through removeTracker. All other codes only call
                            // removeTracker and leave the AppConstants and UserPrefs values
                            // untouched.
                            if (tracker.getCode().equalsIgnoreCase("google_fit")) {
                                //Google Fit

                                AppConstants.challengeTracker = 0;
                                AppConstants.connectedTracker = 0;
                                new UserPrefs(listener.getActivity()).setVersion(0);

                                AppUtils.showMessage("Removed Successfully.", listener.getActivity());
                                listener.refreshTrackers();
                            } else if (tracker.getCode().equalsIgnoreCase("samsung_health")) {
                                //Samsung Health

                                AppConstants.challengeTracker = 0;
                                AppConstants.connectedTracker = 0;
                                new UserPrefs(listener.getActivity()).setVersion(0);

                                //Removes the Samsung Health tracker
                                listener.removeTracker(tracker.getCode());
                            } else {
                                //Other trackers

                                //Removes the other tracker
                                listener.removeTracker(tracker.getCode());
                            }

                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                } else if(tracker.getCode().equalsIgnoreCase("google_fit")&&trackerCount==0){
                    listener.connectGoogleFit();
                } else if (tracker.getCode().equalsIgnoreCase("samsung_health") && trackerCount == 0 ){
                    listener.connectSamsungHealth();
                } else {
                    // Other codes connect with their code and display name while nothing is
                    // connected yet; otherwise a non-cancelable limit dialog is shown and nothing
                    // is connected.
                    if(trackerCount==0)
                        listener.connectTracker(tracker.getCode(),tracker.getName());
                    else{
                        //Only one tracker can be added
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(listener.getActivity());
                        builder.setCancelable(false);
                        builder.setMessage("You can only add one (1) tracker for the whole Challenges.");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.create().show();
                    }

                }
            }
        });
    }

    @Override
    public TrackerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row uses this layout, whatever the view type or mode.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout._2adapter_trackers_connect_gray, viewGroup, false);
        return new TrackerViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return trackers.size();
    }

    /**
     * Holds the three child views, looked up once per inflated row.
     */
    class TrackerViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView icon;
        ImageView options;

        TrackerViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.txtTrackerName);
            icon = (ImageView) itemView.findViewById(R.id.imgIcon);
            options = (ImageView) itemView.findViewById(R.id.imgOptions);
        }
    }


}
