// Stands in for MobPush's MobPushCustomMessage (com.mob.pushsdk): a custom (silent) message.
package com.mob.pushsdk;

public class MobPushCustomMessage {

    private String content;

    public String getContent() {
        return content;
    }
}
