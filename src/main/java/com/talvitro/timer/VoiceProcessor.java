/*
 * Turns the result of a speech-recognition activity into a new timer setting. processVoice takes
 * the recognizer's candidate strings, scores them with extractBestCandidate, and runs the best one
 * through separate extractors for hours, minutes, seconds, the half-hour phrase and the start
 * word. Each extractor reads its regex or keyword from the localized strings in Platform.tr, so
 * what gets recognized depends on the active translation. A non-zero time is pushed into
 * TimerApplication.clock and saved. A start request sets startOnResume. When nothing is
 * understood, a failure toast is shown. Recognizer error codes are only logged.
 */
package com.talvitro.timer;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.talvitro.utils.AppStrings;
import com.talvitro.utils.Platform;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoiceProcessor {

    /*
      Convert the voice command given by the user to a command

    */
    public static void processVoice(int resultCode, Intent data) {
        // Only RESULT_OK carries candidate strings; every other recognizer code falls to the
        // branches below, which log and change nothing.
        if (resultCode == Activity.RESULT_OK) {

            // The strings the recognizer thought it could have heard
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // An empty candidate list leaves the timer untouched and shows no toast.
            if(!matches.isEmpty()) {

                // Log all recognized speech
                for(String recognized : matches) {
                    Platform.log.d("Recognized: " + recognized);
                }

                // All extractors below read this one chosen string, so hours, minutes and seconds
                // never come from different candidates.
                String detected = VoiceProcessor.extractBestCandidate(matches);
                Platform.log.d("Best candidate is: " + detected);

                // Each extractor returns 0 when nothing matches, so 0 means "not said" in the
                // checks further down.
                int hours = extractHours(detected);
                int minutes = extractMinutes(detected);
                int seconds = extractSeconds(detected);
                int half = extractHalfAnHour(detected);
                boolean start = extractStart(detected);

                // The half-hour phrase adds 30 to whatever minutes were found, e.g. hours 1,
                // minutes 0, half 30 gives 1:30:00.
                minutes += half;

                // The current setting is replaced only when at least one unit is positive, so a
                // bare start command keeps the previous time.
                if(hours > 0 || minutes > 0 || seconds > 0) {
                    TimerApplication.clock.clockEngine.setTime(hours, minutes, seconds);
                    // Handles are moved after setTime so the dial shows the value just set.
                    TimerApplication.clock.moveHandles();
                    // Saved now: the result arrives while the app is away, and resume reloads the file.
                    TimerApplication.settings.save();

                    Platform.analytics.sendEvent("user_action", "speech_success", detected, null);
                }

                // Starting is independent of the time: "start" alone starts whatever time was
                // already set.
                if(start) {
                    // Automatically start the timer on resume now
                    TimerApplication.clock.clockEngine.startOnResume = true;
                }
                else {
                    // Did not understand our intentions at all... show something!
                    if(hours == 0 && minutes == 0 && seconds == 0) {
                        Platform.analytics.sendEvent("user_action", "speech_failure", detected, null);
                        Platform.utils.showToast(Platform.tr.getString(AppStrings.LogicalId.speech_failed));
                    }
                }
            }
        }
        else if(resultCode == RecognizerIntent.RESULT_AUDIO_ERROR) {
            Platform.log.e("Recognizer: Audio Error");
        }
        else if(resultCode == RecognizerIntent.RESULT_CLIENT_ERROR) {
            Platform.log.e("Recognizer: Client Error");
        }
        else if(resultCode == RecognizerIntent.RESULT_NETWORK_ERROR) {
            Platform.log.e("Recognizer: Network Error");
        }
        else if(resultCode == RecognizerIntent.RESULT_NO_MATCH) {
            Platform.log.e("Recognizer: No Match");
        }
        else if(resultCode == RecognizerIntent.RESULT_SERVER_ERROR) {
            Platform.log.e("Recognizer: Server Error");
        }
    }

    /**
     * Scores each candidate: one point if it contains any digit, plus one point for each localized
     * minimal-match word (hour, minute, second, start) it contains. For example, a later candidate
     * with a digit and the minute word scores 2 and beats an earlier candidate scoring 0. Callers
     * must pass a non-empty list.
     */
    static private String extractBestCandidate(ArrayList<String> speechCandidates) {
        int[] points = new int[speechCandidates.size()];

        // Add points for each minimal matchs
        for(int i = 0; i < speechCandidates.size(); ++i) {
            // Lowercased so the contains tests ignore case; the match words are used as stored, so
            // they only hit if they are lowercase too.
            String context = speechCandidates.get(i).toLowerCase();

            // Digit detection
            if(context.matches(".*\\d.*")) {
                points[i] += 1;
            }
            // Minimal matchs
            if(context.contains(Platform.tr.getString(AppStrings.LogicalId.speech_minimal_match_hour))) {
                points[i] += 1;
            }
            if(context.contains(Platform.tr.getString(AppStrings.LogicalId.speech_minimal_match_minute))) {
                points[i] += 1;
            }
            if(context.contains(Platform.tr.getString(AppStrings.LogicalId.speech_minimal_match_second))) {
                points[i] += 1;
            }
            if(context.contains(Platform.tr.getString(AppStrings.LogicalId.speech_minimal_match_start))) {
                points[i] += 1;
            }
        }

        // Find best candidate
        int bestIndex = 0;
        // The comparison is strict, so ties keep the earlier candidate in the recognizer's order,
        // and when every score is 0 the first candidate wins.
        for(int i = 0; i < points.length; ++i) {
            if(points[i] > points[bestIndex]) {
                bestIndex = i;
            }
        }

        return speechCandidates.get(bestIndex);
    }


    /*
        Extract a requested half hour (in minutes) from the vocal command
     */
    static private int extractHalfAnHour(String context) {

        // The pattern is compiled from the translation on every call. CASE_INSENSITIVE removes the
        // need to lowercase, and DOTALL lets "." cross line breaks. Any match anywhere yields
        // exactly 30.
        Pattern pattern = Pattern.compile(Platform.tr.getString(AppStrings.LogicalId.speech_pattern_half_hour),
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(context);

        int minutes = 0;
        if(matcher.find()) {
            Platform.log.d("(Half an hour)");
            minutes = 30;
        }

        return minutes;
    }

    /*
    Extract the start request from the vocal command
    */
    static private boolean extractStart(String context) {
        // This is a plain substring test on lowercased text, not a regex. It uses
        // speech_pattern_start, while the scoring above uses speech_minimal_match_start.
        boolean start =  context.toLowerCase().contains(Platform.tr.getString(AppStrings.LogicalId.speech_pattern_start));
        if(start)
            Platform.log.d("(start)");
        return start;
    }

    /*
        Extract the requested minutes from the vocal command
     */
    static private int extractMinutes(String context) {

        // The locale is tested by substring on the translated speech_locale. The French and German
        // spelled-out "one" cases return 1 before the regex, since such a word would not parse as
        // an integer from group 1.
        if(Platform.tr.getString(AppStrings.LogicalId.speech_locale).contains("fr-FR")) {
            if(context.toLowerCase().contains("une minut")) {
                Platform.log.d("French one minute");
                return 1;
            }
        }
        else if(Platform.tr.getString(AppStrings.LogicalId.speech_locale).contains("de-DE")) {
            if(context.toLowerCase().contains("eine min")) {
                Platform.log.d("German one minute");
                return 1;
            }
        }

        // The code reads three groups from this pattern. Group 1 is parsed as the count; groups 2
        // and 3 are only logged.
        Pattern pattern = Pattern.compile(Platform.tr.getString(AppStrings.LogicalId.speech_pattern_minutes),
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(context);

        int minutes = 0;
        if(matcher.find())
        {
            // If group 1 is not a numeral, parsing fails silently and minutes stays 0. For
            // example, "5 minutes" gives 5, while a spelled-out number gives 0 and can reach the
            // zh-ZH fallback below.
            try {
                minutes = Integer.parseInt(matcher.group(1));
            }
            catch(NumberFormatException e) {
            }

            String ws1 = matcher.group(2);

            String word1 = matcher.group(3);

            Platform.log.d("(" + minutes + ")" + "(" + ws1.toString() + ")" + "(" + word1.toString() + ")\n");
        }

        // This fallback runs only when nothing was parsed. It sets 1 when the literal character
        // and the minute match word both appear anywhere in the text, not necessarily next to each
        // other.
        if(minutes == 0 && Platform.tr.getString(AppStrings.LogicalId.speech_locale).contains("zh-ZH")) {
            Platform.log.d("Chinese special minutes recognition");
            if(context.contains("一") && context.contains(Platform.tr.getString(AppStrings.LogicalId.speech_minimal_match_minute))) {
                Platform.log.d("Chinese one minute");
                minutes = 1;
            }
        }

        return minutes;
    }

    /*
        Extract the requested hours from the vocal command
     */
    static private int extractHours(String context) {

        // These shortcuts mirror extractMinutes: a spelled-out French or German "one hour" returns
        // 1 without consulting the regex.
        if(Platform.tr.getString(AppStrings.LogicalId.speech_locale).contains("fr-FR")) {
            Platform.log.d("French special hours recognition");
            if(context.toLowerCase().contains("une heur")) {
                Platform.log.d("French one hour");
                return 1;
            }
        }
        else if(Platform.tr.getString(AppStrings.LogicalId.speech_locale).contains("de-DE")) {
            if(context.toLowerCase().contains("eine stund")) {
                Platform.log.d("German one hour");
                return 1;
            }
        }

        // The same three-group layout as the minutes pattern; group 1 is the count.
        Pattern pattern = Pattern.compile(Platform.tr.getString(AppStrings.LogicalId.speech_pattern_hours),
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(context);

        int hours = 0;
        if(matcher.find())
        {
            // An unparsable group 1 leaves hours at 0 rather than failing the command.
            try {
                hours = Integer.parseInt(matcher.group(1));
            }
            catch(NumberFormatException e) {
            }

            String ws1 = matcher.group(2);

            String word1 = matcher.group(3);

            Platform.log.d("(" + hours + ")" + "(" + ws1.toString() + ")" + "(" + word1.toString() + ")\n");
        }

        // Sets 1 only when both the literal character and the hour match word occur somewhere in
        // the text.
        if(hours == 0 && Platform.tr.getString(AppStrings.LogicalId.speech_locale).contains("zh-ZH")) {
            Platform.log.d("Chinese special hours recognition");
            if(context.contains("一") && context.contains(Platform.tr.getString(AppStrings.LogicalId.speech_minimal_match_hour))) {
                Platform.log.d("Chinese one hour");
                hours = 1;
            }
        }

        return hours;
    }

    /*
        Extract the requested seconds from the vocal command
     */
    static private int extractSeconds(String context) {

        // Unlike hours and minutes, seconds have no French or German spelled-out shortcut; only
        // the regex and the zh-ZH fallback apply.
        Pattern pattern = Pattern.compile(Platform.tr.getString(AppStrings.LogicalId.speech_pattern_seconds),
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(context);

        int seconds = 0;
        if(matcher.find())
        {
            // For example, "30 seconds" gives 30; a non-numeric group 1 leaves 0.
            try {
                seconds = Integer.parseInt(matcher.group(1));
            }
            catch(NumberFormatException e) {
            }

            String ws1 = matcher.group(2);

            String word1 = matcher.group(3);

            Platform.log.d("(" + seconds + ")" + "(" + ws1.toString() + ")" + "(" + word1.toString() + ")\n");
        }

        // This fallback uses the second match word, so it is independent of the hour and minute
        // fallbacks on the same text.
        if(seconds == 0
                && Platform.tr.getString(AppStrings.LogicalId.speech_locale).contains("zh-ZH")) {
            Platform.log.d("Chinese special seconds recognition");
            if(context.contains("一") && context.contains(Platform.tr.getString(AppStrings.LogicalId.speech_minimal_match_second))) {
                Platform.log.d("Chinese one second");
                seconds = 1;
            }
        }

        return seconds;
    }
}
