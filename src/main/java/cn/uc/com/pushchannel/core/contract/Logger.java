package cn.uc.com.pushchannel.core.contract;

public interface Logger {

    /**
     * log messages for the specified action.
     */
    void log(String action, Object args);
}
