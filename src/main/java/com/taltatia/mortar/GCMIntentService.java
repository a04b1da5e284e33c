/*
 * Handles Google Cloud Messaging callbacks and builds the status-bar notification that pushed and
 * locally scheduled messages share. Registration passes the GCM id to native game code, and
 * incoming pushes go to the static notify, which LocalNotification also calls for alarms. notify
 * reads the "payload" and optional "sound" extras and posts a notification that reopens
 * MortarGameActivity with the original extras. It then plays a sound from the assets folder, or
 * falls back to the device's default notification tone. The error callbacks only log.
 */
package com.taltatia.mortar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/** We register for GCM notifications, and also receive any GCM messages the app was invoked with via this
 * mechanism. */
public class GCMIntentService extends GCMBaseIntentService 
{	
	private static final String TAG = "taltatia.mortar";

	protected String[] getSenderIds(Context context)
	{
		// Returning the sender ID for GCM requested by calling a static function
		// which returns the sender ID from the Manifest
		String[] result = {
			PushServiceUtilities.GetGCMSenderIdFromManifest()
		};
	
	    return result;
	}

	@Override
	protected void onRegistered(Context context, String regId) 
	{
		Log.i(TAG, "onRegistered");
		
		
		// Hands the new registration id to the native game library.
		NativeGameLib.PushRegisterSuccess(regId);
	}	

	@Override
	protected void onUnregistered(Context context, String regId) 
	{
		Log.i(TAG, "onUnregistered");
	}	

	@Override
	protected void onMessage(Context context, Intent intent) 
	{
		Log.i(TAG, "onMessage");
		
		notify(context, intent, false);
	}

	public static void notify(Context context, Intent intent, Boolean bLocal)
	{
		Log.i(TAG, "notify");
		
		Bundle extras = intent.getExtras();
        String payload = extras.getString("payload");
		String sound = extras.getString("sound");
		
        // A missing or empty payload posts nothing and plays no sound.
        if (payload == null || payload.isEmpty())
        {
			return;
        }
        
		// labelRes is the app label's string resource id, so title becomes the app name; the same
		// variable is then reused for the drawable id.
		int icon = context.getApplicationInfo().labelRes;
		
		String title = context.getString(icon);
		
		PackageManager pm = context.getPackageManager();
		// getIdentifier returns 0 when no icon_notification drawable exists, which triggers the
		// fallback to the app's launcher icon.
		icon = context.getResources().getIdentifier("icon_notification", "drawable", context.getPackageName());
		if(icon == 0)
		{
			try
			{
				icon = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo.icon;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				icon = 0;
			}
		}
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notificationIntent = new Intent(context, MortarGameActivity.class);
		notificationIntent.addCategory( Intent.CATEGORY_LAUNCHER );
		notificationIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | 
	                                 Intent.FLAG_ACTIVITY_SINGLE_TOP|
				                     Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Tells the activity whether it was opened from a local alarm ("true") or from a push
		// ("false").
		notificationIntent.putExtra("com.taltatia.mortar.fromNotification", bLocal? "true" : "false");
		
		// Copies the incoming extras, including payload and sound, onto the launch intent.
		notificationIntent.putExtras(intent);

		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent, and its extras are replaced by the newest message's.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new NotificationCompat.Builder(context)
    		.setSmallIcon(icon)
    		.setWhen(System.currentTimeMillis())
    		.setContentTitle(title)
    		.setContentText(payload)
    		.setContentIntent(contentIntent)
    		.setAutoCancel(true)
    		.build();

		// Uses the fixed id 0, so a new notification replaces any that is still showing.
		notificationManager.notify(0, notification);

		boolean bPlayedLocalSound = false;
		
		// Check for sound
		if (sound != null)
		{
			// Create MediaPlayer and prepare first
			MediaPlayer mp = new MediaPlayer();
			// Set before trying so the catch can clear it and let the default tone play instead.
			bPlayedLocalSound = true;
			
			// Attempt to play the sound from the assets directory
			try 
			{
				AssetFileDescriptor afd = context.getResources().getAssets().openFd("NotificationSounds/" + sound);
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
				
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					public void onCompletion(MediaPlayer mediaPlayer)
					{
						// Frees the player once playback finishes.
						mediaPlayer.release();
					}
				});
				
				mp.prepare();
				mp.start();
			}
			catch (Exception e)
			{
				// If there was no file, emit warning, and play default sound instead
				Log.w(TAG, "Sound file [" + sound + "] couldn't be played - most likely it doesn't exist.");
				// Playback never started, so the completion listener will not release the player.
				mp.release();
				bPlayedLocalSound = false;
			}
			
		}

		// Play default notification sound
		if (!bPlayedLocalSound)
		{
			// Also make use of sound
			try 
			{
				Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(context, soundUri);
				if(r != null)
					r.play();
				else
					Log.i(TAG, "got null ringtone, device may be set to silent etc");
			}
			catch(Exception e)
			{
				Log.i(TAG, "Failed to play default noitification sound - device may be set to silent etc");
			}
		}
		
	}
	
	@Override
	protected void onError(Context context, String errorId) 
	{
		Log.e(TAG, "onError");
	}	
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId) 
	{
		Log.e(TAG, "onRecoverableError");
		
		// Returning true asks the GCM base class to retry the failed registration.
		return true;
	}
}
