/*
 * Stand-in for the Facebook SDK's AsyncFacebookRunner (a sign-in service, not rebuilt here): logout
 * clears the local session and calls back on a thread of its own, as the SDK does.
 */
package com.facebook.android;

import android.content.Context;

public class AsyncFacebookRunner {

  public interface RequestListener {
    void onComplete(String response, Object state);
  }

  private final Facebook facebook;

  public AsyncFacebookRunner(Facebook facebook) {
    this.facebook = facebook;
  }

  public void logout(Context context, final RequestListener listener) {
    new Thread() {
      @Override
      public void run() {
        facebook.setAccessToken(null);
        facebook.setAccessExpires(0);
        // The SDK sends a logout request and passes on its answer; this stub always passes "true".
        listener.onComplete("true", null);
      }
    }.start();
  }
}
