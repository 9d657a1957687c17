package com.adapter;

/**
 * One entry of the language list: the name shown for it.
 */
public class Bean {
    private String name;

    /**
     * The language list shows name exactly as given, one row per Bean.
     */
    public Bean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
