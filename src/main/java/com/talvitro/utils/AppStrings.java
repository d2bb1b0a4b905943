/*
 * Gives every string the app shows or matches to speech a constant here, grouped by where it is
 * used, and a TranslationBackend returns its text in the current language.
 */
package com.talvitro.utils;

/**
 * The strings of the application, named by logical id; a TranslationBackend serves their text.
 */
public class AppStrings {

    /**
     * Each constant name must equal an Android string resource name, because the translation test
     * looks the resource up by id.name(). Renaming a constant without renaming its resource fails
     * that lookup.
     */
    public enum LogicalId {
        // General
        locale,
        app_name,
        app_version,
        // UI
        start,
        pause,
        reset,
        tab_timer,
        tab_countdown,
        // Information
        info_title,
        info_subtitle,
        info_exit,
        info_copyright,
        info_version_format,
        info_promo1,
        info_promo2,
        info_promo3,
        info_cross_promo,
        info_thanks,
        // Countdown complete
        countdown_complete,
        alarm_select,
        // Speech
        speech_prompt,
        speech_failed,
        speech_locale,
        speech_minimal_match_hour,
        speech_minimal_match_minute,
        speech_minimal_match_second,
        speech_minimal_match_start,
        speech_pattern_hours,
        speech_pattern_half_hour,
        speech_pattern_minutes,
        speech_pattern_seconds,
        speech_pattern_start,
        // Notifications
        notification_title,
        notification_hours_format,
        notification_one_hour,
        notification_minutes_format,
        notification_one_minute,
        notification_seconds
    }
}
