// Stand-in for the Duoku (Baidu) login SDK's user class com.a.a.a.a (the real SDK is not
// available here): a() is the user id, b() the user name.
package com.a.a.a;

public class a {
    private String userId;
    private String userName;

    public a(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String a() {
        return userId;
    }

    public String b() {
        return userName;
    }
}
