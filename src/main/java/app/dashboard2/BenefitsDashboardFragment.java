/*
 * Shows a benefits menu with four tappable sections and a back arrow inside DashboardActivity.
 * onCreateView inflates the layout, bindViews captures the activity and views, and setListeners
 * makes this fragment the click listener for all five. Each section opens a main fragment of the
 * activity by index. Every navigation passes a bundle with isShowMoreInfo false, and both the back
 * arrow and the Checkable hook return to tab 1.
 */
package app.dashboard2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.util.Checkable;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class BenefitsDashboardFragment extends Fragment implements View.OnClickListener, Checkable
{
    private View rootView;
    private DashboardActivity activity;
    private ImageView backButton;
    private ConstraintLayout medicalPlansContainer;
    private ConstraintLayout lifePlansContainer;
    private ConstraintLayout availmentsContainer;
    private ConstraintLayout excessContainer;

    // ------------------------------------
    //              Methods
    // ------------------------------------

    protected void setListeners()
    {
        medicalPlansContainer.setOnClickListener(this);
        lifePlansContainer.setOnClickListener(this);
        availmentsContainer.setOnClickListener(this);
        excessContainer.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    protected void bindViews()
    {
        // The cast assumes the host is a DashboardActivity; the activity is needed before any
        // click is handled.
        activity = (DashboardActivity) getActivity();
        backButton = rootView.findViewById(R.id.imgBack);
        medicalPlansContainer = rootView.findViewById(R.id.containerMedicalBenefitPlans);
        lifePlansContainer = rootView.findViewById(R.id.containerLifeBenefitPlans);
        availmentsContainer = rootView.findViewById(R.id.containerBenefitAvailments);
        excessContainer = rootView.findViewById(R.id.containerExcessOfBenefits);
    }

    @Override
    public boolean isChecked()
    {
        // Checkable hook: switches to tab 1 the same way the back arrow does and always returns
        // true.
        Bundle data = new Bundle();
        data.putBoolean("isShowMoreInfo", false);

        activity.switchTab(1, true, data);
        return true;
    }

    @Override
    public void onClick(View view)
    {
        // One bundle is shared by every case. showMainFragment gets index 1 for medical plans, 2
        // for life plans, 3 for availments and 4 for excess benefits.
        Bundle data = new Bundle();
        data.putBoolean("isShowMoreInfo", false);
        switch (view.getId())
        {
            case R.id.containerBenefitAvailments:
                activity.showMainFragment(3, data);
                break;
            case R.id.containerExcessOfBenefits:
                activity.showMainFragment(4, data);
                break;
            case R.id.containerLifeBenefitPlans:
                activity.showMainFragment(2, data);
                break;
            case R.id.containerMedicalBenefitPlans:
                activity.showMainFragment(1, data);
                break;
            case R.id.imgBack:
                activity.switchTab(1, true, data);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates without attaching, then binds and wires the views; setListeners depends on the
        // views found in bindViews.
        rootView = inflater.inflate(R.layout._1fragment_benefits_dashboard, container, false);
        bindViews();
        setListeners();

        return rootView;
    }
}
