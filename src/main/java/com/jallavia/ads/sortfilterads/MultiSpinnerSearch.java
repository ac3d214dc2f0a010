/*
 * Shows a spinner whose single visible row is a comma-joined summary of chosen items, and which
 * opens a searchable multiple-choice dialog when tapped. setItems must run first: it stores the
 * shared item list and the FilterCallback, and the dialog, its SearchAdapter and the setSelected
 * methods all change the selected flag on those same FilterItem objects. Confirming the dialog, or
 * calling clearSelection or a setSelected method, reports the selected items through the callback,
 * while the summary text is rebuilt only by setItems. A useYear flag switches labels, search and
 * summary between names and years.
 */
package com.jallavia.ads.sortfilterads;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.jallavia.R;
import com.jallavia.chat.jid.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * MultiSpinnerSearch class for create Multiple selection
 */
public class MultiSpinnerSearch extends AppCompatSpinner implements DialogInterface.OnCancelListener {

    private static final String TAG = MultiSpinnerSearch.class.getSimpleName();
    private List<FilterItem> items;

    private SearchAdapter adapter;
    private String displayText = "";
    private String title = "";

    /**
     * Gains an entry each time a dialog row goes from unticked to ticked.
     */
    private List<FilterItem> selectedOrder = new ArrayList<>();
    private FilterCallback listener;

    /**
     * Net count of ticks made in the dialog: raised on tick, lowered on untick, and not reset by
     * setItems or clearSelection.
     */
    private int selectedCount = 0;

    /**
     * When true, row labels, search matching and the summary use getYear() instead of getName().
     */
    private boolean useYear = false;
    /**
     * Set to a fresh builder on each tap and set back to null right after the dialog is shown.
     */
    public static AlertDialog.Builder alertBuilder;


    /**
     * Reads the title from the view's XML attributes; the title also serves as the summary text
     * shown until setItems replaces it.
     */
    public MultiSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiSpinnerSearch);
        for (int i = 0; i < a.getIndexCount(); i++) {
            int attr = a.getIndex(i);
            // attribute 0 of the styleable holds the spinner title
            if (attr == 0) {
                title = displayText = a.getString(attr);
                break;
            }
        }
        LogUtils.logInfo(TAG, "spinnerTitle: " + title);
        a.recycle();
    }

    /**
     * Gets ColorCodes selected.
     */
    public ArrayList<String> getSelectedColorCodes() {
        // Walks the full item list, not the dialog's filtered rows, so an active search does not
        // hide selections; returns an empty list before setItems.
        ArrayList<String> selectedItems = new ArrayList<>();
        if (items != null) {
            for (FilterItem item : items) {
                if (item.isSelected()) {
                    selectedItems.add(item.getColorCode());
                }
            }
        }
        return selectedItems;
    }


    /**
     * Get selected Item Ids
     */
    public List<Long> getSelectedIds() {
        // Same walk as getSelectedColorCodes, collecting ids; the local list shadows the field,
        // hence this.items.
        List<Long> items = new ArrayList<>();
        if (this.items != null) {
            for (FilterItem item : this.items) {
                if (item.isSelected()) items.add(item.getId());
            }
        }
        return items;
    }

    /*
    Get selected Item Names
     */
    public ArrayList<String> getSelectedItems() {
        ArrayList<String> selectedItems = new ArrayList<>();
        if (items != null) {
            for (FilterItem item : items) {
                if (item.isSelected()) {
                    selectedItems.add(item.getName());
                }
            }
        }
        return selectedItems;
    }

    /*
    Get selected Item Years
     */
    public ArrayList<String> getSelectedYearItems() {
        ArrayList<String> selectedItems = new ArrayList<>();
        if (items != null) {
            for (FilterItem item : items) {
                if (item.isSelected()) {
                    // A selected item whose year is null throws NullPointerException here, so in
                    // year mode every selected item needs a year.
                    selectedItems.add(item.getYear().toString());
                }
            }
        }
        return selectedItems;
    }

    /*
    Clear Selected items
     */
    public void clearSelection() {
        // items is non-null only after setItems, which also stores the listener used below.
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(false);
        }
        // Reports an empty selection to the callback; the spinner's summary text is not updated
        // here.
        listener.onResult(new ArrayList<FilterItem>());
    }


    /**
     * allText is an index into items to pre-select, or -1 for none; it is applied after
     * displayText is built, so that item does not appear in the summary made by this call. The
     * list reference is stored as given, so the caller's FilterItem objects are the ones whose
     * flags change.
     */
    public void setItems(List<FilterItem> items, int allText, Boolean useYear, final FilterCallback listener) {
        this.items = items;
        this.listener = listener;
        this.useYear = useYear;
        StringBuilder spinnerBuffer = new StringBuilder();
        if (useYear) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelected()) {
                    spinnerBuffer.append(items.get(i).getYear());
                    spinnerBuffer.append(", ");
                }
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelected()) {
                    spinnerBuffer.append(items.get(i).getName());
                    spinnerBuffer.append(", ");
                }
            }
        }
        if (spinnerBuffer.length() > 2) {
            // Strips the trailing ", " left by the loop. For selected names "Red" and "Blue" the
            // buffer is "Red, Blue, " (11 chars), and the text becomes "Red, Blue". With no
            // selection the buffer stays empty and displayText falls back to the title.
            displayText = spinnerBuffer.toString().substring(0, spinnerBuffer.toString().length() - 2);
        } else {
            displayText = title;
        }
        // The spinner shows a one-element adapter holding only the summary, so the real choices
        // are listed only in the dialog.
        ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.textview_for_spinner, new String[]{displayText});
        setAdapter(adapter);

        if (allText != -1) {
            items.get(allText).setSelected(true);
            onCancel(null);
        }
    }


    @Override
    public boolean performClick() {
        // A new dialog and SearchAdapter are built on every tap, so the search box starts empty
        // and the adapter starts from the full list.
        alertBuilder = new AlertDialog.Builder(getContext());
        alertBuilder.setTitle(title);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_dialog_listview_search, null);
        alertBuilder.setView(view);

        ListView listView = view.findViewById(R.id.alertSearchListView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setFastScrollEnabled(false);
        // The adapter gets the same list object as items, so ticking a row flips the flag on the
        // shared FilterItem.
        adapter = new SearchAdapter(getContext(), items);
        listView.setAdapter(adapter);
        listView.setEmptyView((TextView) view.findViewById(R.id.empty));
        EditText search = (EditText) view.findViewById(R.id.alertSearchEditText);
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Each keystroke re-runs the filter over the adapter's snapshot; clearing the box
                // restores every item.
                adapter.getFilter().filter(arg0.toString());
            }
        });
        // Collects from the full list rather than the visible rows, so selected items hidden by
        // the current search are still reported.
        alertBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            ArrayList<FilterItem> selectedItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelected()) {
                    selectedItems.add(items.get(i));
                    items.get(i).setConfirmed(true);
                }
            }
            listener.onResult(selectedItems);
            // Cancelling routes through onCancel, registered below, the same path taken when the
            // dialog is dismissed by back or an outside tap.
            dialog.cancel();
        });
        alertBuilder.setOnCancelListener(MultiSpinnerSearch.this);
        alertBuilder.show();
        alertBuilder = null;
        return true;
    }

    /**
     * Sets the Color Codes selected for this spinnerFilterAd item
     */
    public void setSelectedColorCodes(List<String> selectedColorCodes) {
        // Each item is compared case-insensitively with every code; a match selects it and ends
        // the inner loop, otherwise it ends deselected. With codes ["#FF0000"] and items coloured
        // "#ff0000" and "#00FF00", the first is selected and reported, the second cleared. An
        // empty code list leaves every flag as it was and still reports an empty list.
        ArrayList<FilterItem> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < selectedColorCodes.size(); j++) {
                if (items.get(i).getColorCode().equalsIgnoreCase(selectedColorCodes.get(j))) {
                    items.get(i).setSelected(true);
                    items.get(i).setConfirmed(true);
                    list.add(items.get(i));
                    break;
                } else {
                    items.get(i).setSelected(false);
                }
            }
        }
        listener.onResult(list);
    }

    /**
     * Sets the Items selected for this spinnerFilterAd item
     */
    public void setSelectedItems(List<String> selectedStrings) {
        // Same matching as setSelectedColorCodes but on names, so "blue" selects an item named
        // "Blue".
        ArrayList<FilterItem> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < selectedStrings.size(); j++) {
                if (items.get(i).getName().equalsIgnoreCase(selectedStrings.get(j))) {
                    items.get(i).setSelected(true);
                    items.get(i).setConfirmed(true);
                    list.add(items.get(i));
                    break;
                } else {
                    items.get(i).setSelected(false);
                }
            }
        }
        listener.onResult(list);
    }


    /**
     * Matches on the year's decimal text, so "2019" selects an item whose year is 2019; every item
     * needs a non-null year or toString throws.
     */
    public void setSelectedYearItems(List<String> selectedYear) {
        ArrayList<FilterItem> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < selectedYear.size(); j++) {
                if (items.get(i).getYear().toString().equalsIgnoreCase(selectedYear.get(j))) {
                    items.get(i).setSelected(true);
                    items.get(i).setConfirmed(true);
                    list.add(items.get(i));
                    break;
                } else {
                    items.get(i).setSelected(false);
                }
            }
        }
        listener.onResult(list);
    }


    @Override
    public void onCancel(DialogInterface dialog) {

    }


    /**
     * Backs the dialog's list: visibleItems holds the rows currently shown, and allItems is a copy
     * of the full list taken the first time filtering runs.
     */
    public class SearchAdapter extends BaseAdapter implements Filterable {

        LayoutInflater inflater;
        List<FilterItem> visibleItems;
        List<FilterItem> allItems;

        SearchAdapter(Context context, List<FilterItem> objects) {
            this.visibleItems = objects;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (visibleItems != null) {
                return visibleItems.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the FilterItem; getView reads visibleItems
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public Filter getFilter() {
            return new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults results = new FilterResults();
                    List<FilterItem> FilteredItems = new ArrayList<>();
                    // The copy is taken before any filter result has replaced visibleItems, so
                    // every later search runs over the full set.
                    if (allItems == null)
                        allItems = new ArrayList<>(visibleItems);
                    if (constraint == null || constraint.length() == 0) {
                        results.count = allItems.size();
                        results.values = allItems;
                    } else {
                        // Matching is a case-insensitive substring test: typing "bl" keeps "Blue"
                        // and "Black". In year mode the year's text is searched, so "19" matches
                        // both 2019 and 1998.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < allItems.size(); i++) {
                            String data;
                            if (!useYear) {
                                data = allItems.get(i).getName();
                            } else {
                                data = String.valueOf(allItems.get(i).getYear());
                            }
                            if (data.toLowerCase().contains(constraint.toString())) {
                                FilteredItems.add(allItems.get(i));
                            }
                        }
                        results.count = FilteredItems.size();
                        results.values = FilteredItems;
                    }
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Swaps in the filtered list; its FilterItem objects are shared with items, so
                    // ticks made while filtered remain after the search is cleared.
                    visibleItems = (List<FilterItem>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LogUtils.logInfo(TAG, "getView() enter");
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_listview_multiple, viewGroup, false);
                holder.label = view.findViewById(R.id.alertTextView);
                holder.colorView = view.findViewById(R.id.viewColor);
                holder.checkBox = view.findViewById(R.id.alertCheckbox);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            FilterItem item = visibleItems.get(i);
            // A name starting with "#" is drawn as a colour swatch instead of text;
            // Color.parseColor throws IllegalArgumentException unless the name is a colour it
            // accepts, such as "#FF0000".
            if (!TextUtils.isEmpty(item.getName()) && item.getName().startsWith("#")) {
                holder.label.setVisibility(View.GONE);
                holder.colorView.setVisibility(View.VISIBLE);
                // Requires the swatch view's background to be a GradientDrawable, or the cast
                // fails.
                GradientDrawable shape = (GradientDrawable) holder.colorView.getBackground();
                shape.setColor(Color.parseColor(item.getName()));
            } else {
                if (useYear) {
                    holder.label.setText(String.valueOf(item.getYear()));
                } else {
                    holder.label.setText(item.getName());
                }
                holder.label.setVisibility(View.VISIBLE);
                holder.colorView.setVisibility(View.GONE);
                holder.label.setTypeface(null, Typeface.NORMAL);
            }
            // Recycled rows are rebound from the item's flag, so a reused row shows this item's
            // state rather than the previous one's.
            holder.checkBox.setChecked(item.isSelected());
            // The count is adjusted before the flag flips because the branch reads the old state;
            // the whole row toggles the item, and notifyDataSetChanged then rebinds every visible
            // row.
            view.setOnClickListener(v -> {
                if (item.isSelected()) {
                    selectedCount--;
                } else {
                    selectedCount++;
                    selectedOrder.add(item);
                }
                ViewHolder holder1 = (ViewHolder) v.getTag();
                holder1.checkBox.setChecked(!holder1.checkBox.isChecked());
                item.setSelected(!item.isSelected());
                LogUtils.logInfo(TAG, "On Click Selected Item : " + item.getName() + " : " + item.isSelected());
                notifyDataSetChanged();
            });
            holder.checkBox.setTag(holder);
            return view;
        }

        private class ViewHolder {
            private TextView label;
            private CheckBox checkBox;
            private View colorView;
        }
    }

}
