/*
 * Shows a discussion thread as chat bubbles. Each bound post gets its posting time reformatted
 * into a short date plus a 12-hour time. Its text is decrypted with the "discussion" key when that
 * yields anything. The bubble is placed at the end with the user background when the decrypted
 * poster is "YOU", and otherwise at the start with the other background.
 */
package app.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.claims.DiscussionPost;
import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

public class DiscussionAdapter extends RecyclerView.Adapter<DiscussionAdapter.DiscussionViewHolder> {
    private List<DiscussionPost> discussions;
    /**
     * Used only to look up the bubble background drawables.
     */
    private Context context;

    public DiscussionAdapter (List<DiscussionPost> discussions, Context context){
        this.discussions = discussions;
        this.context = context;
    }

    public class DiscussionViewHolder extends RecyclerView.ViewHolder{
        TextView dateTimeView, commentView;
        LinearLayout containerLayout;
        LinearLayout holderLayout;

        public DiscussionViewHolder(View view){
            super (view);
            dateTimeView = (TextView) view.findViewById(R.id.txtDateTime);
            commentView = (TextView) view.findViewById(R.id.txtComment);
            containerLayout = (LinearLayout) view.findViewById(R.id.linearContainer);
            holderLayout = (LinearLayout) view.findViewById(R.id.linearHolder);
        }
    }

    @Override
    public DiscussionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_loa_request_discussion, parent, false);
        DiscussionViewHolder myViewHolder = new DiscussionViewHolder(view);
        return myViewHolder;
    }

    /**
     * Replaces the bubble's layout params with wrap-content size and the given margins. The
     * parameters come in left, top, bottom, right order and are handed to setMargins in its left,
     * top, right, bottom order.
     */
    private void layoutOtherBubble(View bubble, int leftMargin, int topMargin, int bottomMargin, int rightMargin){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        bubble.setLayoutParams(params);
    }

    /**
     * Built the same way as layoutOtherBubble, for the user's own posts. Both are called with zero
     * margins, so each only resets the bubble to wrap-content size.
     */
    private void layoutUserBubble(View bubble, int leftMargin, int topMargin, int bottomMargin, int rightMargin){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        bubble.setLayoutParams(params);
    }

    /**
     * At most the first 21 characters of datePosted are used. parse reads the leading
     * yyyy-MM-dd'T'HH:mm:ss and ignores the trailing characters.
     */
    private String formatDateTime(String datePosted) {

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        java.util.Date date = null;

        try{
            date = sdf1.parse(datePosted.substring(0,Math.min(21, datePosted.length())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
        String dateFormatted = sdf.format(date);

        SimpleDateFormat sdfDay = new SimpleDateFormat("EEEE");
        String dayFormatted = sdfDay.format(date);

        // HH gives the hour in 24-hour form while a still appends the AM/PM marker. In an English
        // locale the text therefore starts as, for example, "15:30 PM", and the block below
        // rewrites its first two characters.
        SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm a");
        String timeFormatted = sdfDate.format(date);
        // turn the 24-hour value into a 12-hour one
        int time = Integer.parseInt(timeFormatted.substring(0, 2));
        if (timeFormatted.contains("PM")) {
            if (time != 12) {
                time = time - 12;
            }
        } else {
            if (time == 0) {
                time = 12;
            }
        }

        // Worked examples: "15:30 PM" becomes 3 + ":30 PM" = "3:30 PM", "00:10 AM" becomes "12:10
        // AM", and "09:05 AM" becomes "9:05 AM" because the int drops the leading zero. The result
        // is then appended to the M/d/yyyy date after a space.
        timeFormatted = time + timeFormatted.substring(2, timeFormatted.length());

        return dateFormatted + " " + timeFormatted;

    }

    @Override
    public void onBindViewHolder(@NonNull DiscussionViewHolder holder, int position) {
        DiscussionPost discussion = discussions.get(position);
        holder.dateTimeView.setText(formatDateTime(discussion.datePosted));
        // Decryption is tried with the "discussion" key. An empty result means the text is shown
        // as stored; otherwise the decrypted text is shown.
        if (AppUtils.decryptWithKey("discussion", discussion.discussion).isEmpty()) {
            holder.commentView.setText(discussion.discussion);
        }else{
            holder.commentView.setText(AppUtils.decryptWithKey("discussion", discussion.discussion));
        }

        // The poster name is decrypted with its own "postedby" key and matched against "YOU"
        // ignoring case.
        if (AppUtils.decryptWithKey("postedby", discussion.postedBy).equalsIgnoreCase("YOU")){
            holder.containerLayout.setHorizontalGravity(Gravity.END);
            holder.holderLayout.setHorizontalGravity(Gravity.END);
            holder.dateTimeView.setGravity(Gravity.END);
            holder.holderLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable._1comments_background_user));

            layoutUserBubble(holder.holderLayout, 0, 0, 0, 0);
        }else{
            holder.containerLayout.setGravity(Gravity.START);
            holder.dateTimeView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            holder.holderLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable._1comments_background_mas));

            layoutOtherBubble(holder.holderLayout, 0, 0, 0, 0);
        }
    }

    @Override
    public int getItemCount() {
        return discussions.size();
    }

}
