/*
 * Hosts the app's main screen: a navigation drawer that swaps content fragments, an ad banner and
 * interstitial ads, and in-app purchases that unlock features. onCreate wires the drawer, loads
 * the banner and starts billing setup, whose inventory query records which items are owned in the
 * "purchase" preferences. onResume reads those flags back and hides the banner when ads are paid
 * for. Every drawer choice and back press goes through setFragment, which clears the back stacks
 * and records the shown screen in myCurrentFragment so it survives rotation.
 */
package it.brataren.mythingscounter;

import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import it.brataren.billing.IabHelper;
import it.brataren.billing.IabResult;
import it.brataren.billing.Inventory;
import it.brataren.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Product IDs queried from the inventory and passed to launchPurchaseFlow; the full item
	 * unlocks the other three.
	 */
	private static final String ITEM_SKU_REMOVE_ADS = "it.brataren.mycounters.remove_ads";
	private static final String ITEM_SKU_EXPORT_DATA = "it.brataren.mycounters.export";
	private static final String ITEM_SKU_STATISTICS = "it.brataren.mycounters.statistics";
	private static final String ITEM_SKU_FULL = "it.brataren.mycounters.buy";
	private static final String Base64Key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	private IabHelper myHelper;
	/**
	 * Value of the "first_screen" preference, compared with the preference_first_screen_1 and _2
	 * strings to decide which list is the home screen.
	 */
	private String myFirstScreen;
	/**
	 * Tag of the screen on display ("COUNTERS", "SETTINGS", and so on), saved in
	 * onSaveInstanceState and read again in onCreate.
	 */
	private String myCurrentFragment;
	private NavigationView navigationView;
	private AdView myAdView;
	private FrameLayout myFrameLayout;
	/**
	 * Ownership flags, filled from the inventory query or a finished purchase and reloaded from
	 * the "purchase" preferences in onResume.
	 */
	private boolean isPurchaseAds, isPurchaseExport, isPurchaseStatistics, isPurchaseFull;
	/**
	 * Set only after a successful inventory query; purchase flows are launched only while it is
	 * true.
	 */
	private boolean isHelperAvailable;
	private IabHelper.OnIabPurchaseFinishedListener myPurchaseFinishedListener;
	private IabHelper.QueryInventoryFinishedListener myInventoryFinishedListener;
	private InterstitialAd myInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The drawer must be set up first, because checkShortMenuOption and the uncheck loops in
		// onResume use navigationView.
		setNavigationTools();
		setAdMobBanner();
		initializePurchase();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		myFrameLayout = findViewById(R.id.content_main);
		myFirstScreen = settings.getString("first_screen", getString(R.string.preference_first_screen_1));
		isHelperAvailable = false;

		// On a fresh start the home fragment is chosen from the preference, without a back stack
		// entry. After a rotation the system restores the fragments itself, so only the tag is
		// read back.
		if (savedInstanceState == null) {
			Log.i("myLog", myFirstScreen);
			if (myFirstScreen.equals( getString(R.string.preference_first_screen_1))) {
				myCurrentFragment = "COUNTERS";
				getSupportFragmentManager().beginTransaction().replace(R.id.content_main,
						new FragmentCounters()).commit();
			} else {
				myCurrentFragment = "CATEGORIES";
				getSupportFragmentManager().beginTransaction().replace(R.id.content_main,
						new FragmentCategories()).commit();
			}
		} else {
			myCurrentFragment = savedInstanceState.getString("CURRENT_FRAGMENT", "");
		}
	}

	private void initializePurchase() {

		try {
			// If the helper cannot be built the exception is swallowed and myHelper stays null,
			// and every later billing call checks for that.
			myHelper = new IabHelper(this, Base64Key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if(myHelper != null)
			myHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					// After setup succeeds, the owned items are fetched asynchronously and the
					// result goes to myInventoryFinishedListener.
					if (!result.isFailure()) {
						try {
							myHelper.queryInventoryAsync(myInventoryFinishedListener);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.i("myLog", "In-app Billing setup success");
					} else {
						Log.i("myLog", "In-app Billing setup failed");
					}
				}
			});

			myInventoryFinishedListener =
					new IabHelper.QueryInventoryFinishedListener() {

						@Override
						public void onQueryInventoryFinished(IabResult result,
															 Inventory inventory) {
							if (result.isSuccess()) {
								SharedPreferences settings = getSharedPreferences("purchase", 0);
								isHelperAvailable = true;
								isPurchaseAds = inventory.hasPurchase(ITEM_SKU_REMOVE_ADS);
								isPurchaseExport = inventory.hasPurchase(ITEM_SKU_EXPORT_DATA);
								isPurchaseStatistics = inventory.hasPurchase(ITEM_SKU_STATISTICS);
								isPurchaseFull = inventory.hasPurchase(ITEM_SKU_FULL);
								// Owning the full item counts as owning each separate item. For
								// example, an inventory with only the full SKU stores true for
								// ads, export, statistics and full.
								if(isPurchaseFull){
									isPurchaseAds = true;
									isPurchaseExport = true;
									isPurchaseStatistics = true;
								}

								// Persisting the flags lets onResume restore them without waiting
								// for a new inventory query.
								settings.edit().putBoolean("ads", isPurchaseAds).apply();
								settings.edit().putBoolean("export", isPurchaseExport).apply();
								settings.edit().putBoolean("statistics", isPurchaseStatistics).apply();
								settings.edit().putBoolean("full", isPurchaseFull).apply();
								checkPurchaseItem();
							} else {
								isHelperAvailable = false;
								Log.i("myLog", "Retrieve inventory failed");
							}
						}
					};

			myPurchaseFinishedListener =
					new IabHelper.OnIabPurchaseFinishedListener() {

						@Override
						public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
							Log.i("myLog", "Purchase finished");
							if (result.isSuccess()) {
								Log.i("myLog", "Purchase success");
								SharedPreferences settings = getSharedPreferences("purchase", 0);

								// Each SKU check is separate, so only the flag of the bought item
								// changes. The banner is not removed here; that happens when
								// onResume next runs checkPurchaseItem on the saved flags.
								if (purchase.getSku().equals(ITEM_SKU_REMOVE_ADS)) {
									isPurchaseAds = true;
									settings.edit().putBoolean("ads", isPurchaseAds).apply();
									Log.i("myLog", "Retrieve inventory failed");
								}

								if (purchase.getSku().equals(ITEM_SKU_EXPORT_DATA)) {
									isPurchaseExport = true;
									settings.edit().putBoolean("export", isPurchaseExport).apply();
									Log.i("myLog", "Purchase export data");
								}

								if (purchase.getSku().equals(ITEM_SKU_STATISTICS)) {
									isPurchaseStatistics = true;
									settings.edit().putBoolean("statistics", isPurchaseStatistics).apply();
									Log.i("myLog", "Purchase statistics");
								}

								if (purchase.getSku().equals(ITEM_SKU_FULL)) {
									isPurchaseFull = true;
									settings.edit().putBoolean("full", isPurchaseFull).apply();
									Log.i("myLog", "Purchase full");
								}
							}
						}
					};
		}catch (Exception e){
			e.printStackTrace();
		}
	}



	@Override
	protected void onResume() {
		super.onResume();
		Log.i("myLog", "OnResume method");
		// The banner is resumed here and paused in onPause, which ties its refresh to the activity
		// being visible.
		myAdView.resume();
		uncheckItemMenu();
		checkShortMenuOption();
		// A fresh interstitial is requested on each resume, so one may be loaded by the time
		// setFragment shows it.
		requestNewInterstitial();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		myFirstScreen = settings.getString("first_screen", getString(R.string.preference_first_screen_1));

		SharedPreferences sharedPref = getSharedPreferences("purchase", 0);
		isPurchaseAds = sharedPref.getBoolean("ads", false);
		isPurchaseExport = sharedPref.getBoolean("export", false);
		isPurchaseStatistics = sharedPref.getBoolean("statistics", false);
		isPurchaseFull = sharedPref.getBoolean("full", false);

		// The settings screen lives in the framework FragmentManager rather than the support one,
		// so when the tag is SETTINGS it is replaced again.
		if(myCurrentFragment.equals("SETTINGS")){
			Log.i("myLog", "Set Settings fragment after rotation");
			setFragment("SETTINGS");
		}
		Log.i("myLog", "isPurchaseFull " + isPurchaseFull);
		Log.i("myLog", "isPurchaseStatistics " + isPurchaseStatistics);
		Log.i("myLog", "isPurchaseExport " + isPurchaseExport);
		Log.i("myLog", "isPurchaseAds " + isPurchaseAds);
		checkPurchaseItem();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The tag is stored before super, so it is part of the state that onCreate reads back
		// after a rotation.
		outState.putString("CURRENT_FRAGMENT", myCurrentFragment);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		myAdView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myAdView.destroy();
		// The helper is released only if it was built; it is then cleared so no later call reaches
		// a disposed helper.
		if (myHelper != null)
			try {
				myHelper.dispose();
			} catch (Exception e) {
				e.printStackTrace();
			}
		myHelper = null;
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);

		resetNavigationDrawerItem();
		checkShortMenuOption();

		// An open drawer takes the first back press. With exactly one back stack entry, back
		// returns to the home screen through setFragment instead of popping to an empty container.
		// Deeper stacks fall through to the default behaviour.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else if (getFragmentManager().getBackStackEntryCount() == 1 ||
				getSupportFragmentManager().getBackStackEntryCount()== 1) {
			if(myFirstScreen != null) {
				if (myFirstScreen.equals(getString(R.string.preference_first_screen_1))) {
					setFragment("COUNTERS");
				} else {
					setFragment("CATEGORIES");
				}
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The "set_enabled_short_menu" preference hides or shows the drawer items at positions 5 to 9
	 * together. Those positions depend on the order of the menu resource.
	 */
	private void checkShortMenuOption() {
		boolean prefEnabledShortMenu = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("set_enabled_short_menu", false);
		if (prefEnabledShortMenu) {
			navigationView.getMenu().getItem(5).setVisible(false);
			navigationView.getMenu().getItem(6).setVisible(false);
			navigationView.getMenu().getItem(7).setVisible(false);
			navigationView.getMenu().getItem(8).setVisible(false);
			navigationView.getMenu().getItem(9).setVisible(false);
		} else {
			navigationView.getMenu().getItem(5).setVisible(true);
			navigationView.getMenu().getItem(6).setVisible(true);
			navigationView.getMenu().getItem(7).setVisible(true);
			navigationView.getMenu().getItem(8).setVisible(true);
			navigationView.getMenu().getItem(9).setVisible(true);
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {

		// All items are cleared first, so no entry stays highlighted after a choice.
		uncheckItemMenu();

		switch (item.getItemId()) {

			case R.id.nav_menu_item_buy:

				FirebaseAnalytics.getInstance(this).logEvent("MENU_BUY_APP", new Bundle());
				if (myHelper != null && isHelperAvailable) {
					// flagEndAsync clears the helper's in-progress marker, so a new purchase flow
					// can start even if an earlier async call left it set. The request code (1002
					// here, 1001 and 1003 elsewhere) comes back through onActivityResult.
					myHelper.flagEndAsync();
					myHelper.launchPurchaseFlow(this, ITEM_SKU_FULL, 1002,
							myPurchaseFinishedListener, ITEM_SKU_FULL);
				}
				break;

			case R.id.nav_menu_item_counters:
				FirebaseAnalytics.getInstance(this).logEvent("MENU_COUNTERS", new Bundle());
				setFragment("COUNTERS");
				break;

			case R.id.nav_menu_item_categories:
				FirebaseAnalytics.getInstance(this).logEvent("MENU_CATEGORIES", new Bundle());
				setFragment("CATEGORIES");
				break;

			case R.id.nav_menu_item_events:
				FirebaseAnalytics.getInstance(this).logEvent("MENU_EVENTS", new Bundle());
				setFragment("EVENTS");
				break;

			case R.id.nav_menu_item_today:
				FirebaseAnalytics.getInstance(this).logEvent("MENU_TODAY_STAT", new Bundle());
				setFragment("TODAY");
				break;

			case R.id.nav_menu_item_statistics:
				FirebaseAnalytics.getInstance(this).logEvent("MENU_STATISTICS", new Bundle());
				setFragment("STATISTICS");
				break;

			case R.id.nav_menu_item_settings:
				FirebaseAnalytics.getInstance(this).logEvent("MENU_SETTINGS", new Bundle());
				setFragment("SETTINGS");
				break;

			case R.id.nav_menu_item_facebook:

				FirebaseAnalytics.getInstance(this).logEvent("MENU_FACEBOOK_LIKE", new Bundle());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The app link is tried first. If startActivity throws because nothing can open
				// it, the same intent is reused with the web address.
				try {
					intent.setData(Uri.parse(getString(R.string.link_facebook_app)));
					startActivity(intent);
				} catch (Exception e) {
					intent.setData(Uri.parse(getString(R.string.link_facebook_site)));
					startActivity(intent);
				}
				break;

			case R.id.nav_menu_item_playstore:

				FirebaseAnalytics.getInstance(this).logEvent("MENU_PLAYSTORE_RATE", new Bundle());
				Intent intent2 = new Intent(Intent.ACTION_VIEW);
				try {
					// The market: scheme opens the store app. Without one, startActivity throws
					// and the https page for the same package is opened instead.
					intent2.setData(Uri.parse("market://details?id=" + getPackageName()));
					startActivity(intent2);
				} catch (Exception e) {
					intent2.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
					startActivity(intent2);
				}
				break;

			case R.id.nav_menu_item_remove_ads:

				FirebaseAnalytics.getInstance(this).logEvent("MENU_REMOVE_ADS", new Bundle());
				// Buying ad removal is not offered once the full item is owned, since that already
				// removes ads.
				if (!isPurchaseFull)
					if (myHelper != null && isHelperAvailable) {
						myHelper.flagEndAsync();
						myHelper.launchPurchaseFlow(this, ITEM_SKU_REMOVE_ADS, 1001,
								myPurchaseFinishedListener, ITEM_SKU_REMOVE_ADS);
					}
				break;

			case R.id.nav_menu_item_share:

				FirebaseAnalytics.getInstance(this).logEvent("MENU_SHARE_APP", new Bundle());
				try {
					String textToChoose = getResources().getString(R.string.msg_share_application) + "\n\n"
							+ getResources().getString(R.string.link_application);
					List<Intent> targetIntents = new ArrayList<>();
					Intent share = new Intent().setAction(Intent.ACTION_SEND).setType("text/plain");
					// Lists every activity that accepts plain-text ACTION_SEND. If the list is
					// empty, nothing is shown.
					List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(share, 0);

					if (!resInfos.isEmpty()) {
						for (ResolveInfo resInfo : resInfos) {
							String packageName = resInfo.activityInfo.packageName;
							String currentResolveInfoString = resInfo.activityInfo.toString();
							// Only apps whose package name contains one of these fragments get an
							// explicit intent with the share text and the app name as subject. The
							// docs package also needs "clipboard" in its activity description.
							if (packageName.contains("docs") && currentResolveInfoString.contains("clipboard") ||
									packageName.contains("twitter") ||
									packageName.contains("com.facebook.katana") ||
									packageName.contains("whatsapp") ||
									packageName.contains("mms") ||
									packageName.contains("messaging") ||
									packageName.contains("android.gm")) {
								Intent targetIntent = new Intent();
								targetIntent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
								targetIntent.setAction(Intent.ACTION_SEND);
								targetIntent.setType("text/plain");
								targetIntent.putExtra(Intent.EXTRA_TEXT, textToChoose);
								targetIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
								targetIntent.setPackage(packageName);
								targetIntents.add(targetIntent);
							}
						}
						// With none of those apps, every app that shares text is offered
						if (targetIntents.isEmpty())
							targetIntents.add(share.putExtra(Intent.EXTRA_TEXT, textToChoose));
						// The chooser needs one base intent, so the first target is removed from
						// the list and used for it. The rest are added as EXTRA_INITIAL_INTENTS.
						// For example, three matches give one base intent plus two extra entries.
						Intent chooserIntent = Intent.createChooser(targetIntents.remove(0),
								getResources().getString(R.string.msg_share_choose));
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[0]));
						startActivity(chooserIntent);
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
				break;
			default:
				break;
		}

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// The drawer is closed and true is returned for every item, including purchase items that
		// launch no screen.
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	private void uncheckItemMenu() {
		for (int i = 0; i < navigationView.getMenu().size(); i++) {
			navigationView.getMenu().getItem(i).setChecked(false);
		}
	}

	/**
	 * When ads or the full item are owned, the banner is destroyed and hidden, and the content
	 * frame's margins are zeroed so it fills the freed space. The cast expects the frame to sit
	 * directly in a CoordinatorLayout.
	 */
	private void checkPurchaseItem() {

		if (isPurchaseAds || isPurchaseFull) {
			Log.i("myLog", "User has payed for ads remove");
			if (myAdView != null) {
				myAdView.destroy();
				myAdView.setVisibility(View.GONE);
			}
			if (myFrameLayout != null) {
				CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) myFrameLayout.getLayoutParams();
				p.setMargins(0, 0, 0, 0);
				myFrameLayout.setLayoutParams(p);
			}
		}

	}

	private void requestNewInterstitial() {
		final FirebaseAnalytics myFirebase = FirebaseAnalytics.getInstance(this);
		try {
			// A new InterstitialAd object replaces the old one on each call.
			myInterstitialAd = new InterstitialAd(this);
			myInterstitialAd.setAdUnitId(getString(R.string.api_key_admob_interstitial));
			myInterstitialAd.setAdListener(new AdListener() {

				// When a click takes the user out of the app, the click is logged and another ad
				// is requested, so the next screen change can show one.
				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					myFirebase.logEvent("ADS_INT_CLICK", new Bundle());
					requestNewInterstitial();
				}
			});
			List<String> testDeviceIds = new ArrayList<>();
			testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
			testDeviceIds.add("B420F31DB106BB57D5E93D862AE6EDD7");
			// The listed device IDs receive test ads, and this configuration is set globally for
			// MobileAds before the load.
			RequestConfiguration configuration =
					new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
			MobileAds.setRequestConfiguration(configuration);
			AdRequest adRequest = new AdRequest.Builder().build();
			myInterstitialAd.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setNavigationTools() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// The toggle links the toolbar's home button to the drawer; syncState makes the icon match
		// the drawer's current state.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
	}

	private void setAdMobBanner() {
		MobileAds.initialize(this);
		myAdView = findViewById(R.id.ad_view);
		List<String> testDeviceIds = new ArrayList<>();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		testDeviceIds.add("B420F31DB106BB57D5E93D862AE6EDD7");
		RequestConfiguration configuration =
				new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);
		AdRequest adRequest = new AdRequest.Builder().build();
		// Tapping the banner makes it INVISIBLE, which hides it but keeps its layout space.
		myAdView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myAdView.setVisibility(View.INVISIBLE);
			}
		});
		myAdView.loadAd(adRequest);
	}

	private void setFragment(String tag) {

		FragmentManager myManager = getFragmentManager();
		androidx.fragment.app.FragmentManager mySupportManager = getSupportFragmentManager();

		// Unless the first-screen value equals the tag, both the framework and support back stacks
		// are popped completely, so only one screen is ever stacked above home. For example, going
		// from EVENTS to TODAY pops EVENTS before TODAY is added.
		if (!myFirstScreen.equals(tag)) {
			myManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			mySupportManager.popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}

		Log.i("myLog", "Select fragment " + tag);
		Log.i("myLog", "My current fragment is " + myCurrentFragment);
		Log.i("myLog", "My first screen is " + myFirstScreen);

		switch (tag) {
			case "COUNTERS":
				// The home screen is shown without a back stack entry. When it is not home, it
				// gets one, so back returns to home through onBackPressed.
				if (!myFirstScreen.equals( getString(R.string.preference_first_screen_1)))
					mySupportManager.beginTransaction().addToBackStack(
							"COUNTERS").replace(R.id.content_main,
							new FragmentCounters()).commit();
				else
					mySupportManager.beginTransaction().replace(R.id.content_main,
							new FragmentCounters()).commit();
				break;

			case "CATEGORIES":
				if (!myFirstScreen.equals( getString(R.string.preference_first_screen_2)))
					mySupportManager.beginTransaction().addToBackStack(
							"CATEGORIES").replace(R.id.content_main,
							new FragmentCategories()).commit();
				else
					mySupportManager.beginTransaction().replace(R.id.content_main,
							new FragmentCategories()).commit();
				break;

			case "EVENTS":
				// An interstitial is shown only to users who own neither ad removal nor the full
				// item, and only if one has already loaded; the screen is opened either way.
				if (!isPurchaseAds && myInterstitialAd != null && !isPurchaseFull) {
					Log.i("myLog", "Try to load interstitial ad");
					if (myInterstitialAd.isLoaded()) {
						myInterstitialAd.show();
						FirebaseAnalytics.getInstance(this).logEvent("ADS_INT_VIEW", new Bundle());
					}
				}
				mySupportManager.beginTransaction().addToBackStack(
						"EVENTS").replace(R.id.content_main,
						new FragmentEvents()).commit();
				break;

			case "TODAY":
				if (!isPurchaseAds && myInterstitialAd != null && !isPurchaseFull) {
					Log.i("myLog", "Try to load interstitial ad");
					if (myInterstitialAd.isLoaded()) {
						myInterstitialAd.show();
						FirebaseAnalytics.getInstance(this).logEvent("ADS_INT_VIEW", new Bundle());
					}
				}
				mySupportManager.beginTransaction().addToBackStack(
						"TODAY").replace(R.id.content_main,
						new FragmentToday()).commit();
				break;

			case "STATISTICS":
				Log.i("myLog", "isPurchaseFull " + isPurchaseFull);
				Log.i("myLog", "isPurchaseStatistics " + isPurchaseStatistics);
				Log.i("myLog", "isPurchaseExport " + isPurchaseExport);
				Log.i("myLog", "isPurchaseAds " + isPurchaseAds);
				Log.i("myLog", "myInterstitialAd " + myInterstitialAd);
				// Statistics open only when their flag is set. Otherwise the purchase flow for the
				// statistics item starts instead, provided billing is ready.
				if (isPurchaseStatistics) {
					Log.i("myLog", "User has payed for statistics");
					if (!isPurchaseAds && myInterstitialAd != null && !isPurchaseFull) {
						Log.i("myLog", "Try to load interstitial ad");
						if (myInterstitialAd.isLoaded()) {
							myInterstitialAd.show();
							FirebaseAnalytics.getInstance(this).logEvent("ADS_INT_VIEW", new Bundle());
						}
					}
					mySupportManager.beginTransaction().addToBackStack(
							"STATISTICS").replace(R.id.content_main,
							new FragmentStatistics()).commit();
				} else {
					if (myHelper != null && isHelperAvailable) {
						myHelper.flagEndAsync();
						myHelper.launchPurchaseFlow(this, ITEM_SKU_STATISTICS, 1003,
								myPurchaseFinishedListener, ITEM_SKU_STATISTICS);
					}
				}
				break;

			case "SETTINGS":
				// Settings use the framework FragmentManager, unlike the other screens, which use
				// the support manager.
				myManager.beginTransaction().addToBackStack(
						"SETTINGS").replace(R.id.content_main,
						new SettingsFragment()).commit();
				break;
			default:
				// Nothing
				break;
		}
		myCurrentFragment = tag;
	}

	/**
	 * Clears the checked state of every drawer item, called on each back press before the drawer
	 * or stack is handled.
	 */
	private void resetNavigationDrawerItem() {
		for (int i = 0; i < navigationView.getMenu().size(); i++) {
			navigationView.getMenu().getItem(i).setChecked(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("myLog", "onActivityResult standard");

		// The billing helper returns true when the result belongs to one of its purchase flows;
		// other results go to the default handling.
		if (!myHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d("myLog", "onActivityResult handled by IABUtil.");
		}
	}
}
