/*
 * Supplies the push channel library's start-up settings. GCM uses the one sender id from
 * SenderIdProvider both as push sender and as controller group sender, and the pull channel gets a
 * fixed interval. Each getInitParams call builds a new InitParams.
 */
package com.welvitix.android.module.message.channel;

import cn.uc.com.pushchannel.core.contract.ParamsProvider;
import cn.uc.com.pushchannel.core.params.DebugParams;
import cn.uc.com.pushchannel.core.params.GcmParams;
import cn.uc.com.pushchannel.core.params.InitParams;
import cn.uc.com.pushchannel.core.params.PullParams;

/**
 * 初始化配置提供者
 */
public class PushConfigProvider implements ParamsProvider {
  public PushConfigProvider() {
  }

  @Override
  public InitParams getInitParams() {
    return buildInitParams();
  }

  @Override
  public DebugParams getDebugParams() {
    return new DebugParams(true, true);
  }

  private InitParams buildInitParams() {
    // Intervals are written as seconds times 1000: 3600*1000 for upstream sends, 86400*1000 for
    // refresh and 60*1000 for pulls.
    InitParams.Builder initBuilder = InitParams.builder();
    //设置GcmParams
    initBuilder.setGcmParams(
        GcmParams.builder()
            .setPushSenderIds(new String[]{SenderIdProvider.getSenderId()})
            .setControllerGroupSenderId(SenderIdProvider.getSenderId())
            .setSendUpStreamInterval(3600*1000)
            .setRefreshInterval(86400*1000)
            .setExtraBodyKey("msg")
            .build());

    //设置PullParams
    initBuilder.setPullParams(
        PullParams.builder()
            .setInterval(60*1000)
            .build());
    return initBuilder.build();
  }
}
