/*
 * Mutable record of one logging call, filled through setters by QueueingLogger and read back
 * through the slf4j LoggingEvent getters. Nothing is validated or copied: each field holds exactly
 * what its setter last received.
 */
package app.logqueue;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Marker;
import org.slf4j.event.KeyValuePair;
import org.slf4j.event.Level;
import org.slf4j.event.LoggingEvent;
import org.slf4j.helpers.SubstituteLogger;

public class LogEvent implements LoggingEvent {
    SubstituteLogger logger;
    String loggerName;
    Level level;
    /**
     * Milliseconds since the epoch; QueueingLogger sets it from System.currentTimeMillis at the
     * moment of the call.
     */
    long timestamp;
    String message;
    Throwable throwable;
    Object[] arguments;
    /**
     * Name of the thread that made the logging call, captured then rather than when the event is
     * read.
     */
    String threadName;

    public SubstituteLogger getLogger() {
        return logger;
    }

    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setLogger(SubstituteLogger logger) {
        this.logger = logger;
    }

    public void setLoggerName(String loggerName) {
        this.loggerName = loggerName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Level getLevel() {
        return level;
    }

    public String getLoggerName() {
        return loggerName;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the stored array, so changes to that array
     * show through; a null array stays null rather than becoming an empty list.
     */
    public List<Object> getArguments() {
        return arguments == null ? null : Arrays.asList(arguments);
    }

    public Object[] getArgumentArray() {
        return arguments;
    }

    /** The queueing logger records no markers. */
    public List<Marker> getMarkers() {
        return null;
    }

    /** The queueing logger records no key-value pairs. */
    public List<KeyValuePair> getKeyValuePairs() {
        return null;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public long getTimeStamp() {
        return timestamp;
    }

    public String getThreadName() {
        return threadName;
    }
}
