package com.renvolio.classcourse.teacher.common.request;

import e.c.c_2;
import e.c.e_2;
import e.c.l;
import e.c.o;
import e.c.q;
import e.c.t;

import java.util.List;

import okhttp3.MultipartBody;

/**
 * Each method declares one POST endpoint whose reply arrives as the raw response text, so callers
 * parse the JSON themselves, normally through ResponseListener.
 */
public interface CommonRequest {
    @e_2
    @o(a = "v1/teacher/login")
    b.a.e_2<String> login(
            @c_2(a = "mobile") String mobile,
            @c_2(a = "password") String password);

    /**
     * appType=1 is fixed in the path, so every call sends the same value and callers cannot change
     * it.
     */
    @e_2
    @o(a = "v1/teacher/register?appType=1")
    b.a.e_2<String> register(
            @c_2(a = "name") String name,
            @c_2(a = "mobile") String mobile,
            @c_2(a = "vcode") String vcode,
            @c_2(a = "password") String password,
            @c_2(a = "confirmPwd") String confirmPwd);

    /**
     * Only the page number is sent, so the page size is whatever the server applies by default.
     */
    @e_2
    @o(a = "v1/teacher/class/list")
    b.a.e_2<String> getClassCourseList(
            @c_2(a = "page") int page);

    @e_2
    @o(a = "v1/teacher/course/list")
    b.a.e_2<String> getCourseList(
            @c_2(a = "page") int page);

    @e_2
    @o(a = "v1/teacher/course/query")
    b.a.e_2<String> searchCourseList(
            @c_2(a = "searchContent") String searchContent,
            @c_2(a = "page") int page);

    /**
     * The page size and page number are fixed in the path, so this call only ever returns the
     * first ten matches.
     */
    @e_2
    @o(a = "v1/teacher/course/query?countPerPage=10&page=1")
    b.a.e_2<String> searchCourseListHint(
            @c_2(a = "searchContent") String searchContent);

    /**
     * Like the course hint, this always asks for the first page of ten, and only the search text
     * varies.
     */
    @e_2
    @o(a = "v1/teacher/class/name/query?countPerPage=10&page=1")
    b.a.e_2<String> searchClassListHint(
            @c_2(a = "searchContent") String searchContent);

    @e_2
    @o(a = "v1/teacher/class/group/list")
    b.a.e_2<String> getCourseClassGroupList(
            @c_2(a = "classId") String classId,
            @c_2(a = "page") int page);

    @e_2
    @o(a = "v1/teacher/class/create")
    b.a.e_2<String> createCourseClass(
            @c_2(a = "courseName") String courseName,
            @c_2(a = "className") String className,
            @c_2(a = "type") String type,
            @c_2(a = "code") String code,
            @c_2(a = "schoolName") String schoolName);

    /**
     * 创建班级
     *
     * @param multipartBody 封面
     */
    @l
    @o(a = "v1/teacher/class/create")
    b.a.e_2<String> createCourseClass(
            @t(a = "courseName") String courseName,
            @t(a = "className") String className,
            @t(a = "type") String type,
            @t(a = "code") String code,
            @t(a = "schoolName") String schoolName,
            @q okhttp3.MultipartBody.Part multipartBody);

    /**
     * Several class calls send the class id under the field name classId.
     */
    @e_2
    @o(a = "v1/teacher/class/get")
    b.a.e_2<String> getCourseClass(
            @c_2(a = "classId") String classId
    );

    @e_2
    @o(a = "v1/teacher/class/close")
    b.a.e_2<String> closeClassCourse(
            @c_2(a = "classId") String classId
    );

    @e_2
    @o(a = "v1/teacher/class/delete")
    b.a.e_2<String> deleteClassCourse(
            @c_2(a = "classId") String classId
    );

    /**
     * The class is chosen by keyId, and coverImg is sent as text, so this form version does not
     * upload a new image.
     */
    @e_2
    @o(a = "v1/teacher/class/update")
    b.a.e_2<String> editClassCourse(
            @c_2(a = "coverImg") String coverImg,
            @c_2(a = "keyId") String keyId,
            @c_2(a = "courseName") String courseName,
            @c_2(a = "className") String className,
            @c_2(a = "type") String type,
            @c_2(a = "code") String code,
            @c_2(a = "schoolName") String schoolName);

    @l
    @o(a = "v1/teacher/class/update")
    b.a.e_2<String> editClassCourse(
            @t(a = "coverImg") String coverImg,
            @t(a = "keyId") String keyId,
            @t(a = "courseName") String courseName,
            @t(a = "className") String className,
            @t(a = "type") String type,
            @t(a = "code") String code,
            @t(a = "schoolName") String schoolName,
            @q okhttp3.MultipartBody.Part body);

    /**
     * These cloudcourse paths begin with v1/cloudcourse rather than v1/teacher, but they share the
     * same base and headers.
     */
    @e_2
    @o(a = "v1/cloudcourse/course/list")
    b.a.e_2<String> getCloudCourseList(
            @c_2(a = "classId") String classId,
            @c_2(a = "page") int page);

    @e_2
    @o(a = "v1/cloudcourse/resource/list")
    b.a.e_2<String> getCloudResList(
            @c_2(a = "courseId") String courseId,
            @c_2(a = "page") int page);

    @e_2
    @o(a = "v1/cloudcourse/resource/get")
    b.a.e_2<String> getCloudResUrl(
            @c_2(a = "uniqueId") String uniqueId,
            @c_2(a = "resUniqueId") String resUniqueId);

    @e_2
    @o(a = "v1/cloudcourse/course/bind")
    b.a.e_2<String> bindCloudCourseClass(
            @c_2(a = "uniqueId") String uniqueId,
            @c_2(a = "classId") String classId
    );

    @e_2
    @o(a = "v1/cloudcourse/course/delete")
    b.a.e_2<String> deleteCloudCourse(
            @c_2(a = "courseId") String courseId
    );

    @e_2
    @o(a = "v1/cloudcourse/url/get")
    b.a.e_2<String> getCloudCourseUrl(
            @c_2(a = "uniqueId") String uniqueId
    );

    /**
     * The list is sent under resUniqueId even though the Java name is rcSysUniqueIdList, and one
     * field may repeat for each list entry.
     */
    @e_2
    @o(a = "v1/cloudcourse/resource/set")
    b.a.e_2<String> addCloudRes(
            @c_2(a = "courseUUID") String courseUUID,
            @c_2(a = "resUniqueIdList") List<String> rcSysUniqueIdList,
            @c_2(a = "classId") String classId,
            @c_2(a = "learningPoints") String learningPoints,
            @c_2(a = "classGroupId") String classGroupId,
            @c_2(a = "classGroupName") String classGroupName,
            @c_2(a = "status") String status,
            @c_2(a = "publishType") String publishType,
            @c_2(a = "publishTime") String publishTime
    );

    @o(a = "v1/teacher/resource/url")
    b.a.e_2<String> getResUrl();

    @o(a = "v1/teacher/server/url")
    b.a.e_2<String> getServerUrl();

    @o(a = "v1/homework/assumerole/get")
    b.a.e_2<String> getOSSToken();

    /**
     * classResourceId sits next to resId and classId, so the server separates a resource from the
     * copy of it linked to a class.
     */
    @e_2
    @o(a = "v1/teacher/resource/get")
    b.a.e_2<String> getResDetail(
            @c_2(a = "resId") String resId,
            @c_2(a = "classId") String classId,
            @c_2(a = "classResourceId") String classResourceId);

    /**
     * isChecked is a String, so callers pass it in whatever text form the server expects.
     */
    @e_2
    @o(a = "v1/teacher/resource/member/list")
    b.a.e_2<String> getResMemberList(
            @c_2(a = "classId") String classId,
            @c_2(a = "classResourceId") String classResourceId,
            @c_2(a = "isChecked") String isChecked,
            @c_2(a = "page") int page);


    @e_2
    @o(a = "v1/teacher/resource/update")
    b.a.e_2<String> updateRes(
            @c_2(a = "classResourceId") String classResourceId,
            @c_2(a = "classId") String classId,
            @c_2(a = "name") String name,
            @c_2(a = "learningPoints") String learningPoints,
            @c_2(a = "classGroupId") String classGroupId,
            @c_2(a = "classGroupName") String classGroupName,
            @c_2(a = "status") String status,
            @c_2(a = "publishType") String publishType,
            @c_2(a = "publishTime") String publishTime);

    @e_2
    @o(a = "v1/teacher/resource/publish")
    b.a.e_2<String> publishRes(
            @c_2(a = "classResourceId") String classResourceId
    );

    /**
     * countPerPage=20 is fixed here, so the member list always pages in steps of twenty.
     */
    @e_2
    @o(a = "v1/teacher/member/list?countPerPage=20")
    b.a.e_2<String> getClassCourseMemberList(
            @c_2(a = "classId") String classId,
            @c_2(a = "page") int page);

    @e_2
    @o(a = "v1/teacher/resource/list")
    b.a.e_2<String> getResList(
            @c_2(a = "classId") String classId,
            @c_2(a = "groupId") String groupId,
            @c_2(a = "page") int page);

    /**
     * No page parameter is sent; getGroupResListMore is the paged call that goes with this one.
     */
    @e_2
    @o(a = "v1/teacher/course/group/resource/list")
    b.a.e_2<String> getGroupResList(
            @c_2(a = "courseId") String courseId);

    @e_2
    @o(a = "v1/teacher/course/group/resource/list/more")
    b.a.e_2<String> getGroupResListMore(
            @c_2(a = "groupId") String groupId,
            @c_2(a = "page") int page);

    @e_2
    @o(a = "v1/teacher/course/resource/query")
    b.a.e_2<String> searchGroupResList(
            @c_2(a = "courseId") String courseId,
            @c_2(a = "groupId") String groupId,
            @c_2(a = "searchContent") String searchContent,
            @c_2(a = "page") int page);

    @e_2
    @o(a = "v1/teacher/resource/delete")
    b.a.e_2<String> delRes(
            @c_2(a = "classResourceId") String classResourceId);

    /**
     * The three importRes overloads post to one path, and each adds only the optional fields it
     * has, in the order status, publishType, publishTime.
     */
    @e_2
    @o(a = "v1/teacher/resource/import")
    b.a.e_2<String> importRes(
            @c_2(a = "classCourseId") String classCourseId,
            @c_2(a = "resId") List<Long> resId,
            @c_2(a = "status") String status);

    @e_2
    @o(a = "v1/teacher/resource/import")
    b.a.e_2<String> importRes(
            @c_2(a = "classCourseId") String classCourseId,
            @c_2(a = "resId") List<Long> resId,
            @c_2(a = "status") String status,
            @c_2(a = "publishType") String publishType);

    @e_2
    @o(a = "v1/teacher/resource/import")
    b.a.e_2<String> importRes(
            @c_2(a = "classCourseId") String classCourseId,
            @c_2(a = "resId") List<Long> resId,
            @c_2(a = "status") String status,
            @c_2(a = "publishType") String publishType,
            @c_2(a = "publishTime") String publishTime);

    @e_2
    @o(a = "v1/teacher/member/delete")
    b.a.e_2<String> deleteMember(
            @c_2(a = "classId") String classId,
            @c_2(a = "memberId") String memberId);

    @e_2
    @o(a = "v1/user/save/password")
    b.a.e_2<String> savePassword(
            @c_2(a = "password") String password,
            @c_2(a = "newPassword") String newPassword,
            @c_2(a = "confirmPassword") String confirmPassword);

    /**
     * A multipart upload where the file part sits between text parts; each text part is sent under
     * its own annotation name.
     */
    @l
    @o(a = "v1/teacher/resource/upload")
    b.a.e_2<String> uploadRes(
            @t(a = "courseId") String courseId,
            @t(a = "name") String name,
            @t(a = "classId") String classId,
            @q MultipartBody.Part body,
            @t(a = "classGroupId") String classGroupId,
            @t(a = "classGroupName") String classGroupName,
            @t(a = "status") String status,
            @t(a = "publishType") String publishType,
            @t(a = "publishTime") String publishTime,
            @t(a = "learningPoints") String learningPoints);


    @e_2
    @o(a = "v1/user/save/nickname")
    b.a.e_2<String> saveNickname(
            @c_2(a = "nickname") String nickname);

    /**
     * The avatar is the only part, so the server takes the image alone, with no other fields.
     */
    @l
    @o(a = "v1/user/save/avatar")
    b.a.e_2<String> uploadAvatar(@q MultipartBody.Part body);

    /**
     * Logout takes no fields, so the server can only identify the user from the jtoken header that
     * the interceptor adds.
     */
    @o(a = "v1/user/teacher/logout")
    b.a.e_2<String> logout();

    /**
     * This version sends a code for password recovery while the user is logged out; getFindPwdCode
     * is the logged-in one.
     */
    @e_2
    @o(a = "v1/send/get/pwd/vcode?appType=1")
    b.a.e_2<String> getCodeTeacher(
            @c_2(a = "mobile") String mobile);

    @e_2
    @o(a = "v1/teacher/get/back/password?appType=1")
    b.a.e_2<String> findPwdTeacher(
            @c_2(a = "mobile") String mobile,
            @c_2(a = "vcode") String vcode,
            @c_2(a = "password") String password,
            @c_2(a = "confirmPwd") String confirmPwd);

    @e_2
    @o(a = "v1/send/register/vcode?appType=1")
    b.a.e_2<String> getCodeRegister(
            @c_2(a = "mobile") String mobile);


    /**
     * The parameter techerId is sent under the field name teacherId.
     */
    @e_2
    @o(a = "v1/homework/class/list?countPerPage=20")
    b.a.e_2<String> getClassList(
            @c_2(a = "name") String name,
            @c_2(a = "teacherId") String techerId,
            @c_2(a = "courseId") String courseId,
            @c_2(a = "page") int page
    );

    /**
     * This overloads getCourseList by its parameters and posts to the homework course path, not
     * the teacher path.
     */
    @e_2
    @o(a = "v1/homework/course/list?countPerPage=20")
    b.a.e_2<String> getCourseList(
            @c_2(a = "teacherId") String teacherId,
            @c_2(a = "page") int page
    );

    @e_2
    @o(a = "v1/homework/hwork/tea/list?countPerPage=20")
    b.a.e_2<String> getHomeworkList(
            @c_2(a = "classId") String classId,
            @c_2(a = "teacherId") String teacherId,
            @c_2(a = "status") String status,
            @c_2(a = "page") int page
    );

    @e_2
    @o(a = "v1/homework/hwork/detail/withoutsub/tea/get")
    b.a.e_2<String> getHomeworkDetail(
            @c_2(a = "keyId") String keyId
    );

    @e_2
    @o(a = "v1/homework/template/list?countPerPage=20")
    b.a.e_2<String> getTemplateList(
            @c_2(a = "courseId") String courseId,
            @c_2(a = "teacherId") String teacherId,
            @c_2(a = "page") int page
    );

    /**
     * The page is fixed at the first twenty entries, so any later entries are never fetched by
     * this call.
     */
    @e_2
    @o(a = "v1/homework/hwork/detail/tea/get?countPerPage=20&page=1")
    b.a.e_2<String> getHomework(
            @c_2(a = "keyId") String keyId,
            @c_2(a = "classId") String classId
    );

    /**
     * type1 and type2 are passed through as text, and their meaning is left to the server.
     */
    @e_2
    @o(a = "v1/homework/submissions/list?countPerPage=20")
    b.a.e_2<String> getSubmissionList(
            @c_2(a = "homeworkId") String homeworkId,
            @c_2(a = "classId") String classId,
            @c_2(a = "type1") String type1,
            @c_2(a = "type2") String type2,
            @c_2(a = "page") int page
    );

    @e_2
    @o(a = "v1/homework/notsubmited/list?countPerPage=20")
    b.a.e_2<String> getNotSubmitList(
            @c_2(a = "homeworkId") String homeworkId,
            @c_2(a = "classId") String classId,
            @c_2(a = "page") int page
    );

    @e_2
    @o(a = "v1/homework/template/get")
    b.a.e_2<String> getTemplate(
            @c_2(a = "keyId") String keyId
    );

    @e_2
    @o(a = "v1/homework/template/deal")
    b.a.e_2<String> dealTemplate(
            @c_2(a = "keyId") String keyId,
            @c_2(a = "teacherId") String teacherId,
            @c_2(a = "name") String name,
            @c_2(a = "totalScore") String totalScore,
            @c_2(a = "detail") String detail,
            @c_2(a = "requirement") String requirement,
            @c_2(a = "courseId") String courseId,
            @c_2(a = "fileList") String fileList
    );

    @e_2
    @o(a = "v1/homework/template/delete")
    b.a.e_2<String> delTemplate(
            @c_2(a = "keyId") String keyId
    );

    /**
     * fileList is one String, so several files have to be packed into that single field before the
     * call.
     */
    @e_2
    @o(a = "v1/homework/hwork/deal")
    b.a.e_2<String> dealWork(
            @c_2(a = "keyId") String keyId,
            @c_2(a = "name") String name,
            @c_2(a = "totalScore") String totalScore,
            @c_2(a = "detail") String detail,
            @c_2(a = "requirement") String requirement,
            @c_2(a = "classIdStr") String classIdStr,
            @c_2(a = "courseId") String courseId,
            @c_2(a = "deadline") String deadline,
            @c_2(a = "status") String status,
            @c_2(a = "teacherId") String teacherId,
            @c_2(a = "publishType") String publishType,
            @c_2(a = "publishTime") String publishTime,
            @c_2(a = "fileList") String fileLIst,
            @c_2(a = "setTemplate") String setTemplate
    );

    /**
     * The score is an int and is sent as its decimal text.
     */
    @e_2
    @o(a = "v1/homework/hwork/mark")
    b.a.e_2<String> mark(
            @c_2(a = "keyId") String keyId,
            @c_2(a = "score") int score
    );

    @e_2
    @o(a = "v1/homework/hwork/delete")
    b.a.e_2<String> delHomework(
            @c_2(a = "keyId") String keyId
    );

    @e_2
    @o(a = "v1/homework/hwork/startorclose")
    b.a.e_2<String> changeHomeworkStatus(
            @c_2(a = "keyId") String keyId,
            @c_2(a = "status") String status
    );

    @e_2
    @o(a = "v1/user/verify/mobile")
    b.a.e_2<String> verifyPhoneByChangePhone(
            @c_2(a = "mobile") String mobile,
            @c_2(a = "vcode") String vCode
    );

    @e_2
    @o(a = "v1/user/get/mobile/vcode?appType=1")
    b.a.e_2<String> getCodeWithLoginStatus(
            @c_2(a = "mobile") String mobile
    );

    @e_2
    @o(a = "v1/user/get/pwd/vcode?appType=1")
    b.a.e_2<String> getFindPwdCode(
            @c_2(a = "mobile") String mobile
    );

    /**
     * The field names differ from findPwdTeacher: here the password goes as newPassword and the
     * confirmation as confirmPassword.
     */
    @e_2
    @o(a = "v1/user/get/back/password?appType=1")
    b.a.e_2<String> findPwdWithLoginStatus(
            @c_2(a = "mobile") String mobile,
            @c_2(a = "vcode") String vCode,
            @c_2(a = "newPassword") String password,
            @c_2(a = "confirmPassword") String confirmPassword
    );

    @e_2
    @o(a = "v1/user/get/new/mobile/vcode?appType=1")
    b.a.e_2<String> getNewPhoneCode(
            @c_2(a = "mobile") String mobile
    );

    /***
     * 更换手机号码
     *
     * @param oldMobile  旧手机号码
     * @param newMobile  新手机号码
     * @param vCode      验证码
     */
    @e_2
    @o(a = "v1/user/save/mobile")
    b.a.e_2<String> changePhone(
            @c_2(a = "mobile") String oldMobile,
            @c_2(a = "newMobile") String newMobile,
            @c_2(a = "vcode") String vCode
    );
}
