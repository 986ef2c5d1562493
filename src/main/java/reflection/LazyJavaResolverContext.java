package reflection;

/** The context in which a Java element's annotations are read lazily (see LazyJavaAnnotations). */
public class LazyJavaResolverContext {
}
