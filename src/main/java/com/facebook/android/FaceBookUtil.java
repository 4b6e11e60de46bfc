/*
 * Wraps a Facebook client for one Context. The constructor builds the client and restores any
 * saved session from SessionStore. login opens the authorization dialog, wallPost opens the
 * stream.publish dialog, and clearCredentials logs out asynchronously. The inner listener classes
 * handle the results: a successful login is saved to SessionStore and reported to
 * FaceBookSessionEvents, wall post failures go to the optional WallPostErrorListener, and a
 * finished logout clears the stored session.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class FaceBookUtil {

  private static String app_id = "YOUR_FACEBOOK_APP_ID";
  Context context;
  Facebook facebook;

  private WallPostErrorListener postErrorListener;

  public FaceBookUtil(Context context) {
    this.context = context;
    facebook = new Facebook(app_id);

    // Restoring here lets isAuthenticated return true on a fresh instance without calling login
    // again.
    SessionStore.restore(facebook, context);
  }

  public Facebook getFacebook() {
    return facebook;
  }
  
  public boolean isAuthenticated() {
    return facebook.isSessionValid();
  }

  public void login() {
    // The context must be an Activity, or the cast throws ClassCastException; the empty array
    // requests no extra permissions.
    facebook.authorize((Activity) context, new String[] {}, new LoginDialogListener());
  }

  /**
   * Make a WALL POST on the logged-in user's wall.
   * @param message
   * @param url
   */
  public void wallPost(String message, String url) {
    Bundle params = new Bundle();
    params.putString("message", message);
    params.putString("link", url);
    // The dialog receives the text under the "message" key and the url under the "link" key.
    facebook.dialog(context, "stream.publish", params, new WallPostDialogListener());
  }

  /**
   * Clear the credentials and log-out.
   */
  public void clearCredentials() {
    AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
    asyncRunner.logout(context, new LogoutRequestListener());
  }

  /**
   * Pass null to drop notifications; every listener call is guarded by a null check.
   */
  public void setPostErrorListener(WallPostErrorListener listener) {
    this.postErrorListener = listener;
  }

  /**
   * The Callback for notifying the application when authorization succeeds or
   * fails.
   */
  private final class LoginDialogListener implements Facebook.DialogListener {
    @Override
    public void onComplete(Bundle values) {
      // The session is saved before the success event fires, so code reacting to the event finds
      // it already persisted.
      SessionStore.save(facebook, context);
      FaceBookSessionEvents.onLoginSuccess();
    }

    @Override
    public void onFacebookError(FacebookError error) {
      FaceBookSessionEvents.onLoginError(error.getMessage());
    }
    
    @Override
    public void onError(DialogError error) {
      FaceBookSessionEvents.onLoginError(error.getMessage());
    }

    @Override
    public void onCancel() {
      // A cancelled login is reported through the same error path, with a fixed message.
      FaceBookSessionEvents.onLoginError("Action Canceled");
    }
  }
  
  public interface WallPostErrorListener {
	  public void onError();
  }
  
  /**
   * Failure and cancellation both trigger the same onError, and success does nothing.
   */
  private class WallPostDialogListener implements Facebook.DialogListener {
	    @Override
	    public void onComplete(Bundle values) {
	    }
	    @Override
	    public void onFacebookError(FacebookError e) {
	    	if (postErrorListener != null) {
	    		postErrorListener.onError();
	    	}
	    } 
	    @Override
	    public void onError(DialogError e) {
	      if (postErrorListener != null) {
	    	  postErrorListener.onError();
	      }
	    }
	    @Override
	    public void onCancel() {
	      if (postErrorListener != null) {
	    	  postErrorListener.onError();
	      }
	    }
	  }

  private class LogoutRequestListener extends BaseRequestListener {
    public void onComplete(String response, final Object state) {
      // The stored session is cleared only once the logout request completes.
      SessionStore.clear(context);
      FaceBookSessionEvents.onLogoutFinish();
    }
  }
  
}
