/*
 * Displays a library screen with two tabs: a list of health tips from an RSS feed, and a
 * scrollable set of site buttons that each open WellnessWebActivity. After binding views and
 * listeners, onCreateView takes one of the two branches described in the class comment. The feed
 * branch runs FetchFeedTask, which downloads and parses the feed on a background thread into
 * feedItems and, on success, attaches a HealthTipsAdapter to the list. parseFeed pulls title,
 * link, description, pubDate, permalink and a media:content image URL out of item elements. The
 * back button and isChecked both go to screen 55 or 60, depending on the boolean fromchallenge
 * argument.
 */
package app.dashboard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConstants;
import app.health.ui2.HealthTipsAdapter;
import logging.Logger;
import model.FeedItem;
import androidx.core.content.ContextCompat;
import app.util.Checkable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.xmlpull.v1.XmlPullParser;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.webactivity.WellnessWebActivity;

/**
 * Library screen with a feed topic list, a scroll view of site buttons and an info button. On
 * creation it either opens screen 79, while AppConstants.showLibraryOnboarding is set, or fetches the feed.
 */
public class LibraryDashboardFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    private DashboardActivity activity;

    private ImageView backButton, infoButton, yogaApprovedButton, yogaLifestyleButton, yogaJournalButton, chalkboardButton,
            pinoyFitnessButton, nihButton, myFitnessPalButton, mindBodyGreenButton,
            mantraWellnessButton, kidsHealthButton, healthBeginsButton, cleanEatingButton;
    /**
     * Holds the site buttons; the all-topics tab shows it and the popular tab hides it.
     */
    private ScrollView topicsScrollView;
    private RecyclerView topicsList;
    private TextView popularTopicsText, allTopicsText;

    /**
     * Assigned on the background thread in doInBackground and read in onPostExecute on the main
     * thread; it stays null until a fetch succeeds.
     */
    private List<FeedItem> feedItems;
    private LinearLayoutManager layoutManager;
    private HealthTipsAdapter feedAdapter;

    @Override
    public boolean isChecked() {
        // A missing fromchallenge reads as false, so the default destination is screen 60; this
        // matches the back button.
        if (getArguments().getBoolean("fromchallenge")) {
            activity.openScreen(55, null);
        } else {
            activity.openScreen(60, null);
        }
        return true;
    }

    /**
     * Hands the title and address to WellnessWebActivity as the extras websitetitle and
     * websitelink; activity must already be set by bindViews.
     */
    protected void openWebsite(String title, String link) {
        Intent intent = new Intent(activity, WellnessWebActivity.class);
        intent.putExtra("websitetitle", title);
        intent.putExtra("websitelink", link);
        startActivity(intent);

    }

    protected void setupListeners() {
        backButton.setOnClickListener(this);
        yogaApprovedButton.setOnClickListener(this);
        yogaLifestyleButton.setOnClickListener(this);
        yogaJournalButton.setOnClickListener(this);
        chalkboardButton.setOnClickListener(this);
        pinoyFitnessButton.setOnClickListener(this);
        nihButton.setOnClickListener(this);
        myFitnessPalButton.setOnClickListener(this);
        mindBodyGreenButton.setOnClickListener(this);
        mantraWellnessButton.setOnClickListener(this);
        kidsHealthButton.setOnClickListener(this);
        healthBeginsButton.setOnClickListener(this);
        cleanEatingButton.setOnClickListener(this);
        popularTopicsText.setOnClickListener(this);
        allTopicsText.setOnClickListener(this);
        infoButton.setOnClickListener(this);
    }

    protected void bindViews() {
        activity = (DashboardActivity) getActivity();
        backButton = rootView.findViewById(R.id.imgBack);
        infoButton = rootView.findViewById(R.id.imgInfo);
        topicsScrollView = rootView.findViewById(R.id.scrollView);
        topicsList = rootView.findViewById(R.id.recyclerView);
        popularTopicsText = rootView.findViewById(R.id.txtPopularTopics);
        allTopicsText = rootView.findViewById(R.id.txtAllTopics);


        yogaApprovedButton = rootView.findViewById(R.id.imgYogaApproved);
        yogaLifestyleButton = rootView.findViewById(R.id.imgYogaLifestyle);
        yogaJournalButton = rootView.findViewById(R.id.imgYogaJounal);
        chalkboardButton = rootView.findViewById(R.id.imgTheChalkboard);
        pinoyFitnessButton = rootView.findViewById(R.id.imgPinoyFitness);
        nihButton = rootView.findViewById(R.id.imgNIH);
        myFitnessPalButton = rootView.findViewById(R.id.imgMyFitnessPal);
        mindBodyGreenButton = rootView.findViewById(R.id.imgMindBodyGreen);
        mantraWellnessButton = rootView.findViewById(R.id.imgMantraWellness);
        kidsHealthButton = rootView.findViewById(R.id.imgKidsHealth);
        healthBeginsButton = rootView.findViewById(R.id.imgHealthBegins);
        cleanEatingButton = rootView.findViewById(R.id.imgCleanEating);

    }


    @Override
    public void onClick(View view) {

        // Each site button maps to a fixed title and address passed to openWebsite, the two topic
        // labels switch tabs, and the info button opens screen 79.
        switch (view.getId()) {
            case R.id.imgBack:
                if (getArguments().getBoolean("fromchallenge")) {
                    activity.openScreen(55, null);
                } else {
                    activity.openScreen(60, null);
                }
                break;

            case R.id.imgYogaApproved:
                Logger.logEvent("print", "click");
                openWebsite("YOGIAPPROVED", "https://www.yogiapproved.com/");
                break;
            case R.id.imgYogaLifestyle:
                openWebsite("YOGALIFESTYLES", "https://yogalifestyles.com/");
                break;
            case R.id.imgYogaJounal:
                openWebsite("YOGAJOURNAL", "https://www.yogajournal.com/");
                break;
            case R.id.imgTheChalkboard:
                openWebsite("THECHALKBOARDMAG", "https://thechalkboardmag.com/");
                break;
            case R.id.imgPinoyFitness:
                openWebsite("PINOYFITNESS", "https://www.pinoyfitness.com/");
                break;
            case R.id.imgNIH:
                openWebsite("NIH", "https://www.nih.gov");
                break;
            case R.id.imgMyFitnessPal:
                openWebsite("MYFITNESSPAL", "https://blog.myfitnesspal.com/");
                break;
            case R.id.imgMindBodyGreen:
                openWebsite("MINDBODYGREEN", "https://www.mindbodygreen.com/");
                break;
            case R.id.imgMantraWellness:
                openWebsite("MANTRAMAG", "https://www.mantramag.com/");
                break;
            case R.id.imgKidsHealth:
                openWebsite("KIDSHEALTH", "https://kidshealth.org/");
                break;
            case R.id.imgHealthBegins:
                openWebsite("HEALTHBEGINSWITHHER", "http://healthbeginswithher.com.ph/");
                break;
            case R.id.imgCleanEating:
                openWebsite("CLEANEATINGMAG", "https://www.cleaneatingmag.com/");
                break;
            case R.id.txtPopularTopics:
                // The selected label turns dark gray at 18 sp and the other turns gray at 14 sp.
                // The popular tab shows the fetched list and hides the site buttons' scroll view;
                // the all-topics case below does the reverse.
                popularTopicsText.setTextColor(ContextCompat.getColor(activity, R.color._1dark_gray));
                allTopicsText.setTextColor(ContextCompat.getColor(activity, R.color._1gray));
                popularTopicsText.setTextSize(18f);
                allTopicsText.setTextSize(14f);
                topicsList.setVisibility(View.VISIBLE);
                topicsScrollView.setVisibility(View.GONE);
                break;
            case R.id.txtAllTopics:
                popularTopicsText.setTextColor(ContextCompat.getColor(activity, R.color._1gray));
                allTopicsText.setTextColor(ContextCompat.getColor(activity, R.color._1dark_gray));
                popularTopicsText.setTextSize(14f);
                allTopicsText.setTextSize(18f);
                topicsScrollView.setVisibility(View.VISIBLE);
                topicsList.setVisibility(View.GONE);
                break;
            case R.id.imgInfo:
                Bundle bundle = new Bundle();
                // Setting isinfo to true, unlike the onboarding branch in onCreateView, makes
                // OnboardingFragment.applyInfoMode hide its checkbox and relabel its button.
                // fromchallenge is passed along so the way back is kept.
                bundle.putBoolean("isinfo", true);
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                activity.openScreen(79, bundle);
                break;

        }
    }


    @NonNull
    @NotNull
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._2fragment_library_dashboard, container, false);
        // bindViews must come before the showLibraryOnboarding check, because that branch calls through
        // activity.
        bindViews();
        setupListeners();
        // While showLibraryOnboarding is set, the feed is not loaded at all.
        if (AppConstants.showLibraryOnboarding) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isinfo", false);
            bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
            activity.openScreen(79, bundle);
        } else {
            loadFeed();
        }
        return rootView;
    }

    /**
     * Runs one download and parse per execute call. onPreExecute and onPostExecute run on the main
     * thread and touch views, while doInBackground does only the network work and parsing.
     */
    private class FetchFeedTask extends AsyncTask<Void, Void, Boolean> {

        private String feedUrl;

        @Override
        protected void onPreExecute() {
            activity.showLoadingMessage();
            feedUrl = "https://rssfeeds.webmd.com/rss/rss.aspx?RSSSource=RSS_PUBLIC";
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if (!feedUrl.startsWith("http://") && !feedUrl.startsWith("https://")) {
                    feedUrl = "http://" + feedUrl;
                }
                URL url = new URL(feedUrl);
                // try-with-resources closes the stream once parsing ends or an exception leaves
                // the block. parseFeed catches its own errors, so a malformed feed still returns
                // true with whatever entries were read before the failure; only I/O errors reach
                // the catch below.
                try (InputStream inputStream = url.openConnection().getInputStream()) {
                    feedItems = parseFeed(inputStream);
                }
                return true;
            } catch (IOException e) {
                Logger.log("INFO", "Fetch RSS Feeds error: ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // On failure the list is left as it was, without an adapter; hideLoading below runs
            // either way.
            if (success) {
                // A fresh layout manager and adapter are built over feedItems each time a fetch
                // succeeds.
                layoutManager = new LinearLayoutManager(activity);
                feedAdapter = new HealthTipsAdapter(feedItems, activity);
                topicsList.setAdapter(feedAdapter);
                topicsList.setHasFixedSize(true);
                topicsList.setLayoutManager(layoutManager);
                topicsList.setAdapter(feedAdapter);
            }
            activity.hideLoading();
        }
    }

    private void loadFeed() {
        activity.showLoadingMessage();
        new FetchFeedTask().execute();
    }

    /**
     * Walks the parser event by event, collecting the current entry's fields in local variables.
     * It emits a FeedItem as soon as title, link, description, imageUrl and pubDate are all
     * non-null; permalink is optional and may be null. Errors are logged and the entries collected
     * so far are returned, so the result is never null but may be empty.
     */
    private List<FeedItem> parseFeed(InputStream inputStream) {

        String title = null;
        String permalink = null;
        String link = null;
        String description = null;
        String imageUrl = null;
        String pubDate = null;
        boolean isItem = false;
        List<FeedItem> items = new ArrayList<>();
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            // With namespace processing off, prefixed names arrive whole, which is why the image
            // is matched by the literal name media:content.
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(inputStream, null);

            // Moves to the root element so the loop starts inside the document.
            xmlPullParser.nextTag();
            while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
                int eventType = xmlPullParser.getEventType();

                String name = xmlPullParser.getName();
                // Text events and other events without a name are skipped here.
                if (name == null) {
                    continue;
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (name.equalsIgnoreCase("item")) {
                        isItem = false;
                    }
                    continue;
                }

                if (eventType == XmlPullParser.START_TAG) {
                    // imageUrl is taken from the url attribute of any media:content element,
                    // whether or not it is inside an item.
                    if (name.equalsIgnoreCase("media:content")) {
                        imageUrl = xmlPullParser.getAttributeValue(null, "url");
                    }
                    if (name.equalsIgnoreCase("item")) {
                        isItem = true;
                        continue;
                    }
                }

                String result = "";
                // Reads the element's text and moves to its end tag, so that end tag is consumed
                // here and not by the END_TAG branch above. If the next event is not text, result
                // stays empty and that event is consumed as well.
                if (xmlPullParser.next() == XmlPullParser.TEXT) {
                    result = xmlPullParser.getText();
                    xmlPullParser.nextTag();
                }

                // Channel-level title, link and description are ignored, because isItem is false
                // outside item elements.
                if (isItem) {
                    if (name.equalsIgnoreCase("title")) {
                        title = result;
                    } else if (name.equalsIgnoreCase("link")) {
                        link = result;
                    } else if (name.equalsIgnoreCase("description")) {
                        description = result;
                    } else if (name.equalsIgnoreCase("pubDate")) {
                        pubDate = result;
                    } else if (name.equalsIgnoreCase("permalink")) {
                        permalink = result;
                    }
                }

                // Example: an item with title, link, description, media:content and pubDate in
                // that order is emitted when pubDate is read. isItem then drops to false, so a
                // permalink later in that same item is not kept. Fields are reset only here, not
                // at the item's end tag, so an item missing one of the five lets its values carry
                // over into the next item.
                if (title != null && link != null && description != null &&
                        imageUrl != null && pubDate != null) {
                    if (isItem) {
                        FeedItem item = new FeedItem();
                        item.setTitle(title);
                        item.setLink(link);
                        item.setDescription(description);
                        item.setImageUrl(imageUrl);
                        item.setPubDate(pubDate);
                        item.setPermalink(permalink);
                        items.add(item);
                    }

                    // Start collecting the next entry from scratch
                    title = null;
                    permalink = null;
                    link = null;
                    description = null;
                    imageUrl = null;
                    pubDate = null;
                    isItem = false;
                }
            }
        } catch (final Exception e) {
            Logger.log("INFO", "Parse Feed error: " + e.toString());
        }
        return items;
    }
}
