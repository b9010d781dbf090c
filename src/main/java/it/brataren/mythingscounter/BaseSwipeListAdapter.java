package it.brataren.mythingscounter;

import android.widget.BaseAdapter;

/**
 * Abstract adapter class that supports one more method for managing the swipe functionality on a ListView instance.
 */
abstract class BaseSwipeListAdapter extends BaseAdapter {
    /**
     * The default allows swiping; subclasses override this to turn it off.
     */
    public boolean getSwipeEnableByPosition() {
        //-- to be override --//
        return true;
    }
}
