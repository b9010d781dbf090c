package it.brataren.mythingscounter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Adatper class for the categories list fragment in the main activity
 */

class CategoryAdapter extends CursorAdapter {

    public CategoryAdapter(Context context, Cursor cursor) {
        // Flags 0 register no content observer, so the list refreshes only when a new cursor is
        // swapped in.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {

        return LayoutInflater.from(context).inflate(R.layout.item_list_category, viewGroup, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        AppCompatImageView myIcon = view.findViewById(R.id.item_list_icon);
        TextView myName = view.findViewById(R.id.item_list_name);

        // The cursor must hold these columns or getColumnIndexOrThrow throws; CursorAdapter also
        // needs an _id column.
        int iconId = cursor.getInt(cursor.getColumnIndexOrThrow(DBSchema.TableCategories.ICON_ID));
        String name = cursor.getString(cursor.getColumnIndexOrThrow(DBSchema.TableCategories.CATEGORY_NAME));

        // The stored number is used directly as a drawable resource id, pinned in public.xml.
        myIcon.setImageResource(iconId);
        myName.setText(name);

    }
}
