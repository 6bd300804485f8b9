/*
 * Shows apps as searchable rows with name, package, version and icon, plus download, share and
 * uninstall buttons. Two list fields are kept: the full list and the list currently displayed. The
 * Filter replaces the displayed list with name-prefix matches, and resetData points it back at the
 * full list. Button taps map the displayed row back to its index in the full list before calling
 * the listener.
 */
package com.quanoren.appextractor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanoren.appextractor.R;
import com.quanoren.appextractor.model.ModelAppsList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdapterSearchAppListRV extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * The full list from the constructor. It is never reassigned, and button callbacks report
     * indexes into it.
     */
    private ArrayList<ModelAppsList> modelAppsListArrayList;
    /**
     * The list actually displayed. It starts as the same instance as the full list and is swapped
     * by publishResults and resetData.
     */
    private ArrayList<ModelAppsList> modelTempAppsListArrayList;
    private Context mContext;
    private RecyclerViewClickListener itemListener;
    private Filter allAppsFilter;

    public AdapterSearchAppListRV(Context context, ArrayList<ModelAppsList> modelCustomApps, RecyclerViewClickListener itemListener) {
        this.modelAppsListArrayList = modelCustomApps;
        this.modelTempAppsListArrayList = modelCustomApps;
        this.mContext = context;
        this.itemListener = itemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AppsListHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_search_apps_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vho, int position) {

        if (vho instanceof AppsListHolder) {

            ModelAppsList modelCustomBaseSingle = modelTempAppsListArrayList.get(position);
            AppsListHolder appsListHolder = (AppsListHolder) vho;

            appsListHolder.rsal_tv_app_name.setText(modelCustomBaseSingle.getName());
            appsListHolder.rsal_tv_app_package.setText(modelCustomBaseSingle.getPackageName());
            // The version gets a "v" prefix, so "1.2" becomes "v1.2". Locale.ENGLISH keeps the
            // formatting independent of the device locale.
            appsListHolder.rsal_tv_app_version.setText(String.format(Locale.ENGLISH, "v%s", modelCustomBaseSingle.getVersion()));

            appsListHolder.rsal_iv_app_icon.setImageDrawable(modelCustomBaseSingle.getImage());
        }
    }

    @Override
    public int getItemCount() {
        return modelTempAppsListArrayList != null && modelTempAppsListArrayList.size() > 0 ? modelTempAppsListArrayList.size() : 0;
    }

    /**
     * Makes the full list the displayed one again. It does not notify the adapter, so the caller
     * must do that.
     */
    public void resetData() {
        this.modelTempAppsListArrayList = modelAppsListArrayList;
    }

    @Override
    public Filter getFilter() {
        // The filter is created once, on first request, and reused for every query.
        if (allAppsFilter == null) {
            allAppsFilter = new AllAppsFilter();
        }
        return allAppsFilter;
    }

    private class AllAppsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence cs) {
            FilterResults results = new FilterResults();
            // A null or empty query returns the full list, not the currently displayed list.
            if (cs != null && cs.length() != 0) {
                List<ModelAppsList> nAllApps = new ArrayList<>();
                // Matching runs over the displayed list, not the full one, so each query searches
                // only what the previous query left. After "cam", a query of "ca" still misses
                // "Car" until resetData or an empty query restores the full list. Android's Filter
                // runs this method off the main thread.
                for (ModelAppsList p : modelTempAppsListArrayList) {
                    // This is a case-insensitive prefix test. With query "ca", "Calculator" and
                    // "Camera" match but "My Calendar" does not.
                    if (p.getName().toUpperCase().startsWith(cs.toString().toUpperCase()))
                        nAllApps.add(p);
                }
                results.values = nAllApps;
                results.count = nAllApps.size();
            } else {
                results.values = modelAppsListArrayList;
                results.count = modelAppsListArrayList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence cs, FilterResults fr) {
            // A zero count installs a fresh empty list, so no rows show. Otherwise the result list
            // becomes the displayed list; that is either the new filtered list or the full list
            // itself.
            if (fr.count == 0) {
                modelTempAppsListArrayList = new ArrayList<>();
                notifyDataSetChanged();
            } else {
                modelTempAppsListArrayList = (ArrayList<ModelAppsList>) fr.values;
                notifyDataSetChanged();
            }
        }
    }

    private class AppsListHolder extends RecyclerView.ViewHolder {
        TextView rsal_tv_app_name;
        TextView rsal_tv_app_package;
        TextView rsal_tv_app_version;
        ImageView rsal_iv_app_icon;
        ImageView rsal_iv_share;
        ImageView rsal_iv_uninstall;
        ImageView rsal_iv_download;

        AppsListHolder(View view) {
            super(view);
            rsal_tv_app_name = view.findViewById(R.id.rseal_tv_name);
            rsal_tv_app_package = view.findViewById(R.id.rseal_tv_package);
            rsal_tv_app_version = view.findViewById(R.id.rseal_tv_version);
            rsal_iv_app_icon = view.findViewById(R.id.rseal_iv_cover);
            rsal_iv_download = view.findViewById(R.id.rseal_iv_download);
            rsal_iv_share = view.findViewById(R.id.rseal_iv_share);
            rsal_iv_uninstall = view.findViewById(R.id.rseal_iv_uninstall);

            rsal_iv_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition indexes the displayed list. indexOf maps that item to the
                    // index of its first equal element in the full list, or -1 if there is none.
                    // Share and uninstall below use the same mapping.
                    itemListener.onItemDownloadListener(view, modelAppsListArrayList.indexOf(modelTempAppsListArrayList.get(getLayoutPosition())));
                }
            });
            rsal_iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onItemShareListener(view, modelAppsListArrayList.indexOf(modelTempAppsListArrayList.get(getLayoutPosition())));
                }
            });
            rsal_iv_uninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onItemUninstallListener(view, modelAppsListArrayList.indexOf(modelTempAppsListArrayList.get(getLayoutPosition())));
                }
            });
        }
    }

    public interface RecyclerViewClickListener {
        void onItemDownloadListener(View view, int position);

        void onItemShareListener(View view, int position);

        void onItemUninstallListener(View view, int position);
    }
}
