/*
 * Reads every localized string the app uses, by logical id, from Android resources once at
 * construction into a map, so getString is a plain lookup with no Context access. translate walks
 * all AppStrings.LogicalId values and sends each through a switch to the R.string resource of the
 * same name. Callers such as the speech code read their locale tag, match words and regex patterns
 * through getString, so those resource values directly control what voice commands are recognized.
 */
package com.talvitro.utils;

import android.content.Context;

import com.talvitro.timer.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Android-specific translation (localization) backend
 * @see TranslationBackend
 */
public class AndroidTranslation implements TranslationBackend {

    /**
     * This map is filled once by translate and only read afterwards.
     */
    private Map<AppStrings.LogicalId, String> dictionary;
    private Context mContext =  null;

    public AndroidTranslation(Context context) {
        super();

        // The context is assigned before translate runs, because translate resolves every string
        // through mContext.
        mContext = context;

        translate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getString(AppStrings.LogicalId id) {
        // An id that the switch sends to default has no entry, so the lookup returns null for it.
        return dictionary.get(id);
    }

    /**
     * Prepare the string dictionary
     */
    private void translate() {

        // The map is sized to the number of ids and rebuilt from scratch, replacing any earlier
        // map.
        dictionary = new HashMap<AppStrings.LogicalId, String>(AppStrings.LogicalId.values().length);
        // Iterating values means every enum constant passes through the switch; a constant without
        // a case is left out of the map.
        for(AppStrings.LogicalId id : AppStrings.LogicalId.values()) {
            switch(id) {
                // General
                case locale:
                    // Context.getString resolves against the configuration in effect when this
                    // instance is built, and the result is cached. A later language change is not
                    // picked up until a new instance is created.
                    dictionary.put(id, mContext.getString(R.string.locale));
                    break;
                case app_name:
                    dictionary.put(id, mContext.getString(R.string.app_name));
                    break;
                case app_version:
                    dictionary.put(id, mContext.getString(R.string.app_version));
                    break;
                // UI
                case start:
                    dictionary.put(id, mContext.getString(R.string.start));
                    break;
                case pause:
                    dictionary.put(id, mContext.getString(R.string.pause));
                    break;
                case reset:
                    dictionary.put(id, mContext.getString(R.string.reset));
                    break;
                case tab_timer:
                    dictionary.put(id, mContext.getString(R.string.tab_timer));
                    break;
                case tab_countdown:
                    dictionary.put(id, mContext.getString(R.string.tab_countdown));
                    break;
                // Information
                case info_title:
                    dictionary.put(id, mContext.getString(R.string.info_title));
                    break;
                case info_subtitle:
                    dictionary.put(id, mContext.getString(R.string.info_subtitle));
                    break;
                case info_exit:
                    dictionary.put(id, mContext.getString(R.string.info_exit));
                    break;
                case info_copyright:
                    dictionary.put(id, mContext.getString(R.string.info_copyright));
                    break;
                case info_version_format:
                    dictionary.put(id, mContext.getString(R.string.info_version_format));
                    break;
                case info_promo1:
                    dictionary.put(id, mContext.getString(R.string.info_promo1));
                    break;
                case info_promo2:
                    dictionary.put(id, mContext.getString(R.string.info_promo2));
                    break;
                case info_promo3:
                    dictionary.put(id, mContext.getString(R.string.info_promo3));
                    break;
                case info_cross_promo:
                    dictionary.put(id, mContext.getString(R.string.info_cross_promo));
                    break;
                case info_thanks:
                    dictionary.put(id, mContext.getString(R.string.info_thanks));
                    break;
                // Countdown complete
                case countdown_complete:
                    dictionary.put(id, mContext.getString(R.string.countdown_complete));
                    break;
                case alarm_select:
                    dictionary.put(id, mContext.getString(R.string.alarm_select));
                    break;
                // Speech
                case speech_prompt:
                    dictionary.put(id, mContext.getString(R.string.speech_prompt));
                    break;
                case speech_failed:
                    dictionary.put(id, mContext.getString(R.string.speech_failed));
                    break;
                // The speech code substring-tests this value for "fr-FR", "de-DE" and "zh-ZH" to
                // choose its language-specific shortcuts.
                case speech_locale:
                    dictionary.put(id, mContext.getString(R.string.speech_locale));
                    break;
                // The match words are tested with contains against lowercased candidates, so their
                // resource values need to be lowercase to count.
                case speech_minimal_match_hour:
                    dictionary.put(id, mContext.getString(R.string.speech_minimal_match_hour));
                    break;
                case speech_minimal_match_minute:
                    dictionary.put(id, mContext.getString(R.string.speech_minimal_match_minute));
                    break;
                case speech_minimal_match_second:
                    dictionary.put(id, mContext.getString(R.string.speech_minimal_match_second));
                    break;
                case speech_minimal_match_start:
                    dictionary.put(id, mContext.getString(R.string.speech_minimal_match_start));
                    break;
                // The pattern strings are compiled as regular expressions. For hours, minutes and
                // seconds, the code reads the count from group 1 and logs groups 2 and 3, so every
                // translation must keep that group layout.
                case speech_pattern_hours:
                    dictionary.put(id, mContext.getString(R.string.speech_pattern_hours));
                    break;
                case speech_pattern_half_hour:
                    dictionary.put(id, mContext.getString(R.string.speech_pattern_half_hour));
                    break;
                case speech_pattern_minutes:
                    dictionary.put(id, mContext.getString(R.string.speech_pattern_minutes));
                    break;
                case speech_pattern_seconds:
                    dictionary.put(id, mContext.getString(R.string.speech_pattern_seconds));
                    break;
                // Unlike the other speech_pattern entries, this one is used as a literal substring
                // against lowercased text, not as a regex.
                case speech_pattern_start:
                    dictionary.put(id, mContext.getString(R.string.speech_pattern_start));
                    break;

                // Notifications
                case notification_title:
                    dictionary.put(id, mContext.getString(R.string.notification_title));
                    break;
                case notification_hours_format:
                    dictionary.put(id, mContext.getString(R.string.notification_hours_format));
                    break;
                case notification_one_hour:
                    dictionary.put(id, mContext.getString(R.string.notification_one_hour));
                    break;
                case notification_minutes_format:
                    dictionary.put(id, mContext.getString(R.string.notification_minutes_format));
                    break;
                case notification_one_minute:
                    dictionary.put(id, mContext.getString(R.string.notification_one_minute));
                    break;
                case notification_seconds:
                    dictionary.put(id, mContext.getString(R.string.notification_seconds));
                    break;
                // Ids without a case fall here and are left out of the map.
                default:
                    break;
            }
        }
    }
}
