/*
 * Callback with two success notifications, one for sharing to Weixin timeline and one for Weixin
 * friends.
 */
package com.telrolin.htsg.share;

public interface OnShareToPlatformListener {
    public void onShare2WeixinTimelineSuccess();
    public void onShare2WeixinFriendsSuccess();
}
