/*
 * Drives the settings screen (ShedingActivity) under Robolectric against the stub NewsServer and
 * checks what each row changes: night mode reaching a section list, the offline switch in the
 * database and application, the cache size and its clearing, email and paper subscriptions posted
 * to the server, a sign-in callback storing its token, unbinding a stored token, and a login row
 * that follows login and logout. setUp gives every test a running, reset server. The helpers build
 * fully set-up activities and read their texts. Tests that stop the server restart it in a finally
 * block, so the tests after them still find it running.
 */
package com.synorio.wwp;

import static com.synorio.wwp.AppTestSupport.next;
import static com.synorio.wwp.AppTestSupport.startServer;
import static com.synorio.wwp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.synorio.stub.NewsServer;
import com.synorio.wwp.db.AllNews;
import com.synorio.wwp.db.DatabaseService;
import com.synorio.wwp.db.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  @Before
  public void setUp() {
    startServer();
    // Runs after startServer, so the records counted below (subscribers(), users()) start from the
    // reset state. The exact counts of 1 depend on this.
    NewsServer.reset();
  }

  /**
   * setup() runs create, start and resume, so the rows are filled when this returns. Each call
   * builds a new instance that reads its state from the database again, which the offline test
   * relies on.
   */
  private static ShedingActivity settings() {
    return Robolectric.buildActivity(ShedingActivity.class).setup().get();
  }

  /**
   * The id must name a TextView, or the cast throws.
   */
  private static String text(ShedingActivity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  private static YaowenActivity section() {
    // The list view field is set only after the section finishes loading, so callers wait until it
    // is non-null before reading the adapter.
    final YaowenActivity yaowen = Robolectric.buildActivity(YaowenActivity.class).setup().get();
    waitUntil("the section list", () -> yaowen.listView != null);
    return yaowen;
  }

  @Test
  public void nightModeChosenInSettingsShowsInTheSection() {
    YaowenActivity yaowen = section();
    // The listener starts the settings for a result. The test builds ShedingActivity from that
    // same intent and hands its result code back, as the system does when the screen returns.
    yaowen.sheding_listener.onClick(null);
    ShadowActivity.IntentForResult started = shadowOf(yaowen).getNextStartedActivityForResult();
    ShedingActivity sheding = Robolectric.buildActivity(ShedingActivity.class, started.intent).setup().get();
    sheding.findViewById(R.id.daynight).performClick();
    sheding.finish();
    shadowOf(yaowen).receiveResult(started.intent, shadowOf(sheding).getResultCode(), null);
    // The delta of 0 demands exactly 0.1f brightness on the section's window after the result
    // arrives.
    assertEquals(0.1f, yaowen.getWindow().getAttributes().screenBrightness, 0);
    // The first row's background must be a ColorDrawable; any other drawable fails the cast.
    ColorDrawable row = (ColorDrawable) yaowen.listView.getAdapter().getView(0, null, yaowen.listView).getBackground();
    assertEquals(yaowen.getResources().getColor(R.color.nightlist), row.getColor());
  }

  @Test
  public void offlineSwitchMakesTheSectionsReadTheDatabase() {
    DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication());
    Setting setting = new Setting();
    // Seeding offline as "1" before any screen opens means the first toggle click must flip it to
    // "0".
    setting.setOffline("1");
    db.saveSettingInfo(setting);
    AllNews kept = new AllNews();
    kept.setGuid("kept-1");
    kept.setLeibie("YW");
    kept.setTitle("離線要聞");
    kept.setSmallimg("");
    db.saveNewsInfo(kept);

    // With "0" stored, the section shows only the one saved row, with its title.
    settings().findViewById(R.id.setting_tog).performClick();
    assertEquals("0", db.findSettingInfo().getOffline());
    YaowenActivity yaowen = section();
    assertEquals(1, yaowen.listView.getAdapter().getCount());
    assertEquals("離線要聞", ((ImageAndText) yaowen.listView.getAdapter().getItem(0)).getText());

    // A second click on a new settings instance flips the value back to "1", in both the database
    // and the application's global variable.
    settings().findViewById(R.id.setting_tog).performClick();
    assertEquals("1", db.findSettingInfo().getOffline());
    assertEquals("1", ((WwpApplication) RuntimeEnvironment.getApplication()).getGlobalVariable());
  }

  @Test
  public void cacheSizeIsShownAndClearingEmptiesTheCache() throws Exception {
    // Cached images live under cacheDir/img. The size row counts the file written here.
    File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img");
    dir.mkdirs();
    File cached = new File(dir, "a.png");
    try (FileOutputStream out = new FileOutputStream(cached)) {
      // 1572864 bytes is 1.5 × 1048576, which the row shows with two decimals as "1.50M". After
      // clearing it shows "0.00M" and the file is gone.
      out.write(new byte[1572864]);
    }
    ShedingActivity sheding = settings();
    assertEquals("1.50M", text(sheding, R.id.setting_size));
    sheding.findViewById(R.id.setting_clear).performClick();
    assertEquals("0.00M", text(sheding, R.id.setting_size));
    assertFalse(cached.exists());
  }

  @Test
  public void subscriptionsReachTheServerAndAnEmptyEmailIsRefused() {
    ShedingActivity sheding = settings();
    sheding.findViewById(R.id.emaildy).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Submitting with an empty address must give a refusal toast; the server count checked below
    // shows that no subscription was recorded.
    dialog.findViewById(R.id.email_btn).performClick();
    assertEquals("請輸入電郵地址", ShadowToast.getTextOfLatestToast());
    ((EditText) dialog.findViewById(R.id.useremailaddr2)).setText("reader@example.com");
    dialog.findViewById(R.id.email_btn).performClick();
    // The answer arrives from another thread, so the test polls for the success toast, which ends
    // with the address entered.
    waitUntil("the answer", () -> "訂閱成功：reader@example.com".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(1, NewsServer.subscribers().size());
    assertEquals("reader@example.com", NewsServer.subscribers().get(0).get("email"));

    // The paper subscription dialog posts on its positive button; the server records username and
    // userphone.
    sheding.findViewById(R.id.dingyue).performClick();
    dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) dialog.findViewById(R.id.username)).setText("陳大文");
    ((EditText) dialog.findViewById(R.id.userphone)).setText("5550 0100");
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    waitUntil("the paper subscriber", () -> NewsServer.users().size() == 1);
    assertEquals("陳大文", NewsServer.users().get(0).get("username"));
    assertEquals("5550 0100", NewsServer.users().get(0).get("userphone"));

    // With the server stopped, the same email submission must end in the network-error toast.
    NewsServer.stop();
    try {
      sheding.findViewById(R.id.emaildy).performClick();
      dialog = ShadowAlertDialog.getLatestAlertDialog();
      ((EditText) dialog.findViewById(R.id.useremailaddr2)).setText("reader@example.com");
      dialog.findViewById(R.id.email_btn).performClick();
      waitUntil("the failure", () -> "網絡出錯啦!".equals(ShadowToast.getTextOfLatestToast()));
    } finally {
      startServer();
    }
  }

  @Test
  public void sinaSignInCallbackIsStoredAndShownAsBound() throws Exception {
    ShedingActivity sheding = settings();
    assertEquals("未綁定", text(sheding, R.id.setting_sina_txt));
    sheding.findViewById(R.id.setting_sina).performClick();
    // Clicking the row starts SinaWebViewActivity, and the activity keeps itself in a static field
    // while it lives.
    ActivityController<SinaWebViewActivity> webc = Robolectric.buildActivity(SinaWebViewActivity.class,
        shadowOf(sheding).getNextStartedActivity()).setup();
    SinaWebViewActivity web = webc.get();
    assertEquals(web, SinaWebViewActivity.sinaWebViewActivity_instance);
    String page;
    // The page at the intent's url comes from the stub server; its first href is the callback
    // link, HTML-escaped, hence the &amp; replacement.
    try (InputStream in = new URL(web.getIntent().getStringExtra("url")).openStream()) {
      page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
    assertTrue(link.find());
    Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1).replace("&amp;", "&")));
    // BROWSABLE is added so resolveActivity matches the intent filter that routes the callback to
    // ShedingActivity.
    callback.addCategory(Intent.CATEGORY_BROWSABLE);
    assertEquals(ShedingActivity.class.getName(),
        sheding.getPackageManager().resolveActivity(callback, 0).activityInfo.name);

    // Opening the settings with the callback finishes the web page. Destroying the page must then
    // clear the static field.
    ShedingActivity back = Robolectric.buildActivity(ShedingActivity.class, callback).setup().get();
    assertTrue(web.isFinishing());
    webc.pause().stop().destroy();
    assertNull("the closed page is let go", SinaWebViewActivity.sinaWebViewActivity_instance);
    // The access_token query parameter is what gets stored; only this row shows as bound, and
    // setting_tx stays unbound.
    String token = callback.getData().getQueryParameter("access_token");
    assertEquals(token, new DatabaseService(back).findSinaToken().getToken());
    assertEquals("已綁定", text(back, R.id.setting_sina_txt));
    assertEquals("未綁定", text(back, R.id.setting_tx_txt));

    back.findViewById(R.id.setting_soft_btn).performClick();
    next(back, GuanyuActivity.class);
  }

  @Test
  public void tapOnABoundTencentRowUnbindsItAndBackCloses() {
    // The token is stored before the screen opens, so the setting_tx row starts as bound.
    TokenBean token = new TokenBean();
    token.setAccess_token("tx-token");
    token.setAccess_sec("tx-openkey");
    new DatabaseService(RuntimeEnvironment.getApplication()).saveTokenInfo(token);
    ShedingActivity sheding = settings();
    assertEquals("已綁定", text(sheding, R.id.setting_tx_txt));
    // A click on a bound row removes the token and starts no sign-in activity. The back button
    // finishes the screen with RESULT_OK.
    sheding.findViewById(R.id.setting_tx).performClick();
    assertEquals("未綁定", text(sheding, R.id.setting_tx_txt));
    assertNull(new DatabaseService(sheding).findTokenInfo());
    assertNull("no sign-in page", shadowOf(sheding).getNextStartedActivity());
    sheding.findViewById(R.id.ls_back_button).performClick();
    assertTrue(sheding.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(sheding).getResultCode());
  }

  @Test
  public void facebookRowFollowsLoginAndLogout() {
    final ShedingActivity sheding = settings();
    assertEquals("未綁定", text(sheding, R.id.setting_face_txt));
    // Login changes the text at once. Logout goes through AsyncFacebookRunner, which calls back on
    // its own thread, so the test waits for it.
    sheding.findViewById(R.id.setting_face).performClick();
    assertEquals("已綁定", text(sheding, R.id.setting_face_txt));
    sheding.findViewById(R.id.setting_face).performClick();
    waitUntil("logout", () -> "未綁定".equals(text(sheding, R.id.setting_face_txt)));
  }
}
