package app.logging;

/**
 * Logging front used by some screens: the same Timber-backed tree as {@link logging.Logger}.
 */
public final class Logger {
    public static final logging.Logger.Tree instance = logging.Logger.instance;
    public static final logging.Logger.Tree tree = logging.Logger.tree;

    private Logger() {
    }
}
