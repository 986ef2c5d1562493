package customtabs

/** The colours and title a custom browser tab is opened with. */
class CustomTabColors(val primaryColor: Int, val accentColor: Int, val title: String?)
