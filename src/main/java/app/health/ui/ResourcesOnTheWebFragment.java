/*
 * Shows a set of tappable images, each of which opens an outside wellness website inside the app.
 * onCreateView inflates the layout, initViews finds the back image and the twelve site images, and
 * setListeners registers this fragment as the click listener for all of them. onClick maps the
 * tapped view's id to a title and an address and hands both to openWebsite, which starts
 * WellnessWebActivity. The back image and isChecked both go to screen 36.
 */
package app.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.util.Checkable;
import logging.Logger;

import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.webactivity.WellnessWebActivity;

public class ResourcesOnTheWebFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;

    private DashboardActivity activity;
    private ImageView backButton;
    private ImageView yogaApprovedImage;
    private ImageView yogaLifestyleImage;
    private ImageView yogaJournalImage;
    private ImageView theChalkboardImage;
    private ImageView pinoyFitnessImage;
    private ImageView nihImage;
    private ImageView myFitnessPalImage;
    private ImageView mindBodyGreenImage;
    private ImageView mantraWellnessImage;
    private ImageView kidsHealthImage;
    private ImageView healthBeginsImage;
    private ImageView cleanEatingImage;


    /**
     * Puts the title under websitetitle and the address under websitelink, then starts
     * WellnessWebActivity. activity must already have been set by initViews.
     */
    protected void openWebsite(String websiteTitle, String link) {
        Intent i = new Intent(activity, WellnessWebActivity.class);
        i.putExtra("websitetitle", websiteTitle);
        i.putExtra("websitelink", link);
        startActivity(i);
    }


    /**
     * Sends the back action to screen 36 and reports it as handled.
     */
    @Override
    public boolean isChecked() {
        activity.openScreen(36, null);
        return true;
    }


    /**
     * Every view routes to the single onClick below. A new site image needs a field, a lookup in
     * initViews, a registration here and a case in onClick.
     */
    protected void setListeners() {
        backButton.setOnClickListener(this);
        yogaApprovedImage.setOnClickListener(this);
        yogaLifestyleImage.setOnClickListener(this);
        yogaJournalImage.setOnClickListener(this);
        theChalkboardImage.setOnClickListener(this);
        pinoyFitnessImage.setOnClickListener(this);
        nihImage.setOnClickListener(this);
        myFitnessPalImage.setOnClickListener(this);
        mindBodyGreenImage.setOnClickListener(this);
        mantraWellnessImage.setOnClickListener(this);
        kidsHealthImage.setOnClickListener(this);
        healthBeginsImage.setOnClickListener(this);
        cleanEatingImage.setOnClickListener(this);
    }


    /**
     * Each lookup needs its id in this layout; an id that isn't found leaves the field null, and
     * setListeners then throws on it.
     */
    protected void initViews() {
        activity = (DashboardActivity) getActivity();
        backButton = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgBack);
        yogaApprovedImage = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgYogaApproved);
        yogaLifestyleImage = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgYogaLifestyle);
        yogaJournalImage = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgYogaJounal);
        theChalkboardImage = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgTheChalkboard);
        pinoyFitnessImage = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgPinoyFitness);
        nihImage = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgNIH);
        myFitnessPalImage = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgMyFitnessPal);
        mindBodyGreenImage = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgMindBodyGreen);
        mantraWellnessImage = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgMantraWellness);
        kidsHealthImage = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgKidsHealth);
        healthBeginsImage = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgHealthBegins);
        cleanEatingImage = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgCleanEating);
    }

    @Override
    public void onClick(View view) {
        // Each site case passes an upper-case title string and the site's address to openWebsite.
        // An id that matches no case does nothing.
        switch (view.getId()) {
            case ph.com.caldevio.generalimobilekit.R.id.imgBack:
                activity.openScreen(36, null);
                break;

            case ph.com.caldevio.generalimobilekit.R.id.imgYogaApproved:
                // Logs a plain marker before this one site is opened; no other case logs.
                Logger.log("print", "click");
                openWebsite("YOGIAPPROVED", "https://www.yogiapproved.com/");
                break;

            case ph.com.caldevio.generalimobilekit.R.id.imgYogaLifestyle:
                openWebsite("YOGALIFESTYLES", "https://yogalifestyles.com/");
                break;

            case ph.com.caldevio.generalimobilekit.R.id.imgYogaJounal:
                openWebsite("YOGAJOURNAL", "https://www.yogajournal.com/");
                break;

            case ph.com.caldevio.generalimobilekit.R.id.imgTheChalkboard:
                openWebsite("THECHALKBOARDMAG", "https://thechalkboardmag.com/");
                break;

            case ph.com.caldevio.generalimobilekit.R.id.imgPinoyFitness:
                openWebsite("PINOYFITNESS", "https://www.pinoyfitness.com/");
                break;

            case ph.com.caldevio.generalimobilekit.R.id.imgNIH:
                openWebsite("NIH", "https://www.nih.gov");
                break;

            case ph.com.caldevio.generalimobilekit.R.id.imgMyFitnessPal:
                openWebsite("MYFITNESSPAL", "https://blog.myfitnesspal.com/");
                break;

            case ph.com.caldevio.generalimobilekit.R.id.imgMindBodyGreen:
                openWebsite("MINDBODYGREEN", "https://www.mindbodygreen.com/");
                break;

            case ph.com.caldevio.generalimobilekit.R.id.imgMantraWellness:
                openWebsite("MANTRAMAG", "https://www.mantramag.com/");
                break;

            case ph.com.caldevio.generalimobilekit.R.id.imgKidsHealth:
                openWebsite("KIDSHEALTH", "https://kidshealth.org/");
                break;

            case ph.com.caldevio.generalimobilekit.R.id.imgHealthBegins:
                // This is the only site opened over plain http.
                openWebsite("HEALTHBEGINSWITHHER", "http://healthbeginswithher.com.ph/");
                break;

            case ph.com.caldevio.generalimobilekit.R.id.imgCleanEating:
                openWebsite("CLEANEATINGMAG", "https://www.cleaneatingmag.com/");
                break;

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews and setListeners both depend on this root view, so they run after it, in that
        // order.
        rootView = inflater.inflate(ph.com.caldevio.generalimobilekit.R.layout._1fragment_resources_on_the_web, container, false);
        initViews();
        setListeners();
        return rootView;
    }

}
