/*
 * Plain holder of a chat page's title and the nickname and avatar for each side.
 */
package com.sankuai.saas.store.biz.daxiang.api;

import androidx.annotation.Keep;

@Keep
public class ChatPageConfig {

    public String rightNickName;

    public String leftNickName;

    public String rightAvatar;

    public String leftAvatar;

    public String title;

    // is show
    public int avatarVisibility = 1;

    // is show
    public int nickNameVisibility = 1;
}
