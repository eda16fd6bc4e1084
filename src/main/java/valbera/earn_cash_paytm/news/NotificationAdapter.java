/*
 * Binds a list of NotificationItem objects to a RecyclerView, one layout_news row per item. The
 * raw adapter creates NewsViewHolder rows and casts each holder back to that type when binding.
 * Every row in this adapter must therefore come from createNewsViewHolder. Item ids are simply row
 * positions.
 */
package valbera.earn_cash_paytm.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import valbera.earn_cash_paytm.model.NotificationItem;
import valbera.earn_cash_paytm.pocket.R;

public class NotificationAdapter
        extends RecyclerView.Adapter {

    public Context context;
    private ArrayList<NotificationItem> items;

    public NotificationAdapter(final Context context,
                               final ArrayList<NotificationItem> data) {
        // Keeps the caller's list itself, so later changes to that list appear in the rows once
        // the RecyclerView is notified.
        this.items = data;
        this.context = context;
    }

    @Override
    public long getItemId(final int position) {
        // Because ids equal positions, an item's id changes when items before it are added or
        // removed.
        return position;
    }

    public NewsViewHolder createNewsViewHolder(final ViewGroup parent, final int type) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Passing the parent with attachToRoot false gives the row the parent's layout parameters
        // without adding it, and RecyclerView attaches it later.
        return new NewsViewHolder(layoutInflater.inflate(R.layout.layout_news, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int type) {
        return createNewsViewHolder(parent, type);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever produces NewsViewHolder instances.
        bindNewsViewHolder((NewsViewHolder) holder, position);
    }

    public void bindNewsViewHolder(final NewsViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position).getTitle());
        holder.messageView.setText(items.get(position).getMessage());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView messageView;

        public NewsViewHolder(final View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_noti_title);
            this.messageView = (TextView) itemView.findViewById(R.id.tv_noti_message);
        }
    }
}
