/*
 * Fragment counterpart of BaseActivity, giving the same shared API and stored user from MyApp,
 * plus a helper that runs a permission check through the host activity.
 */
package com.renvolio.classcourse.teacher;

import com.cn.belnotix.baselib.permission2.PermissionRequester;
import com.renvolio.classcourse.teacher.bean.UserInfo;
import com.renvolio.classcourse.teacher.common.request.CommonRequest;

public abstract class BaseFragment extends com.cn.belnotix.baselib.BaseFragment {

    public CommonRequest getRequest() {
        return MyApp.getInstance2().getApi();
    }

    public void initBackButton() {
        setLeftIcon(R.mipmap.ic_back_white);
    }

    public UserInfo getUserInfo() {
        return MyApp.getInstance2().getUserInfo();
    }

    //    交给所在的Activity处理权限结果后再检查权限
    public void runWithPermission(PermissionRequester requester) {
        ((BaseActivity) getActivity()).setPermissionRequester(requester);
        // The requester must be registered before the check starts, and the cast throws
        // ClassCastException if the host is not a BaseActivity.
        requester.checkPermissions();
    }
}
