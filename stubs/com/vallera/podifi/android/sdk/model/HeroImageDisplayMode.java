// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): how a tile's screen is shown.
package com.vallera.podifi.android.sdk.model;

public enum HeroImageDisplayMode {
    DEFAULT, FULL_SCREEN, SHOW_MENU, WINDOWED, BROWSER_TAB
}
