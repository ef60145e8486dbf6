/*
 * Shows a swipeable guide: it inflates a layout that holds a ViewPager and a circle indicator. It
 * fills the pager from GuidePagerAdapter, then links the indicator so its dots follow the current
 * page.
 */
package app.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import me.relex.circleindicator.CircleIndicator;

import medicine.reminder.adapter.GuidePagerAdapter;

import ph.com.caldevio.generalimobilekit.R;

public class GuidePagerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout._1fragment_pager_loa, container, false);

        ViewPager viewPager = v.findViewById(R.id.viewPager);
        CircleIndicator indicator = v.findViewById(R.id.circleIndicator);

        // The child fragment manager makes the page fragments belong to this fragment instead of
        // to the hosting activity.
        viewPager.setAdapter(new GuidePagerAdapter(getChildFragmentManager()));
        indicator.setViewPager(viewPager);

        return v;
    }
}
