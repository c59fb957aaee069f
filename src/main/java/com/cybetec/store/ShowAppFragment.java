/*
 * Shows one store app in detail and offers the matching launch or Play Store action. newInstance
 * stores the app as a JSON string in the fragment arguments; onCreate reads that string, and
 * onCreateView turns it back into a StoreApp with the same date pattern. It then fills name,
 * description and info, loads icon and cover with Glide, and sets up the buttons. Whether the
 * package is installed, and its installed versionCode, decide which buttons appear and what they
 * open.
 */
package com.cybetec.store;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cybetec.client.IntentCfg;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ShowAppFragment#newInstance} factory method to
 * create an instance of this fragment.
 */


public class ShowAppFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";

    private String mParam1;
    Context context;
    ImageView icon, cover;
    TextView name, info, description;
    PackageManager packageManager;
    Button button_1, button_2;
    StoreApp data;
    /**
     * Cached result of getPackageInfo; it stays null while the package cannot be found.
     */
    PackageInfo packageInfo = null;

    public ShowAppFragment() {
        // Required empty public constructor
    }


    /**
     * Storing JSON in the arguments bundle keeps the app across fragment re-creation and only
     * requires that StoreApp convert with Gson.
     */
    public static ShowAppFragment newInstance(StoreApp storeApp) {
        ShowAppFragment fragment = new ShowAppFragment();
        Gson gson;
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("M/d/yy hh:mm a");
        gson = builder.create();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, gson.toJson(storeApp));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam1 stays null and onCreateView has no app to show, so the
        // fragment must be built with newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_show_app, container, false);
        Gson gson;
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("M/d/yy hh:mm a");
        gson = builder.create();
        context = getContext();
        packageManager = context.getPackageManager();
        // The date pattern must match the one in newInstance so dates written there parse back.
        data = gson.fromJson(mParam1, StoreApp.class);
        icon = view.findViewById(R.id.icon);
        cover = view.findViewById(R.id.cover);
        name = view.findViewById(R.id.name);
        info = view.findViewById(R.id.info);
        description = view.findViewById(R.id.description);
        button_1 = view.findViewById(R.id.button_1);
        button_2 = view.findViewById(R.id.button_2);
        name.setText(data.getName());
        description.setText(data.getDescription());
        info.setText(data.getInfo());
        Glide.with(context)
                .load(data.getIcon())
                .error(R.drawable.error_app)
                .crossFade()
                .into(icon);
        Glide.with(context)
                .load(data.getCover())
                .error(R.drawable.error_app)
                .crossFade()
                .into(cover);
        setView();
        return view;
    }

    private void setView() {
        openLine();
    }

    /**
     * If the app is installed, button_1 opens it, and button_2 offers a Play Store update when
     * StoreApp reports a newer version than the installed versionCode. If it is not installed,
     * button_1 opens the Play Store listing instead.
     */
    private void openLine() {
        if (IntentCfg.appIsInstalled(context, data.getPackage())) {
            button_1.setVisibility(View.VISIBLE);
            button_1.setText(context.getString(R.string.open));
            button_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentCfg.openAppIsInstalled(context, data.getPackage());
                }
            });
            // getPackageInfo returns null when the package is not found, which skips the update
            // offer; the second call reuses the cached result.
            if (getPackageInfo() != null && data.isNewVersion(getPackageInfo().versionCode)) {
                button_2.setVisibility(View.VISIBLE);
                button_2.setText(context.getString(R.string.update_on_play_store));
                button_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IntentCfg.goPlayStore(context, data.getPackage());
                    }
                });
            }

        } else {
            button_1.setVisibility(View.VISIBLE);
            button_1.setText(context.getString(R.string.get_on_play_store));
            button_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentCfg.goPlayStore(context, data.getPackage());
                }
            });
        }

    }

    /**
     * Looks the package up once and caches it; on NameNotFoundException it prints the trace and
     * returns null, and a later call tries again because the cache stays null.
     */
    private PackageInfo getPackageInfo() {
        if (packageInfo == null) {
            try {
                // Flags 0 request only the basic fields, which include versionCode.
                packageInfo = packageManager.getPackageInfo(data.getPackage(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return packageInfo;
    }


}
