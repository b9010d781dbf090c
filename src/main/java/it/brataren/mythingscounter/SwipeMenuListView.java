package it.brataren.mythingscounter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows open a menu of buttons with a horizontal swipe. setAdapter wraps each row
 * of the given adapter in a SwipeMenuLayout; taps, item clicks and vertical scrolling go on as in
 * a plain ListView.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        // Returns false to close the menu, true to keep it open
        boolean onMenuItemClick(int position, int index);
    }

    private static final int TOUCH_REST = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SCROLL = 2;

    private final int myTouchSlop;
    private ListAdapter myAdapter;
    private SwipeMenuLayout.SwipeMenuCreator myCreator;
    private int myDirection = 1;
    private OnMenuItemClickListener myListener;

    // The gesture in progress
    private float myDownX;
    private float myDownY;
    private int myTouchState;
    private SwipeMenuLayout myTouchRow;
    private int myStartAmount;
    // A tap that only closes the open menu, so it must not click
    private boolean myCancelTap;
    private SwipeMenuLayout myOpenRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        myTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Sets the creator of every row's menu; it replaces any earlier one (the events list sets it
     * on every resume).
     */
    public void addMenuCreator(SwipeMenuLayout.SwipeMenuCreator creator) {
        myCreator = creator;
        invalidateViews();
    }

    /**
     * 1: menu at the left edge, opened by a swipe to the right; -1: at the right edge, opened by
     * a swipe to the left.
     */
    public void setDirection(int direction) {
        myDirection = direction;
        invalidateViews();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        myListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        myAdapter = adapter;
        myOpenRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    void onMenuItemClick(SwipeMenuLayout row, int index) {
        if (myListener == null || !myListener.onMenuItemClick(row.myPosition, index)) {
            row.close();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - myDownX;
        float dy = ev.getY() - myDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                myDownX = ev.getX();
                myDownY = ev.getY();
                myTouchState = TOUCH_REST;
                myTouchRow = swipeRowAt(ev.getX(), ev.getY());
                // Outside the open menu: another row closes it now, its own row on a tap's up
                myCancelTap = myOpenRow != null && myOpenRow.isOpen()
                        && (myTouchRow != myOpenRow || !myOpenRow.isOnMenu(ev.getX() - myOpenRow.getLeft()));
                if (myCancelTap && myTouchRow != myOpenRow) {
                    closeOpenRow();
                }
                myStartAmount = myTouchRow == null ? 0 : myTouchRow.getOpenAmount();
                break;
            case MotionEvent.ACTION_MOVE:
                if (myTouchState == TOUCH_REST) {
                    if (myTouchRow != null && Math.abs(dx) > myTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        myTouchState = TOUCH_SWIPE;
                        // The swipe takes the gesture: the list and the row's views see it cancelled
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else if (Math.abs(dy) > myTouchSlop) {
                        myTouchState = TOUCH_SCROLL;
                        closeOpenRow();
                    }
                }
                if (myTouchState == TOUCH_SWIPE) {
                    myTouchRow.setOpenAmount(myStartAmount + (int) (dx * myDirection));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (myTouchState == TOUCH_SWIPE) {
                    // Settle by the swipe's side: toward the menu opens, back closes, a short one
                    // keeps the state it started from
                    float opening = dx * myDirection;
                    if (opening > myTouchSlop) {
                        myTouchRow.setOpenAmount(myTouchRow.getMenuWidth());
                    } else {
                        myTouchRow.setOpenAmount(opening < -myTouchSlop ? 0 : myStartAmount);
                    }
                    myOpenRow = myTouchRow.isOpen() ? myTouchRow : null;
                    myTouchState = TOUCH_REST;
                    return true;
                }
                if (myCancelTap && myTouchState == TOUCH_REST) {
                    closeOpenRow();
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void closeOpenRow() {
        if (myOpenRow != null) {
            myOpenRow.close();
            myOpenRow = null;
        }
    }

    /**
     * The row under x, y if it has a menu and the adapter allows swiping, else null.
     */
    private SwipeMenuLayout swipeRowAt(float x, float y) {
        View child = getChildAt(pointToPosition((int) x, (int) y) - getFirstVisiblePosition());
        boolean enabled = !(myAdapter instanceof BaseSwipeListAdapter)
                || ((BaseSwipeListAdapter) myAdapter).getSwipeEnableByPosition();
        if (enabled && child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).getMenuWidth() > 0) {
            return (SwipeMenuLayout) child;
        }
        return null;
    }

    /**
     * Passes everything to the given adapter and wraps its rows in SwipeMenuLayouts.
     */
    private class MenuAdapter implements ListAdapter {

        private final ListAdapter myWrapped;

        MenuAdapter(ListAdapter adapter) {
            myWrapped = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            View content = myWrapped.getView(position, row == null ? null : row.myContentView, parent);
            // A new row when the adapter made a new view or the menu settings changed
            if (row == null || row.myContentView != content || row.myCreator != myCreator
                    || row.myDirection != myDirection) {
                row = new SwipeMenuLayout(SwipeMenuListView.this, content, myCreator, myDirection);
            }
            row.close();
            row.myPosition = position;
            return row;
        }

        @Override public boolean areAllItemsEnabled() { return myWrapped.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return myWrapped.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { myWrapped.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { myWrapped.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return myWrapped.getCount(); }
        @Override public Object getItem(int position) { return myWrapped.getItem(position); }
        @Override public long getItemId(int position) { return myWrapped.getItemId(position); }
        @Override public boolean hasStableIds() { return myWrapped.hasStableIds(); }
        @Override public int getItemViewType(int position) { return myWrapped.getItemViewType(position); }
        @Override public int getViewTypeCount() { return myWrapped.getViewTypeCount(); }
        @Override public boolean isEmpty() { return myWrapped.isEmpty(); }
    }
}
