/*
 * Simple profile record of avatar URL, name, country and age, all set together by the constructor.
 */
package com.welvitix.android.common.pojo;

public class User {

    public String avatarUrl;
    public String name;
    public String country;
    public int age;

    public User(String avatarUrl, String name, String country, int age) {
        this.avatarUrl = avatarUrl;
        this.name = name;
        this.country = country;
        this.age = age;
    }
}
