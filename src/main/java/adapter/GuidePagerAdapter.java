package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ui.onboarding.UserGuideDoctorsAdvise1Fragment;
import ui.onboarding.UserGuideDoctorsAdvise2Fragment;
import ui.onboarding.UserGuideDoctorsAdvise3Fragment;
import ui.onboarding.UserGuideDoctorsAdvise4Fragment;

import ph.com.caldevio.generalimobilekit.activity.userguide.DoctorsAdviceGuide;

/**
 * The four doctor's-advice guide pages. Like the medicine reminder guide's adapter, each page sets
 * the guide's back button text when it is created: "SKIP" before the last page, "GOT IT" for it.
 */
public class GuidePagerAdapter extends FragmentPagerAdapter {

    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            DoctorsAdviceGuide.backButton.setText("SKIP");
            return new UserGuideDoctorsAdvise1Fragment();
        } else if (position == 1) {
            DoctorsAdviceGuide.backButton.setText("SKIP");
            return new UserGuideDoctorsAdvise2Fragment();
        } else if (position == 2) {
            DoctorsAdviceGuide.backButton.setText("SKIP");
            return new UserGuideDoctorsAdvise3Fragment();
        } else {
            DoctorsAdviceGuide.backButton.setText("GOT IT");
            return new UserGuideDoctorsAdvise4Fragment();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
