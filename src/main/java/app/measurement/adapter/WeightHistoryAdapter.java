/*
 * Shows weight entries in a RecyclerView, each row with its date-time, its value in lbs and an
 * edit strip holding edit and delete buttons. Binding records each row's edit strip in
 * swipeLayouts under its position, and swipe gestures animate that strip: a right swipe slides it
 * off by its width and a left swipe brings it back. Deletion goes through DeleteClickListener's
 * confirmation dialog; deleteWeight then removes the matching Realm record and the list entry and
 * notifies the RecyclerView. The Realm instance is assigned only in onCreateViewHolder, so
 * deleteWeight relies on a holder having been created first.
 */
package app.measurement.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.ScheduleRecord;

import app.util.DateUtils;
import app.util.SwipeTouchListener;

import io.realm.Realm;

import java.util.ArrayList;

import logging.Logger;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import model.WeightItem;

public class WeightHistoryAdapter extends RecyclerView.Adapter<WeightHistoryAdapter.WeightViewHolder> {

    public ArrayList<WeightItem> weights;
    private Realm realm;
    DashboardActivity activity;
    /**
     * One flag for the whole list; onBindViewHolder applies it to each edit strip, and refresh()
     * rebinds the rows so a change takes effect.
     */
    public Boolean editVisible = false;
    // Edit layouts of the created view holders, looked up by adapter position
    private ArrayList<RelativeLayout> swipeLayouts = new ArrayList<>();

    public WeightHistoryAdapter(ArrayList<WeightItem> weights, DashboardActivity activity) {
        this.weights = weights;
        this.activity = activity;
    }

    @Override
    public WeightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        realm = Realm.getDefaultInstance();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._1adapter_track_my_status, parent, false);
        return new WeightViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WeightViewHolder holder, final int position) {
        final WeightItem w = weights.get(position);
        // Pads with nulls so the position is a valid index before set. For example, with size 2
        // and position 4, nulls are added at indexes 2, 3 and 4, then index 4 is overwritten.
        while (swipeLayouts.size() <= position) {
            swipeLayouts.add(null);
        }
        swipeLayouts.set(position, holder.editLayout);
        holder.dateTimeText.setText(DateUtils.formatDateTime(w.getDateTime()));
        holder.valueText.setText(w.getWeight());

        holder.unitText.setText(" lbs");
        holder.descText.setText("Weight Date & Time Measurement");
        if (!this.editVisible) {
            holder.editLayout.setVisibility(View.GONE);
        } else {
            holder.editLayout.setVisibility(View.VISIBLE);
        }
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The edit screen gets the row's weight code under the key weight_id.
                bundle.putString("weight_id", w.getWeightCode());
                activity.openScreen(34, bundle);
            }
        });

        // Captures this bind's position and item; a later rebind replaces the listener with fresh
        // values.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this,position, w));

        // Swipe handlers also capture the bound position and animate only the strip stored at that
        // index.
        holder.itemView.setOnTouchListener(new SwipeTouchListener(activity) {

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                resetSwipe(position);
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                swipeOut(position);
            }

        });
    }

    /**
     * Redraws every row from the current list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.weights.size();
    }

    /**
     * Both overrides only delegate, so rows keep the default id and a single view type.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int i) {
        return super.getItemViewType(i);
    }

    /**
     * Moves the layout by its own width, so it slides fully off to the right. The position must
     * have been bound.
     */
    public void swipeOut(final int position) {
        // Posted to the UI thread because it touches views and their animations.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeLayouts.get(position).animate().translationX(swipeLayouts.get(position).getWidth());
            }
        });
    }

    public void resetSwipe(final int position) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeLayouts.get(position).setVisibility(View.VISIBLE);
                swipeLayouts.get(position).animate().translationX(0);
            }
        });

    }

    public void deleteWeight(final int position, String id) {
        // Looks up the ScheduleRecord whose title equals the weight code; only the first match is
        // deleted.
        final ScheduleRecord scheduleRecord = realm.where(ScheduleRecord.class).equalTo("title", id).findFirst();

        scheduleRecord.load();
        try {

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    scheduleRecord.deleteFromRealm();
                }
            });

        } catch (Exception e) {
            Logger.log("INFO","Insert weight to realm error: "+e);
        } finally {
            weights.remove(position);
            notifyItemRemoved(position);
            // Rebinds every row from the removed index onward, so their listeners capture their
            // shifted positions. For example, deleting position 1 from 5 rows leaves 4 and marks 4
            // items changed starting at index 1.
            notifyItemRangeChanged(position, weights.size());
        }
    }

    /**
     * Holds the row's text views, its foreground and edit layouts, and its two buttons, all looked
     * up once from the inflated row layout.
     */
    public class WeightViewHolder
            extends RecyclerView.ViewHolder {

        TextView dateTimeText;
        TextView valueText;
        TextView unitText;
        TextView descText;
        RelativeLayout foreground;
        RelativeLayout editLayout;
        Button editButton;
        Button deleteButton;
        public WeightViewHolder(View view) {
            super(view);
            dateTimeText = (TextView) view.findViewById(R.id.txtDateTime);
            descText = (TextView) view.findViewById(R.id.txtDesc);
            valueText = (TextView) view.findViewById(R.id.txtValue);
            unitText = (TextView) view.findViewById(R.id.txtUnit);
            foreground = (RelativeLayout) view.findViewById(R.id.viewForeGround);
            editLayout = (RelativeLayout) view.findViewById(R.id.layoutEdit);
            editButton = (Button) view.findViewById(R.id.btnEdit);
            deleteButton = (Button) view.findViewById(R.id.btnDelete);
            // Appended when the holder is created, before any bind; onBindViewHolder later
            // overwrites only the slot for the bound position, so these appended entries stay in
            // the list.
            swipeLayouts.add(editLayout);
        }
    }
}
