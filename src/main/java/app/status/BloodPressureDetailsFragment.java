/*
 * Shows one stored blood pressure reading and classifies it into a labelled, coloured level. When
 * its view is created, the fragment binds its views, hooks up the back button and loads the record
 * from Realm by the code passed in its arguments. It then fills in the date, time and notes and
 * animates the systolic and diastolic numbers up from zero. Every animation frame calls
 * updateLevel, which reads the record's priority field as systolic and its level field as
 * diastolic. Tapping back and calling isChecked both ask the host DashboardActivity to open the
 * same screen.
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

import app.data.Event;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.DateUtils;
import io.realm.Realm;

import androidx.core.content.ContextCompat;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

/**
 * A simple {@link Fragment} subclass.
 */
public class BloodPressureDetailsFragment extends Fragment
        implements View.OnClickListener, Checkable {

    /**
     * Inflated layout for this fragment, assigned in onCreateView before findViews looks up any
     * child views in it.
     */
    private View rootView;

    /**
     * Host activity, set in findViews; updateLevel resolves every label colour against it and the
     * back button navigates through it, so both depend on findViews having run first.
     */
    private DashboardActivity activity;

    private ImageView backButton;
    private TextView levelText, dateText, timeText, glucoseText;
    private TextView notesText;

    /**
     * Receive the animated systolic and diastolic values, rewritten on every frame of their
     * animators.
     */
    private TextView sysText, diaText;

    /**
     * Default Realm instance obtained in loadData and used to query the record shown here.
     */
    private Realm realm;

    /**
     * Record loaded in loadData; updateLevel reads its priority as systolic and its level as
     * diastolic, so it must be set before either animator starts.
     */
    private Event bloodPressure;

    /**
     * The framework recreates fragments through a public no-argument constructor, so the record id
     * comes in the arguments bundle rather than through a constructor.
     */
    public BloodPressureDetailsFragment() {
        // Required empty public constructor
    }

    // Picks the level label and its colour from the systolic and diastolic readings.
    private void updateLevel() {

        // The stored record supplies both values, not the animated text, so every call during the
        // animations gives the same label for the same record.
        int systolic = bloodPressure.getPriority();
        int diastolic = bloodPressure.getLevel();

        // The long if/else-if chain that starts here runs at most one branch, so its order
        // matters: the low-diastolic checks further down are tested before the systolic range
        // blocks that follow them. Two separate if blocks after the chain can then overwrite its
        // result. If no branch matches, levelText keeps whatever text and colour it already had.
        if (systolic <= 59) {
            if (diastolic <= 59) {
                levelText.setText("Too Low - Hypotension Blood Pressure");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
            }else if(diastolic >=60 && diastolic < 80){
                levelText.setText("Ideal Blood Pressure");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterLightGreen));
            }else if(diastolic >=80 && diastolic < 85){
                levelText.setText("Normal Blood Pressure");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterGreen));
            }else if(diastolic >=85 && diastolic < 90){
                levelText.setText("Prehypertension / High Normal");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterBrightGreen));
            }else if(diastolic >=90 && diastolic < 100){
                levelText.setText("Too High - Hypertension Stage 1");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterMidOrange));
            }else if(diastolic >=100 && diastolic < 110){
                levelText.setText("Too High - Hypertension Stage 2");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterOrange));
            }else if(diastolic >=110){
                levelText.setText("Too High - Hypertension Stage 3");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
            }
        }else if(systolic >= 60 && systolic <= 104){
            if(systolic <= 104 && (diastolic >= 60 && diastolic < 80)){
                levelText.setText("Ideal Blood Pressure");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterLightGreen));
            }else if(systolic <= 104 && (diastolic >= 80 && diastolic < 85)){
                levelText.setText("Normal Blood Pressure");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterGreen));
            }else if(systolic <= 104 && (diastolic >= 85 && diastolic < 90)){
                levelText.setText("Prehypertension / High Normal");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterBrightGreen));
            }else if(systolic <= 104 && (diastolic >= 90 && diastolic < 100)){
                levelText.setText("Too High - Hypertension Stage 1");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterMidOrange));
            }else if(systolic <= 104 && (diastolic >= 100 && diastolic < 110)){
                levelText.setText("Too High - Hypertension Stage 2");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterOrange));
            }else if(systolic <= 104 && (diastolic >= 110)){
                levelText.setText("Way Too High - Hypertension Stage 3");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
            }else if(systolic <= 104 && diastolic < 60){
                levelText.setText("Too Low - Hypotension Blood Pressure!");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
            }
        }else if(systolic <= 104 && (diastolic <= 59)){
            levelText.setText("Too Low - Hypotension Blood Pressure!");
            levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
        }else if (systolic > 104 && systolic < 120 && diastolic <= 59) {
            levelText.setText("Too Low - Hypotension Blood Pressure!");
            levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
        }else if(systolic >=120 && systolic < 131 && diastolic <= 59){
            levelText.setText("Too Low - Hypotension Blood Pressure!");
            levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
        }else if(systolic >=131 && systolic < 140 && diastolic <= 59){
            levelText.setText("Too Low - Hypotension Blood Pressure!");
            levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
        }else if(systolic > 140 && systolic < 160 && diastolic <= 59){
            levelText.setText("Too Low - Hypotension Blood Pressure!");
            levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
        }else if(systolic > 160 && systolic < 180 && diastolic <= 59){
            levelText.setText("Too Low - Hypotension Blood Pressure!");
            levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
        }else if(systolic > 180  && diastolic <= 59){
            levelText.setText("Too Low - Hypotension Blood Pressure!");
            levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
        }

        else if (systolic >= 105 && systolic <= 119) {
            if (systolic >= 105 && diastolic <= 120) {

                if (diastolic <= 59) {
                    levelText.setText("Too Low - Hypotension Blood Pressure!");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterLightGreen));
                }else if(diastolic >= 60 && diastolic <= 80){
                    levelText.setText("Ideal Blood Pressure");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterLightGreen));
                }else if(diastolic > 80 && diastolic <= 85){
                    levelText.setText("Normal Blood Pressure");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterLightGreen));
                }else if(diastolic > 85 && diastolic <= 90){
                    levelText.setText("Prehypertension / High Normal");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterBrightGreen));
                }else if(diastolic > 90 && diastolic <= 100){
                    levelText.setText("Too High - Hypertension Stage 1");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterMidOrange));
                }else if(diastolic > 100 && diastolic < 110){
                    levelText.setText("Too High - Hypertension Stage 2");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterOrange));
                }else if(diastolic >= 110){
                    levelText.setText("Way Too High - Hypertension Stage 3");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
                }
            }
        }else if(systolic >= 120 && systolic <= 130 && (diastolic >= 60 && diastolic <= 80)){
            levelText.setText("Ideal Blood Pressure");
            levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterLightGreen));
        }else if(systolic >= 130 && systolic <= 140 && (diastolic >= 60 && diastolic <= 80)){
            levelText.setText("Ideal Blood Pressure");
            levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterLightGreen));
        }else if(systolic >= 140 && systolic <= 160 && (diastolic >= 60 && diastolic <= 80)){
            levelText.setText("Ideal Blood Pressure");
            levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterLightGreen));
        }else if(systolic >= 160 && systolic <= 180 && (diastolic >= 60 && diastolic <= 80)) {
            levelText.setText("Ideal Blood Pressure");
            levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterLightGreen));
        }else if(systolic >= 180 && (diastolic >= 60 && diastolic <= 80)){
            levelText.setText("Ideal Blood Pressure");
            levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterLightGreen));
        }else if(systolic >= 104 && systolic <= 120 && (diastolic >= 60 && diastolic <= 80)) {
            levelText.setText("Ideal Blood Pressure");
            levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterLightGreen));

        }else if(systolic >= 120 && systolic <= 129){
            if (systolic >= 120 && systolic <= 130) {

                if (diastolic >= 80 && diastolic <= 85) {
                    levelText.setText("Normal Blood Pressure");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterGreen));
                }else if(diastolic > 85 && diastolic <= 90){
                    levelText.setText("Prehypertension / High Normal");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterBrightGreen));
                }
                else if(diastolic > 90 && diastolic <= 100){
                    levelText.setText("Too High - Hypertension Stage 1");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterMidOrange));

                }else if(diastolic > 100 && diastolic <= 110){
                    levelText.setText("Too High - Hypertension Stage 1");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterMidOrange));
                }else if(diastolic > 110){
                    levelText.setText("Too High - Hypertension Stage 2");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterOrange));

                }else if(diastolic >= 60 && diastolic < 80){
                    levelText.setText("Ideal Blood Pressure");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterLightGreen));

                }else if(diastolic < 59){
                    levelText.setText("Too Low - Hypotension Blood Pressure!");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
                }
            }else{
                if((diastolic >= 80 && diastolic <= 85)){
                    levelText.setText("Normal Blood Pressure");

                    if(systolic >= 130 && systolic < 140){
                        levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterGreen));
                    }else if(systolic >= 140 && systolic < 160){
                        levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterGreen));
                    }else if(systolic >= 160 && systolic < 180){
                        levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
                    }else if(systolic >= 180){
                        levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
                    }else if(systolic >= 105 && systolic < 120){
                        levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterGreen));
                    }else if(systolic <= 104){
                        levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterGreen));
                    }
                }
            }

        }else if(systolic >= 130 && systolic <= 139){
            if(diastolic >= 85 && diastolic < 90){
                levelText.setText("Prehypertension / High Normal");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterBrightGreen));

            }else if(diastolic >= 90 && diastolic < 100){
                levelText.setText("Too High - Hypertension Stage 1");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterMidOrange));

            }else if(diastolic >= 100 && diastolic < 109){
                levelText.setText("Too High - Hypertension Stage 2");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterOrange));
            }else if(diastolic >=110){
                levelText.setText("Way Too High - Hypertension Stage 3");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
            }else if(diastolic >=80 && diastolic < 84){
                levelText.setText("Normal Blood Pressure");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterGreen));

            }else if(diastolic >= 60 && diastolic < 80){
                levelText.setText("Ideal Blood Pressure");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterLightGreen));
            }
        }
        else if(diastolic >= 85 && diastolic < 90){
            levelText.setText("Prehypertension / High Normal");

            if(systolic >= 140 && systolic <= 160){
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterBrightGreen));
            }else if(systolic >= 160 && systolic <= 180){
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterGreen));

            }else if(systolic >= 180){
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterGreen));
            }else if(systolic >= 120 && systolic <= 130){
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterGreen));

            }else if(systolic >= 105 && systolic <= 120) {
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterGreen));
            }else if(systolic <= 104){
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterGreen));
            }
        }
        else if(systolic >= 140 && systolic < 160){
            if(systolic >= 140 && systolic < 160){
                if(diastolic >= 90 && diastolic < 100){
                    levelText.setText("Too High - Hypertension Stage 1");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterMidOrange));
                }else if(diastolic >= 100 && diastolic < 110){
                    levelText.setText("Too High - Hypertension Stage 2");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterOrange));
                }else if(diastolic >= 110){
                    levelText.setText("Way Too High - Hypertension Stage 3");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
                }else if(diastolic >= 85 && diastolic < 90){
                    levelText.setText("Prehypertension / High Normal");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterBrightGreen));
                }else if(diastolic >= 80 && diastolic < 85){
                    levelText.setText("Normal Blood Pressure");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterGreen));
                }else if(diastolic >= 60 && diastolic < 80){
                    levelText.setText("Ideal Blood Pressure");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterGreen));
                }else if(diastolic <= 59){
                    levelText.setText("Too Low - Hypotension Blood Pressure!");
                    levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
                }
            }
        }else if(diastolic >= 90 && diastolic < 100){
            if(systolic >= 130 && systolic < 140){
                levelText.setText("Too High - Hypertension Stage 1");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterMidOrange));

            }else if(systolic >= 120 && systolic < 130){
                levelText.setText("Too High - Hypertension Stage 1");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterMidOrange));

            }else if(systolic >= 105 && systolic < 120){
                levelText.setText("Too High - Hypertension Stage 1");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterMidOrange));
            }else  if(systolic <= 104){
                levelText.setText("Too High - Hypertension Stage 1");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterMidOrange));
            }

        }else if(systolic >= 160 && systolic < 180){
            if(diastolic >= 100 && diastolic < 110){
                levelText.setText("Too High - Hypertension Stage 2");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterOrange));

            }else if(diastolic > 110){
                levelText.setText("Way Too High - Hypertension Stage 3");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
            }
            else if(diastolic >= 90 && diastolic < 100){
                levelText.setText("Too High - Hypertension Stage 1");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterMidOrange));
            }else if(diastolic >= 80 && diastolic < 85){
                levelText.setText("Normal Blood Pressure");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterGreen));
            }else if(diastolic >= 60 && diastolic < 80){
                levelText.setText("Ideal Blood Pressure");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterLightGreen));
            }

            else if(diastolic < 60){
                levelText.setText("Too Low - Hypotension Blood Pressure!");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
            }
        }else if(diastolic >= 160 && diastolic < 180){
            if(systolic >= 180){
                levelText.setText("Too High - Hypertension Stage 2");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterOrange));

            }else if(systolic >= 140 && systolic < 160){
                levelText.setText("Too High - Hypertension Stage 2");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterOrange));

            }else if(systolic >= 130 && systolic < 140){
                levelText.setText("Too High - Hypertension Stage 2");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterOrange));

            }else if(systolic >= 120 && systolic < 130){
                levelText.setText("Too High - Hypertension Stage 2");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterOrange));

            }else if(systolic >= 105 && systolic < 120){
                levelText.setText("Too High - Hypertension Stage 2");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterOrange));
            }

        }

        else if(systolic <= 104 && diastolic >= 110){
            levelText.setText("Too High - Hypertension Stage 2");
            levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterOrange));

        }

        // A separate if that runs after the chain, so for systolic of 180 or more it replaces
        // whatever the chain set. For example, 190/115 matches nothing in the chain and is set to
        // Way Too High - Hypertension Stage 3 here.
        if(systolic >= 180) {
            if (diastolic >= 110) {
                levelText.setText("Way Too High - Hypertension Stage 3");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
            } else if (diastolic >= 100 && diastolic < 110) {
                levelText.setText("Too High - Hypertension Stage 2");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterOrange));
            } else if (diastolic >= 90 && diastolic < 100) {
                levelText.setText("Too High - Hypertension Stage 1");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterMidOrange));
            } else if (diastolic >= 80 && diastolic < 85) {
                levelText.setText("Normal Blood Pressure");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterGreen));
            } else if (diastolic >= 60 && diastolic < 80) {
                levelText.setText("Ideal Blood Pressure");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterLightGreen));
            } else if (systolic >= 180 && diastolic < 59) {
                levelText.setText("Too Low - Hypotension Blood Pressure!");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
            }
        }

        // Also independent and evaluated last, so for diastolic of 110 or more in the listed
        // systolic ranges this has the final word, forcing Stage 3 in meterRed over any earlier
        // text.
        if(diastolic >= 110){
            if(systolic >= 160 && systolic < 180){
                levelText.setText("Way Too High - Hypertension Stage 3");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
            }
            else if(systolic >= 130 && systolic < 140){
                levelText.setText("Way Too High - Hypertension Stage 3");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));

            }else if(systolic >= 120 && systolic < 130){
                levelText.setText("Way Too High - Hypertension Stage 3");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));

            }else if(systolic >= 105 && systolic < 120){
                levelText.setText("Way Too High - Hypertension Stage 3");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
            }else if(systolic <= 104){
                levelText.setText("Way Too High - Hypertension Stage 3");
                levelText.setTextColor(ContextCompat.getColor(activity, R.color.meterRed));
            }
        }
    }

    /**
     * Navigates the host to the same screen as the back button, with the same arguments, and
     * always reports true.
     */
    @Override
    public boolean isChecked() {
        activity.openScreen(27, null);
        return true;
    }

    /**
     * Only the back button is wired, and it uses this fragment as its listener, so onClick must
     * handle its id.
     */
    protected void setupListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * Needs getArguments() to hold a "bp_id" entry and a matching record to exist in Realm,
     * because the fields of the result are read right away. It also needs findViews to have run,
     * since it writes to the bound views.
     */
    protected void loadData() {
        realm = Realm.getDefaultInstance();

        // The record id is read under the key "bp_id". The query below matches it against the
        // record's code.
        String id = getArguments().getString("bp_id");
        // findFirst returns the first record whose code equals the id, or null if none matches.
        bloodPressure = realm.where(Event.class).
                equalTo("code", id).findFirst();

        // Only the end values of the two animations are read here; the level label is computed by
        // updateLevel from the record itself.
        int systole = bloodPressure.getPriority();
        int diastole = bloodPressure.getLevel();

        // Both texts come from the same start date, formatted once as a long date and once as a
        // time of day.
        dateText.setText(DateUtils.formatLongDate(bloodPressure.getStartDate()));
        timeText.setText(DateUtils.formatTime(bloodPressure.getStartDate()));

        // The stored title holds the notes in encrypted form, and they are decrypted with the key
        // "remarks" before being shown.
        String notes = AppUtils.decryptWithKey("remarks", bloodPressure.getTitle());
        notesText.setText(notes);

        //ANIMATE

        ValueAnimator valueAnimator = new ValueAnimator();
        // Animates from 0 to the stored systolic value; each update writes the animator's current
        // value into sysText as a string.
        valueAnimator.setObjectValues(0, systole);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sysText.setText(String.valueOf(animation.getAnimatedValue()));
                // Recomputes the level on every frame. Because the label depends only on the
                // stored record, every frame sets the same label as the first.
                updateLevel();
            }
        });
        // Both animators last 1000 ms and are started one after the other without waiting, so the
        // two counters run at the same time.
        valueAnimator.setDuration(1000);
        valueAnimator.start();

        // Animates from 0 to the stored diastolic value into diaText the same way, and also calls
        // updateLevel on each frame.
        ValueAnimator valueAnimator2 = new ValueAnimator();
        valueAnimator2.setObjectValues(0, diastole);
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                diaText.setText(String.valueOf(animation.getAnimatedValue()));
                updateLevel();
            }
        });
        valueAnimator2.setDuration(1000);
        valueAnimator2.start();

    }

    /**
     * The cast requires this fragment to be hosted by a DashboardActivity; any other host makes it
     * throw ClassCastException. The activity is stored here because updateLevel and the navigation
     * calls need it.
     */
    protected void findViews() {
        activity = (DashboardActivity) getActivity();

        backButton = rootView.findViewById(R.id.imgBack);
        levelText = rootView.findViewById(R.id.txtLevel);
        glucoseText = rootView.findViewById(R.id.txtGlucose);
        sysText = rootView.findViewById(R.id.txtSys);
        diaText = rootView.findViewById(R.id.txtDia);
        notesText = rootView.findViewById(R.id.txtNotes);

        dateText = rootView.findViewById(R.id.txtDate);
        timeText = rootView.findViewById(R.id.txtTime);
    }

    /**
     * Only the back button is handled; clicks from any other view with this listener are ignored.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.imgBack){
            activity.openScreen(27, null);
        }
    }

    /**
     * The layout is inflated without attaching it to the container, because the fragment manager
     * adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout._1fragment_status_details_blood_pressure
                , container, false);

        // The order is required: findViews sets activity and the view fields, setupListeners needs
        // backButton, and loadData writes to the views and starts the animators that call
        // updateLevel.
        findViews();
        setupListeners();
        loadData();

        return rootView;
    }


}
