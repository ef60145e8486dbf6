package app.logqueue;

import org.slf4j.helpers.e_2;

/**
 * Mutable holder filled one setter at a time by QueueingLogger. Nothing is validated, so message,
 * arguments and throwable may be null. The arguments array is kept as passed, not copied.
 */
public class LogEvent implements LoggingEvent {
    e_2 logger;
    String loggerName;
    Level level;
    long timestamp;
    String message;
    Throwable throwable;
    Object[] arguments;
    String threadName;

    public e_2 getLogger() {
        return logger;
    }

    public void setArguments(Object[] arguments) {
        this.arguments = arguments;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setLogger(e_2 logger) {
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
}
