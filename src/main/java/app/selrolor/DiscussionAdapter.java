/*
 * Renders a discussion thread as chat bubbles, one row per DiscussionPost. Binding formats the
 * post date and shows the comment text. If decrypting with the "discussion" key gives a non-empty
 * result it shows that text, otherwise the raw text. It then aligns and styles the bubble by
 * author: the user's own posts go to the end side with the user background, and all others go to
 * the start side with the peer background. The Context passed in is used to load these drawables.
 */
package app.selrolor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.claims.DiscussionPost;
import androidx.core.content.ContextCompat;
import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

public class DiscussionAdapter extends RecyclerView.Adapter<DiscussionAdapter.DiscussionViewHolder> {

	private List<DiscussionPost> discussions;
	private Context context;

	public DiscussionAdapter(List<DiscussionPost> discussions, Context context) {
		this.discussions = discussions;
		this.context = context;
	}

	@Override
	public DiscussionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout._1adapter_loa_request_discussion,
				parent,
				false);
		DiscussionViewHolder viewHolder = new DiscussionViewHolder(view);
		return viewHolder;
	}

	@Override
	public int getItemCount() {
		return discussions.size();
	}

	@Override
	public void onBindViewHolder(DiscussionViewHolder holder, int position) {
		final DiscussionPost post = discussions.get(position);

		//set date and time
		holder.dateTimeText.setText(formatDateTime(post.datePosted));

		// decryptWithKey is called twice, once to test and once to display. An empty result is
		// treated as not encrypted, so the text is shown as stored.
		if(AppUtils.decryptWithKey("discussion", post.discussion).isEmpty()) {
			holder.commentText.setText(post.discussion);
		}else {
			holder.commentText.setText(AppUtils.decryptWithKey("discussion", post.discussion));
		}
		// A post is a peer post only when postedBy is not "YOU" and postedBySource is not
		// "MEMBER", both ignoring case; either match makes it the user's bubble.
		if (!post.postedBy.equalsIgnoreCase("YOU") && !post.postedBySource.equalsIgnoreCase("MEMBER")) {
			//peer
			holder.userContainer.setGravity(Gravity.START);
			holder.dateTimeText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
			Drawable drawable = ContextCompat.getDrawable(context, R.drawable._1comments_background_mas);
			holder.bubbleHolder.setBackground(drawable);
			// Every bind replaces the bubble's layout params with fresh zero-margin RelativeLayout
			// params, whichever branch runs.
			setPeerBubbleMargins(holder.bubbleHolder, 0, 0, 0, 0);
		} else {
			// The user branch sets end gravity on the container, the bubble and the timestamp. The
			// peer branch sets only the container's gravity and the timestamp's text alignment.
			holder.userContainer.setHorizontalGravity(Gravity.END);
			holder.bubbleHolder.setHorizontalGravity(Gravity.END);
			holder.dateTimeText.setGravity(Gravity.END);
			Drawable drawable = ContextCompat.getDrawable(context, R.drawable._1comments_background_user);
			holder.bubbleHolder.setBackground(drawable);
			setUserBubbleMargins(holder.bubbleHolder, 0, 0, 0, 0);
		}

	}

	public class DiscussionViewHolder extends RecyclerView.ViewHolder {
		TextView dateTimeText;
		TextView commentText;
		LinearLayout userContainer, bubbleHolder;

		public DiscussionViewHolder(View itemView) {
			super(itemView);
			dateTimeText = (TextView) itemView.findViewById(R.id.txtDateTime);
			commentText = (TextView) itemView.findViewById(R.id.txtComment);
			userContainer = (LinearLayout) itemView.findViewById(R.id.linearContainer);
			bubbleHolder = (LinearLayout) itemView.findViewById(R.id.linearHolder);
		}
	}

	/**
	 * Parameters run left, top, bottom, right, but setMargins takes left, top, right, bottom, so
	 * the last two swap places on the way in. The params are RelativeLayout params with both sizes
	 * set to WRAP_CONTENT.
	 */
	private void setUserBubbleMargins(View view, int marginLeft, int marginTop, int marginBottom, int marginRight) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		view.setLayoutParams(layoutParams);
	}

	/**
	 * Its body matches setUserBubbleMargins, so the two produce identical params.
	 */
	private void setPeerBubbleMargins(View view, int marginLeft, int marginTop, int marginBottom, int marginRight) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		view.setLayoutParams(layoutParams);
	}

	private String formatDateTime(String incomingDateTime) {
		// No time zone is set on the parser, so the timestamp is read in the device's default time
		// zone.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Date parsedDateTime = null;
		try {
			// At most the first 21 characters are used. Only the leading date-time pattern is
			// parsed, and the rest is ignored.
			parsedDateTime = dateFormatter.parse(incomingDateTime.substring(0, Math.min(21, incomingDateTime.length())));
		} catch (ParseException e) {
			// On a parse failure the stack trace is printed and parsedDateTime stays null.
			e.printStackTrace();
		}

		// Month and day are not zero-padded in the output date.
		SimpleDateFormat dateOnly = new SimpleDateFormat("M/d/yyyy");
		String dateOnlyString = dateOnly.format(parsedDateTime);

		SimpleDateFormat dayOnly = new SimpleDateFormat("EEEE");
		String dayOnlyString = dayOnly.format(parsedDateTime);

		// "HH" keeps the 24-hour value while "a" appends the AM/PM marker, so the first two
		// characters are the hour digits the next step rewrites.
		SimpleDateFormat timeOnly = new SimpleDateFormat("HH:mm a");
		String timeOnlyString = timeOnly.format(parsedDateTime);
		// convert the 24-hour value to a 12-hour clock
		int hour = Integer.parseInt(timeOnlyString.substring(0, 2));
		// Worked cases: "14:05 PM" has hour 14, minus 12 gives 2, producing "2:05 PM"; "12:10 PM"
		// keeps 12; "00:30 AM" becomes "12:30 AM".
		if (timeOnlyString.contains("PM")) {
			if (hour != 12) {
				hour = hour - 12;
			}
		} else {
			if (hour == 0) {
				hour = 12;
			}
		}

		// Only the first two characters are replaced, so the colon, minutes and marker carry over
		// unchanged, and the new hour has no leading zero.
		String _timeOnlyString = String.valueOf(hour).concat(timeOnlyString.substring(2, timeOnlyString.length()));

		// Joins date and time with a single space, so the time part ends up as, for example, "2:05
		// PM".
		return dateOnlyString.concat(" ").concat(_timeOnlyString);
	}
}
