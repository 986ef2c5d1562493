// Stand-in for the Google Maps SDK UiSettings: the map's control settings, which hand every
// call to their delegate. See README "Stand-ins".
package com.google.android.gms.maps

import com.google.android.gms.maps.internal.UiSettingsDelegate

class UiSettings(val delegate: UiSettingsDelegate)
