/*
 * Drives the store through StoreBillingService, whose owned items and purchase permission are set
 * before start(), and checks what the app stores and shows. With no purchase allowed, each drawer
 * flow tested is logged as finished without success and leaves the screen unchanged. With a
 * purchase allowed, the buy intent's result stores the ad flag; owned items hide the ad banner or
 * unlock import. The import test drives the file dialog opened from the settings and checks the
 * tables filled from a CSV file.
 */
package it.brataren.mythingscounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.vending.billing.StoreBillingService;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/** The paid import, the purchase flows (with the statistics unpaid) and the ad banner. */
public class PurchaseTest extends AppTest {

    @Test
    public void startReadsTheInventoryAndEveryPurchaseFlowEndsUnbought() {
        start();
        // After start, the purchase preferences record all four items as not owned.
        assertEquals(Map.of("ads", false, "export", false, "statistics", false, "full", false),
                activity.getSharedPreferences("purchase", 0).getAll());
        Fragment first = screen();
        drawer(R.id.nav_menu_item_buy);
        drawer(R.id.nav_menu_item_remove_ads);
        drawer(R.id.nav_menu_item_statistics);
        // Buy, remove ads and the unpaid statistics each start a flow that finishes unbought, so
        // the same fragment stays, no activity is started and three finished logs appear, one per
        // flow.
        assertSame(first, screen());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(3, ShadowLog.getLogsForTag("myLog").stream().filter(l -> l.msg.equals("Purchase finished")).count());
        assertTrue(ShadowLog.getLogsForTag("myLog").stream().noneMatch(l -> l.msg.equals("Purchase success")));
    }

    @Test
    public void soldRemoveAdsIsStoredAsPurchased() {
        StoreBillingService.allowPurchases(true);
        start();
        drawer(R.id.nav_menu_item_remove_ads);
        ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
        // 1001 is the request code of the buy intent.
        assertEquals(1001, buy.requestCode);
        // The store hands back the sold item that its buy intent carries
        shadowOf(activity).receiveResult(buy.intent, Activity.RESULT_OK, buy.intent);
        assertTrue(activity.getSharedPreferences("purchase", 0).getBoolean("ads", false));
    }

    @Test
    public void boughtAdsHideTheBannerAndItsMargin() {
        StoreBillingService.setOwned("it.brataren.mycounters.remove_ads");
        start();
        assertEquals(View.GONE, view(R.id.ad_view).getVisibility());
        View content = view(R.id.content_main);
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        // All four margins add to zero and the content starts at or below the toolbar's container.
        assertEquals(0, margins.leftMargin + margins.topMargin + margins.rightMargin + margins.bottomMargin);
        assertTrue(content.getTop() >= ((View) view(R.id.toolbar).getParent()).getBottom());
    }

    @Test
    public void boughtExportImportsAFileFromTheDocumentsFolder() throws IOException {
        File docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File folder = new File(docs, "backup");
        folder.mkdirs();
        String today = Const.getDateString(new Date());
        Files.writeString(new File(folder, "data.csv").toPath(),
                "5;Sport\n77;Sport;Run;1;km;a;b;1;0;10;x\n77;" + today + ";10:00;3\n");
        // A three-field first line makes the file bad, and the valid Music row after it must not
        // be added either.
        Files.writeString(new File(docs, "bad.csv").toPath(), "1;2;3\n6;Music\n");
        File gone = new File(docs, "gone.csv");
        Files.writeString(gone.toPath(), "7;Films\n");
        StoreBillingService.setOwned("it.brataren.mycounters.export");
        // AsyncTasks run at once on the calling thread, so each import ends within the tap and
        // idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        drawer(R.id.nav_menu_item_settings);

        openImport();
        assertEquals(docs.getAbsolutePath(), path());
        tapFile("backup");
        assertEquals(folder.getAbsolutePath(), path());
        // Entry 0 leads back to the parent folder.
        tapFile(0);
        assertEquals(docs.getAbsolutePath(), path());
        tapFile("backup");
        tapFile("data.csv");
        idle();
        assertEquals(string(R.string.import_file_success), snackbar());

        DBTableCategories categories = new DBTableCategories(activity);
        categories.open();
        Cursor category = categories.getCategories();
        assertTrue(category.moveToLast());
        assertEquals("Sport", category.getString(category.getColumnIndex("name")));
        assertEquals(5, category.getInt(category.getColumnIndex("icon")));
        category.close();
        DBTableCounters counters = new DBTableCounters(activity);
        counters.open();
        assertEquals("Run", counters.getCounterString(77));
        Cursor ofSport = counters.getCountersOfCategory("Sport");
        assertEquals(1, ofSport.getCount());
        ofSport.close();
        counters.close();
        DBTableCountersEvents events = new DBTableCountersEvents(activity);
        events.open();
        assertEquals(3, events.getCounterEventValueByDate(77, today), 0);
        events.close();

        openImport();
        tapFile("bad.csv");
        idle();
        // After the bad file only GENERIC and Sport exist.
        assertEquals(Arrays.asList("GENERIC", "Sport"), Arrays.asList(categories.getCategoriesArray()));
        categories.close();
        assertEquals(string(R.string.import_file_bad), snackbar());

        // A file that can't be read any more reports that alone and goes back to the settings once
        openImport();
        // Deleted after the dialog listed it, so tapping it reaches a missing file.
        gone.delete();
        tapFile("gone.csv");
        idle();
        assertEquals(string(R.string.import_file_error), snackbar());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_main) instanceof SettingsFragment);
    }

    private void openImport() {
        // The settings and the file dialog live in the platform fragment manager, not the androidx
        // one.
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_main);
        // Clicking the import_data preference must replace the settings with the file dialog.
        settings.findPreference("import_data").performClick(settings.getPreferenceScreen());
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_main) instanceof FileDialogFragment);
    }

    private String path() {
        return ((TextView) view(R.id.text_view_path)).getText().toString();
    }

    private void tapFile(String name) {
        ListView list = view(R.id.file_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Matches on the item's shown file string and fails the test if no item matches.
            if (((FileItem) list.getItemAtPosition(i)).getFileString().equals(name)) {
                tapFile(i);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    private void tapFile(int position) {
        ListView list = view(R.id.file_list);
        // Builds the row view through the adapter, so the item need not be laid out, and passes
        // the position as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
