// Stand-in for AppIntro2 of the AppIntro library (com.github.paolorotolo.appintro), which no
// package registry serves. Written from Intro's calls only: a plain activity that shows the added
// slides one at a time, with "Weiter" and "Fertig" buttons; its views are built in code.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro2 extends AppCompatActivity {

    // A fixed id, so slides restored after a recreation find their container again.
    private static final int SLIDE_CONTAINER_ID = 0x00a1a001;
    private static final String KEY_CURRENT = "appintro_current_slide";

    private final List<Fragment> slides = new ArrayList<>();
    private int current = 0;
    private boolean fade = false;
    private Button nextButton;
    private Button doneButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            current = savedInstanceState.getInt(KEY_CURRENT, 0);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout container = new FrameLayout(this);
        container.setId(SLIDE_CONTAINER_ID);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        nextButton = new Button(this);
        nextButton.setText("Weiter");
        nextButton.setOnClickListener(v -> showSlide(current + 1));
        doneButton = new Button(this);
        doneButton.setText("Fertig");
        doneButton.setOnClickListener(v -> onDonePressed());
        buttons.addView(nextButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(doneButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (slides.isEmpty()) {
            init(null);
        }
        if (!slides.isEmpty()) {
            showSlide(Math.min(current, slides.size() - 1));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT, current);
    }

    /** Called once the views exist and no slides were added yet; subclasses add their slides. */
    public void init(@Nullable Bundle savedInstanceState) {
    }

    /** Called by the "Fertig" button. */
    public void onDonePressed() {
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }

    /** This host has no skip button, so it always behaves like the wizard mode. */
    public void setWizardMode(boolean wizardMode) {
    }

    public void setFadeAnimation() {
        fade = true;
    }

    private void showSlide(int index) {
        current = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fade) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        transaction.replace(SLIDE_CONTAINER_ID, slides.get(index)).commit();
        boolean last = index == slides.size() - 1;
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
    }
}
