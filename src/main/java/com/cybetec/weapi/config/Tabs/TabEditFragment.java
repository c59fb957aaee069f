/*
 * Edits one tab of an app inside a dialog fragment and posts the result to the server. newInstance
 * packs the tab id, the new-tab flag, the menu, the tab type, a JSON array of app menus and a
 * target menu into the arguments, and onCreate reads them back. onCreateView then loads or creates
 * the Tab, shows the panel for its type and wires every button. Pickers run as other activities,
 * and their results come back through onActivityResult into static fields such as container,
 * singular, profil and the category lists. Save serializes the object for the tab type to JSON and
 * sends it through newTab, which closes the host activity once the server answers.
 */
package com.cybetec.weapi.config.Tabs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cybetec.client.Codes;
import com.cybetec.client.Cook;
import com.cybetec.client.ImageUrl;
import com.cybetec.client.NewClass.Profil;
import com.cybetec.client.Response;
import com.cybetec.client.ResultActivity;
import com.cybetec.client.main_view.Class.AppMenu;
import com.cybetec.client.main_view.Class.PostTab;
import com.cybetec.client.main_view.Class.Site;
import com.cybetec.client.main_view.Class.Tab;
import com.cybetec.client.manra.Connection;
import com.cybetec.client.manra.LoopjPost;
import com.cybetec.client.new_post.Conteiner.ConType;
import com.cybetec.client.new_post.Conteiner.Container;
import com.cybetec.client.new_post.Conteiner.SpinnerAdapter;
import com.cybetec.client.new_post.Conteiner.SpinnerItem;
import com.cybetec.client.new_post.NewPostActivity;
import com.cybetec.client.new_post.item_filter.ItemFilter;
import com.cybetec.client.permis.Permis;
import com.cybetec.weapi.R;
import com.cybetec.weapi.config.AppDetailActivity;

import cz.msebera.android.httpclient.Header;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Most state lives in static fields so the static helpers (showUser, addPost, setView and others)
 * can reach the views and data. A second editor open at the same time would share and overwrite
 * the same fields.
 */
public class TabEditFragment extends DialogFragment {
    public static final String TAG = "TabEditFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";
    private static final String ARG_PARAM6 = "param6";
    private static final String ARG_PARAM7 = "param7";
    /**
     * Id of the chosen app menu, kept as a string. It starts from the arguments, follows the
     * spinner and is sent as menu_id on save.
     */
    public static String tab_location = "";
    /**
     * Type from the arguments. It is only used to set the type of a new Tab; every later branch
     * reads data.getType() instead.
     */
    public static int tab_type = 0;
    /**
     * Spinner rows built from app_menus. The list is static and outlives the fragment, so
     * onCreateView clears it before refilling.
     */
    public static List<SpinnerItem> tabLocationList = new ArrayList<>();
    public static TextView selectted_category;
    public static Spinner tabLocationSpinner;
    public static Context context;
    /**
     * Website settings used by type 7 tabs. Save copies the URL from the child TabSiteFragment
     * into this object.
     */
    public static Site site = new Site();
    public static ItemFilter itemFilter;
    public static EditText title;
    public static ImageView image;
    public static TextView user_name;
    public static TextView post_title;
    public static ImageView user_icon;
    /**
     * Local path of the image picked in the gallery. Null means no new image, so save attaches
     * none and the preview falls back to the tab's server image.
     */
    public static String tabImage = null;
    /**
     * Container edited by tab types 1 to 4. onCreateView resets it to null, then either loads it
     * from the tab or leaves it for a picker to fill.
     */
    public static Container container;
    public static LinearLayout tab_container;
    public static LinearLayout menu_container;
    public static LinearLayout tab_edit_content;
    public static LinearLayout tab_edit_post;
    public static LinearLayout tab_edit_user;
    public static FrameLayout tab_edit_frame;
    /**
     * Profile chosen for a type 6 tab; replaced by showPerson when a user is picked.
     */
    public static Profil profil;
    /**
     * Post chosen for a type 5 tab. An id of 0 means no post has been chosen yet.
     */
    public static PostTab singular;
    /**
     * Ids of the chosen categories; kept index for index with selected_category_names.
     */
    public static ArrayList<Long> selected_category = new ArrayList<>();
    public static ArrayList<String> selected_category_names = new ArrayList<>();
    public static FragmentManager fragmentManager;
    /**
     * The tab being edited: a fresh Tab when isNew, otherwise the one TabsFragment returns for
     * linkId.
     */
    public static Tab data;
    /**
     * Id of the existing tab to load; only read when isNew is false.
     */
    public Long linkId;
    List<AppMenu> appmenus = new ArrayList<>();
    RadioButton date_desc;
    RadioButton date_asc;
    RadioButton popularity_desc;
    RadioButton popularity_asc;
    RadioButton alphabetic_desc;
    RadioButton alphabetic_asc;
    RadioButton random;
    RadioButton last_update;
    Button select_post;
    Button select_container;
    Button select_container_menu;
    Button select_user;
    Button select_category;
    CheckBox check_user;
    CheckBox check_admin;
    Button save;
    Button close;
    boolean isNew;
    /**
     * JSON array of AppMenu objects that fills the menu spinner.
     */
    String app_menus;
    /**
     * Menu id written as the only id of a type 3 container on save, so it must parse as a long.
     */
    String targetMenuId;
    String targetMenuName;
    private OnFragmentInteractionListener mListener;

    /**
     * Stores every value in the arguments Bundle, which the framework keeps across fragment
     * recreation. id goes through putLong and is unboxed, so a null id throws here.
     */
    public static TabEditFragment newInstance(String tab_location, int type, Long id, boolean isNew, String app_menus, String targetMenuId, String targetMenuName) {
        Log.d(TAG, "onCreateView: " + isNew + " " + type + " " + tab_location);
        TabEditFragment fragment = new TabEditFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM1, id);
        args.putBoolean(ARG_PARAM2, isNew);
        args.putString(ARG_PARAM3, tab_location);
        args.putInt(ARG_PARAM4, type);
        args.putString(ARG_PARAM5, app_menus);
        args.putString(ARG_PARAM6, targetMenuId);
        args.putString(ARG_PARAM7, targetMenuName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments nothing is read, so the static tab_location and tab_type keep whatever
        // an earlier editor left in them.
        if (getArguments() != null) {
            linkId = getArguments().getLong(ARG_PARAM1);
            isNew = getArguments().getBoolean(ARG_PARAM2);
            tab_location = getArguments().getString(ARG_PARAM3);
            tab_type = getArguments().getInt(ARG_PARAM4);
            app_menus = getArguments().getString(ARG_PARAM5);
            targetMenuId = getArguments().getString(ARG_PARAM6);
            targetMenuName = getArguments().getString(ARG_PARAM7);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup cont, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_edit, cont, false);
        // context and fragmentManager are saved in statics because the static helpers below need
        // them.
        context = getContext();
        fragmentManager = getFragmentManager();
        // Clears statics left by a previous editor, so its site, container or picked image cannot
        // leak into this tab.
        site = new Site();
        container = null;
        tabImage = null;
        // Keeps the soft keyboard hidden when the editor opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        select_post = view.findViewById(R.id.select_post);
        select_container = view.findViewById(R.id.select_container);
        select_container_menu = view.findViewById(R.id.select_container_menu);
        select_user = view.findViewById(R.id.select_user);
        select_category = view.findViewById(R.id.select_category);
        selectted_category = view.findViewById(R.id.selectted_category);
        check_user = view.findViewById(R.id.check_user);
        check_admin = view.findViewById(R.id.check_admin);
        date_desc = view.findViewById(R.id.date_desc);
        date_asc = view.findViewById(R.id.date_asc);
        popularity_desc = view.findViewById(R.id.popularity_desc);
        popularity_asc = view.findViewById(R.id.popularity_asc);
        alphabetic_desc = view.findViewById(R.id.alphabetic_desc);
        alphabetic_asc = view.findViewById(R.id.alphabetic_asc);
        random = view.findViewById(R.id.random);
        last_update = view.findViewById(R.id.last_update);
        user_icon = view.findViewById(R.id.user_icon);
        user_name = view.findViewById(R.id.user_name);
        post_title = view.findViewById(R.id.post_title);
        tab_edit_post = view.findViewById(R.id.tab_edit_post);
        tab_container = view.findViewById(R.id.tab_container);
        menu_container = view.findViewById(R.id.menu_container);
        tab_edit_user = view.findViewById(R.id.tab_edit_user);
        tab_edit_frame = view.findViewById(R.id.tab_edit_frame);
        tab_edit_content = view.findViewById(R.id.tab_edit_content);
        title = view.findViewById(R.id.title);
        image = view.findViewById(R.id.image);
        close = view.findViewById(R.id.close);
        save = view.findViewById(R.id.save);
        tabLocationSpinner = view.findViewById(R.id.link_type);
        save.setEnabled(true);
        Log.d(TAG, "onCreateView: " + isNew + " " + tab_type + " " + tab_location);
        // A new tab starts as an empty Tab carrying only its type. An existing tab is fetched from
        // TabsFragment and its title and image are shown at once; setView runs again at the end
        // for both cases.
        if (isNew) {
            data = new Tab();
            data.setType(tab_type);
        } else {
            data = TabsFragment.getTab(linkId);
            setView();
        }
        Log.d(TAG, "onCreateView: data.toString() " + data.toString());
        tabLocationList.clear();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonBuilder.create();
        // Each AppMenu becomes a spinner item labelled with its name, whose type string is its id.
        // For example, id 12 becomes "12", which is the form tab_location holds.
        appmenus = Arrays.asList(gson.fromJson(app_menus, AppMenu[].class));
        for (int i = 0; i < appmenus.size(); i++) {
            tabLocationList.add(new SpinnerItem(appmenus.get(i).getName(), "" + appmenus.get(i).getId()));
        }
        SpinnerAdapter appAdapter = new SpinnerAdapter(tabLocationList, context);
        tabLocationSpinner.setAdapter(appAdapter);
        // Preselects the row whose id string equals tab_location. With menu ids 3 and 8 and
        // tab_location "8", row 1 is selected; if nothing matches, the spinner keeps its default
        // row.
        for (int i = 0; i < tabLocationList.size(); i++) {
            if (tabLocationList.get(i).getType().equals(tab_location)) {
                tabLocationSpinner.setSelection(i);
            }
        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the whole host activity rather than only dismissing this dialog.
                getActivity().finish();
            }
        });
        tabLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps tab_location in step with the spinner, so save sends the menu shown on
                // screen.
                tab_location = tabLocationList.get(i).getType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        select_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result returns as NEW_POST_FROM_TAB_EDIT and goes to addPost. When singular
                // has id 0 (no post yet), is_new is 55; otherwise it is 66 and the current postId
                // is sent along.
                Intent intent = new Intent(context, NewPostActivity.class);
                intent.putExtra("where", 3);
                Log.d(TAG, "onCreate: " + singular.getId());
                if (singular.getId() == 0) {
                    intent.putExtra("is_new", 55);
                } else {
                    intent.putExtra("is_new", 66);
                    intent.putExtra("postId", singular.getId());
                }
                startActivityForResult(intent, Codes.NEW_POST_FROM_TAB_EDIT);
            }
        });
        select_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user chooser; the chosen user comes back as JSON and is handled by
                // showPerson.
                Intent intent = new Intent(context, ResultActivity.class);
                intent.putExtra("where", "user_select");
                intent.putExtra("bool_1", false);
                intent.putExtra("bool_2", true);
                intent.putExtra("bool_3", false);
                startActivityForResult(intent, Codes.USER_SELECT_FROM_TAB_EDIT);
            }
        });
        select_container_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type 4 container is configured in ResultActivity with type_string 31. The
                // first time, a view type is picked from the list and an empty subject is sent;
                // later, the current container is sent as JSON with its own view type. Either way,
                // the result replaces container in onActivityResult.
                if (data.getType() == 4) {
                    if (container == null) {
                        final ConType ct = new ConType(context);
                        final String[] types = {"big_conteiner_title_on",
                                "big_conteiner_title_off",
                                "small_conteiner_title_on",
                                "two_grid_title_on",
                                "two_grid_title_off",
                                "three_grid_title_off",
                                "four_grid_title_off"};
                        // Labels come from ConType.getName in the same order as types, so the
                        // tapped index which maps back to types[which].
                        String[] array = new String[types.length];
                        for (int i = 0; i < types.length; i++) {
                            array[i] = ct.getName(types[i]);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.container_type)
                                .setItems(array, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(context, ResultActivity.class);
                                        intent.putExtra("where", "new_conteiner");
                                        intent.putExtra("type_string", 31);
                                        intent.putExtra("type_string_2", types[which]);
                                        intent.putExtra("subject_1", "");
                                        startActivityForResult(intent, Codes.NEW_CONTAINER_FROM_FROM_NEW_TAB);
                                    }
                                });
                        builder.show();
                    } else {
                        Intent intent = new Intent(context, ResultActivity.class);
                        intent.putExtra("where", "new_conteiner");
                        intent.putExtra("type_string", 31);
                        intent.putExtra("type_string_2", container.getViewType());
                        intent.putExtra("subject_1", gson.toJson(container));
                        startActivityForResult(intent, Codes.NEW_CONTAINER_FROM_FROM_NEW_TAB);
                    }
                } else {
                    // For other types (the menu panel also shows for type 3), picking a view type
                    // builds the container locally with ct.getConfig(21, ...) and no further
                    // screen. Save for type 3 refuses to proceed until this has happened.
                    final ConType ct = new ConType(context);
                    final String[] types = {"big_conteiner_title_on",
                            "big_conteiner_title_off",
                            "small_conteiner_title_on",
                            "two_grid_title_on",
                            "two_grid_title_off",
                            "three_grid_title_off",
                            "four_grid_title_off"};
                    String[] array = new String[types.length];
                    for (int i = 0; i < types.length; i++) {
                        array[i] = ct.getName(types[i]);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.container_type)
                            .setItems(array, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    container = ct.getConfig(21, types[which]);
                                }
                            });
                    builder.show();
                }

            }

        });
        select_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For type 2, the first pick sends type_string 11 with an empty subject. Once a
                // container exists, it is sent as JSON with type_string 2 and its view type. The
                // result replaces container in onActivityResult.
                if (container == null) {
                    final ConType ct = new ConType(context);
                    final String[] types = {"big_conteiner_title_on",
                            "big_conteiner_title_off",
                            "small_conteiner_title_on",
                            "two_grid_title_on",
                            "two_grid_title_off",
                            "three_grid_title_off",
                            "four_grid_title_off"};
                    String[] array = new String[types.length];
                    for (int i = 0; i < types.length; i++) {
                        array[i] = ct.getName(types[i]);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.container_type)
                            .setItems(array, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(context, ResultActivity.class);
                                    intent.putExtra("where", "new_conteiner");
                                    intent.putExtra("type_string", 11);
                                    intent.putExtra("type_string_2", types[which]);
                                    intent.putExtra("subject_1", "");
                                    startActivityForResult(intent, Codes.NEW_CONTAINER_FROM_FROM_NEW_TAB);
                                }
                            });
                    builder.show();
                } else {
                    Intent intent = new Intent(context, ResultActivity.class);
                    intent.putExtra("where", "new_conteiner");
                    intent.putExtra("type_string", 2);
                    intent.putExtra("type_string_2", container.getViewType());
                    intent.putExtra("subject_1", gson.toJson(container));
                    startActivityForResult(intent, Codes.NEW_CONTAINER_FROM_FROM_NEW_TAB);
                }

            }
        });
        select_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen ids are sent to the category chooser as strings. Its answer comes
                // back through setSelectedCategory.
                ArrayList<String> categoryIds = new ArrayList<>();
                for (int i = 0; i < selected_category.size(); i++) {
                    categoryIds.add("" + selected_category.get(i).intValue());
                }
                Intent intent = new Intent(context, ResultActivity.class);
                intent.putExtra("where", "category_select");
                intent.putExtra("is_admin", true);
                intent.putExtra("app_id", AppDetailActivity.appId);
                intent.putExtra("string_array", categoryIds);
                startActivityForResult(intent, Codes.CATEGORY_SELECT_FROM_TAB);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the request from whichever object belongs to the tab type. A type outside
                // 1 to 7 sends an empty text.
                RequestParams requestParams = new RequestParams();
                String text = "";
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                Gson gson = gsonBuilder.create();
                // Type 1 copies the checkboxes, sort order, categories and item filter into the
                // container before serializing. The sort values are: date desc 0, date asc 1,
                // popularity desc 2, popularity asc 3, alphabetic desc 4, alphabetic asc 5, random
                // 6, last update 7. These match the values read back in onCreateView.
                if (data.getType() == 1) {
                    container.setAdmin(check_admin.isChecked());
                    container.setUser(check_user.isChecked());
                    // The checks run in order, so if several were checked the last one's value
                    // would stand. If none is checked, sortBy keeps its previous value.
                    if (date_desc.isChecked()) {
                        container.setSortBy(0);
                    }
                    if (date_asc.isChecked()) {
                        container.setSortBy(1);
                    }
                    if (popularity_desc.isChecked()) {
                        container.setSortBy(2);
                    }
                    if (popularity_asc.isChecked()) {
                        container.setSortBy(3);
                    }
                    if (alphabetic_desc.isChecked()) {
                        container.setSortBy(4);
                    }
                    if (alphabetic_asc.isChecked()) {
                        container.setSortBy(5);
                    }
                    if (random.isChecked()) {
                        container.setSortBy(6);
                    }
                    if (last_update.isChecked()) {
                        container.setSortBy(7);
                    }
                    container.setIds(selected_category);
                    container.setNames(selected_category_names);
                    container.setItemTypes(itemFilter.getSelectedItem());
                    container.setItemFilter(itemFilter.getSwitch());
                    text = gson.toJson(container);
                } else if (data.getType() == 7) {
                    // The URL is read from the static editUrl of the TabSiteFragment shown in
                    // tab_edit_frame for type 7.
                    site.setUrl(TabSiteFragment.editUrl.getText().toString());
                    text = gson.toJson(site);
                } else if (data.getType() == 5) {
                    // Types 5 and 6 send the picked post or profile as is. Types 2 and 4 send the
                    // container exactly as the picker returned it.
                    text = gson.toJson(singular);
                } else if (data.getType() == 6) {
                    text = gson.toJson(profil);
                } else if (data.getType() == 2) {
                    text = gson.toJson(container);
                } else if (data.getType() == 3) {
                    // A menu container is saved only once its view type has been picked
                    if (container == null) {
                        // Stops the save with a toast; nothing is sent and the save button stays
                        // enabled.
                        Toast.makeText(context, R.string.select_container_menu, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The type 3 container always points at exactly one menu: targetMenuId parsed
                    // as a long (a non-numeric value throws NumberFormatException) and
                    // targetMenuName.
                    List<Long> ids = new ArrayList<>();
                    ids.add(Long.parseLong(targetMenuId));
                    container.setIds(ids);
                    List<String> names = new ArrayList<>();
                    names.add(targetMenuName);
                    container.setNames(names);
                    text = gson.toJson(container);
                } else if (data.getType() == 4) {
                    text = gson.toJson(container);
                }
                // These fields are sent for every type. The name is trimmed, so "  News " is sent
                // as "News".
                requestParams.add("appId", "" + AppDetailActivity.appId);
                requestParams.add("name", title.getText().toString().trim());
                requestParams.add("type", "" + data.getType());
                requestParams.add("text", text);
                requestParams.add("menu_id", "" + tab_location);
                requestParams.add("edit", "true");
                // With no image picked, tabImage is null and FileInputStream throws
                // NullPointerException. That exception is caught, so the request goes out without
                // an image. A path whose file no longer exists is logged and skipped the same way.
                try {
                    InputStream is = new FileInputStream(tabImage);
                    requestParams.put("image", is, "image");
                } catch (FileNotFoundException e) {
                    Log.d(TAG, "UploadThumb: catch 1 " + e.toString());
                } catch (NullPointerException e) {
                    Log.d(TAG, "UploadThumb: catch 2 " + e.toString());
                }
                // The server receives tab_id 0 for a new tab and the existing id otherwise.
                if (isNew) {
                    requestParams.add("tab_id", "0");
                } else {
                    requestParams.add("tab_id", "" + data.getId());
                }

                // The path is kept until the tab is saved, so a retry after a failure sends the
                // image again.
                newTab(requestParams);
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Permis permis = new Permis(getActivity());
                if (permis.cameraAndFiles()) {
                    Intent intent = new Intent(context, ResultActivity.class);
                    intent.putExtra("where", "galery");
                    intent.putExtra("type_string", "select");
                    ArrayList<String> list = new ArrayList<>();
                    list.add("jpeg");
                    list.add("jpg");
                    list.add("png");
                    intent.putExtra("limit", 1);
                    intent.putExtra("string_array", list);
                    startActivityForResult(intent, Codes.SELECT_TAB_IMAGE_FROM_TAB_EDIT);
                }
            }
        });
        if (data.getType() == 1) {
            if (data.getContainer() != null) {
                container = data.getContainer();
            } else {
                container = new Container(51);
            }
            check_admin.setChecked(container.getAdmin());
            check_user.setChecked(container.getUser());
            if (container.getSortBy() == 0) {
                date_desc.setChecked(true);
            }
            if (container.getSortBy() == 1) {
                date_asc.setChecked(true);
            }
            if (container.getSortBy() == 2) {
                popularity_desc.setChecked(true);
            }
            if (container.getSortBy() == 3) {
                popularity_asc.setChecked(true);
            }
            if (container.getSortBy() == 5) {
                alphabetic_asc.setChecked(true);
            }
            if (container.getSortBy() == 4) {
                alphabetic_desc.setChecked(true);
            }
            if (container.getSortBy() == 6) {
                random.setChecked(true);
            }
            if (container.getSortBy() == 7) {
                last_update.setChecked(true);
            }
            selected_category.clear();
            selected_category.addAll(container.getIds());
            selected_category_names.clear();
            selected_category_names.addAll(container.getNames());
            showCategoris();
            tab_edit_content.setVisibility(View.VISIBLE);
            itemFilter = new ItemFilter(context, view, false);
            if (container != null) {
                itemFilter.setSelected(container.getItemTypes());
                itemFilter.setSwitch(container.getItemFilter());
            }

        } else if (data.getType() == 7) {
            if (data.getSite() != null) {
                site = data.getSite();
            } else {
                site = new Site();
            }
            tab_edit_frame.setVisibility(View.VISIBLE);
            Fragment fragment = TabSiteFragment.newInstance(site.getUrl());
            getChildFragmentManager().beginTransaction().replace(R.id.tab_edit_frame, fragment).commit();
        } else if (data.getType() == 5) {
            if (data.getSingular() != null) {
                singular = data.getSingular();
            } else {
                singular = new PostTab();
            }
            post_title.setText(singular.getTitle());
            tab_edit_post.setVisibility(View.VISIBLE);
        } else if (data.getType() == 6) {
            if (data.getProfil() != null) {
                profil = data.getProfil();
            } else {
                profil = new Profil();
            }
            tab_edit_user.setVisibility(View.VISIBLE);
            showUser();
        } else if (data.getType() == 2) {
            if (data.getContainer() != null) {
                container = data.getContainer();
            }
            tab_container.setVisibility(View.VISIBLE);
        } else if (data.getType() == 3) {
            if (data.getContainer() != null) {
                container = data.getContainer();
            }
            menu_container.setVisibility(View.VISIBLE);
        } else if (data.getType() == 4) {
            if (data.getContainer() != null) {
                container = data.getContainer();
            }
            menu_container.setVisibility(View.VISIBLE);
        }

        setView();

        return view;
    }

    /**
     * Shows the profile name and loads the avatar at the "middle" size through ImageUrl.getImage.
     * A placeholder shows while loading and an error avatar shows on failure. With no avatar,
     * user_icon keeps whatever it showed before.
     */
    public static void showUser() {
        user_name.setText(profil.getName());
        if (profil.getAvatar() != null) {
            Glide.with(context).load(ImageUrl.getImage(profil.getAvatar(), "middle"))
                    .centerCrop()
                    .placeholder(R.drawable.trans_16_16)
                    .error(R.drawable.error_avatar)
                    .centerCrop()
                    .crossFade()
                    .into(user_icon);
        }
    }

    /**
     * Called with the new-post result. The id must be numeric, and a failure to parse is caught by
     * onActivityResult. Id and title go into singular, so singular must already be set, as it is
     * for type 5 tabs.
     */
    public static void addPost(String _post_id, String _title) {
        Log.d(TAG, "addPost: _post_id" + _post_id);
        Log.d(TAG, "addPost: _title" + _title);
        singular.setId(Long.parseLong(_post_id));
        singular.setTitle(_title);
        post_title.setText(_title);
    }

    /**
     * Replaces profil with the user parsed from the chooser's JSON, then redraws the name and
     * avatar.
     */
    public static void showPerson(String _postOwner) {
        Log.d(TAG, "showPerson: " + _postOwner);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gsonBuilder.create();
        profil = gson.fromJson(_postOwner, Profil.class);
        showUser();
    }

    /**
     * Each name is put in front of the text built so far, so the order is reversed and the text
     * ends with ", ". For example, ["A", "B"] gives "B, A, ", and an empty list gives an empty
     * label.
     */
    public static void showCategoris() {
        String str = "";
        for (int i = 0; i < selected_category_names.size(); i++) {
            str = selected_category_names.get(i) + ", " + str;
        }
        selectted_category.setText(str);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Any exception from a handler is printed and
        // swallowed, so the editor stays open with whatever state the handler reached.
        if (resultCode == Activity.RESULT_OK) {
            try {
                Log.d(TAG, "onActivityResult: REQUEST_CODE " + requestCode);
                if (requestCode == Codes.SELECT_TAB_IMAGE_FROM_TAB_EDIT) {
                    selectImage(data.getStringExtra("subject_1"));
                }
                if (requestCode == Codes.CATEGORY_SELECT_FROM_TAB) {
                    setSelectedCategory(data.getStringArrayListExtra("string_array"), data.getStringArrayListExtra("string_array2"));
                }
                if (requestCode == Codes.USER_SELECT_FROM_TAB_EDIT) {
                    showPerson(data.getStringExtra("subject_1"));
                }
                if (requestCode == Codes.NEW_POST_FROM_TAB_EDIT) {
                    addPost(data.getStringExtra("post_id"), data.getStringExtra("subject_1"));
                }
                if (requestCode == Codes.NEW_CONTAINER_FROM_FROM_NEW_TAB) {
                    Log.d(TAG, "onActivityResult: " + data.getStringExtra("subject_1"));
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                    Gson gson = gsonBuilder.create();
                    // The container returned by the picker replaces the current one, whichever tab
                    // type opened the picker.
                    container = gson.fromJson(data.getStringExtra("subject_1"), Container.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces both category lists with the chooser's result. Ids that do not parse as long are
     * skipped, while names are added as given, so the two lists have equal length only when every
     * id parses.
     */
    public static void setSelectedCategory(ArrayList<String> _selected_category, ArrayList<String> names) {
        selected_category.clear();
        selected_category_names.clear();
        for (int i = 0; i < _selected_category.size(); i++) {
            Log.d(TAG, "setSelected_category: " + _selected_category.get(i));
        }
        for (int i = 0; i < _selected_category.size(); i++) {
            try {
                selected_category.add(Long.parseLong(_selected_category.get(i)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        selected_category_names.addAll(names);
        showCategoris();
    }

    /**
     * Posts the tab to the server. Save is disabled first so a second tap cannot send the same tab
     * twice while the request is running, and enabled again when the request fails.
     */
    public void newTab(final RequestParams requestParams) {
        // The button is disabled before the connection check. Every path that does not close the
        // activity turns it back on.
        save.setEnabled(false);
        LoopjPost loopjPost = Cook.onlyWeUser(TabsFragment.app_id);
        // When offline, no request is made and the else branch below runs.
        if (Connection.isConnected(context)) {
            loopjPost.post("https://api.tabs.example/api/newTab", requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG, response.toString());
                    try {
                        Log.i(TAG, "onSuccess url = https://api.tabs.example/api/newTab?" + requestParams.toString());
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                        Gson gson = gsonBuilder.create();
                        // Parsing the body into Response runs inside the try block, so a body Gson
                        // cannot map lands in the catch and shows the retry toast.
                        Response response1 = gson.fromJson(response.toString(), Response.class);
                        // On a parsed response, the picked image is cleared, the tab list is
                        // reloaded at its current position and the host activity closes. Any
                        // exception here shows the retry toast and keeps the editor open.
                        tabImage = null;
                        // Reloads the tab list at the position currently selected in
                        // TabsFragment's tab layout.
                        TabsFragment.refresh(TabsFragment.tabLayout.getSelectedTabPosition());
                        getActivity().finish();
                    } catch (Exception e) {
                        save.setEnabled(true);
                        Toast.makeText(context, TabEditFragment.this.getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }

                // The loopj handler calls this overload when the error body parses as JSON, and
                // the next one when it arrives as plain text. Both restore the button and show the
                // same toast.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    save.setEnabled(true);
                    Toast.makeText(context, TabEditFragment.this.getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    Log.i(TAG, "onFailure url = https://api.tabs.example/api/newTab?" + requestParams.toString());
                    Log.i(TAG, "onFailure " + throwable.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    save.setEnabled(true);
                    Toast.makeText(context, TabEditFragment.this.getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    Log.i(TAG, "onFailure url = https://api.tabs.example/api/newTab?" + requestParams.toString());
                    Log.i(TAG, "onFailure " + throwable.toString());
                }
            });
        } else {
            // Offline: the button comes back at once and a retry toast is shown.
            save.setEnabled(true);
            Toast.makeText(context, getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the gallery path and refreshes the preview, so the picked image shows before it is
     * uploaded on save.
     */
    public static void selectImage(String path) {
        Log.d(TAG, "selectImage: path " + path);
        tabImage = path;
        setView();
    }

    /**
     * The title is set only when data has a name. For the image, a picked local path wins, then
     * the tab's server image through ImageUrl.getMiddle, then the fixed fallback id 7L. Called
     * from onCreateView and selectImage, it needs data and the views to be set first.
     */
    public static void setView() {
        Log.d(TAG, "setView: ");
        if (data != null && data.getName() != null) {
            title.setText(data.getName());
        }
        if (tabImage != null) {
            Glide.with(context).load(tabImage).crossFade().into(image);
        } else {
            if (data.getImage() != null) {
                Glide.with(context).load(ImageUrl.getMiddle(data.getImage())).crossFade().into(image);
            } else {
                Glide.with(context).load(ImageUrl.getMiddle(7L)).crossFade().into(image);
            }
        }
    }

    /**
     * Forwards the uri to the host when it implements the listener interface.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host activity as the listener only when it implements
        // OnFragmentInteractionListener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so the fragment holds no reference to a detached activity.
        mListener = null;
    }

    /**
     * Implemented by the host activity to receive a uri from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
