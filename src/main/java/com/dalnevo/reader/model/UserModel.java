/*
 * The user profile as the server returns it under member; every class here is Serializable, so the
 * profile can be stored or passed whole.
 */
package com.dalnevo.reader.model;

import java.io.Serializable;

public class UserModel implements Serializable {

    public UserData member;

    public static class UserData implements Serializable {

        /**
         * The fields come in prefixed and plain pairs, such as u_uid and uid or u_avatar and
         * avatar; a key missing from the reply leaves its field null.
         */
        public String auth;

        public String passwd;

        public String u_uid;

        public String uid;

        public String u_name;

        public String username;

        public String u_avatar;

        public String avatar;

        public String u_nickname;

        public String u_email;

        public String u_phone;

        public String u_signature;

        /**
         * Holds one SnsBean per platform; the sina, tencent and wechat names match the platform
         * strings SnsPresenter stores.
         */
        public SnsBind bindweibo;
    }

    public static class SnsBind implements Serializable {

        public SnsBean feng;

        public SnsBean tencent;

        public SnsBean sina;

        public SnsBean wechat;
    }

    public static class SnsBean implements Serializable {

        public String openid;

        public String name;

        public String token;
    }
}
