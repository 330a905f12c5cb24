/*
 * An unchecked exception that carries an integer code beside its message; the constructor sets the
 * code once, as a public final field.
 */
package com.tapsdk.tapad.exceptions;

/**
 * The SDK's error: a code from {@link com.tapsdk.tapad.constants.ErrorCodeEnum} and a message.
 * Unchecked, so a render that declares nothing can throw it.
 */
public class AdException extends RuntimeException {

    public final int code;

    public AdException(int code, String message) {
        super(message);
        this.code = code;
    }
}
