package com.helpshift.support.handlers;

import android.os.Handler;
import android.os.Message;

import com.helpshift.support.storage.IMAppSessionStorage;
import com.helpshift.util.HSLogger;

/**
 * - Handles the result of a failed screenshot upload request
 */
class ScreenshotUploadFailureHandler extends Handler {
    //Tag
    private static final String TAG = "Helpshift_UploadFail";

    //Data
    private String messageId;

    //Listener
    private ScreenshotUploadFailureListener listener;

    interface ScreenshotUploadFailureListener {
        void clearScreenshot();
        void handleExit();
    }

    ScreenshotUploadFailureHandler(String messageId, ScreenshotUploadFailureListener listener) {
        this.messageId = messageId;
        this.listener = listener;
    }

    /**
     * Ignores the message contents. It clears the in-progress flag, drops the screenshot and
     * resets the reporting flag before closing, which matches the state after a conversation sent
     * without a screenshot.
     */
    @Override
    public void handleMessage(Message msg) {
        //Set message inProgress false
        com.helpshift.support.model.Message.setInProgress(messageId, false);

        //Clear the screenshots variable
        listener.clearScreenshot();

        //Set Reporting Issue
        final IMAppSessionStorage appSessionStorage = IMAppSessionStorage.getInstance();
        appSessionStorage.set("is_reporting_issue", false);
        HSLogger.d(TAG, "Screenshot upload failed.");

        //Close activity
        listener.handleExit();
    }
}
