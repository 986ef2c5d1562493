package imageloading

/** An image url to load, sent with the default request headers. */
class ImageRequest(url: String) : b3.g_2(url, b3.j_2.a_2().b())
