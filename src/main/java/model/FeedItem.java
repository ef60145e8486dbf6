package model;

/**
 * One item of an RSS health-tips feed, filled by the feed parsers.
 */
public class FeedItem {

    private String title;
    private String link;
    private String description;
    private String imageUrl;
    private String pubDate;
    private String permalink;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public void setPermalink(String permalink) {
        this.permalink = permalink;
    }
}
