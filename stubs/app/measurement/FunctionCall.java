// Stand-in for an R8-merged internal of a library (probably Google measurement): a call in its
// expression evaluator, with the function's name and the argument values. See README
// "Stand-ins".
package app.measurement;

import java.util.ArrayList;

public final class FunctionCall extends EvaluatorValue {
    public String name;
    public ArrayList<EvaluatorValue> arguments;
}
