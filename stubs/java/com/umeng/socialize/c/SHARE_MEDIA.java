// Stands in for Umeng share's SHARE_MEDIA (com.umeng.socialize.c): the platforms a share can go to.
package com.umeng.socialize.c;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ
}
