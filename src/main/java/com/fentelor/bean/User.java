/*
 * A user's id, nickname and avatar. It is Serializable because MainBean holds one, and UserHolder
 * stores it in preferences as Gson JSON.
 */
package com.fentelor.bean;

import java.io.Serializable;

public class User implements Serializable {
    private String id;
    private String nickName;
    private String adav;//头像

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAdav() {
        return adav;
    }

    public void setAdav(String adav) {
        this.adav = adav;
    }
}
