/*
 * Shows all apps in a four-column grid and lets taps toggle each app's selection. The list arrives
 * as a ModelEventApps event of type "All", which replaces its contents. Taps post a checkedChange
 * and refreshAll event, which this fragment also receives while it is started, and that redraws
 * the grid. The fragment subscribes to EventBus only between onStart and onStop.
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

public class FragmentAllApps extends Fragment {

    Context context;
    RecyclerView faa_rv_list;
    ArrayList<ModelAppsList> modelAllAppsArrayList = new ArrayList<>();
    AdapterAppListRV adapterAppBaseListRV;
    GridLayoutManager manager;

    public FragmentAllApps() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragments_all_app, container, false);
        context = getActivity();
        faa_rv_list = view.findViewById(R.id.faa_rv_list);
        manager = new GridLayoutManager(getActivity(), 4);
        faa_rv_list.setLayoutManager(manager);

        // The adapter is built here but attached only when the first "All" event arrives, so the
        // grid stays empty until then.
        adapterAppBaseListRV = new AdapterAppListRV(context, modelAllAppsArrayList, new AdapterAppListRV.RecyclerViewClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // The tap flips the flag on the model object shared with the adapter, redraws that
                // cell, and then posts an event that carries no app, only the checkedChange and
                // refreshAll flags.
                ModelAppsList modelAppsList = modelAllAppsArrayList.get(position);
                modelAppsList.setSelected(!modelAppsList.isSelected());
                adapterAppBaseListRV.notifyItemChanged(position);
                ModelEventApps modelEventApps = new ModelEventApps();
                modelEventApps.setCheckedChange(true);
                modelEventApps.setRefreshAll(true);
                EventBus.getDefault().post(modelEventApps);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the fragment is stopped are not
        // received here.
        EventBus.getDefault().register(FragmentAllApps.this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(FragmentAllApps.this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ModelEventApps modelEventApps) {
        // The type match ignores case. Items are copied into this fragment's own list, which keeps
        // the adapter's list reference, and then the adapter is attached. Events that are neither
        // "All" nor refreshAll are ignored.
        if (modelEventApps.getType().equalsIgnoreCase("All")) {
            modelAllAppsArrayList.clear();
            modelAllAppsArrayList.addAll(modelEventApps.getModelAppsListArrayList());
            adapterAppBaseListRV.notifyDataSetChanged();
            faa_rv_list.setAdapter(adapterAppBaseListRV);
        } else if (modelEventApps.isRefreshAll()) {
            adapterAppBaseListRV.notifyDataSetChanged();
        }
    }
}
