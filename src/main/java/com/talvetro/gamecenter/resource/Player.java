/*
 * Player is a profile data model holding identity, contact, coin, point and level counters, social
 * totals and flags as public fields. buildProperties registers one attribute object per serialized
 * key in the PropertyClass map, under the name CLASS_NAME that getRegisterName also returns. Keys
 * use snake_case, for example "avatar_url", while the fields use camelCase.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyAttribute;
import com.talvetro.gc.property.PropertyClass;

import java.util.Date;
import java.util.HashMap;

public final class Player extends Property {

	/**
	 * Public so that other code can refer to the registered name. getRegisterName and
	 * buildProperties both use this value.
	 */
	public static final String CLASS_NAME = "Player";
	private static final long serialVersionUID = -7118103227364831789L;
	private static final String idKey = "id";
	private static final String nicknameKey = "nickname";
	private static final String genderKey = "gender";
	private static final String avatarUrlKey = "avatar_url";
	private static final String messageKey = "message";
	private static final String emailKey = "email";
	private static final String coinsKey = "coins";
	private static final String pointsKey = "points";
	private static final String levelKey = "level";
	private static final String createdKey = "created";
	private static final String totalAchivementsKey = "total_achivements";
	private static final String totalFriendsKey = "total_friends";
	private static final String totalFollowersKey = "total_followers";
	private static final String totalGamesKey = "total_games";	
	private static final String lastGameKey = "last_game";
	private static final String isNewComerKey = "is_new_comer";
	private static final String skinKey = "skin";

	@Override
	public final String getRegisterName() {
		return CLASS_NAME;
	}

	public String id;
	public String email;
	public int coins;
	public String nickname;
	public int gender;
	public String avatarUrl;
	public String message;
	public int points;
	public int level;
	public long created;	
	/**
	 * No attribute for this field is put into the map in buildProperties.
	 */
	public Date birthday;	
	public int totalAchivements;
	public int totalFriends;
	public int totalFollowers;
	public int totalGames;
	public String lastGame;
	public boolean isNewComer;
	/**
	 * Registered under the literal key "has_password" rather than a constant.
	 */
	public boolean hasPassword;
	public int skin;

	/**
	 * HashMap.put replaces an existing entry, so a later put with the same key wins. Because of
	 * that, levelKey ends up mapped to PlayerLevelOverrideProperty, not PlayerLevelProperty.
	 */
	public final static PropertyClass buildProperties() {
		PropertyClass definition = new PlayerPropertyClass(Player.class, CLASS_NAME);
		HashMap<String, PropertyAttribute> mapRet = definition.properties;
		mapRet.put(idKey, new PlayerIdProperty(idKey));	
		mapRet.put(emailKey, new PlayerEmailProperty(emailKey));
		mapRet.put(coinsKey, new PlayerCoinsProperty(coinsKey));
		mapRet.put(nicknameKey, new PlayerNicknameProperty(nicknameKey));
		mapRet.put(genderKey, new PlayerGenderProperty(genderKey));
		mapRet.put(avatarUrlKey, new PlayerAvatarUrlProperty(avatarUrlKey));
		mapRet.put(messageKey, new PlayerMessageProperty(messageKey));
		mapRet.put(pointsKey, new PlayerPointsProperty(pointsKey));
		mapRet.put(levelKey, new PlayerLevelProperty(levelKey));
		mapRet.put(createdKey, new PlayerCreatedProperty(createdKey));
		// Same key as the earlier level entry, so this object replaces that one in the map.
		mapRet.put(levelKey, new PlayerLevelOverrideProperty(levelKey));
		mapRet.put(totalAchivementsKey, new PlayerTotalAchivementsProperty(totalAchivementsKey));
		mapRet.put(totalFriendsKey, new PlayerTotalFriendsProperty(totalFriendsKey));
		mapRet.put(totalFollowersKey, new PlayerTotalFollowersProperty(totalFollowersKey));
		mapRet.put(totalGamesKey, new PlayerTotalGamesProperty(totalGamesKey));
		mapRet.put(lastGameKey, new PlayerLastGameProperty(lastGameKey));
		mapRet.put(isNewComerKey, new PlayerIsNewComerProperty(isNewComerKey));
		mapRet.put("has_password", new PlayerHasPasswordProperty("has_password"));
		mapRet.put(skinKey, new PlayerSkinProperty(skinKey));
		return definition;
	}
}
