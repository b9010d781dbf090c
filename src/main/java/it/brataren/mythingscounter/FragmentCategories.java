/*
 * Lists the stored categories and routes the user from them. Tapping a row opens that category's
 * counters, the floating button opens the new-category screen, and a swipe menu offers delete and
 * edit. Each onResume loads a fresh interstitial ad and rebuilds the list from the categories
 * table, closing the previous adapter's cursor. The floating button may first show the loaded ad
 * unless a purchase flag is set, and it hides while the list is scrolled away from its top.
 * Deleting a category is refused while any counter still names it.
 */
package it.brataren.mythingscounter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * List of available categories with a swipe menu
 * to delete or edit a category
 */
public class FragmentCategories extends Fragment {

    /**
     * Swipe list whose menu index 0 is delete and 1 is edit, following the order of addMenuItem
     * calls in createListItemMenu.
     */
    private SwipeMenuListView myListView;
    /**
     * Replaced on every refreshList, after the previous one's cursor is closed.
     */
    private CategoryAdapter myAdapter;
    /**
     * Visible only when the categories cursor has no rows.
     */
    private TextView firstMessage;
    /**
     * Recreated on each resume; it is null until the first onResume, which the button click checks
     * for.
     */
    private InterstitialAd myInterstitialAd;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myView = inflater.inflate(R.layout.fragment_categories, container, false);

        // Set support vector for APIs < 21
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Find the swipe menu list view
        myListView = myView.findViewById(R.id.list_view_categories);

        firstMessage = myView.findViewById(R.id.message_no_category);

        // Final so the click and scroll listeners can use it; a layout without the button skips
        // both uses.
        final FloatingActionButton myActionButton = myView.findViewById(R.id.fab_new_category);
        if (myActionButton != null) {
            myActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Read the purchase preferences
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("purchase", Context.MODE_PRIVATE);

                    // Check the shared preference
                    boolean sharedPrefNoADS = sharedPreferences.getBoolean("ads", false);
                    boolean sharedPrefFULL = sharedPreferences.getBoolean("full", false);

                    // The ad shows only when neither the "ads" nor the "full" flag is stored true
                    // and an ad exists; both flags default to false when absent.
                    if (!sharedPrefNoADS && myInterstitialAd != null && !sharedPrefFULL) {
                        // Show advertising
                        Log.i("myLog", "Try to load interstitial ad");
                        // An ad that is still loading is skipped, not awaited, so the navigation
                        // below always proceeds.
                        if (myInterstitialAd.isLoaded()) {
                            myInterstitialAd.show();
                            FirebaseAnalytics myFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
                            myFirebaseAnalytics.logEvent("ADS_INT_VIEW", new Bundle());
                        }
                    }

                    // Change the fragment to the new category
                    getFragmentManager().beginTransaction().replace(R.id.content_main, new FragmentCategoryNew()).addToBackStack("CATEGORY_NEW").commit();

                    }
                });
            }

        // The category is identified by the name text in the tapped row, not by its id, and passed
        // on as CATEGORY_ITEM.
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Item clicked #view
                String mCategoryName = ((TextView) view.findViewById(R.id.item_list_name)).getText().toString();

                // Send the data into next fragment
                Bundle mBundle = new Bundle();
                mBundle.putString("CATEGORY_ITEM", mCategoryName);

                // Open the counters fragment
                FragmentCounters mFragmentCounters = new FragmentCounters();
                mFragmentCounters.setArguments(mBundle);

                getFragmentManager().beginTransaction().addToBackStack("COUNTERS").replace(R.id.content_main, mFragmentCounters).commit();
            }
        });

        myListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Show the FAB button
                if (myActionButton != null) {
                    // i is the first visible position. The button shows only when row 0 is visible
                    // with its top edge at the list top, so a half-scrolled first row hides it.
                    if (i == 0 && listIsAtTop()) {
                        myActionButton.show();
                    } else {
                        myActionButton.hide();
                    }
                }
            }
        });

        createListItemMenu();

        return myView;
    }

    // Try to check if the scroll of the listview
    // is at the top of the list
    private boolean listIsAtTop() {
        // An empty list counts as at the top, so the button stays visible when there are no
        // categories.
        return myListView.getChildCount() == 0 || myListView.getChildAt(0).getTop() == 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Load the interstitial ad
        requestNewInterstitial();

        // Refreshing here picks up changes made on the screens this one opens, since returning
        // from them through the back stack resumes this fragment.
        refreshList();
    }

    /**
     * Builds a new interstitial, registers the test device ids and starts loading. Any exception
     * is printed and swallowed, leaving whatever myInterstitialAd had been assigned.
     */
    private void requestNewInterstitial() {
        // Firebase analytics for ad clicks
        final FirebaseAnalytics myFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        try {
            final String TEST_DEVICE_FIRST = "YOUR_TEST_DEVICE_ID_1";
            final String TEST_DEVICE_SECOND = "YOUR_TEST_DEVICE_ID_2";

            myInterstitialAd = new InterstitialAd(getContext());
            myInterstitialAd.setAdUnitId(getString(R.string.api_key_admob_interstitial));
            myInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                    // Leaving the app through an ad counts a click and starts loading a
                    // replacement ad.
                    super.onAdLeftApplication();

                    // Count the number of click
                    myFirebaseAnalytics.logEvent("ADS_INT_CLICK", new Bundle());

                    // Reload ad
                    requestNewInterstitial();
                }
            });

            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add(TEST_DEVICE_FIRST);
            testDeviceIds.add(TEST_DEVICE_SECOND);
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            // The test device list is applied globally through MobileAds before the request is
            // built.
            MobileAds.setRequestConfiguration(configuration);

            AdRequest mInterstitialAdRequest = new AdRequest.Builder().build();

            myInterstitialAd.loadAd(mInterstitialAdRequest);

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Gives each row two swipe items of equal width, delete then edit, and routes their taps by
     * that index.
     */
    private void createListItemMenu() {
        SwipeMenuLayout.SwipeMenuCreator creator = new SwipeMenuLayout.SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                // Create the delete menu
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                deleteItem.setBackground();
                deleteItem.setBackgroundPressed();
                deleteItem.setWidth((int) getResources().getDimension(R.dimen.icon_menu_size));
                deleteItem.setIcon(R.drawable.ic_menu_delete);
                menu.addMenuItem(deleteItem);

                // Create the edit menu
                SwipeMenuItem editItem = new SwipeMenuItem(getContext());
                editItem.setBackground();
                editItem.setBackgroundPressed();
                editItem.setWidth((int) getResources().getDimension(R.dimen.icon_menu_size));
                editItem.setIcon(R.drawable.ic_menu_edit);
                menu.addMenuItem(editItem);

            }
        };

        // Add the direction and menu item listener
        myListView.addMenuCreator(creator);
        myListView.setDirection(1);

        myListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int itemPosition, int menuIndex) {

                // New instance for database categories
                final DBTableCategories myTableCategories = new DBTableCategories(getContext());

                switch (menuIndex) {
                    case 0:

                        // Alert for deleting category
                        AlertDialog.Builder builderDialog = new AlertDialog.Builder(getContext());

                        builderDialog.setTitle(getString(R.string.delete_category_title));
                        builderDialog.setMessage(getResources().getString(R.string.delete_category_message));
                        builderDialog.setPositiveButton(getString(R.string.dialog_action_delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // The table stays open through the name lookup and the delete, and
                                // is closed afterwards.
                                myTableCategories.open();

                                // Get the string of category
                                String mCategoryString = myTableCategories.getCategoryString(myAdapter.getItemId(itemPosition));

                                // Select the counters with the string detected
                                Log.i("myLog", "category from counter id " + mCategoryString);

                                // Delete the category only if it has no counters
                                DBTableCounters myTableCounters = new DBTableCounters(getContext());
                                // Counters are matched by category name, so the row id is first
                                // turned into its name.
                                myTableCounters.open();
                                // Get all the counters linked to category
                                Cursor countersCursor = myTableCounters.getCountersOfCategory(mCategoryString);
                                // A null cursor skips both the check and the delete, but the list
                                // is still refreshed.
                                if (countersCursor != null) {
                                    // Get the number of value for counters
                                    if (countersCursor.getCount() > 0) {
                                        Log.i("myLog", "There are counters");
                                        CustomSnackBar.show(getContext(), getView(), getString(R.string.delete_category_with_counter_message_error), Snackbar.LENGTH_SHORT, 1);

                                        // Create a timer for returning info
                                        Handler myHandler = new Handler();
                                        // The tip follows the error message 1500 ms later, unless
                                        // the screen has been left by then.
                                        myHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isAdded()) {
                                                    CustomSnackBar.show(getContext(), getView(), getString(R.string.delete_category_with_counter_tip_message), Snackbar.LENGTH_LONG, 1);
                                                }
                                            }
                                        }, 1500);

                                    } else {
                                        Log.i("myLog", "There are no counters so delete category");
                                        // Reached only when the category has zero counters; the
                                        // snackbar reports the boolean result of the delete.
                                        boolean resultDelete = myTableCategories.deleteCategory(myAdapter.getItemId(itemPosition));
                                        if (resultDelete) {
                                            CustomSnackBar.show(getContext(), getView(), getString(R.string.delete_category_message_success), Snackbar.LENGTH_SHORT, 0);
                                        } else {
                                            CustomSnackBar.show(getContext(), getView(), getString(R.string.delete_category_message_error), Snackbar.LENGTH_SHORT, 1);
                                        }
                                    }
                                    countersCursor.close();
                                }
                                myTableCounters.close();
                                myTableCategories.close();

                                // Refreshes after every outcome, so a deleted category disappears
                                // at once.
                                refreshList();

                            }
                        });
                        builderDialog.setNegativeButton(getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });

                        AlertDialog myDialog = builderDialog.create();
                        myDialog.show();

                        break;
                    case 1:

                        FragmentCategoryEdit myFragmentEdit = new FragmentCategoryEdit();

                        // Bundle
                        Bundle myBundle = new Bundle();
                        // The edit screen receives the row id under "_id", the same id the delete
                        // path resolves.
                        myBundle.putLong("_id", myAdapter.getItemId(itemPosition));
                        Log.i("myLog", "Set id to bundle " + myAdapter.getItemId(itemPosition));
                        myFragmentEdit.setArguments(myBundle);

                        getFragmentManager().beginTransaction().replace(R.id.content_main, myFragmentEdit).addToBackStack("CATEGORY_EDIT").commit();

                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

    }

    /**
     * Rebuilds the adapter from a fresh categories cursor and toggles the empty message; on a null
     * cursor the list and the message keep their previous state.
     */
    private void refreshList() {

        // New instance for database categories
        DBTableCategories myTableCategories = new DBTableCategories(getContext());
        myTableCategories.open();

        // Get all the categories
        Cursor myCursor = myTableCategories.getCategories();
        if (myCursor != null) {
            // Check the number of category
            if (myCursor.getCount() > 0) {
                // Hide the command text view
                firstMessage.setVisibility(View.INVISIBLE);
            } else {
                firstMessage.setVisibility(View.VISIBLE);
            }

            // A new adapter replaces the old one on every refresh, rather than swapping the cursor
            // in place; the old adapter's cursor is closed.
            if (myAdapter != null) {
                // On the first call myAdapter is null, so there is nothing to close yet.
                myAdapter.getCursor().close();
            }
            myAdapter = new CategoryAdapter(getContext(), myCursor);
            myListView.setAdapter(myAdapter);
            myAdapter.notifyDataSetChanged();

        }

        // The new adapter keeps the cursor, which is closed at the next refresh.
        myTableCategories.close();
    }
}
