/*
 * Holds the callbacks and context the push channel library needs and hands them to it on start. A
 * Builder collects them, and build replaces the shared instance that getInstance returns, so build
 * must run before any getInstance call. start registers each handler with ChannelBootstrap and
 * then initializes it with the same context. getContext lets other code reach that context.
 */
package com.welvitix.android.module.message;

import android.content.Context;

import cn.uc.com.pushchannel.api.ChannelBootstrap;
import cn.uc.com.pushchannel.core.contract.ActionHandler;
import cn.uc.com.pushchannel.core.contract.ChannelMessageHandler;
import cn.uc.com.pushchannel.core.contract.ExtraCallback;
import cn.uc.com.pushchannel.core.contract.Logger;
import cn.uc.com.pushchannel.core.contract.ParamsProvider;
import cn.uc.com.pushchannel.core.transform.StringTransformer;
import cn.uc.com.pushchannel.core.transform.TransformerMarker;

public class PushChannelManager {
  private static PushChannelManager instance;

  private ChannelMessageHandler messageCallback;
  private Logger statCallback;
  private ActionHandler actionCallback;
  private ExtraCallback registrar;
  private ParamsProvider paramsProvider;
  private TransformerMarker storage;
  private StringTransformer storageBackend;
  private Context context;

  /**
   * Unlike a lazy singleton, this never creates an instance: a call made before Builder.build
   * throws a RuntimeException.
   */
  public static PushChannelManager getInstance() {
    if (instance == null) {
      synchronized (PushChannelManager.class) {
        if (instance == null) {
          throw new RuntimeException("You should build MessageManager first!");
        }
      }
    }

    return instance;
  }

  private PushChannelManager(Builder builder) {
    this.messageCallback = builder.messageCallback;
    this.statCallback = builder.statCallback;
    this.actionCallback = builder.actionCallback;
    this.registrar = builder.registrar;
    this.paramsProvider = builder.paramsProvider;
    this.storage = builder.storage;
    this.storageBackend = builder.storageBackend;
    this.context = builder.context;
  }

  /**
   * Each call replaces the previous instance, so a second build discards the earlier handlers for
   * later getInstance callers.
   */
  private static PushChannelManager createInstance(Builder builder) {
    synchronized (PushChannelManager.class) {
      instance = new PushChannelManager(builder);
    }
    return instance;
  }

  /**
   * Handlers are registered on the bootstrap builder before start is called on it, and initialize
   * runs only after that start returns.
   */
  public void start() {
    ChannelBootstrap.builder(context)
        .withActionHandler(actionCallback)
        .withMessageListener(messageCallback)
        .withParamsProvider(paramsProvider)
        .withLogger(statCallback)
        .withEmptyTransformer(storage)
        .withStringTransformer(storageBackend)
        .withExtraCallback(registrar)
        .start();
    ChannelBootstrap.initialize(context);
  }

  public Context getContext() {
    return context;
  }

  /**
   * Each setter returns the builder so calls can be chained; any field left unset is passed on as
   * null.
   */
  public static class Builder {
    private ChannelMessageHandler messageCallback;
    private Logger statCallback;
    private ActionHandler actionCallback;
    private ExtraCallback registrar;
    private ParamsProvider paramsProvider;
    private TransformerMarker storage;
    private StringTransformer storageBackend;
    private Context context;

    public Builder setContext(Context context) {
      this.context = context;
      return this;
    }

    public Builder setMessageCallback(ChannelMessageHandler messageCallback) {
      this.messageCallback = messageCallback;
      return this;
    }

    public Builder setStatCallback(Logger statCallback) {
      this.statCallback = statCallback;
      return this;
    }

    public Builder setActionCallback(ActionHandler actionCallback) {
      this.actionCallback = actionCallback;
      return this;
    }

    public Builder setParamsProvider(ParamsProvider paramsProvider) {
      this.paramsProvider = paramsProvider;
      return this;
    }

    /**
     * Creates and publishes the shared instance in one step.
     */
    public PushChannelManager build() {
      return createInstance(this);
    }
  }
}
