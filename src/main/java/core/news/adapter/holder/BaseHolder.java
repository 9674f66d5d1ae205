/*
 * Base RecyclerView row holder that the other holders extend. Its constructor calls the
 * initViews() hook so subclasses can look up their views, setItem() stores the data item that a
 * subclass then binds, and onBound(), onRecycled(), onAttach() and onDetach() are hooks called
 * over the row's life. Clicks on any view given this holder as its listener reach the
 * ClickListener along with the holder itself, and onBound() and onRecycled() are passed on to the
 * ActionListener.
 */
package core.news.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import core.news.data.base.IFlexItem;

public class BaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected Binder binder;
    protected ClickListener clickListener;
    protected ActionListener actionListener;
    protected TouchListener touchListener;
    protected IFlexItem item;

    /**
     * initViews() runs inside this constructor, before subclass field initializers, so any field
     * it sets must be declared without an initializer or it is reset right afterwards.
     */
    public BaseHolder(View itemView) {
        super(itemView);
        initViews();
    }

    public BaseHolder(ClickListener clickListener, View itemView) {
        super(itemView);
        // Set before initViews() so an override can already use the listener.
        this.clickListener = clickListener;
        initViews();
    }

    public void onDetach() {
    }

    /**
     * The cast is unchecked, so a wrong type fails with ClassCastException where the result is
     * assigned.
     */
    public <T extends View> T findView(int resId) {
        if (itemView == null)
            return null;
        return (T) itemView.findViewById(resId);
    }

    protected void initViews() {

    }

    public void setBinder(Binder binder) {
        this.binder = binder;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setItem(IFlexItem item) {
        this.item = item;
    }

    /**
     * Without an ActionListener, recycling and binding tell no one.
     */
    public void onRecycled() {
        if (actionListener != null) {
            actionListener.onRecycled(this);
        }
    }

    public void onBound() {
        if (actionListener != null) {
            actionListener.onBound(this);
        }
    }

    public IFlexItem getItem() {
        return item;
    }

    /**
     * False when no item is bound.
     */
    public boolean shouldUseDefaultAction() {
        if (item != null)
            return item.isUseDefaultAction();
        return false;
    }

    public Context getContext() {
        if (itemView != null)
            return itemView.getContext();
        return null;
    }

    /**
     * Called when the row is attached to the window, after setItem(). PostGroupHolder relies on it
     * to finish a fill it had to defer.
     */
    public void onAttach() {
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick(v, this);
        }
    }

    public interface TouchListener {
        void onTouch(MotionEvent event, BaseHolder holder);
    }

    public interface Binder {

    }

    public interface ClickListener {
        void onItemClick(View v, BaseHolder holder);
    }

    public interface ActionListener {
        void onRecycled(BaseHolder holder);

        void onBound(BaseHolder holder);
    }
}
