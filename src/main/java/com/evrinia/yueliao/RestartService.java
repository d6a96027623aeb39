/*
 * Restarts the app from a clean state: each start request posts a message that, 100 ms later,
 * launches SplashActivity in a new task, closes every activity held by ActivityStack, runs the
 * application's restart teardown and stops this service.
 */
package com.evrinia.yueliao;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.evrinia.yueliao.module_base.base.ActivityStack;

//重新启动的service
public class RestartService extends Service  {


    private boolean IS_SERVICE;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Message msg = new Message();
        msg.what = 1;
        handler.sendMessageDelayed(msg,100);


        return super.onStartCommand(intent, flags, startId);
    }


    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                Intent intent = new Intent(RestartService.this, SplashActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because a Service has no task of its own to
                // start an activity into.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                //销毁所有activity
                ActivityStack.getInstance().exit();
                YLApplication.getInstance().destoryRestart();
                //结束服务
                stopSelf();
            }
        }
    };


}
