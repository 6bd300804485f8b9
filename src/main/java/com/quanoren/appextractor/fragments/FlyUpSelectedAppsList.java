/*
 * Pop-up list of the apps the user has selected. It reads the list from its arguments and shows it
 * through AdapterSelectedAppListRV. The row actions (uninstall, info, share, remove) each either
 * post a ModelEventApps event over EventBus or open the system app-details screen. Removing the
 * last row closes the dialog, and any pause of the dialog dismisses it.
 */
package com.quanoren.appextractor.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanoren.appextractor.R;
import com.quanoren.appextractor.adapters.AdapterSelectedAppListRV;
import com.quanoren.appextractor.event_model.ModelEventApps;
import com.quanoren.appextractor.helpers.SFCallbackDialogs;
import com.quanoren.appextractor.helpers.SFUtils;
import com.quanoren.appextractor.model.ModelAppsList;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class FlyUpSelectedAppsList extends DialogFragment {

    Context context;
    RecyclerView fsal_rv_list;
    LinearLayoutManager manager;
    TextView fcl_tv_apps_list;
    ImageView fcl_iv_cancel;
    ArrayList<ModelAppsList> modelSelectedAppsArrayList = new ArrayList<>();
    AdapterSelectedAppListRV adapterSelectedAppListRV;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.flyup_selected_applist_layout, null);
        context = getActivity();
        // The caller must put a serializable list of ModelAppsList in the arguments under
        // "selectedApps". The remove action below edits the list obtained here.
        modelSelectedAppsArrayList = (ArrayList<ModelAppsList>) getArguments().getSerializable("selectedApps");

        fsal_rv_list = view.findViewById(R.id.fsal_rv_list);
        manager = new LinearLayoutManager(getActivity());
        fsal_rv_list.setLayoutManager(manager);
        fcl_tv_apps_list = view.findViewById(R.id.fcl_tv_apps_list);
        fcl_tv_apps_list.setText(R.string.selected_apps_list);
        fcl_iv_cancel = view.findViewById(R.id.fcl_iv_cancel);
        fcl_iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        adapterSelectedAppListRV = new AdapterSelectedAppListRV(context, modelSelectedAppsArrayList, new AdapterSelectedAppListRV.RecyclerViewClickListener() {
            @Override
            public void onItemUninstallListener(View view, int position) {
                // A negative position shows a toast instead of indexing the list.
                if (position >= 0) {
                    // The app's own package is refused with a dialog whose buttons do nothing. Any
                    // other app posts an uninstall request that carries both the model and its
                    // package name, and this dialog stays open.
                    if (modelSelectedAppsArrayList.get(position).getPackageName().equalsIgnoreCase("com.quanoren.appextractor")) {
                        SFCallbackDialogs.showDialog(context, "You can not uninstall this app from here!", "Ok", "", new SFCallbackDialogs.SFCallbackDialogsIFace() {
                            @Override
                            public void onPositiveButtonClicked() {

                            }

                            @Override
                            public void onNegativeButtonClicked() {

                            }
                        });
                    } else {
                        ModelEventApps modelEventApps = new ModelEventApps();
                        modelEventApps.setUninstallRequest(true);
                        modelEventApps.setModelAppsList(modelSelectedAppsArrayList.get(position));
                        modelEventApps.setAppPackageName(modelSelectedAppsArrayList.get(position).getPackageName());
                        EventBus.getDefault().post(modelEventApps);
                    }
                } else {
                    /*present bad request message*/
                    SFUtils.showToast(context, "Unable to Perform Requested Action ");
                }
            }

            @Override
            public void onItemInfoListener(View view, int position) {
                // Unlike the other actions, this one has no position check. It opens the system
                // settings page for the package through a "package:" URI.
                String packageName = modelSelectedAppsArrayList.get(position).getPackageName();
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.parse("package:" + packageName);
                intent.setData(uri);
                startActivity(intent);
            }

            @Override
            public void onItemShareListener(View view, int position) {
                if (position >= 0) {
                    ModelAppsList model = modelSelectedAppsArrayList.get(position);
                    // One event is flagged as both an extract and a share request for the chosen
                    // app. The dialog then closes.
                    ModelEventApps modelEventApps = new ModelEventApps();
                    modelEventApps.setModelAppsList(model);
                    modelEventApps.setExtractApp(true);
                    modelEventApps.setShareApk(true);
                    EventBus.getDefault().post(modelEventApps);
                    dismiss();
                } else {
                    /*present bad request message*/
                    SFUtils.showToast(context, "Unable to Perform Requested Action ");
                }
            }

            @Override
            public void onItemRemoveListener(View view, int position) {
                // The event is built and posted before the row is removed, because the model has
                // to be read at this position first. The dialog closes once the adapter reports no
                // rows left.
                ModelEventApps modelEventApps = new ModelEventApps();
                modelEventApps.setCheckedChange(true);
                modelEventApps.setModelAppsList(modelSelectedAppsArrayList.get(position));
                EventBus.getDefault().post(modelEventApps);
                modelSelectedAppsArrayList.remove(position);
                adapterSelectedAppListRV.notifyItemRemoved(position);
                if (adapterSelectedAppListRV.getItemCount() == 0) {
                    dismiss();
                }
            }
        });
        fsal_rv_list.setAdapter(adapterSelectedAppListRV);
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the dialog; the cancel icon, the back key and the share,
        // remove and pause paths do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause means the list does not outlive a pause. For example, opening the
        // settings screen from the info action closes it.
        dismiss();
    }
}
