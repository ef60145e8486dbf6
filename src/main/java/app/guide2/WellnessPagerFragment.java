/*
 * Hosts a swipeable page set: inflates the pager layout, finds its ViewPager and gives it a
 * PagerAdapter.
 */
package app.guide2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.pager.PagerAdapter;

import ph.com.caldevio.generalimobilekit.R;

public class WellnessPagerFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout._1fragment_pager_wellness, container, false);
    final ViewPager pager = (ViewPager) view.findViewById(R.id.viewPager);
    // The child fragment manager ties the page fragments to this fragment's lifecycle rather than
    // the activity's.
    pager.setAdapter(new PagerAdapter(getChildFragmentManager()));
    return view;
  }
}
