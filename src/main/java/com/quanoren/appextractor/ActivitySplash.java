/*
 * Shows the splash layout, then after a fixed delay opens MainActivityContainer and closes itself.
 * onCreate posts one delayed message to a SplashHandler, and its handleMessage does the switch on
 * the main thread.
 */
package com.quanoren.appextractor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class ActivitySplash extends AppCompatActivity {
    Context context;
    SplashHandler mSplashHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        context = this;
        mSplashHandler = new SplashHandler();
        Message msg = new Message();
        msg.what = 0;
        // The delay is 1500 ms. The Handler was built on the main thread, so the message is
        // handled there.
        mSplashHandler.sendMessageDelayed(msg, 1500);
    }

    @Override
    protected void onDestroy() {
        // A rotation destroys this instance and the new one posts its own message.
        mSplashHandler.removeMessages(0);
        super.onDestroy();
    }

    private class SplashHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The switch is skipped when the activity is already finishing, for example if the
            // user left during the delay, so the main screen does not open behind them.
            if (!isFinishing()) {
                startActivity(new Intent(context, MainActivityContainer.class));
                finish();
            }
        }
    }
}
