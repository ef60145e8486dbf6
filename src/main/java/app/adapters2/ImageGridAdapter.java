/*
 * Lays out stored images three to a row, with each slot showing a Base64-decoded bitmap or hidden
 * when its text is blank. While the VisitDetailsFragment's imageDeleted flag is true, each filled
 * slot also shows a delete button. That button opens a YES/CANCEL dialog, and YES deletes the
 * matching Order from Realm and then reloads the fragment's category list and the category saved
 * in UserSession. Tapping a filled image passes its bitmap to the fragment's showImage.
 */
package app.adapters2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.UserSession;
import app.data.Order;
import app.doctor.form.VisitDetailsFragment;

import app.util.AppUtils;

import io.realm.Realm;

import java.util.List;

import logging.Logger;

import ph.ImageRow;
import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

//  adapter for rows of up to three images

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageGridViewHolder> {

    /**
     * Each ImageRow carries up to three encoded images and the Order names, getDetNo1 to
     * getDetNo3, used to delete them.
     */
    private List<ImageRow> images;
    private VisitDetailsFragment listener;
    /**
     * Default Realm instance, opened once in the constructor and used for every delete this
     * adapter makes.
     */
    private Realm realm;
    /**
     * Context for the confirmation dialog builder and its styling.
     */
    private DashboardActivity activity;

        public ImageGridAdapter(List<ImageRow> images, VisitDetailsFragment listener, DashboardActivity activity) {
        this.images = images;
        this.listener = listener;
        this.activity = activity;
        this.realm = Realm.getDefaultInstance();
    }


    public class ImageGridViewHolder extends RecyclerView.ViewHolder {

        ImageView
                image1,
                image2,
                image3,
                deleteButton1,
                deleteButton2,
                deleteButton3;

        public ImageGridViewHolder(View itemView) {
            super(itemView);

            image1 = itemView.findViewById(R.id.img1);
            image2 = itemView.findViewById(R.id.img2);
            image3 = itemView.findViewById(R.id.img3);
            deleteButton1 = itemView.findViewById(R.id.imgDelete1);
            deleteButton2 = itemView.findViewById(R.id.imgDelete2);
            deleteButton3 = itemView.findViewById(R.id.imgDelete3);

        }
    }

    /**
     * Looks up the first Order whose name equals detNo and deletes it inside a Realm transaction.
     * An exception from the transaction is only logged. The finally block reloads the fragment
     * either way, so the list is rebuilt after every attempt.
     */
    public void deleteImage(String detNo) {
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

                listener.loadCategoryList();
                // Shows again the category last stored by CategoryAdapter, so the same category
                // stays on screen after the list reload.
                listener.showCategory( UserSession.getImageCategory());
            }
        }

    /**
     * Builds a YES/CANCEL dialog in which only YES calls deleteImage with the slot's detNo. The
     * builder and its listeners are then passed, with the activity, to AppUtils.styleAlertButtons.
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
    public ImageGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageGridViewHolder noteImageViewHolder = null;

        //  inflate the view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_loa_view_images, parent, false);
        noteImageViewHolder = new ImageGridViewHolder(view);

        return noteImageViewHolder;
    }

    @Override
    public void onBindViewHolder(ImageGridViewHolder holder, int position) {
        ImageRow row = images.get(position);

        //  bind values
        if (!row.getImage1().trim().isEmpty()) {
            holder.image1.setImageBitmap(AppUtils.decodeBase64Bitmap(row.getImage1()));
            holder.image1.setVisibility(View.VISIBLE);

            if (listener.imageDeleted) {
                holder.deleteButton1.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton1.setVisibility(View.GONE);
            }
        } else {
            // Both views are set in every branch because holders are recycled and may still show
            // the previous row's image or button.
            holder.image1.setVisibility(View.GONE);
            holder.deleteButton1.setVisibility(View.GONE);
        }

        if (!row.getImage2().trim().isEmpty()) {
            holder.image2.setImageBitmap(AppUtils.decodeBase64Bitmap(row.getImage2()));
            holder.image2.setVisibility(View.VISIBLE);
            if (listener.imageDeleted) {
                holder.deleteButton2.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton2.setVisibility(View.GONE);
            }
        } else {
            holder.image2.setVisibility(View.GONE);
            holder.deleteButton2.setVisibility(View.GONE);
        }

        if (!row.getImage3().trim().isEmpty()) {
            holder.image3.setImageBitmap(AppUtils.decodeBase64Bitmap(row.getImage3()));
            holder.image3.setVisibility(View.VISIBLE);
            if (listener.imageDeleted) {
                holder.deleteButton3.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton3.setVisibility(View.GONE);
            }
        } else {
            holder.image3.setVisibility(View.GONE);
            holder.deleteButton3.setVisibility(View.GONE);
        }

        //  add delete buttons
        holder.deleteButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               confirmDeleteImage(row.getDetNo1());
            }
        });

        holder.deleteButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteImage(row.getDetNo2());
            }
        });

        holder.deleteButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteImage(row.getDetNo3());
            }
        });

        // The bitmap is read back from the ImageView rather than decoded again. The blank check
        // matches the binding, so a tap on an empty slot does nothing.
        holder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception, such as the drawable not being a BitmapDrawable, is caught and
                // ignored, and the tap then has no effect.
                try {
                    if (!row.getImage1().trim().isEmpty()) {
                        BitmapDrawable drawable = (BitmapDrawable) holder.image1.getDrawable();
                        listener.showImage(drawable.getBitmap());
                    }

                } catch (Exception e) {

                }
            }
        });

        holder.image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!row.getImage2().trim().isEmpty()) {
                        BitmapDrawable drawable = (BitmapDrawable) holder.image2.getDrawable();
                        listener.showImage(drawable.getBitmap());
                    }

                } catch (Exception e) {

                }

            }
        });

        holder.image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!row.getImage3().trim().isEmpty()) {
                        BitmapDrawable drawable = (BitmapDrawable) holder.image3.getDrawable();
                        listener.showImage(drawable.getBitmap());
                    }

                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One item per ImageRow, so this counts rows, not images.
        return images.size();
    }


}
