package company.szkj.piximage;

import android.app.Application;
import android.content.Context;

import cn.bmob.v3.Bmob;

import com.yljt.platform.photopicker.ApplicationCache;

import company.szkj.piximage.model.ConfigInfo;
import company.szkj.usersystem.LoginUser;
import company.szkj.usersystem.UserSystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app: cloud data and the picture folders are set up here; it holds the service config and the
 * logged-in user for the screens.
 */
public class ApplicationLL extends Application {
    public static ApplicationLL instance;
    public ConfigInfo configInfo;
    private LoginUser loginUser;
    private UserSystemUtils userSystemUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        ApplicationCache.init(this);
        userSystemUtils = new UserSystemUtils();
    }

    public static Context getContext() {
        return instance;
    }

    public static UserSystemUtils getUserSystemUtils() {
        return instance.userSystemUtils;
    }

    public LoginUser getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(LoginUser loginUser) {
        this.loginUser = loginUser;
    }

    /** The folder the made pictures are saved in. */
    public String getRootFolder() {
        return ApplicationCache.getImageCachePath();
    }

    public void createFileRootFolder() {
        new File(getRootFolder()).mkdirs();
    }

    /** The ids under which the user's orders are saved. */
    public List<String> getCompatibleUserIds() {
        List<String> ids = new ArrayList<>();
        if (loginUser != null) {
            ids.add(loginUser.getObjectId());
        }
        return ids;
    }
}
