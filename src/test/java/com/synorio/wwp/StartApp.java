package com.synorio.wwp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synorio.wwp.db.DatabaseService;
import com.synorio.wwp.db.DateService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, run on its own: mvn -B test -Dtest=StartApp (surefire's default run takes only
 * *Test classes, so this one is not part of it). Starts the stub server, launches the manifest's
 * launcher activity as the phone's launcher does, lets it run until it opens its next screen, prints
 * that screen's class and visible texts and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

  /** Launches the app as the launcher does and returns the splash once it has asked for its next screen. */
  static Activity launch() throws Exception {
    // The stub server must be up before the splash starts, because it fetches the ad and the
    // weather on launch.
    AppTestSupport.startServer();
    Context context = RuntimeEnvironment.getApplication();
    Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Activity splash = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
    // The splash asks for its next screen as soon as the ad is stored and stores the weather after;
    // the main looper runs that request once the weather is in (or after 15 s).
    String lastDay = DateService.getFutureDay(DateService.getNowDate(), 2);
    // Polls every 50 ms and gives up after 15 s even if nothing was stored. The wait below still
    // needs the next-screen request.
    for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      // A new connection is opened and closed on each poll, so none stays open while the splash
      // writes.
      DatabaseService db = new DatabaseService(context);
      boolean stored = db.findWeathInfo(lastDay) != null;
      db.close();
      if (stored) {
        break;
      }
    }
    AppTestSupport.waitUntil("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
    return splash;
  }

  private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
    // Needs an explicit component; the launch intent from the package manager has one.
    return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
  }

  @Test
  public void start() throws Exception {
    Intent next = shadowOf(launch()).getNextStartedActivity();
    Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
    Thread.sleep(1000); // the screen's own threads (the ad image) deliver what they fetched
    // Running the main looper's queued work applies the results those threads posted.
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("Screen: " + screen.getClass().getName());
    View decor = screen.getWindow().getDecorView();
    printTexts(decor);
    // The decor is 360×640 dp from the @Config qualifiers. NATIVE graphics mode makes draw() paint
    // real pixels into the bitmap.
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    File png = new File("target/start-screen.png");
    try (OutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: " + png.getAbsolutePath());
  }

  private static void printTexts(View view) {
    // Only texts that are on screen and not empty are printed.
    if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
