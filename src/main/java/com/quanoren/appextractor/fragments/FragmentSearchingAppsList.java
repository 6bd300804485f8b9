/*
 * Shows a full-screen dialog that lists the apps passed in through its arguments and narrows the
 * list as the user types into the search box. The row buttons do not act directly: uninstall,
 * share and download taps become ModelEventApps objects posted on the default EventBus for
 * whichever subscriber handles them. The soft keyboard opens shortly after the dialog is built and
 * is hidden again on pause, scroll, back tap and dismiss.
 */
package com.quanoren.appextractor.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.quanoren.appextractor.R;
import com.quanoren.appextractor.adapters.AdapterSearchAppListRV;
import com.quanoren.appextractor.event_model.ModelEventApps;
import com.quanoren.appextractor.helpers.SFCallbackDialogs;
import com.quanoren.appextractor.helpers.SFUtils;
import com.quanoren.appextractor.model.ModelAppsList;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class FragmentSearchingAppsList extends DialogFragment {
    ImageView fsal_iv_back;
    RecyclerView fsal_rv_list;
    LinearLayoutManager manager;

    AdapterSearchAppListRV adapterSearchAppListRV;
    /**
     * Set in onCreateDialog and later used by onPause, onDismiss and the listeners, so those calls
     * depend on the dialog having been created first.
     */
    Context context;
    /**
     * Replaced in onCreateDialog by the list from the arguments, and the same instance is given to
     * the adapter, so click positions index into this list.
     */
    ArrayList<ModelAppsList> modelSearchAppsArrayList = new ArrayList<>();


    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when the dialog leaves the foreground, so it does not stay open over
        // the screen underneath.
        SFUtils.hideKeyboard(context);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_applist_layout, null);
        context = getActivity();

        // The fragment must be created with an arguments Bundle holding a serializable ArrayList
        // under "searchListApps"; without arguments getArguments() returns null and this line
        // throws.
        modelSearchAppsArrayList = (ArrayList<ModelAppsList>) getArguments().getSerializable("searchListApps");

        fsal_rv_list = view.findViewById(R.id.fsal_rv_list);
        manager = new LinearLayoutManager(getActivity());
        fsal_rv_list.setLayoutManager(manager);


        final AutoCompleteTextView searchText = view.findViewById(R.id.fsal_et_apps_list);
        // The watcher reads adapterSearchAppListRV when text changes, after this method has
        // assigned it further down.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Text was removed, for example deleting one letter of "cam" gives before=1 and
                // count=0, so the adapter's resetData runs before filtering with "ca"; typing
                // gives count >= before and filters directly.
                if (count < before) {
                    adapterSearchAppListRV.resetData();
                }
                adapterSearchAppListRV.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Waits 500 ms before asking for the keyboard, so the request is made after the dialog has
        // had time to appear.
        searchText.postDelayed(new Runnable() {
            @Override
            public void run() {
                SFUtils.showKeyboard(context, searchText);
            }
        }, 500);


        fsal_iv_back = view.findViewById(R.id.fsal_iv_back);
        fsal_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard tied to the search field before dismissing, then onDismiss
                // hides it again through the context.
                SFUtils.hideKeyboard(context, searchText);
                dismiss();
            }
        });

        /* adapter for showing the searched apps list */
        adapterSearchAppListRV = new AdapterSearchAppListRV(context,
                modelSearchAppsArrayList,
                new AdapterSearchAppListRV.RecyclerViewClickListener() {
                    @Override
                    public void onItemUninstallListener(View view, int position) {
                        // A negative position, such as -1 for a row no longer bound to an item,
                        // cannot index the list, so the else branch shows a toast instead.
                        if (position >= 0) {
                            // The app's own package is compared case-insensitively, and for it
                            // only an informational dialog is shown; no uninstall event is posted.
                            if (modelSearchAppsArrayList.get(position).getPackageName().equalsIgnoreCase("com.quanoren.appextractor")) {
                                // Both button callbacks are empty, so the dialog only closes with
                                // no further action.
                                SFCallbackDialogs.showDialog(context, "You can not uninstall this app from here!", "Ok", "", new SFCallbackDialogs.SFCallbackDialogsIFace() {
                                    @Override
                                    public void onPositiveButtonClicked() {

                                    }

                                    @Override
                                    public void onNegativeButtonClicked() {

                                    }
                                });
                            } else {
                                // The event carries the uninstall flag, the selected app model and
                                // its package name separately.
                                ModelEventApps modelEventApps = new ModelEventApps();
                                modelEventApps.setUninstallRequest(true);
                                modelEventApps.setModelAppsList(modelSearchAppsArrayList.get(position));
                                modelEventApps.setAppPackageName(modelSearchAppsArrayList.get(position).getPackageName());
                                EventBus.getDefault().post(modelEventApps);
                            }
                        } else {
                            SFUtils.showToast(context, "Unable to Perform Requested Action ");
                        }
                    }

                    @Override
                    public void onItemShareListener(View view, int position) {
                        if (position >= 0) {
                            ModelAppsList modelAppsList = modelSearchAppsArrayList.get(position);
                            ModelEventApps modelEventApps = new ModelEventApps();
                            modelEventApps.setModelAppsList(modelAppsList);
                            // Share sets both extractApp and shareApk, while the download handler
                            // below sets only extractApp; that flag pair is what separates the two
                            // requests.
                            modelEventApps.setExtractApp(true);
                            modelEventApps.setShareApk(true);
                            EventBus.getDefault().post(modelEventApps);
                        } else {
                            SFUtils.showToast(context, "Unable to Perform Requested Action ");
                        }
                    }

                    @Override
                    public void onItemDownloadListener(View view, int position) {
                        if (position >= 0) {
                            ModelAppsList modelAppsList = modelSearchAppsArrayList.get(position);
                            ModelEventApps modelEventApps = new ModelEventApps();
                            modelEventApps.setModelAppsList(modelAppsList);
                            modelEventApps.setExtractApp(true);
                            EventBus.getDefault().post(modelEventApps);
                        } else {
                            SFUtils.showToast(context, "Unable to Perform Requested Action ");
                        }
                    }
                });
        fsal_rv_list.setAdapter(adapterSearchAppListRV);

        // The dialog is built by hand from the app theme with no title, a white background and a
        // MATCH_PARENT layout in both directions, so it covers the whole screen.
        Dialog baseDialog = new Dialog(getActivity(), R.style.AppTheme);
        baseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the content do not cancel it; the back image is the visible way to close
        // it.
        baseDialog.setCanceledOnTouchOutside(false);
        baseDialog.setContentView(view);
        baseDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        baseDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        fsal_rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change of scroll state, including the start of a drag, hides the keyboard so
                // more of the list can be seen.
                SFUtils.hideKeyboard(context, searchText);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });


        return baseDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hides the keyboard before the dialog is torn down, whatever path led to the dismissal.
        SFUtils.hideKeyboard(context);
        super.onDismiss(dialog);
    }
}
