/*
 * Lazily caches InitParams and DebugParams in static fields, fetching each from the
 * ChannelManager's params provider and returning the cached object on later calls.
 */
package cn.uc.com.pushchannel.core.params;

import cn.uc.com.pushchannel.core.manager.ChannelManager;
import cn.uc.com.pushchannel.core.contract.ParamsProvider;

public class ParamsRegistry {

    private static ParamsRegistry instance = new ParamsRegistry();

    private static InitParams initParams;
    private static DebugParams debugParams;

    public static ParamsRegistry getInstance() {
        return instance;
    }

    /**
     * Assumes a provider is set. A null result is not cached, so the provider is asked again on
     * the next call.
     */
    public static InitParams getInitParams() {
        if (initParams == null) {
            initParams = ChannelManager.getInstance().getParamsProvider().getInitParams();
        }
        return initParams;
    }

    /**
     * With no provider, returns a fresh all-false DebugParams without caching it, so a provider
     * set later is still consulted. A provider that returns null is replaced by a cached all-false
     * instance.
     */
    public static DebugParams getDebugParams() {
        if (debugParams == null) {
            ParamsProvider provider = ChannelManager.getInstance().getParamsProvider();
            if (provider == null) {
                return new DebugParams(false, false);
            } else {
                debugParams = provider.getDebugParams();
            }
            if (debugParams == null) {
                debugParams = new DebugParams(false, false);
            }
        }
        return debugParams;
    }
}
