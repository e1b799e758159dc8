/*
 * Opens the news list from the main activity's drawer and checks that it loads pages as the last
 * row is scrolled into view. It also checks that tapping a row opens a reader whose back label
 * follows the web view's history. Both tests read the list served by the shared news backend.
 */
package com.quaretix.myenergica;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 and 13: the news list, page by page, and reading a news item. */
public class NewsTest extends AppTestBase {

    /**
     * Counts the adapter's items rather than laid-out views, so it tracks loaded rows, not visible
     * ones.
     */
    private static int rows(NewsList list) {
        return ((RecyclerView) list.findViewById(R.id.news_list)).getAdapter().getItemCount();
    }

    @Test
    public void drawerOpensTheListWhichLoadsPagesUntilNone() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.news_container).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsList.class.getName(), opened.getComponent().getClassName());

        NewsList list = Robolectric.buildActivity(NewsList.class, opened).setup().get();
        RecyclerView recycler = list.findViewById(R.id.news_list);
        waitFor("first page", () -> rows(list) >= 15);
        assertEquals(View.GONE, list.findViewById(R.id.nothing_found).getVisibility());
        // The title is cut at its first colon, so only the part before the colon must read "News
        // 1".
        assertEquals("News 1", ((TextView) recycler.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.row_news_title)).getText().toString().split(":")[0]);

        // Each scroll to the last row must load one more page: 15 rows grow to 30, then to 35.
        for (int shown : new int[]{30, 35}) {
            recycler.scrollToPosition(rows(list) - 1);
            waitFor(shown + " rows", () -> rows(list) == shown);
        }
        // The page of five, shorter than the earlier pages, ends the list: one more scroll must
        // still leave 35 rows.
        recycler.scrollToPosition(rows(list) - 1);
        later(500);
        assertEquals(35, rows(list));
    }

    @Test
    public void tappedRowIsReadWithBackInsideThePage() {
        NewsList list = Robolectric.buildActivity(NewsList.class).setup().get();
        waitFor("first page", () -> rows(list) > 0);
        RecyclerView recycler = list.findViewById(R.id.news_list);
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(ReadNews.class.getName(), opened.getComponent().getClassName());

        ReadNews read = Robolectric.buildActivity(ReadNews.class, opened).setup().get();
        WebView page = read.findViewById(R.id.read_news_webview);
        TextView back = read.findViewById(R.id.read_news_back);
        assertEquals(opened.getStringExtra("title"), ((TextView) read.findViewById(R.id.news_title)).getText().toString());
        assertEquals(opened.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());

        // With only the opened page loaded, the web view cannot go back. The back label must
        // therefore be gray, and clicking it must make no goBack call.
        shadowOf(page).getWebViewClient().onPageFinished(page, opened.getStringExtra("url"));
        assertEquals(read.getResources().getColor(R.color.general_gray_text), back.getCurrentTextColor());
        back.performClick();
        assertEquals(0, shadowOf(page).getGoBackInvocations());

        // Two history entries let the web view go back. Once the second page finishes loading, the
        // label turns blue and a click calls goBack once.
        shadowOf(page).pushEntryToHistory(opened.getStringExtra("url"));
        shadowOf(page).pushEntryToHistory(newsServer.url() + "/page/2");
        shadowOf(page).getWebViewClient().onPageFinished(page, newsServer.url() + "/page/2");
        assertEquals(read.getResources().getColor(R.color.link_blue), back.getCurrentTextColor());
        back.performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // left_btn closes the reader whatever the web view's history holds.
        read.findViewById(R.id.left_btn).performClick();
        assertTrue(read.isFinishing());
    }
}
