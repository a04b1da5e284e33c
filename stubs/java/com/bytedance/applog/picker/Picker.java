// Stand-in for BytePlus AppLog (analytics, not served): logs the events and profile it is given.
package com.bytedance.applog.picker;

import android.app.Application;

import com.bytedance.applog.InitConfig;

public class Picker
{
    public Picker(Application application, InitConfig config)
    {
    }
}
