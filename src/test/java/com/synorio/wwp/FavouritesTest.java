package com.synorio.wwp;

import static com.synorio.wwp.AppTestSupport.next;
import static com.synorio.wwp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.synorio.stub.NewsServer;
import com.synorio.util.MyGallery;
import com.synorio.util.WriteToSdCard;
import com.synorio.wwp.db.AllNews;
import com.synorio.wwp.db.DatabaseService;
import com.synorio.wwp.xml.DownloaderImg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    AppTestSupport.startServer();
  }

  /** Keeps a picture as the picture reader does: a TP row in scnews and the file on the SD card. */
  private String keepPicture(String guid, String title) {
    String url = "http://image.newsportal.example/photo/" + guid + ".png";
    AllNews news = new AllNews();
    news.setGuid(guid);
    news.setLeibie("TP");
    news.setTitle(title);
    news.setPubdate("2012-03-05");
    news.setImgdes(title + " desc");
    news.setImage(url);
    news.setSmallimg(url);
    DatabaseService dbservice = new DatabaseService(context);
    dbservice.saveScNewsInfo(news);
    dbservice.close();
    DownloaderImg.loadImageFromNetwork(context, url);
    new WriteToSdCard().write2SdCard(context, url);
    return url;
  }

  private static ScNewsActivity favourites() {
    ShedingActivity settings = Robolectric.buildActivity(ShedingActivity.class).setup().get();
    settings.findViewById(R.id.mysc).performClick();
    return next(settings, ScNewsActivity.class);
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void keepsAnArticleAndAPictureAndOpensBothFromFavourites() throws Exception {
    String feed = context.getString(R.string.ywlink);
    Map<String, Object> row = XMLReadListActivity.getnews("YW", feed, R.drawable.yw_defaut).get(0);
    Bundle bundle = new Bundle();
    bundle.putStringArrayList("newslink", new ArrayList<String>(List.of((String) row.get("link"))));
    bundle.putStringArrayList("guidlink", new ArrayList<String>(List.of((String) row.get("guid"))));
    NewsReadActivity reader = Robolectric.buildActivity(NewsReadActivity.class,
        new Intent(context, NewsReadActivity.class).putExtras(bundle)).setup().get();
    String title = NewsServer.titles("YW").get(0);
    waitUntil("article", () -> text(reader, R.id.art_title).equals(title));
    String content = text(reader, R.id.art_content);
    reader.findViewById(R.id.news_read_sc).performClick();
    keepPicture("p1", "相片一");

    ScNewsActivity sc = favourites();
    ListView textList = (ListView) sc.findViewById(R.id.sc_newslist);
    assertEquals(1, textList.getAdapter().getCount());
    shadowOf(textList).performItemClick(0);
    NewsReadActivity kept = next(sc, NewsReadActivity.class);
    waitUntil("kept article", () -> text(kept, R.id.art_title).equals(title));
    assertEquals(content, text(kept, R.id.art_content));

    ((TabHost) sc.findViewById(android.R.id.tabhost)).setCurrentTab(1);
    ListView picList = (ListView) sc.findViewById(R.id.scpicnews);
    shadowOf(picList).performItemClick(0);
    PicScReadActivity pic = next(sc, PicScReadActivity.class);
    assertEquals("相片一", text(pic, R.id.pic_title));
    assertEquals("相片一 desc", text(pic, R.id.pic_imgdes));
  }

  private static void fling(PicScReadActivity pic, float dx) {
    long t = SystemClock.uptimeMillis();
    pic.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0),
        MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300 + dx, 300, 0), 0, 0);
  }

  @Test
  public void pictureReaderEndsLandscapeAndBack() {
    keepPicture("p1", "相片一");
    keepPicture("p2", "相片二");
    ScNewsActivity sc = favourites();
    shadowOf((ListView) sc.findViewById(R.id.scpicnews)).performItemClick(0);
    Intent intent = shadowOf(sc).getNextStartedActivity();
    ActivityController<PicScReadActivity> controller = Robolectric.buildActivity(PicScReadActivity.class, intent).setup();
    PicScReadActivity pic = controller.get();
    fling(pic, 200);
    assertEquals("這是第一張", ShadowToast.getTextOfLatestToast());
    fling(pic, -200);
    assertEquals("相片二", text(pic, R.id.pic_title));
    fling(pic, -200);
    assertEquals("這是最後一張", ShadowToast.getTextOfLatestToast());

    RuntimeEnvironment.setQualifiers("+land");
    controller.configurationChange();
    intent = shadowOf(pic).getNextStartedActivity();
    ActivityController<ScPicFullScreenActivity> full = Robolectric.buildActivity(ScPicFullScreenActivity.class, intent).setup();
    MyGallery gallery = (MyGallery) full.get().findViewById(R.id.mygallery);
    assertEquals(2, gallery.getCount());
    assertEquals(1, gallery.getSelectedItemPosition());
    gallery.setSelection(0);
    RuntimeEnvironment.setQualifiers("+port");
    full.configurationChange();
    assertTrue(full.get().isFinishing());
    assertEquals("相片一", text(next(full.get(), PicScReadActivity.class), R.id.pic_title));
  }

  @Test
  public void deletingAPictureRemovesItsRowAndFile() {
    String url = keepPicture("p1", "相片一");
    File file = new WriteToSdCard().readFromSdk(context, url);
    assertTrue(file.exists());
    ScNewsActivity sc = favourites();
    ListView picList = (ListView) sc.findViewById(R.id.scpicnews);
    ((TabHost) sc.findViewById(android.R.id.tabhost)).setCurrentTab(1);
    picList.showContextMenuForChild(picList.getChildAt(0)); // what a long press on the row calls
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    assertEquals(0, picList.getAdapter().getCount());
    assertFalse(file.exists());
    DatabaseService dbservice = new DatabaseService(context);
    assertTrue(dbservice.getAllScNews("TP").isEmpty());
    dbservice.close();
  }
}
