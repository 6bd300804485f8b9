/*
 * Shows the user-installed apps as a four-column grid whose contents arrive through EventBus
 * events typed "User". Tapping a tile flips its selected flag and posts a checked-change event
 * with refreshAll set. Other fragments registered at that time can receive it and redraw, and this
 * fragment receives its own post too. Events reach it only between onStart and onStop.
 */
package com.quanoren.appextractor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanoren.appextractor.R;
import com.quanoren.appextractor.adapters.AdapterAppListRV;
import com.quanoren.appextractor.event_model.ModelEventApps;
import com.quanoren.appextractor.model.ModelAppsList;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentUsersApps extends Fragment {
    GridLayoutManager manager;
    RecyclerView faa_rv_list;
    /**
     * Handed to the adapter as the same instance, so updates clear and refill it rather than
     * assigning a new list.
     */
    ArrayList<ModelAppsList> modelUserAppsArrayList = new ArrayList<>();

    AdapterAppListRV adapterAppBaseListRV;
    Context context;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragments_all_app, container, false);
        context = getActivity();
        faa_rv_list = view.findViewById(R.id.faa_rv_list);
        manager = new GridLayoutManager(getActivity(), 4);

        faa_rv_list.setLayoutManager(manager);
        adapterAppBaseListRV = new AdapterAppListRV(
                context,
                modelUserAppsArrayList, new AdapterAppListRV.RecyclerViewClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                ModelAppsList modelAppDataList = modelUserAppsArrayList.get(position);
                // Flips the selection, for example true becomes false, and redraws only this tile
                // before the event triggers a full refresh.
                modelAppDataList.setSelected(!modelAppDataList.isSelected());

                adapterAppBaseListRV.notifyItemChanged(position);
                ModelEventApps modelEventApps = new ModelEventApps();
                modelEventApps.setCheckedChange(true);
                modelEventApps.setRefreshAll(true);
                EventBus.getDefault().post(modelEventApps);

            }
        });
        // Unlike the system grid, the adapter is attached at once, so an empty grid is shown until
        // the first "User" event fills the list.
        faa_rv_list.setAdapter(adapterAppBaseListRV);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribes for the visible lifetime; the matching unregister in onStop keeps the bus
        // from calling this fragment after it stops.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ModelEventApps modelEventApps) {

        // A "User" event replaces the list and reattaches the adapter; other events redraw only
        // when refreshAll is set, which covers taps on either grid.
        if (modelEventApps.getType().equalsIgnoreCase("User")) {
            modelUserAppsArrayList.clear();
            modelUserAppsArrayList.addAll(modelEventApps.getModelAppsListArrayList());
            adapterAppBaseListRV.notifyDataSetChanged();
            faa_rv_list.setAdapter(adapterAppBaseListRV);
        } else if (modelEventApps.isRefreshAll()) {
            adapterAppBaseListRV.notifyDataSetChanged();
        }

    }

}
