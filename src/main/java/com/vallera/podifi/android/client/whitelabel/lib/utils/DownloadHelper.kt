package com.vallera.podifi.android.client.whitelabel.lib.utils

/**
 * Owner of the download-complete receiver; it reports each finished download to the user.
 */
class DownloadHelper
