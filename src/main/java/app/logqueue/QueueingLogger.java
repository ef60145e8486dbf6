/*
 * Records logging calls as LogEvent objects in a queue supplied by the caller instead of writing
 * them anywhere. Each shown trace and debug overload funnels into handleNormalizedLoggingCall,
 * which stamps time, level, logger, name, message, arguments, throwable and thread name, then adds
 * the event. Every isXEnabled method returns true, so no call is filtered before it reaches the
 * queue.
 */
package app.logqueue;

import java.util.Queue;

import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.LegacyAbstractLogger;
import org.slf4j.helpers.SubstituteLogger;

public class QueueingLogger extends LegacyAbstractLogger {
    SubstituteLogger logger;
    String name;
    /**
     * Shared with whoever supplied it. Whether concurrent logging is safe depends on that queue's
     * implementation, and a full bounded queue makes add throw IllegalStateException.
     */
    Queue<LogEvent> events;

    public QueueingLogger(SubstituteLogger logger, Queue<LogEvent> events) {
        this.logger = logger;
        // The name is read once here and is used by getName and by every queued event.
        this.name = logger.getName();
        this.events = events;
    }


    private void log(Level level, String msg, Object[] args, Throwable t) {
        handleNormalizedLoggingCall(level, null, msg, args, t);
    }

    protected void handleNormalizedLoggingCall(final Level level, final Marker marker, final String msg, final Object[] args, final Throwable ex) {
        // A new event is built for each call. The args array is stored by reference, so later
        // changes by the caller appear in the queued event.
        LogEvent event = new LogEvent();

        event.setTimestamp(System.currentTimeMillis());
        event.setLevel(level);
        event.setLogger(logger);
        event.setLoggerName(name);
        event.setMessage(msg);
        event.setArguments(args);
        event.setThrowable(ex);
        event.setThreadName(Thread.currentThread().getName());

        events.add(event);
    }



    @Override
    public void debug(String s, Object... objects) {
        log(Level.DEBUG, s, objects, null);
    }

    @Override
    public void debug(String s, Object o, Object o1) {
        // The two objects are packed into a new array in order, so debug("a {} {}", x, y) queues
        // the arguments [x, y].
        log(Level.DEBUG, s, new Object[]{o, o1}, null);
    }

    /**
     * The trace calls queue at TRACE and the debug calls at DEBUG; the other levels go through
     * handleNormalizedLoggingCall at their own level. Marker is always null from this
     * class.
     */
    @Override
    public void trace(String s, Object o) {
        log(Level.TRACE, s, new Object[]{o}, null);
    }

    @Override
    public void debug(final String msg, final Throwable t) {
        // The throwable goes into its own field, and the argument array stays null.
        log(Level.DEBUG, msg, null, t);
    }

    @Override
    public void trace(String s, Object o, Object o1) {
        log(Level.TRACE, s, new Object[]{o, o1}, null);
    }

    @Override
    public void trace(String s) {
        log(Level.TRACE, s, null, null);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void debug(String s, Object o) {
        log(Level.DEBUG, s, new Object[]{o}, null);
    }

    @Override
    public boolean isTraceEnabled() {
        return true;
    }

    @Override
    public boolean isDebugEnabled() {
        return true;
    }

    @Override
    public boolean isInfoEnabled() {
        return true;
    }

    @Override
    public boolean isWarnEnabled() {
        return true;
    }

    @Override
    public boolean isErrorEnabled() {
        return true;
    }

    @Override
    protected String getFullyQualifiedCallerName() {
        // Returns null, so no fully qualified caller name is supplied.
        return null;
    }
}
