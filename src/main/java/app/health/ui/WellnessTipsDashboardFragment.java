/*
 * Acts as a hub screen with three tiles and a back control. containerHealthTips opens screen 37,
 * asking the user first when sponsoredDataMode is 1 or 2. containerHealthAndWellness opens screen
 * 51 and containerDiagnosis opens screen 50, both without asking. Back, whether from the back
 * image or from the activity through isChecked, switches to tab 6 for member type 0 and otherwise
 * to tab 1.
 */
package app.health.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.config.AppState;
import app.util.Checkable;

import ph.com.caldevio.generalimobilekit.GeneraliMobileKit;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class WellnessTipsDashboardFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;

    private DashboardActivity activity;
    private ImageView backButton;
    private ConstraintLayout healthTipsContainer;
    private ConstraintLayout wellnessContainer;
    private ConstraintLayout diagnosisContainer;


    /**
     * All four views share onClick below; since the tiles are whole layouts, a tap anywhere in a
     * tile counts.
     */
    protected void setListeners() {
        backButton.setOnClickListener(this);
        healthTipsContainer.setOnClickListener(this);
        wellnessContainer.setOnClickListener(this);
        diagnosisContainer.setOnClickListener(this);
    }


    /**
     * Caches the hosting DashboardActivity, which is used for every screen and tab switch, and
     * finds the back image and the three tiles.
     */
    protected void initViews() {
        activity = (DashboardActivity) getActivity();
        backButton = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgBack);
        healthTipsContainer = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerHealthTips);
        wellnessContainer = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerHealthAndWellness);
        diagnosisContainer = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.containerDiagnosis);
    }

    /**
     * Back routing depends on member type. Type 0 (no member code) goes to tab 6. Any other type goes to tab
     * 1 with isShowMoreInfo false. The imgBack case in onClick repeats this, so keep both in step.
     */
    @Override
    public boolean isChecked() { // back button check
        if (AppState.memberInfo.type == 0) {
            activity.switchTab(6, true, null);
        } else {
            Bundle data = new Bundle();
            data.putBoolean("isShowMoreInfo", false);
            activity.switchTab(1, true, data);
        }

        return true;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case ph.com.caldevio.generalimobilekit.R.id.imgBack:
                if (AppState.memberInfo.type == 0) {
                    activity.switchTab(6, true, null);
                } else {
                    Bundle data = new Bundle();
                    data.putBoolean("isShowMoreInfo", false);
                    activity.switchTab(1, true, data);
                }
                break;

            case ph.com.caldevio.generalimobilekit.R.id.containerHealthTips:
                // Mode values 1 and 2 both prompt the user, and any other value opens the screen
                // at once. The dialog is not cancelable, so the user must pick Yes or No.
                if (GeneraliMobileKit.sponsoredDataMode == 1 || GeneraliMobileKit.sponsoredDataMode == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(false);
                    builder.setMessage("This feature is not covered by Free Access. Use your data instead?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.openScreen(37, null);
                        }
                    });
                    // No just closes the dialog and opens nothing.
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    activity.openScreen(37, null);
                }
                break;

            case ph.com.caldevio.generalimobilekit.R.id.containerHealthAndWellness:
                activity.openScreen(51, null);
                break;

            case ph.com.caldevio.generalimobilekit.R.id.containerDiagnosis:
                activity.openScreen(50, null);
                break;

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews and setListeners need this root view, so they follow it, in that order.
        rootView = inflater.inflate(ph.com.caldevio.generalimobilekit.R.layout._1fragment_wellness_tips_dashboard, container, false);
        initViews();
        setListeners();
        return rootView;
    }

}
