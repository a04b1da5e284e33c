/*
 * Handles a click for the enclosing video view: it records the trigger source by the kind of view
 * clicked, then picks one of two actions by the reward template mode.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.a;

final class MBridgeVideoView$12$1 extends a {
    final MBridgeVideoView$12 parent;

    MBridgeVideoView$12$1(MBridgeVideoView$12 parent) {
        super();
        this.parent = parent;
    }

    @Override
    protected final void a(View view) {
        // A TextView gives source 1; any other view, including null, gives source 2.
        if(view instanceof TextView) {
            this.parent.this$0.b_3.setTriggerClickSource(1);
        }
        else {
            this.parent.this$0.b_3.setTriggerClickSource(2);
        }

        // Mode 902 returns early and skips the report; a null mode or any other value reaches the
        // "video_play_click" call.
        if(this.parent.this$0.b_3.getRewardTemplateMode() != null && this.parent.this$0.b_3.getRewardTemplateMode().f() == 902) {
            MBridgeVideoView.access$53100(this.parent.this$0);
            return;
        }

        MBridgeVideoView.access$53200(this.parent.this$0, "video_play_click");
    }
}
