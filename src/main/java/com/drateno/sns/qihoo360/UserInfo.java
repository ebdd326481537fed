/*
 * Holds one user profile, built from JSON by parseJson. toKRSNSUser turns it into the common
 * KRSNSUser that requestUserInfoForUser sends back.
 */
package com.drateno.sns.qihoo360;

import android.text.TextUtils;

import com.drateno.sns.KRSNSUser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    // 用户帐号id
    private String id;
    // 用户名
    private String name;
    // 头像地址
    private String avatar;
    // 用户性别
    private String sex;
    // 地区
    private String area;
    // 昵称
    private String nick;

    /**
     * Returns null for empty input, malformed JSON, or text without the substrings "id" and
     * "name". The substring test matches anywhere in the text. Missing id, name or avatar keys
     * throw from getString before info is created, so the caught error leaves null. For example,
     * {"id":"1","name":"a","avatar":"u"} gives a UserInfo whose sex, area and nick stay null.
     */
    public static UserInfo parseJson(String json) {
        UserInfo info = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (json.indexOf("id") != -1 && json.indexOf("name") != -1) {
                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");
                    String avatar = jsonObject.getString("avatar");
                    info = new UserInfo();
                    info.setId(id);
                    info.setName(name);
                    info.setAvatar(avatar);

                    if (jsonObject.has("sex")) {
                        String sex = jsonObject.getString("sex");
                        info.setSex(sex);
                    }
                    if (jsonObject.has("area")) {
                        String area = jsonObject.getString("area");
                        info.setArea(area);
                    }

                    if (jsonObject.has("nick")) {
                        String nick = jsonObject.getString("nick");
                        info.setNick(nick);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * Copies only the type, id and nick. A profile without nick gives a null nickname.
     */
    public KRSNSUser toKRSNSUser() {
        KRSNSUser user = new KRSNSUser();
        user.setSnsType("qihoo360");
        user.setUserId(id);
        user.setNickname(nick);
        return user;
    }

}
