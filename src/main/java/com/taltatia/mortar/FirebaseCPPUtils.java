/*
 * Lets native code complete a Firebase passwordless sign-in from an email link, always against the
 * named FirebaseApp taltatia_plus. processEmailLink only starts the sign-in and returns whether it
 * did. The outcome reaches native code later through processEmailLink_Finished, queued onto the
 * render thread: an empty string on success, an error code otherwise.
 */
package com.taltatia.mortar;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;

public class FirebaseCPPUtils {

    private static final String TAG = "FirebaseCPPUtils";

    public static boolean IsEmailLink(String emailLink) {
        // Uses the named FirebaseApp "taltatia_plus"; getInstance throws if that app was not
        // initialised.
        FirebaseAuth mAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance("taltatia_plus"));

        return mAuth.isSignInWithEmailLink(emailLink);
    }

    public static boolean processEmailLink(final String email, final String emailLink) {

        FirebaseAuth mAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance("taltatia_plus"));

        // Confirm the link is a sign-in with email link.
        if(mAuth.isSignInWithEmailLink(emailLink)) {
            // Asynchronous: the listener fires later, so the true returned below means only that
            // sign-in began.
            mAuth.signInWithEmailLink( email, emailLink )
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.d(TAG, "chanka processEmailLink Successfully signed in with email link! " + task.getResult().getAdditionalUserInfo().isNewUser());
                                MortarGameActivity.QueueEventOnRenderThread(() -> {
                                    processEmailLink_Finished(""); //Native function to be called on success
                                });
                            } else {
                                // Stays Failure when the exception is not a FirebaseAuthException
                                // and so carries no Firebase error code.
                                String errorCode = "Failure";
                                Exception e = task.getException();
                                if (e instanceof FirebaseAuthException)
                                    errorCode = ((FirebaseAuthException) e).getErrorCode();
                                Log.e(TAG, "Error signing in with email link", task.getException());
                                Log.d(TAG, "chanka processEmailLink Error signing in with email link "+errorCode);
                                // errorCode is reassigned above, so this unchanging copy is what
                                // the lambda can capture.
                                String codeToThread = errorCode;
                                MortarGameActivity.QueueEventOnRenderThread(() -> {
                                    processEmailLink_Finished(codeToThread); //Native function to be called on failure
                                });
                            }
                        }
                    });
            return true;
        }
        else {
            Log.d(TAG, "chanka  processEmailLink emailLink not valid " + emailLink  );
        }

        // No callback is queued on this path, so native code learns of the rejected link only from
        // this false return.
        return false;
    }

    /**
     * Implemented in native code and invoked here only through QueueEventOnRenderThread.
     */
    private static native void processEmailLink_Finished(String result);
}
