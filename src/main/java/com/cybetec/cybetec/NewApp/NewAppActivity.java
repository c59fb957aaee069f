package com.cybetec.cybetec.NewApp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cybetec.cybetec.R;

/**
 * Hosts NewAppFragment, the new-app form that Cfg.startNewAppActivity opens. The fragment finishes
 * this activity once the app is created.
 */
public class NewAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_app);
        setTitle(R.string.new_app_title);

        // After a configuration change the FragmentManager brings the fragment back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.new_app_frame, NewAppFragment.newInstance())
                    .commit();
        }
    }
}
