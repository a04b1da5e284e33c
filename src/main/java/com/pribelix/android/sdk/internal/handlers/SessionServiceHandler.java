/*
 * Ends a session from an intent: extractExtras fills the start, end and phash fields. handleIntent
 * then computes the session length in whole seconds and the average length, builds the device JSON
 * and passes all of it to SessionService.sessionEnd.
 */
package com.pribelix.android.sdk.internal.handlers;

import android.content.Context;
import android.content.Intent;

import com.pribelix.android.sdk.internal.network.PayloadBuilder;
import com.pribelix.android.sdk.internal.settings.Settings;
import com.pribelix.android.sdk.internal.tracking.session.SessionService;
import com.pribelix.android.sdk.internal.tracking.session.SessionUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SessionServiceHandler implements ServiceHandler {

  public static final String START_SESSION_DATE = "START_SESSION_DATE";
  public static final String END_SESSION_DATE = "END_SESSION_DATE";
  public static final String PHASH = "PHASH";

  private Date startSessionDate;
  private Date endSessionDate;
  private String phash;

  @Override
  public void handleIntent(Context context, Intent intent) {

    Settings settings = Settings.getInstance(context);
    extractExtras(intent);

    int sessionLength = getSessionLength(startSessionDate, endSessionDate);
    int averageSessionLength = SessionUtils.getAverageSessionLength(settings, startSessionDate, endSessionDate);

    PayloadBuilder payloadBuilder = new PayloadBuilder(settings);

    JSONObject jsonObject = payloadBuilder.constructDeviceJsonObject();

    SessionService sessionService = SessionService.sessionService(context);
    sessionService.sessionEnd(jsonObject, phash, sessionLength, averageSessionLength);

  }

  private void extractExtras(Intent intent) {
    // A missing date extra becomes Date(-1), so with both extras missing the length is 0 seconds.
    startSessionDate = new Date(intent.getLongExtra(START_SESSION_DATE, -1));
    endSessionDate = new Date(intent.getLongExtra(END_SESSION_DATE, -1));
    phash = intent.getStringExtra(PHASH);
  }

  private int getSessionLength(Date startSessionDate, Date endSessionDate) {

    long difference = endSessionDate.getTime() - startSessionDate.getTime();
    // The conversion truncates toward zero: 90,500 ms gives 90 s, and an end before the start
    // gives a negative length.
    int secondsLength = (int) TimeUnit.SECONDS.convert(difference, TimeUnit.MILLISECONDS);

    return secondsLength;
  }

}
