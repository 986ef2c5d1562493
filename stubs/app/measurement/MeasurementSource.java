// Stand-in for an R8-merged internal of a library (probably Google measurement), only used as a
// constructor argument type. See README "Stand-ins".
package app.measurement;

public class MeasurementSource {
}
