/*
 * Robolectric tests of picture news. They cover the paging grid in PicNewsActivity, the
 * single-picture reader TupianActivity, its detail screen TupianActivityDetail and the full-screen
 * gallery PicFullScreenActivity. @Before starts the stub news server and sets the application's
 * global flag to "1"; the offline test switches it to "0" itself. Gestures are synthetic down,
 * move and up touch events sent by swipe. Screen changes are read from the intents Robolectric
 * records. The titles field holds the stub's TP titles, so titles.get(i) is the expected picture
 * at position i.
 */
package com.synorio.wwp;

import static com.synorio.wwp.AppTestSupport.next;
import static com.synorio.wwp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.synorio.stub.NewsServer;
import com.synorio.wwp.db.AllNews;
import com.synorio.wwp.db.DatabaseService;
import com.synorio.wwp.db.MD5Service;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PictureNewsTest {
  /**
   * Read once per test instance; index i is the title the grid, reader and detail screen show for
   * position i.
   */
  private final List<String> titles = NewsServer.titles("TP");

  @Before
  public void online() {
    AppTestSupport.startServer();
    ((WwpApplication) RuntimeEnvironment.getApplication()).setGlobalVariable("1");
  }

  private static String title(TupianActivity a) {
    return ((TextView) a.findViewById(R.id.pic_title)).getText().toString();
  }

  private static void swipe(View v, float x0, float y0, float x1, float y1) {
    // All three events share one down time and are 10 ms apart. The move goes to the midpoint, so
    // the view sees a drag before the lift.
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
  }

  /** The reader as TupianActivityDetail starts it: the guids and the position as a String. */
  private static ActivityController<TupianActivity> reader(String position, String... guids) {
    Bundle b = new Bundle();
    b.putStringArrayList("imgid", new ArrayList<>(Arrays.asList(guids)));
    b.putString("position", position);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), TupianActivity.class).putExtras(b);
    // Returns the controller rather than the activity, so a test can later push configuration
    // changes through it.
    return Robolectric.buildActivity(TupianActivity.class, intent).setup();
  }

  @Test
  public void gridPagesByEightThenOpensTheThirdPictureAndSteps() throws Exception {
    PicNewsActivity grid = Robolectric.buildActivity(PicNewsActivity.class).setup().get();
    GridView gv = grid.findViewById(R.id.picgridview);
    // The first page holds 8 pictures.
    waitUntil("first page", () -> gv.getAdapter() != null && gv.getAdapter().getCount() == 8);
    XGridView xg = grid.findViewById(R.id.middle_ls_linearLayout);
    // The grid is scrolled to its last row, 7, so the upward swipe on XGridView is made at the
    // grid's end.
    gv.setSelection(7);
    waitUntil("grid at its end", () -> gv.getLastVisiblePosition() == 7);
    ListAdapter shown = gv.getAdapter();
    // An upward drag from y 200 to 100 asks for the next page.
    swipe(xg, 100, 200, 100, 100);
    // Polls at most 750 times 20 ms, about 15 s, for grid.index to reach 12.
    for (int i = 0; i < 750 && grid.index < 12; i++) {
      Thread.sleep(20); // the next page is built, and not yet handed to the grid
    }
    // The adapter taken before the swipe still reports 8. The new page must come as a fresh
    // adapter rather than by growing the one the grid is drawing.
    assertEquals("the adapter on screen keeps its rows", 8, shown.getCount());
    // 12 rows in all, so the second page adds only 4 and is the short last page.
    waitUntil("last short page", () -> gv.getAdapter().getCount() == 12);
    View footer = xg.getChildAt(xg.getChildCount() - 1);
    // Clicking the footer at the end loads nothing more; once its hint text shows, the count is
    // still 12.
    footer.performClick();
    waitUntil("footer ready", () -> footer.findViewById(R.id.xlistview_footer_hint_textview).isShown());
    assertEquals(12, gv.getAdapter().getCount());

    // Tapping position 2 opens the reader at the third title.
    gv.performItemClick(null, 2, 2);
    TupianActivity reader = next(grid, TupianActivity.class);
    assertEquals(titles.get(2), title(reader));
    // The right button steps one forward. A leftward swipe from x 300 to 20 also steps forward,
    // and the reverse swipe steps back.
    reader.findViewById(R.id.pic_right).performClick();
    assertEquals(titles.get(3), title(reader));
    swipe(reader.findViewById(R.id.pic_img), 300, 100, 20, 100);
    assertEquals(titles.get(4), title(reader));
    swipe(reader.findViewById(R.id.pic_img), 20, 100, 300, 100);
    assertEquals(titles.get(3), title(reader));

    // The picture tapped opens TupianActivityDetail on the same guid, which steps by guid.
    reader.findViewById(R.id.pic_img).performClick();
    // The detail screen opens on the guid of title 3 and shows that title as its caption.
    TupianActivityDetail detail = next(reader, TupianActivityDetail.class);
    TextView caption = detail.findViewById(R.id.pic_detail_pic_imgdes);
    assertEquals(titles.get(3), caption.getText().toString());
    // A fling with negative x velocity, from x 300 to 20, starts a new detail screen on the next
    // guid, captioned with title 4.
    detail.onFling(MotionEvent.obtain(0, 0, 0, 300, 0, 0), MotionEvent.obtain(0, 0, 1, 20, 0, 0), -900, 0);
    detail = next(detail, TupianActivityDetail.class);
    assertEquals(titles.get(4), ((TextView) detail.findViewById(R.id.pic_detail_pic_imgdes)).getText().toString());
  }

  private static long feedFetches() {
    // Counts recorded stub requests for the photo feed path, so one refresh shows as exactly one
    // more.
    return NewsServer.requests().stream().filter(r -> r.contains("/mobile/ipad/others/photolist.xml")).count();
  }

  @Test
  public void pullDownOnTheGridFetchesTheFeedAgainAndOfflineOnlyTells() {
    PicNewsActivity grid = Robolectric.buildActivity(PicNewsActivity.class).setup().get();
    GridView gv = grid.findViewById(R.id.picgridview);
    waitUntil("first page", () -> gv.getAdapter() != null && gv.getAdapter().getCount() == 8);
    XGridView xg = grid.findViewById(R.id.middle_ls_linearLayout);
    TextView time = xg.findViewById(R.id.xlistview_header_time);
    long fetches = feedFetches();
    // A downward drag from y 100 to 200 pulls to refresh. The header time is filled after the
    // refetch, formatted as date plus hours and minutes.
    swipe(xg, 100, 100, 100, 200);
    waitUntil("the refresh time", () -> time.length() > 0);
    assertEquals(fetches + 1, feedFetches());
    assertTrue(time.getText().toString(), time.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    // The refresh keeps one page of 8.
    assertEquals(8, gv.getAdapter().getCount());

    ((WwpApplication) RuntimeEnvironment.getApplication()).setGlobalVariable("0");
    // With the flag now "0", the same pull only toasts and makes no feed request, so the count
    // stays at fetches + 1.
    PicNewsActivity offline = Robolectric.buildActivity(PicNewsActivity.class).setup().get();
    swipe(offline.findViewById(R.id.middle_ls_linearLayout), 100, 100, 100, 200);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("你使用的是離線模式，無法刷新", ShadowToast.getTextOfLatestToast());
    assertEquals(fetches + 1, feedFetches());
  }

  @Test
  public void landscapeShowsTheGalleryAtTheSamePictureAndPortraitBringsTheReaderBack() {
    // The reader opens at position "2" of four guids, so the picture shown is 80003.
    ActivityController<TupianActivity> c = reader("2", "80001", "80002", "80003", "80004");
    TupianActivity reader = c.get();
    Configuration land = new Configuration(reader.getResources().getConfiguration());
    land.orientation = Configuration.ORIENTATION_LANDSCAPE;
    // Turning to landscape starts PicFullScreenActivity with the int position 2. Its imgid list
    // holds large-image URLs, the one at 2 containing /80003_b_.
    c.configurationChange(land);
    Intent intent = shadowOf(reader).getNextStartedActivity();
    assertEquals(PicFullScreenActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(2, intent.getIntExtra("position", -1));
    assertTrue(intent.getStringArrayListExtra("imgid").get(2).contains("/80003_b_"));

    ActivityController<PicFullScreenActivity> fc = Robolectric.buildActivity(PicFullScreenActivity.class, intent).setup();
    Gallery gallery = fc.get().findViewById(R.id.mygallery);
    // The gallery opens on the same picture. A fling with negative x velocity moves it one forward
    // to 3.
    assertEquals(2, gallery.getSelectedItemPosition());
    gallery.onFling(null, null, -5000, 0);
    assertEquals(3, gallery.getSelectedItemPosition());
    Configuration port = new Configuration(land);
    port.orientation = Configuration.ORIENTATION_PORTRAIT;
    // Back in portrait, TupianActivity is started on the gallery's current picture, title index 3.
    fc.configurationChange(port);
    TupianActivity back = next(fc.get(), TupianActivity.class);
    assertEquals(titles.get(3), title(back));
  }

  @Test
  public void galleryStepsOnToAPictureThatCannotBeFetched() {
    // Two entries: a picture the stub serves and one it cannot.
    Bundle b = new Bundle();
    b.putStringArrayList("imgid", new ArrayList<>(Arrays.asList(
        "http://image.newsportal.example/80001_b_400x300.png", "http://image.newsportal.example/gone")));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicFullScreenActivity.class).putExtras(b);
    Gallery gallery = Robolectric.buildActivity(PicFullScreenActivity.class, intent).setup().get()
        .findViewById(R.id.mygallery);
    // The gallery still moves to index 1. The failed picture shows as a BitmapDrawable holding no
    // bitmap.
    gallery.onFling(null, null, -5000, 0);
    assertEquals(1, gallery.getSelectedItemPosition());
    assertNull(((BitmapDrawable) ((ImageView) gallery.getSelectedView()).getDrawable()).getBitmap());
  }

  @Test
  public void offlineReaderFindsPicturesByGuidAndStopsAtTheEnds() throws Exception {
    ((WwpApplication) RuntimeEnvironment.getApplication()).setGlobalVariable("0");
    // Offline, the reader finds pictures by guid in the database, so two TP rows are stored and
    // the connection closed before the reader starts.
    DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication());
    for (String g : new String[] {"p1", "p2"}) {
      AllNews n = new AllNews();
      n.setGuid(g);
      n.setLeibie("TP");
      n.setTitle("title " + g);
      n.setSmallimg("http://image.newsportal.example/" + g + "_200x100.png");
      db.saveNewsInfo(n);
    }
    db.close();
    // Opened at "1", the second guid, so p2's title shows. Right at the end toasts; two lefts step
    // to p1 and then toast at the start.
    TupianActivity reader = reader("1", "p1", "p2").get();
    assertEquals("title p2", title(reader));
    reader.findViewById(R.id.pic_right).performClick();
    assertEquals("這是最後一張", ShadowToast.getTextOfLatestToast());
    reader.findViewById(R.id.pic_left).performClick();
    reader.findViewById(R.id.pic_left).performClick();
    assertEquals("這是第一張", ShadowToast.getTextOfLatestToast());
    assertEquals("title p1", title(reader));
  }

  @Test
  public void favouriteKeepsATpRowAndThePictureFile() throws Exception {
    // Online reader on guid 80005 alone. The favourite must store a TP row titled like stub index
    // 4 and a copy of the large picture.
    TupianActivity reader = reader("0", "80005").get();
    reader.findViewById(R.id.news_read_sc).performClick();
    DatabaseService db = new DatabaseService(reader);
    AllNews kept = db.findScNewsInfo("80005");
    db.close();
    assertEquals("TP", kept.getLeibie());
    assertEquals(titles.get(4), kept.getTitle());
    // The kept picture sits in a wwp folder on external storage, named by the MD5 of its URL, and
    // must be non-empty.
    File file = new File(Environment.getExternalStorageDirectory() + "/wwp/", MD5Service.EncoderByMd5(kept.getImage()));
    assertTrue(kept.getImage().contains("/80005_b_") && file.length() > 0);
  }
}
