/*
 * Hosts the detail view of one report, identified by a row ID. On a fresh start it reads the ID
 * from the launching intent and adds a `MeldungDetailFragment` with that ID as an argument. After
 * recreation it reads the ID back from saved state and sets a result intent that carries it. A
 * banner ad is shown or removed on create and on each resume, depending on premium status. Through
 * the fragment callback interface, it also opens images in an `ImageDialog`, forwards load
 * progress to the fragment's progress bar, and broadcasts changed reports within the app.
 */
package com.talvator.polizeibericht;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talvator.polizeibericht.classes.EinzelMeldung;

import app.listeners.ShareReportClickListener;

public class MeldungDetailActivity extends AppCompatActivity implements OnFragmentInteractionListener {

    /**
     * Result returned to the caller. It is only set after the activity is recreated from saved
     * state with a non-zero row ID.
     */
    public Intent resultIntent;
    public MeldungDetailFragment detailFragment;
    public FrameLayout adContainer;
    public AdWrapper adWrapper;
    public Utils utils;
    /**
     * Row ID of the shown report, where 0 means none. It is kept under the key of the package name
     * plus `.STORY_ROWID_FOR_FRAGMENT` in the intent, the fragment arguments and the saved state.
     */
    public long storyRowId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the row ID after recreation. `getLong` returns 0 if `onSaveInstanceState`
        // skipped it, and in that case no result is set.
        if (savedInstanceState != null) {
            storyRowId = savedInstanceState.getLong(this.getPackageName() + ".STORY_ROWID_FOR_FRAGMENT");
            if (storyRowId != 0 && resultIntent == null) {
                resultIntent = new Intent();
                resultIntent.putExtra(this.getPackageName() + ".STORY_ROWID_FOR_FRAGMENT", storyRowId);

                // `RESULT_FIRST_USER` is 1, so the result code sent is 20.
                setResult(Activity.RESULT_FIRST_USER + 19, resultIntent);
            }
        }

        setContentView(R.layout.activity_meldung_detail);

        utils = new Utils(this);

        adContainer = findViewById(R.id.ad_view_container);
        if (adContainer != null) {
            // The ad wrapper exists only if the layout has an ad container. Each later ad call
            // checks for both.
            adWrapper = new AdWrapper(adContainer);
            adWrapper.init(this);
        }

        setAdVisible(!utils.isPremium());

        Toolbar toolbar = findViewById(R.id.detail_toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new ShareReportClickListener(this));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The fragment is only added on a fresh start. After recreation the fragment manager
        // restores it, so `detailFragment` stays null then.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();

            Intent sourceIntent = getIntent();
            // Falls back to 0 if the intent has no row ID.
            storyRowId = sourceIntent.getLongExtra(this.getPackageName() + ".STORY_ROWID_FOR_FRAGMENT", 0);

            arguments.putLong(this.getPackageName() + ".STORY_ROWID_FOR_FRAGMENT", storyRowId);
            detailFragment = new MeldungDetailFragment();
            detailFragment.setArguments(arguments);


            // The fragment is tagged so that `updateProgress` can find it again by the same tag.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.meldung_detail_container, detailFragment, getString(R.string.frag_meldung_detail))
                    .commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adContainer != null && adWrapper != null) {
            adWrapper.wrappedPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (utils != null) {
            // Checked again on each resume, so a change in premium status made elsewhere shows or
            // hides the ad here.
            setAdVisible(!utils.isPremium());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adContainer != null && adWrapper != null) {
            adWrapper.wrappedDestroy();
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // A zero ID is not saved, so on restore it reads back as 0 and no result is set.
        if (storyRowId != 0) {
            outState.putLong(this.getPackageName() + ".STORY_ROWID_FOR_FRAGMENT", storyRowId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button.
            NavUtils.navigateUpTo(this, new Intent(this, MeldungListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the container and builds an ad when `visible` is true. Otherwise it destroys the ad
     * and hides the container, which also frees its space. It does nothing without a container.
     */
    public final void setAdVisible (boolean visible) {
        if (visible) {
            if (adContainer != null) {
                if (adWrapper != null) {
                    adWrapper.wrappedAdBuilder();
                }
                adContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (adContainer != null) {
                if (adWrapper != null) {
                    adWrapper.wrappedDestroy();
                }
                adContainer.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClickImageMedia(Bitmap bmp) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A dialog that is already open under this tag blocks a second one, so repeated taps do
        // not stack dialogs.
        Fragment prev = fm.findFragmentByTag("FRAG_TAG_IMAGE_DIALOG");

        if (prev == null) {
            ImageDialog newImageDialog = ImageDialog.newInstance(bmp);
            newImageDialog.show(ft, "FRAG_TAG_IMAGE_DIALOG");
        }
    }

    @Override
    public void setWaitScreen(boolean show) {
        // Nothing to do here
    }

    @Override
    public void updateProgress(int progress) {
        // Walks from the tagged fragment to its view and then to its progress bar. If any of them
        // is missing, for example before the fragment's view exists, the progress is dropped.
        Fragment detailFrag = getSupportFragmentManager().findFragmentByTag(getString(R.string.frag_meldung_detail));
        View detailView = null;
        if (detailFrag != null) {
            detailView = detailFrag.getView();
        }
        ProgressBar progressBar = null;
        if (detailView != null) {
            progressBar = detailView.findViewById(R.id.detailProgress);
        }
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onMeldungChanged(EinzelMeldung item) {
        // Sends the ID of the changed report as an in-app broadcast. `setPackage` limits delivery
        // to this app's own receivers. A null item sends nothing.
        if (item != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setPackage(getPackageName());
            broadcastIntent.setAction(Statics.BROADCAST_MELDUNG_CHANGED);
            broadcastIntent.putExtra(Statics.BROADCAST_MELDUNG_CHANGED_VALUE_NAME, item.getId());
            this.sendBroadcast(broadcastIntent, null);
        }
    }

}
