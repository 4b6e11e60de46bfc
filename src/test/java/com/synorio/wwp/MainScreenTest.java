/*
 * Covers the splash and main screens. It checks the start from the splash into MainActivity with
 * today's stored weather and ad, and that the six menu rows, the bottom tabs and the settings
 * button each start their screen. It also checks that the ad opens in a web view, the day and
 * night weather icon rules, and the splash's error dialog when the stub news server is stopped.
 * Started activities are checked through Robolectric's record of the next started intent.
 */
package com.synorio.wwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synorio.stub.NewsServer;
import com.synorio.wwp.db.AD;
import com.synorio.wwp.db.DatabaseService;
import com.synorio.wwp.db.DateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

  @Test
  public void startGoesFromTheSplashToTheMainScreenWithTheStoredWeatherAndAd() throws Exception {
    // StartApp.launch gives the splash; its first started activity must be MainActivity, and no
    // second one follows because the versions match.
    Activity splash = StartApp.launch();
    MainActivity main = AppTestSupport.next(splash, MainActivity.class);
    assertNull("versions are equal: no update", shadowOf(splash).getNextStartedActivity());
    // The top bar shows the weather row stored for today's DateService date, which the next line
    // checks.
    assertEquals("香港 29℃~24℃", ((TextView) main.findViewById(R.id.main_top_cent)).getText().toString());
    assertEquals(DateService.getNowDate(), ((TextView) main.findViewById(R.id.main_top_date)).getText().toString());
    ImageView icon = main.findViewById(R.id.main_top_icon);
    // The icon is night n01 when the hour MainActivity read is before 6 or from 19 on, and day d01
    // otherwise.
    int expected = main.hour < 6 || main.hour >= 19 ? R.drawable.n01 : R.drawable.d01;
    assertEquals(expected, shadowOf(icon.getDrawable()).getCreatedFromResId());
    ImageView ad = main.findViewById(R.id.adimg);
    // The ad picture loads in the background, so the test waits for a drawable before checking its
    // bitmap.
    AppTestSupport.waitUntil("the ad image", () -> ad.getDrawable() != null);
    assertNotNull(((BitmapDrawable) ad.getDrawable()).getBitmap());
    assertTrue(new DatabaseService(main).findADInfo().getLink().endsWith("/ad/1.html"));
  }

  @Test
  public void mainScreenRowsAdTabsSettingsAndBack() {
    // An ad with an empty image is saved before MainActivity is built, so its link is the one the
    // ad view must carry.
    AD stored = new AD();
    stored.setTitle("ad");
    stored.setLink("http://www.newsportal.example/ad/2.html");
    stored.setImage("");
    new DatabaseService(RuntimeEnvironment.getApplication()).saveADInfo(stored);
    MainActivity main = Robolectric.buildActivity(MainActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();

    ListView list = main.findViewById(R.id.middlist);
    // There are six menu rows; the last row's background comes from its "link" resource and its
    // icon from "pic" through MyMainAdapter.
    assertEquals(6, list.getAdapter().getCount());
    View row = list.getAdapter().getView(5, null, list);
    assertEquals(R.drawable.menu_bg_bottom, shadowOf(row.getBackground()).getCreatedFromResId());
    assertEquals(R.drawable.phone_menu_wh,
        shadowOf(((ImageView) row.findViewById(R.id.main_menu)).getDrawable()).getCreatedFromResId());
    Class<?>[] sections = {YaowenActivity.class, PinglunActivity.class, GangwenActivity.class,
        GuojiActivity.class, CaijingActivity.class, WenhuaActivity.class};
    // Row i must start sections[i]; the click passes no view, only the position and id.
    for (int i = 0; i < 6; i++) {
      list.performItemClick(null, i, i);
      assertEquals(sections[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    main.findViewById(R.id.adimg).performClick();
    Intent adIntent = shadowOf(main).getNextStartedActivity();
    assertEquals(ADWebViewActivity.class.getName(), adIntent.getComponent().getClassName());
    // The link travels as the "link" extra, and the web view must end up loading exactly that
    // link.
    assertEquals(stored.getLink(), adIntent.getStringExtra("link"));
    ADWebViewActivity web = Robolectric.buildActivity(ADWebViewActivity.class, adIntent).setup().get();
    AppTestSupport.waitUntil("the ad page", () -> stored.getLink().equals(
        shadowOf((android.webkit.WebView) web.findViewById(R.id.wv)).getLastLoadedUrl()));

    // Tabs and screens pair by index; the first tab reopens MainActivity itself.
    int[] tabs = {R.id.baozhi_button, R.id.jishi_button, R.id.tupian_button, R.id.zhuanti_button, R.id.toupiao_button};
    Class<?>[] screens = {MainActivity.class, JishiActivity.class, PicNewsActivity.class, ZhuanTiActivity.class,
        ToupiaoActivity.class};
    for (int i = 0; i < tabs.length; i++) {
      main.findViewById(tabs[i]).performClick();
      assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
    main.findViewById(R.id.ls_sheding_button).performClick();
    ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(ShedingActivity.class.getName(), settings.intent.getComponent().getClassName());
    // Settings are started for a result with request code 100.
    assertEquals(100, settings.requestCode);

    // Back only asks; the dialog is never confirmed here.
    assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    // The exit dialog must show the exitcontent string.
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals(main.getString(R.string.exitcontent), shadowOf(dialog).getMessage().toString());
  }

  @Test
  public void weatherIconIsTheNightOneFrom19To6AndTheLastOneForUnknownWeather() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ImageView iv = new ImageView(main);
    // Boundary hours: 5 and 19 give night n00 and 6 and 18 give day d00, so night means hour < 6
    // or hour >= 19.
    int[] hours = {5, 6, 18, 19};
    int[] icons = {R.drawable.n00, R.drawable.d00, R.drawable.d00, R.drawable.n00};
    for (int i = 0; i < hours.length; i++) {
      main.hour = hours[i];
      main.setIco(iv, "晴");
      assertEquals(icons[i], shadowOf(iv.getDrawable()).getCreatedFromResId());
    }
    // With the hour left at 19, a compound snow description maps to n28, and a description the
    // code does not list falls to n31.
    main.setIco(iv, "大雪转暴雪");
    assertEquals(R.drawable.n28, shadowOf(iv.getDrawable()).getCreatedFromResId());
    main.setIco(iv, "龍捲風");
    assertEquals(R.drawable.n31, shadowOf(iv.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void splashShowsTheErrorDialogWhenTheServerDoesNotAnswer() {
    // With the server stopped, the splash started from the launcher intent must show interror_t
    // and start nothing.
    NewsServer.stop();
    try {
      Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
          .getLaunchIntentForPackage("com.synorio.wwp");
      WwpActivity splash = Robolectric.buildActivity(WwpActivity.class, launcher).setup().get();
      AppTestSupport.waitUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals(splash.getString(R.string.interror_t), shadowOf(dialog).getMessage().toString());
      assertNull(shadowOf(splash).getNextStartedActivity());
      // Confirming the dialog must close the splash.
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      AppTestSupport.waitUntil("the splash to close", splash::isFinishing);
    } finally {
      // The server is restarted in finally so that later tests find it running.
      AppTestSupport.startServer();
    }
  }
}
