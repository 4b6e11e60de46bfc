/*
 * Receives the outcome of a request; Protocol always passes null to onFailed.
 */
package com.synorio.util;

public interface TaskCallback {
  void onSucceed(Object result);

  void onFailed(Object error);
}
