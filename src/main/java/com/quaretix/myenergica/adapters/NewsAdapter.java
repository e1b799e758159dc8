/*
 * Binds a list of News items to RecyclerView rows. Each holder inflates row_news and looks up its
 * title view once. Each bind sets the title and a fresh click listener that starts ReadNews with
 * the item's extras. The list is kept by reference, so the count and every bind read its current
 * contents.
 */
package com.quaretix.myenergica.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaretix.myenergica.R;
import com.quaretix.myenergica.ReadNews;
import com.quaretix.myenergica.model.News;

import java.util.List;

/**
 * News rows showing the title. Tapping a row opens ReadNews with the item's "title" and "url"
 * extras.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private Context mContext;
    private List<News> mDataset;

    public NewsAdapter(Context mContext, List<News> mDataset) {
        this.mContext = mContext;
        this.mDataset = mDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_news, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the listener can capture it; the listener is replaced on every bind, so a
        // recycled row always opens the item it now shows.
        final News news = mDataset.get(position);
        holder.titleView.setText(news.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ReadNews.class);
                intent.putExtra("title", news.getTitle());
                intent.putExtra("url", news.getUrl());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Looked up once here, so binds skip findViewById.
            titleView = (TextView) itemView.findViewById(R.id.row_news_title);
        }
    }

}
