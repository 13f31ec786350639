package com.talvator.polizeibericht;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Fade;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.work.WorkManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.talvator.polizeibericht.IO.AsyncDataLoader;
import com.talvator.polizeibericht.IO.AsyncPolygonBuilderCall;
import com.talvator.polizeibericht.classes.Dienststelle;
import com.talvator.polizeibericht.classes.EinzelMeldung;
import com.talvator.polizeibericht.classes.EinzelmeldungsVergleich;

import app.listeners.AdapterItemClickListener;
import app.listeners.AdapterItemLongClickListener;
import listeners.DelayedBroadcastRunnable;
import app.listeners.DismissNoopClickListener;
import app.listeners.DismissOnlyClickListener;
import app.listeners.HideMenuItemsClickListener;
import app.listeners.OpenSettingsOrStoreClickListener;
import app.listeners.OpenDienststellenClickListener;
import app.listeners.OutsideWarningCheckListener;
import app.listeners.PermissionRequestClickListener;
import app.listeners.RefreshListClickListener;
import app.listeners.ResetAutoModeDismissListener;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hauptbildschirm des Rapp
 */
public class MeldungListActivity extends AppCompatActivity implements OnFragmentInteractionListener,
		NavigationView.OnNavigationItemSelectedListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Static, so it outlives the activity instance: onDestroy fills it and the next onCreate reads
	 * it, unless the db-dirty preference is set.
	 */
	public static Bundle savedState;
	/**
	 * The same list object is handed to each SimpleItemRecyclerViewAdapter, so code edits it in
	 * place (clear, addAll, set, remove) and then notifies the adapter rather than assigning a new
	 * list.
	 */
	public List<EinzelMeldung>	meldungen;
	/**
	 * True only when the inflated layout contains the detail container.
	 */
	public boolean				isTwoPane;
	// Receiver zum update der UI
	public MyUiBroadcastReceiver	uiReceiver;
	/**
	 * One receiver is registered for three filters, so this flag keeps onResume from registering
	 * it twice and onPause from unregistering it when it is not registered.
	 */
	public boolean					receiverRegistered	= false;
	public Datenbank				database;
	/**
	 * Rebuilt by refreshOfficeList on each call and may hold duplicates when auto and custom lists
	 * overlap; loadMeldungen removes them. refreshOfficeList can also replace this reference with
	 * the list passed as its auto argument.
	 */
	public List<Integer>			activeOfficeIds	= new ArrayList<>();
	public RecyclerView				meldungList;
	public FrameLayout				adContainer;
	public AdWrapper				adWrapper;
	/**
	 * Broadcast priorities only affect ordered broadcasts; the receiver calls abortBroadcast for
	 * this action so lower-priority receivers of the same ordered broadcast do not get it.
	 */
	public IntentFilter				updateFilter;
	public IntentFilter				asyncResultFilter;
	public IntentFilter				meldungChangedFilter;
	/**
	 * Non-null while a search is active; onCreateOptionsMenu uses it to reopen the search view
	 * with the query, and it is kept in savedState across onDestroy.
	 */
	public String					searchQuery;

	/**
	 * Set in onResume and after a granted permission; the polygon-result branch of the receiver
	 * passes it to refreshOfficeList or stores it when no area matched.
	 */
	public Location					lastLocation;
	public IABControlWrapper		iabControl;
	public Utils					utils;
	public ExecutorService			executor;
	public FloatingActionButton		fab;
	/**
	 * Cache of office id to display name for the row labels; refreshOfficeList clears and refills
	 * it, and onBindViewHolder adds names it had to fetch from the database.
	 */
	public final HashMap	<Long, String> dienststelleNames	= new HashMap<>();
	/**
	 * Caps the number of rows the adapter reports; parsed from a string preference, so a
	 * non-numeric value makes Integer.parseInt throw.
	 */
	public int				itemLimit;
	public DrawerLayout		drawerLayout;
	public View				listCoordinator;
	/**
	 * -1 means no pending row; when it is 0 or more, onResume reloads that list position from the
	 * database and then resets it to -1.
	 */
	public int				pendingIndex	= -1;
	/**
	 * Set in onRestart; once true, onResume runs the location check only when the auto-check dirty
	 * preference is set.
	 */
	public boolean			restarted		= false;

	/**
	 * Reads preferences and theme first, restores or creates the list, wires the adapter, filters,
	 * toolbar and drawer, opens the database, starts in-app billing and ads, handles a new install
	 * version, creates the executor and, in auto mode, asks for location permission.
	 */
	@Override()
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		utils = new Utils(this);
		// Read before the adapter is created because getItemCount uses it on the first layout
		// pass.
		itemLimit = Integer.parseInt(utils.getStringPref(R.string.config_key_limit_items_list,
				R.string.config_value_default_limit_list));
		if (utils != null) {
			utils.checkUpdateAlarm();
			// The night mode is set before setContentView so the views inflate with the chosen
			// mode.
			AppCompatDelegate.setDefaultNightMode(Integer.parseInt(utils.getStringPref(R.string.config_key_theme, R.string.config_value_default_theme)));
		}
		setContentView(R.layout.activity_meldung_list);
		final boolean hideReadFlag = utils.getBoolPref(R.string.config_key_hide_unread_messages,
				R.bool.config_value_default_boolean_hide_unread_messages);
		meldungList = findViewById(R.id.meldung_list);
		registerForContextMenu(meldungList);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(MeldungListActivity.this);
		meldungList.setLayoutManager(layoutManager);
		// With no saved bundle, or when the database was marked dirty, the list starts empty;
		// onResume then calls reloadIfDirty, which loads it because the size is 0.
		if ((savedState == null) || (utils.getBoolPref(R.string.config_key_db_dirty, R.bool.config_value_default_db_dirty))) {
			meldungen = new ArrayList<>();
		}
		else {
			// Restores the scroll position saved in onDestroy so the list reopens where the user
			// left it.
			final Parcelable recyclerState = savedState.getParcelable("recycler_state");
			if (recyclerState != null && meldungList.getLayoutManager() != null) {
				meldungList.getLayoutManager().onRestoreInstanceState(recyclerState);
			}
			try {
				final Serializable ser = savedState.getSerializable("meldungen_state");
				if (ser != null) {
					// Unchecked cast of the list stored by onDestroy; the catch only prints the
					// stack trace.
					meldungen = (List<EinzelMeldung>) ser;
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			searchQuery = savedState.getString("SearchQuery");
		}
		// The adapter keeps a reference to meldungen, not a copy, so later in-place edits show
		// after a notify call.
		final SimpleItemRecyclerViewAdapter meldungenListadapter = new SimpleItemRecyclerViewAdapter(meldungen);
		meldungList.setAdapter(meldungenListadapter);
		// Receiver für DiensststellenActivity und AlarmReceiver
		uiReceiver = new MyUiBroadcastReceiver();
		// Filter für DiensststellenActivity
		updateFilter = new IntentFilter(Statics.UPDATE_OR_NOTIFY_BROADCAST);
		// Update broadcasts get priority 1 and async polygon results priority 0; both go to
		// uiReceiver.
		updateFilter.setPriority(1);
		asyncResultFilter = new IntentFilter(Statics.BROADCAST_ASYNC_DB_CALL_GETAREAFROMLOC_FINISHED);
		asyncResultFilter.setPriority(0);
		meldungChangedFilter = new IntentFilter(Statics.BROADCAST_MELDUNG_CHANGED);
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		drawerLayout = findViewById(R.id.drawer_layout);
		final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open,
				R.string.drawer_close);
		final NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		drawerLayout.addDrawerListener(drawerToggle);
		drawerToggle.syncState();
		// The hide-read switch lives as the action view of a drawer item; it is checked before the
		// listener is attached so restoring the stored state does not run onCheckedChanged and
		// reload the list.
		final View theView = navigationView.getMenu().findItem(R.id.nav_hide_read_msg).getActionView();
		if (theView != null) {
			final CompoundButton hideRead = ((CompoundButton) theView);
			hideRead.setChecked(hideReadFlag);
			hideRead.setOnCheckedChangeListener(this);
		}
		// remove debug items
		navigationView.getMenu().findItem(R.id.nav_debug_item).setVisible(false);
		final View headerView = navigationView.getHeaderView(0);
		if (headerView != null) {
			final TextView appVersion = headerView.findViewById(R.id.drawer_title_app_version_name);
			if (appVersion != null) {
				appVersion.setText("v5.11");
			}
		}
		fab = findViewById(R.id.fab);
		if (fab != null) {
			// The FAB is the manual refresh trigger; without it only a log entry is written.
			fab.setOnClickListener(new RefreshListClickListener(this));
		}
		else {
			Log.e("MeldungListActivity", "onCreate() fab NOT found");
		}
		database = Datenbank.getInstance(MeldungListActivity.this);
		// Opening the readable database here makes the singleton create or upgrade its schema
		// before any query in onResume.
		database.getReadableDatabase();
		if (findViewById(R.id.meldung_detail_container) != null) {
			isTwoPane = true;
		}
		iabControl = new IABControlWrapper(this);
		iabControl.init();
		adContainer = findViewById(R.id.ad_view_container);
		if (adContainer != null) {
			adWrapper = new AdWrapper(adContainer);
			adWrapper.init(this); // inits the ads and means MY AdWrapper, NOT AdBuilder!
		}
		listCoordinator = findViewById(R.id.meldung_list_coord_lyt);
		final SharedPreferences prefs = getSharedPreferences(getString(R.string.pref_filename), Context.MODE_PRIVATE);
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		boolean newVersion = false;
		if (pi != null) {
			// A stored version code of 0 means first start; a smaller stored code means an
			// upgrade. Example: stored 50 and installed 51 writes 51 and sets newVersion, while
			// stored 51 and installed 51 changes nothing.
			final int key = prefs.getInt(getString(R.string.config_key_current_version), 0);
			final int newKey = pi.versionCode;
			// first start or version change
			if (key == 0 || key < newKey) {
				prefs.edit().putInt(getString(R.string.config_key_current_version), newKey).apply();
				newVersion = true;
			}
		}
		if (newVersion) {
			if (utils != null) {
				// After an install or upgrade, release notes are shown and the office data is
				// marked dirty, so the next refreshOfficeList starts an update when offices are
				// active.
				utils.showReleaseNotes(1);
				utils.setBoolPref(R.string.config_key_dst_dirty, true); // update DST which might be not up to date!
			}
			// Drops office ids from the preferences that the database no longer resolves.
			removeDeletedDienststellenFromPref();
		}
		// One pool is used by both AsyncDataLoader and AsyncPolygonBuilderCall; onDestroy shuts it
		// down.
		executor = Executors.newFixedThreadPool(Statics.THREAD_COUNT_LOW_VALUE);
		// new Android 6.0+ gps permission handling for auto mode
		if (utils != null && utils.getBoolPref(R.string.config_key_mode_auto_chk, R.bool.config_value_default_mode_region_auto)) {
			// for android 6.0+ automatic dynamic permission check
			if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) &&
					(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED)) {
				// Asked only when both location permissions are denied; request code 100 is the
				// one onRequestPermissionsResult checks.
				final String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
				ActivityCompat.requestPermissions(MeldungListActivity.this, permissions, 100);
			}
		}
	}

	/**
	 * Sets up the search view. When searchQuery is non-null (a search survived recreation), the
	 * picker and heart items are hidden and the view opens with that query. The close listener
	 * shows the items again, clears the query and, if offices are active, starts an update so the
	 * normal list returns through the update broadcast. Returning false from the close listener
	 * lets the SearchView run its default collapse.
	 */
	@Override
	public boolean onCreateOptionsMenu(final android.view.Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.toolbar_menu, menu);
		final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		// find
		final MenuItem searchItem = menu.findItem(R.id.search);
		// extract View
		final SearchView searchView = (SearchView) searchItem.getActionView();
		// null check
		if (searchView == null)
			return true;
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setSubmitButtonEnabled(false);
		searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		if (searchQuery != null) {
			menu.findItem(R.id.menu_action_picker).setVisible(false);
			menu.findItem(R.id.menu_action_heart).setVisible(false);
			searchView.setIconified(false);
			searchView.setQuery(searchQuery, false);
			searchView.requestFocus();
		}
		searchView.setOnSearchClickListener(new HideMenuItemsClickListener(menu, searchView));
		// weird but returning true for hide and false for show ..
		searchView.setOnCloseListener(() -> {
			menu.findItem(R.id.menu_action_picker).setVisible(true);
			menu.findItem(R.id.menu_action_heart).setVisible(true);
			if (searchQuery != null) {
				searchQuery = null;
				if (activeOfficeIds.size() > 0) {
					startAsyncUpdate(false);
				}
			}
			return false;
		});
		return true;
	}

	/**
	 * Context Menü Einträge verarbeiten
	 *
	 * @param item
	 * 		menuItem
	 *
	 * @return true
	 */
	@Override()
	public boolean onContextItemSelected(@NonNull final MenuItem item) {
		if (item.getItemId() == R.id.context_menu_mainlist_unread) {
			if (meldungList.getAdapter() != null) {
				if (meldungen != null && meldungen.size() > 0) {
					final int itemPos = ((SimpleItemRecyclerViewAdapter) meldungList.getAdapter()).getPosition();
					final EinzelMeldung singleMeldung = meldungen.get(itemPos);
					if (singleMeldung.getRead() != null) {
						singleMeldung.setRead(null);
						database.updateEinzelMeldung(singleMeldung);
						onMeldungChanged(singleMeldung);
					}
					else {
						Toast.makeText(MeldungListActivity.this, R.string.error_set_meldung_unread, Toast.LENGTH_LONG).show();
					}
				}
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Picker and heart items open the office picker and the support screen; other items go to the
	 * superclass.
	 */
	@Override()
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.menu_action_picker) {
			startActivity(new Intent(MeldungListActivity.this, DienststellenActivity.class));
			return true;
		}
		if (id == R.id.menu_action_heart) {
			startActivity(new Intent(MeldungListActivity.this, UnterstuetzenActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Hides both progress indicators and unregisters the receiver, so broadcasts sent while paused
	 * do not reach this screen; onResume registers it again.
	 */
	@Override()
	public void onPause() {
		super.onPause();
		if (adContainer != null && adWrapper != null)
			adWrapper.wrappedPause();
		setWaitScreen(false); // hide spinner once finished with async task!
		showProgressBar(false);
		if (receiverRegistered) {
			unregisterReceiver(uiReceiver);
			receiverRegistered = false;
		}
	}

	/**
	 * Order matters: ad layout and notification first, then receivers, then the optional location
	 * check, then rebuilding the office list, then reloadIfDirty, which needs activeOfficeIds to
	 * be filled.
	 */
	@Override()
	public void onResume() {
		super.onResume();
		if (utils != null) {
			updateAdLayout(!utils.isPremium());
			final Context context = utils.contextRef.get();
			if (context != null) {
				final NotificationManager notifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Cancels notification id 42 since the list is now visible.
				notifier.cancel(42);
			}
		}
		if (!receiverRegistered) {
			// Add Receiver for updating UI/ListView
			ContextCompat.registerReceiver(this, uiReceiver, updateFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
			ContextCompat.registerReceiver(this, uiReceiver, asyncResultFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
			ContextCompat.registerReceiver(this, uiReceiver, meldungChangedFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
			receiverRegistered = true;
		}
		// location check
		if (utils != null && (!restarted || utils.getBoolPref(R.string.config_key_mode_auto_chk_pref_dirty, R.bool.config_value_default_auto_chk_pref_dirty))
				&&
				utils.getBoolPref(R.string.config_key_mode_auto_chk, R.bool.config_value_default_mode_region_auto)) {
			final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			lastLocation = getMostRecentLocation(manager);
			if (lastLocation != null) {
				// Distance is in metres. Example: a fix 1500 m from the stored point starts
				// nothing, a fix 2500 m away starts the polygon task, whose result broadcast leads
				// to refreshOfficeList with the same 2000 m check.
				if (utils.getLastLocation().distanceTo(lastLocation) >= 2000) {
					final Location[] aloc = { lastLocation };
					final AsyncPolygonBuilderCall regionAsyncTask = new AsyncPolygonBuilderCall(this);
					regionAsyncTask.executeOnExecutor(executor, aloc);
					Toast.makeText(this, R.string.global_wait_getAreafromLocation, Toast.LENGTH_SHORT)
							.show();
				}
			}
			// Cleared even when no fix was available, so the next restart skips the check until
			// the preference is set again.
			utils.setBoolPref(R.string.config_key_mode_auto_chk_pref_dirty, false);
		}
		// With a null location the auto branch only reuses stored auto areas, so the null auto
		// list is never read.
		refreshOfficeList(null, null);
		reloadIfDirty(); // important to call after possible loading until meldungen
		// After the item limit preference changes, the limit is read again and a fresh layout
		// manager and adapter are set so the list is laid out with the new cap.
		if (utils.getBoolPref(R.string.config_key_list_limit_dirty, R.bool.config_value_default_list_limit_dirty)) {
			itemLimit = Integer.parseInt(utils.getStringPref(R.string.config_key_limit_items_list, R.string.config_value_default_limit_list));
			meldungList.setLayoutManager(new LinearLayoutManager(this));
			meldungList.setAdapter(new SimpleItemRecyclerViewAdapter(meldungen));
			utils.setBoolPref(R.string.config_key_list_limit_dirty, false);
		}
		// TTS INIT - begin speaking asap
		if (utils != null && utils.getBoolPref(R.string.config_key_tts, R.bool.config_value_default_tts) && Utils.getGlobalTts() == null) {
			utils.startTTSinit();
		}
		// If the row at pendingIndex is still unread in memory, it is read again from the database
		// with its media and passed to onMeldungChanged so the row shows the stored state.
		try {
			if (pendingIndex >= 0 && database != null) {
				final EinzelMeldung meldung = meldungen.get(pendingIndex);
				if (meldung != null && meldung.getRead() == null) {
					final EinzelMeldung returened = database.getEinzelMeldungByRowID(meldung.getId());
					returened.setmMedium(database.getMediumByEinzelMeldung(meldung));
					onMeldungChanged(returened);
				}
				pendingIndex = -1; // reset index
			}
		} catch (final Exception e) {
			Log.e("MeldungListActivity", "onresume() Crash force reload index: " + pendingIndex);
			e.printStackTrace();
		}
	}

	/**
	 * Handles search intents: a query with hits replaces the list contents in place, adds media,
	 * sorts, notifies and may scroll to the top. With no hits only a toast appears and the list is
	 * unchanged, but searchQuery still keeps the new query.
	 */
	@Override()
	public void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			final String query = intent.getStringExtra(SearchManager.QUERY);
			searchQuery = query;
			if (database != null) {
				final List<EinzelMeldung> results = database.getMultiEinzelMeldungBySearchQuery(query);
				if (results.size() > 0) {
					if (results.size() > 1) {
						Toast.makeText(this, getString(R.string.global_many_search_result, results.size()), Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(this, getString(R.string.global_one_search_result), Toast.LENGTH_SHORT).show();
					}
					meldungen.clear();
					meldungen.addAll(results);
					// bilder setzen
					for (final EinzelMeldung einzelm : meldungen) {
						einzelm.setmMedium(database.getMediumByEinzelMeldung(einzelm));
					}
					try {
						// A failing sort is ignored and leaves the results in database order.
						Collections.sort(meldungen, new EinzelmeldungsVergleich());
					} catch (final Exception e) {
						e.toString();
					}
					if (meldungList.getAdapter() != null) {
						meldungList.getAdapter().notifyDataSetChanged();
					}
					if (utils != null && utils.getBoolPref(R.string.config_key_scroll2top, R.bool.config_value_default_scroll2top)) {
						meldungList.smoothScrollToPosition(0);
					}
				}
				else {
					Toast.makeText(this, getString(R.string.global_no_search_results), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Each branch decides whether the drawer closes; the hide-read item and the test-function item
	 * leave it open.
	 */
	@Override() // Nav Drawer Click
	public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
		boolean closeDrawer = false;
		final int id = item.getItemId();
		if (id == R.id.nav_settings) {
			closeDrawer = true;
			startActivity(new Intent(this, EinstellungenActivity.class));
		}
		else if (id == R.id.nav_dst) {
			closeDrawer = true;
			startActivity(new Intent(this, DienststellenActivity.class));
		}
		else if (id == R.id.nav_support) {
			closeDrawer = true;
			startActivity(new Intent(this, UnterstuetzenActivity.class));
		}
		else if (id == R.id.nav_hide_read_msg) {
			if (item.getActionView() != null) {
				// will run onCheckedChanged
				((CompoundButton) item.getActionView()).toggle();
			}
		}
		else if (id == R.id.nav_mark_all_read) {
			if (database != null && meldungen != null && meldungen.size() > 0 && meldungList != null && utils != null) {
				// Marks every loaded entry read in the database, then reloads so hidden-read
				// filtering and styles apply.
				database.updateEinzelMeldungReadMulti(meldungen);
				if (activeOfficeIds.size() > 0) {
					loadMeldungen(activeOfficeIds);
				}
			}
			closeDrawer = true;
		}
		else if (id == R.id.menu_action_debug_delete_story) {
			// Debug branch: empties both tables and the in-memory list, resets the adapter and
			// deletes the cached log file and temporary files.
			database.truncateTable("story");
			database.truncateTable("MEDIA");
			meldungen.clear();
			meldungList.setLayoutManager(new LinearLayoutManager(MeldungListActivity.this));
			meldungList.setAdapter(new SimpleItemRecyclerViewAdapter(meldungen));
			final Context context = utils.contextRef.get();
			if (context != null) {
				File cache = new File(context.getCacheDir() + File.separator + "CACHED_LOG_FILE");
				cache.delete();
			}
			utils.deleteTmpFiles();
			closeDrawer = true;
		}
		else if (id == R.id.menu_action_debug_delete_media) {
			utils.deleteTmpFiles();
			closeDrawer = true;
		}
		else if (id == R.id.menu_action_debug_playnotify) {
			final Context context = utils.contextRef.get();
			if (context != null) {
				// Writes a fixed new-message count so the receiver's toast has a number to show.
				context.getSharedPreferences(context.getString(R.string.pref_filename), Context.MODE_PRIVATE).edit().putInt(context.getString(R.string.config_key_new_messages), 666).apply();
                final Intent newIntent = new Intent();
                newIntent.setPackage(context.getPackageName());
                newIntent.setAction(Statics.UPDATE_OR_NOTIFY_BROADCAST);
				// Posts the broadcast after 5000 ms; setPackage keeps it inside this app so the
				// not-exported receiver gets it.
				new Handler().postDelayed(new DelayedBroadcastRunnable(context, newIntent) /* *5 :  Wait 5 seconds and then run the runnable*/, 1000 *5);
			}
			closeDrawer = true;
		}
		else if (id == R.id.menu_action_debug_cancel_jobs) {
			// Debug branch: cancels all WorkManager jobs of the app.
			WorkManager.getInstance(getApplicationContext()).cancelAllWork();
			closeDrawer = true;
		}
		else if (id == R.id.menu_action_debug_test_function) {
			utils.debugTestFunction();
		}
		else {
			closeDrawer = true;
		}
		if (closeDrawer && drawerLayout != null) {
			drawerLayout.closeDrawer(GravityCompat.START);
		}
		return true;
	}

	/**
	 * Back first closes an open drawer; only a closed drawer lets the activity handle back.
	 */
	@Override()
	public void onBackPressed() {
		final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		}
		else {
			super.onBackPressed();
		}
	}

	/**
	 * Saves scroll state, the list and the search query into the static savedState for the next
	 * onCreate, then releases ads, billing, the database, the executor and text-to-speech.
	 */
	@Override()
	public void onDestroy() {
		super.onDestroy();
		if (adContainer != null && adWrapper != null) {
			adWrapper.wrappedDestroy();
		}
		iabControl.wrappedDestroy();
		savedState = new Bundle();
		if (this.meldungList.getLayoutManager() != null) {
			savedState.putParcelable("recycler_state", this.meldungList.getLayoutManager().onSaveInstanceState());
		}
		savedState.putSerializable("meldungen_state", (Serializable) meldungen);
		if (database != null) {
			database.close();
		}
		if (executor != null) {
			executor.shutdown();
		}
		savedState.putString("SearchQuery", searchQuery);
		// TTS destroy - needs this to stop on activity close
		try {
			if (utils != null && Utils.getGlobalTts() != null) {
				Utils.getGlobalTts().shutdown();
				Utils.setGlobalTts(null);
			}
		} catch (final Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Enables the update animation in the progress bar.
	 *
	 * @param show
	 * 		Show or hide?
	 */
	public void showProgressBar(final boolean show) {
		final ProgressBar p = findViewById(R.id.progressbar_update);
		if (p != null) {
			final Transition transition = new Fade();
			transition.setDuration(600);
			transition.addTarget(R.id.progressbar_update);
			final ViewGroup sceneRoot = findViewById(R.id.progressbar_update_parent);
			TransitionManager.beginDelayedTransition(sceneRoot, transition);
			if (show) {
				// scaled by 10
				p.setMax(activeOfficeIds.size() * 10);
				p.setVisibility(View.VISIBLE);
			}
			else {
				p.setVisibility(View.INVISIBLE);
				p.setProgress(0);
			}
		}
	}

	/**
	 * The progress argument is in office units and is scaled by 10 to match the maximum set in
	 * showProgressBar; the animation runs for 300 ms from the current value.
	 */
	@Override()
	public void updateProgress(final int progress) {
		final ProgressBar progressBar = findViewById(R.id.progressbar_update);
		if (progressBar != null) {
			ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progress * 10); // scaled by 10
			animation.setDuration(300); //in milisec, 10000 millisec = 10 seconds
			animation.start();
		}
	}

	// ContextMenu Click
	@Override()
	public void onMeldungChanged(final EinzelMeldung selectedMeldung) {
		final boolean hideRead = utils.getBoolPref(R.string.config_key_hide_unread_messages,
				R.bool.config_value_default_boolean_hide_unread_messages);
		for (int pos = 0; pos < meldungen.size(); pos++) {
			if (meldungen.get(pos).getId() == selectedMeldung.getId()) {
				meldungen.set(pos, selectedMeldung);
				if (meldungList != null && meldungList.getAdapter() != null) {
					meldungList.getAdapter().notifyItemChanged(pos);
					if (hideRead && selectedMeldung.getRead() != null) {
						meldungen.remove(pos);
						meldungList.getAdapter().notifyItemRemoved(pos);
					}
					else if (selectedMeldung.isDeleted()) {
						meldungen.remove(pos);
						meldungList.getAdapter().notifyItemRemoved(pos);
					}
				}
				break;
			}
		}
	}

	/**
	 * Refills the shared list in place. The HashSet removes duplicate ids and loses their order,
	 * e.g. [3, 5, 3] becomes {3, 5}; the sort afterwards fixes the display order. The hide-read
	 * flag is passed to the query so read entries are not loaded at all.
	 */
	public final void loadMeldungen(@NonNull final List<Integer> dstIds) {
		meldungen.clear();
		// remove duplicates
		final ArrayList<Integer> filteredIds = new ArrayList<>(new HashSet<>(dstIds));
		final boolean hideRead = utils.getBoolPref(R.string.config_key_hide_unread_messages,
				R.bool.config_value_default_boolean_hide_unread_messages);
		for (final Integer i : filteredIds) {
			meldungen.addAll(database.getMultiEinzelMeldungByRoomID(i, hideRead));
		}
		for (final EinzelMeldung einzelm : meldungen) {
			einzelm.setmMedium(database.getMediumByEinzelMeldung(einzelm));
		}
		try {
			// A sort exception is swallowed and leaves the list in load order.
			Collections.sort(meldungen, new EinzelmeldungsVergleich());
		} catch (final Exception e) {
		}
		if (meldungList.getAdapter() != null) {
			meldungList.getAdapter().notifyDataSetChanged();
		}
		if (utils != null && utils.getBoolPref(R.string.config_key_scroll2top, R.bool.config_value_default_scroll2top)) {
			meldungList.smoothScrollToPosition(0);
		}
	}

	/**
	 * Rebuilds the list of active offices from the auto and custom preferences and starts an update if needed
	 */
	public final void refreshOfficeList(@Nullable final Location location, final List<Integer> auto) {
		activeOfficeIds.clear();
		dienststelleNames.clear();
		boolean bChanged = false;
		boolean callUpdateTask = false;
		// find auto dst
		if (utils.getBoolPref(R.string.config_key_mode_auto_chk, R.bool.config_value_default_mode_region_auto)) {
			final List<Integer> storedAreas = utils.getDienstellenPreference(getString(R.string.config_key_auto_list_office));
			if (storedAreas.size() != 0) {
				// location auto mode
				final Location storedLoc = utils.getLastLocation();
				if (location != null && storedLoc.distanceTo(location) >= 2000) {// if user walked 2 km or more since last run
					utils.storeLastLocation(location);
					// Check if user actually CHANGED location
					if (!storedAreas.containsAll(auto)) {
						activeOfficeIds.addAll(auto);
						dienststelleNames.putAll(database.getDienststellenMap(auto));
						utils.setDienststellenPreference(activeOfficeIds, getString(R.string.config_key_auto_list_office), true);
						callUpdateTask = true;
					}
					else {
						activeOfficeIds.addAll(storedAreas);
						dienststelleNames.putAll(database.getDienststellenMap(storedAreas));
					}
				}
				else {
					activeOfficeIds.addAll(storedAreas);
					dienststelleNames.putAll(database.getDienststellenMap(storedAreas));
				}
			}
			else {
				// automatically add active dsts by location
				if (location != null) {
					// Assigns the caller's list itself, so the custom ids added below are also
					// appended to that list object.
					activeOfficeIds = auto;
					dienststelleNames.putAll(database.getDienststellenMap(activeOfficeIds));
					utils.setDienststellenPreference(activeOfficeIds, getString(R.string.config_key_auto_list_office), false);
					utils.storeLastLocation(location);
					// match!
					bChanged = true;
					callUpdateTask = true;
				}
			}
		}
		final List<Integer> customOffices = utils.getDienstellenPreference(getString(R.string.config_key_custom_list_office));
		if (customOffices.size() > 0) {
			activeOfficeIds.addAll(customOffices);
			dienststelleNames.putAll(database.getDienststellenMap(customOffices));
		}
		// An update also starts when office data is marked dirty and at least one office is
		// active; the dirty flag is cleared once the update is started.
		if ((utils.getBoolPref(R.string.config_key_dst_dirty, R.bool.config_value_default_dst_dirty) && activeOfficeIds.size() > 0) || callUpdateTask) {
			// call the update task here instead of anywhere else
			bChanged = true;
		}
		if (bChanged) {
			startAsyncUpdate(false);
			utils.setBoolPref(R.string.config_key_dst_dirty, false);
		}
	}

	/**
	 * With ads, the ad is built, its container shown and the FAB placed right-aligned just above
	 * the container; without ads, the ad is destroyed, the container removed from layout and the
	 * FAB pinned to the bottom right. Both use the fab_margin dimension on all sides.
	 */
	public final void updateAdLayout(final boolean showAd) {
		final FloatingActionButton fabButton = findViewById(R.id.fab);
		if (showAd) {
			// only setup layout if container and views exists
			if (adContainer != null && fabButton != null) {
				if (adWrapper != null)
					adWrapper.wrappedAdBuilder();
				adContainer.setVisibility(View.VISIBLE);
				final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// A subject of 0 turns the bottom-alignment rule off so the FAB can sit above the
				// ad container.
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
				params.addRule(RelativeLayout.ABOVE, R.id.ad_view_container);
				// set fab margin!
				final int margin = getResources().getDimensionPixelSize(R.dimen.fab_margin);
				params.setMargins(margin, margin, margin, margin);
				fabButton.setLayoutParams(params);
			}
		}
		else {
			// we disable the ads!
			if (adContainer != null && fabButton != null) {
				if (adWrapper != null)
					adWrapper.wrappedDestroy();
				adContainer.setVisibility(View.GONE);
				final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
				final int margin = getResources().getDimensionPixelSize(R.dimen.fab_margin);
				params.setMargins(margin, margin, margin, margin);
				fabButton.setLayoutParams(params);
			}
		}
	}

	/**
	 * Checks if reload of db load is needed
	 */
	public final void reloadIfDirty() {
		// reload list if dirty or list is empty
		if (utils.getBoolPref(R.string.config_key_db_dirty, R.bool.config_value_default_db_dirty) || (meldungen.size() == 0)) {
			if (activeOfficeIds.size() > 0) {
				loadMeldungen(activeOfficeIds);
			}
			utils.setBoolPref(R.string.config_key_db_dirty, false);
			utils.setIntPref(R.string.config_key_new_messages, 0);
		}
	}

	/**
	 * No network always shows a toast; no active offices shows a snackbar only when showToast is
	 * true. When networkUpdateAllowed is false, the call ends only if showToast is true; with
	 * showToast false the update still starts. Starting records the update time, shows the
	 * progress bar, toasts the office count (one office uses the singular text) and runs the
	 * loader with the ids as an array.
	 */
	public final void startAsyncUpdate(final boolean showToast) {
		if(utils == null) return;
		if (!utils.isNetworkConnected()) {
			Toast.makeText(MeldungListActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}
		else if (activeOfficeIds == null || activeOfficeIds.size() <= 0) {
			if (showToast) {
				if (listCoordinator != null && fab != null) {
					Snackbar.make(listCoordinator, getString(R.string.no_offices_active), Snackbar.LENGTH_LONG).setAnchorView(fab)
							.setAction(R.string.snack_open_dst, new OpenDienststellenClickListener(this))
							.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_FADE).show();
				}
			}
		}
		else {
			if (!utils.networkUpdateAllowed() && showToast) {
				Log.e("MeldungListActivity", "startAsyncTask(): networkUpdateAllowed:FALSE NO GO!");
				Utils.writeCachedLog(" startAsyncTask(): NOT allowed, EXIT");
				if (showToast) {
					Toast.makeText(MeldungListActivity.this, getString(R.string.network_update_denied), Toast.LENGTH_LONG).show();
				}
			}
			else {
				utils.setLastNetworUpdateTime();
				showProgressBar(true);
				Toast.makeText(MeldungListActivity.this,
						activeOfficeIds.size() == 1 ? getString(R.string.updating_one_office) : getString(R.string.updating_offices, activeOfficeIds.size()),
						Toast.LENGTH_LONG).show();
				final AsyncDataLoader asyncTask = new AsyncDataLoader(MeldungListActivity.this);
				asyncTask.executeOnExecutor(executor, activeOfficeIds.toArray(new Integer[] {}));
				Utils.writeCachedLog(" startAsyncTask(): allowed, GO");
			}
		}
	}

	/**
	 * Shows or hides the spinning indicator; onPause and the polygon-result branch hide it.
	 */
	@Override()
	public void setWaitScreen(final boolean set) {
		final View progressBar = findViewById(R.id.progressbar_spinning);
		if (progressBar != null) {
			progressBar.setVisibility(set ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Handles request code 100. A grant of either entry fetches the location at once. If all
	 * entries are denied and the system would still show a rationale, a dialog offers to ask again
	 * or turn auto mode off; otherwise auto mode is turned off, the stored location reset, the
	 * auto list moved into the custom list and a dialog offers the app settings page.
	 */
	@Override()
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 100) {
			// some devices report fine and coarse location as two entries, others only one
			if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					|| (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
				final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				lastLocation = getMostRecentLocation(manager);
			}
			else if ((grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) ||
					(grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_DENIED &&
							grantResults[1] == PackageManager.PERMISSION_DENIED)) {
				String[] permNames;
				boolean permDenied = false;
				// api LEVEL 30 = 11
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					// From Android 11 both permissions are checked and both requested again; below
					// that only fine location is.
					permDenied = ActivityCompat.shouldShowRequestPermissionRationale(MeldungListActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
							ActivityCompat.shouldShowRequestPermissionRationale(MeldungListActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
					permNames = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
				}
				else {
					permDenied = ActivityCompat.shouldShowRequestPermissionRationale(MeldungListActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
					permNames = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
				}
				// shouldShowRequestPermission returns false if "never ask!" is checked when the permission is NOT granted
				if (permDenied) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(MeldungListActivity.this);
					builder.setTitle(getString(R.string.permission_title));
					builder.setMessage(getString(R.string.permission_msg));
					builder.setNegativeButton(getString(R.string.notify_activity_btn_close_and_disable), new ResetAutoModeDismissListener(MeldungListActivity.this));
					builder.setPositiveButton(getString(R.string.notify_activity_btn_request),
							new PermissionRequestClickListener(MeldungListActivity.this, permNames));
					builder.show();
				}
				else {
					// disable auto-mode for good
					utils.setBoolPref(R.string.config_key_mode_auto_chk, false);
					utils.resetLastLocation();
					// clear auto list to hide data and move to manual.
					utils.setDienststellenPreference(utils.getDienstellenPreference(getString(R.string.config_key_auto_list_office)),
							getString(R.string.config_key_custom_list_office), false);
					utils.setDienststellenPreference(null,
							getString(R.string.config_key_auto_list_office), true); // auto list does not allow editing so this way only user choice can be deleted
					final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
					alertDialog.setTitle(getResources().getString(R.string.dialog_title_loc_finally_denied));
					alertDialog.setMessage(getResources().getString(R.string.dialog_msg_loc_finally_denied));
					alertDialog.setNegativeButton(getResources().getString(R.string.global_dlg_close), DismissOnlyClickListener.instance);
					alertDialog.setPositiveButton(getResources().getString(R.string.dialog_btn_open_settings),
							(dialog, which) -> {
								// Opens this app's system details page, where the user can grant
								// location by hand.
								final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								final Uri uri = Uri.fromParts("package", getPackageName(), null);
								intent.setData(uri);
								startActivity(intent);
							});
					alertDialog.show();
				}
			}
		}
	}

	/**
	 * Marks that the activity came back from stopped, which limits the location check in onResume.
	 */
	@Override()
	public void onRestart() {
		super.onRestart();
		restarted = true;
	}

	@Override()
	public void onStop() {
		super.onStop();
	}

	/**
	 * Returns null without a location permission or when neither provider has a last fix. With
	 * both fixes the newer one wins and a tie goes to the network fix. Example: GPS at time 1000
	 * and network at 1000 gives network; GPS at 2000 gives GPS.
	 */
	public final Location getMostRecentLocation(final LocationManager manager) {
		Location loc = null;
		if ((ContextCompat.checkSelfPermission(
				this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
				(ContextCompat.checkSelfPermission(
						this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			final Location locGps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			final Location locNet = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			loc = locNet;
			if (locGps != null) {
				loc = locGps;
				// choose the newer among both if gps not null
				if (locNet != null && locGps.getTime() <= locNet.getTime()) {
					loc = locNet;
				}
			}
			if (loc == null) {
				Log.e("MeldungListActivity", "Error getMostRecentLocationIfAllowed() Location NULL");
			}
		}
		return loc;
	}

	/**
	 * The dialog is shown only when none with the tag exists, so repeated taps do not stack image
	 * dialogs.
	 */
	@Override()
	public void onClickImageMedia(final Bitmap bitmap) {
		final FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		final androidx.fragment.app.Fragment prev = this.getSupportFragmentManager().findFragmentByTag("FRAG_TAG_IMAGE_DIALOG");
		if (prev == null) {
			ImageDialog.newInstance(bitmap).show(ft, "FRAG_TAG_IMAGE_DIALOG");
		}
	}

	/**
	 * Only the hide-read switch is handled: the choice is stored and the list reloaded so the
	 * query applies the new filter.
	 */
	@Override()
	public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
		if (compoundButton.getId() == R.id.switchcompat_hide_read) {
			utils.setBoolPref(R.string.config_key_hide_unread_messages, isChecked);
			if (activeOfficeIds.size() > 0) {
				loadMeldungen(activeOfficeIds);
			}
		}
	}

	/**
	 * An id the database cannot resolve makes the converted list shorter than the stored one, so
	 * the preference is rewritten with the surviving ids. Example: custom [2, 5, 8] with only 2
	 * and 8 found stores [2, 8] and shows a toast.
	 */
	public void removeDeletedDienststellenFromPref() {
		boolean changed = false;
		final List<Integer> auto = utils.getDienstellenPreference(getString(R.string.config_key_auto_list_office));
		final List<Integer> custom = utils.getDienstellenPreference(getString(R.string.config_key_custom_list_office));
		final List<Dienststelle> rAuto = database.getConvertedDienstelle(auto);
		final List<Dienststelle> rCustom = database.getConvertedDienstelle(custom);
		if (auto.size() != rAuto.size()) {
			changed = true;
			utils.setDienststellenPreference(convertListOfDstToInt(rAuto), getString(R.string.config_key_auto_list_office), true);
		}
		if (custom.size() != rCustom.size()) {
			changed = true;
			utils.setDienststellenPreference(convertListOfDstToInt(rCustom), getString(R.string.config_key_custom_list_office), true);
		}
		if (changed) {
			Toast.makeText(this, getString(R.string.global_dst_changed), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Narrows each office's number id to int to match the preference lists.
	 */
	public List<Integer> convertListOfDstToInt(final List<Dienststelle> list) {
		final List<Integer> ret = new ArrayList<>();
		for (final Dienststelle di : list) {
			ret.add((int) di.getNrid());
		}
		return ret;
	}

	/**
	 * Dispatches on the intent action: finished updates reload the list, a changed entry is
	 * refreshed in place and a polygon result picks the offices for the current area.
	 */
	public class MyUiBroadcastReceiver extends BroadcastReceiver {

		@Override()
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction() == null) return;
			switch (intent.getAction()) {
			case Statics.UPDATE_OR_NOTIFY_BROADCAST:
				final SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pref_filename), Context.MODE_PRIVATE);
				// The count is read before reloading and reset to 0 after the toast, so each
				// update broadcast reports only its own new entries.
				final int newMsgCount = sharedPreferences.getInt(context.getString(R.string.config_key_new_messages), 0);
				if (activeOfficeIds.size() > 0) {
					loadMeldungen(activeOfficeIds);
				}
				abortBroadcast();
				// A count of 1 uses the singular text; any other count, including 0, is shown as
				// the number followed by the plural text.
				Toast.makeText(context, newMsgCount == 1 ? context.getString(R.string.notify_user_message_singular) : (newMsgCount + " " + context.getString(R.string.notify_user_message)),
						Toast.LENGTH_LONG).show();
				showProgressBar(false);
				//now reset
				sharedPreferences.edit().putInt(getString(R.string.config_key_new_messages), 0).apply();
				break;
			case Statics.BROADCAST_MELDUNG_CHANGED:
				try {
					// Try-catch wegen random Exception bei getLongExtra bei zu schnell hintereinander ausgefüheten broadcasts! ??
					final long id = intent.getLongExtra(Statics.BROADCAST_MELDUNG_CHANGED_VALUE_NAME, 0);
					if (id != 0) {
						final EinzelMeldung einzelm = database.getEinzelMeldungByRowID(id);
						if (einzelm != null) {
							einzelm.setmMedium(database.getMediumByEinzelMeldung(einzelm));
							onMeldungChanged(einzelm);
						}
					}
				} catch (final Exception e) {
					final String err = e + "";
					err.length();
				}
				break;
			case Statics.BROADCAST_ASYNC_DB_CALL_GETAREAFROMLOC_FINISHED:
				final int[] ack = intent.getIntArrayExtra(Statics.DB_ASYNC_EXTRA_GETAREAFROMLOC);
				if (ack == null) break;
				if (MeldungListActivity.this.utils != null) {
					// ack[0] is stored as a preference; a value below zero is handled as no
					// matching area.
					utils.setIntPref(R.string.config_key_last_poly_country, ack[0]);
				}
				if (ack[0] < 0) { // no matching area: move the auto list to the custom list
					if (MeldungListActivity.this.utils != null) {
						utils.storeLastLocation(lastLocation);
					}
					// only once
					if (!utils.getBoolPref(R.string.config_key_outside_warning_shown_v2, R.bool.config_key_default_outside_warning_shown_v2)) {
						final AlertDialog alertDialog = new AlertDialog.Builder(MeldungListActivity.this).create();
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_btn_open_settings), new OpenSettingsOrStoreClickListener(MeldungListActivity.this, 0));
						alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.global_dlg_close),
								DismissNoopClickListener.instance);
						alertDialog.setTitle(R.string.dialog_title_outside_coverage);
						alertDialog.setMessage(getString(R.string.dialog_msg_outside_coverage, getString(R.string.coverage_countries)));
						final View theView = View.inflate(MeldungListActivity.this, R.layout.dialog_checkbox, null);
						final CheckBox checkBox = theView.findViewById(R.id.checkbox);
						checkBox.setOnCheckedChangeListener(new OutsideWarningCheckListener(MeldungListActivity.this));
						alertDialog.setView(theView);
						alertDialog.show();
					}
					// Outside any area the auto offices are moved into the custom list and the
					// auto list cleared, the same way a final permission denial does.
					utils.setDienststellenPreference(utils.getDienstellenPreference(getString(R.string.config_key_auto_list_office)),
							getString(R.string.config_key_custom_list_office), false);
					utils.setDienststellenPreference(null,
							getString(R.string.config_key_auto_list_office), true); // auto list does not allow editing so this way only user choice can be deleted
				}
				else {
					Toast.makeText(context, ack[2] > -1 ? "Ermittelte Region: " + database.getAreaNameById(ack[1]) + ", " + database.getAreaNameById(ack[2]) :
									"Ermittelte Region: " + database.getAreaNameById(ack[1])
							, Toast.LENGTH_LONG)
							.show();
					// The more specific entry wins: ack[2] is used unless it is -1. Example: {x,
					// 12, -1} uses area 12, {x, 12, 30} uses area 30; the offices of that area go
					// to refreshOfficeList with lastLocation.
					final int areaId = ack[2] == -1 ? ack[1] : ack[2];
					final List<Integer> dstList = database.getDienststelleByAreaId(areaId);
					refreshOfficeList(lastLocation, dstList);
				}
				// Runs for both outcomes so the spinner is hidden and the list reloaded if it was
				// marked dirty.
				setWaitScreen(false);
				reloadIfDirty();
				break;
			}
		}
	}

	/**
	 * Binds the shared list to row views. selectedPosition holds the row last stored with
	 * setPosition and is read by onContextItemSelected.
	 */
	public class SimpleItemRecyclerViewAdapter extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.MeldungViewHolder>
			implements View.OnCreateContextMenuListener {

		public final List<EinzelMeldung>	items;
		public final MeldungListActivity	activity = MeldungListActivity.this;
		public int selectedPosition;

		public int getPosition() {
			return selectedPosition;
		}

		public void setPosition(int position) {
			selectedPosition = position;
		}

		public SimpleItemRecyclerViewAdapter(final List<EinzelMeldung> items) {
			this.items = items;
		}

		@Override()
		public int getItemCount() {
			// Caps the shown rows at itemLimit. Example: 250 entries with a limit of 100 show 100
			// rows; 40 entries show 40.
			return Math.min(items.size(), itemLimit);
		}

		@Override()
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			// The same context menu is used for every row; which row it refers to comes from
			// selectedPosition.
			MeldungListActivity.this.getMenuInflater().inflate(R.menu.context_menu_mainlist, menu);
		}

		@Override()
		@NonNull
		public MeldungViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meldung_list_content, parent, false);
			return new MeldungViewHolder(view);
		}

		/**
		 * Fills a recycled row from the entry at position: office name, title, date, text, media
		 * icon and read or unread styling. Listeners are set again on each bind because the holder
		 * may now show a different entry.
		 */
		@Override()
		public void onBindViewHolder(final MeldungViewHolder holder, final int position) {
			holder.meldung = items.get(position);
			if (utils != null && utils.getBoolPref(R.string.config_key_show_dstname_list, R.bool.config_value_default_show_dstname_list)) {
				if (holder.meldung != null && holder.dstView != null && holder.meldung.getNewsroomId() > 0) {
					// Names come from the cache first; a miss reads the office from the database
					// and caches the name for later binds.
					if (dienststelleNames.size() > 0 && dienststelleNames.containsKey(holder.meldung.getNewsroomId())) {
						holder.dstView.setText(dienststelleNames.get(holder.meldung.getNewsroomId()));
					}
					else {
						final Dienststelle curDst = database.getDienststelle(holder.meldung.getNewsroomId());
						if (curDst != null && curDst.getName() != null) {
							holder.dstView.setText(curDst.getName());
							dienststelleNames.put(curDst.getNrid(), curDst.getName());
						}
					}
				}
			}
			if (holder.meldung != null) {
				holder.titleView.setText(String.valueOf(holder.meldung.getTitle()));
			}
			final Context context = holder.itemView.getContext();
			// A missing publish date is replaced by the current time, so such an entry shows as
			// today with time only.
			Date published = holder.meldung.getPublished();
			if (published == null) {
				// fall back to the current time
				published = Calendar.getInstance().getTime();
			}
			final Calendar now = Calendar.getInstance();
			final Calendar pubCal = Calendar.getInstance();
			pubCal.setTime(published);
			final int today = now.get(Calendar.DAY_OF_YEAR);
			final int pubDay = pubCal.get(Calendar.DAY_OF_YEAR);
			boolean dateOnlyFlag;
			// A timestamp of exactly 00:00:00 is treated as carrying no time of day.
			dateOnlyFlag = pubCal.get(Calendar.SECOND) == 0 && pubCal.get(Calendar.MINUTE) == 0 && pubCal.get(Calendar.HOUR_OF_DAY) == 0;
			String dateString;
			// show only the time for today's messages, otherwise also the date
			if (today == pubDay && now.get(Calendar.YEAR) == pubCal.get(Calendar.YEAR)) {
				dateString = new SimpleDateFormat(Statics.DATE_FORMAT_HUMAN_TIME, Locale.US).format(published);
			}
			else if (dateOnlyFlag) {
				dateString = new SimpleDateFormat(Statics.DATE_FORMAT_HUMAN_NOHOUR, Locale.US).format(published);
			}
			else {
				dateString = new SimpleDateFormat(Statics.DATE_FORMAT_HUMAN, Locale.US).format(published);
			}
			holder.dateView.setText(dateString);
			if (holder.meldung.getTeaser() == null || holder.meldung.getTeaser().equals("")) {
				if (holder.meldung.getText() == null || holder.meldung.getText().equals("")) {
					holder.textView.setText("");
				}
				else {
					// Without a teaser, the text is converted from HTML and newlines become
					// spaces, which keeps the length, so cutting at 200 stays in range. Example: a
					// 350-character text shows its first 200 characters.
					final CharSequence value = Html.fromHtml(holder.meldung.getText());
					if (value.length() >= 200) {
						holder.textView.setText(value.toString().replace("\n", " ")
								.substring(0, 200));
					}
					else {
						holder.textView.setText(value.toString().replace("\n", " "));
					}
				}
			}
			else {
				holder.textView.setText(Html.fromHtml(holder.meldung.getTeaser()));
			}
			// The image icon only signals that the entry has media attached.
			if (holder.meldung.getmMedium().size() > 0) {
				holder.imageView.setVisibility(View.VISIBLE);
			}
			else {
				holder.imageView.setVisibility(View.GONE);
			}
			if (holder.meldung.getRead() == null) {
				// unread
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					holder.titleView.setTextAppearance(R.style.pb_card_unread);
				}
				else {
					holder.titleView.setTypeface(null, Typeface.NORMAL);
					holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.primary_text_hc));
				}
				holder.dateView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
				if (holder.dstView != null) {
					holder.dstView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
				}
				holder.textView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text));
			}
			else {
				// read
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					holder.titleView.setTextAppearance(R.style.pb_card_read);
				}
				else {
					holder.titleView.setTypeface(null, Typeface.ITALIC);
					holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text_read));
				}
				holder.dateView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text_read));
				if (holder.dstView != null) {
					holder.dstView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text_read));
				}
				holder.textView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text_read));
			}
			holder.itemView.setOnClickListener(new AdapterItemClickListener(this, new boolean[]{true}, holder, context));
			holder.itemView.setOnCreateContextMenuListener(this);
			holder.itemView.setOnLongClickListener(new AdapterItemLongClickListener(this, holder));
		}

		/**
		 * Looks up the row's views once per inflation. dstView may be null when the layout has no
		 * such view, which is why binding checks it.
		 */
		public final class MeldungViewHolder extends RecyclerView.ViewHolder {

			public final View itemView;
			public final ImageView imageView;
			public final TextView titleView;
			public final TextView textView;
			public final TextView dateView;
			public final TextView dstView;
			public EinzelMeldung meldung;

			public MeldungViewHolder(final View view) {
				super(view);
				itemView = view;
				imageView = view.findViewById(R.id.row_image);
				titleView = view.findViewById(R.id.row_title);
				textView = view.findViewById(R.id.row_text);
				dateView = view.findViewById(R.id.row_date);
				dstView = view.findViewById(R.id.row_dst);
			}

			@Override()
			@NonNull
			public final String toString() {
				// Appends the row text to the default description for debugging output.
				return super.toString() + " '" + textView.getText() + "'";
			}
		}
	}
}
