/*
 * Drives the app's main activity through the AppTest helpers and checks five things: the first
 * screen, which screen the first_screen preference opens, the settings keys and the short-menu
 * switch, the share, store and social links the drawer fires, and how back acts on the drawer and
 * on a second screen. Tests that need a preference or an extra activity set it up before calling
 * start(), so it is in place before the activity exists.
 */
package it.brataren.mythingscounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The start, settings, short menu, links and back. */
public class StartTest extends AppTest {

    @Test
    public void startShowsToolbarDrawerBannerAndCounters() {
        start();
        assertEquals(string(R.string.app_name), ((Toolbar) view(R.id.toolbar)).getTitle());
        // The navigation menu holds 11 items, and the short-menu test below checks visibility by
        // these same indexes.
        assertEquals(11, ((NavigationView) view(R.id.nav_view)).getMenu().size());
        assertEquals(View.VISIBLE, view(R.id.ad_view).getVisibility());
        assertTrue(screen() instanceof FragmentCounters);
        // No counter has been made in this test, so the empty-list message shows.
        assertEquals(View.VISIBLE, view(R.id.message_no_counters).getVisibility());

        // Even with no counters, the categories table already has a first row named GENERIC whose
        // icon column holds a drawable resource id.
        DBTableCategories categories = new DBTableCategories(activity);
        categories.open();
        Cursor cursor = categories.getCategories();
        assertTrue(cursor.moveToFirst());
        assertEquals("GENERIC", cursor.getString(cursor.getColumnIndex("name")));
        int icon = cursor.getInt(cursor.getColumnIndex("icon"));
        // The icon id is read before the cursor and table close, and is checked only afterwards,
        // so that it resolves to a real drawable.
        cursor.close();
        categories.close();
        assertEquals(R.drawable.ic_category_generic, icon);
        assertNotNull(activity.getDrawable(icon));
    }

    @Test
    public void firstScreenSettingStartsOnCategories() {
        // Committing before start() means the activity reads the string named
        // preference_first_screen_2 and opens categories instead of counters.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("first_screen", RuntimeEnvironment.getApplication().getString(R.string.preference_first_screen_2))
                .commit();
        start();
        assertTrue(screen() instanceof FragmentCategories);
    }

    @Test
    public void settingsShowTheirKeysAndShortMenuHidesItems() {
        start();
        drawer(R.id.nav_menu_item_settings);
        // Settings is a framework PreferenceFragment, so it is found through getFragmentManager,
        // not the support fragment manager.
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_main);
        for (String key : new String[]{"first_screen", "counters_order", "counters_sum", "statistics_hour", "statistics_element"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        // import_data must not be offered on this settings screen.
        assertNull(settings.findPreference("import_data"));

        ((CheckBoxPreference) settings.findPreference("set_enabled_short_menu")).setChecked(true);
        // Back leaves settings, and idle() lets the pending work run before the menu is read.
        activity.onBackPressed();
        idle();
        Menu menu = ((NavigationView) view(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // With the short menu on, exactly indexes 5 to 9 are hidden. For example, index 4 and
            // index 10 stay visible, while index 7 is hidden.
            assertEquals("item " + i, i < 5 || i > 9, menu.getItem(i).isVisible());
        }
        // Settings must stay visible whatever its index.
        assertTrue(menu.findItem(R.id.nav_menu_item_settings).isVisible());
        assertTrue(screen() instanceof FragmentCounters);
    }

    @Test
    public void shareRateAndFacebookOpenTheirLinks() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ComponentName messenger = new ComponentName("com.whatsapp", "com.whatsapp.Send");
        // A messenger activity is registered with the shadow package manager and given an
        // ACTION_SEND text/plain filter, so the share intent has a package to aim at.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(messenger);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType throws its checked exception only for a malformed type, so that case
            // becomes a test failure.
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(messenger, filter);
        start();

        drawer(R.id.nav_menu_item_share);
        // getNextStartedActivity pops started intents in order, so each check reads the intent of
        // the item just tapped.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, which is aimed at the registered package and
        // whose text contains the app link.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", target.getPackage());
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).contains(string(R.string.link_application)));

        drawer(R.id.nav_menu_item_playstore);
        // The store link uses the market scheme with the app's own package id.
        assertEquals("market://details?id=it.brataren.mythingscounter",
                shadowOf(activity).getNextStartedActivity().getDataString());

        drawer(R.id.nav_menu_item_facebook);
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(string(R.string.link_facebook_app), facebook.getDataString());
    }

    @Test
    public void backClosesTheDrawerThenReturnsToTheFirstScreen() {
        start();
        DrawerLayout drawer = view(R.id.drawer_layout);
        // The drawer opens without animation, so it is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        idle();
        // The frame that a screen would draw ends the drawer's slide
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // From a second screen, back returns to counters, the default first screen.
        drawer(R.id.nav_menu_item_events);
        assertTrue(screen() instanceof FragmentEvents);
        activity.onBackPressed();
        idle();
        assertTrue(screen() instanceof FragmentCounters);
    }
}
