// Stand-in for the ironSource AdQuality SDK (ad-fraud monitoring, not served): logs how it is initialised.
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityLogLevel { NONE, DEBUG }
