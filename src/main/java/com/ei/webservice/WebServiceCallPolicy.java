package com.ei.webservice;

/**
 * Flags telling how a main web service call is handled by the screen that starts it.
 */
public final class WebServiceCallPolicy {

    /**
     * Bit flags combined with |, one bit each; DEFAULT = 1 | 2 | 32 = 35.
     */
    public static final int HANDLE_LOADING = 1;
    public static final int HANDLE_ERRORS = 2;
    public static final int DO_BACK_ON_ERROR = 4;
    public static final int IGNORE_RELOAD_VIEW = 8;
    public static final int BLOCK_UI = 32;
    // loading dialog + error dialog + UI blocked
    public static final int DEFAULT = HANDLE_LOADING | HANDLE_ERRORS | BLOCK_UI;

    private WebServiceCallPolicy() {
    }

    public static boolean handleLoading(int flags) {
        // True when this bit is set, whatever the other bits, e.g. handleLoading(DEFAULT) is true.
        return (flags & HANDLE_LOADING) != 0;
    }

    public static boolean handleErrors(int flags) {
        return (flags & HANDLE_ERRORS) != 0;
    }

    public static boolean doBackOnError(int flags) {
        return (flags & DO_BACK_ON_ERROR) != 0;
    }

    public static boolean ignoreReloadView(int flags) {
        return (flags & IGNORE_RELOAD_VIEW) != 0;
    }

    public static boolean blockUI(int flags) {
        return (flags & BLOCK_UI) != 0;
    }
}
