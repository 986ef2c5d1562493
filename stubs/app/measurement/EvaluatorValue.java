// Stand-in for an R8-merged internal of a library (probably Google measurement): a value of its
// expression evaluator. See README "Stand-ins".
package app.measurement;

public abstract class EvaluatorValue {
}
