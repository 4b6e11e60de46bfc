/*
 * Stand-in for the Facebook SDK's Facebook class (a sign-in service, not rebuilt here): no network.
 * authorize grants a local session and reports it to the listener as the SDK would; dialog hands
 * its listener the parameters it was given, and keeps the last dialog's action and parameters in
 * lastAction / lastParams for tests.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

  public interface DialogListener {
    void onComplete(Bundle values);

    void onFacebookError(FacebookError e);

    void onError(DialogError e);

    void onCancel();
  }

  private final String appId;
  private String accessToken;
  private long accessExpires;

  public Facebook(String appId) {
    this.appId = appId;
  }

  public boolean isSessionValid() {
    return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
  }

  public void authorize(Activity activity, String[] permissions, DialogListener listener) {
    accessToken = appId + "-" + UUID.randomUUID();
    accessExpires = System.currentTimeMillis() + 24L * 60 * 60 * 1000;
    Bundle values = new Bundle();
    values.putString("access_token", accessToken);
    // Absolute milliseconds here; the SDK sends seconds from now.
    values.putString("expires_in", String.valueOf(accessExpires));
    listener.onComplete(values);
  }

  public static String lastAction;
  public static Bundle lastParams;

  public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
    lastAction = action;
    lastParams = parameters;
    // The SDK opens the dialog even without a session.
    if (!isSessionValid()) {
      listener.onFacebookError(new FacebookError("not logged in"));
      return;
    }
    Bundle values = new Bundle(parameters);
    values.putString("action", action);
    listener.onComplete(values);
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String token) {
    accessToken = token;
  }

  public long getAccessExpires() {
    return accessExpires;
  }

  public void setAccessExpires(long time) {
    accessExpires = time;
  }
}
