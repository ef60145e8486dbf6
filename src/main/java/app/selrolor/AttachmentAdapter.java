/*
 * Shows a list of attached images, each row with a name, a thumbnail decoded from the entry's
 * Base64 text, and a delete icon. Rows are bound from the items list. Thumbnail taps and confirmed
 * deletes call back into the LoaRequestFragment, which owns the uploadedImages list and the
 * preview and hide actions. The activity is used as the dialog's context and for styling its
 * buttons.
 */
package app.selrolor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import app.claims.CodeEntry;
import app.loa.request.LoaRequestFragment;
import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {

	private ArrayList<CodeEntry> items;
	private LoaRequestFragment listener;
	private DashboardActivity activity;

	public AttachmentAdapter(ArrayList<CodeEntry> items, LoaRequestFragment listener, DashboardActivity activity) {
		this.activity = activity;
		this.listener = listener;
		this.items = items;
	}

	/**
	 * Builds a Yes/No confirmation for the row at position and passes the builder, with the
	 * activity, to AppUtils.styleAlertButtons.
	 */
	private void showRemoveConfirmation(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("Are you sure you want to remove this file?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				// Removes from the fragment's uploadedImages rather than from items.
				// notifyDataSetChanged then rebinds every row, so each delete listener captures
				// its shifted position. Once the list is empty the fragment hides the image list.
				listener.uploadedImages.remove(position);
				notifyDataSetChanged();
				if(listener.uploadedImages.size()==0) {
					listener.hideImageList();
				}
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		AppUtils.styleAlertButtons(builder, activity);
	}

	@Override
	public void onBindViewHolder(AttachmentViewHolder holder, final int position) {
		final CodeEntry item = items.get(position);
		holder.categoryText.setText(item.getName());
		// Decodes on every bind, so each row's image is decoded again whenever the row is bound.
		holder.iconImage.setImageBitmap(AppUtils.decodeBase64Bitmap(item.getBase64()));
		holder.iconImage.setVisibility(View.VISIBLE);
		holder.iconImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fragment may be null, so the preview opens only when one was given; the
				// bitmap is decoded from Base64 again on each tap.
				if(listener!=null){
					listener.showPreviewImage(AppUtils.decodeBase64Bitmap(item.getBase64()));
				}
			}
		});
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRemoveConfirmation(position);
			}
		});
	}

	@Override
	public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout._1adapter_image_list,
				parent,
				false);
		AttachmentViewHolder viewHolder = new AttachmentViewHolder(view);
		return viewHolder;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Caches the three views found by id in _1adapter_image_list so binding does no further
	 * lookups.
	 */
	public class AttachmentViewHolder extends RecyclerView.ViewHolder {
		TextView categoryText;
		RoundedImageView iconImage;
		ImageView deleteButton;

		public AttachmentViewHolder(View itemView) {
			super(itemView);
			categoryText = (TextView) itemView.findViewById(R.id.txtCategory);
			iconImage = (RoundedImageView) itemView.findViewById(R.id.imgIcon);
			deleteButton = (ImageView) itemView.findViewById(R.id.imgDelete);
		}
	}
}
