/*
 * Lists counters, either all of them or only those of a category passed as an argument, and opens
 * the screens that act on one counter. refreshList rebuilds the list from a fresh database cursor
 * on every onResume, so returning from the new, edit or events screens shows current data. Each
 * row has a swipe menu of three icons whose index picks the events screen, the edit screen, or a
 * confirmation dialog that deletes the counter and then its events. The floating button opens
 * FragmentCounterNew with the same category, and it hides while the list is scrolled away from the
 * top.
 */
package it.brataren.mythingscounter;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

public class FragmentCounters extends Fragment {

    /**
     * "" means no filter; set once in onCreate and read by refreshList and by the button that
     * opens the new-counter form.
     */
    private String myCategory;

    /**
     * Replaced on every refreshList; menu clicks read row ids from it, so ids come from the list
     * currently shown.
     */
    private CounterAdapter myAdapter;
    private SwipeMenuListView myListView;

    private TextView firstMessage;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myCategory = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            myCategory = bundle.getString("CATEGORY_ITEM","");
            Log.i("myLog","category: "+myCategory);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inizio Creazione View
        View rootView = inflater.inflate(R.layout.fragment_counters,container,false);
        // Static AppCompat switch that allows vector drawables to be loaded from resources; it
        // applies to the whole process, not just this fragment.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Collegamento Vari
        myListView = rootView.findViewById(R.id.list_view_counters);
        firstMessage = rootView.findViewById(R.id.message_no_counters);

        // Creazione FAB
        final FloatingActionButton myActionButton = rootView.findViewById(R.id.fab_new_counter);
        // findViewById returns null when the layout has no such id, and the scroll listener checks
        // for null again for the same reason.
        if (myActionButton != null) {
            myActionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    FragmentCounterNew fcn = new FragmentCounterNew();
                    Bundle bundle = new Bundle();
                    // Passing the category makes the new-counter form preselect it; "" leaves that
                    // form's default selection.
                    bundle.putString("CATEGORY_ITEM", myCategory);
                    fcn.setArguments(bundle);
                    // On the back stack so that the form's popBackStack after saving returns here,
                    // where onResume reloads the list.
                    getFragmentManager().beginTransaction().replace(R.id.content_main,fcn).addToBackStack("COUNTER_NEW").commit();
                }
            });
        }

        // Listener x click
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
        });

        // Listener x click lungo
        myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // Listener x scroll LIST VIEW
        myListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {}
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                if (myActionButton != null) {
                    // The button shows only when row 0 is the first visible row and sits flush at
                    // the top; after scrolling so row 3 is first, firstVisibleItem is 3 and the
                    // button hides.
                    if ((firstVisibleItem == 0) && (listIsAtTop())) {
                        myActionButton.show();
                    } else {
                        myActionButton.hide();
                    }
                }
            }
        });

        // Creazione ITEM menu SLIDE
        createListItemMenu();

        return rootView;
    }

    private boolean listIsAtTop() {
        // An empty list counts as being at the top; otherwise the first child's top must be
        // exactly 0, so a partly scrolled first row still hides the button.
        return (myListView.getChildCount() == 0) || (myListView.getChildAt(0).getTop() == 0);
    }

    @Override public void onResume() {
        super.onResume();

        refreshList();

        Log.i("myLog","RESUME COUNTERS LIST");
    }

    private void createListItemMenu() {
        // Creazione del menu ad apertura laterale

        // step 1. create a MenuCreator
        SwipeMenuLayout.SwipeMenuCreator creator = new SwipeMenuLayout.SwipeMenuCreator() {
            // Builds each row's menu; the items are added in the order date, edit, delete, which
            // is the order the switch below uses for buttonIndex 0, 1 and 2.
            @Override public void create(SwipeMenu menu) {
            // ICONA 1: NEW DATE
            SwipeMenuItem item1 = new SwipeMenuItem(getContext());
            item1.setBackground();
            item1.setBackgroundPressed();
            // getDimension returns pixels as a float, and the cast drops the fraction, so 47.9
            // becomes 47.
            item1.setWidth((int) getResources().getDimension(R.dimen.icon_menu_size));
            item1.setIcon(R.drawable.ic_menu_date);
            // add to menu
            menu.addMenuItem(item1);

            // ICONA 2: EDIT
            SwipeMenuItem item2 = new SwipeMenuItem(getContext());
            item2.setBackground();
            item2.setBackgroundPressed();
            item2.setWidth((int) getResources().getDimension(R.dimen.icon_menu_size));
            item2.setIcon(R.drawable.ic_menu_edit);
            // add to menu
            menu.addMenuItem(item2);

            // ICONA 3: DELETE
            // create "DELETE" item
            SwipeMenuItem item3 = new SwipeMenuItem(getContext());
            item3.setBackground();
            item3.setBackgroundPressed();
            item3.setWidth((int) getResources().getDimension(R.dimen.icon_menu_size));
            item3.setIcon(R.drawable.ic_menu_delete);
            // add to menu
            menu.addMenuItem(item3);

            }
        };

        // step 2. add the creator
        myListView.addMenuCreator(creator);

        // step 3. set direction
        myListView.setDirection(-1);

        // step 4. menu item click listener
        myListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override public boolean onMenuItemClick(final int itemPosition, final int buttonIndex) {

                // Created on every menu click but opened only in the delete path.
                final DBTableCounters myTableCounters = new DBTableCounters(getContext());
                Bundle bundle = new Bundle();
                // The adapter's id for the swiped row is what the events and edit screens receive
                // under "COUNTER_ITEM".
                bundle.putLong("COUNTER_ITEM", myAdapter.getItemId(itemPosition));

                switch (buttonIndex) {
                    case 0: // EVENT
                        FragmentEvents fe = new FragmentEvents();
                        fe.setArguments(bundle);

                        getFragmentManager().beginTransaction().addToBackStack("EVENTS").replace(R.id.content_main,fe).commit();
                        break;
                    case 1: // EDIT
                        FragmentCounterEdit fce = new FragmentCounterEdit();
                        fce.setArguments(bundle);

                        getFragmentManager().beginTransaction().replace(R.id.content_main,fce).addToBackStack("COUNTER_EDIT").commit();
                        break;
                    case 2: // DELETE
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getString(R.string.delete_counter_title));
                        builder.setIcon(ContextCompat.getDrawable(getContext(),R.drawable.ic_menu_delete));
                        builder.setMessage(getResources().getString(R.string.delete_counter_message));

                        builder.setPositiveButton(getString(R.string.dialog_action_delete), new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int id) {
                                myTableCounters.open();

                                // The counter's events are deleted only when deleteCounter reports
                                // success for the counter itself.
                                if (myTableCounters.deleteCounter(myAdapter.getItemId(itemPosition))) {
                                    // CANCELLAZIONE EVENTI RELATIVI
                                    DBTableCountersEvents myTableEvents = new DBTableCountersEvents(getContext());
                                    myTableEvents.open();
                                    myTableEvents.deleteCounterEvents(myAdapter.getItemId(itemPosition));
                                    myTableEvents.close();
                                    CustomSnackBar.show(getContext(),getView(),getString(R.string.delete_counter_message_success),Snackbar.LENGTH_SHORT,0);
                                } else {
                                    CustomSnackBar.show(getContext(),getView(),getString(R.string.delete_counter_message_error),Snackbar.LENGTH_SHORT,1);
                                }

                                myTableCounters.close();

                                // Runs after both success and failure so the list matches the
                                // table; the previous adapter's cursor is closed there.
                                refreshList();
                            }
                        });

                        builder.setNegativeButton(getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int id) {
                                // Cancel dismisses the dialog without touching the database.
                                dialog.cancel();
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Builds a new adapter from a fresh cursor; "" lists every counter, otherwise only
     * myCategory's. If the cursor is null, the previous adapter and message state stay; a
     * replaced adapter's cursor is closed.
     */
    private void refreshList() {
        // Kept so its cursor can be closed once the list holds the new adapter.
        CounterAdapter previousAdapter = myAdapter;
        // Cursore
        DBTableCounters myTable = new DBTableCounters(getContext());
        myTable.open();

        if (myCategory.equals("")) {
            Cursor myCursor = myTable.getCountersOrdered();
            if (myCursor != null) {
                // The empty-list message becomes visible only when the query returned zero rows.
                if (myCursor.getCount() > 0) {
                    firstMessage.setVisibility(View.INVISIBLE);
                } else {
                    firstMessage.setVisibility(View.VISIBLE);
                }
                myAdapter = new CounterAdapter(getContext(), myCursor);
                // The list is switched to the new adapter before the old cursor is closed below,
                // so it is never bound to a closed cursor.
                myListView.setAdapter(myAdapter);
                myListView.invalidate();
                myAdapter.notifyDataSetChanged();
            }
        } else {
            Cursor myCursor = myTable.getCountersOfCategoryOrdered(myCategory);
            if (myCursor != null) {
                if (myCursor.getCount() > 0) {
                    firstMessage.setVisibility(View.INVISIBLE);
                } else {
                    firstMessage.setVisibility(View.VISIBLE);
                }
                myAdapter = new CounterAdapter(getContext(), myCursor);
                myListView.setAdapter(myAdapter);
                myListView.invalidate();
                myAdapter.notifyDataSetChanged();
            }
        }
        // When the query returned null, myAdapter is still previousAdapter, and the identity test
        // keeps open the cursor the list is still showing.
        if (previousAdapter != null && previousAdapter != myAdapter) {
            previousAdapter.getCursor().close();
        }

        myTable.close();
    }
}
