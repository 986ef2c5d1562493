// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): what a search found, one list per kind asked for (the others stay empty).
package com.vallera.podifi.android.sdk.model;

import java.util.List;

public class SearchResult {
    private final List<HeroImage> heroImages;
    private final List<HeroImage> welcomeImages;
    private final List<HeroImage> menuImages;
    private final List<Site> sites;
    private final List<Tag> tags;
    private final List<Object> nearby;
    private final List<Object> wallet;
    private final List<Invite> invites;
    private final Configuration configuration;

    public SearchResult(List<HeroImage> heroImages, List<HeroImage> welcomeImages, List<HeroImage> menuImages,
            List<Site> sites, List<Tag> tags, List<Object> nearby, List<Object> wallet, List<Invite> invites,
            Configuration configuration) {
        this.heroImages = heroImages;
        this.welcomeImages = welcomeImages;
        this.menuImages = menuImages;
        this.sites = sites;
        this.tags = tags;
        this.nearby = nearby;
        this.wallet = wallet;
        this.invites = invites;
        this.configuration = configuration;
    }

    public List<HeroImage> getHeroImages() {
        return heroImages;
    }

    public List<HeroImage> getWelcomeImages() {
        return welcomeImages;
    }

    public List<HeroImage> getMenuImages() {
        return menuImages;
    }

    public List<Site> getSites() {
        return sites;
    }

    public List<Tag> getTags() {
        return tags;
    }

    /** Offers and loyalty schemes, nearest first; the consumer's issued copies where they exist. */
    public List<Object> getNearby() {
        return nearby;
    }

    /** The consumer's issued offers and loyalty schemes. */
    public List<Object> getWallet() {
        return wallet;
    }

    public List<Invite> getInvites() {
        return invites;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
