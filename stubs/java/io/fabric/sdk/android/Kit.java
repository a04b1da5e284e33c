// Stand-in for Fabric with Crashlytics and Answers (crash reporting and analytics; Fabric is gone): logs what it is given.
package io.fabric.sdk.android;

/**
 * Empty here, unlike Fabric's generic Kit, which declares abstract getIdentifier and getVersion.
 */
public abstract class Kit
{
}
