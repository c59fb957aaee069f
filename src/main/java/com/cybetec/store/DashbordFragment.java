package com.cybetec.store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The store dashboard: one AppsLine per config, in order. It is the rows' StoreHelper: a tapped
 * app opens ShowAppFragment, "more" opens that row alone with its full list, in the same container.
 */
public class DashbordFragment extends Fragment implements StoreHelper {
    /**
     * The configs travel as a JSON string in the arguments bundle, as ShowAppFragment's StoreApp does.
     */
    private static final String ARG_PARAM1 = "param1";

    private List<AppsLineConfig> configs = new ArrayList<>();

    public DashbordFragment() {
        // Required empty public constructor
    }

    public static DashbordFragment newInstance(List<AppsLineConfig> configs) {
        DashbordFragment fragment = new DashbordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, new Gson().toJson(configs));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            configs = new Gson().fromJson(getArguments().getString(ARG_PARAM1),
                    new TypeToken<List<AppsLineConfig>>() {
                    }.getType());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashbord, container, false);
        LinearLayout lines = view.findViewById(R.id.dashbord_lines);
        for (AppsLineConfig config : configs) {
            AppsLine line = new AppsLine(getContext());
            line.setStoreHelper(this);
            // The list that "more" opens is already the full one.
            line.more.setVisibility(config.isEndless() ? View.GONE : View.VISIBLE);
            line.getApps().setNestedScrollingEnabled(false);
            lines.addView(line);
            line.setConfig(config);
        }
        return view;
    }

    @Override
    public void showApp(StoreApp storeApp) {
        open(ShowAppFragment.newInstance(storeApp));
    }

    @Override
    public void clickMore(AppsLineConfig config) {
        List<AppsLineConfig> list = new ArrayList<>();
        list.add(new Gson().fromJson(new Gson().toJson(config), AppsLineConfig.class).setEndless());
        open(newInstance(list));
    }

    /**
     * Shows the fragment in this fragment's container; Back returns here.
     */
    private void open(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(getId(), fragment).addToBackStack(null).commit();
    }
}
