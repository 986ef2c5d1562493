package phone

import country.CountryCode
import java.util.Locale

/**
 * The countries the platform knows, sorted by name.
 */
class CountryCodes {
  val countries: List<CountryCode> by lazy {
    Locale.getISOCountries()
        .map { code -> CountryCode(code, Locale("", code).displayCountry) }
        .sortedBy { it.countryName }
  }
}
