// Stand-in for the Google Maps SDK UiSettings: the map's control settings, which hand every
// call to their delegate. See README "Stand-ins".
package settings

import delegates.UiSettingsDelegate

class UiSettingsHandle(val delegate: UiSettingsDelegate)
