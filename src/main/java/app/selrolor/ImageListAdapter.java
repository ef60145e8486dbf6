package app.selrolor;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import app.config.AppState;
import app.config.UserSession;
import model.ImageHistoryItem;
import app.loa.request.UploadImageFragment;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

/**
 * Shows uploaded images with their category. Loaded bitmaps are kept by position for preview, and
 * delete goes through a confirmation dialog and then DeleteImageClickListener.
 */
public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageListViewHolder> {
    private UploadImageFragment callbacks;
    DashboardActivity activity;
    private ArrayList<Bitmap> bitmaps;
    private List<ImageHistoryItem> images;

    public class ImageListViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;
        ImageView deleteButton;
        RoundedImageView image;

        public ImageListViewHolder(View view) {
            super(view);
            this.categoryName = (TextView) view.findViewById(R.id.txtCategory);
            this.image = (RoundedImageView) view.findViewById(R.id.imgIcon);
            this.deleteButton = (ImageView) view.findViewById(R.id.imgDelete);
        }
    }

    public ImageListAdapter(List<ImageHistoryItem> images, UploadImageFragment callbacks, DashboardActivity activity) {
        this.images = images;
        this.callbacks = callbacks;
        this.activity = activity;
        // One bitmap slot per image, filled in as each image finishes loading.
        this.bitmaps = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            this.bitmaps.add(null);
        }
    }

    @Override
    public ImageListViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ImageListViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout._1adapter_image_list, viewGroup, false));
    }

    /**
     * The three strings become the detno, loacode and userno form fields. position is the row
     * removed if the server reports success. The dialog is not cancelable, so only Yes or No
     * closes it.
     */
    public void confirmDeleteImage(final String detNo, final String loaCode, final String userNo, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setCancelable(false);
        builder.setMessage("Are you sure you want to delete this image?");
        builder.setPositiveButton("Yes", new DeleteImageClickListener(this, detNo, loaCode, userNo, position));
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * position must be a current adapter position. The row is removed from the list, and
     * RecyclerView is notified so it animates just that row out.
     */
    public void removeItem(int position) {
        this.images.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(final ImageListViewHolder imageListViewHolder, final int position) {
        final ImageHistoryItem imageHistoryItem = this.images.get(position);
        imageListViewHolder.categoryName.setText(imageHistoryItem.category);
        // Loading is asynchronous. When it completes, the bitmap is stored under bind position
        // and shown on this holder if it still shows this item. Until then the slot stays null.
        imageListViewHolder.image.setTag(imageHistoryItem);
        ImageLoader.getInstance().loadImage(imageHistoryItem.url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                ImageListAdapter.this.bitmaps.set(position, bitmap);
                if (imageListViewHolder.image.getTag() == imageHistoryItem) {
                    imageListViewHolder.image.setImageBitmap(bitmap);
                }
            }
        });
        imageListViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preview opens only once the bitmap for this position has arrived. A null slot
                // means the image is still loading or never loaded.
                if (ImageListAdapter.this.bitmaps.get(position) != null) {
                    ImageListAdapter.this.callbacks.showPreview(ImageListAdapter.this.bitmaps.get(position));
                }
            }
        });
        imageListViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String detNo = String.valueOf(imageHistoryItem.id);
                String loaCode = String.valueOf(UserSession.getLoaCode());
                String userNo = String.valueOf(AppState.profile.userNo);
                // Uses getAdapterPosition() instead of the bind-time position, so the position
                // reflects rows removed since this holder was bound.
                confirmDeleteImage(detNo, loaCode, userNo, imageListViewHolder.getAdapterPosition());
            }
        });
        // The delete button is hidden unless the selected request's stored UserSession status
        // equals "QUEUED", ignoring case.
        if (!UserSession.getStatus().equalsIgnoreCase("QUEUED")) {
            imageListViewHolder.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }
}
