/*
 * Click listener for the video view: it reports the click to the Tracker, shows aQ, hides aO, then
 * calls h() unless aA is set.
 */
package com.mbridge.msdk.video.module;

import android.view.View;

import com.bytedance.applog.tracker.Tracker;

final class MBridgeVideoView$9 implements View.OnClickListener {
    final MBridgeVideoView videoView;

    MBridgeVideoView$9(MBridgeVideoView mBridgeVideoView) {
        super();
        this.videoView = mBridgeVideoView;
    }

    @Override
    public final void onClick(View view) {
        Tracker.onClick(view);
        // Either view may be null.
        if(this.videoView.aQ != null) {
            this.videoView.aQ.setVisibility(View.VISIBLE);
        }

        if(this.videoView.aO != null) {
            // GONE also frees the layout space of aO, unlike INVISIBLE.
            this.videoView.aO.setVisibility(View.GONE);
        }

        // The flag is checked on every click, so h() can run again on each click while aA stays
        // false.
        if(!this.videoView.aA) {
            this.videoView.h();
        }
    }
}
