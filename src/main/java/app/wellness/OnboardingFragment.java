/*
 * Shows an intro layout and leaves it for screen 66 when the start button or the close image is
 * tapped, or when isChecked is called. onCreateView inflates the layout, then calls bindViews,
 * setupClickListeners and applyInfoMode in that order, because the last two use the fields that
 * bindViews fills. When the "isinfo" argument is true, the check box is hidden and the start
 * button reads "Got it!".
 */
package app.wellness;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.config.AppConstants;
import app.util.Checkable;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

/**
 * Intro screen whose start and close controls both clear showProgressOnboarding and open screen 66,
 * passing on "fromchallenge".
 */
public class OnboardingFragment extends Fragment implements View.OnClickListener, Checkable {

    private ImageView closeImage;
    private Button startButton;
    private CheckBox infoCheckBox;
    private View rootView;
    private DashboardActivity activity;

    protected void setupClickListeners() {
        closeImage.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    /**
     * getArguments must be non-null here. A missing "isinfo" key defaults to false and leaves the
     * layout as inflated.
     */
    protected void applyInfoMode() {
        Bundle args = getArguments();
        boolean isInfo = args.getBoolean("isinfo", false);
        if (isInfo) {
            infoCheckBox.setVisibility(View.GONE);
            startButton.setText("Got it!");
        }
    }

    protected void bindViews() {
        activity = (DashboardActivity) getActivity();
        closeImage = (ImageView) rootView.findViewById(R.id.imgClose);
        startButton = (Button) rootView.findViewById(R.id.btnStart);
        infoCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox);

    }

    /**
     * Does the same as tapping start or close, and always returns true.
     */
    @Override
    public boolean isChecked() {
        // Clears a static flag shared through AppConstants before navigating.
        AppConstants.showProgressOnboarding = false;
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
        activity.openScreen(66, bundle);
        return true;
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();

        // Both controls share one path, and taps on any other view are ignored.
        if(id == R.id.btnStart || id == R.id.imgClose ) {
            AppConstants.showProgressOnboarding = false;
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
            activity.openScreen(66, bundle);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_progress_onboarding, container, false);
        bindViews();
        setupClickListeners();
        applyInfoMode();
        return rootView;
    }
}
