/*
 * Lets the user pick a wellness goal, and returns to the screen the user came from based on the
 * int argument "fromchallenge". onCreateView inflates the layout, then bindViews caches the
 * activity and the three image buttons, and setupListeners sends their clicks to onClick. Choosing
 * habits or challenges stores the goal in the static AppConstants.wellnessGoal and in UserPrefs,
 * then opens the matching screen; isChecked picks its destination from fromchallenge the same way
 * the back button does.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.config.AppConstants;
import app.util.Checkable;
import app.util.UserPrefs;

import org.jetbrains.annotations.NotNull;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class GoalFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    private DashboardActivity activity;

    private ImageView backButton, habitsButton, challengesButton;

    protected void setupListeners() {
        backButton.setOnClickListener(this);
        habitsButton.setOnClickListener(this);
        challengesButton.setOnClickListener(this);
    }

    protected void bindViews() {
        activity = (DashboardActivity) getActivity();
        backButton = rootView.findViewById(R.id.imgBack);
        habitsButton = rootView.findViewById(R.id.imgHabits);
        challengesButton = rootView.findViewById(R.id.imgChallenges);
    }

    @Override
    public boolean isChecked() {
        // Bundle.getInt returns 0 for a missing key, so with no fromchallenge argument this branch
        // switches to tab 1; getArguments() must not be null here. Any value other than 0, 1 or 2
        // opens nothing, yet true is still returned.
        if (getArguments().getInt("fromchallenge") == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowMoreInfo", false);
            activity.switchTab(1, false, bundle);
        } else if (getArguments().getInt("fromchallenge") == 1) {
            activity.openScreen(55, null);
        } else if (getArguments().getInt("fromchallenge") == 2) {
            activity.openScreen(60, null);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                if (getArguments().getInt("fromchallenge") == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isShowMore_Info", false);
                    activity.switchTab(1, false, bundle);
                } else if (getArguments().getInt("fromchallenge") == 1) {
                    activity.openScreen(55, null);
                } else if (getArguments().getInt("fromchallenge") == 2) {
                    activity.openScreen(60, null);
                }
                break;
            case R.id.imgHabits:
                // Goal values line up with the back routing: goal 2 opens screen 60 and goal 1
                // opens screen 55, the same screens that fromchallenge 2 and 1 lead back to.
                AppConstants.wellnessGoal = 2;
                new UserPrefs(activity).setGoal(2);
                activity.openScreen(60, null);
                break;
            case R.id.imgChallenges:
                AppConstants.wellnessGoal = 1;
                new UserPrefs(activity).setGoal(1);
                activity.openScreen(55, null);
                break;
        }
    }

    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._2fragment_goal, container, false);
        // bindViews needs rootView to be set first, and setupListeners needs the buttons that
        // bindViews assigns.
        bindViews();
        setupListeners();
        return rootView;

    }
}
