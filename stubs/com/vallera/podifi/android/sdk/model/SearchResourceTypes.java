// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the kinds of content a search can ask for.
package com.vallera.podifi.android.sdk.model;

public final class SearchResourceTypes {
    private static final SearchResourceTypes HERO_IMAGE = new SearchResourceTypes("heroImage");
    private static final SearchResourceTypes WELCOME_IMAGE = new SearchResourceTypes("welcomeImage");
    private static final SearchResourceTypes MENU_IMAGE = new SearchResourceTypes("menuImage");
    private static final SearchResourceTypes SITE = new SearchResourceTypes("site");
    private static final SearchResourceTypes TAG = new SearchResourceTypes("tag");
    private static final SearchResourceTypes NEARBY = new SearchResourceTypes("nearby");
    private static final SearchResourceTypes CONFIGURATION = new SearchResourceTypes("configuration");
    private static final SearchResourceTypes WALLET = new SearchResourceTypes("wallet");
    private static final SearchResourceTypes INVITE = new SearchResourceTypes("invite");

    private final String name;

    private SearchResourceTypes(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** The home screen's tiles (the feed shows the same ones). */
    public static SearchResourceTypes heroImageType() {
        return HERO_IMAGE;
    }

    public static SearchResourceTypes welcomeImageType() {
        return WELCOME_IMAGE;
    }

    public static SearchResourceTypes menuImageType() {
        return MENU_IMAGE;
    }

    public static SearchResourceTypes siteType() {
        return SITE;
    }

    public static SearchResourceTypes tagType() {
        return TAG;
    }

    /** Offers and loyalty schemes, nearest first. */
    public static SearchResourceTypes nearbyType() {
        return NEARBY;
    }

    public static SearchResourceTypes configurationType() {
        return CONFIGURATION;
    }

    public static SearchResourceTypes walletType() {
        return WALLET;
    }

    public static SearchResourceTypes inviteType() {
        return INVITE;
    }
}
