/*
 * RecyclerView adapter that shows a list of Cast queue items with one row each. Each row is built
 * by QueueItemViewHolder, and bind fills it from the MediaQueueItem at that position.
 */
package com.lannoria.lib.exo.cast.queue;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.gms.cast.MediaQueueItem;
import com.media.player.lib.R;

import java.util.List;

public class QueueAdapter extends RecyclerView.Adapter {

    /**
     * May be null, which getItemCount reports as an empty list.
     */
    List<MediaQueueItem> items;


    public QueueAdapter(List<MediaQueueItem> items) {
        this.items = items;
    }

    public QueueItemViewHolder createHolder(ViewGroup parent, int viewType) {
        return new QueueItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.exo_queue_item_row, parent, false));
    }

    public void bindHolder(QueueItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    /**
     * Replaces the list without telling the RecyclerView; the caller must call a notify method for
     * the rows to redraw.
     */
    public void setItems(List<MediaQueueItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if (null == items) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((QueueItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
