// Stand-in for Fabric with Crashlytics and Answers (crash reporting and analytics; Fabric is gone): logs what it is given.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit
{
}
