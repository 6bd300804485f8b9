/*
 * Shows selected apps as rows with name, package, version and icon, plus remove, info, share and
 * uninstall buttons. The list is held by reference and shown in order. Each button calls its own
 * listener method with the row's layout position, which indexes that same list, so removing or
 * changing items is left to the listener and its notify calls.
 */
package com.quanoren.appextractor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanoren.appextractor.R;
import com.quanoren.appextractor.model.ModelAppsList;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterSelectedAppListRV extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ModelAppsList> modelBaseList;
    private Context mContext;
    private RecyclerViewClickListener itemListener;

    /**
     * The list is stored as given, so changes made through the caller's reference appear once the
     * adapter is notified.
     */
    public AdapterSelectedAppListRV(Context context, ArrayList<ModelAppsList> modelCustomApps, RecyclerViewClickListener itemListener) {
        this.modelBaseList = modelCustomApps;
        this.mContext = context;
        this.itemListener = itemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AppsListHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_selected_apps_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vho, int position) {

        // onCreateViewHolder only ever returns AppsListHolder, so this check always passes. It
        // guards the cast that the base ViewHolder type parameter requires.
        if (vho instanceof AppsListHolder) {

            ModelAppsList modelCustomBaseSingle = modelBaseList.get(position);
            AppsListHolder appsListHolder = (AppsListHolder) vho;

            appsListHolder.rsal_tv_app_name.setText(modelCustomBaseSingle.getName());
            appsListHolder.rsal_tv_app_package.setText(modelCustomBaseSingle.getPackageName());
            // Uses the same "v" prefix format as the search rows, so version "3.0.1" shows as
            // "v3.0.1".
            appsListHolder.rsal_tv_app_version.setText(String.format(Locale.ENGLISH, "v%s", modelCustomBaseSingle.getVersion()));

            appsListHolder.rsal_iv_app_icon.setImageDrawable(modelCustomBaseSingle.getImage());
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return modelBaseList != null && modelBaseList.size() > 0 ? modelBaseList.size() : 0;
    }

    private class AppsListHolder extends RecyclerView.ViewHolder {
        TextView rsal_tv_app_name;
        TextView rsal_tv_app_package;
        TextView rsal_tv_app_version;
        ImageView rsal_iv_app_icon;
        ImageView rsal_iv_remove;
        ImageView rsal_iv_uninstall;
        ImageView rsal_iv_share;
        ImageView rsal_iv_info;

        /**
         * Only the four buttons are clickable here. Taps elsewhere on the row do nothing, unlike
         * the whole-row click in AdapterAppListRV.
         */
        AppsListHolder(View view) {
            super(view);
            rsal_tv_app_name = view.findViewById(R.id.rsal_tv_name);
            rsal_tv_app_package = view.findViewById(R.id.rsal_tv_package);
            rsal_tv_app_version = view.findViewById(R.id.rsal_tv_version);
            rsal_iv_app_icon = view.findViewById(R.id.rsal_iv_cover);
            rsal_iv_share = view.findViewById(R.id.rsal_iv_share);
            // The remove button is looked up by the id rsal_iv_remove_list.
            rsal_iv_remove = view.findViewById(R.id.rsal_iv_remove_list);
            rsal_iv_info = view.findViewById(R.id.rsal_iv_info);
            rsal_iv_uninstall = view.findViewById(R.id.rsal_iv_uninstall);
            rsal_iv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is the layout position, an index into modelBaseList in the
                    // order the rows are currently shown.
                    itemListener.onItemRemoveListener(view, getLayoutPosition());
                }
            });
            rsal_iv_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onItemInfoListener(view, getLayoutPosition());
                }
            });
            rsal_iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Share and uninstall report the same kind of index as remove and info; the
                    // listener decides what each action does.
                    itemListener.onItemShareListener(view, getLayoutPosition());
                }
            });
            rsal_iv_uninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onItemUninstallListener(view, getLayoutPosition());
                }
            });
        }
    }

    public interface RecyclerViewClickListener {
        void onItemRemoveListener(View view, int position);

        void onItemInfoListener(View view, int position);

        void onItemUninstallListener(View view, int position);

        void onItemShareListener(View view, int position);
    }
}
