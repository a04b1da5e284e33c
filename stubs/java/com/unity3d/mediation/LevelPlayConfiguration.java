// Stand-in for Unity LevelPlay mediation (an ad service, not served): ad units load on request, and a shown ad plays to the end and reports its impression.
package com.unity3d.mediation;

public class LevelPlayConfiguration
{
}
