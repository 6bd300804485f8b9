/*
 * ActivityMain's list: rows with name, package and icon, plus share, details and remove buttons
 * that report to the activity through AppsExtractorAdapterCallback. The name's tag holds the APK
 * path. The full list is the one ActivityMain hands in; the Filter narrows the displayed list by
 * name prefix, as AdapterSearchAppListRV does, and resetData shows the full list again. Rows whose
 * position is in the selection are drawn selected.
 */
package com.quanoren.appextractor.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanoren.appextractor.R;
import com.quanoren.appextractor.model.AppsExtractorModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Both lists start as the list passed in. Filtering replaces only displayedAppsList, and appsList
 * is never reassigned, so resetData can always return to the full set.
 */
public class AppsExtractorAdapter extends ArrayAdapter<AppsExtractorModel> implements Filterable {
    private List<AppsExtractorModel> appsList;
    private List<AppsExtractorModel> displayedAppsList;
    /**
     * Keyed by row position in the displayed list, not by app. A filter that changes the rows
     * therefore leaves the marks on whatever apps now sit at those positions.
     */
    private SparseBooleanArray selectedIds = new SparseBooleanArray();
    private AppsExtractorAdapterCallback callback;
    private Filter appsFilter;

    public AppsExtractorAdapter(Context context, int resource, List<AppsExtractorModel> apps) {
        super(context, resource, apps);
        this.appsList = apps;
        this.displayedAppsList = apps;
        // The context must implement AppsExtractorAdapterCallback, or this cast throws
        // ClassCastException.
        this.callback = (AppsExtractorAdapterCallback) context;
    }

    /**
     * getCount and getItem read displayedAppsList, so the rows follow the filter rather than the
     * list that ArrayAdapter itself holds.
     */
    @Override
    public int getCount() {
        return displayedAppsList.size();
    }

    @Override
    public AppsExtractorModel getItem(int position) {
        return displayedAppsList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given. Every text, icon, background and listener below is
        // set again for this position, so nothing from the row's previous app remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_apps_extractor, parent, false);
        final AppsExtractorModel app = getItem(position);
        TextView appName = view.findViewById(R.id.app_name);
        appName.setText(app.getName());
        appName.setTag(app.getPath());
        ((TextView) view.findViewById(R.id.app_package_name)).setText(app.getPackageName());
        ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(app.getIcon());
        // A position that was never put reads false, which gives the transparent background.
        view.setBackgroundResource(selectedIds.get(position) ? R.color.selected_row : android.R.color.transparent);

        // Each listener captures this position's app, so a reused row reports the app it now
        // shows.
        view.findViewById(R.id.app_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.shareApp(app.getPath(), app.getPackageName(), app.getName());
            }
        });
        view.findViewById(R.id.app_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.openDetails(app.getPackageName());
            }
        });
        view.findViewById(R.id.app_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.removeApp(app.getPackageName());
            }
        });
        return view;
    }

    public void resetData() {
        displayedAppsList = appsList;
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // delete rather than put(false), so the array holds only selected positions and its size
        // is the number selected.
        if (selectedIds.get(position)) {
            selectedIds.delete(position);
        } else {
            selectedIds.put(position, true);
        }
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedIds;
    }

    public void removeSelection() {
        // Replaces the array instead of clearing it, so an array obtained earlier from
        // getSelectedIds keeps its old marks.
        selectedIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Created on first request and then reused for every later filter call.
        if (appsFilter == null) {
            appsFilter = new AppsFilter();
        }
        return appsFilter;
    }

    private class AppsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence cs) {
            FilterResults results = new FilterResults();
            // A null or empty query restores the full list. Otherwise the match is a
            // case-insensitive name prefix: "al" keeps "Alpha System" but not "Apps Extractor".
            // Candidates come from displayedAppsList, so a query narrows whatever is shown at that
            // moment.
            if (cs != null && cs.length() != 0) {
                List<AppsExtractorModel> matches = new ArrayList<>();
                for (AppsExtractorModel app : displayedAppsList) {
                    if (app.getName().toUpperCase().startsWith(cs.toString().toUpperCase())) {
                        matches.add(app);
                    }
                }
                results.values = matches;
                results.count = matches.size();
            } else {
                results.values = appsList;
                results.count = appsList.size();
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence cs, FilterResults fr) {
            // Swaps in the filtered list and redraws; getCount and getItem then read from it.
            displayedAppsList = (List<AppsExtractorModel>) fr.values;
            notifyDataSetChanged();
        }
    }

    public interface AppsExtractorAdapterCallback {
        void shareApp(String pathName, String packageName, String appName);

        void extractApp(String pathName, String packageName, String appName);

        void openDetails(String packageName);

        void removeApp(String packageName);
    }
}
