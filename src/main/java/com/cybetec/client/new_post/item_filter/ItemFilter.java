package com.cybetec.client.new_post.item_filter;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.cybetec.client.R;

/**
 * The "only posts with this item type" filter inside a container editor: a switch and the item
 * type (its index in R.array.item_types), which can be picked only while the switch is on.
 */
public class ItemFilter {
    private SwitchCompat filter;
    private Spinner type;

    public ItemFilter(Context context, View root, boolean on) {
        filter = root.findViewById(R.id.item_filter_switch);
        type = root.findViewById(R.id.item_filter_type);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.item_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        type.setAdapter(adapter);
        filter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                type.setEnabled(checked);
            }
        });
        setSwitch(on);
    }

    public int getSelectedItem() {
        return type.getSelectedItemPosition();
    }

    public void setSelected(int itemType) {
        if (itemType >= 0 && itemType < type.getCount()) {
            type.setSelection(itemType);
        }
    }

    public boolean getSwitch() {
        return filter.isChecked();
    }

    public void setSwitch(boolean on) {
        filter.setChecked(on);
        type.setEnabled(on);
    }
}
