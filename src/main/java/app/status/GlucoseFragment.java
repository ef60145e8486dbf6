/*
 * Shows one stored blood glucose reading, looked up in Realm by the glucose_id argument matched
 * against the record's code field. After inflating the layout, binding views and wiring the back
 * button, loadGlucoseData fills in the date, time, before/after, meal and notes fields and sets
 * the category label from the stored level. It then counts the number up from 0 over one second.
 * The label's color is refreshed on each frame from the number currently shown, so it can pass
 * through the colors of lower ranges before it settles. The back button and isChecked both open
 * screen 27.
 */
package app.status;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.realm.Realm;

import app.data.Booking;
import app.util.Checkable;
import app.util.AppUtils;
import app.util.DateUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class GlucoseFragment extends Fragment implements View.OnClickListener, Checkable {

    private View view;
    private DashboardActivity activity;
    private ImageView backButton;
    private TextView levelText, dateText, timeText, glucoseText, beforeAfterText, mealText, notesText;
    private Booking glucoseModel;
    private Realm realm;

    /**
     * Opens screen 27, the same target as the back button, and reports true.
     */
    @Override
    public boolean isChecked() {
        activity.openScreen(27, null);
        return true;
    }

    protected void setListeners() {
        backButton.setOnClickListener(this);
    }

    protected void bindViews() {
        // The activity is cached here for the color lookups in updateGlucoseColor, so this has to
        // run before the animation starts.
        activity = (DashboardActivity) getActivity();
        backButton = view.findViewById(R.id.imgBack);
        levelText = view.findViewById(R.id.txtLevel);
        glucoseText = view.findViewById(R.id.txtGlucose);
        beforeAfterText = view.findViewById(R.id.txtBeforeAfter);
        mealText = view.findViewById(R.id.txtMeal);
        notesText = view.findViewById(R.id.txtNotes);
        dateText = view.findViewById(R.id.txtDate);
        timeText = view.findViewById(R.id.txtTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout._1fragment_status_details_glucose, container, false);
        bindViews();
        setListeners();
        loadGlucoseData();
        return view;
    }

    protected void loadGlucoseData() {
        realm = Realm.getDefaultInstance();
        // getArguments must carry glucose_id. findFirst returns null when no record matches, and
        // the getter calls below would then throw.
        glucoseModel = realm.where(Booking.class).equalTo("code", getArguments().getString("glucose_id")).findFirst();
        String time = "After";
        // isPaid picks the before/after text: true shows Before, false keeps After.
        if (glucoseModel.isPaid()) {
            time = "Before";
        }
        dateText.setText(DateUtils.formatLongDate(glucoseModel.getCheckOutAt()));
        timeText.setText(DateUtils.formatTime(glucoseModel.getCheckOutAt()));
        beforeAfterText.setText(time);
        mealText.setText(" " + glucoseModel.getGuestName());
        notesText.setText(AppUtils.decryptWithKey("remarks", glucoseModel.getNote()));
        // The category text is fixed once here from the stored value, and only its color changes
        // during the animation. For example, 100 falls in 72 to 119 and shows Normal Glucose.
        int bloodSugarLevel = glucoseModel.getRooms();
        if (bloodSugarLevel <= 50) {
            levelText.setText("Dangerously Low Glucose");
        } else if (bloodSugarLevel >= 51 && bloodSugarLevel <= 71) {
            levelText.setText("Low Glucose");
        } else if (bloodSugarLevel >= 72 && bloodSugarLevel <= 119) {
            levelText.setText("Normal Glucose");
        } else if (bloodSugarLevel >= 120 && bloodSugarLevel <= 214) {
            levelText.setText("Borderline Glucose");
        } else if (bloodSugarLevel >= 215 && bloodSugarLevel <= 314) {
            levelText.setText("High Glucose");
        } else if (bloodSugarLevel >= 215) {
            levelText.setText("Dangerously High Glucose");
        }

        ValueAnimator ldlAnimator = new ValueAnimator();
        // Runs for 1000 ms; each frame writes the value into glucoseText before updateGlucoseColor
        // reads it back.
        ldlAnimator.setObjectValues(0, bloodSugarLevel);
        ldlAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                glucoseText.setText(String.valueOf(animation.getAnimatedValue()));
                updateGlucoseColor();
            }
        });
        ldlAnimator.setDuration(1000);
        ldlAnimator.start();

    }

    /**
     * Parses the number currently in glucoseText, so it relies on the update listener having just
     * written an integer string there. For a stored level of 250, the color follows the rising
     * count through the lower bands and ends on meterOrange.
     */
    private void updateGlucoseColor() {
        int bloodSugarLevel = Integer.parseInt(glucoseText.getText().toString());
        if (bloodSugarLevel < 50) {
            levelText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.meterRed));
        } else if (bloodSugarLevel >= 51 && bloodSugarLevel <= 71) {
            levelText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.meterLightGreen));
        } else if (bloodSugarLevel >= 72 && bloodSugarLevel <= 119) {
            levelText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.meterGreen));
        } else if (bloodSugarLevel >= 120 && bloodSugarLevel <= 214) {
            levelText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.meterYellow));
        } else if (bloodSugarLevel >= 215 && bloodSugarLevel <= 314) {
            levelText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.meterOrange));
        } else if (bloodSugarLevel >= 215) {
            levelText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.meterRed));
        }
    }

    @Override
    public void onClick(View v) {
        // Back returns to screen 27, the same as isChecked.
        if (v.getId() == R.id.imgBack) {
            activity.openScreen(27, null);
        }
    }
}
