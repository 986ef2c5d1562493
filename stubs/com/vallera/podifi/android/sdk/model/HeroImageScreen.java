// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): the screens a tile or menu item leads to.
package com.vallera.podifi.android.sdk.model;

public enum HeroImageScreen {
    HOME, WALLET, ACCOUNT, BARCODE, MENUBAR, WEB, FACEBOOK, TWITTER, INSTAGRAM, MAP, BROWSE, TAG, INVITE,
    EMAIL_VERIFICATION, VERIFICATION, RESET_PASSWORD, HERO, LOCATION, LOYALTY, MEMBERSHIP, OFFER,
    POINT, PROMOTION, RECHARGE, BARTAB, PAYATTABLE
}
