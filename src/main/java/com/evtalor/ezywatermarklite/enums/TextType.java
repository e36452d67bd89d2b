/*
 * Maps each text kind to a lowercase string value, and resolves a string back to its constant
 * without regard to case.
 */
package com.evtalor.ezywatermarklite.enums;

public enum TextType {
    SIMPLE("text"),
    DATE("date");
    private final String textValue;


    TextType(String textValue) {
        this.textValue = textValue;
    }

    public String getTextValue() {
        return textValue;
    }

    public boolean isEqual(String value) {
        return getTextValue().equalsIgnoreCase(value);
    }

    /**
     * Scans constants in declaration order. For example, "DATE" yields DATE, while null or an
     * unknown string throws IllegalArgumentException.
     */
    public static TextType getByTextValue(String textValue) {
        for (TextType textType : values()) {
            if (textType.isEqual(textValue)) return textType;
        }
        throw new IllegalArgumentException("textValue \"" + textValue + "\" doesn't exist");
    }
}
