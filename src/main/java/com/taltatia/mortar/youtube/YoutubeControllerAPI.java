/*
 * Plays a video in the YouTube app by building a standalone player intent and starting it from the
 * game's activity. The developer key set by Initialize is kept until Destroy clears it.
 */
package com.taltatia.mortar.youtube;

import android.content.Intent;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.taltatia.mortar.MortarGameActivity;

class YoutubeControllerAPI implements YoutubeController
{
    public YoutubeControllerAPI(long ownerPointer)
    {
        super();
        m_ownerPointer = ownerPointer;
    }

    @Override
    public void Initialize(String developerKey)
    {
        m_developerId = developerKey;
    }
    
    @Override public void Destroy()
    {
        m_developerId = null;
    }

    @Override public void PlayVideo(String videoID)
    {
        // Starts at 0 ms with autoplay on and lightbox mode off. Called before Initialize or after
        // Destroy, it passes a null key.
        Intent videoIntent = YouTubeStandalonePlayer.createVideoIntent(MortarGameActivity.sActivity, m_developerId, videoID, 0, true, false);
        MortarGameActivity.sActivity.startActivity(videoIntent);
    }
    
    @Override public void HidePlayer()
    {
    }

    static void Log(String s) {}

    void ReportNativeError(PlayerError errorVal)
    {
        Factory.ReportNativeError(m_ownerPointer, errorVal);
    }

    String m_developerId;
    
    long m_ownerPointer;
}
