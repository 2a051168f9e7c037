/*
 * Service that carries IPCMessages across processes. start packs a message into an explicit Intent
 * for this service, and onStartCommand unpacks it and queues it on the ReceiverRegistry
 * dispatcher. The service offers no binding.
 */
package cn.uc.com.pushchannel.core.utils.ipc;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;

import cn.uc.com.pushchannel.core.manager.ChannelManager;
import cn.uc.com.pushchannel.core.utils.component.ServiceEx;

import java.util.Collections;

/**
 * Ipc proxy service
 */
public class IPCProxyService extends ServiceEx{

    @Override
    public IBinder onBind (Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null Intent, and that case
        // is skipped here.
        if (intent != null) {
            intent.setExtrasClassLoader(IPCMessage.class.getClassLoader());
            Parcelable msg = intent.getParcelableExtra("buildin_key_pmessage");
            if(msg != null && msg instanceof IPCMessage){
                // getDispatcher throws ChannelNotFoundException when this service runs outside the
                // channel process.
                ReceiverRegistry.getInstance().getDispatcher().send((IPCMessage)msg);
            }

            ChannelManager.getInstance().getLogger().log("on_proxy_service_start_command", Collections.<String,String>emptyMap());
        }
        return START_STICKY;
    }

    public static void start(Context context, IPCMessage message) {
        if (context != null) {
            try {
                Intent service = new Intent();
                service.setClass(context, IPCProxyService.class);
                // Setting both the class and the package pins the Intent to this app's own
                // service. The flag constant below exists only from API 12, hence the version
                // check.
                service.setPackage(context.getPackageName());
                service.setExtrasClassLoader(IPCMessage.class.getClassLoader());
                service.putExtra("buildin_key_pmessage", message);
                if (Build.VERSION.SDK_INT >= 12) {
                    service.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }
                context.startService(service);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }


}
