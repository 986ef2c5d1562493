// Stand-in for a shrunk Google measurement internal (the code's name ue.b_2): e(value) binds a
// value in a new child scope of the expression evaluator. See README "Stand-ins".
package ue;

public interface b_2 {
    app.measurement.EvaluationScope e(a8.p_2 value);
}
