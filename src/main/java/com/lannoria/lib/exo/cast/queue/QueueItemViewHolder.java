/*
 * One row of the cast queue list. bind highlights the row when its item is the device's current
 * item and shows the title from the item's metadata. Tapping the row jumps the device to that
 * item; tapping the remove icon removes it from the device queue. Both actions go through the
 * MediaCastManager singleton.
 */
package com.lannoria.lib.exo.cast.queue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoria.lib.exo.cast.MediaCastManager;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.media.player.lib.R;

public class QueueItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    View root,container;
    MediaQueueItem item;
    TextView titleView;
    ImageView removeButton;

    public QueueItemViewHolder(View itemView) {
        super(itemView);
        root = itemView;
        container=itemView.findViewById(R.id.layout_container);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        removeButton = (ImageView) itemView.findViewById(R.id.iv_remove);
        root.setOnClickListener(this);
        removeButton.setOnClickListener(this);
    }

    /**
     * The current item is matched by item id, not by content. The background is always set, so a
     * recycled holder loses an earlier highlight.
     */
    public void bind(MediaQueueItem item) {
        this.item = item;
        if(MediaCastManager.getInstance().getCurrentItem()!=null&&MediaCastManager.getInstance().getCurrentItem().getItemId()==item.getItemId())
            container.setBackgroundColor(0x3300c7a0);
        else
            container.setBackgroundColor(0);
        titleView.setText(item.getMedia().getMetadata().getString(MediaMetadata.KEY_TITLE));
    }

    @Override
    public void onClick(View view) {
        // One listener serves both views, and the clicked view's identity picks the action. A
        // holder that was never bound has a null item, so a click on it does nothing.
        if (view == root) {
            if (item != null)
                MediaCastManager.getInstance().jumpToQueueItem(item);
        } else if (view == removeButton) {
            if (item != null)
                MediaCastManager.getInstance().removeQueueItem(item);
        }
    }
}
