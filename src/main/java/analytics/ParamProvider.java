package analytics;

/**
 * Supplies extra key/value params that are added to every event.
 */
public interface ParamProvider {
    public String[] getParamKeys();

    public String getParam(String key);
}
