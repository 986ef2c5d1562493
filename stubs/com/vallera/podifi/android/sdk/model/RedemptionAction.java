// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the screen to show after a redemption.
package com.vallera.podifi.android.sdk.model;

public class RedemptionAction {
    private final String screen;
    private final String resource;
    private final String message;

    public RedemptionAction(String screen, String resource, String message) {
        this.screen = screen;
        this.resource = resource;
        this.message = message;
    }

    public String getScreen() {
        return screen;
    }

    public String getResource() {
        return resource;
    }

    public String getMessage() {
        return message;
    }
}
