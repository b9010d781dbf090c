/*
 * Drives the categories screen from the drawer: the empty message, the new-category form with its
 * name checks, the icon grid, editing and swipe-to-delete. Tests seed rows directly through
 * DBTableCategories and DBTableCounters, then check list rows, snackbar texts and stored columns.
 * On a fresh start a GENERIC category exists at row 0 with id 1, which is why new categories land
 * at row 1 with id 2. In the swipe menu, button 0 deletes and button 1 edits.
 */
package it.brataren.mythingscounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The categories list, new, icon pick, edit and delete. */
public class CategoriesTest extends AppTest {

    @Test
    public void listShowsIconsAndNewOrTheEmptyMessage() {
        start();
        DBTableCategories categories = new DBTableCategories(activity);
        categories.open();
        // Removes every category, GENERIC included, so the list is empty and the message shows.
        categories.deleteCategories();
        drawer(R.id.nav_menu_item_categories);
        assertEquals(View.VISIBLE, view(R.id.message_no_category).getVisibility());

        categories.insertCategory(R.drawable.ic_category_run, "Sport");
        categories.close();
        // The screen is opened again after the insert so that its list shows the new row.
        drawer(R.id.nav_menu_item_categories);
        assertEquals(View.INVISIBLE, view(R.id.message_no_category).getVisibility());
        View sport = row(R.id.list_view_categories, 0);
        assertEquals("Sport", text(sport, R.id.item_list_name));
        // A Drawable carries no resource id, so the id is read through Robolectric's shadow of it.
        assertEquals(R.drawable.ic_category_run, iconOf((ImageView) sport.findViewById(R.id.item_list_icon)));

        tap(R.id.fab_new_category);
        assertTrue(screen() instanceof FragmentCategoryNew);
    }

    @Test
    public void newCategoryRefusesEmptyAndDuplicateNames() {
        start();
        drawer(R.id.nav_menu_item_categories);
        tap(R.id.fab_new_category);
        // Saving with an empty name keeps the form open and shows the name error.
        tap(R.id.fab_button);
        assertEquals(string(R.string.insert_counter_name_error), snackbar());
        assertTrue(screen() instanceof FragmentCategoryNew);

        type(R.id.input_text_name, "Sport");
        tap(R.id.fab_button);
        assertTrue(screen() instanceof FragmentCategories);
        // Row 1, because GENERIC stays at row 0.
        assertEquals("Sport", text(row(R.id.list_view_categories, 1), R.id.item_list_name));

        tap(R.id.fab_new_category);
        type(R.id.input_text_name, "Sport");
        tap(R.id.fab_button);
        assertEquals(string(R.string.insert_category_message_error), snackbar());
        // The refused duplicate leaves the count at 2: GENERIC and Sport.
        assertEquals(2, ((ListView) view(R.id.list_view_categories)).getCount());
    }

    @Test
    public void pickedIconShowsOnTheFormAndIsSaved() {
        start();
        drawer(R.id.nav_menu_item_categories);
        tap(R.id.fab_new_category);
        // Grid item 2 is the drink icon, which the form then shows.
        pickIcon(2);
        assertEquals(R.drawable.ic_category_drink, iconOf((ImageView) view(R.id.icon_category_view)));
        type(R.id.input_text_name, "Drinks");
        tap(R.id.fab_button);
        // Id 2, since GENERIC already holds id 1.
        assertEquals(R.drawable.ic_category_drink, stored(2, "icon"));
    }

    @Test
    public void editChangesNameAndIconAndMovesTheCounters() {
        start();
        counter("Run", "GENERIC");
        drawer(R.id.nav_menu_item_categories);
        // Right swipe on row 0, then button 1 (edit); the form opens filled with the category's
        // name.
        swipeMenu(R.id.list_view_categories, 0, 1, 1);
        assertEquals("GENERIC", ((TextView) view(R.id.input_text_name)).getText().toString());
        pickIcon(2);
        type(R.id.input_text_name, "Sport");
        tap(R.id.fab_button);

        assertEquals("Sport", text(row(R.id.list_view_categories, 0), R.id.item_list_name));
        assertEquals(R.drawable.ic_category_drink, stored(1, "icon"));
        DBTableCounters counters = new DBTableCounters(activity);
        counters.open();
        // Renaming the category moves its counter Run from GENERIC to Sport.
        assertEquals(1, counters.getCountersOfCategory("Sport").getCount());
        assertEquals(0, counters.getCountersOfCategory("GENERIC").getCount());
        counters.close();

        // A name that another category has is refused
        new DBTableCategories(activity) {{ open(); insertCategory(R.drawable.ic_category_car, "Travel"); close(); }};
        // The list is now Sport then Travel; renaming Sport to Travel is refused, and the row
        // keeps its name.
        drawer(R.id.nav_menu_item_categories);
        swipeMenu(R.id.list_view_categories, 0, 1, 1);
        type(R.id.input_text_name, "Travel");
        tap(R.id.fab_button);
        assertEquals(string(R.string.update_category_message_error), snackbar());
        assertEquals("Sport", text(row(R.id.list_view_categories, 0), R.id.item_list_name));
    }

    @Test
    public void deleteIsRefusedWithATipWhileTheCategoryHasCounters() {
        start();
        counter("Run", "GENERIC");
        DBTableCategories categories = new DBTableCategories(activity);
        categories.open();
        categories.insertCategory(R.drawable.ic_category_run, "Sport");
        categories.close();
        drawer(R.id.nav_menu_item_categories);

        // Row 0 is GENERIC, which still holds Run, so the confirmed delete is refused.
        swipeMenu(R.id.list_view_categories, 0, 1, 0);
        confirm();
        assertEquals(string(R.string.delete_category_with_counter_message_error), snackbar());
        // Two more looper steps, 1200 ms in all, let the tip snackbar follow the error.
        idle();
        idle();
        assertEquals(string(R.string.delete_category_with_counter_tip_message), snackbar());

        // Sport at row 1 has no counters, so its delete succeeds and only GENERIC remains.
        swipeMenu(R.id.list_view_categories, 1, 1, 0);
        confirm();
        assertEquals(string(R.string.delete_category_message_success), snackbar());
        ListView list = view(R.id.list_view_categories);
        assertEquals(1, list.getCount());
        assertEquals("GENERIC", text(row(R.id.list_view_categories, 0), R.id.item_list_name));

        // Leaving the screen before the tip shows
        swipeMenu(R.id.list_view_categories, 0, 1, 0);
        confirm();
        // Going back right after the refused delete; the idles then run past the tip's delay with
        // the categories screen gone.
        activity.onBackPressed();
        idle();
        idle();
        idle();
        assertTrue(screen() instanceof FragmentCounters);
    }

    private void pickIcon(int position) {
        tap(R.id.icon_category_view);
        GridView grid = (GridView) screen().getView();
        assertTrue(screen() instanceof FragmentIconsView);
        // The grid offers 36 icons.
        assertEquals(36, grid.getCount());
        // Passes the grid's item id, which FragmentIconsView stores as the drawable id.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        idle();
    }

    private int stored(long id, String column) {
        DBTableCategories categories = new DBTableCategories(activity);
        categories.open();
        Cursor cursor = categories.getCategory(id);
        // The cursor starts before its first row, so it is moved onto the category's row before
        // reading.
        cursor.moveToFirst();
        int value = cursor.getInt(cursor.getColumnIndex(column));
        cursor.close();
        categories.close();
        return value;
    }

    private static int iconOf(ImageView image) {
        // getCreatedFromResId gives the resource id the drawable was loaded from.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
