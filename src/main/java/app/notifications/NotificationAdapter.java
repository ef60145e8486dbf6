/*
 * Shows notification items as RecyclerView rows, each with an icon, trimmed text and formatted
 * date. onCreateViewHolder inflates a row and its holder looks up the three views.
 * onBindViewHolder fills them for a position. The notification type text picks both the icon and
 * which fragment method handles a tap, passing the item's source code.
 */
package app.notifications;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.dashboard2.NotificationsFragment;
import app.util.AppUtils;

import ph.NotificationItem;
import ph.com.caldevio.generalimobilekit.R;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    /**
     * Held as given, not copied, so later changes to the caller's list show up in the next count
     * or bind.
     */
    private List<NotificationItem> items;
    private NotificationsFragment listener;

    public NotificationAdapter(List<NotificationItem> items, NotificationsFragment listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        final NotificationItem item = items.get(position);

        // The icon depends on the kind of notification
        if(item.notificationType.trim().contains("REIMBURSEMENT CLAIM")) {
            holder.iconView.setImageResource(R.drawable.notification_reimbursement);
        }
        else if(item.notificationType.trim().contains("CALL BACK REQUEST")) {
            holder.iconView.setImageResource(R.drawable.notification_call_back);
        }
        else if(item.notificationType.trim().contains("REQUEST LOA")) {
            holder.iconView.setImageResource(R.drawable.notification_loa);
        }

        holder.titleView.setText(item.notification.trim());
        holder.dateView.setText(AppUtils.formatDateTime(item.dateNotified));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These are the same three checks as the icon choice, so a tap opens the screen
                // that matches the icon. An unmatched type does nothing on tap.
                if(item.notificationType.trim().contains("REIMBURSEMENT CLAIM")) {
                    listener.loadSendImage(item.sourceCode);
                }
                else if(item.notificationType.trim().contains("CALL BACK REQUEST")) {
                    listener.loadCallRequest(item.sourceCode);
                }
                else if(item.notificationType.trim().contains("REQUEST LOA")) {
                    listener.loadMemberLoa(item.sourceCode);
                }

            }

        });
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._1adapter_notifications, parent, false);
        return new NotificationViewHolder(view);
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView dateView;
        ImageView iconView;

        public NotificationViewHolder(View view) {
            super(view);
            // Lookups happen once per holder, so each bind reuses these references.
            titleView = view.findViewById(R.id.txtTitle);
            dateView = view.findViewById(R.id.txtDate);
            iconView = view.findViewById(R.id.imgIcon);
        }
    }
}
