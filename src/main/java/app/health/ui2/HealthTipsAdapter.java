/*
 * Binds a list of feed items to RecyclerView cards showing a title, a description, a formatted
 * publish date and a thumbnail, and opens a web view activity for an item's link when its card is
 * tapped. onCreateViewHolder inflates a card, and TipViewHolder looks up its child views once.
 * onBindViewHolder then fills those views for each position. The constructor's context starts the
 * activity and is cast to Activity for the transition, so it must be an Activity.
 */
package app.health.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.HealthTipsWebview;

import model.FeedItem;

public class HealthTipsAdapter extends RecyclerView.Adapter<HealthTipsAdapter.TipViewHolder> {

    private List<FeedItem> tips;
    private Context context;
    ArrayList<Bitmap> bitmaps = new ArrayList<>();

    public HealthTipsAdapter(List<FeedItem> tips, Context context) {
        this.tips = tips;
        this.context = context;
    }

    @Override
    public TipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._1adapter_health_tips, parent, false);

        return new TipViewHolder(view);
    }

    /**
     * Caches the card's child views so that binding does not repeat the findViewById lookups.
     */
    public class TipViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView descriptionView;
        TextView pubDateView;
        TextView readMoreView;
        ImageView imageView;

        public TipViewHolder(View itemView) {
            super(itemView);

            descriptionView = (TextView) itemView.findViewById(R.id.txtDescription);
            pubDateView = (TextView) itemView.findViewById(R.id.txtPubDate);
            readMoreView = (TextView) itemView.findViewById(R.id.txtReadmore);
            titleView = (TextView) itemView.findViewById(R.id.txtTitle);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    @Override
    public int getItemCount() {
        return tips.size();
    }

    @Override
    public void onBindViewHolder(TipViewHolder holder, final int position) {

        Date date = new Date();
        String tipDate = "";
        // The output pattern uses the device's default locale for month names, while the input
        // pattern is fixed to English so that abbreviated day and month names such as Mon and Jan
        // parse on any device.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        SimpleDateFormat incomingDateFormat = new SimpleDateFormat("EEE, MMM dd yyyy HH:mm:ss", Locale.ENGLISH);

        // A null publish date leaves the date label empty; if parsing fails, date keeps its new
        // Date() value and the current date is shown instead.
        if(tips.get(position).getPubDate() != null)
        {
            try {
                date = incomingDateFormat.parse(tips.get(position).getPubDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // For example, "Mon, Jan 05 2015 10:30:00" parses and formats to "January 05, 2015"
            // under an English default locale.
            tipDate = dateFormat.format(date);
        }

        holder.titleView.setText(tips.get(position).getTitle());
        holder.descriptionView.setText(tips.get(position).getDescription());
        holder.pubDateView.setText(tipDate);

        // The listener reads the list at click time using the captured position, so the link it
        // sends belongs to whatever item sits at that index then.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tipIntent = new Intent(context, HealthTipsWebview.class);
                tipIntent.putExtra("url", tips.get(position).getLink());
                tipIntent.putExtra("tips_from", "trending");
                tipIntent.putExtra("title", "MINDBODYGREEN");
                context.startActivity(tipIntent);
                ((Activity)context).overridePendingTransition(R.anim.anim_left_to_right_1, R.anim.anim_left_to_right_2);
            }
        });

        // Picasso loads the image asynchronously, scales it to fill 300 by 200 pixels and crops
        // the overflow from the center.
        Picasso.get().load(tips.get(position).getImageUrl())
                .resize(300, 200)
                .centerCrop()
                .into(holder.imageView);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
