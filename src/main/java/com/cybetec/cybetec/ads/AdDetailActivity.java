/*
 * Loads one record by id from a server, lets the user edit it across four tab pages, and posts it
 * back. onCreate reads the id extras and shows the first page; getAd then fetches JSON, which Gson
 * parses into the static ad, and the visible page is redrawn. Each page's refresh copies ad into
 * its views and its set copies views back into ad; saveAd runs every set before posting the whole
 * object and replacing ad with the reply. Picker screens report back through onActivityResult,
 * which uploads an image, stores a url or posts a key list. The activity, its fragments and the
 * record are held in static fields that onCreate fills and onDestroy clears.
 */
package com.cybetec.cybetec.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.global.ad.Ad;
import com.global.ad.test.AdTest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnenor.view.text.MoneyConfig;
import com.telnenor.view.text.MoneyText;
import com.pavelsikun.vintagechroma.ChromaDialog;
import com.pavelsikun.vintagechroma.ChromaUtil;
import com.pavelsikun.vintagechroma.IndicatorMode;
import com.pavelsikun.vintagechroma.OnColorSelectedListener;
import com.pavelsikun.vintagechroma.colormode.ColorMode;
import com.cybetec.client.Codes;
import com.cybetec.client.Cook;
import com.cybetec.client.ImageUrl;
import com.cybetec.client.Response;
import com.cybetec.client.ResultActivity;
import com.cybetec.client.manra.Connection;
import com.cybetec.client.manra.LoopjPost;
import com.cybetec.cybetec.R;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdDetailActivity extends AppCompatActivity {
    public static String TAG = "AdDetailActivity";
    /**
     * Static so the static helpers and nested fragments can build intents, show toasts, load
     * images and read strings; set in onCreate to the current instance.
     */
    public static Context context;
    /**
     * Pickers are started through this activity rather than the fragments, so each result lands in
     * this class's onActivityResult.
     */
    public static Activity activity;
    /**
     * Key of the intent extra that holds the record id, and also the name of the id parameter in
     * every request posted here.
     */
    public static String AD_ID = "ad_id";
    public static String AD_TYPE = "ad_type";
    /**
     * Read only to check that a non-zero user id was passed; its value is not sent anywhere in
     * this class.
     */
    public static String USER_ID = "user_id";
    /**
     * The one record every page edits: null until getAd's reply is parsed, then replaced whole by
     * each later server reply, so a page must read it again after a save rather than keep a
     * reference.
     */
    public static Ad ad;
    /**
     * All four pages are created anew in each onCreate; getAd may swap ad3 for a fresh instance
     * once data arrives.
     */
    private static Ad1Fragment ad1;
    private static Ad2Fragment ad2;
    private static Ad3Fragment ad3;
    private static Ad4Fragment ad4;
    private static TabLayout tabLayout;
    private static FragmentManager fragmentmanager;
    /**
     * -1 stands for no page chosen yet; tabSelect and the static refresh overwrite it each time
     * they run.
     */
    private static int last_select_position = -1;
    /**
     * Sent as the decimal string ad_id+"" in every request, and as owner_id when an image is
     * uploaded.
     */
    Long ad_id;
    Long user_id;
    Button save;
    /**
     * Selectors for color targets, passed from the page 2 buttons through clickListener to
     * changeColor and setColor; the twelve values 0 to 11 are distinct, so one comparison picks
     * one field.
     */
    public static int TITLE_1 = 0;
    public static int TEXT_1 = 1;
    public static int TITLE_2 = 2;
    public static int TEXT_2 = 3;
    public static int TITLE_3 = 4;
    public static int TEXT_3 = 5;
    public static int TITLE_4 = 6;
    public static int TEXT_4 = 7;

    public static int BUTTON_TEXT = 8;
    public static int BUTTON = 9;
    public static int BACKGROUND = 10;
    /**
     * ALL_TEXT recolors every title and text plus the button text in one step, leaving the button
     * fill and the background as they are.
     */
    public static int ALL_TEXT = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_detail);
        // Becomes false when either id is missing; both must be non-zero to go on.
        boolean suc = true;
        context = this;
        activity = this;
        fragmentmanager = getSupportFragmentManager();
        last_select_position = -1;
        ad1 = Ad1Fragment.newInstance();
        ad2 = Ad2Fragment.newInstance();
        ad3 = Ad3Fragment.newInstance();
        ad4 = Ad4Fragment.newInstance();

        // getLongExtra returns the default 0 when the extra is absent, so a missing id and an id
        // of 0 both end the screen.
        ad_id = getIntent().getLongExtra(AD_ID, 0);
        if (ad_id==0 )suc=false;

        user_id = getIntent().getLongExtra(USER_ID, 0);
        if (user_id==0)suc=false;
        // finish does not stop onCreate, so the return keeps the toolbar, tabs and request from
        // being set up for a closing screen.
        if (!suc){
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tabLayout = findViewById(R.id.tabs);
        save = findViewById(R.id.save);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before getAd's reply arrives there is nothing to save, so a tap does nothing.
                if (ad==null)return;
                saveAd();
            }
        });
        // The order of these four tabs gives positions 0 to 3, which tabSelect maps to ad1 through
        // ad4.
        tabLayout.addTab(tabLayout.newTab().setText(context.getString(R.string.ad_1)));
        tabLayout.addTab(tabLayout.newTab().setText(context.getString(R.string.ad_2)));
        tabLayout.addTab(tabLayout.newTab().setText(context.getString(R.string.ad_3)));
        tabLayout.addTab(tabLayout.newTab().setText(context.getString(R.string.ad_4)));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting and reselecting both store the position and run the same fragment
                // replace; unselecting needs nothing, because the next selection swaps the frame.
                last_select_position = tab.getPosition();
                tabSelect(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                last_select_position = tab.getPosition();
                tabSelect(tab.getPosition());

            }
        });
        // Shows page 1 before data exists; its refresh finds ad null and leaves the fields empty
        // until getAd's reply triggers another refresh.
        tabSelect(0);
        // Runs last so the tabs and fragments exist before the asynchronous reply calls refresh.
        getAd();
    }
    /**
     * Maps positions 0 to 3 to the four pages and swaps the chosen one into the frame; any other
     * position, such as the initial -1, leaves the frame unchanged. commit is asynchronous, so the
     * page's onCreateView and its refresh run later on the main thread. Exceptions are printed
     * rather than thrown, so a failed swap only leaves the old page visible.
     */
    public static void tabSelect(int position) {
        try {
            last_select_position = position;
            Fragment selectFrag = null;
            if (position == 0) {
                selectFrag = ad1;
            } else if (position == 1) {
                selectFrag = ad2;
            } else if (position == 2) {
                selectFrag = ad3;
            } else if (position == 3) {
                selectFrag = ad4;
            }
            if (selectFrag != null) {
                fragmentmanager.beginTransaction()
                        .replace(R.id.ad_detail_frame, selectFrag).commit();
            }

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the statics keeps a later instance from editing the previous record or calling
        // pages whose views are gone; onCreate sets the position back to -1 in any case.
        super.onDestroy();
        ad = null;
        last_select_position = 0;
        ad1 = null;
        ad2 = null;
        ad3 = null;
        ad4 = null;
    }
    /**
     * Adapter backed by two parallel lists: addFrag appends to both, so index i gives the fragment
     * and its title; an index past the end makes ArrayList throw IndexOutOfBoundsException.
     */
    public static class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
    /**
     * First page: the title, three gender check boxes and the country and language pickers, with
     * their current counts shown as text.
     */
    public static class Ad1Fragment extends Fragment {
        EditText title;
        CheckBox g_man, g_woman,g_unknow;
        Button select_country, select_language;
        TextView country_info, language_info;
        public Ad1Fragment() {
        }
        public static Ad1Fragment newInstance() {
            return new Ad1Fragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_ad_1_detail, container,
                    false);
            country_info = view.findViewById(R.id.country_info);
            language_info = view.findViewById(R.id.language_info);
            select_country = view.findViewById(R.id.select_country);
            select_language = view.findViewById(R.id.select_language);
            title = view.findViewById(R.id.title);
            g_man = view.findViewById(R.id.g_man);
            g_woman = view.findViewById(R.id.g_woman);
            g_unknow = view.findViewById(R.id.g_unknow);

            select_country.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens with the record's current country keys preselected;
                    // subject_1 0 asks for countries and 1 for languages, and the request code
                    // tells onActivityResult which list came back.
                    if (ad==null)return;
                    ArrayList<String>selected=new ArrayList<>();
                    for (int i=0;i<ad.getCountries().size(); i++){
                        selected.add(ad.getCountries().get(i).getKey());
                    }
                    Intent intent = new Intent(context, ResultActivity.class);
                    intent.putExtra("where", "local_select");
                    intent.putExtra("subject_1", 0);
                    intent.putExtra("string_array", selected);
                    activity.startActivityForResult(intent, Codes.LOCAL_SELECT_CON_DETAIL_AD);

                }
            });
            select_language.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ad==null)return;
                    ArrayList<String>selected=new ArrayList<>();
                    for (int i=0;i<ad.getLanguages().size(); i++){
                        selected.add(ad.getLanguages().get(i).getKey());
                    }
                    Intent intent = new Intent(context, ResultActivity.class);
                    intent.putExtra("where", "local_select");
                    intent.putExtra("subject_1", 1);
                    intent.putExtra("string_array", selected);
                    activity.startActivityForResult(intent, Codes.LOCAL_SELECT_LAN_DETAIL_AD);
                }
            });
            // Runs at the end of view creation so a page opened after the data arrived shows it at
            // once.
            refresh();
            return view;
        }

        /**
         * The counts are written only below fixed limits: 12 countries gives the
         * selected_countries text with 12, while 248 or more leaves whatever text the view already
         * holds. The languages list is read inside the countries null check, so it must be
         * non-null whenever the country list is.
         */
        public void refresh(){
            if (ad!=null){
                if (ad.getCountries()!=null){
                    if (ad.getCountries().size()<248 ) country_info.setText(getString(R.string.selected_countries, ad.getCountries().size()));
                    if (ad.getLanguages().size()<187 )    language_info.setText(getString(R.string.selected_languages, ad.getLanguages().size()));
                }
                title.setText(ad.getTitle());
                g_man.setChecked(ad.getgMan());
                g_woman.setChecked(ad.getgWoman());
                g_unknow.setChecked(ad.getgUnknow());
            }
        }
        /**
         * Needs both ad and this page's views; if either is missing the resulting
         * NullPointerException is caught by saveAd's try around this call. The title is trimmed
         * before it is stored.
         */
        public void set(){
            ad.setTitle(title.getText().toString().trim());
            ad.setgMan(g_man.isChecked());
            ad.setgWoman(g_woman.isChecked());
            ad.setgUnknow(g_unknow.isChecked());
        }
    }
    /**
     * Posts the prepared multipart params to the image host. On success the reply is parsed into
     * Response, and getData becomes the icon id when type is "icon"; any other type sets the
     * background image id. saveAd then sends the record with the new id. Failures are only logged,
     * and with no connection nothing is sent and the user sees no message.
     */
    public void uploadThump(RequestParams params, final String type) {
        final String UPLOAD_URL = "https://images.adhost.example/newImage";
        LoopjPost client = Cook.onlyWeUser();
        if (Connection.isConnected(context)) {
            client.post(UPLOAD_URL, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        Log.d(TAG, "onSuccess: " + response.toString());
                        Log.d(TAG, "onSuccess: statusCode " + statusCode);
                    } catch (Exception e) {

                    }

                    GsonBuilder builder = new GsonBuilder();
                    // Every Gson in this class uses this same date pattern, so dates are read and
                    // written in one format.
                    builder.setDateFormat("M/d/yy hh:mm a");

                    Gson gson = builder.create();
                    Response res = gson.fromJson(response.toString(), Response.class);
                   // The reply's data is written straight into the current ad, so this needs getAd
                   // to have loaded it first.
                   if (type.equals("icon")) ad.getAdContent().setIcon(res.getData());
                   else ad.getAdContent().getContent().getBackground().setImageId(res.getData());
                    saveAd();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    try {
                        Log.d(TAG, "onFailure: 1 " + errorResponse.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    try {
                        Log.d(TAG, "onFailure: 2 ");
                        System.out.println(responseString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * title carries the upload kind, "icon" or "background", both as a form field and as
     * uploadThump's type. A null path makes new File throw NullPointerException, which is caught
     * and only logged; a path that cannot be opened shows try_again.
     */
    public void uploadImage(String path, String title) {
        RequestParams params = new RequestParams();
        try {
            // Set File to upload image as well
            // Sent as a file part, which loopj opens and closes itself when it sends the request.
            params.put("file", new File(path), null, "file");
            // Add Post Params
            params.add("owner_id", ad_id+"");
            // Together with owner_id these fields tie the uploaded file to this record.
            params.add("owner_type", "cybetec_ad");
            params.add("title", title);
            params.add("type", "image");
            // Upload it
            uploadThump(params, title);
            Log.d(TAG, "UploadThumb: try");
        } catch (FileNotFoundException e) {
            Log.d(TAG, "UploadThumb: catch 1 " + e.toString());
            Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            Log.d(TAG, "UploadThumb: catch 2 " + e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Wrapped so an error in the superclass handling does not stop the result from being
            // processed below.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Log.d(TAG, "onActivityResult: " + requestCode);
            // Only RESULT_OK results are handled; a cancelled picker leaves the record untouched.
            // The request codes are tested one by one, each with its own branch.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == Codes.AD_ICON_FROM_DETAIL_AD) {
                   // subject_1 carries the chosen file's path; the second argument decides which
                   // field the upload's returned id fills.
                   uploadImage(data.getStringExtra("subject_1"), "icon");
                }
                if (requestCode == Codes.AD_BACKGOUND_FROM_DETAIL_AD) {
                    uploadImage(data.getStringExtra("subject_1"), "background");
                }
                if (requestCode==Codes.GET_URL_FROM_DETAIL_AD){
                    // The url is stored in the record and then saved at once, since the url is not
                    // kept in any page view.
                    ad.getAdContent().setUrl(data.getStringExtra("subject_1"));
                    saveAd();
                }
                if (requestCode==Codes.LOCAL_SELECT_LAN_DETAIL_AD){
                    Log.d(TAG, "onActivityResult: " + data.getStringArrayListExtra("string_array"));
                    // Type 1 marks languages and 0 countries, the same values Ad1Fragment sends as
                    // subject_1.
                    saveAdLocal(data.getStringArrayListExtra("string_array"), 1);
                }
                if (requestCode==Codes.LOCAL_SELECT_CON_DETAIL_AD){
                    Log.d(TAG, "onActivityResult: " + data.getStringArrayListExtra("string_array"));
                    saveAdLocal(data.getStringArrayListExtra("string_array"), 0);
                }

            }

        } catch (Exception e) {
            // A null data intent or a null ad ends up here and is only logged.
            Log.d(TAG, "onActivityResult: " + e.toString());
            e.printStackTrace();
        }

    }
    /**
     * Posts the chosen keys as a JSON array in "extra" with the list type: keys "de" and "fr" with
     * type 0 send extra ["de","fr"] and type 0. The reply is parsed as the full record, replaces
     * ad and redraws the visible page; parse errors are swallowed and leave the old record.
     * Nothing is sent while offline.
     */
    public void saveAdLocal(ArrayList<String> selected_key, int type){
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = builder.create();


        RequestParams params = new RequestParams();
        params.add(AD_ID, ad_id+"");
        params.add("extra", ""+gson.toJson(selected_key));
        params.add("type", ""+type);
        LoopjPost client = Cook.onlyWeUser();
        Log.i(TAG, "saveAd url = https://api.adhost.example/api/saveAdLocal?" + params.toString());
        if (Connection.isConnected(context)) {
            client.post("https://api.adhost.example/api/saveAdLocal", params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.i(TAG, response.toString());
                            try {
                                Log.i(TAG,
                                        "getEditAd response = " + response.toString());
                                GsonBuilder builder = new GsonBuilder();
                                builder.setDateFormat("M/d/yy hh:mm a");
                                Gson gson = builder.create();
                                ad =gson.fromJson(response.toString(), Ad.class);
                                refresh();
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }
                    });

        }
    }
    /**
     * Fetches the record by ad_id with a GET and, on success, replaces ad and redraws the page on
     * screen. A network failure leaves ad null, so Save and the pickers stay inert; nothing is
     * requested while offline.
     */
    public void getAd() {
        RequestParams params = new RequestParams();
        params.add(AD_ID, ad_id+"");
        LoopjPost client = Cook.onlyWeUser();
        Log.i(TAG, "getEditAd url = https://api.adhost.example/api/getEditAd?" + params.toString());
        if (Connection.isConnected(context)) {
            client.get("https://api.adhost.example/api/getEditAd", params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.i(TAG, response.toString());
                            try {
                                Log.i(TAG,
                                        "getEditAd response = " + response.toString());
                                GsonBuilder builder = new GsonBuilder();
                                builder.setDateFormat("M/d/yy hh:mm a");
                                Gson gson = builder.create();
                                ad =gson.fromJson(response.toString(), Ad.class);
                                refresh();
                                // A budget page opened before the ad came is made anew, now with the ad's money.
                                if (ad3!=null&&ad3.isAdded()){
                                    ad3 = Ad3Fragment.newInstance();
                                    tabSelect(2);
                                }
                            } catch (Exception e) {
                                Log.d(TAG, "getEditAd: catch " + e.toString());
                                Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }
                    });

        }
    }
    /**
     * Each page copies its views into ad in its own try, so a page whose view was never created,
     * or that throws, does not stop the others. All four set calls must come before toJson, or the
     * typed edits would not reach the request. When offline the edits stay in ad but nothing is
     * posted.
     */
    public void saveAd(){
        try {
            ad1.set();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            ad2.set();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            ad3.set();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            ad4.set();
        }catch (Exception e){
            e.printStackTrace();
        }

        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = builder.create();


        RequestParams params = new RequestParams();
        params.add(AD_ID, ad_id+"");
        // The whole record goes out as one JSON string under "extra", keyed by ad_id.
        params.add("extra", ""+gson.toJson(ad));
        LoopjPost client = Cook.onlyWeUser();
        Log.i(TAG, "saveAd url = https://api.adhost.example/api/saveAd?" + params.toString());
        if (Connection.isConnected(context)) {
            client.post("https://api.adhost.example/api/saveAd", params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.i(TAG, response.toString());
                            try {
                                Log.i(TAG,
                                        "getEditAd response = " + response.toString());
                                GsonBuilder builder = new GsonBuilder();
                                builder.setDateFormat("M/d/yy hh:mm a");
                                Gson gson = builder.create();
                                // The saved form sent back replaces the local record, and the
                                // visible page is redrawn from it before the saved toast.
                                ad =gson.fromJson(response.toString(), Ad.class);
                                refresh();
                                Toast.makeText(context, context.getString(R.string.saved_ad), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }
                    });

        }
    }

    /**
     * Redraws only the page the tab strip shows, read from tabLayout rather than from
     * last_select_position; other pages pick up the record when their view is next created. A
     * position of -1, meaning no tab, matches no branch.
     */
    private static void refresh(){
        try {
            last_select_position = tabLayout.getSelectedTabPosition();
            if (last_select_position == 0) {
                ad1.refresh();
            } else if (last_select_position == 1) {
                ad2.refresh();
            } else if (last_select_position == 2) {
                ad3.refresh();
            } else if (last_select_position == 3) {
                ad4.refresh();
            }
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Shows the last chosen page again once a record is loaded; with no record, or with position
     * -1, it does nothing.
     */
    private static void setupViewPager() {
        if (ad == null)return;
        tabSelect(last_select_position);

    }
    /**
     * Second page: four title and text pairs, the button text, their colors, the button fill, the
     * background color and image, the icon and the action url.
     */
    public static class Ad2Fragment extends Fragment {
        FloatingActionButton title_1_color,text_1_color,title_2_color,text_2_color,title_3_color,text_3_color,
        title_4_color,text_4_color,button_text_color,button_color,all_text_color_change,add_url;
        EditText title_1,title_2,title_3,title_4,text_1,text_2,text_3,text_4,button_text;
        ImageView icon,background,background_color;
        TextView  button_color_text, action_url;
        public Ad2Fragment() {
        }
        public static Ad2Fragment newInstance() {
            return new Ad2Fragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_ad_2_detail, container,
                    false);
            title_1_color = view.findViewById(R.id.title_1_color);
            text_1_color = view.findViewById(R.id.text_1_color);
            title_2_color = view.findViewById(R.id.title_2_color);
            text_2_color = view.findViewById(R.id.text_2_color);
            title_3_color = view.findViewById(R.id.title_3_color);
            text_3_color = view.findViewById(R.id.text_3_color);
            title_4_color = view.findViewById(R.id.title_4_color);
            text_4_color = view.findViewById(R.id.text_4_color);
            button_text_color = view.findViewById(R.id.button_text_color);
            button_color = view.findViewById(R.id.button_color);
            all_text_color_change = view.findViewById(R.id.all_text_color_change);
            icon = view.findViewById(R.id.ad_icon);
            background = view.findViewById(R.id.background);
            background_color = view.findViewById(R.id.background_color);
            button_color_text = view.findViewById(R.id.button_color_text);
            action_url = view.findViewById(R.id.action_url);
            add_url = view.findViewById(R.id.add_url);
            // Each color button gets a listener bound to its selector, so one changeColor serves
            // all twelve; the background_color image view acts as the background's color button.
            title_1_color.setOnClickListener(clickListener(TITLE_1));
            text_1_color.setOnClickListener(clickListener(TEXT_1));
            title_2_color.setOnClickListener(clickListener(TITLE_2));
            text_2_color.setOnClickListener(clickListener(TEXT_2));
            title_3_color.setOnClickListener(clickListener(TITLE_3));
            text_3_color.setOnClickListener(clickListener(TEXT_3));
            title_4_color.setOnClickListener(clickListener(TITLE_4));
            text_4_color.setOnClickListener(clickListener(TEXT_4));
            button_text_color.setOnClickListener(clickListener(BUTTON_TEXT));
            button_color.setOnClickListener(clickListener(BUTTON));
            all_text_color_change.setOnClickListener(clickListener(ALL_TEXT));
            background_color.setOnClickListener(clickListener(BACKGROUND));


            title_1= view.findViewById(R.id.title_1);
            text_1= view.findViewById(R.id.text_1);
            title_2= view.findViewById(R.id.title_2);
            text_2= view.findViewById(R.id.text_2);
            title_3= view.findViewById(R.id.title_3);
            text_3= view.findViewById(R.id.text_3);
            title_4= view.findViewById(R.id.title_4);
            text_4= view.findViewById(R.id.text_4);
            button_text= view.findViewById(R.id.button_text);
            // Opens the gallery picker limited to jpeg, jpg and png; the chosen path comes back to
            // onActivityResult under the icon request code and is uploaded as the icon.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ResultActivity.class);
                    intent.putExtra("where", "galery");
                    ArrayList<String> exs = new ArrayList<String>();
                    exs.add("jpeg");
                    exs.add("jpg");
                    exs.add("png");

                    intent.putExtra("type_string", "select");
                    intent.putExtra("string_array", exs);
                    activity.startActivityForResult(intent, Codes.AD_ICON_FROM_DETAIL_AD);
                }
            });
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ResultActivity.class);
                    intent.putExtra("where", "galery");
                    ArrayList<String> exs = new ArrayList<String>();
                    exs.add("jpeg");
                    exs.add("jpg");
                    exs.add("png");

                    intent.putExtra("type_string", "select");
                    intent.putExtra("string_array", exs);
                    activity.startActivityForResult(intent, Codes.AD_BACKGOUND_FROM_DETAIL_AD);
                }
            });
            // The url screen's answer comes back under GET_URL_FROM_DETAIL_AD and is stored and
            // saved by onActivityResult.
            add_url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ResultActivity.class);
                    intent.putExtra("where", "get_url");
                    activity.startActivityForResult(intent, Codes.GET_URL_FROM_DETAIL_AD);
                }
            });

            refresh();
            return view;
        }

        /**
         * Captures the selector as final so the listener can pass it to changeColor when tapped.
         */
        public View.OnClickListener clickListener(final int where){
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeColor(where);
                }
            };
        }
        /**
         * Copies texts, images and colors from the record's content into the views; with no record
         * or no content nothing is changed. Color.parseColor throws IllegalArgumentException on a
         * string it cannot read, which stops the redraw at that field and goes to the caller.
         */
        public void refresh(){
            if (ad!=null&&ad.getAdContent()!=null&&ad.getAdContent().getContent()!=null){
                title_1.setText(ad.getAdContent().getContent().getText1().getTitle());
                text_1.setText(ad.getAdContent().getContent().getText1().getText());
                title_2.setText(ad.getAdContent().getContent().getText2().getTitle());
                text_2.setText(ad.getAdContent().getContent().getText2().getText());
                title_3.setText(ad.getAdContent().getContent().getText3().getTitle());
                text_3.setText(ad.getAdContent().getContent().getText3().getText());
                title_4.setText(ad.getAdContent().getContent().getText4().getTitle());
                text_4.setText(ad.getAdContent().getContent().getText4().getText());
                button_text.setText(ad.getAdContent().getContent().getAdButton().getText());
                if (ad.getAdContent().getUrl()!=null&&ad.getAdContent().getUrl().length()>5) action_url.setText(ad.getAdContent().getUrl());
                // An icon id of "0" counts as no icon, so the view keeps its layout image;
                // otherwise Glide loads the "middle" size into it.
                if (ad.getAdContent().getIcon()!=null && !ad.getAdContent().getIcon().equals("0")) {
                    Glide.with(context)
                            .load(ImageUrl.getImage(ad.getAdContent().getIcon(), "middle"))
                            .centerCrop()
                            .crossFade()
                            .into(icon);
                }
                // The id is compared through toString, so "0" again means no image.
                if (!ad.getAdContent().getContent().getBackground().getImageId().toString().equals("0")) {
                    Glide.with(context)
                            .load(ImageUrl.getImage(ad.getAdContent().getContent().getBackground().getImageId(), "middle"))
                            .centerCrop()
                            .crossFade()
                            .into(background);
                }
                title_1.setTextColor(Color.parseColor(ad.getAdContent().getContent().getText1().getTitleColor()));
                // The hint takes the same colors as the text, so an empty field previews the
                // chosen color too.
                title_1.setHintTextColor(title_1.getTextColors());
                title_2.setTextColor(Color.parseColor(ad.getAdContent().getContent().getText2().getTitleColor()));
                title_2.setHintTextColor(title_2.getTextColors());
                title_3.setTextColor(Color.parseColor(ad.getAdContent().getContent().getText3().getTitleColor()));
                title_3.setHintTextColor(title_3.getTextColors());
                title_4.setTextColor(Color.parseColor(ad.getAdContent().getContent().getText4().getTitleColor()));
                title_4.setHintTextColor(title_4.getTextColors());
                text_1.setTextColor(Color.parseColor(ad.getAdContent().getContent().getText1().getTextColor()));
                text_1.setHintTextColor(text_1.getTextColors());
                text_2.setTextColor(Color.parseColor(ad.getAdContent().getContent().getText2().getTextColor()));
                text_2.setHintTextColor(text_2.getTextColors());
                text_3.setTextColor(Color.parseColor(ad.getAdContent().getContent().getText3().getTextColor()));
                text_3.setHintTextColor(text_3.getTextColors());
                text_4.setTextColor(Color.parseColor(ad.getAdContent().getContent().getText4().getTextColor()));
                text_4.setHintTextColor(text_4.getTextColors());
                button_text.setTextColor(Color.parseColor(ad.getAdContent().getContent().getAdButton().getTextColor()));
                button_text.setHintTextColor(button_text.getTextColors());
                background_color.setBackgroundColor(Color.parseColor(ad.getAdContent().getContent().getBackground().getColor()));
                // The button fill is previewed as the color of this label's text.
                button_color_text.setTextColor(Color.parseColor(ad.getAdContent().getContent().getAdButton().getButtonColor()));

            }
        }

        /**
         * Copies only the typed texts back; colors are written directly into the record by
         * setColor, and images and url by the upload and url results.
         */
        public void set(){
            if (ad!=null&&ad.getAdContent()!=null&&ad.getAdContent().getContent()!=null){
                ad.getAdContent().getContent().getText1().setTitle(title_1.getText().toString().trim());
                ad.getAdContent().getContent().getText1().setText(text_1.getText().toString().trim());
                ad.getAdContent().getContent().getText2().setTitle(title_2.getText().toString().trim());
                ad.getAdContent().getContent().getText2().setText(text_2.getText().toString().trim());
                ad.getAdContent().getContent().getText3().setTitle(title_3.getText().toString().trim());
                ad.getAdContent().getContent().getText3().setText(text_3.getText().toString().trim());
                ad.getAdContent().getContent().getText4().setTitle(title_4.getText().toString().trim());
                ad.getAdContent().getContent().getText4().setText(text_4.getText().toString().trim());
                ad.getAdContent().getContent().getAdButton().setText(button_text.getText().toString().trim());
            }
        }
    }
    /**
     * Third page: the daily limit, a bid and a show switch per placement, and buttons that run a
     * placement test for the record.
     */
    public static class Ad3Fragment extends Fragment {
        FloatingActionButton banner_click,galery_click,time_line_click;
        MoneyText day_limit;
        MoneyText banner_bit;
        MoneyText galery_bit;
        MoneyText time_line_bit;
        Switch banner_show,galery_show,time_line_show;
        public Ad3Fragment() {
        }
        public static Ad3Fragment newInstance() {
            return new Ad3Fragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_ad_3_detail, container,
                    false);
            banner_show = view.findViewById(R.id.banner_show);
            galery_show = view.findViewById(R.id.galery_show);
            time_line_show = view.findViewById(R.id.time_line_show);
            banner_click= view.findViewById(R.id.banner_click);
            galery_click= view.findViewById(R.id.galery_click);
            time_line_click= view.findViewById(R.id.time_line_click);
            banner_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Banner uses test code 1, the gallery button code 3 and the timeline button
                    // code 2; startTest maps each code to its test.
                    startTest(1);
                }
            });
            galery_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startTest(3);
                }
            });
            time_line_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startTest(2);
                }
            });
            day_limit = view.findViewById(R.id.day_limit);
            banner_bit = view.findViewById(R.id.banner_bit);
            galery_bit = view.findViewById(R.id.galery_bit);
            time_line_bit = view.findViewById(R.id.time_line_bit);
            day_limit.setTag("day_limit");
            banner_bit.setTag("banner_bit");
            galery_bit.setTag("galery_bit");
            time_line_bit.setTag("time_line_bit");
            // The bid config takes the day limit's current amount in the third argument, where
            // day_limit's own config has 999.99, so day_limit must be loaded from the record
            // first.
            MoneyConfig config=new MoneyConfig(3, 2,999.99, 1.00);
            day_limit.setMoneyConfig(config);
            if (ad!=null) day_limit.setMoney(ad.getDayLimit());
            MoneyConfig bit_config=new MoneyConfig(3, 2, day_limit.getMoney(), 0.01);
            banner_bit.setMoneyConfig(bit_config);
            galery_bit.setMoneyConfig(bit_config);
            time_line_bit.setMoneyConfig(bit_config);
            // With no record the bids keep their default amounts until getAd rebuilds this page.
            if (ad!=null){
                banner_bit.setMoney(ad.getBannerBit());
                galery_bit.setMoney(ad.getGaleryBit());
                time_line_bit.setMoney(ad.getTimeLineBit());
            }
            refresh();
            return view;
        }
        /**
         * Needs a loaded record, whose id is given to AdTest; codes other than 1, 2 and 3 run no
         * test.
         */
        public void startTest(int ad_type){
            if (ad==null)return;
            AdTest adTest=new AdTest(context, ad.getId());
            if (ad_type==1){
                adTest.testBanner();
            }else if (ad_type==2){
                adTest.testTimeLineSmall();
            }else if (ad_type==3){
                adTest.testTimeLineBig();
            }
        }
        /**
         * Sets the three switches from the record, then attaches listeners that write each toggle
         * into ad and redraw this page. Each call replaces the previous listeners. Only placements
         * switched on get an enabled bid field with a config rebuilt from the current day limit;
         * switched-off bids are disabled and keep their amounts.
         */
        public void refresh(){
            if (ad!=null){
                banner_show.setChecked(ad.isBannerShow());
                galery_show.setChecked(ad.isGaleryShow());
                time_line_show.setChecked(ad.isTimeLineShow());
                banner_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Reads the switch itself; the boolean argument holds the same new state.
                        ad.setBannerShow(banner_show.isChecked());
                        ad3.refresh();
                    }
                });
                galery_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ad.setGaleryShow(galery_show.isChecked());
                        ad3.refresh();
                    }
                });
                time_line_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        ad.setTimeLineShow(time_line_show.isChecked());
                        ad3.refresh();
                    }
                });
                Log.d(TAG, "refresh: ");
                MoneyConfig bit_config=new MoneyConfig(3, 2, day_limit.getMoney(), 0.01);
                banner_bit.setEnabled(ad.isBannerShow());
                if (ad.isBannerShow()){
                    banner_bit.setMoney(banner_bit.getMoney());
                    banner_bit.setMoneyConfig(bit_config);
                }
                galery_bit.setEnabled(ad.isGaleryShow());
                if (ad.isGaleryShow()){
                    galery_bit.setMoney(galery_bit.getMoney());
                    galery_bit.setMoneyConfig(bit_config);
                }
                time_line_bit.setEnabled(ad.isTimeLineShow());
                if (ad.isTimeLineShow()){
                    time_line_bit.setMoney(time_line_bit.getMoney());
                    time_line_bit.setMoneyConfig(bit_config);
                }
            }
        }
        /**
         * The switches go into the record first and refresh runs before the amounts are read, so
         * the enabled bids follow the current day limit; then the limit and the three bids are
         * copied in.
         */
        public void set(){
            ad.setBannerShow(banner_show.isChecked());
            ad.setTimeLineShow(time_line_show.isChecked());
            ad.setGaleryShow(galery_show.isChecked());
            refresh();
            ad.setDayLimit(day_limit.getMoney());
            ad.setBannerBit(banner_bit.getMoney());
            ad.setGaleryBit(galery_bit.getMoney());
            ad.setTimeLineBit(time_line_bit.getMoney());
        }
    }
    /**
     * Fourth page only inflates its layout; its empty refresh and set let saveAd and the static
     * refresh treat all four pages alike.
     */
    public static class Ad4Fragment extends Fragment {
        public Ad4Fragment() {
        }
        public static Ad4Fragment newInstance() {
            return new Ad4Fragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_ad_4_detail, container,
                    false);
        }
        public void refresh(){

        }
        public void set(){

        }
    }

    /**
     * Stores an upper-case color string in the field the selector names, then redraws the visible
     * page from the record. A selector that matches no branch changes nothing but still triggers
     * the redraw. ad2 must have its view, or its set throws before anything is stored.
     */
    public static void  setColor(String color, int where){
        // Page 2's typed texts go into the ad first, so the redraw below keeps them.
        ad2.set();
        if (where==TITLE_1){
            ad.getAdContent().getContent().getText1().setTitleColor(color);
        }else if (where==TEXT_1){
            ad.getAdContent().getContent().getText1().setTextColor(color);
        }else if (where==TITLE_2){
            ad.getAdContent().getContent().getText2().setTitleColor(color);
        }else if (where==TEXT_2){
            ad.getAdContent().getContent().getText2().setTextColor(color);
        }else if (where==TITLE_3){
            ad.getAdContent().getContent().getText3().setTitleColor(color);
        }else if (where==TEXT_3){
            ad.getAdContent().getContent().getText3().setTextColor(color);
        }else if (where==TITLE_4){
            ad.getAdContent().getContent().getText4().setTitleColor(color);
        }else if (where==TEXT_4){
            ad.getAdContent().getContent().getText4().setTextColor(color);
        }else if (where==BUTTON_TEXT){
            ad.getAdContent().getContent().getAdButton().setTextColor(color);
        }else if (where==BUTTON){
            ad.getAdContent().getContent().getAdButton().setButtonColor(color);
        }else if (where==BACKGROUND){
            ad.getAdContent().getContent().getBackground().setColor(color);
        }else if (where==ALL_TEXT){
            ad.getAdContent().getContent().getText1().setTitleColor(color);
            ad.getAdContent().getContent().getText1().setTextColor(color);
            ad.getAdContent().getContent().getText2().setTitleColor(color);
            ad.getAdContent().getContent().getText2().setTextColor(color);
            ad.getAdContent().getContent().getText3().setTitleColor(color);
            ad.getAdContent().getContent().getText3().setTextColor(color);
            ad.getAdContent().getContent().getText4().setTitleColor(color);
            ad.getAdContent().getContent().getText4().setTextColor(color);
            ad.getAdContent().getContent().getAdButton().setTextColor(color);

        }
        refresh();
    }
    /**
     * Seeds the picker with the chosen field's current color, using the first title's color for
     * ALL_TEXT, and shows the dialog through the activity's fragment manager under the
     * color_change title. Does nothing until a record is loaded.
     */
    public static void changeColor(final int where){
        if (ad==null)return;
        String color ="000000";
        final String name =context.getString(R.string.color_change);
        if (where==TITLE_1){
            color = ad.getAdContent().getContent().getText1().getTitleColor();
        }else if (where==TEXT_1){
            color = ad.getAdContent().getContent().getText1().getTextColor();
        }else if (where==TITLE_2){
            color = ad.getAdContent().getContent().getText2().getTitleColor();
        }else if (where==TEXT_2){
            color = ad.getAdContent().getContent().getText2().getTextColor();
        }else if (where==TITLE_3){
            color = ad.getAdContent().getContent().getText3().getTitleColor();
        }else if (where==TEXT_3){
            color = ad.getAdContent().getContent().getText3().getTextColor();
        }else if (where==TITLE_4){
            color = ad.getAdContent().getContent().getText4().getTitleColor();
        }else if (where==TEXT_4){
            color = ad.getAdContent().getContent().getText4().getTextColor();
        }else if (where==BUTTON_TEXT){
            color = ad.getAdContent().getContent().getAdButton().getTextColor();
        }else if (where==BUTTON){
            color = ad.getAdContent().getContent().getAdButton().getButtonColor();
        }else if (where==BACKGROUND){
            color = ad.getAdContent().getContent().getBackground().getColor();
        }else if (where==ALL_TEXT){
            color = ad.getAdContent().getContent().getText1().getTitleColor();
        }

        new ChromaDialog.Builder()
                .initialColor(Color.parseColor(color))
                .colorMode(ColorMode.ARGB)
                .indicatorMode(IndicatorMode.HEX)
                .onColorSelected(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(@ColorInt int colorSelected) {
                        // The picked int becomes a formatted string, upper-cased so every stored
                        // color has one case, and is passed to setColor with the selector this
                        // dialog was opened for.
                        String color= ChromaUtil.getFormattedColorString(colorSelected, true);
                        color = color.toUpperCase();
                        Log.d(TAG, "onColorSelected: 1 "+color);
                        setColor(color, where);
                    }
                })
                .create()
                .show(fragmentmanager, name);
    }
}
