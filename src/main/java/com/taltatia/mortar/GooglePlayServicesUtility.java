/*
 * Gets device identifiers from Google Play services for native code. GetAdvertisingId returns a
 * request id at once, looks up the advertising id on a background thread, and posts the id, or the
 * fallback constant, to the main thread for the native callback under that request id. RequestHBID
 * asks for the app set id and passes it to native code only when that task succeeds.
 */
package com.taltatia.mortar;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class GooglePlayServicesUtility {

	private static final String TAG = "taltatia.Mortar";

	/**
	 * One worker thread runs the lookups one after another, off the main thread, where
	 * getAdvertisingIdInfo cannot be called.
	 */
	private static final ExecutorService m_executor = Executors.newSingleThreadExecutor();
	/**
	 * Results are posted here so the native callback runs on the main thread.
	 */
	private static final Handler m_mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Gives each GetAdvertisingId call its own id, so native code can match results to requests.
	 */
	private final static AtomicInteger m_requestId = new AtomicInteger();

	/**
	 * Delivered when tracking is limited, no info is returned, or one of the caught exceptions
	 * occurs.
	 */
	private final static String emptyAdId = "00000000-0000-0000-0000-000000000000";

	/**
	 * The availability check only logs, and the lookup is attempted whatever it returns.
	 */
	public static int GetAdvertisingId()
	{

		Log.d(TAG, "Calling GooglePlayServicesUtility::GetAdvertisingId()");

		Application context = MortarApplication.getContext();
		final int isGooglePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		if (isGooglePlayServicesAvailable == ConnectionResult.SUCCESS)
		{
			Log.d(TAG, "GetAdvertisingId: GooglePlayServices Available");
		} else
		{
			Log.d(TAG, "GetAdvertisingId: GooglePlayServices Not available: error " + isGooglePlayServicesAvailable);
		}

		// The id is taken before the task is queued, so the returned value matches the callback's
		// id.
		final int requestIdLocal = m_requestId.getAndIncrement();
		m_executor.submit(() ->
		{
			String adId = emptyAdId;

			try
			{
				// Blocks on the worker thread; exceptions other than the four caught below are not
				// handled here.
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

				if (adInfo != null)
				{
					if (adInfo.isLimitAdTrackingEnabled())
					{
						// With limit ad tracking on, the empty id is delivered for this request id.
						Log.d(TAG, "Limit ad tracking is enabled");
					} else
					{
						adId = adInfo.getId();
						Log.d(TAG, "Retrieved advertising id: " + adId);
					}
				} else
				{
					Log.d(TAG, "No advertiser id info found: adInfo is null");
				}
			} catch (IOException e)
			{
				Log.d(TAG, "Can not get advertiser id, is the version too old?");
			} catch (IllegalStateException e)
			{
				Log.d(TAG, "Can't get advertiser id: getAdvertisingIdInfo Can't be called in the main thread! Execute from a different thread");
			} catch (GooglePlayServicesRepairableException e)
			{
				Log.d(TAG, "Can't get advertiser id: Encountered recoverable error");
			} catch (GooglePlayServicesNotAvailableException e)
			{
				Log.d(TAG, "Can't get advertiser id: Google play services unavailable");
			}

			String finalAdId = adId;
			// A final copy is needed because the lambda cannot capture adId, which is reassigned
			// above.
			m_mainHandler.post(() ->
			{
				Log.d(TAG, finalAdId);
				OnAdvertisingIdResult(requestIdLocal, finalAdId);
			});
		});
		// Returned before the lookup finishes; the result arrives later through
		// OnAdvertisingIdResult.
		return requestIdLocal;
	}

	private static native void OnAdvertisingIdResult(int requestID, String adId);

	/**
	 * Only a success listener is attached, so a failed task calls no native method.
	 */
	public static void RequestHBID()
	{
		AppSetIdClient appSetIdClient = AppSet.getClient(MortarApplication.getContext());
		Task<AppSetIdInfo> appSetIdInfoTask = appSetIdClient.getAppSetIdInfo();
		appSetIdInfoTask.addOnSuccessListener(appSetIdInfo ->
		{
			String hbId = appSetIdInfo.getId();
			OnHBIDResult(hbId);
		});
	}

	public static native void OnHBIDResult(String hbId);
}
