/*
 * Exercises search as a newly logged-in user: hot keys on opening, suggestions while typing, the
 * results screen with collect and praise, and the search history across screens. labels() walks a
 * panel's view tree to read what it shows, and history() applies it to the history panel. A
 * freshly built SearchActivity shows whether the history was stored and not just held by the open
 * screen.
 */
package com.zenvavan.tellstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvavan.tellstory.activity.MainActivity;
import com.zenvavan.tellstory.activity.SearchActivity;
import com.zenvavan.tellstory.activity.SearchResultActivity;
import com.zenvavan.tellstory.model.SearchResultModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchTest extends AppTest {

    /** The texts of the labels laid out under a panel. */
    private static List<String> labels(View view, List<String> into) {
        // A TextView or any subclass counts as one label and is not descended into; view groups
        // are walked depth-first, so labels come out in layout order.
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                labels(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private static List<String> history(SearchActivity search) {
        return labels(search.findViewById(R.id.history_search_ll), new ArrayList<>());
    }

    @Test
    public void searchShowsHotKeysSuggestionsResultsAndKeepsHistory() throws Exception {
        logInNewUser();
        MainActivity main = BrowseTest.home();
        click(main.findViewById(R.id.search_rl));
        SearchActivity search = BrowseTest.next(main, SearchActivity.class);
        View hot = search.findViewById(R.id.hot_search_ll);
        // The hot keys come from the server, so the test waits until exactly five labels exist.
        waitFor(() -> labels(hot, new ArrayList<>()).size() == 5);
        assertTrue(labels(hot, new ArrayList<>()).contains("恐龙"));

        ((EditText) search.findViewById(R.id.search_et)).setText("葡萄");
        ListView suggestions = search.findViewById(R.id.list_view);
        // The suggestion adapter stays null until results for the typed text arrive.
        waitFor(() -> suggestions.getAdapter() != null);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals("狐狸和葡萄", ((SearchResultModel) suggestions.getAdapter().getItem(0)).getStore_title());

        ((EditText) search.findViewById(R.id.search_et)).setText("狐狸");
        click(search.findViewById(R.id.search_iv));
        Intent results = shadowOf(search).getNextStartedActivity();
        // A second search with the same key shows that the history keeps one entry per key, with
        // the latest at the front.
        click(search.findViewById(R.id.search_iv));
        assertEquals("狐狸", history(search).get(0));
        assertEquals(1, Collections.frequency(history(search), "狐狸"));
        assertEquals("狐狸", results.getStringExtra("keywords"));
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, results).setup().get();
        ListView found = BrowseTest.list(result, 1);
        assertEquals("狐狸和葡萄", BrowseTest.row(found, 0, R.id.name_tv));

        // getView with no view to reuse builds a fresh row for item 0, so clicks on its buttons
        // act on the same model object read below.
        View row = found.getAdapter().getView(0, null, found);
        SearchResultModel item = (SearchResultModel) found.getAdapter().getItem(0);
        click(row.findViewById(R.id.collection_rl));
        waitFor(() -> item.getIs_collection() == 1);
        click(row.findViewById(R.id.admiration_rl));
        waitFor(() -> item.getIs_praise() == 1);
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        // A new results screen built from the same intent loads again, showing that the collect
        // and the praise were stored.
        SearchResultModel again = (SearchResultModel) BrowseTest.list(
                Robolectric.buildActivity(SearchResultActivity.class, results).setup().get(), 1).getAdapter().getItem(0);
        assertEquals(1, again.getIs_collection());
        assertEquals(1, again.getIs_praise());

        SearchActivity restarted = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals("狐狸", history(restarted).get(0));
        assertEquals(1, Collections.frequency(history(restarted), "狐狸"));
    }

    @Test
    public void historyKeepsTheTenNewestKeys() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        for (int i = 1; i <= 12; i++) {
            // Twelve keys are added, newest last; with ten kept and the newest first, key12 leads,
            // key3 is tenth, and key1 and key2 are dropped.
            search.updateHistorySearhKey("key" + i);
        }
        List<String> keys = history(Robolectric.buildActivity(SearchActivity.class).setup().get());
        assertEquals(10, keys.size());
        assertEquals("key12", keys.get(0));
        assertEquals("key3", keys.get(9));
    }
}
