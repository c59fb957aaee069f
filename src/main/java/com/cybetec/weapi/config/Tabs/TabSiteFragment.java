package com.cybetec.weapi.config.Tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cybetec.weapi.R;

/**
 * The URL field of a site tab (type 7) inside TabEditFragment, which reads it through editUrl.
 */
public class TabSiteFragment extends Fragment {
    private static final String ARG_URL = "url";
    public static EditText editUrl;

    public static TabSiteFragment newInstance(String url) {
        TabSiteFragment fragment = new TabSiteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_site, container, false);
        editUrl = view.findViewById(R.id.site_url);
        if (getArguments() != null) {
            editUrl.setText(getArguments().getString(ARG_URL));
        }
        return view;
    }
}
