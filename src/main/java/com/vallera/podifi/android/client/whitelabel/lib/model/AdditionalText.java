package com.vallera.podifi.android.client.whitelabel.lib.model;

/**
 * A free-text field of the registration form, as configured on the server.
 */
public class AdditionalText {
    /** The consumer attribute the text is stored under. */
    public String name;
    public String label;
    public boolean mandatory;
    /** Explanation shown with the field. */
    public String text;

    public AdditionalText() {
    }

    public AdditionalText(String name, String label, boolean mandatory, String text) {
        this.name = name;
        this.label = label;
        this.mandatory = mandatory;
        this.text = text;
    }
}
