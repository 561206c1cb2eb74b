/*
 * Stand-in for the host integration framework, which no registry serves.
 */
package com.wellato.mobilefabric.temenos;

import java.util.logging.Level;

/**
 * The host's logger, handed on to java.util.logging. Messages take {} placeholders, filled in
 * order from the arguments; a Throwable argument is logged with its stack trace as well.
 */
public final class Logger {

    /**
     * The tag of the adapter's own log lines.
     */
    public static final String T = "RAML";

    private final java.util.logging.Logger logger;

    private Logger(java.util.logging.Logger logger) {
        this.logger = logger;
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(java.util.logging.Logger.getLogger(type.getName()));
    }

    /**
     * The level is chosen by the log method called; D(), I() and E() keep the host's call form and
     * return this logger.
     */
    public Logger D() {
        return this;
    }

    public Logger I() {
        return this;
    }

    public Logger E() {
        return this;
    }

    public void debugLog(String tag, String message, Object... args) {
        log(Level.FINE, tag, message, args);
    }

    public void infoLog(String tag, String message, Object... args) {
        log(Level.INFO, tag, message, args);
    }

    public void errorLog(String tag, String message, Object... args) {
        log(Level.SEVERE, tag, message, args);
    }

    private void log(Level level, String tag, String message, Object... args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        StringBuilder text = new StringBuilder("[").append(tag).append("] ");
        Throwable thrown = null;
        int start = 0;
        int argument = 0;
        for (int at = message.indexOf("{}"); at >= 0 && argument < args.length; at = message.indexOf("{}", start)) {
            text.append(message, start, at).append(args[argument]);
            if (args[argument] instanceof Throwable) {
                thrown = (Throwable) args[argument];
            }
            argument++;
            start = at + 2;
        }
        text.append(message.substring(start));
        logger.logp(level, logger.getName(), null, text.toString(), thrown);
    }
}
