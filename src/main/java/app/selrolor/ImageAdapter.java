/*
 * Backs a list of image attachments, each row showing a name, a thumbnail decoded from Base64
 * text, and a delete icon. Previews and confirmed deletes go through the LoaRequestUpdateFragment.
 * That fragment owns the attachments list and the preview and hide actions, while the activity
 * supplies the dialog's context.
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
import app.loa.request.LoaRequestUpdateFragment;
import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

	private ArrayList<CodeEntry> items;
	private LoaRequestUpdateFragment listener;
	private DashboardActivity activity;

	public ImageAdapter(ArrayList<CodeEntry> items, LoaRequestUpdateFragment listener, DashboardActivity activity) {
		this.activity = activity;
		this.listener = listener;
		this.items = items;
	}

	/**
	 * Builds a Yes/No confirmation for the given row and passes the builder, with the activity, to
	 * AppUtils.styleAlertButtons.
	 */
	private void showRemoveConfirmation(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("Are you sure you want to remove this file?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				// Removes from the fragment's attachments list, not from items, then rebinds all
				// rows so each delete listener captures its new position; an empty list hides the
				// image container.
				listener.attachments.remove(position);
				notifyDataSetChanged();
				if(listener.attachments.size()==0) {
					listener.hideImageContainer();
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
	public void onBindViewHolder(ImageViewHolder holder, final int position) {
		final CodeEntry item = items.get(position);
		holder.categoryText.setText(item.getName());
		// Decodes on every bind, so each row's image is decoded again whenever the row is bound.
		holder.iconImage.setImageBitmap(AppUtils.decodeBase64Bitmap(item.getBase64()));
		holder.iconImage.setVisibility(View.VISIBLE);
		holder.iconImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preview is skipped when no fragment was given; the bitmap is decoded from Base64
				// again on each tap.
				if(listener!=null){
					listener.showImagePreview(AppUtils.decodeBase64Bitmap(item.getBase64()));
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
	public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout._1adapter_image_list,
				parent,
				false);
		ImageViewHolder viewHolder = new ImageViewHolder(view);
		return viewHolder;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Caches the name text, thumbnail and delete icon found by id in _1adapter_image_list.
	 */
	public class ImageViewHolder extends RecyclerView.ViewHolder {
		TextView categoryText;
		RoundedImageView iconImage;
		ImageView deleteButton;

		public ImageViewHolder(View itemView) {
			super(itemView);
			categoryText = (TextView) itemView.findViewById(R.id.txtCategory);
			iconImage = (RoundedImageView) itemView.findViewById(R.id.imgIcon);
			deleteButton = (ImageView) itemView.findViewById(R.id.imgDelete);
		}
	}
}
