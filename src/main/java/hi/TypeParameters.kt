package hi

import ei.Name
import tj.a0
import tj.j1

/** A type parameter whose bounds are stored with it. */
abstract class k_2(name: Name, container: ei.k_2) : ei.y0_2(name, container)

/**
 * A type parameter built one step at a time: created by [X0], given its bounds by [V0], then
 * completed by [W0]; [E] tells that its bounds are final.
 */
class q0_2 private constructor(
    container: ei.k_2,
    private val annotations: fi.h_2,
    private val reified: Boolean,
    private val variance: j1,
    name: Name,
    @JvmField val index: Int,
    private val source: Any?,
) : k_2(name, container) {
  private val bounds = ArrayList<a0>()
  private var initialized = false

  @JvmField
  var E = false

  override val upperBounds: List<a0> get() = bounds

  override fun n() = annotations

  override fun L() = reified

  override fun U() = variance

  override fun o0() = source

  /** Adds an upper bound; only before [W0]. */
  fun V0(bound: a0) {
    check(!initialized) { "Type parameter $name is already initialized" }
    bounds.add(bound)
  }

  /** Completes the bounds: no more can be added. */
  fun W0() {
    check(!initialized) { "Type parameter $name is already initialized" }
    initialized = true
  }

  companion object {
    @JvmStatic
    fun X0(container: ei.k_2, annotations: fi.h_2, reified: Boolean, variance: j1, name: Name, index: Int, source: Any?) =
        q0_2(container, annotations, reified, variance, name, index, source)
  }
}
