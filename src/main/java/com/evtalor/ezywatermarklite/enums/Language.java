package com.evtalor.ezywatermarklite.enums;

/**
 * The app's languages; Settings stores the name() and falls back to ENGLISH.
 */
public enum Language {
    CHINESE_SIMPLIFIED,
    CHINESE_TRADITIONAL,
    DUTCH,
    ENGLISH,
    FRENCH,
    GERMAN,
    ITALIAN,
    JAPANESE,
    KOREAN,
    PORTUGUESE,
    SPANISH
}
