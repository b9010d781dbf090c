package it.brataren.mythingscounter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

/**
 * Grid of the category icons. A tap stores the icon's drawable id in the "CATEGORY_ICON"
 * preference, which the category form reads on return, and goes back to the form.
 */
public class FragmentIconsView extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView myGridView = (GridView) inflater.inflate(R.layout.fragment_icons, container, false);

        myGridView.setAdapter(new CategoryIconsAdapter(getContext()));
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item id is the drawable id itself.
                getContext().getSharedPreferences("CATEGORY_ICON", Context.MODE_PRIVATE).edit()
                        .putInt("CATEGORY_ICON", (int) id).apply();
                getFragmentManager().popBackStack();
            }
        });

        return myGridView;
    }
}
