// Stand-in for BytePlus AppLog (analytics, not served): logs the events and profile it is given.
package com.bytedance.applog;

import com.bytedance.applog.picker.Picker;

public class InitConfig
{
    final String mAppId;
    final String mChannel;
    boolean mAutoStart = false;

    public InitConfig(String appId, String channel)
    {
        mAppId = appId;
        mChannel = channel;
    }

    public void setUriConfig(int uriConfig) {}

    public void setPicker(Picker picker) {}

    public void setAutoTrackEnabled(boolean enabled) {}

    public void setH5CollectEnable(boolean enabled) {}

    public void setLanguage(String language) {}

    public void setRegion(String region) {}

    public void setAutoStart(boolean autoStart)
    {
        mAutoStart = autoStart;
    }
}
