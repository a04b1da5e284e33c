// Replacement for missing classes of the game-center SDK shipped in the tree (com.talvetro), written from their
// callers: Player's JSON keys (Player.buildProperties).
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyAttribute;
import com.talvetro.gc.property.PropertyClass;

class PlayerPropertyClass extends PropertyClass
{
    PlayerPropertyClass(Class<? extends Property> type, String name) { super(type, name); }
}

class PlayerIdProperty extends PropertyAttribute
{
    PlayerIdProperty(String key) { super(key, "id"); }
}

class PlayerEmailProperty extends PropertyAttribute
{
    PlayerEmailProperty(String key) { super(key, "email"); }
}

class PlayerCoinsProperty extends PropertyAttribute
{
    PlayerCoinsProperty(String key) { super(key, "coins"); }
}

class PlayerNicknameProperty extends PropertyAttribute
{
    PlayerNicknameProperty(String key) { super(key, "nickname"); }
}

class PlayerGenderProperty extends PropertyAttribute
{
    PlayerGenderProperty(String key) { super(key, "gender"); }
}

class PlayerAvatarUrlProperty extends PropertyAttribute
{
    PlayerAvatarUrlProperty(String key) { super(key, "avatarUrl"); }
}

class PlayerMessageProperty extends PropertyAttribute
{
    PlayerMessageProperty(String key) { super(key, "message"); }
}

class PlayerPointsProperty extends PropertyAttribute
{
    PlayerPointsProperty(String key) { super(key, "points"); }
}

class PlayerLevelProperty extends PropertyAttribute
{
    PlayerLevelProperty(String key) { super(key, "level"); }
}

class PlayerLevelOverrideProperty extends PropertyAttribute
{
    PlayerLevelOverrideProperty(String key) { super(key, "level"); }
}

class PlayerCreatedProperty extends PropertyAttribute
{
    PlayerCreatedProperty(String key) { super(key, "created"); }
}

class PlayerTotalAchivementsProperty extends PropertyAttribute
{
    PlayerTotalAchivementsProperty(String key) { super(key, "totalAchivements"); }
}

class PlayerTotalFriendsProperty extends PropertyAttribute
{
    PlayerTotalFriendsProperty(String key) { super(key, "totalFriends"); }
}

class PlayerTotalFollowersProperty extends PropertyAttribute
{
    PlayerTotalFollowersProperty(String key) { super(key, "totalFollowers"); }
}

class PlayerTotalGamesProperty extends PropertyAttribute
{
    PlayerTotalGamesProperty(String key) { super(key, "totalGames"); }
}

class PlayerLastGameProperty extends PropertyAttribute
{
    PlayerLastGameProperty(String key) { super(key, "lastGame"); }
}

class PlayerIsNewComerProperty extends PropertyAttribute
{
    PlayerIsNewComerProperty(String key) { super(key, "isNewComer"); }
}

class PlayerHasPasswordProperty extends PropertyAttribute
{
    PlayerHasPasswordProperty(String key) { super(key, "hasPassword"); }
}

class PlayerSkinProperty extends PropertyAttribute
{
    PlayerSkinProperty(String key) { super(key, "skin"); }
}
