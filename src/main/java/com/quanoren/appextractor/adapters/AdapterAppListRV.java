/*
 * Binds a list of ModelAppsList items to rows that show name, size, icon and a check mark for
 * selected items. The list is held by reference, so the caller changes items or their selected
 * flag and then notifies the adapter. Row taps go back through RecyclerViewClickListener with the
 * row's layout position.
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

import java.util.List;

public class AdapterAppListRV extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ModelAppsList> modelBaseList;
    private Context mContext;
    private RecyclerViewClickListener itemListener;

    /**
     * The list is stored as given, not copied, so the caller's instance must stay in step with the
     * notify calls made on this adapter.
     */
    public AdapterAppListRV(Context context, List<ModelAppsList> modelCustomApps, RecyclerViewClickListener itemListener) {
        this.modelBaseList = modelCustomApps;
        this.mContext = context;
        this.itemListener = itemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AppsListHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_apps_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vho, int position) {

        if (vho instanceof AppsListHolder) {

            ModelAppsList modelCustomBaseSingle = modelBaseList.get(position);
            AppsListHolder appsListHolder = (AppsListHolder) vho;

            appsListHolder.ral_tv_app_name.setText(modelCustomBaseSingle.getName());
            appsListHolder.ral_tv_app_size.setText(modelCustomBaseSingle.getSizeInMB());

            appsListHolder.ral_iv_app_icon.setImageDrawable(modelCustomBaseSingle.getImage());

            // Both branches are needed because holders are recycled. A row reused from a selected
            // item would otherwise keep its check mark visible.
            if (modelCustomBaseSingle.isSelected()) {
                appsListHolder.ral_iv_check.setVisibility(View.VISIBLE);
            } else {
                appsListHolder.ral_iv_check.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows, so the adapter can exist before the
        // data arrives.
        return modelBaseList != null && modelBaseList.size() > 0 ? modelBaseList.size() : 0;
    }

    private class AppsListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView ral_tv_app_name;
        TextView ral_tv_app_size;
        ImageView ral_iv_check;
        ImageView ral_iv_app_icon;

        AppsListHolder(View view) {
            super(view);
            ral_tv_app_name = view.findViewById(R.id.ral_tv_app_name);
            ral_tv_app_size = view.findViewById(R.id.ral_tv_app_size);
            ral_iv_check = view.findViewById(R.id.ral_iv_check);
            ral_iv_app_icon = view.findViewById(R.id.ral_iv_app_icon);
            // The whole row is the click target. onClick reports getLayoutPosition, the index into
            // the list as currently laid out.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            itemListener.onItemClickListener(view, getLayoutPosition());
        }
    }

    public interface RecyclerViewClickListener {
        void onItemClickListener(View view, int position);
    }
}
