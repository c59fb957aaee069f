/*
 * Shows the store dashboard: on creation the activity inflates its layout and fills the store
 * frame with a DashbordFragment built from four line configurations.
 */
package com.cybetec.store;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class AppStoreActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_store);
        setDashbord();
    }

    public void setDashbord() {
        List<AppsLineConfig> list = new ArrayList<>();
        list.add(new AppsLineConfig().horizontal());
        list.add(new AppsLineConfig().verticalDetail());
        list.add(new AppsLineConfig().verticalNoDetail());
        list.add(new AppsLineConfig().grid(3));
        // Replace swaps out whatever fragment the frame already holds, such as one restored after
        // re-creation, so only one dashboard is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.store_frame, DashbordFragment.newInstance(list)).commit();
    }
}
