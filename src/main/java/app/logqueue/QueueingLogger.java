package app.logqueue;

import java.util.Queue;

import org.slf4j.helpers.e_2;

/**
 * Records each logging call as a LogEvent on the supplied queue instead of writing it out. The
 * wrapped logger is only stored on the event and is never called here.
 */
public class QueueingLogger implements of.b_2 {
    e_2 logger;
    String name;
    Queue<LogEvent> events;

    public QueueingLogger(e_2 logger, Queue<LogEvent> events) {
        this.logger = logger;
        this.name = logger.getName();
        this.events = events;
    }


    private void log(Level level, String msg, Object[] args, Throwable t) {
        enqueueEvent(level, null, msg, args, t);
    }

    private void enqueueEvent(final Level level, final of.d_2 marker, final String msg, final Object[] args, final Throwable ex) {
        LogEvent event = new LogEvent();

        event.setTimestamp(System.currentTimeMillis());
        event.setLevel(level);
        event.setLogger(logger);
        event.setLoggerName(name);
        event.setMessage(msg);
        event.setArguments(args);
        event.setThrowable(ex);
        event.setThreadName(Thread.currentThread().getName());

        // The queue comes from the caller, so whether concurrent threads can log safely depends on
        // that Queue implementation. Timestamp and thread name are captured now, so events drained
        // later keep their original values.
        events.add(event);
    }



    @Override
    public void b(String s, Object... objects) {
        log(Level.DEBUG, s, objects, null);
    }

    @Override
    public void c(String s, Object o, Object o1) {
        log(Level.DEBUG, s, new Object[]{o, o1}, null);
    }

    /**
     * d, f and g queue at TRACE; b, c, e and h queue at DEBUG. Marker is always null from this
     * class.
     */
    @Override
    public void d(String s, Object o) {
        log(Level.TRACE, s, new Object[]{o}, null);
    }

    @Override
    public void e(final String msg, final Throwable t) {
        log(Level.DEBUG, msg, null, t);
    }

    @Override
    public void f(String s, Object o, Object o1) {
        log(Level.TRACE, s, new Object[]{o, o1}, null);
    }

    @Override
    public void g(String s) {
        log(Level.TRACE, s, null, null);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void h(String s, Object o) {
        log(Level.DEBUG, s, new Object[]{o}, null);
    }

    @Override
    public boolean a() {
        // Always reports enabled, so callers never skip a call. No level filtering happens before
        // an event is queued.
        return true;
    }
}
