/*
 * Carries a code and a message for a failed show; toString joins them, e.g. "-1 pos1" for NO_AD.
 */
package com.xm.ark.adcore.core.bean;

/**
 * 展示失败的原因
 */
public class ErrorInfo {
    public static final int NO_AD = -1;

    private final int code;
    private final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
