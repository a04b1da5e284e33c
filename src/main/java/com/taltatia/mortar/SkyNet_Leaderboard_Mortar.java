/*
 * Holds the scores and native view id for one leaderboard and hands them to native code.
 * registerLeaderboard files this object, keyed by id, in one of four static maps on SkyNet_Mortar,
 * chosen by the friends flag and the type, and records the view id. setList supplies the scores,
 * and CreateView must come after it because CreateView iterates that list.
 */
package com.taltatia.mortar;

import android.util.Log;

import com.talvetro.gamecenter.Score;

import java.util.ArrayList;
import java.util.List;

public class SkyNet_Leaderboard_Mortar {


	public List<Score> m_highscores = null;
	int m_leaderboardViewPointer = 0;
	int m_type = (int)0;
	boolean m_friends = false;
	String m_providerID;
	int m_id;

	private native void CreateViewNative(List<Score>highscores, int pointer);

	public void SkyNet_Leaderboard_Mortar()
	{
		Log.i("gamestudio.Mortar", "SkyNet_Leaderboard_Mortar created");
	}

	public void setList( ArrayList<Score> scoreList )
	{
		m_highscores = scoreList;
	}

	public void registerLeaderboard( String id, boolean friends, int type, int viewPointer )
	{
		Log.i("gamestudio.Mortar", "Register leaderboard called for " + id + (friends ? " friends " : " global ") + "type " + Integer.valueOf(type).toString() );
		if ( friends )
		{
			// Type 0 selects the all-time map and any other value selects the weekly one; for
			// example, friends true with type 2 lands in the friends weekly map.
			if ( type == 0 )
				SkyNet_Mortar.m_friendsAllTimeLeaderboards.put(id, this);
			else
				SkyNet_Mortar.m_friendsWeeklyLeaderboards.put(id, this);
		}
		else
		{
			if ( type == 0 )
				SkyNet_Mortar.m_globalAllTimeLeaderboards.put(id, this);
			else
				SkyNet_Mortar.m_globalWeeklyLeaderboards.put(id, this);
		}
		m_id = viewPointer;
		m_friends = friends;
		m_type = type;
	}

	public void CreateView()
	{
		// Other entry points into native code lock the same object, so this call cannot run
		// alongside them.
		synchronized(NativeGameLib.GetSyncObj())
		{
			Log.i("gamestudio.Mortar", "Highscores for : " + m_providerID + Integer.valueOf(m_id).toString() + " are null? : " + (m_highscores == null ? "true" : "false"));
			for (Score s:m_highscores)
                Log.i("gamestudio.Mortar", "User: " + s.nickname + " score: " + s.score);
			CreateViewNative( m_highscores, m_id );
		}
	}
}
