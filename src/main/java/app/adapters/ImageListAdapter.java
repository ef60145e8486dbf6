/*
 * Lists the images of one reimbursement and lets the user preview or delete them. Bitmaps are
 * loaded per row into a list kept the same length and order as images, so a tap can preview an
 * already-loaded bitmap. Delete goes through confirmDelete, whose Yes button starts the chain
 * DeleteConfirmListener, DeleteResponseCallback, then ConnectionErrorRunnable or
 * DeleteResultRunnable. That chain ends in removeAt on success. The delete button is hidden
 * whenever the status is anything other than QUEUED.
 */
package app.adapters;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import app.claims.CategorizedImage;
import app.config.AppState;
import app.config.GlobalState;
import app.attachment.image.ReimbursementImageFragment;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {
    private List<CategorizedImage> images;
    /**
     * Parallel to images: index i holds the loaded bitmap for images[i], or null until it loads.
     * The constructor fills it with one null per image.
     */
    private ArrayList<Bitmap> bitmaps;
    private ReimbursementImageFragment viewer;
    /**
     * Package-private so the delete helper classes can reach it through their adapter reference,
     * to show and hide loading and to post work to the UI thread.
     */
    DashboardActivity activity;

    public ImageListAdapter(List<CategorizedImage> images, ReimbursementImageFragment viewer, DashboardActivity activity){
        this.images = images;
        this.viewer = viewer;
        this.activity = activity;

        bitmaps = new ArrayList<>();
        for (int x=0; x<images.size(); x++){
            bitmaps.add(null);
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView categoryView;
        RoundedImageView imageView;
        ImageView deleteButton;
        public ImageViewHolder(View view){
            super (view);
            categoryView = (TextView) view.findViewById(R.id.txtCategory);
            imageView = (RoundedImageView) view.findViewById(R.id.imgIcon);
            deleteButton = (ImageView) view.findViewById(R.id.imgDelete);
        }
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_image_list, parent, false);
        ImageViewHolder myViewHolder = new ImageViewHolder(view);
        return myViewHolder;
    }

    /**
     * Because of setCancelable(false), the dialog cannot be dismissed with back or an outside tap,
     * so one of the two buttons must be chosen. No only closes it.
     */
    public void confirmDelete(String detno, String sendimagecode, String userno, int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage("Are you sure you want to delete this image?");
        builder.setPositiveButton("Yes", new DeleteConfirmListener(this, detno, sendimagecode, userno, position));
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * Removes from images and bitmaps and redraws the whole list.
     */
    public void removeAt(int position) {
        // Both lists drop the same index, which keeps bitmaps aligned with images.
        images.remove(position);
        bitmaps.remove(position);
        // A full refresh also rebinds the visible rows, so preview listeners, which captured their
        // bind-time position, pick up the shifted positions.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        CategorizedImage image = images.get(position);
        holder.categoryView.setText(image.categoryName);
        // The tag marks which image this view currently shows, so a late load for an image the
        // view no longer shows can be ignored.
        holder.imageView.setTag(image);

        if (image.fileType.equalsIgnoreCase("jpeg") || image.fileType.equalsIgnoreCase("jpg") ||
                (image.fileType.equalsIgnoreCase("png"))) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(image.imageUrl, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View contentView, Bitmap bitmap) {
                    // The bitmap is stored under the image's current position, so the preview can
                    // reuse it without loading it again; a removed image's bitmap is not kept.
                    if (images.indexOf(image) >= 0) bitmaps.set(images.indexOf(image), bitmap);
                    if (holder.imageView.getTag() == image) holder.imageView.setImageBitmap(bitmap);
                }
            });

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the one captured at bind time. Nothing happens until the bitmap
                    // at that index has loaded.
                    if (bitmaps.get(position) != null) viewer.showImagePreview(bitmaps.get(position));
                }
            });
        } else {
            // placeholder icon for files that are not images
            holder.imageView.setImageResource(R.drawable.file_placeholder);
            // Clearing the listener keeps a recycled view from opening a preview for a non-image
            // row.
            holder.imageView.setOnClickListener(null);
        }

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at click time, so the position reflects any removals
                // since binding.
                confirmDelete(String.valueOf(image.detNo), String.valueOf(GlobalState.getReimbursementId()),
                        String.valueOf(AppState.profile.userNo), holder.getAdapterPosition());
            }
        });

        if (!GlobalState.getStatus().equalsIgnoreCase("QUEUED")) holder.deleteButton.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return images.size();
    }

}
