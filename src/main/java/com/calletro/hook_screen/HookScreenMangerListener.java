package com.calletro.hook_screen;

/**
 * Callback of a hook screens run started by HookScreenManager.init.
 */
public interface HookScreenMangerListener {
    void hookManagerStarted();

    /**
     * Every hook finished successfully; the caller may go on with what the hooks guarded.
     */
    void hookManagerCompleted();

    void hookManagerFailed();
}
