package it.brataren.mythingscounter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A row of SwipeMenuListView: the adapter's view (child 0) and its menu of buttons (child 1).
 * Direction 1 keeps the menu at the left edge, -1 at the right edge; opening slides the content
 * aside by the menu width and the buttons in beside it.
 */
public class SwipeMenuLayout extends FrameLayout {

    public interface SwipeMenuCreator {
        void create(SwipeMenu menu);
    }

    final View myContentView;
    final SwipeMenuCreator myCreator;
    final int myDirection;
    // Adapter position, set on every getView
    int myPosition;

    private final LinearLayout myMenuView;
    private int myMenuWidth;
    // How much of the menu shows, 0 (closed) to myMenuWidth (open)
    private int myOpenAmount;

    SwipeMenuLayout(final SwipeMenuListView list, View contentView, SwipeMenuCreator creator, int direction) {
        super(list.getContext());
        myContentView = contentView;
        myCreator = creator;
        myDirection = direction;

        // A recycled content view may still sit in the row built before a new creator
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        addView(contentView);

        SwipeMenu menu = new SwipeMenu();
        if (creator != null) {
            creator.create(menu);
        }
        myMenuView = new LinearLayout(getContext());
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            View button = items.get(i).createView();
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    list.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            myMenuView.addView(button);
            myMenuWidth += items.get(i).getWidth();
        }
        addView(myMenuView, new LayoutParams(myMenuWidth, LayoutParams.MATCH_PARENT,
                direction > 0 ? Gravity.LEFT : Gravity.RIGHT));
        setOpenAmount(0);
    }

    int getMenuWidth() {
        return myMenuWidth;
    }

    int getOpenAmount() {
        return myOpenAmount;
    }

    boolean isOpen() {
        return myOpenAmount > 0;
    }

    /**
     * Whether x, in row coordinates, falls on the menu's side of an open row.
     */
    boolean isOnMenu(float x) {
        return myDirection > 0 ? x < myMenuWidth : x >= getWidth() - myMenuWidth;
    }

    void close() {
        setOpenAmount(0);
    }

    /**
     * Shows amount pixels of the menu, clamped to 0..menu width; a closed menu is hidden.
     */
    void setOpenAmount(int amount) {
        myOpenAmount = Math.max(0, Math.min(myMenuWidth, amount));
        myContentView.setTranslationX(myDirection * myOpenAmount);
        myMenuView.setTranslationX(myDirection * (myOpenAmount - myMenuWidth));
        myMenuView.setVisibility(myOpenAmount > 0 ? VISIBLE : INVISIBLE);
    }
}
