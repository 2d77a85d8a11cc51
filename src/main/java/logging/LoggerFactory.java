/*
 * Hands every caller the same Logger, which is created once when the class loads.
 */
package logging;

public final class LoggerFactory {

    private static final Logger LOGGER = new AndroidLogger();

    public static Logger getLogger() {
        return LOGGER;
    }
}
