package com.talvitro.utils;

/**
 * Interface for translation (localization) support
 */
public interface TranslationBackend {
    /**
     * Get the translated string
     * @param id The logical id of the string.
     * @return The string in the current language.
     */
    public abstract String getString(AppStrings.LogicalId id);
}
