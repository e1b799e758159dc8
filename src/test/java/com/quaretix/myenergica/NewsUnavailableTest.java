/*
 * Checks the news list's "nothing found" label twice: first against a backend serving an empty
 * list, then against no backend at all, since the server is stopped before the second list opens.
 */
package com.quaretix.myenergica;

import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.NewsServer;

/** Job 12: an empty backend, or one that cannot be reached, shows the "nothing found" label. */
public class NewsUnavailableTest extends AppTestBase {

    /**
     * Runs before the tests. It replaces the shared server with one serving news_empty.json and
     * points the news.url system property at it.
     */
    @BeforeClass
    public static void emptyBackend() {
        newsServer.stop();
        newsServer = new NewsServer("news_empty.json");
        System.setProperty("news.url", newsServer.url());
    }

    @Test
    public void nothingFoundWhenEmptyOrUnreachable() {
        NewsList empty = Robolectric.buildActivity(NewsList.class).setup().get();
        waitFor("label on an empty list", () -> empty.findViewById(R.id.nothing_found).getVisibility() == View.VISIBLE);

        newsServer.stop();
        NewsList unreachable = Robolectric.buildActivity(NewsList.class).setup().get();
        waitFor("label with no backend", () -> unreachable.findViewById(R.id.nothing_found).getVisibility() == View.VISIBLE);
    }
}
