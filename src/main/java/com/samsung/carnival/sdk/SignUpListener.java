package com.samsung.carnival.sdk;

import android.view.View;

/**
 * Button listener that starts Samsung account sign-up through the client's SSO object; client must
 * be set first.
 */
class SignUpListener implements View.OnClickListener {
  CarnivalApiClient client;

  @Override
  public void onClick(View v) {
    client.mSSO.signUpSamsung();
  }
}
