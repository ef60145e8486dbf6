/*
 * Supplies the three pages of the medicine reminder guide to a pager and changes the text of
 * MedicineReminderGuide's static back button as each page is created. The label changes when a
 * page fragment is created, not when it is shown, so a page the pager builds ahead of time also
 * sets the label.
 */
package medicine.reminder.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.guide.GuideStep1Fragment;
import app.guide.GuideStep2Fragment;
import app.guide.GuideStep3Fragment;

import ph.com.caldevio.generalimobilekit.activity.userguide.MedicineReminderGuide;

public class GuidePagerAdapter extends FragmentPagerAdapter {

    public GuidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Positions 0 and 1 show "SKIP". Every other position, including 2, falls to the last
        // branch and shows "GOT IT".
        if(position ==0){
            MedicineReminderGuide.backButton.setText("SKIP");
            return new GuideStep1Fragment();
        }else if(position == 1){
            MedicineReminderGuide.backButton.setText("SKIP");
            return new GuideStep2Fragment();
        }else{
            MedicineReminderGuide.backButton.setText("GOT IT");
            return new GuideStep3Fragment();
        }
    }

    @Override
    public int getCount() {
        // Must match the three branches of getItem.
        return 3;
    }


}
