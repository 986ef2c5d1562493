// Stand-in for the maker's server SDK (package com.vallera.podifi.android.sdk): a search of the channel's content.
package com.vallera.podifi.android.sdk.model;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class Search {
    private final List<SearchResourceTypes> types;
    private final Location location;
    private final double distance;
    private final String searchText;
    private final int size;

    private Search(Builder builder) {
        types = new ArrayList<>(builder.types);
        location = builder.location;
        distance = builder.distance;
        searchText = builder.searchText;
        size = builder.size;
    }

    public List<SearchResourceTypes> getTypes() {
        return types;
    }

    public Location getLocation() {
        return location;
    }

    /** In kilometres from the location; 0 for no limit. */
    public double getDistance() {
        return distance;
    }

    public String getSearchText() {
        return searchText;
    }

    /** The most sites and offers or schemes returned; 0 for all. */
    public int getSize() {
        return size;
    }

    public static class Builder {
        private final List<SearchResourceTypes> types = new ArrayList<>();
        private Location location;
        private double distance;
        private String searchText;
        private int size;

        public Builder addType(SearchResourceTypes type) {
            if (type != null && !types.contains(type)) {
                types.add(type);
            }
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder setDistance(double distance) {
            this.distance = distance;
            return this;
        }

        public Builder setSearchText(String searchText) {
            this.searchText = searchText;
            return this;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Search build() {
            return new Search(this);
        }
    }
}
