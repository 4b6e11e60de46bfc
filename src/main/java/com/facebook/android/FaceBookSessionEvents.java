/*
 * A static registry that passes Facebook login and logout results to every listener registered at
 * that moment. A screen adds a listener before it starts a login and removes it once the listener
 * has been called. The on... methods loop over a copy of the list, so a listener may remove itself
 * during its own callback, as NewsReadActivity's share listener does.
 */
package com.facebook.android;

import java.util.LinkedList;

/** Hands Facebook login and logout events to the listeners that screens register. */
public class FaceBookSessionEvents {

  /**
   * These lists live as long as the process. A listener added twice is called twice, and remove
   * drops one of its entries.
   */
  private static final LinkedList<AuthListener> authListeners = new LinkedList<AuthListener>();
  private static final LinkedList<LogoutListener> logoutListeners = new LinkedList<LogoutListener>();

  public interface AuthListener {
    void onAuthSucceed();

    void onAuthFail(String error);
  }

  public interface LogoutListener {
    void onLogoutFinish();
  }

  public static void addAuthListener(AuthListener listener) {
    authListeners.add(listener);
  }

  public static void removeAuthListener(AuthListener listener) {
    authListeners.remove(listener);
  }

  public static void addLogoutListener(LogoutListener listener) {
    logoutListeners.add(listener);
  }

  public static void removeLogoutListener(LogoutListener listener) {
    logoutListeners.remove(listener);
  }

  public static void onLoginSuccess() {
    // The copy lets a listener remove itself inside onAuthSucceed without a
    // ConcurrentModificationException.
    for (AuthListener listener : new LinkedList<AuthListener>(authListeners)) {
      listener.onAuthSucceed();
    }
  }

  public static void onLoginError(String error) {
    for (AuthListener listener : new LinkedList<AuthListener>(authListeners)) {
      listener.onAuthFail(error);
    }
  }

  public static void onLogoutFinish() {
    for (LogoutListener listener : new LinkedList<LogoutListener>(logoutListeners)) {
      listener.onLogoutFinish();
    }
  }
}
