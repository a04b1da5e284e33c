package com.samsung.carnival.sdk;

import android.view.View;

/**
 * Button listener that replays the client's last important popup; client must be set before any
 * click.
 */
class ShowImportantPopupListener implements View.OnClickListener {
  CarnivalApiClient client;

  @Override
  public void onClick(View view) {
    client.showLastImportantPopup();
  }
}
