/* Stand-in for the unserved elbbbird SocialSDK: a signed-in third-party user (type 1 weibo, 2 wechat, 3 QQ). */
package com.elbbbird.android.socialsdk.model;

public class SocialUser {

    private final int type;
    private final String key;
    private final String name;
    private final String portrait;
    private final String sex;
    private final String region_id;

    public SocialUser(int type, String key, String name, String portrait, String sex, String region_id) {
        this.type = type;
        this.key = key;
        this.name = name;
        this.portrait = portrait;
        this.sex = sex;
        this.region_id = region_id;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getSex() {
        return sex;
    }

    public String getRegion_id() {
        return region_id;
    }

    @Override
    public String toString() {
        return "SocialUser{type=" + type + ", key=" + key + ", name=" + name + "}";
    }
}
