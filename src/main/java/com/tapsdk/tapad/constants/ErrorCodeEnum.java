/*
 * Error codes the SDK reports; each constant carries a fixed integer, and getCode returns it
 * unchanged.
 */
package com.tapsdk.tapad.constants;

/**
 * Error codes the SDK reports; the name is the message.
 */
public enum ErrorCodeEnum {
    /** The activity that should show the ad is gone, finishing or destroyed. */
    COMMON_INVALID_CONTAINER_ERROR(1001);

    private final int code;

    ErrorCodeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
