/*
 * Drives the vote list (ToupiaoActivity) and vote detail (ToupiaoDetailActivity) against the stub
 * server. Stepping with the arrow buttons or a swipe starts a new ToupiaoActivity, which loaded()
 * waits on until its title is filled. detail() opens a vote's options and waits for laid-out rows,
 * which rows() and tap() then read by child index. The tests check share percentages before and
 * after a vote, that only one option stays marked, refusals at both ends and for an empty vote,
 * the error dialog when the server is down, and the mark on a scrolled list.
 */
package com.synorio.wwp;

import static com.synorio.wwp.AppTestSupport.next;
import static com.synorio.wwp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synorio.stub.NewsServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VotesTest {

  @Before
  public void server() {
    AppTestSupport.startServer();
    // Resetting keeps vote counts and recorded posts per test; voteCounts("2") and votePosts() are
    // asserted against this fresh state.
    NewsServer.reset();
  }

  @Test
  public void browseToTheSecondVoteVoteAndSeeTheNewShares() {
    List<String> titles = NewsServer.titles("VOTE");
    ToupiaoActivity list = open();
    assertEquals(titles.get(0), title(list));
    list.findViewById(R.id.vote_right).performClick();
    list = loaded(next(list, ToupiaoActivity.class));
    assertEquals(titles.get(1), title(list));

    ToupiaoDetailActivity detail = detail(list);
    assertEquals(titles.get(1), ((TextView) detail.findViewById(R.id.vote_datail_title)).getText().toString());
    assertEquals("[房屋 (50%), 醫療 (23%), 教育 (15%), 交通 (13%)]", rows(detail).toString());
    // Tapping row 1 and then row 2 leaves only row 2 marked, so one choice is submitted.
    tap(detail, 1);
    tap(detail, 2);
    ListView lv = detail.findViewById(R.id.votelist);
    assertNull(lv.getChildAt(1).findViewById(R.id.vote_check).getBackground());
    assertNotNull(lv.getChildAt(2).findViewById(R.id.vote_check).getBackground());
    detail.findViewById(R.id.vote_detail_btn).performClick();
    waitUntil("the vote", detail::isFinishing);
    assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
    // The new counts sum to 41: 20/41 ≈ 48.8 shows as 49% and 7/41 ≈ 17.1 as 17%. The third count
    // is the one that grew, the row tapped last, which is why its share rose from 15% to 17%.
    assertArrayEquals(new int[] {20, 9, 7, 5}, NewsServer.voteCounts("2"));
    assertEquals("[房屋 (49%), 醫療 (22%), 教育 (17%), 交通 (12%)]", rows(detail(list)).toString());
  }

  @Test
  public void stepsStopAtEitherEndAndVotingNeedsAChoiceAndTheServer() {
    List<String> titles = NewsServer.titles("VOTE");
    ToupiaoActivity list = open();
    // Both the left arrow and a rightward drag (40 to 240) on the first vote give a toast and
    // start nothing, hence exactly two toasts.
    list.findViewById(R.id.vote_left).performClick();
    swipe(list, 40, 240);
    assertEquals(2, ShadowToast.shownToastCount());
    assertEquals("這是第一個", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(list).getNextStartedActivity());
    // A leftward drag moves to the next vote, the same as the right arrow.
    swipe(list, 240, 40);
    list = loaded(next(list, ToupiaoActivity.class));
    assertEquals(titles.get(1), title(list));
    for (int i = 2; i < titles.size(); i++) {
      list.findViewById(R.id.vote_right).performClick();
      list = loaded(next(list, ToupiaoActivity.class));
    }
    assertEquals(titles.get(titles.size() - 1), title(list));
    list.findViewById(R.id.vote_right).performClick();
    assertEquals("這是最後一個", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(list).getNextStartedActivity());

    ToupiaoDetailActivity detail = detail(list);
    // The last vote has no votes yet, so every option shows 0%.
    assertEquals("[支持 (0%), 反對 (0%), 沒有意見 (0%)]", rows(detail).toString());
    // Submitting with nothing marked is refused with a toast, and the screen stays open.
    detail.findViewById(R.id.vote_detail_btn).performClick();
    assertEquals("請選擇投票選項", ShadowToast.getTextOfLatestToast());
    assertFalse(detail.isFinishing());
    tap(detail, 0);
    // With the server stopped, a marked vote brings up an alert whose message is interror_t. The
    // server is restarted in finally, and no vote is recorded.
    NewsServer.stop();
    try {
      detail.findViewById(R.id.vote_detail_btn).performClick();
      waitUntil("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null && detail.getString(
          R.string.interror_t).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    } finally {
      NewsServer.start();
    }
    assertTrue(NewsServer.votePosts().isEmpty());
  }

  @Test
  @Config(qualifiers = "h200dp")
  public void onAShortScreenAMarkOnARowScrolledAwayMovesToTheNextRowTapped() {
    ToupiaoDetailActivity detail = detail(open());
    ListView lv = detail.findViewById(R.id.votelist);
    tap(detail, 0);
    // Idling the main looper lets the scroll lay out, so row 0 is off screen once the first
    // visible position is above 0.
    lv.setSelection(3);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(lv.getFirstVisiblePosition() > 0);
    View last = lv.getChildAt(lv.getChildCount() - 1);
    // Tapping the last visible row must put the mark on that row's view, even though the marked
    // row has scrolled away.
    lv.performItemClick(last, lv.getLastVisiblePosition(), 0);
    assertNotNull(last.findViewById(R.id.vote_check).getBackground());
  }

  /** As the tabs open it: a plain Intent. */
  private static ToupiaoActivity open() {
    return loaded(Robolectric.buildActivity(ToupiaoActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), ToupiaoActivity.class)).setup().get());
  }

  private static ToupiaoActivity loaded(ToupiaoActivity a) {
    // The title is filled only after the vote is fetched, so an empty title means still loading.
    waitUntil("the vote title", () -> title(a).length() > 0);
    return a;
  }

  private static String title(Activity a) {
    return ((TextView) a.findViewById(R.id.vote_title)).getText().toString();
  }

  private static ToupiaoDetailActivity detail(ToupiaoActivity list) {
    // next() builds the started detail activity. The wait needs at least one laid-out child,
    // because rows() and tap() read children rather than the adapter.
    list.findViewById(R.id.vote_btn).performClick();
    ToupiaoDetailActivity d = next(list, ToupiaoDetailActivity.class);
    ListView lv = d.findViewById(R.id.votelist);
    waitUntil("the options", () -> lv.getAdapter() != null && lv.getChildCount() > 0);
    return d;
  }

  private static List<String> rows(Activity detail) {
    // Reads only the laid-out children, so on a short screen it lists just the visible options,
    // each as "option (share)".
    ListView lv = detail.findViewById(R.id.votelist);
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < lv.getChildCount(); i++) {
      rows.add(((TextView) lv.getChildAt(i).findViewById(R.id.vote_op)).getText() + " "
          + ((TextView) lv.getChildAt(i).findViewById(R.id.vote_bl)).getText());
    }
    return rows;
  }

  private static void tap(Activity detail, int row) {
    ListView lv = detail.findViewById(R.id.votelist);
    // row is both a child index and the position, which match only while the list is not scrolled.
    lv.performItemClick(lv.getChildAt(row), row, row);
  }

  private static void swipe(Activity a, float fromX, float toX) {
    // Sends down, a move at the midpoint and up over 40 ms at y = 300. The sign of toX − fromX
    // sets the direction: 40 to 240 drags rightward.
    long t = SystemClock.uptimeMillis();
    a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
    a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
    a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
  }
}
