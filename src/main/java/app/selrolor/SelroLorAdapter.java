/*
 * Binds a list of ProfileRecord rows into a RecyclerView in which each row shows up to three
 * images, each with its own delete button and tap-to-preview. Images load through the Universal
 * Image Loader singleton with memory and disk caching. The LoaRequestDetailsFragment passed in
 * supplies the deleteMode flag read at bind time, shows image previews, and reloads the list after
 * a deletion. The DashboardActivity hosts the confirmation dialog and the loading indicator. A
 * delete goes through deleteImage, which confirms, posts that slot's id to the portal and, on a
 * reply containing "success", asks the fragment to reload its files.
 */
package app.selrolor;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.List;

import app.config.AppState;
import app.config.UserSession;
import app.config2.AppConfig;
import app.loa.request.LoaRequestDetailsFragment;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;

import ph.ProfileRecord;
import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import okhttp3.Response;
import okhttp3.FormBody;

public class SelroLorAdapter extends RecyclerView.Adapter<SelroLorAdapter.ImageViewHolder> {

    /**
     * The list given to the constructor; getItemCount and onBindViewHolder read it directly, so
     * changes to it show only once the adapter is told to rebind.
     */
    private List<ProfileRecord> items;
    /**
     * Fragment read for deleteMode and called for showImagePreview and loadUploadedFiles.
     */
    private LoaRequestDetailsFragment _callback;
    /**
     * Used as the dialog context, to run network callbacks on the main thread, and to show and
     * hide the loading indicator.
     */
    private DashboardActivity _activity;
    /**
     * One options object shared by every displayImage call in this adapter, so a rebind of the
     * same URL can be served from the memory or disk cache.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    public SelroLorAdapter(List<ProfileRecord> newItems, LoaRequestDetailsFragment crCallback, DashboardActivity activity) {
        this.items = newItems;
        this._callback = crCallback;
        this._activity = activity;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_loa_view_images, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        ProfileRecord selroLor = items.get(position);
        // A slot whose value is blank after trimming is not loaded; its image is cleared and its
        // delete button hidden. The untrimmed value is what goes to the loader.
        if (!selroLor.getImage1().trim().isEmpty()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(selroLor.getImage1(), holder.image1, imageOptions);
            // deleteMode is read only at bind time, so the buttons change only when rows are
            // rebound after the fragment changes the flag.
            if (_callback.deleteMode) {
                holder.deleteButton1.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton1.setVisibility(View.GONE);
            }
        } else {
            // A recycled holder may still have a load pending for the previous row's URL;
            // cancelling it before clearing keeps that old image from landing in an empty slot.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(holder.image1);
            holder.image1.setImageDrawable(null);
            holder.deleteButton1.setVisibility(View.GONE);
        }
        if (!selroLor.getImage2().trim().isEmpty()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(selroLor.getImage2(), holder.image2, imageOptions);
            if (_callback.deleteMode) {
                holder.deleteButton2.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton2.setVisibility(View.GONE);
            }
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(holder.image2);
            holder.image2.setImageDrawable(null);
            holder.deleteButton2.setVisibility(View.GONE);
        }
        if (!selroLor.getImage3().trim().isEmpty()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(selroLor.getImage3(), holder.image3, imageOptions);
            if (_callback.deleteMode) {
                holder.deleteButton3.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton3.setVisibility(View.GONE);
            }
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(holder.image3);
            holder.image3.setImageDrawable(null);
            holder.deleteButton3.setVisibility(View.GONE);
        }
        // Delete listeners are attached to all three slots whatever their content. Each slot sends
        // a different field as the id: getDetNo1 for slot 1, getDetNo2 for slot 2 and
        // getDetNo3 for slot 3.
        holder.deleteButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this row's record, so a press sends the id of the row
                // bound when the listener was set; each rebind replaces it.
                deleteImage(selroLor.getDetNo1());
            }
        });
        holder.deleteButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImage(selroLor.getDetNo2());
            }
        });
        holder.deleteButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImage(selroLor.getDetNo3());
            }
        });

        holder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview uses whatever bitmap the ImageView shows right now. If the load has
                // not finished, the drawable is null or not a BitmapDrawable, the cast or
                // getBitmap throws, and the catch turns the tap into a no-op.
                try {
                    if (!selroLor.getImage1().trim().isEmpty()) {
                        BitmapDrawable profilePic_drawable = (BitmapDrawable) holder.image1.getDrawable();
                        Bitmap imagedata_bitmap = profilePic_drawable.getBitmap();
                        _callback.showImagePreview(imagedata_bitmap);
                    }

                } catch (Exception ignored) {

                }
            }
        });
        // Same as slot 1, for the second image.
        holder.image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!selroLor.getImage2().trim().isEmpty()) {
                        BitmapDrawable profilePic_drawable = (BitmapDrawable) holder.image2.getDrawable();
                        Bitmap imagedata_bitmap = profilePic_drawable.getBitmap();
                        _callback.showImagePreview(imagedata_bitmap);
                    }

                } catch (Exception ignored) {

                }
            }
        });
        // Same as slot 1, for the third image.
        holder.image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!selroLor.getImage3().trim().isEmpty()) {
                        BitmapDrawable profilePic_drawable = (BitmapDrawable) holder.image3.getDrawable();
                        Bitmap imagedata_bitmap = profilePic_drawable.getBitmap();
                        _callback.showImagePreview(imagedata_bitmap);
                    }

                } catch (Exception ignored) {

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per record; a record can fill anywhere from zero to three image slots.
        return items.size();
    }

    /**
     * Asks for confirmation, then posts detno together with UserSession.getLoaCode and the
     * profile's userNo to removeloaimage/members. The dialog is not cancelable, so it closes only
     * through Yes or No.
     */
    public void deleteImage(final int detno) {
        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(_activity);
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Are you sure you want to delete this image?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The loading message stays up until one of the two network callbacks hides it on
                // the UI thread.
                _activity.showLoadingMessage();
                String loacode = String.valueOf(UserSession.getLoaCode());
                String userno = String.valueOf(AppState.profile.userNo);
                FormBody formBody = new FormBody.Builder()
                        .add("detno", String.valueOf(detno))
                        .add("loacode", loacode)
                        .add("userno", userno).build();

                ApiRequestBuilder.setAppContext(_activity);
                // The request is authorised with the stored auth token and sent asynchronously;
                // OkHttp calls back on a background thread, so every view change below goes
                // through runOnUiThread.
                ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "removeloaimage/members")
                        .post(formBody)
                        .token(AppState.authToken.token)
                        .enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(okhttp3.Call call, IOException e) {
                                // Any I/O failure, such as no connection or a timeout, hides the
                                // loader and shows the internet-connection message.
                                _activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        _activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, _activity);
                                    }
                                });


                            }

                            @Override
                            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                                // The body is read here on the background thread, before switching
                                // threads; OkHttp lets string() consume a body only once. The HTTP
                                // status is not checked, so only the body text decides the
                                // outcome.
                                final String result = response.body().string();
                                _activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success is a plain substring match: any body containing
                                        // "success" triggers a reload. Otherwise the loader is
                                        // hidden with no message and the list stays as it was.
                                        if (result.contains("success")) {
                                            _callback.loadUploadedFiles();
                                            _activity.hideLoading();
                                        } else {
                                            _activity.hideLoading();
                                        }
                                    }
                                });

                            }
                        });
            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No just closes the dialog; nothing is sent.
                dialog.dismiss();
            }
        });
        androidx.appcompat.app.AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Holds the three images and their delete buttons, looked up once per holder so binding does
     * not search the view tree again.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView image1, image2, image3, deleteButton1, deleteButton2, deleteButton3;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.image1 = itemView.findViewById(R.id.img1);
            this.image2 = itemView.findViewById(R.id.img2);
            this.image3 = itemView.findViewById(R.id.img3);
            this.deleteButton1 = itemView.findViewById(R.id.imgDelete1);
            this.deleteButton2 = itemView.findViewById(R.id.imgDelete2);
            this.deleteButton3 = itemView.findViewById(R.id.imgDelete3);

        }
    }
}
