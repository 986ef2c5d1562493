package app.accessibility;

/**
 * The one registry through which card renderers are built.
 */
public enum RendererRegistry {
    INSTANCE
}
