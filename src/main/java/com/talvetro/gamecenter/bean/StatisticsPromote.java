/*
 * Describes a promotion statistics record as a Property. Public fields hold the record and
 * getRegisterName gives its registered name. buildDescriptor builds a ClassDescriptor that maps
 * each short key to a property object for one field. toString joins six of the fields with a pipe.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.ClassDescriptor;
import com.talvetro.gc.property.Property;

public class StatisticsPromote extends Property {

	private static final long serialVersionUID = 592888662805904353L;
	
	private static int TYPE_ONE = 1;
	private static int TYPE_TWO = 2;
	private static int TYPE_THREE = 3;
	private static int TYPE_FOUR = 4;
	private static int TYPE_FIVE = 5;
	
	public int type;
	public String appId; 
	public String bannerId; 
	public String channelId; 
	public String gameId; 
	public String platformId; 
	public int eventType;
	public int count;
	public long time;
	public String packageName; 

	@Override
	public String getRegisterName() {
		return REGISTER_NAME;
	}

	/**
	 * Static, so it is set when the class loads, before getRegisterName can run even though it is
	 * declared below it.
	 */
	private static String REGISTER_NAME = "StatisticsPromote";

	/**
	 * Short keys under which each field is registered in the descriptor; changing one changes the
	 * key the descriptor uses for that field.
	 */
	private static String KEY_TYPE = "t";
	private static String KEY_APP_ID = "aid";
	private static String KEY_BANNER_ID = "bid";
	private static String KEY_CHANNEL_ID = "cid";
	private static String KEY_GAME_ID = "gid";
	private static String KEY_PLATFORM_ID = "pid";
	private static String KEY_EVENT_TYPE = "event_type";
	private static String KEY_COUNT = "count";
	private static String KEY_TIME = "time";
	private static String KEY_PACKAGE_NAME = "packagename";

	/**
	 * Builds a new descriptor on each call with ten entries, one per public field, each keyed by
	 * its KEY_ constant.
	 */
	public static final ClassDescriptor buildDescriptor() {
		ClassDescriptor _descriptor = new StatisticsPromoteDescriptor(StatisticsPromote.class,REGISTER_NAME);
		_descriptor.properties.put(KEY_TYPE, new StatisticsPromoteTypeProperty(KEY_TYPE));
		_descriptor.properties.put(KEY_APP_ID, new StatisticsPromoteAppIdProperty(KEY_APP_ID));
		_descriptor.properties.put(KEY_BANNER_ID, new StatisticsPromoteBannerIdProperty(KEY_BANNER_ID));
		_descriptor.properties.put(KEY_CHANNEL_ID, new StatisticsPromoteChannelIdProperty(KEY_CHANNEL_ID));
		_descriptor.properties.put(KEY_GAME_ID, new StatisticsPromoteGameIdProperty(KEY_GAME_ID));
		_descriptor.properties.put(KEY_PLATFORM_ID, new StatisticsPromotePlatformIdProperty(KEY_PLATFORM_ID));
		_descriptor.properties.put(KEY_EVENT_TYPE, new StatisticsPromoteEventTypeProperty(KEY_EVENT_TYPE));
		_descriptor.properties.put(KEY_COUNT, new StatisticsPromoteCountProperty(KEY_COUNT));
		_descriptor.properties.put(KEY_TIME, new StatisticsPromoteTimeProperty(KEY_TIME));
		_descriptor.properties.put(KEY_PACKAGE_NAME, new StatisticsPromotePackageNameProperty(KEY_PACKAGE_NAME));
		return _descriptor;
	}
	
	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		// Joins appId, bannerId, channelId, gameId, platformId and eventType in that order and
		// leaves out type, count, time and packageName. A null field shows as the text null; for
		// example, appId a1 with the other strings null and eventType 2 gives
		// a1|null|null|null|null|2.
		sb.append(appId).append("|").append(bannerId)
		.append("|").append(channelId).append("|").append(gameId)
		.append("|").append(platformId).append("|").append(eventType);
		return sb.toString();
	}
}
