package app.screens

/** Drawing the site locator's pins is the marker updater's kind 0 (sites of the fragment). */
typealias MarkerGenerator = SiteMarkerUpdater

/** Drawing a loyalty trail map's pins is the marker updater's other kind (a scheme's sites). */
typealias TrailMapCallback = SiteMarkerUpdater
