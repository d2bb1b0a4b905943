package com.talvitro.utils;

/**
 * Holds the platform services that the shared timer code reaches statically. MainActivity.onCreate
 * assigns every field before the application is built.
 */
public class Platform {

    public enum Target {
        Android
    }

    public static Target target;
    public static LogBackend log;
    public static AndroidUtils utils;
    public static AnalyticsBackend analytics;
    public static TranslationBackend tr;
}
