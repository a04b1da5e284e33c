/*
 * Handles the reply to a successful profile-creation request and chains the next requests. It
 * reads the profile id from the "response" entry of the Message payload and stores it. It then
 * fetches issues, and once that request reports back it creates the issue with handlers from the
 * listener. The constructor's message text, user info, name, email and screenshot path are carried
 * through to that createIssue call. updateUAToken is started right after getIssues is queued,
 * without waiting for it.
 */
package com.helpshift.support.handlers;

import android.os.Handler;
import android.os.Message;

import com.helpshift.exceptions.IdentityException;
import com.helpshift.support.HSApiData;
import com.helpshift.util.HSLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * - Handle success of creation of Helpshift profile
 */
public class CreateProfileSuccessHandler extends Handler {
    //Tag
    private static final String TAG = "HelpShift_ProfileSucc";

    //Interfaces
    private HSApiData  hsApiData;

    //Data
    private String username;
    private String email;
    private String messageText;
    private HashMap userInfo;
    private String screenshotPath;

    //Listener
    private CreateProfileSuccessListener listener;

    /**
     * All values are kept until the nested getIssues callback runs, which can be after
     * handleMessage has returned.
     */
    CreateProfileSuccessHandler(final HSApiData hsApiData, final String messageText, final String username, final String email, final String screenshotPath, final HashMap userInfo, final CreateProfileSuccessListener listener) {
        this.hsApiData = hsApiData;
        this.messageText = messageText;
        this.username = username;
        this.email = email;
        this.screenshotPath = screenshotPath;
        this.userInfo = userInfo;
        this.listener = listener;
    }

    //Interface for coordinating with the owner of this handler
    interface CreateProfileSuccessListener {
        CreateConversationSuccessHandler getCreateConversationSuccessHandler(final String username, final String email, final String screenshotPath);
        CreateConversationFailureHandler getCreateConversationFailureHandler();
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            //Set ProfileId
            JSONObject result = (JSONObject)((HashMap)msg.obj).get("response");
            // toString stores a numeric or string id the same way; a missing id throws
            // JSONException and skips every later step.
            hsApiData.setProfileId(result.get("id").toString());

            //Get issues
            hsApiData.getIssues(new Handler() {
                // Runs createIssue for whatever message arrives, ignoring its contents.
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // The listener is asked for new handlers at this point, separately from
                        // the failure handler already passed to getIssues.
                        hsApiData.createIssue(listener.getCreateConversationSuccessHandler(username, email, screenshotPath),
                                listener.getCreateConversationFailureHandler(),
                                messageText,
                                userInfo);
                    }

                    catch (IdentityException ex) {
                        // An IdentityException is only logged, so no conversation is created and
                        // no failure handler is told.
                        HSLogger.d(TAG, "Something really foul has happened", ex);
                    }
                }
            }, listener.getCreateConversationFailureHandler());

            hsApiData.updateUAToken();

        } catch (JSONException ex) {
            HSLogger.d(TAG, "CreateProfileSuccessHandler, error handling message", ex);
        }
    }
}
