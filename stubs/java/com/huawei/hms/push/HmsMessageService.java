// Stand-in for HMS Push's HmsMessageService (push service, not rebuilt): a service nothing binds to
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override public IBinder onBind(Intent intent) { return null; }
}
