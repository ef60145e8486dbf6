// Part of the local stand-in for the app's backend; see LocalServer. It also stands in for the two outside services
// of the wellness tips, which can't be reached here: the health tips RSS feed and the MedlinePlus Connect look-up by
// ICD code. The app asks this server for them when the "app.outside.url" setting points here (AppConfig.outside):
// each under its host name as the first path segment.
package server;

import static server.Router.Auth.OPEN;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** The health tips feed (RSS of the "healthtips" seed rows, with their images) and the topic pages of an ICD code ("icdtopics"). */
public final class TipsHandler implements Handler {
    private final Backend b;

    TipsHandler(Backend b) {
        this.b = b;
    }

    @Override
    public void register(Router r) {
        r.get("rssfeeds.webmd.com/rss/rss.aspx", OPEN, this::feed);
        r.get("healthtips/{id}/image", OPEN, req -> Reply.file("image/png",
                Base64.getDecoder().decode(b.store.find("healthtips", "id", req.q("id")).optString("image"))));
        r.get("connect.medlineplus.gov/service", OPEN, this::topics);
    }

    /** RSS 2.0 with a media:content image per item; pubDate (a seed day offset from today) in the form the app's list reads. */
    private Reply feed(Req r) {
        SimpleDateFormat date = new SimpleDateFormat("EEE, MMM dd yyyy HH:mm:ss", Locale.US);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Health tips</title>");
        for (JSONObject t : b.store.table("healthtips")) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, t.optInt("day"));
            x.append("<item><title>").append(esc(t.optString("title"))).append("</title><link>").append(esc(t.optString("link")))
                    .append("</link><description>").append(esc(t.optString("description"))).append("</description><media:content url=\"")
                    .append(b.root()).append("healthtips/").append(t.optInt("id")).append("/image\" medium=\"image\"/><pubDate>")
                    .append(date.format(day.getTime())).append("</pubDate></item>");
        }
        return Reply.file("application/rss+xml; charset=utf-8", x.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The look-up's JSON: feed.entry, one per topic page of the code sent (mainSearchCriteria.v.c), none for an unknown code. */
    private Reply topics(Req r) {
        JSONArray entries = new JSONArray();
        for (JSONObject t : b.store.where("icdtopics", "icdcode", r.q("mainSearchCriteria.v.c"))) {
            entries.put(Json.obj("title", Json.obj("_value", t.optString("title")),
                    "link", new JSONArray().put(Json.obj("href", t.optString("url"), "rel", "alternate"))));
        }
        return Reply.json(Json.obj("feed", Json.obj("entry", entries)));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
