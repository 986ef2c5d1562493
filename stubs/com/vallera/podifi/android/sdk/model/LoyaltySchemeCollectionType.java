// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): how the stamps of a scheme are collected: at any site, once at each site, at the sites in order, or with rewards kept secret.
package com.vallera.podifi.android.sdk.model;

public enum LoyaltySchemeCollectionType {
    ANY, UNIQUE, ORDERED, SURPRISE
}
