/*
 * Declares the video player contract the game drives: Initialize with a key, PlayVideo by id,
 * HidePlayer and Destroy. Factory picks an implementation by whether the YouTube app is installed.
 * It also reports player errors to native code for the owner pointer given at creation.
 */
package com.taltatia.mortar.youtube;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.taltatia.mortar.MortarGameActivity;
import com.taltatia.mortar.NativeGameLib;

interface YoutubeController
{
    void Initialize(String devKey);
    void Destroy();
    void PlayVideo(String videoID);
    void HidePlayer();

    /**
     * Sent to native code by ordinal, so order matters: PE_FailedToInitialize is 0,
     * PE_FailedToLoadVideo 1 and PE_UnkownError 2.
     */
    enum PlayerError
    {
        PE_FailedToInitialize,
        PE_FailedToLoadVideo,
        PE_UnkownError
    };

    class Factory
    {
        // Uses the YouTube app when installed, otherwise opens the video URL
        public static YoutubeController CreateYoutubeController(long ownerPointer)
        {
            if (isPackageInstalled("com.google.android.youtube", MortarGameActivity.sActivity))
            {
                return new YoutubeControllerAPI(ownerPointer);
            }
            return new YoutubeControllerFallback(ownerPointer);
        }

        public static void ReportNativeError(long ownerPointer, PlayerError errorVal)
        {
            // Holds NativeGameLib's shared lock during the native call, serialising it with other
            // code that synchronises on the same object.
            synchronized(NativeGameLib.GetSyncObj())
            {
                native_ReportNativeError(ownerPointer, errorVal.ordinal());
            }
        }

        private static boolean isPackageInstalled(String packagename, Context context)
        {
            PackageManager pm = context.getPackageManager();
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, which is
                // the only false path; the version fields are only logged.
                PackageInfo info = pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
                Log.i("YouTube", "YouTube Version Code: "+info.versionCode);
                Log.i("YouTube", "YouTube Version Name: "+info.versionName);

                return true;
            } catch (PackageManager.NameNotFoundException e) {
              return false;
            }
        }

        static native void native_ReportNativeError(long ownerPointer, int errorVal);
    }

}
