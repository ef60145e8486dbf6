/*
 * Shows the challenge onboarding screen, either normally or in an info mode chosen by the "isinfo"
 * argument. onCreateView inflates the layout, binds the views, registers the close image and start
 * button, and then adjusts the views for info mode. Leaving by either button or through isChecked
 * clears the shared onboarding flag and opens screen 56 with fromchallenge forwarded.
 */
package app.challenge;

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

public class ChallengeOnboardingFragment extends Fragment implements View.OnClickListener, Checkable {
    private DashboardActivity activity;
    private View rootView;

    private ImageView closeImage;
    private Button startButton;
    private CheckBox infoCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._2fragment_challenges_onboarding, viewGroup, false);
        bindViews();
        setListeners();
        applyInfoMode();

        return rootView;
    }

    protected void bindViews() {
        // The cast assumes the host is DashboardActivity and throws ClassCastException otherwise.
        activity = (DashboardActivity) getActivity();

        closeImage = (ImageView) rootView.findViewById(R.id.imgClose);
        startButton = (Button) rootView.findViewById(R.id.btnStart);
        infoCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox);
    }

    protected void setListeners() {
        closeImage.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    protected void applyInfoMode() {
        // The flag defaults to false, so the checkbox and the layout's button text stay as they
        // are unless the caller asks for info mode.
        boolean isInfo = getArguments().getBoolean("isinfo", false);

        if (isInfo) {
            // Hide the checkbox in info mode
            infoCheckBox.setVisibility(View.GONE);

            // Relabel the start button in info mode
            startButton.setText("Got it!");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnStart || v.getId() == R.id.imgClose) {
            // The close and start buttons clear showChallengeOnboarding before navigating.
            AppConstants.showChallengeOnboarding = false;
            Bundle extras = new Bundle();
            // getBoolean returns false when fromchallenge is absent from the arguments.
            extras.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
            activity.openScreen(56, extras);
        }
    }

    @Override
    public boolean isChecked() {

        // This repeats the button path, so leaving through isChecked also sets
        // showChallengeOnboarding to false and always returns true.
        AppConstants.showChallengeOnboarding = false;
        Bundle extras = new Bundle();
        extras.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
        activity.openScreen(56, extras);
        return true;
    }
}
