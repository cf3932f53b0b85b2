/*
 * An IOException carrying an ErrorCode resolved from an integer, whose message joins that code's
 * description with an optional detail text.
 */
package com.fenreria.sdk;

import androidx.annotation.NonNull;

import java.io.IOException;

public class CodecException extends IOException {
    private final String detailMessage;
    /**
     * The error code this exception was created with.
     **/
    @NonNull
    public final ErrorCode code;

    CodecException(int err, String msg) {
        code = ErrorCode.fromCode(err);
        detailMessage = msg;
    }

    @Override
    public String getMessage() {
        // With no detail the description stands alone; otherwise the result reads like
        // "<description>: open error".
        if (detailMessage == null) {
            return code.describe();
        }
        return code.describe() + ": " + detailMessage;
    }
}
