/*
 * Application object that owns the app-wide state: a preference file holding the logged-in user as
 * JSON, a Retrofit API built lazily, and helpers over the open activity list kept by the base
 * class. getUserInfo loads the user from preferences on first access and caches it. setUserInfo
 * writes or removes the stored JSON and updates the cache together, so the two stay in step. Other
 * classes reach this instance through getInstance2.
 */
package com.renvolio.classcourse.teacher;

import android.app.Activity;
import android.os.StrictMode;

import com.cn.belnotix.baselib.CNApp;
import com.cn.belnotix.baselib.network.HttpManager;
import com.cn.belnotix.baselib.util.SharedPrefs;
import com.cn.belnotix.baselib.util.StringUtil;
import com.renvolio.classcourse.teacher.activity.AddTemplateActivity;
import com.renvolio.classcourse.teacher.activity.LoginActivity;
import com.renvolio.classcourse.teacher.bean.UserInfo;
import com.renvolio.classcourse.teacher.common.request.CommonRequest;
import com.renvolio.classcourse.teacher.common.request.RequestInterceptor;
import com.google.gson.Gson;

import retrofit2.Retrofit;

import java.util.ArrayList;
import java.util.List;

/**
 * MyApp
 */
public class MyApp extends CNApp {
    /**
     * Created in onCreate; getUserInfo and setUserInfo need it, so they can't be used before
     * onCreate runs.
     */
    private SharedPrefs prefs;
    /**
     * Built on the first getApi call and reused after that.
     */
    private CommonRequest request;
    /**
     * In-memory copy of the saved user; null means not loaded yet or nothing stored.
     */
    private UserInfo userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
//        新建一个PreferenceFile。文件名为“user_info”
        prefs = new SharedPrefs("user_info");
        //解决file://uri抛出异常问题
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        //设置请求超时
        HttpManager.setTimeout(60 * 1000);
    }
//createRetrofit：创建一个Retrofit
    private Retrofit createRetrofit() {
        // The base URL comes from the system property api.base.url, with a default used when it is
        // unset; a new RequestInterceptor is passed along with it.
        return HttpManager.getInstance().getRetrofit(System.getProperty("api.base.url", "http://api.example/"), new RequestInterceptor());

    }

    public CommonRequest getApi() {
        // The Retrofit set-up runs only when a request interface is first needed.
        if (request == null) {
            request = createRetrofit().create(CommonRequest.class);
        }
        return request;
    }


    public static MyApp getInstance2() {
        // Casts the base class singleton, which holds only while the running application is a
        // MyApp.
        return (MyApp) CNApp.getInstance();
    }

    public UserInfo getUserInfo() {
        if (userInfo == null) {
            // A blank or missing value leaves userInfo null, so the preference read is repeated on
            // each call until a user is saved.
            String info = prefs.getString("user_info");
            if (StringUtil.isNotBlank(info)) {
                userInfo = new Gson().fromJson(info, UserInfo.class);
            }
        }
        return userInfo;
    }

    /**
     * Passing null removes the saved JSON and the cache together, so later getUserInfo calls
     * return null.
     */
    public void setUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            prefs.putString("user_info", new Gson().toJson(userInfo));
        } else {
            prefs.remove("user_info");
        }
        this.userInfo = userInfo;
    }

//遍历所有的Activity，如果有AddTemplateActivity就返回true，否则返回false
    public boolean isAddTemplateOpen() {
        // Returns true as soon as one AddTemplateActivity is found; an empty or null activity list
        // gives false.
        if (getActivities() != null && getActivities().size() > 0) {
            for (Activity activity : getActivities()) {
                if (activity instanceof AddTemplateActivity) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

//    finishActivitiesExceptLogin：关闭除LoginActivity以外的所有Activity
    public void finishActivitiesExceptLogin() {
        // Activities are gathered into a separate list first and finished in a second loop, so
        // finish is never called while getActivities is being iterated.
        List<Activity> acsWillClose = new ArrayList<>();
        if (StringUtil.isNotEmpty(getActivities())) {
            for (Activity activity : getActivities()) {
                try {
                    if (!(activity instanceof LoginActivity)) {
                        acsWillClose.add(activity);
                    }
                } catch (Exception e) {
                    acsWillClose.add(activity);
                }
            }
        }
        if (StringUtil.isNotEmpty(acsWillClose)) {
            for (Activity activity : acsWillClose) {
                activity.finish();
            }
            acsWillClose.clear();
        }
    }
}
