// Stands in for MobPush's MobPushNotifyMessage (com.mob.pushsdk): a notification message, passed in an Intent's extras.
package com.mob.pushsdk;

import java.io.Serializable;
import java.util.HashMap;

public class MobPushNotifyMessage implements Serializable {

    private String content;
    private HashMap<String, String> extrasMap;

    public String getContent() {
        return content;
    }

    public HashMap<String, String> getExtrasMap() {
        return extrasMap;
    }
}
