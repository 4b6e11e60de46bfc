/*
 * Robolectric tests of the splash screen's start-up paths. The splash helper saves a Setting with
 * offline "0" and launches WwpActivity from the launcher intent; the splash then asks the offline
 * question in an alert dialog. Tests answer the dialog through click and check what was
 * downloaded, stored, cached or started. The first test also stops the stub news server, so a
 * section and an article can only come from the database and image cache. The last test stays
 * online and sets the system property stub.versionCode so the stub reports a newer version.
 */
package com.synorio.wwp;

import static com.synorio.wwp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synorio.stub.NewsServer;
import com.synorio.wwp.db.AllNews;
import com.synorio.wwp.db.DatabaseService;
import com.synorio.wwp.db.MD5Service;
import com.synorio.wwp.db.Setting;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

  /** Launches the splash with the database's offline setting "0" and returns it once it asks. */
  private static WwpActivity splash() {
    // Downloads chosen in the dialog are fetched from this stub.
    AppTestSupport.startServer();
    Context context = RuntimeEnvironment.getApplication();
    Setting setting = new Setting();
    setting.setOffline("0");
    new DatabaseService(context).saveSettingInfo(setting);
    // The launcher intent starts WwpActivity as the home screen would.
    Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    WwpActivity splash = Robolectric.buildActivity(WwpActivity.class, launcher).setup().get();
    // The dialog only appears after start-up work, so it is polled, and its title must be the
    // offline-mode one.
    waitUntil("the offline question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    assertEquals("離線模式已啟用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    return splash;
  }

  /** Clicks a button of the latest dialog and runs the click, which the dialog posts. */
  private static void click(int button) {
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    // Without idling, callers would look for a started activity before the posted handler had run.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static boolean cached(Context context, String url) throws Exception {
    // Cached files are named by the MD5 of their URL inside the app's cache directory, so that
    // file's existence shows the URL was downloaded.
    return new File(context.getCacheDir(), MD5Service.EncoderByMd5(url)).exists();
  }

  @Test
  public void startDownloadsEveryCategoryThenASectionAndAnArticleReadWithTheServerStopped() throws Exception {
    WwpActivity splash = splash();
    click(AlertDialog.BUTTON_POSITIVE);
    // Downloads run in the background; the test waits until the splash starts MainActivity after
    // them.
    waitUntil("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
    assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    // The last stage text is the picture news one, and the progress bar, the second child of the
    // text view's parent, must read 100.
    assertEquals("下載圖片新聞...", splash.textView.getText().toString());
    assertEquals(100, ((ProgressBar) ((ViewGroup) splash.textView.getParent()).getChildAt(1)).getProgress());
    Context context = RuntimeEnvironment.getApplication();
    DatabaseService db = new DatabaseService(context);
    // Every category must store as many rows as the stub serves titles.
    for (String cat : new String[] {"YW", "PL", "HK", "IN", "CJ", "WH", "JS", "TP"}) {
      assertEquals(cat, NewsServer.titles(cat).size(), db.getNews(cat).size());
    }
    AllNews photo = db.getNews("TP").get(0);
    // For picture news, both the small and the large image must be cached.
    assertTrue(cached(context, photo.getSmallimg()) && cached(context, photo.getImage()));

    // With the server down, what follows can only come from the database and cache; the finally
    // block restarts it for later tests.
    NewsServer.stop();
    try {
      YaowenActivity yaowen = Robolectric.buildActivity(YaowenActivity.class,
          new Intent(context, YaowenActivity.class)).setup().get();
      List<String> titles = NewsServer.titles("YW");
      waitUntil("the stored section", () -> yaowen.listView != null && yaowen.listView.getCount() == titles.size());
      assertEquals(titles.get(0), ((ImageAndText) yaowen.listView.getAdapter().getItem(0)).getText());
      // A null view is enough because the click is handled by position 0.
      yaowen.listView.performItemClick(null, 0, 0);
      NewsReadActivity reader = AppTestSupport.next(yaowen, NewsReadActivity.class);
      TextView title = reader.findViewById(R.id.art_title);
      waitUntil("the stored article", () -> title.getText().toString().equals(titles.get(0)));
      assertTrue(((TextView) reader.findViewById(R.id.art_content)).getText().length() > 0);
      // The picture can only come from the cache, since the server is stopped.
      assertEquals("picture from the cache", View.VISIBLE, reader.findViewById(R.id.art_img).getVisibility());
    } finally {
      AppTestSupport.startServer();
    }
  }

  @Test
  public void aDownloadWithoutTheWeatherStillReplacesTheStoredNews() {
    DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication());
    AllNews old = new AllNews();
    old.setGuid("old-1");
    old.setLeibie("YW");
    old.setTitle("舊聞");
    old.setSmallimg("");
    db.saveNewsInfo(old);
    // stub.weatherDown makes the weather request fail. The download must still replace old-1, so
    // YW ends with exactly the stub's title count and no extra old row.
    System.setProperty("stub.weatherDown", "true");
    try {
      WwpActivity splash = splash();
      click(AlertDialog.BUTTON_POSITIVE);
      waitUntil("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
    } finally {
      // Cleared in finally so the property cannot leak into later tests in the same JVM.
      System.clearProperty("stub.weatherDown");
    }
    assertEquals(NewsServer.titles("YW").size(), db.getNews("YW").size());
  }

  @Test
  public void cancelOpensTheMainScreenAtOnceWithNothingDownloaded() {
    WwpActivity splash = splash();
    // Cancel starts MainActivity synchronously, finishes the splash and leaves the news table
    // empty.
    click(AlertDialog.BUTTON_NEGATIVE);
    assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    assertTrue(splash.isFinishing());
    assertEquals(0, new DatabaseService(splash).getDataCount("news"));
  }

  @Test
  public void newerServerVersionOffersTheUpdateFromBesideVersionTxt() throws Exception {
    // stub.versionCode 2 makes the stub advertise a newer version than the installed one.
    System.setProperty("stub.versionCode", "2");
    try {
      AppTestSupport.startServer(); // the default online start, from the launcher
      Context context = RuntimeEnvironment.getApplication();
      Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      WwpActivity splash = Robolectric.buildActivity(WwpActivity.class, launcher).setup().get();
      waitUntil("the update offer", () -> shadowOf(splash).peekNextStartedActivity() != null);
      Intent intent = shadowOf(splash).getNextStartedActivity();
      assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
      Thread.sleep(1000); // time for the ad step, were the splash to go on to the main screen
      shadowOf(Looper.getMainLooper()).idle();
      // After the wait, no second activity may be queued behind UpdateActivity.
      assertNull("only the offer is started", shadowOf(splash).getNextStartedActivity());
      UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
      assertEquals("發現新版本，是否立即下載更新?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
      // Accepting opens an ACTION_VIEW intent on an .apk URL under the stub's soft/android path.
      // That URL must answer 200, and UpdateActivity must finish.
      click(AlertDialog.BUTTON_POSITIVE);
      Intent browser = shadowOf(update).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, browser.getAction());
      String apk = browser.getDataString();
      assertTrue(apk, apk.startsWith("http://3g.news.example/soft/android/") && apk.endsWith(".apk"));
      assertEquals(200, ((HttpURLConnection) new URL(apk).openConnection()).getResponseCode());
      assertTrue(update.isFinishing());

      // A second UpdateActivity from the same intent checks the decline path: it finishes without
      // starting anything.
      update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
      click(AlertDialog.BUTTON_NEGATIVE);
      assertTrue(update.isFinishing());
      assertNull(shadowOf(update).getNextStartedActivity());
    } finally {
      System.clearProperty("stub.versionCode");
    }
  }
}
