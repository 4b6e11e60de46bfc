/*
 * Drives the favourites flow end to end under Robolectric against the stub news server. An article
 * is kept from NewsReadActivity and pictures from TupianActivity; ScNewsActivity, reached through
 * the settings screen, then opens, pages, rotates and deletes them. Kept pictures are looked up
 * again through DatabaseService by guid, and their files sit in the external storage folder wwp,
 * named by the MD5 of the picture URL. Expected titles come from NewsServer.titles for the YW and
 * TP feeds, so the tests hold for whatever the stub serves.
 */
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
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.synorio.stub.NewsServer;
import com.synorio.util.MyGallery;
import com.synorio.wwp.db.DatabaseService;
import com.synorio.wwp.db.MD5Service;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    // Each test starts the stub server and sets the application's global variable to "1" before
    // any screen is built.
    AppTestSupport.startServer();
    ((WwpApplication) context).setGlobalVariable("1");
  }

  /** Keeps the feed's picture at position with the picture reader's favourite button; gives its URL. */
  private String keepPicture(int position) {
    Bundle b = new Bundle();
    // The reader gets the picture ids as a list and its start index as a string; position 0
    // selects 80001.
    b.putStringArrayList("imgid", new ArrayList<String>(List.of("80001", "80002")));
    b.putString("position", "" + position);
    Robolectric.buildActivity(TupianActivity.class, new Intent(context, TupianActivity.class).putExtras(b))
        .setup().get().findViewById(R.id.news_read_sc).performClick();
    DatabaseService dbservice = new DatabaseService(context);
    // Kept rows are found by guid: position 0 gives "8000" + 1 = "80001" and position 1 gives
    // "80002", matching the order of imgid.
    String url = dbservice.findScNewsInfo("8000" + (position + 1)).getImage();
    dbservice.close();
    return url;
  }

  /**
   * Opens favourites the way a user would, through the settings screen's mysc button, and builds
   * the screen that button started.
   */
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
    // Loads the YW feed from the stub and uses its first row; its link and guid go to the reader
    // as one-element lists.
    Map<String, Object> row = XMLReadListActivity.getnews("YW", feed, R.drawable.yw_defaut).get(0);
    Bundle bundle = new Bundle();
    bundle.putStringArrayList("newslink", new ArrayList<String>(List.of((String) row.get("link"))));
    bundle.putStringArrayList("guidlink", new ArrayList<String>(List.of((String) row.get("guid"))));
    NewsReadActivity reader = Robolectric.buildActivity(NewsReadActivity.class,
        new Intent(context, NewsReadActivity.class).putExtras(bundle)).setup().get();
    String title = NewsServer.titles("YW").get(0);
    // The article loads off the main thread, so the test waits for the stub's first YW title
    // before it reads the content.
    waitUntil("article", () -> text(reader, R.id.art_title).equals(title));
    String content = text(reader, R.id.art_content);
    reader.findViewById(R.id.news_read_sc).performClick();
    // Also keeps the first picture, so each favourites tab has one row.
    keepPicture(0);

    ScNewsActivity sc = favourites();
    ListView textList = (ListView) sc.findViewById(R.id.sc_newslist);
    // Exactly one article was kept.
    assertEquals(1, textList.getAdapter().getCount());
    shadowOf(textList).performItemClick(0);
    NewsReadActivity kept = next(sc, NewsReadActivity.class);
    waitUntil("kept article", () -> text(kept, R.id.art_title).equals(title));
    // The reopened article must show the same content that was read before it was kept.
    assertEquals(content, text(kept, R.id.art_content));

    ((TabHost) sc.findViewById(android.R.id.tabhost)).setCurrentTab(1);
    // Tab 1 holds kept pictures; opening the first must show the first TP title with its image
    // visible.
    ListView picList = (ListView) sc.findViewById(R.id.scpicnews);
    shadowOf(picList).performItemClick(0);
    PicScReadActivity pic = next(sc, PicScReadActivity.class);
    assertEquals(NewsServer.titles("TP").get(0), text(pic, R.id.pic_title));
    assertEquals(View.VISIBLE, pic.findViewById(R.id.pic_img).getVisibility());
  }

  /**
   * Calls onFling directly with a down at x 300, an up at 300 + dx and zero velocities; below, dx
   * 200 swipes back and dx -200 swipes forward.
   */
  private static void fling(PicScReadActivity pic, float dx) {
    long t = SystemClock.uptimeMillis();
    pic.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0),
        MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300 + dx, 300, 0), 0, 0);
  }

  @Test
  public void pictureReaderEndsLandscapeAndBack() {
    // Keeps two pictures so the reader has both a first and a last one.
    keepPicture(0);
    keepPicture(1);
    ScNewsActivity sc = favourites();
    shadowOf((ListView) sc.findViewById(R.id.scpicnews)).performItemClick(0);
    Intent intent = shadowOf(sc).getNextStartedActivity();
    ActivityController<PicScReadActivity> controller = Robolectric.buildActivity(PicScReadActivity.class, intent).setup();
    PicScReadActivity pic = controller.get();
    // Swiping back on the first picture only shows the first-picture toast; the first forward
    // swipe reaches the second picture, and the next one shows the last-picture toast.
    fling(pic, 200);
    assertEquals("這是第一張", ShadowToast.getTextOfLatestToast());
    fling(pic, -200);
    assertEquals(NewsServer.titles("TP").get(1), text(pic, R.id.pic_title));
    fling(pic, -200);
    assertEquals("這是最後一張", ShadowToast.getTextOfLatestToast());

    // Rotating to landscape makes the reader start the full-screen gallery, so the intent is taken
    // from the reader, not from the favourites screen.
    RuntimeEnvironment.setQualifiers("+land");
    controller.configurationChange();
    intent = shadowOf(pic).getNextStartedActivity();
    ActivityController<ScPicFullScreenActivity> full = Robolectric.buildActivity(ScPicFullScreenActivity.class, intent).setup();
    MyGallery gallery = (MyGallery) full.get().findViewById(R.id.mygallery);
    // The gallery holds both kept pictures, with index 1, the one being read, selected.
    assertEquals(2, gallery.getCount());
    assertEquals(1, gallery.getSelectedItemPosition());
    // Choosing picture 0 and rotating back to portrait must finish the gallery and reopen the
    // reader at that picture.
    gallery.setSelection(0);
    RuntimeEnvironment.setQualifiers("+port");
    full.configurationChange();
    assertTrue(full.get().isFinishing());
    assertEquals(NewsServer.titles("TP").get(0), text(next(full.get(), PicScReadActivity.class), R.id.pic_title));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the file for real
  public void aKeptPictureWhoseFileCannotBeReadOpensWithoutThePicture() throws Exception {
    // Native graphics make BitmapFactory really decode the file, so the text written over it fails
    // to decode and the reader must hide the image view.
    String url = keepPicture(0);
    // Overwrites the kept picture's file in place while its database row still points at it.
    try (FileOutputStream out = new FileOutputStream(
        new File(Environment.getExternalStorageDirectory(), "wwp/" + MD5Service.EncoderByMd5(url)))) {
      out.write("not a picture".getBytes(StandardCharsets.UTF_8));
    }
    ScNewsActivity sc = favourites();
    shadowOf((ListView) sc.findViewById(R.id.scpicnews)).performItemClick(0);
    PicScReadActivity pic = next(sc, PicScReadActivity.class);
    assertEquals(NewsServer.titles("TP").get(0), text(pic, R.id.pic_title));
    assertEquals(View.GONE, pic.findViewById(R.id.pic_img).getVisibility());
  }

  @Test
  public void deletingAPictureRemovesItsRowAndFile() throws Exception {
    String url = keepPicture(0);
    File file = new File(Environment.getExternalStorageDirectory(), "wwp/" + MD5Service.EncoderByMd5(url));
    // Keeping the picture stored its file under wwp, named by the MD5 of the URL.
    assertTrue(file.exists());
    ScNewsActivity sc = favourites();
    ListView picList = (ListView) sc.findViewById(R.id.scpicnews);
    ((TabHost) sc.findViewById(android.R.id.tabhost)).setCurrentTab(1);
    picList.showContextMenuForChild(picList.getChildAt(0)); // what a long press on the row calls
    // Chooses the first item of the latest dialog twice; the delete is complete only after both
    // choices.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    // After the delete the list row, the file and every TP row in the database must all be gone.
    assertEquals(0, picList.getAdapter().getCount());
    assertFalse(file.exists());
    DatabaseService dbservice = new DatabaseService(context);
    assertTrue(dbservice.getAllScNews("TP").isEmpty());
    dbservice.close();
  }
}
