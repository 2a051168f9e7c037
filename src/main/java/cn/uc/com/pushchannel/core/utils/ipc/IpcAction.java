/*
 * Holds integer codes for IPC actions, with several alias names per code so that senders and
 * receivers can use their own names yet match on the same value. Because aliases share values, a
 * switch over these constants may list only one name per value, or it will not compile.
 */
package cn.uc.com.pushchannel.core.utils.ipc;

/**
 * Ipc action ids shared by the senders and the registered receivers. Names that stand for the
 * same action hold the same value.
 */
public class IpcAction {

    /**
     * Same value, 9, as ALARM_WAKEUP and GCM_REGISTER.
     */
    public static final int ACTION_ALARM = IpcActionType.ALARM_WAKEUP;

    public static class IpcActionType {

        public static final int START_PROCESS = 1;
        public static final int INIT_POLICY = START_PROCESS;

        public static final int CORE_REGISTER = 2;
        public static final int FILTER_UPDATE = CORE_REGISTER;

        public static final int CORE_UNREGISTER = 3;
        public static final int FILTER_REMOVE = CORE_UNREGISTER;

        public static final int INIT_CHANNEL = 4;
        public static final int CHANNEL_INIT = INIT_CHANNEL;
        public static final int INIT = INIT_CHANNEL;

        public static final int CHANNEL_REFRESH = 5;
        public static final int REFRESH = CHANNEL_REFRESH;

        public static final int ON_MESSAGE = 6;
        public static final int CHANNEL_MESSAGE = ON_MESSAGE;
        public static final int DELETE = ON_MESSAGE;

        public static final int ON_MESSAGE_CLICKED = 7;
        public static final int CHANNEL_MESSAGE_CLICK = ON_MESSAGE_CLICKED;
        public static final int CLICK = ON_MESSAGE_CLICKED;

        public static final int RECEIVER_ACTION = 8;
        public static final int SYSTEM_BROADCAST = RECEIVER_ACTION;

        /**
         * GCM_HEARTBEAT at 10 has no alias; a new code needs a value not used above.
         */
        public static final int ALARM_WAKEUP = 9;
        public static final int GCM_REGISTER = ALARM_WAKEUP;

        public static final int GCM_HEARTBEAT = 10;
    }
}
