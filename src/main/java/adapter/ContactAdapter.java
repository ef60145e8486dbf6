package adapter;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;

import java.util.ArrayList;

import model.ContactItem;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

/**
 * The numbers of the call-a-doctor dialog. A tap closes the dialog and calls the number; without
 * the call permission the activity asks for it (request 1) and places the call once it is granted.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {

    private final ArrayList<ContactItem> items;
    private final DashboardActivity activity;
    private final Dialog dialog;

    public ContactAdapter(ArrayList<ContactItem> items, DashboardActivity activity, JSONArray array, Dialog dialog, String title, String number) {
        // array, title and number are already in the items built by ContactItem.fromJsonArray
        this.items = items;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        final ContactItem item = items.get(position);

        holder.nameText.setText(item.getName());
        holder.numberText.setText(item.getNumber());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + item.getNumber()));
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    activity.startActivity(activity.callIntent);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
                }
            }
        });
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout._1adapter_medgate_contact_number, parent, false);
        return new ContactViewHolder(view);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView numberText;

        public ContactViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txtContactName);
            numberText = view.findViewById(R.id.txtContactNumber);
        }
    }
}
