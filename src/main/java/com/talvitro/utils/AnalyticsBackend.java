package com.talvitro.utils;

/**
 * Interface for analytics support
 */
public interface AnalyticsBackend {
    /**
     * Send an event to analytics
     * @param category The category of your event.
     * @param action The action of your event.
     * @param label The label of your event.
     * @param value The value of your event, or null if it doesn't apply.
     */
    public abstract void sendEvent(String category, String action, String label, Long value);
}
