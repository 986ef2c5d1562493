/*
 * Holds one pick list's field name, label, multiple-choice flag and values, read and written
 * through getters and setters.
 */
package com.vallera.podifi.android.client.whitelabel.lib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A pick list of the registration form: its values, and whether several may be chosen.
 */
public class SelectList {
    private String name;
    private String label;
    private boolean multiple;
    private List<String> values = new ArrayList<>();

    public SelectList() {
    }

    public SelectList(String name, String label, boolean multiple, List<String> values) {
        this.name = name;
        this.label = label;
        this.multiple = multiple;
        // A null list becomes an empty one, here and in setValues, so getValues never returns
        // null; a given list is kept itself, not copied.
        this.values = values == null ? new ArrayList<>() : values;
    }

    /** The consumer attribute the choice is stored under. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean getMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    /**
     * Returns the held list, so a caller's changes to it change this object.
     */
    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values == null ? new ArrayList<>() : values;
    }
}
