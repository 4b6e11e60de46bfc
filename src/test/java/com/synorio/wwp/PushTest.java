/*
 * Robolectric tests of push notifications against a local PushServer stub, created before each
 * test and closed after it. The app's NotificationService is started either by MainActivity when
 * the push_yaowen preference ispush is true, or directly through ServiceManager. started() takes
 * the start request Robolectric recorded and creates the service from it. The tests then watch the
 * stub for logins, sent messages and accounts, and watch the NotificationManager shadow for what
 * is posted.
 */
package com.synorio.wwp;

import static com.synorio.wwp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.synorio.stub.PushServer;
import com.synorio.util.NotificationService;
import com.synorio.util.ServiceManager;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * XMPP_USERNAME and XMPP_PASSWORD are read from these preferences to match the account held by
   * the stub.
   */
  private final SharedPreferences client = app.getSharedPreferences("client_preferences", 0);
  private PushServer server;

  @Before
  public void setUp() throws Exception {
    server = new PushServer();
  }

  @After
  public void tearDown() throws Exception {
    server.close();
  }

  /** The main screen with push on in settings. */
  private Activity mainScreenWithPushOn() {
    AppTestSupport.startServer();
    // commit() writes the flag synchronously, before MainActivity reads it during setup.
    app.getSharedPreferences("push_yaowen", 0).edit().putBoolean("ispush", true).commit();
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  /** Creates the service the app asked to start. */
  private ServiceController<NotificationService> started() {
    // Takes only the next recorded start, so a test expecting a second start calls this again
    // after a new startService.
    Intent intent = shadowOf(app).getNextStartedService();
    assertEquals(NotificationService.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildService(NotificationService.class, intent).create();
  }

  @Test
  public void pushOnShowsTheServersNotificationThatOpensTheApp() throws Exception {
    mainScreenWithPushOn();
    ServiceController<NotificationService> service = started();
    waitUntil("login", () -> server.online().size() == 1);
    // With one client logged in, send must report 1.
    assertEquals(1, server.send("颱風消息", "天文台發出八號風球"));
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    waitUntil("notification", () -> shadowOf(manager).size() == 1);
    Notification n = shadowOf(manager).getAllNotifications().get(0);
    assertEquals(R.drawable.js_p, n.getSmallIcon().getResId());
    assertEquals("颱風消息", n.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("天文台發出八號風球", n.extras.getString(Notification.EXTRA_TEXT));
    // The notification's content intent must open WwpActivity.
    Intent open = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(WwpActivity.class.getName(), open.getComponent().getClassName());
    service.destroy();
  }

  @Test
  public void accountIsKeptAndReusedAndStopDisconnects() {
    ServiceManager manager = new ServiceManager(app);
    manager.startService();
    ServiceController<NotificationService> service = started();
    waitUntil("login", () -> server.online().size() == 1);
    String user = client.getString("XMPP_USERNAME", null);
    // The stub holds exactly one account, the username saved in the client preferences, with the
    // saved password.
    assertEquals(Collections.singleton(user), server.accounts().keySet());
    assertEquals(client.getString("XMPP_PASSWORD", null), server.accounts().get(user));

    manager.stopService();
    assertEquals(NotificationService.class.getName(),
        shadowOf(app).getNextStoppedService().getComponent().getClassName());
    service.destroy();
    waitUntil("disconnect", () -> server.online().isEmpty());

    // A new ServiceManager reuses the saved account: the same user logs in again and no second
    // account appears.
    new ServiceManager(app).startService();
    service = started();
    waitUntil("second login", () -> server.online().equals(Collections.singleton(user)));
    assertEquals(1, server.accounts().size());
    service.destroy();
  }

  @Test
  public void unreachableServerIsLoggedAndTheAppKeepsRunning() throws Exception {
    // The stub is closed first so the connection fails. The service must log an error under its
    // tag, and MainActivity must not finish.
    server.close();
    Activity main = mainScreenWithPushOn();
    ServiceController<NotificationService> service = started();
    waitUntil("failure logged", () -> ShadowLog.getLogsForTag("Androidpn_NotificationService").stream()
        .anyMatch(l -> l.type == Log.ERROR));
    assertFalse(main.isFinishing());
    service.destroy();
  }
}
