// Stands in for MobPush (com.mob.pushsdk): the push service is not rebuilt; it keeps the receivers and alias it is given and delivers nothing.
package com.mob.pushsdk;

import java.util.ArrayList;
import java.util.List;

public class MobPush {

    private static final List<MobPushReceiver> receivers = new ArrayList<>();
    private static String alias;

    public static synchronized void addPushReceiver(MobPushReceiver receiver) {
        receivers.add(receiver);
    }

    public static synchronized void removePushReceiver(MobPushReceiver receiver) {
        receivers.remove(receiver);
    }

    public static synchronized void setAlias(String alias) {
        MobPush.alias = alias;
    }
}
