/*
 * Lists folders for a chooser and includes a separate "up" row type. Each ModelFolderChooser
 * supplies its own view type, which picks between the up layout and the folder layout; only folder
 * rows get text bound. Taps on either row type reach the same listener with the layout position,
 * so the listener tells them apart through the model at that index.
 */
package com.quanoren.appextractor.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanoren.appextractor.R;
import com.quanoren.appextractor.model.ModelFolderChooser;

import java.util.List;

public class AdapterFolderChooser extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the value a model's get_view_type returns for the up row. onCreateViewHolder treats
     * every other value as a folder row, not only VIEW_TYPE_FOLDER.
     */
    public static final int VIEW_TYPE_UP = 0;
    public static final int VIEW_TYPE_FOLDER = 1;
    private List<ModelFolderChooser> modelFolderChooserList;
    private RecyclerViewClickListener itemListener;

    public AdapterFolderChooser(List<ModelFolderChooser> modelFolderChooserList, RecyclerViewClickListener itemListener) {
        this.modelFolderChooserList = modelFolderChooserList;
        this.itemListener = itemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return viewType == VIEW_TYPE_UP
                ? new HeaderListHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_folder_up, viewGroup, false))
                : new ItemListHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_folders, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vho, int position) {

        // The model is fetched for every position, including up rows, but nothing is bound for
        // those here.
        ModelFolderChooser singleModelFolderChooser = modelFolderChooserList.get(position);

        if (vho instanceof ItemListHolder) {

            ItemListHolder itemListHolder = (ItemListHolder) vho;
            itemListHolder.rf_tv_folder_name.setText(singleModelFolderChooser.get_name());

        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows, and RecyclerView then never asks getItemViewType
        // or onBindViewHolder for any position.
        return modelFolderChooserList != null && modelFolderChooserList.size() > 0 ? modelFolderChooserList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is read straight from the model. A list of [up, folderA] gives types 0 then 1,
        // so the first row inflates row_folder_up and the second row_folders.
        return modelFolderChooserList.get(position).get_view_type();
    }

    private class HeaderListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView rfu_tv_folder_up;

        private HeaderListHolder(View view) {
            super(view);
            rfu_tv_folder_up = view.findViewById(R.id.rfu_tv_folder_up);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            itemListener.onItemClickListener(view, getLayoutPosition());
        }
    }

    private class ItemListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView rf_tv_folder_name;

        private ItemListHolder(View view) {
            super(view);
            rf_tv_folder_name = view.findViewById(R.id.rf_tv_folder_name);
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
