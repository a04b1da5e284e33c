/*
 * Handles the reply to a successful conversation-creation request. The reply arrives as a Message
 * whose obj is a HashMap holding the server response under "response" and the user's text under
 * "message-text". It stores the new issue and its timestamp for the current profile, saves the
 * username and email, blanks saved draft text in storage and through the listener, and pushes a
 * funnel event. With a screenshot path it queues a screenshot message on the new issue, using
 * upload handlers from the listener. Without one it clears the reporting flag and asks the
 * listener to exit. Either way it then starts notification polling and notifies the delegate.
 */
package com.helpshift.support.handlers;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.helpshift.support.HSApiData;
import com.helpshift.support.HSFunnel;
import com.helpshift.support.HSStorage;
import com.helpshift.support.SupportInternal;
import com.helpshift.support.storage.IMAppSessionStorage;
import com.helpshift.support.util.AttachmentUtil;
import com.helpshift.support.viewstructs.HSMsg;
import com.helpshift.util.HSLogger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * - Handle success of conversation creation
 */
public class CreateConversationSuccessHandler extends Handler {
    //Tag
    private static final String TAG = "Helpshift_ConvSuccess";

    //Interfaces
    private HSApiData hsApiData;
    private HSStorage hsStorage;
    /**
     * Read once at construction, so a delegate set later is not seen by this handler; when null
     * the new-conversation callback is skipped.
     */
    private SupportInternal.Delegate helpshiftDelegate;

    //Data
    private String screenshotPath;
    private String username;
    private String email;

    //Listener
    private CreateConversationSuccessListener listener;

    /**
     * hsApiData must be non-null because its storage is captured here; screenshotPath may be null
     * or empty to mean no screenshot was attached.
     */
    CreateConversationSuccessHandler(final HSApiData hsApiData, final String username, final String email, final String screenshotPath, final CreateConversationSuccessListener listener) {
        this.hsApiData = hsApiData;
        this.hsStorage = hsApiData.storage;
        this.helpshiftDelegate = SupportInternal.getDelegate();

        this.username = username;
        this.email = email;
        this.screenshotPath = screenshotPath;
        this.listener = listener;
    }

    //Interface for coordinating with the owner of this handler
    interface CreateConversationSuccessListener {
        /**
         * Called with an empty string to clear the description field once the issue exists.
         */
        void setDescriptionText(final String text);

        void handleExit();

        /**
         * Supplies the handler run when the screenshot upload succeeds, built from the new issue
         * id and the local screenshot path.
         */
        ScreenshotUploadSuccessHandler getScreenshotUploadSuccessHandler(final String issueId, String screenshotPath);

        /**
         * Supplies the handler run when the upload fails, keyed by the local message id that
         * AttachmentUtil created.
         */
        ScreenshotUploadFailureHandler getScreenshotUploadFailureHandler(final String messageId);
    }

    @Override
    public void handleMessage(Message message) {
        // A JSONException from any getString below skips all remaining steps, including exit and
        // the delegate callback, and is only logged.
        try {
            //Extract response, message text from message
            HashMap<String, Object> data = (HashMap<String, Object>)message.obj;
            String messageText = (String)data.get("message-text");
            JSONObject issueInfo = (JSONObject)data.get("response");

            //Get the issue id so we can add the screenshot later
            final String issueId = issueInfo.getString("id");
            final JSONArray jsonIssues = new JSONArray();
            // storeIssues takes an array, so the single new issue is wrapped in a one-element
            // JSONArray.
            jsonIssues.put(issueInfo);

            final String profileId = hsApiData.getProfileId();
            final String loginId = hsApiData.getLoginId();

            //Store issues
            hsStorage.setIssuesTs(issueInfo.getString("created_at"), profileId);
            hsStorage.storeIssues(jsonIssues, profileId, true, false);

            //Store username & email
            hsApiData.setUsername(username);
            hsApiData.setEmail(email);

            //Clear existing text in Conversation
            hsStorage.storeReply("", profileId);
            // Drafts are keyed differently: the reply by profile id, the conversation detail and
            // archival prefill text by login id.
            hsStorage.storeConversationDetail("", loginId);
            hsStorage.storeIssueArchivalPrefillText("", loginId);
            listener.setDescriptionText("");

            //Push create issue event to funnel
            final JSONObject funnelData = new JSONObject();
            try {
                // For example, a response with "chat?": true gives tt "c"; a missing or false key
                // gives "i".
                String issueType = issueInfo.optBoolean("chat?", false) ? "c" : "i";
                funnelData.put("tt", issueType);
            } catch (JSONException e) {
                HSLogger.d(TAG, "CreateConversationSuccessHandler, error adding funnel events : ", e);
            }
            // The event is pushed even if building its data failed, in which case funnelData may
            // be empty.
            HSFunnel.pushEvent("p", funnelData);

            //Create possible screenshot and exit
            if (!TextUtils.isEmpty(screenshotPath)) {

                //Set app session variables
                hsStorage.setForegroundIssue(issueId);

                //Add screenshot message
                HSMsg msg = AttachmentUtil.addAndGetLocalRscMsg(issueId, screenshotPath, true);

                //Create handlers
                final ScreenshotUploadSuccessHandler successHandler = listener.getScreenshotUploadSuccessHandler(issueId, screenshotPath);
                final ScreenshotUploadFailureHandler failureHandler = listener.getScreenshotUploadFailureHandler(msg.id);

                // The profile id is fetched again here and sent with empty text, type "sc" and the
                // local message id and screenshot; this branch never calls handleExit itself,
                // leaving exit to the upload handlers.
                hsApiData.addScMessage(successHandler, failureHandler, hsApiData.getProfileId(), issueId, "", "sc", msg.id, msg.screenshot);

            } else {
                //Set Reporting Issue
                final IMAppSessionStorage appSessionStorage = IMAppSessionStorage.getInstance();
                // Reset only in this branch; on the screenshot path the failure handler resets the
                // flag instead.
                appSessionStorage.set("is_reporting_issue", false);

                //Exit activity
                listener.handleExit();
            }

            //Start polling for notifications
            hsApiData.startInAppNotificationPoller();

            //Send callback if exists
            if (helpshiftDelegate != null) {
                // Passes the user's original text taken from the Message payload.
                helpshiftDelegate.newConversationStarted(messageText);
            }

        } catch (JSONException ex) {
            HSLogger.d(TAG, "CreateConversationSuccessHandler, error handling message", ex);
        }
    }
}
