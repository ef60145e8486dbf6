package model;

import java.util.Date;

import app.data.Task;

/**
 * One audio clip of a visit, read from its Task row: the audio code is the code, the subject the
 * notes, the length shown ("01:23") the owner, the file path the title, a content Uri (used when
 * the path is empty) the subtitle, and the date recorded the due date.
 */
public class AudioItem {

    private final String audioCode;
    private final String subject;
    private final String length;
    private final String filePath;
    private final String uri;
    private final Date date;

    public AudioItem(Task task) {
        this.audioCode = task.getCode();
        this.subject = task.getNotes();
        this.length = task.getOwner();
        this.filePath = task.getTitle();
        this.uri = task.getSubtitle();
        this.date = task.getDueDate();
    }

    public String getAudioCode() {
        return audioCode;
    }

    public String getSubject() {
        return subject;
    }

    public String getLength() {
        return length;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUri() {
        return uri;
    }

    public Date getDate() {
        return date;
    }
}
