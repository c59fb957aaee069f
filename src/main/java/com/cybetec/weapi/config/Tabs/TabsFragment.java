/*
 * Lets the user manage an app's menus and the tabs inside each menu. Menus fetched from the server
 * become TabLayout tabs, and the selected menu's tabs appear in a list the user can reorder by
 * dragging. Views, context, the menu list appmenus, the tab list list and the cached rights
 * appRight are all static, so the static network and dialog helpers and the nested adapter can
 * reach them, and onCreateView must run first to fill them. Data flows from refreshMenus to synch,
 * which builds the TabLayout; a tab selection then calls refresh, which calls getTabs, which calls
 * modsUpdateForSira to renumber list, rebuild the adapter and post the order back. Adding or
 * editing a tab opens DialogActivity, while making a tab main, moving it or deleting it goes
 * straight to the server and then reloads the current menu.
 */
package com.cybetec.weapi.config.Tabs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnenor.view.MySwipeRefreshLayout;
import com.cybetec.client.Cfg;
import com.cybetec.client.Codes;
import com.cybetec.client.Cook;
import com.cybetec.client.ImageUrl;
import com.cybetec.client.NewClass.AppRight;
import com.cybetec.client.Response;
import com.cybetec.client.main_view.Class.AppMenu;
import com.cybetec.client.main_view.Class.PostTab;
import com.cybetec.client.main_view.Class.Site;
import com.cybetec.client.main_view.Class.Tab;
import com.cybetec.client.manra.Connection;
import com.cybetec.client.manra.LoopjPost;
import com.cybetec.client.new_post.Conteiner.Container;
import com.cybetec.client.new_post.Conteiner.SpinnerItem;
import com.cybetec.cybetec.Position;
import com.cybetec.client.we_store.StoreCfg;
import com.cybetec.weapi.DialogActivity;
import com.cybetec.weapi.R;
import com.cybetec.weapi.config.AppDetailActivity;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Because nearly every field is static, creating a second instance overwrites the first one's
 * views and context. Every static helper then acts on whichever view was created last.
 */
public class TabsFragment extends Fragment {
    /**
     * Base address for every request; each call appends an endpoint name such as getTabs, newTab
     * or tabSetPositions.
     */
    private static final String ROOT_URL = "https://appbuilder.example/api/";

    private MySwipeRefreshLayout mRefreshLayout;
    public static TabLayout tabLayout;
    public static String TAG = "TabsFragment";
    public static Context context;
    public static Activity activity;

    /**
     * Cleared in synch each time the TabLayout is rebuilt; nothing in this class adds to it.
     */
    public static List<SpinnerItem> tabs = new ArrayList<SpinnerItem>();
    public static Button addnewTab, addNewMenu, openApp, newPost;
    public static FloatingActionButton delete;
    public static FragmentManager fragmentManager;
    /**
     * Copied from AppDetailActivity.appId in onCreateView and passed to Cook for every client, so
     * a request made before onCreateView would use whatever id an earlier view left here.
     */
    public static Long app_id;
    /**
     * Cached rights from getAppRight; null means not loaded yet. Both add buttons treat null as
     * "start a fetch and wait for another tap", and set it back to null after each use, so the
     * next tap works from a fresh response.
     */
    public static AppRight appRight = null;
    /**
     * Tabs of the selected menu in display order. Index i gets position i + 1 in
     * modsUpdateForSira, and the adapter reads rows from this list by the same index.
     */
    public static List<Tab> list = new ArrayList<>();
    /**
     * Menus in TabLayout order: TabLayout position p shows appmenus.get(p). refresh, the add-tab
     * dialog and the menu delete button all rely on that match.
     */
    public static List<AppMenu> appmenus = new ArrayList<>();

    public static DragListView mDragListView;
    /**
     * Pairs of (index as Long, tab name) handed to the drag adapter; the first value doubles as
     * the row's stable id.
     */
    private static ArrayList<Pair<Long, String>> mItemArray;
    public TabsFragment() {
        // Required empty public constructor
    }

    public static TabsFragment newInstance() {
        return new TabsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_app_post_item_list, container, false);
        // The static context and activity are used by every static helper, so each new view
        // replaces them.
        context = getContext();
        activity = getActivity();
        app_id = AppDetailActivity.appId;
        // Each view starts with an empty tab list and no cached rights, because static fields keep
        // the values left by earlier instances.
        list = new ArrayList<>();
        list.clear();
        appRight = null;
        AppDetailActivity.setHelpUrl(context.getString(R.string.tabs));

        fragmentManager = getFragmentManager();
        tabLayout = view.findViewById(R.id.link_tabs);
        addnewTab = view.findViewById(R.id.add_new_tab);
        addNewMenu = view.findViewById(R.id.add_new_menu);
        openApp = view.findViewById(R.id.go_app);
        newPost = view.findViewById(R.id.new_post);
        delete = view.findViewById(R.id.delete);

        mRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mDragListView = view.findViewById(R.id.drag_list_view);
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);

        // Stays hidden until refresh finds that the selected menu is not a system menu.
        delete.setVisibility(View.GONE);

        openApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cfg.startClientActivity(activity, context, Codes.START_CLIENT_ACTIVITY_FROM_APP_MENU, AppDetailActivity.app);
            }
        });
        newPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Cfg.startClientActivityWithNewPost(activity, context, Codes.START_CLIENT_ACTIVITY_FROM_APP_MENU, AppDetailActivity.app);
            }
        });
        addNewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A first tap with no cached rights only starts the fetch. The dialog opens on a
                // later tap, once the response has filled appRight.
                if (appRight == null) {
                    getAppRight();
                } else if (appRight.getNowMenu() > 0) {
                    // The rights are cleared as soon as they are used, so the next add checks the
                    // count again from the server.
                    appRight = null;
                    final EditText editText = new EditText(context);
                    editText.setHint(R.string.new_menu_name_hint);
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle(R.string.new_menu_title)
                            .setMessage(R.string.new_menu_message)
                            .setView(editText)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    RequestParams params = new RequestParams();
                                    // The name is trimmed but not checked, so an empty name is
                                    // still posted.
                                    params.add("name", editText.getText().toString().trim());
                                    addNewMenu(params);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //Cancel
                                }
                            });
                    builder.show();
                } else {
                    // The rights allow no more menus, so the user is sent to the store screen for
                    // menus instead.
                    Cfg.startWeStoreActivity(activity, context, AppDetailActivity.appId,
                            StoreCfg.WHERE_APP, StoreCfg.MENU, Codes.START_WE_STORE_ACTIVITY_FROM_TABS);
                }
            }
        });

        mDragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                // Pull-to-refresh is turned off during a drag so the vertical drag gesture is not
                // taken as a refresh.
                mRefreshLayout.setEnabled(false);
            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                mRefreshLayout.setEnabled(true);
                // A drop back in the same place changes nothing and sends nothing.
                if (fromPosition != toPosition) {
                    // Moves the Tab to match the drop, e.g. list [A, B, C] dragged from 0 to 2:
                    // removing A gives [B, C], and adding at 2 gives [B, C, A].
                    Tab movedTab = list.get(fromPosition);
                    list.remove(fromPosition);
                    list.add(toPosition, movedTab);
                    // Renumbers, so [B, C, A] becomes B=1, C=2, A=3, rebuilds the adapter so its
                    // rows match list again, and posts the new order to tabSetPositions.
                    modsUpdateForSira();
                }
            }
        });

        mRefreshLayout.setScrollingView(mDragListView.getRecyclerView());
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorAccent));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the shown menu's tabs and hides the spinner after 2000 ms.
                refresh(tabLayout.getSelectedTabPosition());
                // The timer does not wait for the getTabs response, so a slow request can finish
                // after the spinner is gone.
                mRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });

        addnewTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same rights gate as the add-menu button, but it checks the remaining tab
                // count.
                if (appRight == null) {
                    getAppRight();
                } else if (appRight.getNowTab() > 0) {
                    appRight = null;
                    // The picked index maps to a tab type code: 0→1, 1→5, 2→2, 3→3, 4→4, 5→7. For
                    // example, picking the sixth entry, site, calls showDialog with type 7.
                    String[] linkTypes = {context.getString(R.string.time_line),
                            context.getString(R.string.a_page_tab),
                            context.getString(R.string.time_line_container),
                            context.getString(R.string.menu_container),
                            context.getString(R.string.rss_container),
                            context.getString(R.string.site)};
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle(R.string.tab_type)
                            .setItems(linkTypes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The new tab goes into the menu shown in the TabLayout. A
                                    // menu must be selected, because getSelectedTabPosition gives
                                    // -1 when none is, and appmenus.get(-1) throws.
                                    Long menu_id = appmenus.get(tabLayout.getSelectedTabPosition()).getId();
                                    if (which == 0) {
                                        // Time Line
                                        showDialog(menu_id, 1, 0L, true);
                                    } else if (which == 1) {
                                        // A Page Tab
                                        showDialog(menu_id, 5, 0L, true);

                                    } else if (which == 2) {
                                        // Time Line Container
                                        showDialog(menu_id, 2, 0L, true);
                                    } else if (which == 3) {
                                        // Menu Container
                                        showDialog(menu_id, 3, 0L, true);
                                    } else if (which == 4) {
                                        // Rss Container
                                        showDialog(menu_id, 4, 0L, true);
                                    } else if (which == 5) {//site
                                        showDialog(menu_id, 7, 0L, true);
                                    }
                                }
                            });
                    builder.show();
                } else {
                    // The rights allow no more tabs, so the user is sent to the store screen for
                    // tabs.
                    Cfg.startWeStoreActivity(activity, context, AppDetailActivity.appId,
                            StoreCfg.WHERE_APP, StoreCfg.TAB, Codes.START_WE_STORE_ACTIVITY_FROM_TABS);
                }
            }
        });

        // With list just emptied, this shows an empty list and, when online, also posts an empty
        // positions array.
        modsUpdateForSira();
        // The menu response arrives after onCreateView returns, so the tab listener added below is
        // already registered when synch adds and selects tabs, and that selection leads to
        // refresh.
        refreshMenus();
        // refreshMenus also resets appRight and calls getAppRight, so two rights requests go out,
        // and the later response decides appRight.
        getAppRight();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each switch of menu reloads that menu's tabs and sets up the delete button for
                // it.
                refresh(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return view;
    }

    /**
     * Fetches the app's rights into appRight. It returns at once and the value is only set later
     * in the response callback, so a caller cannot read appRight right after calling it. Parse
     * errors are swallowed and leave appRight unchanged, which is null after the usual reset.
     */
    public static void getAppRight() {
        LoopjPost client = Cook.app(app_id);
        if (Connection.isConnected(context)) {
            String url = ROOT_URL + "getAppRight";
            client.get(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, response.toString());
                    try {
                        // Every Gson builder in this class uses this same date pattern for reading
                        // and writing Date fields.
                        Gson gson = new GsonBuilder()
                                .setDateFormat("M/d/yy hh:mm a")
                                .create();
                        appRight = gson.fromJson(response.toString(), AppRight.class);
                    } catch (Exception ex) {
                    }
                }

                // Both failure variants only log, so appRight stays as it was and the add buttons
                // keep asking for it.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i(TAG, "refreshMenus onFailure url = " + url);
                    Log.i(TAG, "refreshMenus onFailure " + throwable.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.i(TAG, "refreshMenus onFailure url = " + url);
                    Log.i(TAG, "refreshMenus onFailure " + throwable.toString());
                }
            });
        } else {
            // Offline, nothing is fetched and the user is asked to try again.
            Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the per-tab actions for the tapped row. The item index picks the action, so reordering
     * the items array also means reordering the branches below.
     */
    public static void showMenuDialog(final Tab data) {
        final CharSequence[] items = {context.getString(R.string.main_tab),
                context.getString(R.string.edit),
                context.getString(R.string.move_other),
                context.getString(R.string.delete)};
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.tab_edit)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 0 is main tab, 1 is edit, 2 is move to another menu, 3 is delete.
                        if (which == 0) {
                            setMainTab(data);
                        } else if (which == 1) {
                            // Edit reuses the tab's own menu, type and id with isNew false.
                            showDialog(data.getMenuId(), data.getType(), data.getId(), false);
                        } else if (which == 2) {
                            moveTab(data);
                        } else if (which == 3) {
                            delete(data);
                        }
                    }
                });
        builder.show();
    }

    /**
     * Posts the tab id to setMainTab and, on success, reloads the selected menu. Failures are only
     * logged, and offline it shows a toast.
     */
    public static void setMainTab(Tab data) {
        RequestParams params = new RequestParams();
        params.put("tab_id", data.getId());
        LoopjPost client = Cook.app(app_id);
        if (Connection.isConnected(context)) {
            String url = ROOT_URL + "setMainTab";
            client.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG, response.toString());
                    // Reloads whatever menu is selected when the response arrives, which may not
                    // be the tab's own menu if the user switched in the meantime.
                    refresh(tabLayout.getSelectedTabPosition());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i(TAG, "onFailure url = " + url + "?" + params.toString());
                    Log.i(TAG, "onFailure " + throwable.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.i(TAG, "onFailure url = " + url + "?" + params.toString());
                    Log.i(TAG, "onFailure " + throwable.toString());
                }
            });
        } else {
            Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for confirmation. On yes it removes the tab's image, if it has one, and then asks the
     * server to delete the tab.
     */
    public static void delete(final Tab data) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(context.getString(R.string.delete_title));
        alertDialog.setMessage(context.getString(R.string.delete_message));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.delete_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // An image id of null or 0 means the tab has no image, so
                        // ImageUrl.deleteImage is not called.
                        if (data.getImage() != null && data.getImage() != 0) {
                            ImageUrl.deleteImage(context, data.getImage());
                        }
                        RequestParams params = new RequestParams();
                        // tab_id is added as text here, while setMainTab uses put with the raw
                        // value.
                        params.add("tab_id", "" + data.getId());
                        deleteTab(params);
                        alertDialog.dismiss();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.delete_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Posts the new menu's name to newAppMenu. On success refreshMenus rebuilds the TabLayout and
     * selects the first menu, not the new one.
     */
    public static void addNewMenu(RequestParams params) {
        LoopjPost client = Cook.app(app_id);
        if (Connection.isConnected(context)) {
            String url = ROOT_URL + "newAppMenu";
            client.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG, response.toString());
                    try {

                        // Any exception from the rebuild is swallowed, so a failed refresh leaves
                        // the old tabs on screen.
                        refreshMenus();
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i(TAG, "onFailure url = " + url + "?" + params.toString());
                    Log.i(TAG, "onFailure " + throwable.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.i(TAG, "onFailure url = " + url + "?" + params.toString());
                    Log.i(TAG, "onFailure " + throwable.toString());
                }
            });
        } else {
            Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the tab id to deleteTab, using a client from Cook.onlyWeUser rather than Cook.app. On
     * success it reloads the selected menu and fetches rights again.
     */
    public static void deleteTab(RequestParams params) {
        LoopjPost client = Cook.onlyWeUser(app_id);
        if (Connection.isConnected(context)) {
            String url = ROOT_URL + "deleteTab";
            client.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG, response.toString());
                    try {
                        Gson gson = new GsonBuilder()
                                .setDateFormat("M/d/yy hh:mm a")
                                .create();
                        Response _response = gson.fromJson(response.toString(), Response.class);
                        // The parsed Response is not checked, so any JSON object reply is handled
                        // as a successful delete.
                        refresh(tabLayout.getSelectedTabPosition());
                        appRight = null;
                        getAppRight();
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i(TAG, "onFailure url = " + url + "?" + params.toString());
                    Log.i(TAG, "onFailure " + throwable.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.i(TAG, "onFailure url = " + url + "?" + params.toString());
                    Log.i(TAG, "onFailure " + throwable.toString());
                }
            });
        } else {
            Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lets the user pick another menu, then posts the whole tab to newTab again with the same
     * tab_id and the new menu_id. A move is therefore a save of the same tab under a different
     * menu.
     */
    public static void moveTab(final Tab data) {
        // The tab's current menu is left out, so when the app has only one menu the picker has no
        // entries.
        List<AppMenu> newlist = new ArrayList<>();
        for (int i = 0; i < appmenus.size(); i++) {
            if (!data.getMenuId().equals(appmenus.get(i).getId())) {
                newlist.add(appmenus.get(i));
            }
        }
        String[] items = new String[newlist.size()];
        for (int i = 0; i < newlist.size(); i++) {
            items[i] = newlist.get(i).getName();
        }
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.change_move_menu)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String text = "";
                        Gson gson = new GsonBuilder()
                                .setDateFormat("M/d/yy hh:mm a")
                                .create();
                        // The text payload depends on the type: 1 sends the container, 7 the site,
                        // 5 and 6 the singular post tab, each replaced by an empty object when
                        // null. Any other type sends an empty string.
                        if (data.getType() == 1) {
                            text = gson.toJson((data.getContainer() != null ? data.getContainer() : new Container()));
                        } else if (data.getType() == 7) {
                            text = gson.toJson((data.getSite() != null ? data.getSite() : new Site()));
                        } else if (data.getType() == 5) {
                            text = gson.toJson((data.getSingular() != null ? data.getSingular() : new PostTab()));
                        } else if (data.getType() == 6) {
                            text = gson.toJson((data.getSingular() != null ? data.getSingular() : new PostTab()));
                        }
                        // which indexes newlist, the filtered list, not appmenus.
                        Long tab_loc = newlist.get(which).getId();
                        RequestParams params = new RequestParams();
                        params.add("appId", "" + AppDetailActivity.appId);
                        params.add("tab_id", "" + data.getId());
                        params.add("name", data.getName());
                        params.add("text", text);
                        params.add("type", "" + data.getType());
                        params.add("menu_id", "" + tab_loc);
                        // If getImage() returns null, string concatenation sends the text "null".
                        params.add("image", "" + data.getImage());
                        params.add("edit", "" + "false");
                        moveTab(params);

                    }
                });
        builder.show();
    }

    /**
     * Posts to newTab and, on success, reloads the selected menu. Unlike the other senders, it
     * shows nothing when offline and logs nothing on failure.
     */
    public static void moveTab(RequestParams params) {
        LoopjPost client = Cook.onlyWeUser(app_id);
        if (Connection.isConnected(context)) {
            String url = ROOT_URL + "newTab";
            client.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG, response.toString());
                    try {
                        Log.i(TAG, "onSuccess url = " + url + "?" + params.toString());
                        Gson gson = new GsonBuilder()
                                .setDateFormat("M/d/yy hh:mm a")
                                .create();
                        Response _response = gson.fromJson(response.toString(), Response.class);
                        refresh(tabLayout.getSelectedTabPosition());

                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);

                }
            });
        }
    }

    /**
     * Handles type 3 only, the menu container. The user first picks a menu from all menus except
     * tab_location, and that menu's id and name are passed on as subject_4 and subject_5.
     */
    public static void newMenuContainer(final Long tab_location, final int type, final Long id, final boolean isNew) {
        List<AppMenu> newlist = new ArrayList<>();
        for (int i = 0; i < appmenus.size(); i++) {
            // Leaves out the menu the container is being placed in, so it cannot be given its own
            // menu.
            if (!tab_location.equals(appmenus.get(i).getId())) {
                newlist.add(appmenus.get(i));
            }
        }
        String[] items = new String[newlist.size()];
        for (int i = 0; i < newlist.size(); i++) {
            items[i] = newlist.get(i).getName();
        }
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.menu_change)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Gson gson = new GsonBuilder()
                                .setDateFormat("M/d/yy hh:mm a")
                                .create();
                        // The extras match those in showDialog, plus subject_4 and subject_5 for
                        // the picked menu.
                        Intent intent = new Intent(context, DialogActivity.class);
                        intent.putExtra("where", "link_edit");
                        intent.putExtra("subject_1", "" + String.valueOf(tab_location));
                        intent.putExtra("subject_2", type);
                        intent.putExtra("subject_3", gson.toJson(appmenus));
                        intent.putExtra("subject_4", "" + newlist.get(which).getId());
                        intent.putExtra("subject_5", "" + newlist.get(which).getName());
                        intent.putExtra("data_id_int", id);
                        intent.putExtra("bool1", isNew);
                        // Started from the activity with request code TAB_EDIT_FROM_TABS, the same
                        // code onActivityResult checks for.
                        activity.startActivityForResult(intent, Codes.TAB_EDIT_FROM_TABS);
                    }
                });
        builder.show();
    }

    /**
     * Opens DialogActivity in link_edit mode to create a tab (isNew true, id 0) or edit one (isNew
     * false, the tab's id) of the given type in menu tab_location.
     */
    public static void showDialog(Long tab_location, int type, Long id, boolean isNew) {
        // Menu containers first ask for the target menu
        if (type == 3) {
            newMenuContainer(tab_location, type, id, isNew);
        } else {
            Gson gson = new GsonBuilder()
                    .setDateFormat("M/d/yy hh:mm a")
                    .create();
            Intent intent = new Intent(context, DialogActivity.class);
            intent.putExtra("where", "link_edit");
            // The menu id is sent as a string, and the type as an int.
            intent.putExtra("subject_1", "" + tab_location);
            intent.putExtra("subject_2", type);
            // The whole menu list goes along as JSON, including system-menu names already replaced
            // with local strings by synch.
            intent.putExtra("subject_3", gson.toJson(appmenus));
            intent.putExtra("data_id_int", id);
            intent.putExtra("bool1", isNew);
            activity.startActivityForResult(intent, Codes.TAB_EDIT_FROM_TABS);
        }
    }

    /**
     * Any result resets and fetches rights again. Only TAB_EDIT_FROM_TABS also reloads the
     * selected menu.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs for every request code, not only this class's own.
        appRight = null;
        getAppRight();
        // Needs a selected menu; see the -1 rule in refresh.
        if (requestCode == Codes.TAB_EDIT_FROM_TABS) {
            refresh(tabLayout.getSelectedTabPosition());
        }
    }

    /**
     * Linear search of the current menu's tabs by server id; id must not be null, since equals is
     * called on it.
     */
    public static Tab getTab(Long id) {
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).getId())) {
                return list.get(i);
            }
        }
        // Returns a new empty Tab instead of null when nothing matches, so a null check cannot
        // detect a missing tab.
        return new Tab();
    }

    /**
     * position indexes appmenus and must be valid: -1 or a value past the end throws before any
     * request is sent.
     */
    public static void refresh(final int position) {
        // System menus cannot be deleted from here, so their delete button is hidden.
        if (appmenus.get(position).getSystem()) {
            delete.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.VISIBLE);
            // A new click handler is attached on each refresh and replaces the previous one.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setTitle(context.getString(R.string.delete_title));
                    alertDialog.setMessage(context.getString(R.string.delete_message));

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.delete_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    RequestParams params = new RequestParams();
                                    // position was captured when refresh ran. If appmenus is
                                    // replaced before the click, the id is read from the new list
                                    // at that same index.
                                    params.add("menu_id", "" + appmenus.get(position).getId());
                                    deleteMenu(params);
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.delete_no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            });
        }
        // The tabs are requested for every menu, system or not.
        RequestParams params = new RequestParams();
        params.add("menu_id", "" + appmenus.get(position).getId());
        getTabs(params);
    }

    /**
     * Posts menu_id to deleteMenu. On success refreshMenus rebuilds the menu tabs and selects the
     * first one. Offline nothing happens, and failures that carry a JSON body are left to the
     * default handler.
     */
    public static void deleteMenu(RequestParams params) {
        LoopjPost client = Cook.app(app_id);
        String url = ROOT_URL + "deleteMenu";
        Log.i(TAG, "onSuccess url = " + url + "?" + params.toString());
        if (Connection.isConnected(context)) {
            client.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, response.toString());
                    // The deleted menu disappears here, and the selection returns to the first
                    // menu.
                    refreshMenus();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }
    }

    /**
     * Loads the tabs for one menu. The server answers with an array of AppMenu, each carrying its
     * tabs.
     */
    public static void getTabs(RequestParams params) {
        LoopjPost client = Cook.app(app_id);
        String url = ROOT_URL + "getTabs";
        Log.i(TAG, "getTabs url = " + url + "?" + params.toString());
        if (Connection.isConnected(context)) {
            client.get(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, response.toString());
                    try {
                        Log.i(TAG, "getTabs onSuccess url = " + url + "?" + params.toString());
                        Gson gson = new GsonBuilder()
                                .setDateFormat("M/d/yy hh:mm a")
                                .create();
                        List<AppMenu> _appmenus = new ArrayList<>();
                        // Arrays.asList gives a fixed-size view, which is only read here.
                        _appmenus = Arrays.asList(gson.fromJson(response.toString(), AppMenu[].class));
                        // Only a reply with exactly one menu replaces list. With zero or several
                        // menus, list keeps its old contents.
                        if (_appmenus.size() == 1) {
                            list.clear();
                            list.addAll(_appmenus.get(0).getTabs());
                        }
                        // Runs whatever the reply held, so every load renumbers, redraws and posts
                        // positions back, even when list did not change.
                        modsUpdateForSira();
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i(TAG, "getTabs onFailure url = " + url + "?" + params.toString());
                    Log.i(TAG, "getTabs onFailure " + throwable.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.i(TAG, "getTabs onFailure url = " + url + "?" + params.toString());
                    Log.i(TAG, "getTabs onFailure " + throwable.toString());
                }
            });
        } else {
            Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reloads the menu list from getAppMenu, replaces appmenus in place and rebuilds the TabLayout
     * with the first menu selected. It also resets and fetches rights again first.
     */
    public static void refreshMenus() {
        appRight = null;
        getAppRight();
        LoopjPost client = Cook.app(app_id);
        String url = ROOT_URL + "getAppMenu";
        Log.i(TAG, "refreshMenus url = " + url);
        if (Connection.isConnected(context)) {
            client.get(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, response.toString());
                    try {
                        Log.i(TAG, "refreshMenus onSuccess url = " + url);
                        Log.i(TAG, "refreshMenus onSuccess response = " + response.toString());
                        Gson gson = new GsonBuilder()
                                .setDateFormat("M/d/yy hh:mm a")
                                .create();
                        List<AppMenu> _appmenus = new ArrayList<>();
                        // A reply that is not an AppMenu array throws here, and the catch leaves
                        // appmenus and the TabLayout unchanged.
                        _appmenus = Arrays.asList(gson.fromJson(response.toString(), AppMenu[].class));
                        appmenus.clear();
                        appmenus.addAll(_appmenus);
                        // Returns to the first menu, whatever was selected before.
                        synch(0);
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i(TAG, "refreshMenus onFailure url = " + url);
                    Log.i(TAG, "refreshMenus onFailure " + throwable.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.i(TAG, "refreshMenus onFailure url = " + url);
                    Log.i(TAG, "refreshMenus onFailure " + throwable.toString());
                }
            });
        } else {
            Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the TabLayout from appmenus and selects tabPosition.
     */
    public static void synch(int tabPosition) {

        // Removing every tab first keeps TabLayout positions equal to appmenus indexes.
        tabLayout.removeAllTabs();
        tabs.clear();
        for (int i = 0; i < appmenus.size(); i++) {
            if (appmenus.get(i).getSystem()) {

                // System menus arrive with the keys header_tab and right_tab as names. These are
                // swapped for local strings inside appmenus itself, so later readers see the local
                // name, and a second synch finds no key left to swap.
                if (appmenus.get(i).getName().equals("header_tab")) {
                    appmenus.get(i).setName(context.getString(R.string.header_tab));
                } else if (appmenus.get(i).getName().equals("right_tab")) {
                    appmenus.get(i).setName(context.getString(R.string.right_tab));
                }
            }
            // The label is name plus tab count, e.g. a menu named Home with 3 tabs shows "Home
            // (3)".
            tabLayout.addTab(tabLayout.newTab().setText(appmenus.get(i).getName() + " (" + Integer.toString(appmenus.get(i).getTabCount()) + ")"));
        }
        // With no menus the add-tab button is hidden, since adding a tab needs a selected menu.
        if (tabLayout.getTabCount() == 0) {
            addnewTab.setVisibility(View.GONE);
            Toast.makeText(context, context.getString(R.string.link_tab_zero), Toast.LENGTH_LONG).show();
        } else {
            addnewTab.setVisibility(View.VISIBLE);
        }
        // getTabAt returns null for an out-of-range position, e.g. synch(0) with no menus; the
        // resulting exception is caught and printed.
        try {
            tabLayout.getTabAt(tabPosition).select();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes list order the source of truth. It runs after every load and every drag, so each one
     * also writes positions back to the server.
     */
    public static void modsUpdateForSira() {
        for (int i = 0; i < list.size(); i++) {
            // Positions are 1-based, e.g. three tabs get 1, 2 and 3 in list order.
            list.get(i).setPosition((i + 1));
        }
        setupListRecyclerView();
        sirala();
    }

    /**
     * Sends one (id, position) pair per tab as a JSON array in the positions parameter; an empty
     * list sends an empty array.
     */
    public static void sirala() {
        List<Position> positions = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Position is a class from the cybetec package that holds the tab id and its 1-based
            // position.
            positions.add(new Position(list.get(i).getId(), list.get(i).getPosition()));
        }
        Gson gson = new GsonBuilder().setDateFormat("M/d/yy hh:mm a")
                .create();
        RequestParams params = new RequestParams();
        params.add("positions", gson.toJson(positions));
        // Sent after setupListRecyclerView, so the screen already shows the new order before the
        // server answers.
        savePosition(params);
    }

    /**
     * Posts the order to tabSetPositions. Success and failure only log; nothing on screen changes
     * either way.
     */
    public static void savePosition(RequestParams params) {
        LoopjPost client = Cook.app(app_id);
        if (Connection.isConnected(context)) {
            String url = ROOT_URL + "tabSetPositions";
            client.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG, response.toString());
                    try {
                        Log.i(TAG, "onSuccess url = " + url + "?" + params.toString());
                        Gson gson = new GsonBuilder()
                                .setDateFormat("M/d/yy hh:mm a")
                                .create();
                        // Parsed but not used.
                        Response _response = gson.fromJson(response.toString(), Response.class);

                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i(TAG, "onFailure url = " + url + "?" + params.toString());
                    Log.i(TAG, "onFailure " + throwable.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.i(TAG, "onFailure url = " + url + "?" + params.toString());
                    Log.i(TAG, "onFailure " + throwable.toString());
                }
            });
        } else {
            Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a new layout manager and adapter on every call instead of updating the old ones.
     */
    public static void setupListRecyclerView() {
        mItemArray = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Item ids are list indexes at build time, so after a reorder the same tab can get a
            // different id.
            mItemArray.add(new Pair<>(Long.valueOf(i), list.get(i).getName()));
        }
        mDragListView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the static list itself, not a copy. R.id.drag is the grab handle, and
        // false means dragging starts from the handle without a long press.
        TabsFragment.ItemAdapter listAdapter = new TabsFragment.ItemAdapter(context, list, mItemArray, R.layout.fragment_app_post_item, R.id.drag, false);
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setCustomDragItem(new TabsFragment.MyDragItem(context, R.layout.drag_item));
    }

    /**
     * Drag adapter whose item list holds (index, name) pairs for the library, while rows are drawn
     * from a parallel Tab list at the same position. The two lists must stay in the same order.
     */
    public static class ItemAdapter extends DragItemAdapter<Pair<Long, String>, TabsFragment.ItemAdapter.ViewHolder> {
        /**
         * Static, so each constructor sets them for all instances, and the most recent adapter's
         * layout and handle ids apply to every one.
         */
        private static int mGrabHandleId;
        private static int mLayoutId;
        /**
         * The same list object passed in by setupListRecyclerView, so changes to the fragment's
         * list show here.
         */
        public List<Tab> list = new ArrayList<>();
        Context context;
        public ItemAdapter(Context _context, List<Tab> _list, ArrayList<Pair<Long, String>> arrayList, int layoutId, int grabHandleId, boolean dragOnLongPress) {
            super(dragOnLongPress);
            TabsFragment.ItemAdapter.mLayoutId = layoutId;
            TabsFragment.ItemAdapter.mGrabHandleId = grabHandleId;
            // Stable ids let the RecyclerView track rows by getItemId while they move.
            setHasStableIds(true);
            context = _context;
            list = _list;
            setItemList(arrayList);
        }

        @Override
        public TabsFragment.ItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            return new TabsFragment.ItemAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final TabsFragment.ItemAdapter.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Reads the Tab at the same position as the pair being bound. If the two lists fell
            // out of order, the row would show another tab's data.
            final Tab data = list.get(position);
            holder.title.setText(data.getName());

            String type = "";
            // Types 7, 1, 5 and 6 get a label; other types, including 2, 3 and 4 from the add
            // dialog, show an empty string.
            if (data.getType() == 7) {
                type = context.getString(R.string.site);
            } else if (data.getType() == 1) {
                type = context.getString(R.string.time_line);
            } else if (data.getType() == 5) {
                type = context.getString(R.string.a_page_tab);
            }else if (data.getType() == 6) {
                type = context.getString(R.string.a_person_tab);
            }
            holder.url.setText(type);

            // The small size of the image, centre-cropped and blurred at radius 25, fills the
            // background view behind the row.
            Glide.with(context)
                    .load(ImageUrl.getImage(data.getImage(), "small")).centerCrop()
                    .bitmapTransform(new BlurTransformation(context, 25))
                    .into(holder.back);

            // The large size of the same image id, faded in, fills the foreground image.
            Glide.with(context)
                    .load(ImageUrl.getImage(data.getImage(), "large"))
                    .crossFade()
                    .into(holder.image);
            // Tapping a row opens the tab actions dialog for that row's Tab.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenuDialog(data);
                }
            });
        }

        @Override
        public long getItemId(int position) {
            // Returns the index stored when the adapter was built, not the tab's server id.
            return mItemList.get(position).first;
        }

        /**
         * Row view holder that the drag library can grab by the handle view.
         */
        public class ViewHolder extends DragItemAdapter<Pair<Long, String>, TabsFragment.ItemAdapter.ViewHolder>.ViewHolder {
            public final View mView;
            public final TextView title;
            public final TextView url;
            public final ImageView image;
            public final ImageView back;

            public ViewHolder(final View view) {
                // Passes the static grab handle id, so touching that view starts a drag.
                super(view, mGrabHandleId);
                mView = view;
                title = view.findViewById(R.id.title);
                url = view.findViewById(R.id.url);
                image = view.findViewById(R.id.imageView);
                back = view.findViewById(R.id.back);
            }

            @Override
            public void onItemClicked(View view) {
            }

            @Override
            public boolean onItemLongClicked(View view) {
                // Returning true consumes the long press, so it triggers no other action.
                return true;
            }
        }
    }

    /**
     * Floating copy of a row that follows the finger during a drag.
     */
    private static class MyDragItem extends DragItem {

        public MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            // Gives the floating copy the clientColorPrimary background while it is being dragged.
            dragView.setBackgroundColor(dragView.getResources().getColor(R.color.clientColorPrimary));
        }
    }
}
