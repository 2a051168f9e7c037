/*
 * Lifecycle of a push channel (prepare, init with InitParams, launch), plus the message callbacks
 * it inherits from ChannelMessageListener.
 */
package cn.uc.com.pushchannel.core.bridge;

import android.content.Context;

import cn.uc.com.pushchannel.core.ChannelMessageListener;
import cn.uc.com.pushchannel.core.params.InitParams;

public interface ChannelBridge extends ChannelMessageListener {

    void prepare(Context context);

    void init(Context context, InitParams initParam);

    void launch(Context context);
}
