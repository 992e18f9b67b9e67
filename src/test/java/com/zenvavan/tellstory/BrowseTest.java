/*
 * Browses from the home tab against AppTest's in-process server. It covers collecting and praising
 * stories, the category page's script bridge, series, topic and ranking lists, pull to refresh on
 * RefreshableView, and a URL passed at launch. Helpers build each next screen from the intent its
 * caller started, wait for a list to hold an exact number of rows, and read a row's text from a
 * freshly bound row view. Most list screens are closed off with refreshFailsWithoutNetwork, which
 * checks that a failed refresh keeps the rows and lets go of the pull.
 */
package com.zenvavan.tellstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvavan.tellstory.activity.ClasssActivity;
import com.zenvavan.tellstory.activity.CollectionActivity;
import com.zenvavan.tellstory.activity.MainActivity;
import com.zenvavan.tellstory.activity.OtherSeriesActivity;
import com.zenvavan.tellstory.activity.RankingActivity;
import com.zenvavan.tellstory.activity.SeriesActivity;
import com.zenvavan.tellstory.activity.SubjectActivity;
import com.zenvavan.tellstory.activity.SubjectListActivity;
import com.zenvavan.tellstory.activity.WebViewActivity;
import com.zenvavan.tellstory.constant.Constant;
import com.zenvavan.tellstory.fragment.ClassFragment;
import com.zenvavan.tellstory.model.RangkingModel;
import com.zenvavan.tellstory.view.RefreshableView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowseTest extends AppTest {

    /** The home tab once its recommended stories are shown. */
    static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup recommend = main.findViewById(R.id.recommend_content_ll);
        // The recommended cards come from the server, so the home tab counts as ready only once
        // the container has children.
        waitFor(() -> recommend.getChildCount() > 0);
        return main;
    }

    /** Starts the screen that from just started, checking it is of the given class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Unlike AppTest.next it does not wait: click has already idled the looper, so the start
        // must have happened by then.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The story list of a RefreshableView screen, once it holds this many rows. */
    static ListView list(Activity activity, int rows) {
        // Each list screen holds a RefreshableView with id record_rv; its inner listView carries
        // the rows.
        ListView list = ((RefreshableView) activity.findViewById(R.id.record_rv)).listView;
        // The count must match exactly; a different number of rows from the server makes waitFor
        // time out after 15 seconds.
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    static String row(ListView list, int position, int textId) {
        // Passing null as the old view makes the adapter build a new row, so text can be read for
        // rows that are not on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    @Test
    public void collectAndPraiseFromHomeShowInCollectionsAndHome() throws Exception {
        // Collecting and praising need a logged-in user, so one is registered and stored first.
        logInNewUser();
        MainActivity main = home();
        View card = main.findViewById(R.id.recommend_content_ll);
        // The collect and praise buttons are looked up inside the first recommended card.
        click(card.findViewById(R.id.collection_rl));
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        click(card.findViewById(R.id.admiration_rl));
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));

        click(main.findViewById(R.id.collection_ll));
        CollectionActivity collections = next(main, CollectionActivity.class);
        // The collections list holds exactly the one story collected above.
        assertEquals("小红帽", row(list(collections, 1), 0, R.id.name_tv));
        refreshFailsWithoutNetwork(collections.findViewById(R.id.record_rv));
        // A fresh home screen reloads from the server, so tags of 1 show that the collect and the
        // praise were stored there.
        View again = home().findViewById(R.id.recommend_content_ll);
        assertEquals(1, again.findViewById(R.id.collection_rl).getTag());
        assertEquals(1, again.findViewById(R.id.admiration_rl).getTag());
    }

    @Test
    public void categoryPageScriptOpensThatCategorysList() throws Exception {
        MainActivity main = home();
        click(main.findViewById(R.id.class_rl));
        WebView web = main.findViewById(R.id.webview);
        // Opening the category tab loads the server's category page into the fragment's WebView.
        assertEquals(SERVER.baseUrl() + "category", shadowOf(web).getLastLoadedUrl());
        String page = new String(new URL(SERVER.baseUrl() + "category").openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher call = Pattern.compile("android\\.getClass\\('([^']*)'\\)").matcher(page);
        // The page is fetched again to find its android.getClass call. The captured argument, with
        // &quot; restored to a quote, is passed straight to the interface the page's script would
        // call.
        assertTrue(call.find());
        ((ClassFragment.JsInteration) shadowOf(web).getJavascriptInterface("android")).getClass(call.group(1).replace("&quot;", "\""));
        ClasssActivity category = next(main, ClasssActivity.class);
        // That category's list holds two stories.
        ListView stories = list(category, 2);
        assertEquals("小红帽", row(stories, 0, R.id.name_tv));
        assertEquals("丑小鸭", row(stories, 1, R.id.name_tv));
        refreshFailsWithoutNetwork(category.findViewById(R.id.record_rv));
    }

    @Test
    public void seriesListsShowRecommendedBedtimeAndTheAdsSeries() throws Exception {
        MainActivity main = home();
        click(main.findViewById(R.id.new_more_tv));
        SeriesActivity recommended = next(main, SeriesActivity.class);
        // The recommended series lists six stories.
        assertEquals("小红帽", row(list(recommended, 6), 0, R.id.name_tv));
        refreshFailsWithoutNetwork(recommended.findViewById(R.id.record_rv));
        // The home screen is still alive after the first series screen, so its bedtime link can be
        // clicked next.
        click(main.findViewById(R.id.sleep_more_tv));
        ListView bedtime = list(next(main, SeriesActivity.class), 4);
        assertEquals("月亮船", row(bedtime, 0, R.id.name_tv));

        click(main.findViewById(R.id.my_rl));
        View ad = main.findViewById(R.id.ad_iv);
        // The ad image on the My tab turns visible only after its data arrives.
        waitFor(() -> ad.getVisibility() == View.VISIBLE);
        click(ad);
        OtherSeriesActivity adSeries = next(main, OtherSeriesActivity.class);
        // The ad opens a series screen titled with the ad series' name.
        assertEquals("寓言精选", ((TextView) adSeries.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("狐狸和葡萄", row(list(adSeries, 2), 1, R.id.name_tv));
        refreshFailsWithoutNetwork(adSeries.findViewById(R.id.record_rv));

        // An ad may name a series the server no longer has: its message is shown.
        start(OtherSeriesActivity.class, new Intent().putExtra("seriesId", 99).putExtra("seriesName", "旧系列"));
        // Series 99 is not on the server, and the screen shows the server's message for it; start
        // makes sure this screen is destroyed after the test.
        waitFor(() -> "该系列不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void topicsListAndATopicsStories() throws Exception {
        MainActivity main = home();
        click(main.findViewById(R.id.subject_more_tv));
        SubjectActivity subjects = next(main, SubjectActivity.class);
        // Three topics are listed.
        ListView topics = list(subjects, 3);
        assertEquals("甜甜的晚安", row(topics, 1, R.id.subject_name_tv));
        refreshFailsWithoutNetwork(subjects.findViewById(R.id.record_rv));
        // Position 1 opens the second topic, whose name then titles the topic screen.
        topics.performItemClick(null, 1, 1);
        SubjectListActivity topic = next(subjects, SubjectListActivity.class);
        assertEquals("甜甜的晚安", ((TextView) topic.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("小熊的晚安歌", row(list(topic, 2), 1, R.id.name_tv));
        refreshFailsWithoutNetwork(topic.findViewById(R.id.record_rv));
    }

    @Test
    public void aPullRefreshesOnceAndEveryOtherTouchLeavesTheListFree() throws Exception {
        // The bedtime series screen is started directly with SLEEP_SERIES as its tag, not from
        // home.
        SeriesActivity bedtime = start(SeriesActivity.class, new Intent().putExtra("seriesTag", Constant.SLEEP_SERIES));
        ListView rows = list(bedtime, 4);
        RefreshableView list = bedtime.findViewById(R.id.record_rv);
        pullToRefresh(list);
        // Waits until the refresh ends and the list lets go of the pull.
        waitFor(() -> !holdsPull(list));
        touch(list, MotionEvent.ACTION_DOWN, 0);
        // A tap with no movement must not count as a pull, so the release is not taken from the
        // rows.
        assertFalse("a tap refreshes nothing", touch(list, MotionEvent.ACTION_UP, 0));

        // A new refresh is started; the 100 px pull that follows is made while it is still under
        // way.
        pullToRefresh(list);
        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, 100);
        touch(list, MotionEvent.ACTION_UP, 100);
        // Even released, that short pull leaves the list holding until the refresh ends.
        assertTrue("a short pull leaves the refresh under way", holdsPull(list));
        waitFor(() -> !holdsPull(list));

        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, 100);
        // The drag goes 100 px down and then back to -50, above where it started.
        touch(list, MotionEvent.ACTION_MOVE, -50);
        touch(list, MotionEvent.ACTION_UP, -50);
        assertFalse("a pull dragged back and let go frees the list", holdsPull(list));
        // None of the pulls changed the four rows.
        assertEquals(4, rows.getAdapter().getCount());
    }

    @Test
    public void rankingListsByPlaysAndPraiseChangesServersState() throws Exception {
        // Praise and collect need a logged-in user.
        logInNewUser();
        MainActivity main = home();
        click(main.findViewById(R.id.ranking_ll));
        RankingActivity ranking = next(main, RankingActivity.class);
        // The ranking list holds eight stories.
        ListView list = list(ranking, 8);
        assertEquals("龟兔赛跑", row(list, 0, R.id.name_tv));
        // Waits until rows are laid out, so getChildAt(0) is a real row view.
        waitFor(() -> list.getChildCount() > 0);
        click(list.getChildAt(0).findViewById(R.id.admiration_rl));
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        click(list.getChildAt(0).findViewById(R.id.collection_rl));
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Rebinding row 0 into its old view, as a recycled row would be, shows that the adapter's
        // model holds the new state.
        View row = list.getAdapter().getView(0, list.getChildAt(0), list); // scrolled off and back
        assertEquals(1, row.findViewById(R.id.admiration_rl).getTag());
        assertEquals(1, row.findViewById(R.id.collection_rl).getTag());
        // A new ranking screen fetches the list again, so is_praise 1 on the first story comes
        // from the server's stored state.
        ListView again = list(Robolectric.buildActivity(RankingActivity.class).setup().get(), 8);
        assertEquals(1, ((RangkingModel) again.getAdapter().getItem(0)).getIs_praise());
    }

    @Test
    public void launchUrlExtraOpensTheWebPage() {
        String url = SERVER.baseUrl() + "category";
        Intent launch = new Intent().putExtra("url", url);
        // A url extra makes MainActivity start WebViewActivity on that address.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        WebViewActivity page = next(main, WebViewActivity.class);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // The back key on the first page finishes the web screen.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
