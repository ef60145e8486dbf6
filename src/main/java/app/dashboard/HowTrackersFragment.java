/*
 * Shows a layout with a back button, and returns to screen 53 either on back or through isChecked.
 * Both paths pass along the same seven argument values the fragment received. bindViews and
 * setupListeners run in onCreateView after inflation, so activity and backButton are set only once
 * the view exists.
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

import app.util.Checkable;

import org.jetbrains.annotations.NotNull;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class HowTrackersFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    private DashboardActivity activity;
    private ImageView backButton;

    protected void setupListeners() {
        // Only the back button gets a listener, and onClick handles only the imgBack case.
        backButton.setOnClickListener(this);
    }

    protected void bindViews() {
        activity = (DashboardActivity) getActivity();
        backButton = rootView.findViewById(R.id.imgBack);
    }

    @Override
    public boolean isChecked() {
        // Copies each value by its type. Absent keys come through as Bundle defaults, so a missing
        // teamcode or participants becomes 0, a missing boolean becomes false and a missing string
        // becomes null. getArguments() must be set.
        Bundle bundle = new Bundle();
        bundle.putString("selectedchallenge", getArguments().getString("selectedchallenge"));
        bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
        bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
        bundle.putBoolean("fromleaderboards", getArguments().getBoolean("fromleaderboards"));
        bundle.putInt("teamcode", getArguments().getInt("teamcode"));
        bundle.putString("teamname", getArguments().getString("teamname"));
        bundle.putInt("participants", getArguments().getInt("participants"));
        activity.openScreen(53, bundle);
        return true;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.imgBack:
                // Builds the same bundle as isChecked, so the back button and isChecked return to
                // screen 53 with identical arguments.
                Bundle bundle = new Bundle();
                bundle.putString("selectedchallenge", getArguments().getString("selectedchallenge"));
                bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                bundle.putBoolean("fromleaderboards", getArguments().getBoolean("fromleaderboards"));
                bundle.putInt("teamcode", getArguments().getInt("teamcode"));
                bundle.putString("teamname", getArguments().getString("teamname"));
                bundle.putInt("participants", getArguments().getInt("participants"));
                activity.openScreen(53, bundle);
                break;

        }

    }

    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // rootView must be assigned before bindViews looks up imgBack in it.
        rootView = inflater.inflate(R.layout.fragment_how_trackers_work, container, false);
        bindViews();
        setupListeners();
        return rootView;

    }
}
