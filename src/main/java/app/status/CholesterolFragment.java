/*
 * Shows one stored cholesterol reading, looked up in Realm by the cholesterol_id argument matched
 * against the record's name field. onCreateView inflates the layout, binds views, wires the back
 * button and then loads the record. getScore, getWeight and getLimit supply the LDL, HDL and
 * triglyceride values, and each one counts up from 0 on screen over one second. Every animation
 * frame also refreshes the summary label and its color. The back button and isChecked both open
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

import app.data.Contact;
import app.util.Checkable;
import app.util.AppUtils;
import app.util.DateUtils;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class CholesterolFragment extends Fragment implements View.OnClickListener, Checkable {

    private View view;
    private DashboardActivity activity;
    private ImageView backButton;
    private TextView levelText, dateText, timeText, ldlText, hdlText, triglycerideText, beforeAfterText, mealText, notesText;
    /**
     * Set by loadCholesterolData and read on every animation frame by updateCholesterolLevel.
     */
    private Contact cholesterolModel;
    /**
     * Default Realm instance opened in loadCholesterolData; the record read from it is a managed
     * object tied to this instance.
     */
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
        // The activity is cached here for the color lookups in updateCholesterolLevel, so this has
        // to run before any animation starts.
        activity = (DashboardActivity) getActivity();
        backButton = view.findViewById(R.id.imgBack);
        levelText = view.findViewById(R.id.txtLevel);
        ldlText = view.findViewById(R.id.txtLDL);
        hdlText = view.findViewById(R.id.txtHDL);
        triglycerideText = view.findViewById(R.id.txtTG);
        beforeAfterText = view.findViewById(R.id.txtBeforeAfter);
        mealText = view.findViewById(R.id.txtMeal);
        notesText = view.findViewById(R.id.txtNotes);
        dateText = view.findViewById(R.id.txtDate);
        timeText = view.findViewById(R.id.txtTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout._1fragment_status_details_cholesterol, container, false);
        // Order matters: bindViews sets the views and activity that setListeners and
        // loadCholesterolData then use.
        bindViews();
        setListeners();
        loadCholesterolData();
        return view;
    }

    protected void loadCholesterolData() {
        realm = Realm.getDefaultInstance();
        // getArguments must carry cholesterol_id. findFirst returns null when no record matches,
        // and the getter calls below would then throw.
        cholesterolModel = realm.where(Contact.class).equalTo("name", getArguments().getString("cholesterol_id")).findFirst();
        int ldlLevel = cholesterolModel.getScore();
        int hdlLevel = cholesterolModel.getWeight();
        int triglycerideLevel = cholesterolModel.getLimit();
        dateText.setText(DateUtils.formatLongDate(cholesterolModel.getCreatedAt()));
        timeText.setText(DateUtils.formatTime(cholesterolModel.getCreatedAt()));
        notesText.setText(AppUtils.decryptWithKey("remarks", cholesterolModel.getLabel()));

        ValueAnimator ldlAnimator = new ValueAnimator();
        // Each animator counts from 0 to its stored value over 1000 ms, and all three run at the
        // same time.
        ldlAnimator.setObjectValues(0, ldlLevel);
        ldlAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ldlText.setText(String.valueOf(animation.getAnimatedValue()));
                // The label is recomputed on every frame from the stored values, not from the
                // animated text, so it shows the final category from the first frame onward.
                updateCholesterolLevel();
            }
        });
        ldlAnimator.setDuration(1000);
        ldlAnimator.start();

        // Animate HDL value
        ValueAnimator hdlAnimator = new ValueAnimator();
        hdlAnimator.setObjectValues(0, hdlLevel);
        hdlAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                hdlText.setText(String.valueOf(animation.getAnimatedValue()));
                updateCholesterolLevel();
            }
        });
        hdlAnimator.setDuration(1000);
        hdlAnimator.start();

        // Animate triglyceride value
        ValueAnimator tgAnimator = new ValueAnimator();
        tgAnimator.setObjectValues(0, triglycerideLevel);
        tgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                triglycerideText.setText(String.valueOf(animation.getAnimatedValue()));
                updateCholesterolLevel();
            }
        });
        tgAnimator.setDuration(1000);
        tgAnimator.start();
    }

    /**
     * Adds LDL, HDL and one fifth of the triglycerides using integer division, then picks a band.
     * For example, LDL 120, HDL 50 and triglycerides 150 give 120 + 50 + 30 = 200, which is
     * Borderline High; with triglycerides at 149 the share is 29, the total is 199, and the band
     * is Normal.
     */
    private void updateCholesterolLevel() {
        int ldlLevel = cholesterolModel.getScore();
        int hdlLevel = cholesterolModel.getWeight();
        int triglycerideLevel = cholesterolModel.getLimit();
        int totalLevel = ldlLevel + hdlLevel + (triglycerideLevel/5);
        // The bands are below 200, 200 to 239, and 240 and above, so every total matches exactly
        // one.
        if (totalLevel < 200) {
            levelText.setText("Normal Cholesterol");
            levelText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.meterGreen));
        } else if (totalLevel >= 200 && totalLevel <= 239) {
            levelText.setText("Borderline High Cholesterol");
            levelText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.meterYellow));
        } else if (totalLevel >= 240) {
            levelText.setText("High Cholesterol");
            levelText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.meterRed));
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            activity.openScreen(27, null);
        }
    }
}
