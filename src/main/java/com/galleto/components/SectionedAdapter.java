/*
 * Merges several child adapters into one list, putting a header row from headerAdapter before each
 * section. Positions are laid out section by section in insertion order: a section takes one
 * header slot plus its child count, and each lookup walks the sections subtracting those sizes.
 * Header rows are view type 0 and each child's view types follow in turn, so the ListView recycles
 * rows by type.
 */
package com.galleto.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.galleto.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedAdapter extends BaseAdapter {

    /**
     * Insertion-ordered, so sections appear in the order they were added.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<>();
    public final ArrayAdapter<String> headerAdapter;

    public SectionedAdapter(final Context activity) {
        headerAdapter = new ArrayAdapter<>(activity, R.layout.list_header);
    }

    public void addSection(final String section, final Adapter adapter) {
        headerAdapter.add(section);
        sections.put(section, adapter);
    }

    @Override
    public Object getItem(int position) {
        // Example: with section A holding 2 items and section B holding 3, position 0 is header A,
        // positions 1–2 are A's items, 3 is header B, and 4–6 are B's items 0–2; past the end
        // gives null.
        for (final Object section : this.sections.keySet()) {
            final Adapter adapter = sections.get(section);
            final int size = adapter.getCount() + 1;
            if (position == 0) {
                return section;
            }
            if (position < size) {
                return adapter.getItem(position - 1);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        // Example: if A has one view type and B has two, A's rows are type 1 and B's rows are
        // types 2 or 3.
        for (final Object section : sections.keySet()) {
            final Adapter adapter = sections.get(section);
            final int size = adapter.getCount() + 1;
            if (position == 0) {
                return 0;
            }
            if (position < size) {
                return type + adapter.getItemViewType(position - 1);
            }
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        int count = 1;
        for (final Adapter adapter: sections.values()) {
            count += adapter.getViewTypeCount();
        }
        return count;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are not clickable; only child rows are enabled.
        return (getItemViewType(position) != 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionIdx = 0;
        for (final Object section : sections.keySet()) {
            final Adapter adapter = sections.get(section);
            final int size = adapter.getCount() + 1;
            if (position == 0) {
                // sectionIdx matches the header's index in headerAdapter because both follow the
                // order in which sections were added.
                return headerAdapter.getView(sectionIdx, convertView, parent);
            }
            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }
            position -= size;
            sectionIdx++;
        }
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (final Adapter adapter : sections.values()) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
