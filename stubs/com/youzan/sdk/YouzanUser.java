/* Stand-in for the unserved Youzan shop SDK: the app user to register with the shop. */
package com.youzan.sdk;

public class YouzanUser {

    private String userId;
    private String nickName;
    private String avatar;
    private String userName;
    private String telephone;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
