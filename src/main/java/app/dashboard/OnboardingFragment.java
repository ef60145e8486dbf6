/*
 * Shows the library onboarding or info card. Closing it, by either button or through isChecked,
 * clears the static AppConstants.showLibraryOnboarding and opens screen 65 with the fromchallenge
 * flag carried through. onCreateView inflates the layout, binds views, attaches listeners and then
 * applies info mode from the arguments.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.config.AppConstants;
import app.util.Checkable;

import org.jetbrains.annotations.NotNull;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class OnboardingFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    private DashboardActivity activity;

    private ImageView closeButton;
    private Button startButton;
    private CheckBox dontShowCheckBox;

    protected void setupListeners() {
        closeButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    protected void applyInfoMode() {
        // isinfo defaults to false, so without it the card keeps its checkbox and default button
        // text. When it is true, the checkbox is hidden and the button reads "Got it!".
        if (getArguments().getBoolean("isinfo", false)) {
            dontShowCheckBox.setVisibility(View.GONE);
            startButton.setText("Got it!");
        }
    }

    protected void bindViews() {
        activity = (DashboardActivity) getActivity();
        closeButton = rootView.findViewById(R.id.imgClose);
        startButton = rootView.findViewById(R.id.btnStart);
        dontShowCheckBox = rootView.findViewById(R.id.checkBox);
    }

    /**
     * Clears AppConstants.showLibraryOnboarding before leaving, so LibraryDashboardFragment's onCreateView
     * loads its feed instead of opening screen 79. This always returns true.
     */
    @Override
    public boolean isChecked() {
        AppConstants.showLibraryOnboarding = false;
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
        activity.openScreen(65, bundle);
        return true;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnStart:
            // Both buttons fall through to one branch, so start and close behave the same way,
            // matching isChecked.
            case R.id.imgClose:
                // The flag is a static field, so every later LibraryDashboardFragment sees the
                // cleared value and loads its feed directly until something sets the flag again.
                AppConstants.showLibraryOnboarding = false;
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                activity.openScreen(65, bundle);
                break;

        }
    }

    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_library_onboarding, container, false);
        bindViews();
        setupListeners();
        // applyInfoMode must follow bindViews because it changes dontShowCheckBox and startButton.
        applyInfoMode();
        return rootView;
    }
}
