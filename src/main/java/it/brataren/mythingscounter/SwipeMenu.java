package it.brataren.mythingscounter;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons of one row's swipe menu. The order of addMenuItem is the button index that
 * SwipeMenuListView.OnMenuItemClickListener receives.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> myItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        myItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return myItems;
    }
}
