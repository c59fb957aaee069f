package com.cybetec.client.new_post.Conteiner;

import android.content.Context;

import com.cybetec.client.R;

/**
 * The view types a container can be shown in, by key, with their labels.
 */
public class ConType {
    private Context context;

    public ConType(Context context) {
        this.context = context;
    }

    /**
     * The label of a view type key; the key itself when it is not one of the seven.
     */
    public String getName(String viewType) {
        int name;
        if ("big_conteiner_title_on".equals(viewType)) {
            name = R.string.big_conteiner_title_on;
        } else if ("big_conteiner_title_off".equals(viewType)) {
            name = R.string.big_conteiner_title_off;
        } else if ("small_conteiner_title_on".equals(viewType)) {
            name = R.string.small_conteiner_title_on;
        } else if ("two_grid_title_on".equals(viewType)) {
            name = R.string.two_grid_title_on;
        } else if ("two_grid_title_off".equals(viewType)) {
            name = R.string.two_grid_title_off;
        } else if ("three_grid_title_off".equals(viewType)) {
            name = R.string.three_grid_title_off;
        } else if ("four_grid_title_off".equals(viewType)) {
            name = R.string.four_grid_title_off;
        } else {
            return viewType;
        }
        return context.getString(name);
    }

    /**
     * A new container of the given kind code shown in the given view type.
     */
    public Container getConfig(int type, String viewType) {
        Container container = new Container(type);
        container.setViewType(viewType);
        return container;
    }
}
