/*
 * Describes a push statistics record with the same pattern as StatisticsPromote: five public
 * fields, a registered name, and a descriptor that maps one short key to one property object per
 * field.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.ClassDescriptor;
import com.talvetro.gc.property.Property;

public class StatisticsPush extends Property {

	private static final long serialVersionUID = 8329397269172265744L;

	private static int TYPE_ONE = 1;
	private static int TYPE_TWO = 2;
	private static int TYPE_THREE = 3;
	private static int TYPE_FOUR = 4;
	private static int TYPE_FIVE = 5;
	private static int TYPE_SIX = 6;

	public int type;
	public String mid; 
	public int count;
	public int eventType;
	public long time; 
	
	@Override
	public String getRegisterName() {
		return REGISTER_NAME;
	}

	private static String REGISTER_NAME = "StatisticsPush";

	/**
	 * The keys t, count, event_type and time are the same strings StatisticsPromote uses for its
	 * fields of the same meaning.
	 */
	private static String KEY_TYPE = "t";
	private static String KEY_MID = "mid";
	private static String KEY_COUNT = "count";
	private static String KEY_EVENT_TYPE = "event_type";
	private static String KEY_TIME = "time";

	/**
	 * Builds a new descriptor on each call with five entries, one per public field.
	 */
	public static final ClassDescriptor buildDescriptor() {
		ClassDescriptor _descriptor = new StatisticsPushDescriptor(StatisticsPush.class,REGISTER_NAME);
		_descriptor.properties.put(KEY_TYPE, new StatisticsPushTypeProperty(KEY_TYPE));
		_descriptor.properties.put(KEY_MID, new StatisticsPushMidProperty(KEY_MID));
		_descriptor.properties.put(KEY_EVENT_TYPE, new StatisticsPushEventTypeProperty(KEY_EVENT_TYPE));
		_descriptor.properties.put(KEY_COUNT, new StatisticsPushCountProperty(KEY_COUNT));
		_descriptor.properties.put(KEY_TIME, new StatisticsPushTimeProperty(KEY_TIME));
		return _descriptor;
	}
}
