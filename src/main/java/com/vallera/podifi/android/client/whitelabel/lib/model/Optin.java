package com.vallera.podifi.android.client.whitelabel.lib.model;

/**
 * An opt-in of the registration form, as configured on the server: a check box, or a yes/no
 * choice when the type is "radio".
 */
public class Optin {
    /** The consumer attribute the answer is stored under. */
    public String name;
    public String label;
    /** "radio" for a yes/no choice; anything else is a check box. */
    public String type;
    public boolean mandatory;
    public String text;

    public Optin() {
    }

    public Optin(String name, String label, String type, boolean mandatory, String text) {
        this.name = name;
        this.label = label;
        this.type = type;
        this.mandatory = mandatory;
        this.text = text;
    }
}
