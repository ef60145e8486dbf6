/*
 * Feeds a list-backed widget from a list of diagnoses and shows each one as a single text row
 * built from the diagnosis name and code. The adapter keeps the caller's list by reference rather
 * than copying it. The count and the rows therefore reflect what that list holds whenever the
 * widget asks.
 */
package app.health.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ph.com.caldevio.generalimobilekit.R;

import model.Diagnosis;

public class DiagnosisAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Diagnosis> diagnoses;

    public DiagnosisAdapter(ArrayList<Diagnosis> diagnoses, Context context)
    {
        super();
        this.diagnoses = diagnoses;
        this.context = context;
    }

    @Override
    public int getCount() {
        return diagnoses.size();
    }

    @Override
    public Object getItem(int position) {
        return diagnoses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and a new row is inflated only when the widget has
        // none to give, so the text must be set again on every call below.
        if(convertView == null)
        {
            LayoutInflater _inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = _inflater.inflate(R.layout._1adapter_diagnosis, null);
        }

        TextView diseaseTxt;
        diseaseTxt = (TextView)convertView.findViewById(R.id.txtDisease);
        // The row text is the name followed by the code in parentheses; for example, name
        // Influenza and code J11 give "Influenza (J11)".
        diseaseTxt.setText(diagnoses.get(position).getName() + " (" + diagnoses.get(position).getCode() +")");


        return convertView;
    }
}
