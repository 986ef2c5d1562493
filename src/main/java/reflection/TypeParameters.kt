package reflection

/** A type parameter whose bounds are stored with it. */
abstract class AbstractTypeParameterDescriptor(name: Name, container: DeclarationDescriptor) :
    TypeParameterDescriptor(name, container)

/**
 * A type parameter built one step at a time: created by [createForFurtherModification], given its
 * bounds by [addUpperBound], then completed by [setInitialized]; [boundsFinal] tells that its
 * bounds are final.
 */
class TypeParameterDescriptorImpl private constructor(
    container: DeclarationDescriptor,
    private val annotations: Annotations,
    private val reified: Boolean,
    private val variance: Variance,
    name: Name,
    @JvmField val index: Int,
    private val source: Any?,
) : AbstractTypeParameterDescriptor(name, container) {
  private val bounds = ArrayList<KotlinType>()
  private var initialized = false

  @JvmField
  var boundsFinal = false

  override val upperBounds: List<KotlinType> get() = bounds

  override fun annotations() = annotations

  override fun isReified() = reified

  override fun variance() = variance

  override fun source() = source

  /** Adds an upper bound; only before [setInitialized]. */
  fun addUpperBound(bound: KotlinType) {
    check(!initialized) { "Type parameter $name is already initialized" }
    bounds.add(bound)
  }

  /** Completes the bounds: no more can be added. */
  fun setInitialized() {
    check(!initialized) { "Type parameter $name is already initialized" }
    initialized = true
  }

  companion object {
    @JvmStatic
    fun createForFurtherModification(
        container: DeclarationDescriptor,
        annotations: Annotations,
        reified: Boolean,
        variance: Variance,
        name: Name,
        index: Int,
        source: Any?,
    ) = TypeParameterDescriptorImpl(container, annotations, reified, variance, name, index, source)
  }
}
