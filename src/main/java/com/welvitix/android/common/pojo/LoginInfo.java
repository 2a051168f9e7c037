/*
 * Holds the user part of a login result: account and session ids, nickname, user type, numeric uid
 * and two traffic counters.
 */
package com.welvitix.android.common.pojo;

public class LoginInfo {

    public User user;

    public static class User {

        public int dataTraffic;
        public String accountId;
        public String sessionID;
        public String nickname;
        public int userType;
        public long uid;
        public int recTraffic;

        @Override
        public String toString() {
            // The nickname is not included, so this string shows ids, type and traffic values
            // only.
            return "User{" +
                    "dataTraffic=" + dataTraffic +
                    ", accountId='" + accountId + '\'' +
                    ", sessionID='" + sessionID + '\'' +
                    ", userType=" + userType +
                    ", uid=" + uid +
                    ", recTraffic=" + recTraffic +
                    '}';
        }
    }
}
