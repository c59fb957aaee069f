/*
 * Lets the user edit the nine color settings of the current app and save them back to the server.
 * When the view is created it fetches the stored AppColor and a list of preset themes, then shows
 * the colors as a two-column grid and the themes as a horizontal strip. Tapping a theme makes it
 * the current AppColor and rebuilds the grid. Tapping a color opens an RGB picker that writes the
 * new hex code into `list`. Save copies `list` back into `appColor`, serializes it to JSON and
 * posts it. `list` is the editable copy and `appColor` is the object that gets sent, and
 * `getAppColorString` keeps the two in step.
 */
package com.cybetec.weapi.config;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pavelsikun.vintagechroma.ChromaDialog;
import com.pavelsikun.vintagechroma.ChromaUtil;
import com.pavelsikun.vintagechroma.IndicatorMode;
import com.pavelsikun.vintagechroma.OnColorSelectedListener;
import com.pavelsikun.vintagechroma.colormode.ColorMode;
import com.cybetec.client.Cook;
import com.cybetec.client.manra.Connection;
import com.cybetec.client.manra.LoopjPost;
import com.cybetec.weapi.Class.AppColor;
import com.cybetec.weapi.Class.Colors;
import com.cybetec.weapi.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColorFragment extends Fragment {

    public static final String TAG = "ColorFragment";
    /**
     * Set in onCreateView and used later by the network callbacks and the picker, so it is null
     * before the view is created.
     */
    Context context;

    /**
     * Hosts the color picker dialog shown by setColor.
     */
    FragmentManager fragmentmanager;
    RecyclerView recyclerView;
    RecyclerView themesView;
    Button save;

    public static ColorFragment newInstance() {
        ColorFragment fragment = new ColorFragment();
        return fragment;
    }

    /**
     * The views are looked up before syncThemes and get run, because their callbacks bind adapters
     * to recyclerView and themesView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_color, container, false);
        context = getContext();
        fragmentmanager = getFragmentManager();
        // Passes this screen's help video address to the hosting activity.
        AppDetailActivity.setHelpUrl("https://www.youtube.com/watch?v=vWoirdcX__s");
        recyclerView = view.findViewById(R.id.color_list);
        themesView = view.findViewById(R.id.themes);
        save = view.findViewById(R.id.save);

        // `list` is a field, so it outlives a destroyed view; clearing it keeps old colors off the
        // grid until get() answers.
        list.clear();
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // appColor stays null until get() succeeds or a theme is tapped, and
                // getAppColorString would then only produce an empty string.
                if (appColor != null) {
                    save();
                }
            }
        });
        // With no themes loaded yet this starts getThemes, whose success handler calls syncThemes
        // again to draw them.
        syncThemes();

        get();
        return view;
    }

    /**
     * Holds one entry per editable setting, keyed by a string resource id. ColorAdapter shares
     * this same instance, so a code changed here shows on the next rebind.
     */
    List<Colors> list = new ArrayList<>();
    /**
     * Stays null until the server copy or a theme is loaded; it is the object serialized on save.
     */
    AppColor appColor = null;

    /**
     * An empty list means the themes have not been fetched yet.
     */
    List<AppColor> themes = new ArrayList<>();


    /**
     * Matches each entry in list by its name resource id and writes its code into the matching
     * AppColor setter, then serializes appColor with Gson. Because it changes appColor, it is also
     * called just to bring appColor up to date. An entry with an unknown id is skipped, and a null
     * appColor gives an empty string.
     */
    public String getAppColorString() {
        String json;
        if (appColor == null) {
            json = "";
        } else {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setDateFormat("M/d/yy hh:mm a");
            Gson gson = gsonBuilder.create();
            for (Colors c : list) {
                if (c.getName() == R.string.accent_color) {
                    appColor.setAccent(c.getCode());
                } else if (c.getName() == R.string.primary_color) {
                    appColor.setPrimaryColor(c.getCode());
                } else if (c.getName() == R.string.primary_dark_color) {
                    appColor.setPrimaryDark(c.getCode());
                } else if (c.getName() == R.string.title_color) {
                    appColor.setTitle(c.getCode());
                } else if (c.getName() == R.string.footer_background_color) {
                    appColor.setFooterBackground(c.getCode());
                } else if (c.getName() == R.string.footer_filter_color) {
                    appColor.setFooterFilter(c.getCode());
                } else if (c.getName() == R.string.clickable_text_color) {
                    appColor.setClickableText(c.getCode());
                } else if (c.getName() == R.string.button_background_color) {
                    appColor.setButtonBackground(c.getCode());
                } else if (c.getName() == R.string.button_text_color) {
                    appColor.setButtonText(c.getCode());
                }
            }
            json = gson.toJson(appColor);
        }
        return json;
    }

    /**
     * Rebuilds list from appColor in a fixed order, which is the grid order. getAppColorString
     * matches by id, not by position, so this order can change without breaking saves.
     */
    public void syncColor() {
        if (appColor != null) {
            list.clear();
            list.add(new Colors(R.string.primary_color, appColor.getPrimaryColor()));
            list.add(new Colors(R.string.primary_dark_color, appColor.getPrimaryDark()));
            list.add(new Colors(R.string.footer_background_color, appColor.getFooterBackground()));
            list.add(new Colors(R.string.footer_filter_color, appColor.getFooterFilter()));
            list.add(new Colors(R.string.button_background_color, appColor.getButtonBackground()));
            list.add(new Colors(R.string.button_text_color, appColor.getButtonText()));
            list.add(new Colors(R.string.accent_color, appColor.getAccent()));
            list.add(new Colors(R.string.title_color, appColor.getTitle()));
            list.add(new Colors(R.string.clickable_text_color, appColor.getClickableText()));

            setAdapter();
        }
    }


    /**
     * Works in two phases: first fetch the themes, then, once they are loaded, bind them to a
     * horizontal strip.
     */
    public void syncThemes() {
        if (themes.size() == 0) {
            Log.d(TAG, "syncThemes: 1");
            getThemes();
        } else {
            Log.d(TAG, "syncThemes: 2");
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            themesView.setLayoutManager(layoutManager);
            themesView.setAdapter(new ThemeAdapter(themes));
        }


    }

    /**
     * appColor becomes the theme object itself, so later edits written by getAppColorString land
     * in that element of themes.
     */
    public void setTheme(AppColor _appColor) {
        appColor = _appColor;
        syncColor();
    }

    /**
     * Requests the preset themes as a JSON array. A parse failure leaves themes empty; when
     * offline it only shows a toast.
     */
    public void getThemes() {
        LoopjPost loopjPost = Cook.onlyWeUser(AppDetailActivity.appId);
        if (Connection.isConnected(context)) {
            loopjPost.get("http://appbuilder.example/api/getAppThemes", new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, response.toString());

                    try {

                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                        Gson gson = gsonBuilder.create();
                        // Arrays.asList gives a fixed-size list, so themes cannot be added to or
                        // removed from later.
                        themes = Arrays.asList(gson.fromJson(response.toString(), AppColor[].class));
                        syncThemes();
                    } catch (Exception e) {

                    }

                }
            });
        } else {
            Toast.makeText(context, getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Loads the app's saved colors into appColor and redraws the grid, or shows a toast when
     * offline.
     */
    public void get() {

        LoopjPost loopjPost = Cook.onlyWeUser(AppDetailActivity.appId);

        if (Connection.isConnected(context)) {
            loopjPost.get("http://appbuilder.example/api/getAppColor", new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG, response.toString());

                    try {

                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                        Gson gson = gsonBuilder.create();
                        appColor = gson.fromJson(response.toString(), AppColor.class);
                        syncColor();
                    } catch (Exception e) {

                    }

                }
            });
        } else {
            Toast.makeText(context, getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }

    public void save() {

        // The same per-app client used by get and getThemes.
        LoopjPost loopjPost = Cook.onlyWeUser(AppDetailActivity.appId);

        RequestParams params = new RequestParams();
        // The JSON is built before the connectivity check, so appColor already holds the list
        // edits even if nothing is sent.
        params.add("app_color", getAppColorString());

        if (Connection.isConnected(context)) {
            loopjPost.post("http://appbuilder.example/api/setAppColor", params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG, response.toString());

                    try {
                        Toast.makeText(context, getString(R.string.saved), Toast.LENGTH_LONG).show();
                        // After a successful save, moves the hosting activity to the tab titled by
                        // R.string.tabs.
                        AppDetailActivity.select(context.getString(R.string.tabs));
                    } catch (Exception e) {

                    }

                }
            });
        } else {
            Toast.makeText(context, getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds a fresh layout manager and adapter on every call instead of notifying the old adapter
     * of changes.
     */
    public void setAdapter() {
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(new ColorAdapter(list, context));
    }

    /**
     * position indexes into list; the dialog is tagged with that color's label.
     */
    public void setColor(final int position) {
        // A code that does not parse starts the picker on gray; the adapter guards the same parse.
        int initialColor = Color.GRAY;
        try {
            initialColor = Color.parseColor(list.get(position).getCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        new ChromaDialog.Builder()
                .initialColor(initialColor)
                .colorMode(ColorMode.RGB)
                .indicatorMode(IndicatorMode.HEX)
                .onColorSelected(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(@ColorInt int color) {

                        // Formats the picked color int as hex text for both the row and the saved
                        // JSON.
                        String code = ChromaUtil.getFormattedColorString(color, false);
                        code.toUpperCase();
                        list.get(position).setCode(code);
                        Log.d(TAG, "onColorSelected: 1 " + code);
                        // Called only for its side effect of copying the new code into appColor;
                        // the JSON it returns is unused.
                        getAppColorString();
                        // Rebinds the grid so the row shows the new code and swatch.
                        setAdapter();
                    }
                }).create()

                .

                        show(fragmentmanager, context.

                                getString(list.get(position).

                                        getName()));

    }

    /**
     * Shows each preset theme as a swatch of its primary color; tapping one applies it through
     * setTheme.
     */
    private class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {

        List<AppColor> list = new ArrayList<>();


        public ThemeAdapter(List<AppColor> _list) {
            list = _list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_theme_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final AppColor data = list.get(position);
            try {
                // A theme whose primary color does not parse keeps the layout's default
                // background.
                holder.image.setBackgroundColor(Color.parseColor(data.getPrimaryColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }


            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTheme(data);

                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView image;

            public ViewHolder(View view) {
                super(view);
                mView = view;

                image = view.findViewById(R.id.color_image);


            }
        }
    }


    /**
     * Binds each Colors entry to a row showing its label, hex code and swatch; tapping a row opens
     * the picker for that index.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

        List<Colors> list = new ArrayList<>();
        Context context;

        public ColorAdapter(List<Colors> _list, Context _context) {
            list = _list;
            context = _context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_app_color_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            Colors data = list.get(position);
            holder.name.setText(context.getString(data.getName()));
            holder.code.setText(data.getCode());
            try {
                // A code that does not parse still shows its text but leaves the swatch unchanged.
                holder.image.setBackgroundColor(Color.parseColor(data.getCode()));
            } catch (Exception e) {
                e.printStackTrace();
            }


            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setColor(position);

                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView name;
            public final TextView code;
            public final ImageView image;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                name = view.findViewById(R.id.color_name);
                code = view.findViewById(R.id.color_code);
                image = view.findViewById(R.id.color_image);

            }
        }
    }
}
