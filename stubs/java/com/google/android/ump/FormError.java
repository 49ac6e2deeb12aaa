// Stand-in for Google's User Messaging Platform (UMP consent SDK): not the real library. An error
// reported by a consent request or a form.
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
