/*
 * Lists uploaded images one per row, each with its category name and a Base64-decoded thumbnail.
 * Tapping the thumbnail decodes the image again and hands it to the ImageUploadFragment's
 * showPreview. The delete icon opens a YES/CANCEL dialog, and YES deletes the Order named by the
 * item's detNo from Realm and then calls loadVisitImages on the fragment.
 */
package app.adapters2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.Order;
import app.doctor.form.ImageUploadFragment;

import app.util.AppUtils;

import com.makeramen.roundedimageview.RoundedImageView;

import io.realm.Realm;

import java.util.List;

import logging.Logger;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import model.ImageListItem;

//  adapter for the image list

public class NoteImageAdapter extends RecyclerView.Adapter<NoteImageAdapter.NoteImageViewHolder> {

    private List<ImageListItem> images;
    private ImageUploadFragment listener;
    /**
     * Default Realm instance taken in the constructor and reused for every delete.
     */
    private Realm realm;
    private DashboardActivity activity;

    public NoteImageAdapter(List<ImageListItem> images, ImageUploadFragment listener, DashboardActivity activity) {
        this.images = images;
        this.listener = listener;
        this.activity = activity;
        this.realm = Realm.getDefaultInstance();
    }

    public class NoteImageViewHolder extends RecyclerView.ViewHolder {

        TextView categoryName;
        RoundedImageView icon;
        ImageView deleteIcon;

        public NoteImageViewHolder(View itemView) {
            super(itemView);

            categoryName = itemView.findViewById(R.id.txtCategory);
            icon = itemView.findViewById(R.id.imgIcon);
            deleteIcon = itemView.findViewById(R.id.imgDelete);

        }
    }

    /**
     * Finds the first Order whose name matches detNo and removes it in a Realm transaction. A
     * failure inside the transaction is logged, not rethrown. The finally block reloads the
     * fragment's images either way, so the list shows whatever Realm now holds.
     */
    private void deleteImage(String detNo) {

        Order ord = realm.where(Order.class).equalTo("name", detNo).findFirst();

        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    ord.deleteFromRealm();
                }
            });
        } catch (Exception e) {
            Logger.error("INFO", "Delete note error: " + e);
        } finally {
            //  reload the list
            listener.loadVisitImages();
        }
    }

    /**
     * Only the YES button leads to deleteImage, while CANCEL just dismisses. The builder is
     * passed, with the activity, to AppUtils.styleAlertButtons.
     */
    private void confirmDeleteImage(String detNo) {

        //  show confirmation
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Are you sure you want to delete this image? ");
        builder.setPositiveButton(
                "YES",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteImage(detNo);
                    }
                });
        builder.setNegativeButton(
                "CANCEL",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        //  style the alert dialog
        AppUtils.styleAlertButtons(builder, activity);


    }

    @Override
    public NoteImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NoteImageViewHolder noteImageViewHolder = null;

        //  inflate the view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_image_list, parent, false);
        noteImageViewHolder = new NoteImageViewHolder(view);

        return noteImageViewHolder;
    }

    @Override
    public void onBindViewHolder(NoteImageViewHolder holder, int position) {
        ImageListItem item = images.get(position);

        //  bind the values
        holder.categoryName.setText(item.getCategoryName());
        // The same Base64 text is decoded here for the thumbnail and again on every tap in the
        // preview listener below.
        holder.icon.setImageBitmap(AppUtils.decodeBase64Bitmap(item.getEncodedImage()));
        holder.icon.setVisibility(View.VISIBLE);

        // open preview when the image is clicked
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showPreview(AppUtils.decodeBase64Bitmap(item.getEncodedImage()));
            }
        });

        //  set a delete button
        holder.deleteIcon.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detNo is the Order name that deleteImage matches against.
                confirmDeleteImage(item.getDetNo());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size of the list passed to the constructor, which is kept by reference, so
        // changes to it show after a notify call.
        return images.size();
    }


}
