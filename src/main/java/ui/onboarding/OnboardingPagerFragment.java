/*
 * Shows a set of swipeable pages with a dot indicator. It inflates the pager layout, gives the
 * ViewPager a GuidePagerAdapter and binds the CircleIndicator to that pager.
 */
package ui.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import adapter.GuidePagerAdapter;

import me.relex.circleindicator.CircleIndicator;

import ph.com.caldevio.generalimobilekit.R;

public class OnboardingPagerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout._1fragment_pager_loa, container, false);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        CircleIndicator circleIndicator = (CircleIndicator) view.findViewById(R.id.circleIndicator);

        // The child fragment manager nests the page fragments inside this fragment. The adapter is
        // set before binding so that the indicator can read the page count.
        viewPager.setAdapter(new GuidePagerAdapter(getChildFragmentManager()));
        circleIndicator.setViewPager(viewPager);

        return view;
    }

}
