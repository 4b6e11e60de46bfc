/*
 * Robolectric tests of the article reader. Each test builds the reader with the same Bundle a
 * section row click sends: parallel link and guid lists plus a position. The test then waits for
 * the loaded article by polling the title view through AppTestSupport.waitUntil. Online tests
 * start the stub news server and take their rows from XMLReadListActivity.getnews on the YW feed.
 * The offline test sets the application's global flag to "0" and takes rows from
 * NewsDataRead.getnews over a row it saved itself. The tests then drive the reader through its
 * buttons and check views, toasts, stored favourites and what the stubs recorded.
 */
package com.synorio.wwp;

import static com.synorio.wwp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.synorio.stub.NewsServer;
import com.synorio.wwp.db.AllNews;
import com.synorio.wwp.db.DatabaseService;
import com.synorio.wwp.db.NewsDataRead;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsReadTest {

  /** Opens the reader as a section's row click does, on the section's list, and waits for the article. */
  private NewsReadActivity open(List<Map<String, Object>> rows, int position, String title) {
    // Both lists are filled in one pass, so index i of links and index i of guids describe the
    // same row, and the position extra indexes both.
    ArrayList<String> links = new ArrayList<String>();
    ArrayList<String> guids = new ArrayList<String>();
    for (Map<String, Object> row : rows) {
      links.add((String) row.get("link"));
      guids.add((String) row.get("guid"));
    }
    Bundle bundle = new Bundle();
    bundle.putStringArrayList("newslink", links);
    bundle.putStringArrayList("guidlink", guids);
    bundle.putInt("position", position);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsReadActivity.class).putExtras(bundle);
    // setup() runs create, start and resume. The title is then polled by waitFor, so callers
    // always get a reader whose article has finished loading.
    NewsReadActivity reader = Robolectric.buildActivity(NewsReadActivity.class, intent).setup().get();
    waitFor(reader, title);
    return reader;
  }

  private NewsReadActivity openOnline(int position) throws Exception {
    // getnews is handed the feed URL from R.string.ywlink and reads it, so the stub must already
    // be running.
    AppTestSupport.startServer();
    String feed = RuntimeEnvironment.getApplication().getString(R.string.ywlink);
    // The expected title is the stub's YW title at the same index, so opening at 2 waits for the
    // third title the server publishes.
    return open(XMLReadListActivity.getnews("YW", feed, R.drawable.yw_defaut), position,
        NewsServer.titles("YW").get(position));
  }

  private static void waitFor(NewsReadActivity reader, String title) {
    // Polls until art_title shows exactly this title. That is how every test here knows an
    // asynchronous article load has finished.
    waitUntil("article " + title, () -> text(reader, R.id.art_title).equals(title));
  }

  private static String text(NewsReadActivity reader, int id) {
    return ((TextView) reader.findViewById(id)).getText().toString();
  }

  private static void click(NewsReadActivity reader, int id) {
    reader.findViewById(id).performClick();
  }

  @Test
  public void readsTheSectionsArticleAndStepsToTheNext() throws Exception {
    NewsReadActivity reader = openOnline(0);
    assertTrue(text(reader, R.id.art_content).length() > 0);
    // The publication date must be shown as four, two and two digits joined by dashes, for example
    // 2012-03-05.
    assertTrue(text(reader, R.id.art_pub).matches("\\d{4}-\\d{2}-\\d{2}"));
    assertEquals(View.VISIBLE, reader.findViewById(R.id.art_img).getVisibility());
    // Stepping right reloads in the same activity, so the same reader object is polled for the
    // second title.
    click(reader, R.id.art_right);
    waitFor(reader, NewsServer.titles("YW").get(1));
    assertEquals("no picture", View.GONE, reader.findViewById(R.id.art_img).getVisibility());
  }

  @Test
  public void endsOfTheListToastAndBackCloses() throws Exception {
    NewsReadActivity reader = openOnline(0);
    // At position 0 there is no previous article, so the left button is expected to toast instead.
    click(reader, R.id.art_left);
    assertEquals("這是第一篇", ShadowToast.getTextOfLatestToast());
    int last = NewsServer.titles("YW").size() - 1;
    // A fresh reader opens at size minus one; with five YW titles, for example, that is position
    // 4.
    reader = openOnline(last);
    click(reader, R.id.art_right);
    assertEquals("這是最後一篇", ShadowToast.getTextOfLatestToast());
    // Right at the last position toasts and keeps the last article's title on screen.
    assertEquals(NewsServer.titles("YW").get(last), text(reader, R.id.art_title));
    // Back finishes the reader; no other screen is started here.
    click(reader, R.id.ls_back_button);
    assertTrue(reader.isFinishing());
  }

  @Test
  public void offlineReadsTheDatabaseAndKeepsAFavourite() throws Exception {
    ((WwpApplication) RuntimeEnvironment.getApplication()).setGlobalVariable("0");
    // With the flag set to "0" just above, the reader reads from the database, and this saved row
    // is the YW article it opens on.
    AllNews row = new AllNews();
    row.setGuid("off-1");
    row.setLeibie("YW");
    row.setTitle("離線文章");
    // The stored date is an RFC 822 style string with a two-digit year; the reader must turn it
    // into 2012-03-05, as asserted below.
    row.setPubdate("Mon, 05 Mar 12 14:30:00 GMT");
    // Empty image URLs lead to the hidden art_img checked below.
    row.setImage("");
    row.setSmallimg("");
    row.setContent("離線內文");
    row.setShareurl("http://www.newsportal.example/news/off-1.html");
    Context context = RuntimeEnvironment.getApplication();
    DatabaseService db = new DatabaseService(context);
    db.saveNewsInfo(row);
    NewsReadActivity reader = open(NewsDataRead.getnews(context, "YW", R.drawable.yw_defaut), 0, "離線文章");
    assertEquals("2012-03-05", text(reader, R.id.art_pub));
    assertEquals("離線內文", text(reader, R.id.art_content));
    assertEquals(View.GONE, reader.findViewById(R.id.art_img).getVisibility());

    // The favourite button copies the article under leibie NewsReadActivity.SCLEIBIE, keeping
    // title, content and share URL; findScNewsInfo looks it up by the guid off-1.
    click(reader, R.id.news_read_sc);
    AllNews kept = db.findScNewsInfo("off-1");
    assertEquals("離線文章", kept.getTitle());
    assertEquals(NewsReadActivity.SCLEIBIE, kept.getLeibie());
    assertEquals("離線內文", kept.getContent());
    assertEquals(row.getShareurl(), kept.getShareurl());
    // Exactly one favourite afterwards, so one click stores one row.
    assertEquals(1, db.getAllScNews(NewsReadActivity.SCLEIBIE).size());
  }

  @Test
  public void ratingGoesToTheServerAndTheScoreLinksToTheFeelingsScreen() throws Exception {
    // Position 2 holds guid 10003 on the stub. The score in ls_defen_textview must first equal the
    // stub's rating for that guid.
    NewsReadActivity reader = openOnline(2);
    String guid = "10003";
    waitUntil("rating", () -> text(reader, R.id.ls_defen_textview).equals(NewsServer.rating(guid)));
    // Tapping the fourth star sends score 4. The wait requires both that the stub recorded 4 and
    // that the displayed score was refreshed to the stub's new rating.
    click(reader, R.id.read_pingjia_4);
    waitUntil("score sent", () -> NewsServer.scores(guid).contains(4)
        && text(reader, R.id.ls_defen_textview).equals(NewsServer.rating(guid)));
    // Stars up to the tapped one use ico_star1 and later ones use ico_star2, checked at 4 and 5.
    assertEquals(R.drawable.ico_star1, star(reader, R.id.read_pingjia_4));
    assertEquals(R.drawable.ico_star2, star(reader, R.id.read_pingjia_5));
    // ls_de_textview opens PingjiaActivity, whose list must hold 8 rows.
    click(reader, R.id.ls_de_textview);
    PingjiaActivity pingjia = AppTestSupport.next(reader, PingjiaActivity.class);
    assertEquals(8, ((ListView) pingjia.findViewById(R.id.pingjialist)).getAdapter().getCount());
  }

  @Test
  @Config(qualifiers = "h200dp")
  public void onAShortScreenAFeelingMarkedAndScrolledAwayMovesToTheNextRowTapped() {
    // The 200dp-high screen set by @Config cannot fit all eight rows. setSelection(7) therefore
    // really scrolls, and the first visible position becomes greater than 0.
    PingjiaActivity pingjia = Robolectric.buildActivity(PingjiaActivity.class).setup().get();
    ListView lv = pingjia.findViewById(R.id.pingjialist);
    lv.performItemClick(lv.getChildAt(0), 0, 0);
    lv.setSelection(7);
    // Idling the main looper lets the list lay out at the new selection before positions are read.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(lv.getFirstVisiblePosition() > 0);
    View last = lv.getChildAt(lv.getChildCount() - 1);
    // Tapping the last visible row must mark it, which shows as a background on its third child.
    lv.performItemClick(last, lv.getLastVisiblePosition(), 0);
    assertNotNull(((LinearLayout) last).getChildAt(2).getBackground());
  }

  private static int star(NewsReadActivity reader, int id) {
    // Returns the resource id the star's drawable was created from, read through its Robolectric
    // shadow.
    return shadowOf(((ImageView) reader.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  @Test
  public void shareLogsInAndPostsTitleAndShareUrlToFacebook() throws Exception {
    NewsReadActivity reader = openOnline(0);
    click(reader, R.id.news_read_fx);
    // The first share click opens the popup, and cancel must close it.
    reader.popwindow.getContentView().findViewById(R.id.pop_windows_cancel).performClick();
    assertFalse(reader.popwindow.isShowing());
    // Facebook exposes static lastAction and lastParams. Clearing lastParams ensures the values
    // checked below come from this click.
    Facebook.lastParams = null;
    click(reader, R.id.news_read_fx);
    assertTrue(reader.popwindow.isShowing());
    // The Facebook button must call stream.publish with the first YW title as message and the
    // share URL of guid 10001 as link.
    reader.popwindow.getContentView().findViewById(R.id.pop_windows_fb).performClick();
    assertEquals("stream.publish", Facebook.lastAction);
    assertEquals(NewsServer.titles("YW").get(0), Facebook.lastParams.getString("message"));
    assertEquals("http://www.newsportal.example/news/10001.html", Facebook.lastParams.getString("link"));
  }
}
