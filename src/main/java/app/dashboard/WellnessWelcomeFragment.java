/*
 * Shows a welcome screen with a start button and a back button. Start sends the user to screen 72
 * when the profile's wellnessStatus is 0 and to screen 53 otherwise. Back and isChecked both
 * switch to tab 1 with "isShowMoreInfo" set to false.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.config.AppState;
import app.util.Checkable;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class WellnessWelcomeFragment extends Fragment implements View.OnClickListener, Checkable {

    private ImageView backButton;
    private Button startButton;
    private DashboardActivity dashboardActivity;
    private View rootView;
    private Boolean moreInfoShown = false;

    protected void setClickListeners() {
        startButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Must run before setClickListeners, which uses the buttons bound here.
     */
    protected void bindViews() {
        dashboardActivity = (DashboardActivity) getActivity();
        startButton = (Button) rootView.findViewById(R.id.btnStart);
        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnStart:
                // Only a status of exactly 0 opens screen 72; every other value opens 53. Neither
                // call passes a bundle.
                if (AppState.profile.wellnessStatus == 0) {
                    dashboardActivity.openScreen(72, null);
                } else {
                    dashboardActivity.openScreen(53, null);
                }

                break;
            case R.id.imgBack:
                // Switches to tab 1 with the more-info view turned off.
                Bundle bundleBack = new Bundle();
                bundleBack.putBoolean("isShowMoreInfo", false);
                dashboardActivity.switchTab(1, true, bundleBack);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._2fragment_genwellness_welcome, container, false);
        bindViews();
        setClickListeners();
        return rootView;
    }

    /**
     * Has a side effect: each call switches to tab 1 with "isShowMoreInfo" false, the same as the
     * back button, and then returns true.
     */
    @Override
    public boolean isChecked() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowMoreInfo", false);

        dashboardActivity.switchTab(1, true, bundle);
        return true;
    }
}
