/*
 * Shows a list of health articles taken from an RSS feed, under a caption that names a span of
 * months. onCreateView finds the views, wires the back button and writes the caption, then calls
 * loadFeed, which starts RssFeedTask. The task downloads the feed on a background thread, turns it
 * into FeedItem objects through parseFeed and stores them in feedItems. onPostExecute then binds
 * them on the main thread to the RecyclerView through HealthTipsAdapter. After the fetch it hides
 * the loading message, whether the fetch succeeded or not.
 */
package app.health.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config2.AppConfig;
import app.health.ui2.HealthTipsAdapter;
import app.util.Checkable;
import logging.Logger;
import model.FeedItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

public class HealthTipsFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;

    private DashboardActivity activity;
    private ImageView backButton;
    private RecyclerView feedRecycler;
    private LinearLayoutManager layoutManager;
    private HealthTipsAdapter feedAdapter;
    private TextView dateText;

    /**
     * Written by the background task and read in onPostExecute; AsyncTask makes the write visible
     * on the main thread before onPostExecute runs.
     */
    private List<FeedItem> feedItems;


    /**
     * Shows the loading message and starts a new RssFeedTask, which fills feedItems and binds the
     * list when it finishes.
     */
    private void loadFeed() {
        activity.showLoadingMessage();
        new RssFeedTask().execute((Void) null);
    }

    /**
     * Walks the XML with a pull parser and collects one FeedItem per item element once its title,
     * link, description, image URL and publish date have all been seen. The permalink is copied if
     * present but is not required. A parse or read error is logged and the items gathered so far
     * are returned, so a broken feed gives a shorter or empty list instead of an exception.
     */
    private List<FeedItem> parseFeed(InputStream inputStream) {
        List<FeedItem> items = new ArrayList<>();

        try {
            boolean insideItem = false;
            String title = null;
            String link = null;
            String description = null;
            String imageURL = null;
            String pdate = null;
            String permalink = null;

            XmlPullParser parser = Xml.newPullParser();
            // Namespace processing is off, so a prefixed tag such as media:content keeps its full
            // name and can be matched as a plain string.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            // Moves to the root element before the loop starts.
            parser.nextTag();

            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                int eventType = parser.getEventType();

                String name = parser.getName();
                // Events without a name, such as text between tags, are skipped.
                if (name == null)
                    continue;

                // An end tag matters only when it closes an item. Clearing insideItem keeps
                // channel-level fields that follow from being taken as item fields.
                if (eventType == XmlPullParser.END_TAG) {
                    if (name.equalsIgnoreCase("item")) {
                        insideItem = false;
                    }
                    continue;
                }

                if (eventType == XmlPullParser.START_TAG) {
                    // The image URL comes from the url attribute of media:content and is stored
                    // whether or not the parser is inside an item.
                    if (name.equalsIgnoreCase("media:content")) {
                        imageURL = parser.getAttributeValue(null,"url");
                    }

                    // Opening an item only sets the flag; the loop then moves on to the next
                    // event.
                    if (name.equalsIgnoreCase("item")) {
                        insideItem = true;
                        continue;
                    }
                }

                // A start tag's text is read by advancing one event. When that event is text,
                // nextTag then moves to the element's end tag. An element without text gives an
                // empty string.
                String result = "";
                if (parser.next() == XmlPullParser.TEXT) {
                    result = parser.getText();
                    parser.nextTag();
                }

                // Fields are kept only inside an item, so the channel's own title, link and
                // description are ignored.
                if (insideItem) {
                    if (name.equalsIgnoreCase("title")) {
                        title = result;
                    } else if (name.equalsIgnoreCase("link")) {
                        link = result;
                    } else if (name.equalsIgnoreCase("description")) {
                        description = result;
                    } else if (name.equalsIgnoreCase("pubDate")) {
                        pdate = result;
                    } else if (name.equalsIgnoreCase("permalink")) {
                        permalink = result;
                    }
                }

                // Once all five required fields are set, an item is added if the parser is still
                // inside one, and every field is reset so the next item starts empty. For example,
                // an item giving title, link, description, pubDate and a media:content url
                // produces one FeedItem as soon as the last of those five arrives. Any later
                // fields in that same item are ignored, because insideItem is cleared here.
                if (title != null && link != null && description != null && imageURL != null && pdate != null) {
                    if (insideItem) {
                        FeedItem item = new FeedItem();
                        item.setTitle(title);
                        item.setLink(link);
                        item.setDescription(description);
                        item.setImageUrl(imageURL);
                        item.setPubDate(pdate);
                        item.setPermalink(permalink);

                        items.add(item);
                    }

                    title = null;
                    link = null;
                    description = null;
                    imageURL = null;
                    pdate = null;
                    permalink = null;

                    insideItem = false;
                }
            }

        } catch (Exception e) {
            Logger.info("INFO", "Parse Feed error: " + e.toString());
        }
        return items;
    }

    /**
     * Shows the previous month's name, two spaces, a dash, the current month's name and the year.
     * The year is always taken from today, not from the start month. For example, in March the
     * caption is the February name, then " - March" and the current year.
     */
    private void setDateRange() {
        // TIME FRAME: LAST 2 MONTHS
        Date date = Calendar.getInstance().getTime();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, -1);

        CharSequence startMonth = DateFormat.format("MMMM", cal.getTime());
        CharSequence endMonth = DateFormat.format("MMMM", date);
        CharSequence year = DateFormat.format("yyyy", date);

        String dateToShow = startMonth + "  - " + endMonth + " " + year;
        dateText.setText(dateToShow);
    }


    /**
     * Sends the back action to screen 36 and reports it as handled.
     */
    @Override
    public boolean isChecked() {
        activity.openScreen(36, null);
        return true;
    }


    protected void setListeners() {
        backButton.setOnClickListener(this);
    }


    /**
     * Only finds views; the RecyclerView gets its adapter and layout manager later, in
     * onPostExecute.
     */
    protected void initViews() {
        activity = (DashboardActivity) getActivity();
        backButton = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.imgBack);
        feedRecycler = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.recyclerView);
        dateText = rootView.findViewById(ph.com.caldevio.generalimobilekit.R.id.txtDate);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case ph.com.caldevio.generalimobilekit.R.id.imgBack:
                activity.openScreen(36, null);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(ph.com.caldevio.generalimobilekit.R.layout._1fragment_wellness_health_tips, container, false);
        initViews();
        setListeners();
        // The caption needs dateText, so setDateRange runs after initViews, and loadFeed starts
        // the background fetch last.
        setDateRange();
        loadFeed();
        return rootView;
    }

    /**
     * An inner class, so it shows and hides loading through the fragment's activity and writes the
     * fragment's feedItems.
     */
    private class RssFeedTask extends AsyncTask<Void, Void, Boolean> {
        private String urlLink;

        @Override
        protected void onPreExecute() {
            activity.showLoadingMessage();
            // The feed address is set here on the main thread, before doInBackground reads it.
            urlLink = AppConfig.outside("https://rssfeeds.webmd.com/rss/rss.aspx?RSSSource=RSS_PUBLIC");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                if (!urlLink.startsWith("http://") && !urlLink.startsWith("https://"))
                    urlLink = "http://" + urlLink;
                URL url = new URL(urlLink);
                // The try-with-resources block closes the stream after parsing. parseFeed catches
                // its own errors, so only connection or close failures reach the IOException
                // handler and return false.
                try (InputStream inputStream = url.openConnection().getInputStream()) {
                    feedItems = parseFeed(inputStream);
                }
                return true;
            } catch (IOException e) {
                Logger.info("INFO", "Fetch RSS Feeds error: ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // On failure the list is left without an adapter, and only the loading message is
            // cleared.
            if (success) {
                layoutManager = new LinearLayoutManager(activity);
                feedAdapter = new HealthTipsAdapter(feedItems, activity);
                feedRecycler.setAdapter(feedAdapter);
                // Tells RecyclerView that changes to the items do not change its own size.
                feedRecycler.setHasFixedSize(true);

                // use a linear layout manager
                feedRecycler.setLayoutManager(layoutManager);

                feedRecycler.setAdapter(feedAdapter);
            }
            activity.hideLoading();
        }
    }

}
