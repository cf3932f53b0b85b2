package com.fenreria.sdk;

/**
 * Error codes raised by the image codec.
 */
public enum ErrorCode {
    UNKNOWN(0, "unknown error"),
    FILE_NOT_FOUND(1, "file not found"),
    OPEN_ERROR(2, "open error");

    private final int code;
    private final String description;

    ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Any code that is not listed maps to UNKNOWN.
     */
    public static ErrorCode fromCode(int code) {
        // Codes must stay unique. The first match in declaration order wins, and a later duplicate
        // is never returned.
        for (ErrorCode v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return UNKNOWN;
    }

    public String describe() {
        return description;
    }
}
