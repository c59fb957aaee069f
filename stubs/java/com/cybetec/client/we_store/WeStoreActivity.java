/* Stand-in for the We-Store (in-app billing of builder rights): shows what was asked, never sells (RESULT_CANCELED). */
package com.cybetec.client.we_store;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybetec.client.R;

public class WeStoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.we_store_title);
        // No purchase can succeed here: whatever happens, the caller gets "not paid".
        setResult(Activity.RESULT_CANCELED);

        long appId = getIntent().getLongExtra("app_id", 0);
        int where = getIntent().getIntExtra("where", 0);
        int item = getIntent().getIntExtra("item", 0);

        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        TextView request = new TextView(this);
        request.setText(getString(R.string.we_store_request, appId, item, where));
        TextView unavailable = new TextView(this);
        unavailable.setText(R.string.we_store_unavailable);
        Button close = new Button(this);
        close.setText(R.string.we_store_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(request);
        layout.addView(unavailable);
        layout.addView(close);
        setContentView(layout);
    }
}
