/*
 * Shows a scrolling list of news items fetched batch by batch from the API service. onCreate
 * builds the views, then requests the first batch of PER_PAGE items and installs a fresh adapter
 * over the shared mDataset list. The scroll listener set up in initViews asks for further batches
 * as the user nears the end of the list. Every response, success or failure, shows or hides the
 * empty-state text according to whether mDataset holds anything.
 */
package com.quaretix.myenergica;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaretix.myenergica.adapters.NewsAdapter;
import com.quaretix.myenergica.customcomp.EActivity;
import com.quaretix.myenergica.customcomp.EndlessRecyclerOnScrollListener;
import com.quaretix.myenergica.helpers.ApiManager;
import com.quaretix.myenergica.model.ListWrapper;
import com.quaretix.myenergica.model.News;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewsList extends EActivity {

    /**
     * Batch size sent with every news request, on the first load and on each further load.
     */
    private static final int PER_PAGE = 15;
    private Toolbar toolbar;
    /**
     * Single list shared by the adapters and all callbacks; loads append to it and never clear it.
     */
    private List<News> mDataset;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    private TextView nothingHere;
    private NewsList mActivity = this;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        // Must exist before initViews runs, because the adapter created there wraps this same
        // list.
        mDataset = new ArrayList<>();

        initViews();

        progress = new ProgressDialog(mActivity);
        progress.setMessage(getString(R.string.loading));

        // The first request starts from 0; on success mDataset gets the items and a new adapter
        // replaces the one set in initViews, so the whole list is redrawn.
        ApiManager.getApiService().getNews(0, PER_PAGE, new Callback<ListWrapper<News>>() {
            @Override
            public void success(ListWrapper<News> newsListWrapper, Response response) {
                mDataset.addAll(newsListWrapper.getData());
                adapter = new NewsAdapter(mActivity, mDataset);
                recyclerView.setAdapter(adapter);
                if (mDataset.isEmpty()) {
                    nothingHere.setVisibility(View.VISIBLE);
                } else {
                    nothingHere.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the list is left unchanged, so the empty-state text appears only if
                // nothing had loaded before.
                if (mDataset.isEmpty()) {
                    nothingHere.setVisibility(View.VISIBLE);
                } else {
                    nothingHere.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.topbar);
        ImageView backView = (ImageView) toolbar.findViewById(R.id.left_btn);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        nothingHere = (TextView) findViewById(R.id.nothing_found);
        recyclerView = (RecyclerView) findViewById(R.id.news_list);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);

        // The listener calls onLoadMore with the page value it keeps track of; each result is
        // appended to mDataset and reported to whichever adapter is current.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(
                layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                ApiManager.getApiService().getNews(current_page, PER_PAGE, new Callback<ListWrapper<News>>() {
                    @Override
                    public void success(ListWrapper<News> newsListWrapper, Response response) {
                        // Records the old size so only the new rows are announced: with 15 rows
                        // held and 15 arriving, notifyItemRangeInserted(15, 15) inserts rows 15 to
                        // 29.
                        int firstPos = mDataset.size();
                        mDataset.addAll(newsListWrapper.getData());
                        adapter.notifyItemRangeInserted(firstPos, mDataset.size() - firstPos);

                        if (mDataset.isEmpty()) {
                            nothingHere.setVisibility(View.VISIBLE);
                        } else {
                            nothingHere.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (mDataset.isEmpty()) {
                            nothingHere.setVisibility(View.VISIBLE);
                        } else {
                            nothingHere.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

        // Installs an adapter over the still-empty list so the RecyclerView has one before the
        // first response arrives.
        adapter = new NewsAdapter(mActivity, mDataset);
        recyclerView.setAdapter(adapter);
    }

}
