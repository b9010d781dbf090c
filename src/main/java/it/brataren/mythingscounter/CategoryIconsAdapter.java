/*
 * Builds a fixed list of category icon drawables and feeds them to a grid as square image cells.
 * The constructor resolves each drawable by name through the package's resources, in a fixed order
 * that sets each icon's grid position. Every item, and every item id, is the drawable's resource
 * id itself, so a caller can read the chosen icon directly from a position or an id. Cells are
 * recycled when the grid hands back an old view.
 */
package it.brataren.mythingscounter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

class CategoryIconsAdapter extends BaseAdapter {

    /**
     * Kept so that getView can build new image views and read the icon size dimension.
     */
    private Context myContext;
    /**
     * Starts as an empty array so getCount returns 0 until createIconsArray replaces it with the
     * resolved ids.
     */
    private int[] myIcons = new int[]{};

    /**
     * The constructor fills the icon array at once, so the adapter is ready to use when
     * construction returns.
     */
    public CategoryIconsAdapter(Context context) {

        myContext = context;
        createIconsArray();

    }

    /**
     * Each getIdentifier call looks up a drawable by name in this package and returns 0 when no
     * drawable has that name, so a missing icon leaves a 0 entry at its place. Calling this again
     * rebuilds the same 36-entry array; the order of the names sets each icon's grid position.
     */
    public void createIconsArray(){

        myIcons = new int[]{
                myContext.getResources().getIdentifier("ic_category_break", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_smoke", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_drink", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_balance", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_card", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_euro", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_money", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_pool", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_run", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_gym", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_bike", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_car", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_bus", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_boat", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_plane", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_laptop", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_phone", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_tv", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_alarm", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_alarm_2", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_music", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_call", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_personal", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_design", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_position", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_food", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_design_2", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_dice", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_favorite_2", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_favorite", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_mail", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_file", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_work", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_work_2", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_shopping", "drawable", myContext.getPackageName()),
                myContext.getResources().getIdentifier("ic_category_store", "drawable", myContext.getPackageName()),
        };

    }

    /**
     * The count is the array length, 36 once the constructor has run.
     */
    @Override
    public int getCount() {
        return myIcons.length;
    }

    /**
     * Returns the boxed drawable id at that position, not a view or a name.
     */
    @Override
    public Object getItem(int position) {
        return myIcons[position];
    }

    /**
     * The id is the drawable resource id itself rather than the position, so position 0 yields the
     * id resolved for "ic_category_break".
     */
    @Override
    public long getItemId(int position) {
        return myIcons[position];
    }

    /**
     * Returns one square image cell showing the drawable at the given position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AppCompatImageView imageView;

        // A new view is made only when the grid has none to reuse; otherwise the recycled view
        // keeps its size, scale type and padding and only its image changes.
        if (convertView == null) {

            imageView = new AppCompatImageView(myContext);
            // Width and height both come from the grid_view_icon_size dimension, which
            // getDimension gives in pixels; the cast to int drops any fraction.
            imageView.setLayoutParams(new AbsListView.LayoutParams( (int)myContext.getResources().getDimension(R.dimen.grid_view_icon_size),  (int)myContext.getResources().getDimension(R.dimen.grid_view_icon_size)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(8, 8, 8, 8);

        } else {
            // The cast assumes every recycled view was built by this method as an
            // AppCompatImageView.
            imageView = (AppCompatImageView) convertView;
        }
        // Set on both paths, so a recycled cell never keeps the icon of its earlier position.
        imageView.setImageResource(myIcons[position]);
        return imageView;
    }
}
