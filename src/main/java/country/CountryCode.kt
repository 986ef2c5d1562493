package country

/**
 * A country: its two-letter ISO code and its name in the device's language.
 */
class CountryCode(val isoCode: String, val countryName: String)
