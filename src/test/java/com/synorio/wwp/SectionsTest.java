/*
 * Robolectric tests of the news section screens and the instant news list. open starts a screen
 * with a plain Intent and polls until its newslist reaches the expected row count. row builds a
 * row view straight from the adapter, and next checks and returns the recorded next started
 * activity. The stub news server starts before each test; the instant news test stops it in a try
 * block and restarts it in finally.
 */
package com.synorio.wwp;

import static com.synorio.wwp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synorio.stub.NewsServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

  @Before
  public void setUp() {
    AppTestSupport.startServer();
  }

  /** Starts a screen as MainActivity does (a plain Intent) and waits for its list. */
  private static <T extends Activity> T open(Class<T> cls, int rows) {
    Context context = RuntimeEnvironment.getApplication();
    T activity = Robolectric.buildActivity(cls, new Intent(context, cls)).setup().get();
    ListView list = activity.findViewById(R.id.newslist);
    waitUntil(cls.getSimpleName() + " list", () -> list.getAdapter() != null && list.getCount() == rows);
    return activity;
  }

  private static View row(ListView list, int position) {
    // A null convertView makes the adapter build a new row view, independent of the rows the list
    // has on screen.
    return list.getAdapter().getView(position, null, list);
  }

  private static Intent next(Activity activity, Class<?> cls) {
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(cls.getName(), intent.getComponent().getClassName());
    return intent;
  }

  @Test
  public void eachSectionListsItsFeedWithPicturesAndOpensTheReaderAtTheTappedRow() {
    // Each pair is a section screen and the stub category it lists.
    Object[][] sections = {{YaowenActivity.class, "YW"}, {PinglunActivity.class, "PL"},
        {GangwenActivity.class, "HK"}, {GuojiActivity.class, "IN"}, {CaijingActivity.class, "CJ"},
        {WenhuaActivity.class, "WH"}};
    for (Object[] s : sections) {
      List<String> titles = NewsServer.titles((String) s[1]);
      Activity activity = open((Class<? extends Activity>) s[0], titles.size());
      ListView list = activity.findViewById(R.id.newslist);
      for (int i = 0; i < titles.size(); i++) {
        assertEquals(titles.get(i), ((TextView) row(list, i).findViewById(R.id.js_list)).getText());
      }
      ImageView picture = row(list, 0).findViewById(R.id.js_pict);
      // Pictures load asynchronously, and a BitmapDrawable shows the row's picture has been
      // loaded.
      waitUntil(s[1] + " picture", () -> picture.getDrawable() instanceof BitmapDrawable);
      // On each section screen, ls_baozhi_button must carry the button_select colour.
      assertEquals(activity.getResources().getColor(R.color.button_select),
          ((ColorDrawable) activity.findViewById(R.id.ls_baozhi_button).getBackground()).getColor());

      // A tap on row 1 must pass position 1 plus the whole lists of links and guids, one entry per
      // row.
      list.performItemClick(row(list, 1), 1, 1);
      Intent reader = next(activity, NewsReadActivity.class);
      assertEquals(1, reader.getIntExtra("position", -1));
      assertEquals(titles.size(), reader.getStringArrayListExtra("newslink").size());
      assertNotNull(reader.getStringArrayListExtra("guidlink").get(1));
    }
  }

  @Test
  public void aPinglunRowWithoutPictureShowsTheDefaultOfItsTypeAndARecycledRowDropsTheOldPicture() {
    ListView list = open(PinglunActivity.class, 4).findViewById(R.id.newslist);
    // rows 1 (editorial) and 2 (comment) have no picture in the feed
    assertEquals(R.drawable.phone_pl_defaut, ((ImageAndText) list.getItemAtPosition(1)).getImageUrl());
    assertEquals(R.drawable.phone_sp_defaut, ((ImageAndText) list.getItemAtPosition(2)).getImageUrl());
    // row(0) is built again and its picture awaited, so any load started for recycled's first use
    // has finished too. The recycled view must still show row 2's default.
    View recycled = row(list, 0);
    list.getAdapter().getView(2, recycled, list);
    ImageView fresh = row(list, 0).findViewById(R.id.js_pict);
    waitUntil("picture", () -> fresh.getDrawable() != null);
    shadowOf(Looper.getMainLooper()).idle();
    ImageView picture = recycled.findViewById(R.id.js_pict);
    assertEquals(R.drawable.phone_sp_defaut, shadowOf(picture.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void sectionTabsBackAndSettingsGoWhereTheCodeSaysAndNightModeIsAppliedOnReturn() {
    YaowenActivity activity = open(YaowenActivity.class, NewsServer.titles("YW").size());
    // Each click is checked in turn against the next started activity. These are instant news, the
    // topics screen, then back and the back key, both to MainActivity.
    activity.findViewById(R.id.ls_jishi_button).performClick();
    next(activity, JishiActivity.class);
    activity.findViewById(R.id.zhuanti_textview).performClick();
    next(activity, ZhuanTiActivity.class);
    activity.findViewById(R.id.ls_back_button).performClick();
    next(activity, MainActivity.class);
    // onKeyDown is called directly with KEYCODE_BACK.
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    next(activity, MainActivity.class);

    activity.findViewById(R.id.ls_sheding_button).performClick();
    Intent settings = next(activity, ShedingActivity.class);
    // Night mode is switched on before the settings result arrives. On RESULT_OK the window
    // brightness must become 0.1.
    activity.getSharedPreferences("night", 0).edit().putBoolean("isnight", true).commit();
    shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
    assertEquals(0.1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
  }

  private static int instantRequests() {
    // Counts stub requests for instantlist, so one pull-to-refresh shows as one more.
    return (int) NewsServer.requests().stream().filter(r -> r.contains("instantlist")).count();
  }

  private static void drag(View view, float fromY, float toY) {
    // Events run at x 10, 50 ms apart; a downward drag on the list is the pull-to-refresh gesture.
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
  }

  @Test
  public void instantNewsListsTitlesWithTimesRefreshesOnPullAndOpensTheRowBelowTheHeader() {
    List<String> titles = NewsServer.titles("JS");
    // The count is titles plus 2. The list has an extra row before the titles and one after, so
    // title i sits at position i + 1.
    JishiActivity activity = open(JishiActivity.class, titles.size() + 2);
    XListView list = activity.findViewById(R.id.newslist);
    for (int i = 0; i < titles.size(); i++) {
      View row = row(list, i + 1);
      assertEquals(titles.get(i), ((TextView) row.findViewById(R.id.js_list)).getText());
      assertTrue(((TextView) row.findViewById(R.id.js_time)).getText().toString()
          .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }
    // List position 3 maps to data index 2, so the reader gets position 2 and dataArray item 2's
    // URL and guid.
    list.performItemClick(row(list, 3), 3, 3);
    Intent reader = next(activity, NewsReadActivity.class);
    assertEquals(2, reader.getIntExtra("position", -1));
    assertEquals(activity.dataArray.get(2).getUrl(), reader.getStringArrayListExtra("newslink").get(2));
    assertEquals(activity.dataArray.get(2).getGuid(), reader.getStringArrayListExtra("guidlink").get(2));

    int before = instantRequests();
    drag(list, 5, 400);
    TextView time = activity.findViewById(R.id.xlistview_header_time);
    // Right after the drag the header time is still empty; the refresh completes only after the
    // looper is advanced 5 s.
    assertEquals("", time.getText().toString());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
    waitUntil("the refreshed list", () -> time.length() > 0);
    assertEquals(before + 1, instantRequests());
    assertEquals(titles.size() + 2, list.getCount());
    assertTrue(time.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

    // With the server stopped, a second pull must show the interror_t message in an alert; finally
    // restarts the stub.
    NewsServer.stop();
    try {
      drag(list, 5, 400);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
      waitUntil("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null && activity.getString(
          R.string.interror_t).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    } finally {
      AppTestSupport.startServer();
    }
  }

  @Test
  public void loadMoreShowsFifteenMoreRowsAtATimeUntilTheEndAndThenSaysSo() {
    JishiActivity activity = open(JishiActivity.class, NewsServer.titles("JS").size() + 2);
    XListView list = activity.findViewById(R.id.newslist);
    List<JishiImageAndText> more = new ArrayList<>();
    // Pads dataArray with placeholder rows up to 40 items, so paging by 15 gives 15, then 30, then
    // 40.
    while (activity.dataArray.size() + more.size() < 40) {
      more.add(new JishiImageAndText("", "t", "", "u", "g"));
    }
    activity.dataArray.addAll(more);
    activity.adapter.notifyDataSetChanged();
    View footer = activity.findViewById(R.id.xlistview_footer_content);
    int[] shown = {15, 30, 40};
    // Each footer click shows up to 15 more rows, and the last page is short: 40 - 30 = 10. No
    // toast appears before the click at 40. That click toasts the no-more message and hides the
    // footer.
    for (int rows : shown) {
      assertEquals(rows, activity.adapter.getCount());
      assertNull(ShadowToast.getTextOfLatestToast());
      footer.performClick();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    assertEquals(40, activity.adapter.getCount());
    assertEquals("没有更多新闻了", ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, footer.getVisibility());
  }
}
