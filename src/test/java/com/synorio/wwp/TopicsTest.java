/*
 * Checks the topic grid (ZhuanTiActivity) against the stub server: loading more topics, opening
 * the second topic's detail with its articles and picture, opening an article in NewsReadActivity
 * with the lists needed for paging, returning to the grid on back, and the fixed picture for a
 * topic without one. start() sets the application's global variable to "1" before the activity is
 * built, so onCreate already sees it.
 */
package com.synorio.wwp;

import static com.synorio.wwp.AppTestSupport.next;
import static com.synorio.wwp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synorio.stub.NewsServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

  /**
   * Polls until the adapter holds exactly count topics. The first load gives 8; clicking the
   * XGridView's last child brings it to 10.
   */
  private static GridView grid(ZhuanTiActivity zt, int count) {
    GridView gv = zt.findViewById(R.id.ztgridview);
    waitUntil(count + " topics", () -> gv.getAdapter() != null && gv.getAdapter().getCount() == count);
    return gv;
  }

  private static ZhuanTiActivity start() {
    AppTestSupport.startServer();
    ((WwpApplication) RuntimeEnvironment.getApplication()).setGlobalVariable("1");
    return Robolectric.buildActivity(ZhuanTiActivity.class).setup().get();
  }

  @Test
  public void gridOpensTheSecondTopicWithItsArticlesAndAnArticleInTheReader() {
    ZhuanTiActivity zt = start();
    GridView gv = grid(zt, 8);
    XGridView xg = zt.findViewById(R.id.middle_ls_linearLayout);
    xg.getChildAt(xg.getChildCount() - 1).performClick();
    grid(zt, 10);
    // listitem keeps the server's order, so index 1 holds the second ZT title.
    assertEquals(NewsServer.titles("ZT").get(1), zt.listitem.get(1).get("title"));

    // Position 1 opens the second topic. The grid finishes itself as it starts the detail, which
    // is why back later builds a new grid.
    gv.performItemClick(null, 1, 1);
    assertTrue(zt.isFinishing());
    ZhuanTiDetailActivity page = next(zt, ZhuanTiDetailActivity.class);
    assertEquals(NewsServer.titles("ZT").get(1), ((TextView) page.findViewById(R.id.zt_textview)).getText().toString());
    ListView list = page.findViewById(R.id.newslist);
    List<String> articles = NewsServer.titles("sp2");
    // The second topic's articles are the server's "sp2" titles; the wait ends when every one of
    // them is in the list.
    waitUntil("articles", () -> list.getAdapter() != null && list.getAdapter().getCount() == articles.size());
    assertEquals(articles.get(0), ((ImageAndText) list.getAdapter().getItem(0)).getText());
    ImageView picture = page.findViewById(R.id.zt_imageview);
    // A BitmapDrawable shows the topic picture was fetched and decoded, not left empty.
    assertTrue(picture.getDrawable() instanceof BitmapDrawable);

    list.performItemClick(null, 1, 1);
    Intent read = shadowOf(page).getNextStartedActivity();
    assertEquals(NewsReadActivity.class.getName(), read.getComponent().getClassName());
    // The reader gets the tapped position and the full link and guid lists, one entry per article,
    // so it can page between them.
    assertEquals(1, read.getIntExtra("position", -1));
    assertEquals(articles.size(), read.getStringArrayListExtra("newslink").size());
    assertNotNull(read.getStringArrayListExtra("guidlink").get(1));

    page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    next(page, ZhuanTiActivity.class);
  }

  @Test
  public void topicWithoutPictureGetsTheFixedLogoPicture() {
    ZhuanTiActivity zt = start();
    grid(zt, 8);
    // sp4, the fourth topic, has no picture.
    assertTrue(NewsServer.requests().stream().anyMatch(r -> r.contains("/news/app1/logo_sp_s.jpg")));
    assertNotNull(zt.listitem.get(3).get("img"));
  }
}
