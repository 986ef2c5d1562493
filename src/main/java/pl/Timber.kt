package pl

/**
 * The app's Timber forest: [a] logs to every planted tree and [b] holds the planted trees. A tree
 * added to [b] is planted into Timber ([timber.log.Timber]), so the app's log calls and Timber's
 * reach the same trees.
 */
object Timber {
  @JvmField
  val a: a_2.b_2 = a_2.a

  @JvmField
  val b: MutableList<Tree> = PlantedTrees()

  /** The planted trees as an array, refreshed by whoever plants a tree. */
  @JvmField
  var c: Array<Tree> = emptyArray()

  /** A log tree of the app: a Timber tree. */
  abstract class Tree : timber.log.Timber.Tree()

  private class PlantedTrees : ArrayList<Tree>() {
    override fun add(element: Tree): Boolean {
      timber.log.Timber.plant(element)
      return super.add(element)
    }
  }
}
