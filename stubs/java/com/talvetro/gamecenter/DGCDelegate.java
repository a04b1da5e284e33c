// Replacement for a missing class of the game-center SDK shipped in the tree (com.talvetro), written from its callers:
// what the game center tells the game; a game overrides the calls it wants.
package com.talvetro.gamecenter;

import java.util.ArrayList;
import java.util.HashMap;

public class DGCDelegate
{
    public void onDashboardAppear() {}

    public void onChallengeStart(String appId, Contender myInformation, HashMap<String, String> subContenders) {}

    public void onUserLoggedIn() {}

    public void onFriendsLeaderboardFetched(String appId, int type, int offset, int limit, ArrayList<Score> scores) {}

    public void onGlobalLeaderboardFetched(String appId, int type, int offset, int limit, ArrayList<Score> scores) {}

    public void onLicenseChecked(boolean legal) {}

    public void onLicenseCheckFailed(String reason) {}
}
