package com.talvitro.utils;

/**
 * Interface for log support
 */
public interface LogBackend {
    /**
     * Log a debug message
     * @param message The message to log.
     */
    public abstract void d(String message);

    /**
     * Log an error message
     * @param message The message to log.
     */
    public abstract void e(String message);

    /**
     * Log an exception as an error
     * @param exception The exception to log.
     */
    public abstract void e(Exception exception);

    /**
     * Log a warning
     * @param message The message to log.
     */
    public abstract void w(String message);
}
