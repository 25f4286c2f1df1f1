/*
 * Routes log messages, metrics and events through one replaceable handler shared by all threads.
 * Each static method reads the volatile handler field and does nothing when it is null. The
 * default handler writes messages to a java.util.logging logger and ignores metrics and events.
 * metric and event apply their own filters before anything reaches the handler.
 */
package app.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

import app.util.Log.LogHandler.LogSession;
import app.util.Log.LogHandler.MetricType;
import app.util.Log.LogHandler.Phase;

/**
 * Convenience methods for wrapping common logging operations so that log writing can be delegated to
 * {@link LogHandler} instances which can do platform-specific logging.
 */
public abstract class Log {
    /**
     * The handler is replaced through setHandler, and because the field is volatile, the static
     * methods see the latest assignment.
     */
    public static volatile LogHandler handler = new LogHandler() {

        @Override
        public void warning(String tag, String msg, Throwable t) {
            Logger.getLogger("WhisperLink").warning(formatLog(tag, msg, t));
        }

        @Override
        public void info(String tag, String msg, Throwable t) {
            Logger.getLogger("WhisperLink").info(formatLog(tag, msg, t));
        }

        @Override
        public void error(String tag, String msg, Throwable t) {
            // Errors map to SEVERE and debug messages to FINE, so debug output is hidden unless
            // the logger level is FINE or lower.
            Logger.getLogger("WhisperLink").severe(formatLog(tag, msg, t));
        }

        @Override
        public void debug(String tag, String msg, Throwable t) {
            Logger.getLogger("WhisperLink").fine(formatLog(tag, msg, t));
        }

        @Override
        public void metric(LogSession session, String name, MetricType type, double value) {
        }

        @Override
        public void event(String tagName, String handlerId, String apiName, Phase phase) {
        }

        @Override
        public LogSession currentSession() {
            // This handler does no session tracking, so Log.currentSession() returns null while it
            // is set.
            return null;
        }

        public final String formatLog(String tag, String msg, Throwable t) {
            // With a throwable, the result is 'tag - msg', a newline, then the full stack trace;
            // without one, it is just 'tag - msg'.
            if (t != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                sw.write(tag);
                sw.write(" - ");
                sw.write(msg);
                sw.write("\n");
                // The trace goes through pw into the same StringWriter, so pw must be flushed
                // before sw is read.
                t.printStackTrace(pw);
                pw.flush();
                return sw.toString();
            }
            return tag + " - " + msg;
        }
    };

    public static final Object errorPrefix = "CLIENT_TWPOCTRANSPORT_ERROR_";

    /**
     * Returns the {@link LogSession} associated with the current thread, or null if no session is
     * associated with the thread.
     */
    public static LogSession currentSession() {
        // Also returns null when no handler is set.
        if (handler != null) {
            return handler.currentSession();
        }
        return null;
    }

    public static void debug(String tag, String msg) {
        // Each two-argument method passes a null throwable, which the default handler formats as a
        // single plain line.
        debugWithError(tag, msg, null);
    }

    public static void debugWithError(String tag, String msg, Throwable t) {
        if (handler != null) {
            handler.debug(tag, msg, t);
        }
    }

    public static void error(String tag, String msg) {
        errorWithError(tag, msg, null);
    }

    public static void errorWithError(String tag, String msg, Throwable t) {
        if (handler != null) {
            handler.error(tag, msg, t);
        }
    }

    public static void info(String tag, String msg) {
        infoWithError(tag, msg, null);
    }

    public static void infoWithError(String tag, String msg, Throwable t) {
        if (handler != null) {
            handler.info(tag, msg, t);
        }
    }

    public static void metric(LogSession activeSession, String name, MetricType type, double value) {
        // Null or empty names, and names containing the fixed substring, are dropped before the
        // handler sees them; the session itself may be null.
        if (name != null && name.length() != 0 && !name.contains("amzn.reg")) {
            if (handler != null) {
                handler.metric(activeSession, name, type, value);
            }
        }
    }


    public static void event(String tag, String handlerId, String apiName, Phase phase) {
        // Events are forwarded only while enabled is true.
        if (!enabled) {
            return;
        }

        if (handler != null) {
            handler.event(tag, handlerId, apiName, phase);
        }
    }

    /**
     * Replace the current {@link LogHandler} instance and return the old instance.
     *
     * @param newHandler The handler that wants to be set. Can be null to ignore.
     * @return The handler that was replaced by this call.
     */
    public static LogHandler setHandler(LogHandler newHandler) {
        LogHandler oldHandler = handler;
        // The announcement is logged after the swap, so it goes to the new handler and is dropped
        // when newHandler is null.
        handler = newHandler;
        info("WPLOG", "New log handler set is :" + newHandler);
        return oldHandler;
    }

    public static void warning(String tag, String msg) {
        warningWithError(tag, msg, null);
    }


    public static void warningWithError(String tag, String msg, Throwable t) {
        if (handler != null) {
            handler.warning(tag, msg, t);
        }
    }

    /**
     * Only event reads this flag; message, metric and session calls ignore it.
     */
    public static volatile boolean enabled = true;
    public static volatile boolean verbose = false;

    /** The backend that can process the logs. */
    public interface LogHandler {

        public interface LogSession {
        }

        public enum MetricType {
            COUNTER, START_TIMER, STOP_TIMER, REMOVE_TIMER, ADD_TIMER, RECORD
        }

        public enum Phase {
            START("START"), END("END");
            public final String phase;

            Phase(String phase) {
                this.phase = phase;
            }

            @Override
            public String toString() {
                // Returns the upper-case label, which is the same text as the constant's name.
                return phase;
            }
        }

        public void debug(String tag, String msg, Throwable t);
        public void event(String tagName, String handlerId, String apiName, Phase phase);
        public void error(String tag, String msg, Throwable t);
        public LogSession currentSession();
        public void info(String tag, String msg, Throwable t);
        public void metric(LogSession activeSession, String name, MetricType type, double value);
        public void warning(String tag, String msg, Throwable t);

    }
}
