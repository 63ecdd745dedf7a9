/*
 * Sets up process-wide state when the application starts and exposes it through static accessors.
 * The state covers the package version, the local database, a file-backed object cache, and the
 * logged-in user, which is restored from private preferences as JSON. Login, logout and profile
 * updates change the in-memory user, rewrite the stored JSON, and keep the MiPush alias tied to
 * the user's u_uid. Every static accessor depends on onCreate having run, because instance, db and
 * cache are assigned only there. Push setup registers MiPush, connects a HuaweiApiClient and then
 * calls HWPushReceiver.getTokenAsync().
 */
package com.dalnevo.reader.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.huawei.hms.api.HuaweiApiClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.dalnevo.reader.db.AppDatabase;
import com.dalnevo.reader.model.UserModel;
import com.dalnevo.reader.receiver.HWPushReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class App extends Application {
    private static final String TAG = "App";
    /**
     * MiPush credentials passed to MiPushClient.registerPush in onCreate.
     */
    private static final String MI_APP_ID = "2882303761517590001";
    private static final String MI_APP_KEY = "5611759000001";
    /**
     * Name of the private preferences file, and the key under which the logged-in user is stored
     * as JSON.
     */
    private static final String PREFS_USER = "user";
    private static final String KEY_USER = "member";

    public static String versionName;
    public static int versionCode;
    public static String deviceToken;
    public static HuaweiApiClient hwAPIClient;
    /**
     * Kept equal to userData != null by onCreate, login and logout.
     */
    public static boolean isLogin = false;

    private static App instance;
    private static AppDatabase db;
    private static Cache cache;
    private static UserModel.UserData userData;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because prefs() and the other static helpers read instance.
        instance = this;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "onCreate: ", e);
        }
        db = new AppDatabase(this);
        cache = new Cache(new File(getCacheDir(), "cache"));
        // Creates the crop folder on external storage, parents included; the boolean result of
        // mkdirs is ignored.
        new File(Constant.DIR_CROP).mkdirs();

        // With no saved entry getString returns null, so userData stays null and the user starts
        // logged out.
        userData = JSON.parseObject(prefs().getString(KEY_USER, null), UserModel.UserData.class);
        isLogin = userData != null;

        // Push setup runs after the user is restored; the alias itself is set only through
        // setAliasOrTags, which login calls.
        MiPushClient.registerPush(this, MI_APP_ID, MI_APP_KEY);
        hwAPIClient = new HuaweiApiClient(this);
        hwAPIClient.connect();
        HWPushReceiver.getTokenAsync();
    }

    public static App getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        return instance.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
    }

    /**
     * Serializes the whole current userData, so each update rewrites the full stored entry;
     * apply() writes asynchronously.
     */
    private static void saveUser() {
        prefs().edit().putString(KEY_USER, JSON.toJSONString(userData)).apply();
    }

    public static AppDatabase getDB() {
        return db;
    }

    public static Cache getCache() {
        return cache;
    }

    public static UserModel.UserData getUserData() {
        return userData;
    }

    /**
     * Takes the member field of the login response as the session user, persists it, then binds
     * the push alias to its u_uid.
     */
    public static void login(UserModel model) {
        userData = model.member;
        isLogin = true;
        saveUser();
        setAliasOrTags();
    }

    /**
     * The alias is unset only while logged in, since userData is null otherwise; afterwards both
     * memory and the stored entry are cleared.
     */
    public static void logout() {
        if (isLogin) {
            MiPushClient.unsetAlias(instance, userData.u_uid, null);
        }
        userData = null;
        isLogin = false;
        prefs().edit().remove(KEY_USER).apply();
    }

    /**
     * Requires a logged-in user, because the fields are written straight onto userData, which is
     * null after logout.
     */
    public static void updateUser(String avatar) {
        userData.u_avatar = avatar;
        saveUser();
    }

    public static void updateUser(String nickname, String phone, String email, String signature) {
        userData.u_nickname = nickname;
        userData.u_phone = phone;
        userData.u_email = email;
        userData.u_signature = signature;
        saveUser();
    }

    /**
     * Does nothing when logged out; otherwise maps this device to the user's u_uid as its MiPush
     * alias.
     */
    public static void setAliasOrTags() {
        if (isLogin) {
            MiPushClient.setAlias(instance, userData.u_uid, null);
        }
    }

    /**
     * Stores each key as one file in its directory using Java serialization; the key is used
     * directly as the file name.
     */
    public static class Cache {
        private final File dir;

        Cache(File dir) {
            this.dir = dir;
            dir.mkdirs();
        }

        /**
         * Returns null both when no file exists for the key and when reading or deserializing
         * fails, so callers cannot tell the two apart.
         */
        public Object getAsObject(String key) {
            File file = new File(dir, key);
            if (!file.exists()) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                Log.e(TAG, "getAsObject: " + key, e);
                return null;
            }
        }

        /**
         * Overwrites any earlier file for the key; an I/O error is logged and the call returns
         * normally.
         */
        public void put(String key, Serializable value) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
                out.writeObject(value);
            } catch (IOException e) {
                Log.e(TAG, "put: " + key, e);
            }
        }

        /**
         * Deleting a key with no file does nothing.
         */
        public void remove(String key) {
            new File(dir, key).delete();
        }
    }
}
