/*
 * Lists the member's LOA requests and handles the actions on each row. Binding decrypts the
 * provider name, address, member name and certificate number with a key per field, and formats the
 * visit date. A single tap copies the request into UserSession and opens screen 16. A left swipe
 * shows the cancel area unless the request is cancelled, and a right swipe hides it. Tapping the
 * cancel area starts the CancelClickListener dialog chain, which calls cancelRequest here; the
 * response dialog then asks the list fragment to reload.
 */
package app.selrolor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.config.AppState;
import app.config.UserSession;
import app.config2.AppConfig;
import app.loa.model.LoaRequestItem;
import app.loa.request.LoaRequestListFragment;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.StringUtils;
import app.util.SwipeTouchListener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class LoaRequestAdapter extends RecyclerView.Adapter<LoaRequestAdapter.LoaRequestViewHolder> {
    /**
     * Package-visible because CancelClickListener builds its dialog on it; it also shows and hides
     * the loading message and runs the UI-thread callbacks.
     */
    DashboardActivity activity;
    /**
     * The list fragment; its loadMembers() reloads the list after the cancel response dialog is
     * confirmed.
     */
    private LoaRequestListFragment listener;
    private List<LoaRequestItem> requests;

    public class LoaRequestViewHolder extends RecyclerView.ViewHolder {
        TextView address;
        LinearLayout cancelLayout;
        TextView certificateNo;
        TextView entryNo;
        TextView hospital;
        TextView imagesNo;
        TextView memberName;
        TextView reason;
        TextView status;
        TextView visitDate;

        public LoaRequestViewHolder(View view) {
            super(view);
            this.memberName = (TextView) view.findViewById(R.id.txtMemberName);
            this.certificateNo = (TextView) view.findViewById(R.id.txtCertificateNo);
            this.hospital = (TextView) view.findViewById(R.id.txtHospital);
            this.entryNo = (TextView) view.findViewById(R.id.txtEntryNo);
            this.reason = (TextView) view.findViewById(R.id.txtReason);
            this.visitDate = (TextView) view.findViewById(R.id.txtVisitDate);
            this.imagesNo = (TextView) view.findViewById(R.id.txtImagesNo);
            this.status = (TextView) view.findViewById(R.id.txtStatus);
            this.address = (TextView) view.findViewById(R.id.txtAddress);
            this.cancelLayout = (LinearLayout) view.findViewById(R.id.linearCancel);
        }
    }

    /**
     * All three references are kept as given; the request list is read by position on every bind.
     */
    public LoaRequestAdapter(List<LoaRequestItem> requests, DashboardActivity dashboardActivity, LoaRequestListFragment loaRequestListFragment) {
        this.requests = requests;
        this.activity = dashboardActivity;
        this.listener = loaRequestListFragment;
    }

    /**
     * Sends the cancel as a query with the loa code and the current member code. Whatever text the
     * server returns is shown, and OK reloads the list. A null loaCode appears as "null" in the URL.
     */
    final void cancelRequest(Integer loaCode) {
        // Shown before the call; both callbacks hide it on the UI thread.
        this.activity.showLoadingMessage();
        ApiRequestBuilder.setAppContext(this.activity);
        // The loa code and the member code from AppState go in the query string, startRequest() is
        // chained before the auth header is set from the current token, and the call is enqueued
        // so both callbacks run off the UI thread.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "removerequestloa?loacode=" + loaCode + "&membercode=" + AppState.memberInfo.memberCode)
                .startRequest().replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException iOException) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read before switching threads, so the network stream is consumed in the
                // background and only the text reaches the UI.
                final String body = response.body().string();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideLoading();
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setCancelable(false);
                        // Every double quote is removed, so a body that is a quoted string shows
                        // without its quote marks.
                        builder.setMessage(body.replace("\"", ""));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The reload happens only when OK is pressed, whatever message the
                                // server sent.
                                listener.loadMembers();
                            }
                        });
                        builder.create().show();
                    }
                });
            }
        });
    }

    // Returns only the date part (e.g. "January 5, 2020"); the weekday and time computed here are unused.
    private String formatDate(String isoDate) {
        // The pattern takes the date, a literal T and the time to the second.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = null;
        try {
            // At most the first 21 characters are parsed, and parse stops after the seconds, so
            // any fraction is ignored. If parsing fails, date stays null and the format call
            // below fails.
            date = simpleDateFormat.parse(isoDate.substring(0, Math.min(21, isoDate.length())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // SimpleDateFormat without a Locale uses the device's default locale, so the month name
        // follows it.
        String longDate = new SimpleDateFormat("MMMM d, yyyy").format(date);
        String weekday = new SimpleDateFormat("EEEE").format(date);
        String time = new SimpleDateFormat("HH:mm a").format(date);
        int hour = Integer.parseInt(time.substring(0, 2));
        if (time.contains("PM")) {
        }
        String minutesAndMarker = time.substring(2, time.length());
        return longDate;
    }

    @Override
    public LoaRequestViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new LoaRequestViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout._1adapter_loa_request_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final LoaRequestViewHolder loaRequestViewHolder, int position) {
        final LoaRequestItem loaRequestItem = this.requests.get(position);
        // Each encrypted field is decrypted with a key named after that field, then title-cased;
        // the certificate number is decrypted but not title-cased.
        loaRequestViewHolder.hospital.setText(StringUtils.toTitleCase(AppUtils.decryptWithKey("providername", loaRequestItem.providerName)));
        loaRequestViewHolder.reason.setText(StringUtils.toTitleCase(loaRequestItem.reason));
        // formatDate needs a timestamp it can parse; the same call runs again on tap for the
        // session.
        loaRequestViewHolder.visitDate.setText(formatDate(loaRequestItem.visitDate));
        loaRequestViewHolder.imagesNo.setText(String.valueOf(loaRequestItem.imagesCount));
        loaRequestViewHolder.status.setText(loaRequestItem.status);
        loaRequestViewHolder.entryNo.setText(loaRequestItem.entryNo);
        loaRequestViewHolder.address.setText(StringUtils.toTitleCase(AppUtils.decryptWithKey("streetaddress", loaRequestItem.address)));
        loaRequestViewHolder.memberName.setText(StringUtils.toTitleCase(AppUtils.decryptWithKey("membername", loaRequestItem.memberName)));
        loaRequestViewHolder.certificateNo.setText(AppUtils.decryptWithKey("memberno", loaRequestItem.certificateNo));
        // SwipeTouchListener takes the row's touches, so taps and left and right swipes reach the
        // overrides below and no OnClickListener is set on the row.
        loaRequestViewHolder.itemView.setOnTouchListener(new SwipeTouchListener(this.activity) {
            @Override
            public void onSingleTap() {
                super.onSingleTap();
                // Session setters hold request fields here. setEntryNo is written twice, so the
                // certificate number overwrites the entry number.
                UserSession.setVisitDate(formatDate(loaRequestItem.visitDate));
                UserSession.setDatePosted(formatDate(loaRequestItem.datePosted));
                // The provider name, member name and certificate number are stored as they arrive,
                // without the decryption used for display.
                UserSession.setProviderName(loaRequestItem.providerName);
                UserSession.setProviderCode(loaRequestItem.providerCode);
                UserSession.setLoaCode(loaRequestItem.loaCode);
                UserSession.setLoaNo(loaRequestItem.loaNo);
                UserSession.setImageCount(loaRequestItem.imagesCount);
                UserSession.setStatus(loaRequestItem.status);
                UserSession.setEntryNo(loaRequestItem.entryNo);
                UserSession.setLoaConcernDesc(loaRequestItem.reason);
                UserSession.setLoaConcernNo(loaRequestItem.loaConcernNo);
                UserSession.setMemberName(loaRequestItem.memberName);
                UserSession.setEntryNo(loaRequestItem.certificateNo);
                // Screen 16 receives isviewimages 0 and fromnotification false when it is opened
                // from this list; the request itself is read from UserSession.
                Bundle bundle = new Bundle();
                bundle.putInt("isviewimages", 0);
                bundle.putBoolean("fromnotification", false);
                activity.openScreen(16, bundle);
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                // Cancel is offered only when the status is not "CANCELLED", ignoring case. Swiping
                // right hides it.
                if (!loaRequestItem.status.equalsIgnoreCase("CANCELLED")) {
                    loaRequestViewHolder.cancelLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                loaRequestViewHolder.cancelLayout.setVisibility(View.GONE);
            }
        });
        // A new listener on each bind ties the cancel area to the item now bound, so a recycled
        // holder cancels its current row's request.
        loaRequestViewHolder.cancelLayout.setOnClickListener(new CancelClickListener(this, loaRequestItem));
    }

    @Override
    public int getItemCount() {
        return this.requests.size();
    }
}
