/*
 * Used when the YouTube app is missing: PlayVideo opens a YouTube watch URL with an ACTION_VIEW
 * intent, and every other interface method does nothing.
 */
package com.taltatia.mortar.youtube;

import android.content.Intent;
import android.net.Uri;

import com.taltatia.mortar.MortarGameActivity;

class YoutubeControllerFallback implements YoutubeController
{
    public YoutubeControllerFallback(long ownerPointer)
    {
        m_ownerPointer = ownerPointer;
    }

    @Override
    public void Initialize(String developerKey)
    {
    }

    @Override
    public void Destroy()
    {
    }

    @Override
    public void PlayVideo(String videoID)
    {
        // The video id is appended unencoded as the last query parameter, after the autoplay and
        // playsinline flags.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?autoplay=1&playsinline=0&v=" + videoID));
        MortarGameActivity.sActivity.startActivity(i);
    }

    @Override
    public void HidePlayer()
    {
    }

    long m_ownerPointer;
}
