package com.cybetec.client.new_post.Conteiner;

/**
 * One spinner row: the name shown and a value kept as text (a menu id, for example).
 */
public class SpinnerItem {
    private String name;
    private String type;

    public SpinnerItem(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
