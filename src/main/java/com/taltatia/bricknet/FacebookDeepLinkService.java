/*
 * Turns a deep-link URL carrying Facebook app-request ids into per-request callbacks to native
 * game code. ProcessURLRequest extracts the ids, LoadRequests batches one Graph GET per id, and
 * each response that is addressed to the current user is flattened into parallel key and value
 * arrays for ProcessedRequest. When the batch completes, every id not recorded in the shared
 * failed set is deleted from the server by DeleteRequests, and native code is then told the pass
 * is finished. All calls into native code go through wrappers that hold NativeGameLib's sync
 * object.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.taltatia.mortar.NativeGameLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookDeepLinkService
{
	/**
	 * Each native method here is private and called only from its public wrapper, which holds
	 * NativeGameLib's sync object so these calls are serialized with other code that locks the
	 * same object.
	 */
	private static native void NeedsAuthenticationRenewedNative();
	public static void NeedsAuthenticationRenewed()
	{
		synchronized(NativeGameLib.GetSyncObj())
		{
			NeedsAuthenticationRenewedNative();
		}
	}
	private static native void ProcessedRequestNative(String [] dataKeys, String [] dataValues, int colCount);
	public static void ProcessedRequest(String [] dataKeys, String [] dataValues, int colCount)
	{
		synchronized(NativeGameLib.GetSyncObj())
		{
			ProcessedRequestNative(dataKeys, dataValues, colCount);
		}
	}
	private static native void FinishedProcessingRequestsNative();
	public static void FinishedProcessingRequests()
	{
		synchronized(NativeGameLib.GetSyncObj())
		{
			FinishedProcessingRequestsNative();
		}
	}

	private static String TAG = "com.halbrick.bricknet.FacebookDeepLinkService";
	/**
	 * For a URL such as "...?request_ids=11,22", the ids become ["11","22"]. A null URL or a
	 * missing parameter does nothing, and native code then gets no finished notification.
	 */
	public static void ProcessURLRequest(final String currentFacebookUserId, String request_url)
	{
		if (request_url != null)
		{
			Uri uri = Uri.parse(request_url);
			if (uri != null)
			{
				String id = uri.getQueryParameter("request_ids");
				if (id != null)
				{
					String[] ids = id.split(",");
					String lastId = ids[ids.length-1];
					LoadRequests(currentFacebookUserId, ids);
				}
			}
		}
	}

	/**
	 * Builds one GET per id and runs them as a single batch. The callback runs after all requests
	 * complete, so it sees every id the per-request callbacks added to failed.
	 */
	private static void LoadRequests(final String currentFacebookUserId, final String [] ids)
	{
		RequestBatch batch = new RequestBatch();
		// Requests that failed to load are kept on the server for a later pass.
		final Set<String> failed = new HashSet<String>();
		batch.addCallback(new RequestBatch.Callback() 
		{
			@Override
			public void onBatchCompleted(RequestBatch batch) 
			{
        		// Delete the consumed requests and notify native code.
                List<String> loaded = new ArrayList<String>(Arrays.asList(ids));
                // With ids [11,22,33] and failed {22}, requests 11 and 33 are deleted and 22 stays
                // on the server.
                loaded.removeAll(failed);
                DeleteRequests(loaded.toArray(new String[loaded.size()]));
                FinishedProcessingRequests();
            }
        });
		int len = ids.length;
		if (len != 0)
		{
			for (int idx = 0; idx < len; idx++)
			{
				Request req = CreateRequest(currentFacebookUserId, ids[idx], failed);
				if (req != null)
				{
					batch.add(req);
				}
				else
				{
					// CreateRequest returns null only when no session is open. The whole batch is
					// abandoned before anything runs, so neither the deletion nor
					// FinishedProcessingRequests happens on this path.
					NeedsAuthenticationRenewed();
					return;
				}
			}
			
			// Without an activity the batch is never executed, so its completion callback, and
			// with it the deletion and the finished notification, never fire.
			Activity activity = FacebookAndroid.GetActivity();
			if (activity != null)
			{
				final RequestBatch reqs = new RequestBatch(batch);
			    // The batch is started from the activity's UI thread.
			    activity.runOnUiThread(new Runnable() 
			    {
			    	@Override
					public void run() 
			    	{
			    		Request.executeBatchAsync(reqs);
			    	}
			    });
			}
		}
	}

	/**
	 * Returns null when there is no open session; the callback only forwards requests addressed to
	 * the current user, and adds a request that fails to load to failed.
	 */
	private static Request CreateRequest(final String currentFacebookUserId, final String reqId, final Set<String> failed)
	{
        Bundle param = new Bundle();
        param.putString("request_id", reqId);

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened())
		{
	        // The Graph path is the request id itself.
	        return new Request(session, reqId, null, HttpMethod.GET, new Request.Callback() 
	        {
	            public void onCompleted(Response response) 
	            {
	            	if (response != null)
	            	{
	            		FacebookRequestError err = response.getError();
	            		if (err != null)
	            		{
	            			Log.e(TAG, err.toString());
	            			// A request that returns an error is kept out of deletion so it can be
	            			// retried.
	            			failed.add(reqId);
	            		}
	            		else
	            		{
	            			GraphObject obj = response.getGraphObject();
            				if (obj != null)
            				{
								JSONObject from = (JSONObject)obj.getProperty("from");
								JSONObject to = (JSONObject)obj.getProperty("to");
								// A response with no "to" object forwards nothing and is not
								// marked failed, so the batch callback deletes it.
								if (to != null)
								{
									String id = null;
									try 
									{
										id = to.getString("id");
									} 
									catch (JSONException e) 
									{
										failed.add(reqId);
										return;
									}

									// A request addressed to another user is not forwarded and not
									// marked failed, so it is deleted along with the consumed
									// ones.
									if (!id.equals(currentFacebookUserId))
									{
										return;
									}

									JSONObject data = null;
									Object dataObj = obj.getProperty("data");
									if (dataObj != null)
									{
										// The "data" property is itself JSON text. If it fails to
										// parse, data stays null and only the three base columns
										// are sent.
										String str = (String)dataObj;
										try 
										{
											data = new JSONObject(str);
										} 
										catch (JSONException e) 
										{
											Log.e(TAG, e.toString());
										}
									}
									// The three base columns are sender id, sender name and
									// creation time. For data
									// {"action_type":"send","object_id":"7"}, colCount is 5 and
									// the keys are socialProviderId, socialProviderName,
									// createdTime, actionType and actionObject.
									final int baseColCount = 3;
									int colCount = baseColCount;
									if (data != null)
									{
										colCount += data.length();
									}
									String [] dataKeys = new String[colCount];
									String [] dataValues = new String[colCount];
									int curIdx = 0;
									try 
									{
										// A JSON error here stops filling, and curIdx, not the
										// array length, tells native code how many pairs are
										// valid.
										// A request from the app itself has no sender; its id and name are empty.
										String senderId = from != null ? from.getString("id") : "";
										String name = from != null ? from.getString("name") : "";
										String time = (String)obj.getProperty("created_time");
										
										dataKeys[curIdx] = "socialProviderId";
										dataValues[curIdx] = senderId;
										curIdx++;
										dataKeys[curIdx] = "socialProviderName";
										dataValues[curIdx] = name;
										curIdx++;
										dataKeys[curIdx] = "createdTime";
										dataValues[curIdx] = time;
										curIdx++;
										
										if (data != null)
										{
											Iterator<String> dataKeyIterator = data.keys();
											while (dataKeyIterator.hasNext())
											{
												String key = dataKeyIterator.next();
												String val = (String)data.get(key);
												// Two data keys are renamed for native code, and any
												// other key is passed through unchanged.
												if ("action_type".equals(key))
												{
													dataKeys[curIdx] = "actionType";
												}
												else if ("object_id".equals(key))
												{
													dataKeys[curIdx] = "actionObject";
												}
												else
												{
													dataKeys[curIdx] = key;
												}
												dataValues[curIdx] = val;
												curIdx++;
											}
										}
										
									} 
									catch (JSONException e) 
									{
										Log.e(TAG, e.toString());
									}
									// This is called once per forwarded request, before the
									// batch's finished notification.
									ProcessedRequest(dataKeys, dataValues, curIdx);
								}
							} 
	            		}
	            	}
	            }
	        });
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Sends one DELETE per id as a batch on the UI thread. Each result is only logged, and nothing
	 * is retried.
	 */
	private static void DeleteRequests(final String [] ids)
	{
		Session session = Session.getActiveSession();
		// With no active session, nothing is deleted.
		if (session != null)
		{
			RequestBatch batch = new RequestBatch();
			int len = ids.length;
			// An empty list returns before any batch is built, for example when every loaded
			// request failed.
			if (len == 0)
			{
				return;
			}
			for (int idx = 0; idx < len; idx++)
			{
				Request req = new Request(Session.getActiveSession(), ids[idx], null, HttpMethod.DELETE, new Request.Callback()
				{
					@Override
					public void onCompleted(Response response) 
	                {
						FacebookRequestError err = response.getError();
						if (err != null)
						{
							Log.e(TAG, "Deleting consumed request failed: " + err.getErrorMessage());
						}
						else
						{
							Log.i(TAG, "Consumed request deleted");
						}
	                }
				});
				batch.add(req);
			}
			Activity activity = FacebookAndroid.GetActivity();
			if (activity != null)
			{
				final RequestBatch reqs = new RequestBatch(batch);
			    activity.runOnUiThread(new Runnable() 
			    {
			    	@Override
					public void run() 
			    	{
			    		Request.executeBatchAsync(reqs);
			    	}
			    });
			}
		}
	}
}
