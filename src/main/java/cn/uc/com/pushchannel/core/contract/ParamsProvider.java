package cn.uc.com.pushchannel.core.contract;

import cn.uc.com.pushchannel.core.params.DebugParams;
import cn.uc.com.pushchannel.core.params.InitParams;

public interface ParamsProvider {

    /**
     * Gets initial params to initialize all channels.
     *
     * @return initial params or null
     */
    InitParams getInitParams();

    /**
     * Get debug debugParams
     */
    DebugParams getDebugParams();
}
