/*
 * First page of the guide: it inflates a fixed layout with attachToRoot false, because the
 * fragment manager adds the returned view to the container itself.
 */
package app.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ph.com.caldevio.generalimobilekit.R;

public class GuideStep1Fragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout._1fragment_user_guide_medicine_reminder_1, container, false);
    }
}
