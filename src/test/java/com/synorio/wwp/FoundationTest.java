/*
 * Checks the app's helpers one at a time under Robolectric: the date arithmetic of DateService,
 * the network type NetworkUtils reports, the image cache behind DownloadImg and DownloaderImg, and
 * the Facebook login and logout path through FaceBookUtil and the FaceBookSessionEvents listeners.
 * The image test serves a real PNG from a local HttpServer that counts requests. Each test builds
 * its own fixtures and undoes what it starts or registers.
 */
package com.synorio.wwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.android.FaceBookSessionEvents;
import com.facebook.android.FaceBookUtil;
import com.sun.net.httpserver.HttpServer;
import com.synorio.util.DownloadImg;
import com.synorio.wwp.db.DateService;
import com.synorio.wwp.db.MD5Service;
import com.synorio.wwp.xml.DownloaderImg;
import com.synorio.wwp.xml.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

  @Test
  public void datesAreInTheWeatherRowsFormatAndCrossMonthAndYearEnds() {
    assertEquals(new SimpleDateFormat("yyyy年M月d日").format(new Date()), DateService.getNowDate());
    // 2024 is a leap year, so February 28 plus 2 passes February 29 and lands on March 1; in 2025
    // a single day is enough.
    assertEquals("2024年3月1日", DateService.getFutureDay("2024年2月28日", 2));
    assertEquals("2025年3月1日", DateService.getFutureDay("2025年2月28日", 1));
    // A dash date falls back to the yyyy-MM-dd parse: 2026-12-31 plus 2 crosses the year end to
    // 2027年1月2日.
    assertEquals("2027年1月2日", DateService.getFutureDay("2026-12-31", 2));
  }

  @Test
  public void aDeviceWithoutMobileNetworkReportsItsWifi() {
    Context context = RuntimeEnvironment.getApplication();
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no mobile network info at all and only a connected wifi, the reported state must be
    // WIFI.
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    assertEquals(NetworkUtils.WIFI, NetworkUtils.getNetworkState(context));
  }

  @Test
  public void cachedImageIsKeptUnderTheMd5OfItsUrlAndFetchedOnce() throws Exception {
    final AtomicInteger hits = new AtomicInteger();
    // The served body is a 4 by 3 PNG; its width lets the test confirm the decode.
    Bitmap png = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    png.compress(Bitmap.CompressFormat.PNG, 100, bytes);
    final byte[] body = bytes.toByteArray();
    // Port 0 lets the system pick a free port, which is read back for the URL; each request
    // increments hits.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      hits.incrementAndGet();
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream os = exchange.getResponseBody()) {
        os.write(body);
      }
    });
    server.start();
    try {
      Context context = RuntimeEnvironment.getApplication();
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a/b.png";
      File file = DownloadImg.download(context, url);
      // The cache file is the app cache dir plus the hex MD5 of the full URL: 16 digest bytes at 2
      // hex digits each make the 32-character name.
      assertEquals(new File(context.getCacheDir(), MD5Service.EncoderByMd5(url)), file);
      assertEquals(32, file.getName().length());
      Bitmap bitmap = DownloaderImg.loadImageFromNetwork(context, url);
      assertEquals(4, bitmap.getWidth());
      assertTrue(DownloaderImg.downloadImageFromNetwork(context, url));
      // The decode and the second download both reuse the cached file, so the server saw only one
      // request.
      assertEquals(1, hits.get());
      // Nothing listens on port 1, so no file is produced and the call reports false.
      assertFalse(DownloaderImg.downloadImageFromNetwork(context, "http://127.0.0.1:1/none.png"));
    } finally {
      // Stopped in finally so that a failed assertion leaves no server running.
      server.stop(0);
    }
  }

  @Test
  public void facebookLoginAndLogoutReachTheSessionStoreAndTheListeners() throws Exception {
    final List<String> events = new ArrayList<String>();
    FaceBookSessionEvents.AuthListener auth = new FaceBookSessionEvents.AuthListener() {
      public void onAuthSucceed() { events.add("login"); }
      public void onAuthFail(String error) { events.add("fail " + error); }
    };
    FaceBookSessionEvents.LogoutListener logout = () -> events.add("logout");
    // The listeners are static registrations; removing them in finally stops them firing during
    // other tests.
    FaceBookSessionEvents.addAuthListener(auth);
    FaceBookSessionEvents.addLogoutListener(logout);
    try {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      FaceBookUtil util = new FaceBookUtil(activity);
      assertFalse(util.isAuthenticated());
      util.login();
      assertTrue(util.isAuthenticated());
      // A new FaceBookUtil on the same activity finds the session that login saved.
      assertTrue("a saved session is restored", new FaceBookUtil(activity).isAuthenticated());
      util.clearCredentials();
      // The logout event may arrive on another thread, so this polls up to 100 times at 20 ms, two
      // seconds in all, before checking.
      for (int i = 0; i < 100 && !events.contains("logout"); i++) {
        Thread.sleep(20);
      }
      // Exactly one login and then one logout, with no failure event.
      assertEquals(List.of("login", "logout"), events);
      assertFalse(new FaceBookUtil(activity).isAuthenticated());
    } finally {
      FaceBookSessionEvents.removeAuthListener(auth);
      FaceBookSessionEvents.removeLogoutListener(logout);
    }
  }
}
