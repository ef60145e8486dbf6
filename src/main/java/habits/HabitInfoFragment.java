package habits;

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
 * Intro screen for habits (screen 77). Close and start clear the intro flag and go back to the
 * habits list (screen 64), passing on the incoming "fromchallenge" flag.
 */
public class HabitInfoFragment extends Fragment implements View.OnClickListener, Checkable {
    private DashboardActivity activity;
    private View rootView;

    private ImageView closeImage;
    private Button startButton;
    private CheckBox infoCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._2fragment_habits_onboarding, viewGroup, false);
        bindViews();
        setListeners();
        applyInfoMode();

        return rootView;
    }

    protected void bindViews() {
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
        // Opened from the info icon: no checkbox, and the button reads "Got it!"
        if (getArguments().getBoolean("isinfo", false)) {
            infoCheckBox.setVisibility(View.GONE);
            startButton.setText("Got it!");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnStart || v.getId() == R.id.imgClose) {
            openHabits();
        }
    }

    /**
     * Does the same as the close and start buttons, and always returns true.
     */
    @Override
    public boolean isChecked() {
        openHabits();
        return true;
    }

    private void openHabits() {
        AppConstants.showHabitsOnboarding = false;
        Bundle extras = new Bundle();
        extras.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
        activity.openScreen(64, extras);
    }
}
