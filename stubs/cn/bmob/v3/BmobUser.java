/* Stand-in for the Bmob Android SDK's BmobUser: accounts are rows of the "_User" table on the device;
   the logged-in user's id is kept in the app's preferences. */
package cn.bmob.v3;

import android.content.Context;
import android.text.TextUtils;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class BmobUser extends BmobObject {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** Saves a new account and logs it in; a taken user name fails with code 202. */
    @SuppressWarnings("unchecked")
    public <T> void signUp(final SaveListener<T> listener) {
        Bmob.run(() -> {
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                throw new BmobException(304, "username or password is null.");
            }
            if (Bmob.indexOf(Bmob.rows("_User"), "username", username) >= 0) {
                throw new BmobException(202, "username '" + username + "' already taken.");
            }
            insert();
            setCurrent(getObjectId());
            return (T) this;
        }, listener::done);
    }

    @SuppressWarnings("unchecked")
    public <T> void login(final SaveListener<T> listener) {
        Bmob.run(() -> {
            JsonArray rows = Bmob.rows("_User");
            int i = username == null ? -1 : Bmob.indexOf(rows, "username", username);
            JsonObject row = i < 0 ? null : rows.get(i).getAsJsonObject();
            if (row == null || password == null || !row.has("password") || !password.equals(row.get("password").getAsString())) {
                throw new BmobException(101, "username or password incorrect.");
            }
            setCurrent(row.get("objectId").getAsString());
            return (T) Bmob.GSON.fromJson(row, getClass());
        }, listener::done);
    }

    public static <T> T getCurrentUser(Class<T> clazz) {
        // This stub reads the saved _User row each time, so later updates show at once; the real
        // SDK returns the copy cached at login, which changes only after fetchUserInfo or a new
        // login.
        String id = Bmob.context.getSharedPreferences("bmob", Context.MODE_PRIVATE).getString("currentUser", null);
        synchronized (Bmob.class) {
            try {
                JsonArray rows = Bmob.rows("_User");
                int i = id == null ? -1 : Bmob.indexOf(rows, "objectId", id);
                return i < 0 ? null : Bmob.GSON.fromJson(rows.get(i), clazz);
            } catch (BmobException e) {
                return null;
            }
        }
    }

    private static void setCurrent(String id) {
        Bmob.context.getSharedPreferences("bmob", Context.MODE_PRIVATE).edit().putString("currentUser", id).apply();
    }
}
