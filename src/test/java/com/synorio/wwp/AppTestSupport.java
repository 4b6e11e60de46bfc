package com.synorio.wwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.synorio.stub.NewsServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Helpers shared by the tests: the stub server, waiting on the app's threads, the next screen. */
final class AppTestSupport {

  private AppTestSupport() {}

  static void startServer() {
    NewsServer.start();
  }

  /** Runs the main looper until the condition holds, while the app's own threads work; fails after 15 s. */
  static void waitUntil(String what, BooleanSupplier condition) {
    // The 15 s deadline is checked after each look at the condition, so a condition met just in
    // time still passes.
    long end = System.currentTimeMillis() + 15000;
    while (true) {
      // Idling runs callbacks the app's threads have posted to the main thread. Without this step,
      // UI updates would never become visible to the condition.
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what);
      }
      try {
        // Sleeping between checks gives the app's worker threads time to run.
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Builds the screen the activity started last, checking its class. */
  static <T extends Activity> T next(Activity from, Class<T> cls) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
    // Only the target class name is compared. The intent's extras are passed unchanged to the new
    // activity.
    assertEquals(cls.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(cls, intent).setup().get();
  }
}
