/*
 * Shows a cascading country, state and district selection backed by database cursors, and lists
 * the matching offices as checkable rows beside an automatic list and a custom list rebuilt from
 * stored preferences. onCreateView wires the three spinners so that each selection loads the next
 * spinner's cursor and then calls fillOfficeList. fillOfficeList rebuilds newListLayout and marks
 * each row from the stored custom and automatic lists. Spinner positions are saved in onPause and
 * read back in onCreateView, and initialStateSelection makes the saved state position apply only
 * to the first country event. Each spinner adapter owns a cursor that is closed when the adapter
 * is replaced and again in onDestroy, which also drops the view and data references.
 */
package com.talvator.polizeibericht;

import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;

import java.util.List;

import app.listeners.DienststelleRemoveClickListener;
import app.listeners.DienststelleToggleClickListener;

public class DienststellenFragment extends Fragment
{
    /**
     * Index of the first spinner entry; DEFAULT_POSITION + 1 is the second entry, which a country
     * change selects in the state spinner.
     */
    public static final int DEFAULT_POSITION = 0;

    /**
     * Set in onCreateView and cleared in onDestroy; fillOfficeList and
     * copyCheckableDSTtoCustomList return early while it is null, so it acts as the guard that the
     * view still exists.
     */
    public Utils preferences = null;
    public Datenbank database = null;

    public Spinner countrySpinner = null;
    public Spinner stateSpinner = null;
    public Spinner jurisdictionSpinner = null;

    // Spinner-Adapter
    public SimpleCursorAdapter countryAdapter = null;
    /**
     * Typed as the base CursorAdapter so its cursor can be closed whenever a new country replaces
     * it; it holds a SimpleCursorAdapter over the states of the selected country.
     */
    public CursorAdapter stateAdapter = null;

    // Tracker, ob state-Spinner bei Aktualisierung der Countries aus den Einstellungen gesetzt werden soll
    public boolean initialStateSelection = true;

    public LinearLayout districtLayout = null;
    public LinearLayout customListLayout = null;
    /**
     * Holds the checkable office rows for the current spinner selection; fillOfficeList clears and
     * refills it, and SelectAllListener and allChecked read its children.
     */
    public LinearLayout newListLayout = null;

    public TextView autoPlaceholder = null;
    public TextView customPlaceholder = null;

    /**
     * Mirrors whether every row in newListLayout is checked; fillOfficeList sets it after each
     * rebuild, which also fires SelectAllListener when the value changes.
     */
    public CheckBox selectAllCheckBox = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without a context neither the preferences nor the database can be created, so no view is
        // returned.
        if(getContext() == null)
            return null;

        preferences = new Utils(getContext());
        database = Datenbank.getInstance(getContext());
        ScrollView view = (ScrollView) inflater.inflate(R.layout.fragment_dienststellen, container, false);

        // String zusammensetzen
        TextView txtFragHeaderSub = view.findViewById(R.id.txt_frag_header_sub);
        // The header text is a format string that takes the application name as its argument.
        String headerText = getString(R.string.frag_dienst_header_sub, getString(R.string.app_name));
        txtFragHeaderSub.setText(headerText);

        // Steuereinheiten holen
        autoPlaceholder = view.findViewById(R.id.frag_dienst_txt_placeholder_auto);
        customPlaceholder = view.findViewById(R.id.frag_dienst_txt_placeholder_cust);

        countrySpinner = view.findViewById(R.id.spnCountry);
        stateSpinner = view.findViewById(R.id.spnStateId);
        jurisdictionSpinner = view.findViewById(R.id.spnJurisdiction);
        districtLayout = view.findViewById(R.id.lyt_landkreise);

        LinearLayout autoListLayout = view.findViewById(R.id.frag_dienst_lst_auto);
        customListLayout = view.findViewById(R.id.frag_dienst_lst_cust);
        newListLayout = view.findViewById(R.id.frag_dienst_lst_new);

        Cursor countryNamesAdapterData = database.getCountryAdapterData();
        // A view created again for the same fragment replaces the adapter, so its cursor is closed.
        if(countryAdapter != null && countryAdapter.getCursor() != null)
            countryAdapter.getCursor().close();
        countryAdapter = new SimpleCursorAdapter(getContext(),
                android.R.layout.simple_list_item_1,
                countryNamesAdapterData,
                new String[] { "areaName" },
                new int[] { android.R.id.text1 });
        countrySpinner.setAdapter(countryAdapter);

        // Vertritt den letzte Position des selektierten Countries des Spinners
        if(preferences != null)
        {
            // Restores the country position that onPause stored.
            int lastSelectedCountryPos = preferences.getIntPref(R.string.config_key_last_selected_country_spinner_pos, R.integer.config_value_default_last_selected_country);
            if(countrySpinner.getCount() >= lastSelectedCountryPos)
                countrySpinner.setSelection(lastSelectedCountryPos);
        }

        // Countryspinner
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The fragment may be detached when the callback arrives, and the adapter below
                // needs a context.
                if(getContext() == null)
                    return;

                // Adapter inkl. dem neuen Cursor definieren
                Cursor states = database.getStatesAdapterData((int) id);
                // Closing the old adapter's cursor before replacing it keeps only one states
                // cursor open at a time.
                if(stateAdapter != null && stateAdapter.getCursor() != null)
                    stateAdapter.getCursor().close();
                stateAdapter = new SimpleCursorAdapter(getContext(), android.R.layout.simple_list_item_1, states, new String[]{ "areaName" }, new int[]{ android.R.id.text1 });

                stateSpinner.setAdapter(stateAdapter);

                // On the first country event after the view is created, the saved state position
                // is restored; for example, with a saved position of 3 and five states, entry 3 is
                // selected. Every later country change instead selects the second entry (index 1)
                // when the list has at least two entries, and otherwise leaves the spinner's own
                // default.
                if(initialStateSelection)
                {
                    if(preferences != null)
                    {
                        // Vertritt den letzte Position des selektierten States des Spinners
                        int lastSelectedStatePos = preferences.getIntPref(R.string.config_key_last_selected_state_spinner_pos, R.integer.config_value_default_last_selected_state);
                        if(stateSpinner.getCount() >= lastSelectedStatePos)
                            stateSpinner.setSelection(lastSelectedStatePos);
                    }

                    // Cleared so that later country changes no longer reuse the saved position.
                    initialStateSelection = false;
                }
                else
                {
                    // Bei Wechsel des Countries den zweiten Eintrag selektieren, sofern vorhanden
                    if (stateSpinner.getCount() > DEFAULT_POSITION + 1)
                        stateSpinner.setSelection(DEFAULT_POSITION + 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // Spinner für Regionen soll auch auf das klicken reagieren und direkt alle Landkreise anzeigen
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if(getContext() == null)
                    return;

                List<Integer> officeIds;

                // A state row with id -3 is handled without the district spinner: the spinner is
                // hidden and offices are looked up by the selected country's id instead.
                if(id == -3L)
                {
                    // Landkreise ausblenden, User kann direkt die Dienstellen selektieren
                    districtLayout.setVisibility(View.INVISIBLE);

                    officeIds = database.getDienststelleByAreaId((int) countrySpinner.getSelectedItemId());
                }
                else
                {
                    // Oberflächen-Komponenten abhängig von der Auswahl des Staates ein-/ausblenden
                    districtLayout.setVisibility(View.VISIBLE);

                    // Pro State eine Menge an Districts bzw. Landkreisen / Städte
                    Cursor districtsAdapterData = database.getDistrictAdapterData((int) id);

                    // Vorhandenen Cursor im Adapter prüfen
                    if(jurisdictionSpinner != null && jurisdictionSpinner.getAdapter() != null && ((CursorAdapter) jurisdictionSpinner.getAdapter()).getCursor() != null)
                    {
                        // ...und schließen
                        ((CursorAdapter)jurisdictionSpinner.getAdapter()).getCursor().close();
                    }

                    // The new adapter replaces the previous one, whose cursor was closed just
                    // above; the district adapter is not kept in a field, so its cursor is reached
                    // through the spinner.
                    SimpleCursorAdapter districtsAdapter = new SimpleCursorAdapter (getContext(), android.R.layout.simple_list_item_1, districtsAdapterData, new String[]{ "areaName" }, new int[]{ android.R.id.text1 });

                    jurisdictionSpinner.setAdapter(districtsAdapter);

                    // Index 1 is selected when present, so a state change lands on the second
                    // district entry.
                    if(jurisdictionSpinner.getCount() > 1)
                        jurisdictionSpinner.setSelection(1);

                    // Offices filed directly under the state's id are shown at once, before any
                    // district is chosen.
                    officeIds = database.getDienststelleByAreaId((int) id);
                }

                // Dienststellen zum akuellen State laden und anzeigen
                fillOfficeList(DienststellenFragment.this, officeIds, newListLayout);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // Zweiter Spinner für Districts
        jurisdictionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                List<Integer> officeIds;

                // Ids -1 and -2 are special district rows that both work on the selected state: -1
                // loads the offices attached to the state itself, and -2 loads them through
                // getDienststelleByStateRecursive. Positive ids load one district's offices, and
                // any other id leaves the current list unchanged.
                if(id == -1L) // id == -1
                {
                    // Alle Dienststellen des akuellen States laden und anzeigen
                    officeIds = database.getDienststelleByAreaId((int) stateSpinner.getSelectedItemId());

                    // Define to single State!
                    fillOfficeList(DienststellenFragment.this, officeIds, newListLayout);
                }
                else if(id == -2L)
                {
                    // Show all offices of the state recursively
                    officeIds = database.getDienststelleByStateRecursive((int) stateSpinner.getSelectedItemId());
                    fillOfficeList(DienststellenFragment.this, officeIds, newListLayout);
                }
                else if(id > 0)
                {
                    // Pro A-ID ein einzelnes Set an Dienststellen laden
                    officeIds = database.getDienststelleByAreaId((int) id);

                    // Define to single A-ID!
                    fillOfficeList(DienststellenFragment.this, officeIds, newListLayout);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // Automatische Liste
        if(getContext() != null && getActivity() != null)
        {
            // The stored automatic list is rendered as plain text rows that have no click
            // listeners.
            List<Integer> autoSaveList = preferences.getDienstellenPreference(getString(R.string.config_key_auto_list_office));
            if(autoSaveList.size() > 0)
            {
                autoListLayout.removeAllViews();

                Cursor autoListCursor = database.getDienststelle(autoSaveList);

                CursorAdapter autoListViewAdapter = new SimpleCursorAdapter(getContext(), android.R.layout.test_list_item, autoListCursor, new String[] { "name" }, new int[] { android.R.id.text1 });

                // The adapter only builds each row's view by position; once all rows are added,
                // the cursor is no longer needed and is closed.
                for(int i = 0; i < autoListViewAdapter.getCount(); i++)
                    autoListLayout.addView(autoListViewAdapter.getView(i, null, autoListLayout));

                if(!autoListCursor.isClosed())
                    autoListCursor.close();

                autoPlaceholder.setVisibility(View.VISIBLE);
            }
            else
            {
                // Wurde die Liste bereits angezeigt?
                if(autoListLayout.getChildCount() == 0)
                {
                    // Hidden only when the layout has no rows yet.
                    autoPlaceholder.setVisibility(View.GONE);
                }
            }
        }

        // Benutzerdefinierte Liste
        if(getContext() != null && getActivity() != null && getActivity().getApplicationContext() != null)
        {
            // Each stored custom office is rebuilt as a checked row in customListLayout; a failure
            // while reading the cursor is printed, and the cursor is still closed in finally.
            List<Integer> customSaveList = preferences.getDienstellenPreference(getString(R.string.config_key_custom_list_office));

            if(customSaveList.size() > 0)
            {
                Cursor customListCursor = database.getDienststelle(customSaveList);

                try
                {
                    while(customListCursor.moveToNext())
                    {
                        // Columns are looked up by name, so the cursor from getDienststelle must
                        // include name and _id.
                        String dienstName = customListCursor.getString(customListCursor.getColumnIndex("name"));
                        int dienstId = customListCursor.getInt(customListCursor.getColumnIndex("_id"));

                        copyCheckableDSTtoCustomList(dienstName, dienstId);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (customListCursor != null && !customListCursor.isClosed())
                        customListCursor.close();
                }
            }
            else
            {
                // Einfügen zum Auffüllen als Instruktion
                customPlaceholder.setVisibility(View.VISIBLE);
            }
        }

        // The select-all listener is attached last, after the lists above are built.
        selectAllCheckBox = view.findViewById(R.id.chk_all);
        selectAllCheckBox.setOnCheckedChangeListener(new SelectAllListener());

        return view;
    }

    // Kopie für die Darstellung in der User-Liste einer anderen Option
    public void copyCheckableDSTtoCustomList(String dienstName, int dienstId)
    {
        // Once onDestroy has cleared preferences, no row is added.
        if(preferences == null)
            return;

        // Standard-Checkmark-Image integrieren
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's multiple-choice check indicator; without an activity, resourceId
        // stays 0.
        if (getActivity() != null)
            getActivity().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, typedValue, true);

        int resourceId = typedValue.resourceId;

        CheckedTextView item = new CheckedTextView(getActivity());

        // Rows created here always start checked; the tag carries the office id, and the click
        // listener is given the same id.
        item.setChecked(true);
        item.setText(dienstName);
        item.setTag(dienstId);
        item.setCheckMarkDrawable(resourceId);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setOnClickListener(new DienststelleRemoveClickListener(DienststellenFragment.this, dienstId));

        customListLayout.addView(item);

        // Adding any row hides the instruction placeholder.
        customPlaceholder.setVisibility(View.GONE);
    }

    /**
     * Turns the select-all checkbox into clicks on the office rows, so every change goes through
     * each row's own click listener rather than setting the checked state directly.
     */
    public final class SelectAllListener implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean newState)
        {
            // Anzahl der Einträge
            int listSize = newListLayout.getChildCount();

            // Checking clicks only enabled rows that are unchecked, so rows disabled because they
            // are in the automatic list stay as they are.
            if(newState)
            {
                // Prüfe auf negativ
                for(int i = 0; i < listSize; i++)
                {
                    // Prüfen, ob Element nicht selektiert
                    // Auch prüfen, dass disabled ausgeschlossen
                    if(newListLayout.getChildAt(i) instanceof CheckedTextView && newListLayout.getChildAt(i).isEnabled() && !((CheckedTextView) newListLayout.getChildAt(i)).isChecked())
                        newListLayout.getChildAt(i).performClick();
                }
            }
            else
            {
                // Prüfe auf positiv
                if(allChecked(newListLayout))
                {
                    // Unchecking clears the rows only when every row is checked, so fillOfficeList
                    // setting the box to false for a partly checked list leaves the user's choices
                    // untouched; in the fully checked case every CheckedTextView is clicked.
                    for(int i = 0; i < listSize; i++)
                    {
                        if(newListLayout.getChildAt(i) instanceof CheckedTextView)
                            newListLayout.getChildAt(i).performClick();
                    }
                }
            }
        }
    }

    /**
     * Counts checked CheckedTextView children against all children, so any other child counts as
     * unchecked: the placeholder TextView makes the result false, while an empty layout gives 0 ==
     * 0 and returns true.
     */
    public final boolean allChecked(LinearLayout layout)
    {
        int buttonCount = 0;

        // Anzahl der Einträge
        int listSize = layout.getChildCount();

        // Positiven Fall prüfen
        for(int i = 0; i < listSize; i++)
        {
            // Prüfen, ob selektiertes Element
            if(layout.getChildAt(i) instanceof CheckedTextView && ((CheckedTextView) layout.getChildAt(i)).isChecked())
                buttonCount++;
        }

        return listSize == buttonCount;
    }

    /**
     * Rebuilds the given layout with one checkable row per office id; it is static and takes the
     * fragment, so the spinner listeners pass in the fragment's database, preferences and views.
     */
    public static void fillOfficeList(DienststellenFragment fragment, List<Integer> officeIds, LinearLayout layout)
    {
        // Returns without touching the layout once onDestroy has cleared preferences.
        if(fragment.preferences == null)
            return;

        // Old rows are removed first, so each call replaces the list instead of adding to it.
        layout.removeAllViews();

        if(officeIds.size() > 0)
        {
            // Both stored lists are read once per call rather than once per row.
            Cursor officeCursor = fragment.database.getDienststelle(officeIds);

            // Gespeicherte Listen holen
            List<Integer> customList = fragment.preferences.getDienstellenPreference(fragment.getString(R.string.config_key_custom_list_office));
            List<Integer> autoList = fragment.preferences.getDienstellenPreference(fragment.getString(R.string.config_key_auto_list_office));

            try
            {
                while(officeCursor.moveToNext())
                {
                    String dienstName = officeCursor.getString(officeCursor.getColumnIndex("name"));
                    int dienstId = officeCursor.getInt(officeCursor.getColumnIndex("_id"));

                    // A row is checked when its id is in the custom list; for example, id 12 with
                    // the list [5, 12] gives a checked row.
                    boolean checked = customList.contains(dienstId);

                    // Standard-Checkbox-Image integrieren
                    String preferenceKey = fragment.getString(R.string.config_key_custom_list_office);
                    TypedValue typedValue = new TypedValue();
                    if (fragment.getActivity() != null)
                    {
                        fragment.getActivity().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, typedValue, true);
                    }
                    int resourceId = typedValue.resourceId;

                    CheckedTextView item = new CheckedTextView(fragment.getActivity());
                    item.setText(dienstName);
                    item.setTag(dienstId);
                    item.setCheckMarkDrawable(resourceId);
                    item.setGravity(Gravity.CENTER_VERTICAL);

                    // The toggle listener is given the custom-list preference key together with
                    // the row's name and id.
                    item.setOnClickListener(new DienststelleToggleClickListener(fragment, preferenceKey, dienstName, dienstId));

                    item.setChecked(checked);

                    layout.addView(item);

                    // Element bei SingleCheckList disablen, da über automatisch berücksichtigt.
                    if(autoList.contains(dienstId))
                    {
                        // Offices already in the automatic list are disabled and struck through,
                        // and SelectAllListener skips disabled rows when checking.
                        item.setEnabled(false);
                        item.setPaintFlags(item.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                }
            }
            catch(Exception e)
            {
                // A failure while reading a row stops the loop and keeps the rows added so far,
                // and finally still closes the cursor.
                e.printStackTrace();
            }
            finally
            {
                if(officeCursor != null && !officeCursor.isClosed())
                    officeCursor.close();
            }
        }
        else
        {
            // Platzhalter, wenn keine Dienststellen vorhanden sind
            TextView placeholder = new TextView(fragment.getActivity());
            // With no ids, a single text row says that no offices exist; since it is not a
            // CheckedTextView, allChecked returns false.
            placeholder.setText(R.string.frag_dienst_lst_none_available);
            layout.addView(placeholder);
        }

        // Syncs the select-all box with the rebuilt list, which fires SelectAllListener when the
        // value changes; when not all rows are checked, it only unchecks the box, because that
        // listener clears rows only from a fully checked list.
        fragment.selectAllCheckBox.setChecked(fragment.allChecked(fragment.newListLayout));
    }

    @Override
    public void onDestroy()
    {
        // Closes the cursors of all three spinner adapters, detaches the adapters and drops every
        // view and data reference, so fillOfficeList and copyCheckableDSTtoCustomList then find
        // preferences null and return early.
        super.onDestroy();

        if(preferences != null)
            preferences = null;

        if(stateAdapter != null && stateAdapter.getCursor() != null)
            stateAdapter.getCursor().close();

        if(countryAdapter != null && countryAdapter.getCursor() != null)
            countryAdapter.getCursor().close();

        // The district adapter can only be reached through the spinner, so its cursor is closed
        // before the spinner's adapter is removed below.
        if(jurisdictionSpinner != null && jurisdictionSpinner.getAdapter() != null && ((CursorAdapter) jurisdictionSpinner.getAdapter()).getCursor() != null)
        {
            ((CursorAdapter)jurisdictionSpinner.getAdapter()).getCursor().close();
        }

        if(countrySpinner != null)
        {
            countrySpinner.setAdapter(null);
            countrySpinner = null;
        }

        if(stateSpinner != null)
        {
            stateSpinner.setAdapter(null);
            stateSpinner = null;
        }

        if(jurisdictionSpinner != null)
        {
            jurisdictionSpinner.setAdapter(null);
            jurisdictionSpinner = null;
        }

        if(database != null)
            database = null;

        if(districtLayout != null)
            districtLayout = null;

        if(customListLayout != null)
            customListLayout = null;

        if(newListLayout != null)
            newListLayout = null;

        if(selectAllCheckBox != null)
            selectAllCheckBox = null;

        if(autoPlaceholder != null)
            autoPlaceholder = null;

        if(customPlaceholder != null)
            customPlaceholder = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Saves both spinner positions so that the next onCreateView can restore them.
        if(preferences != null)
        {
            // Position in Spinner merken
            preferences.setIntPref(R.string.config_key_last_selected_country_spinner_pos, countrySpinner.getSelectedItemPosition());
            preferences.setIntPref(R.string.config_key_last_selected_state_spinner_pos, stateSpinner.getSelectedItemPosition());
        }
    }
}
