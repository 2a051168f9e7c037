/*
 * Provides debug-only assertions. When the verbose debug parameter is on, a failed check logs its
 * message and the current stack at error level and then kills the current process; when it is off,
 * every check does nothing. fail and assertNotNull route through assertCondition, and
 * failUnlessMain fails unless the process type is channel.
 */
package cn.uc.com.pushchannel.core.utils.b;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import cn.uc.com.pushchannel.core.params.ParamsRegistry;

public class DebugAssert {

    private static boolean isDebug() {
        return ParamsRegistry.getDebugParams().getVerbose();
    }

    public static final void assertCondition(boolean expression, Object errorMessage) {
        // The verbose flag is fetched from ParamsRegistry on every call rather than stored here.
        if (isDebug() && !expression) {
            if(errorMessage!=null)
            {
                logAndKill(errorMessage.toString());    //自动触发崩溃
            }
            else
            {
                if(!expression)
                {
                    failNoMessage();    //自动触发崩溃
                }
            }
        }
    }
    /**
     * 对象非空检查
     *
     * @param object
     *            检查目标对象
     * @param message
     *            错误信息
     */
    public static void assertNotNull(Object object, String message) {
        assertCondition(object != null, message);
    }

    /**
     * 断言(带信息)
     *
     * @param errorMessage
     *            错误信息
     */
    public static void fail(String errorMessage) {
        assertCondition(false, errorMessage);
    }

    /**
     * 断言(无信息)
     */
    private static void failNoMessage() {
        logAndKill(null);
    }

    /**
     * 不在channel进程时报错
     */
    public static void failUnlessMain(String message) {
        if (!isDebug()) {
            return;
        }

        // Any process type other than channel, including main and unknown, triggers the failure.
        if (ProcessUtils.getProcessType() != ProcessUtils.PROCESS_TYPE_CHANNEL) {
            if (message != null) {
                logAndKill(message); // 自动触发崩溃
            } else {
                failNoMessage(); // 自动触发崩溃
            }
        }
    }

    private static void logAndKill(String message) {
        if (message == null) {
            message = "";
        }

        // Prefixes the message with its length, so "abc" produces a line ending in "msglen = 3,
        // Caused by:abc".
        message = "com.uc.base.util.assistant.AssertUtils: msglen = " + message.length()
                + ", Caused by:" + message;
        // Captured here, so the logged trace starts with this method's own frames above the
        // caller's.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);

        ps.println(message);

        Log.println(Log.ERROR, "gzm_DEBUG_UCAssert", "\n");

        // 加入line feed调整格式
        String[] msgs = message.split("\n");
        // Each line of a multi-line message is logged as its own entry.
        for (String msg : msgs) {
            Log.println(Log.ERROR, "gzm_DEBUG_UCAssert", msg);
        }

        for (int i = 0; i < stack.length; i++) {
            Log.println(Log.ERROR, "gzm_DEBUG_UCAssert", "\tat " + stack[i].toString());
        }
        Log.println(Log.ERROR, "gzm_DEBUG_UCAssert", "\n");

        ps.close();

        // 自杀
        if (isDebug()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
