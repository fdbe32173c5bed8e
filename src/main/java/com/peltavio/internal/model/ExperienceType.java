/*
 * Maps experience kinds to their type strings and back.
 */
package com.peltavio.internal.model;

public enum ExperienceType {

    Automatic("AUTO"), Login("LOGIN"), RecoverPassword("RECOVERPW"), NewUser("NEWUSER");

    ExperienceType(String typeString) {
        this.typeString = typeString;
    }

    private String typeString;

    /**
     * Case-insensitive linear search over the constants. "login" and "LOGIN" both return Login,
     * while null or an unknown string returns null rather than throwing.
     */
    public static ExperienceType fromString(String typeString) {
        if (typeString != null) {
            for (ExperienceType experienceType : ExperienceType.values()) {
                if (typeString.equalsIgnoreCase(experienceType.typeString)) {
                    return experienceType;
                }
            }
        }
        return null;
    }

    public String getTypeString() {
        return typeString;
    }
}
