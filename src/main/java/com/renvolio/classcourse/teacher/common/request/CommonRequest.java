/*
 * Declares the teacher app's HTTP API as a Retrofit interface. Each method is one POST on a
 * relative path and returns an Observable that emits the reply body as a String, so any parsing is
 * left to whoever subscribes. Form-encoded methods put their arguments in the request body. The
 * multipart ones send their text values as URL query parameters and carry a single file part in
 * the body. Several paths hard-code query values such as appType=1, countPerPage or page, so
 * callers cannot change them, and overloads that share a path differ in encoding or in which
 * optional fields they send.
 */
package com.renvolio.classcourse.teacher.common.request;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import java.util.List;

import okhttp3.MultipartBody;

public interface CommonRequest {
    /**
     * Sends mobile and password as two form fields; Retrofit leaves out any field whose argument
     * is null, so a null password sends only mobile.
     */
    @FormUrlEncoded
    @POST("v1/teacher/login")
    Observable<String> login(
            @Field("mobile") String mobile,
            @Field("password") String password);

    /**
     * appType=1 is fixed in the path, so it travels in the URL while the five other values go in
     * the form body.
     */
    @FormUrlEncoded
    @POST("v1/teacher/register?appType=1")
    Observable<String> register(
            @Field("name") String name,
            @Field("mobile") String mobile,
            @Field("vcode") String vcode,
            @Field("password") String password,
            @Field("confirmPwd") String confirmPwd);

    /**
     * Only the page number is sent, as its decimal text; this list gives no page size of its own.
     */
    @FormUrlEncoded
    @POST("v1/teacher/class/list")
    Observable<String> getClassCourseList(
            @Field("page") int page);

    @FormUrlEncoded
    @POST("v1/teacher/course/list")
    Observable<String> getCourseList(
            @Field("page") int page);

    /**
     * Paged search: searchContent and page both go in the form body, unlike the hint searches
     * below that fix their paging in the path.
     */
    @FormUrlEncoded
    @POST("v1/teacher/course/query")
    Observable<String> searchCourseList(
            @Field("searchContent") String searchContent,
            @Field("page") int page);

    /**
     * countPerPage=10 and page=1 are fixed in the path, so this suggestion query always asks for
     * the first page of ten matches.
     */
    @FormUrlEncoded
    @POST("v1/teacher/course/query?countPerPage=10&page=1")
    Observable<String> searchCourseListHint(
            @Field("searchContent") String searchContent);

    /**
     * Same fixed first page of ten as searchCourseListHint, but against the class-name search
     * path.
     */
    @FormUrlEncoded
    @POST("v1/teacher/class/name/query?countPerPage=10&page=1")
    Observable<String> searchClassListHint(
            @Field("searchContent") String searchContent);

    /**
     * The group list is scoped by classId and paged by page.
     */
    @FormUrlEncoded
    @POST("v1/teacher/class/group/list")
    Observable<String> getCourseClassGroupList(
            @Field("classId") String classId,
            @Field("page") int page);

    /**
     * Form variant with no cover file; the multipart overload below posts the same five values to
     * the same path along with an image part.
     */
    @FormUrlEncoded
    @POST("v1/teacher/class/create")
    Observable<String> createCourseClass(
            @Field("courseName") String courseName,
            @Field("className") String className,
            @Field("type") String type,
            @Field("code") String code,
            @Field("schoolName") String schoolName);

    /**
     * 创建班级
     *
     * @param multipartBody 封面
     */
    @Multipart
    @POST("v1/teacher/class/create")
    Observable<String> createCourseClass(
            @Query("courseName") String courseName,
            @Query("className") String className,
            @Query("type") String type,
            @Query("code") String code,
            @Query("schoolName") String schoolName,
            @Part okhttp3.MultipartBody.Part multipartBody);

    /**
     * Takes only classId, as do the close and delete calls that follow.
     */
    @FormUrlEncoded
    @POST("v1/teacher/class/get")
    Observable<String> getCourseClass(
            @Field("classId") String classId
    );

    @FormUrlEncoded
    @POST("v1/teacher/class/close")
    Observable<String> closeClassCourse(
            @Field("classId") String classId
    );

    @FormUrlEncoded
    @POST("v1/teacher/class/delete")
    Observable<String> deleteClassCourse(
            @Field("classId") String classId
    );

    /**
     * Form variant with no file part: coverImg is sent as a plain text field next to keyId and the
     * other class values.
     */
    @FormUrlEncoded
    @POST("v1/teacher/class/update")
    Observable<String> editClassCourse(
            @Field("coverImg") String coverImg,
            @Field("keyId") String keyId,
            @Field("courseName") String courseName,
            @Field("className") String className,
            @Field("type") String type,
            @Field("code") String code,
            @Field("schoolName") String schoolName);

    /**
     * All seven text values go in the URL query string, because the multipart body here holds only
     * the file part; a null value is left out of the URL.
     */
    @Multipart
    @POST("v1/teacher/class/update")
    Observable<String> editClassCourse(
            @Query("coverImg") String coverImg,
            @Query("keyId") String keyId,
            @Query("courseName") String courseName,
            @Query("className") String className,
            @Query("type") String type,
            @Query("code") String code,
            @Query("schoolName") String schoolName,
            @Part okhttp3.MultipartBody.Part body);

    /**
     * Cloud course list for one class, paged by page.
     */
    @FormUrlEncoded
    @POST("v1/cloudcourse/course/list")
    Observable<String> getCloudCourseList(
            @Field("classId") String classId,
            @Field("page") int page);

    @FormUrlEncoded
    @POST("v1/cloudcourse/resource/list")
    Observable<String> getCloudResList(
            @Field("courseId") String courseId,
            @Field("page") int page);

    /**
     * Needs both the course uniqueId and the resource's resUniqueId.
     */
    @FormUrlEncoded
    @POST("v1/cloudcourse/resource/get")
    Observable<String> getCloudResUrl(
            @Field("uniqueId") String uniqueId,
            @Field("resUniqueId") String resUniqueId);

    /**
     * Links the cloud course uniqueId to classId in one form post.
     */
    @FormUrlEncoded
    @POST("v1/cloudcourse/course/bind")
    Observable<String> bindCloudCourseClass(
            @Field("uniqueId") String uniqueId,
            @Field("classId") String classId
    );

    @FormUrlEncoded
    @POST("v1/cloudcourse/course/delete")
    Observable<String> deleteCloudCourse(
            @Field("courseId") String courseId
    );

    @FormUrlEncoded
    @POST("v1/cloudcourse/url/get")
    Observable<String> getCloudCourseUrl(
            @Field("uniqueId") String uniqueId
    );

    /**
     * The Java parameter rcSysUniqueIdList is sent under the field name resUniqueIdList. Retrofit
     * repeats that name once per element, so a list of two IDs yields two resUniqueIdList pairs,
     * and an empty list adds none.
     */
    @FormUrlEncoded
    @POST("v1/cloudcourse/resource/set")
    Observable<String> addCloudRes(
            @Field("courseUUID") String courseUUID,
            @Field("resUniqueIdList") List<String> rcSysUniqueIdList,
            @Field("classId") String classId,
            @Field("learningPoints") String learningPoints,
            @Field("classGroupId") String classGroupId,
            @Field("classGroupName") String classGroupName,
            @Field("status") String status,
            @Field("publishType") String publishType,
            @Field("publishTime") String publishTime
    );

    /**
     * Carries no parameters, so the only request-specific input is the jtoken header that
     * RequestInterceptor adds when a user is stored; the same holds for the two calls below.
     */
    @POST("v1/teacher/resource/url")
    Observable<String> getResUrl();

    @POST("v1/teacher/server/url")
    Observable<String> getServerUrl();

    @POST("v1/homework/assumerole/get")
    Observable<String> getOSSToken();

    @FormUrlEncoded
    @POST("v1/teacher/resource/get")
    Observable<String> getResDetail(
            @Field("resId") String resId,
            @Field("classId") String classId,
            @Field("classResourceId") String classResourceId);

    /**
     * isChecked is passed as a String, not a boolean, and goes into the form as given.
     */
    @FormUrlEncoded
    @POST("v1/teacher/resource/member/list")
    Observable<String> getResMemberList(
            @Field("classId") String classId,
            @Field("classResourceId") String classResourceId,
            @Field("isChecked") String isChecked,
            @Field("page") int page);


    /**
     * Same publishing fields as addCloudRes, but it targets an existing classResourceId instead of
     * a list of IDs.
     */
    @FormUrlEncoded
    @POST("v1/teacher/resource/update")
    Observable<String> updateRes(
            @Field("classResourceId") String classResourceId,
            @Field("classId") String classId,
            @Field("name") String name,
            @Field("learningPoints") String learningPoints,
            @Field("classGroupId") String classGroupId,
            @Field("classGroupName") String classGroupName,
            @Field("status") String status,
            @Field("publishType") String publishType,
            @Field("publishTime") String publishTime);

    @FormUrlEncoded
    @POST("v1/teacher/resource/publish")
    Observable<String> publishRes(
            @Field("classResourceId") String classResourceId
    );

    /**
     * countPerPage=20 is fixed in the path; only the page number comes from the caller.
     */
    @FormUrlEncoded
    @POST("v1/teacher/member/list?countPerPage=20")
    Observable<String> getClassCourseMemberList(
            @Field("classId") String classId,
            @Field("page") int page);

    @FormUrlEncoded
    @POST("v1/teacher/resource/list")
    Observable<String> getResList(
            @Field("classId") String classId,
            @Field("groupId") String groupId,
            @Field("page") int page);

    /**
     * Takes no page, unlike getGroupResListMore, which pages through a single groupId.
     */
    @FormUrlEncoded
    @POST("v1/teacher/course/group/resource/list")
    Observable<String> getGroupResList(
            @Field("courseId") String courseId);

    @FormUrlEncoded
    @POST("v1/teacher/course/group/resource/list/more")
    Observable<String> getGroupResListMore(
            @Field("groupId") String groupId,
            @Field("page") int page);

    @FormUrlEncoded
    @POST("v1/teacher/course/resource/query")
    Observable<String> searchGroupResList(
            @Field("courseId") String courseId,
            @Field("groupId") String groupId,
            @Field("searchContent") String searchContent,
            @Field("page") int page);

    @FormUrlEncoded
    @POST("v1/teacher/resource/delete")
    Observable<String> delRes(
            @Field("classResourceId") String classResourceId);

    /**
     * The resId list repeats the resId field once per element; for example, [5, 9] gives
     * resId=5&resId=9. This overload sends no publishType or publishTime.
     */
    @FormUrlEncoded
    @POST("v1/teacher/resource/import")
    Observable<String> importRes(
            @Field("classCourseId") String classCourseId,
            @Field("resId") List<Long> resId,
            @Field("status") String status);

    /**
     * Same path as the overload above, with publishType added to the form.
     */
    @FormUrlEncoded
    @POST("v1/teacher/resource/import")
    Observable<String> importRes(
            @Field("classCourseId") String classCourseId,
            @Field("resId") List<Long> resId,
            @Field("status") String status,
            @Field("publishType") String publishType);

    /**
     * Same path again, with both publishType and publishTime sent.
     */
    @FormUrlEncoded
    @POST("v1/teacher/resource/import")
    Observable<String> importRes(
            @Field("classCourseId") String classCourseId,
            @Field("resId") List<Long> resId,
            @Field("status") String status,
            @Field("publishType") String publishType,
            @Field("publishTime") String publishTime);

    @FormUrlEncoded
    @POST("v1/teacher/member/delete")
    Observable<String> deleteMember(
            @Field("classId") String classId,
            @Field("memberId") String memberId);

    /**
     * Sends the current password, the new one and its confirmation as three separate fields.
     */
    @FormUrlEncoded
    @POST("v1/user/save/password")
    Observable<String> savePassword(
            @Field("password") String password,
            @Field("newPassword") String newPassword,
            @Field("confirmPassword") String confirmPassword);

    /**
     * Text values ride in the query string and only body is a part. Retrofit does not care about
     * parameter order, so body sitting between query parameters does not change the request.
     */
    @Multipart
    @POST("v1/teacher/resource/upload")
    Observable<String> uploadRes(
            @Query("courseId") String courseId,
            @Query("name") String name,
            @Query("classId") String classId,
            @Part MultipartBody.Part body,
            @Query("classGroupId") String classGroupId,
            @Query("classGroupName") String classGroupName,
            @Query("status") String status,
            @Query("publishType") String publishType,
            @Query("publishTime") String publishTime,
            @Query("learningPoints") String learningPoints);


    @FormUrlEncoded
    @POST("v1/user/save/nickname")
    Observable<String> saveNickname(
            @Field("nickname") String nickname);

    /**
     * The body holds only the file part, whose part name and media type are set by whoever builds
     * it.
     */
    @Multipart
    @POST("v1/user/save/avatar")
    Observable<String> uploadAvatar(@Part MultipartBody.Part body);

    @POST("v1/user/teacher/logout")
    Observable<String> logout();

    /**
     * Posts under v1/send, unlike getFindPwdCode, which posts the same mobile field to
     * v1/user/get/pwd/vcode.
     */
    @FormUrlEncoded
    @POST("v1/send/get/pwd/vcode?appType=1")
    Observable<String> getCodeTeacher(
            @Field("mobile") String mobile);

    /**
     * Four form fields with appType=1 fixed in the path; the password field names differ from
     * findPwdWithLoginStatus (password/confirmPwd here, newPassword/confirmPassword there).
     */
    @FormUrlEncoded
    @POST("v1/teacher/get/back/password?appType=1")
    Observable<String> findPwdTeacher(
            @Field("mobile") String mobile,
            @Field("vcode") String vcode,
            @Field("password") String password,
            @Field("confirmPwd") String confirmPwd);

    @FormUrlEncoded
    @POST("v1/send/register/vcode?appType=1")
    Observable<String> getCodeRegister(
            @Field("mobile") String mobile);


    /**
     * Lists the teacher's classes by name and course, twenty to a page.
     */
    @FormUrlEncoded
    @POST("v1/homework/class/list?countPerPage=20")
    Observable<String> getClassList(
            @Field("name") String name,
            @Field("teacherId") String teacherId,
            @Field("courseId") String courseId,
            @Field("page") int page
    );

    /**
     * Overloads getCourseList(int) by adding teacherId, but posts to a different path, the
     * homework course list, with twenty per page.
     */
    @FormUrlEncoded
    @POST("v1/homework/course/list?countPerPage=20")
    Observable<String> getCourseList(
            @Field("teacherId") String teacherId,
            @Field("page") int page
    );

    /**
     * status is sent as a String alongside classId and teacherId; page is the only paging input,
     * since countPerPage is fixed.
     */
    @FormUrlEncoded
    @POST("v1/homework/hwork/tea/list?countPerPage=20")
    Observable<String> getHomeworkList(
            @Field("classId") String classId,
            @Field("teacherId") String teacherId,
            @Field("status") String status,
            @Field("page") int page
    );

    @FormUrlEncoded
    @POST("v1/homework/hwork/detail/withoutsub/tea/get")
    Observable<String> getHomeworkDetail(
            @Field("keyId") String keyId
    );

    @FormUrlEncoded
    @POST("v1/homework/template/list?countPerPage=20")
    Observable<String> getTemplateList(
            @Field("courseId") String courseId,
            @Field("teacherId") String teacherId,
            @Field("page") int page
    );

    /**
     * Both countPerPage=20 and page=1 are fixed in the path, so this call always fetches only the
     * first page.
     */
    @FormUrlEncoded
    @POST("v1/homework/hwork/detail/tea/get?countPerPage=20&page=1")
    Observable<String> getHomework(
            @Field("keyId") String keyId,
            @Field("classId") String classId
    );

    /**
     * type1 and type2 are forwarded as given with no defaults; a null drops that field from the
     * form.
     */
    @FormUrlEncoded
    @POST("v1/homework/submissions/list?countPerPage=20")
    Observable<String> getSubmissionList(
            @Field("homeworkId") String homeworkId,
            @Field("classId") String classId,
            @Field("type1") String type1,
            @Field("type2") String type2,
            @Field("page") int page
    );

    @FormUrlEncoded
    @POST("v1/homework/notsubmited/list?countPerPage=20")
    Observable<String> getNotSubmitList(
            @Field("homeworkId") String homeworkId,
            @Field("classId") String classId,
            @Field("page") int page
    );

    @FormUrlEncoded
    @POST("v1/homework/template/get")
    Observable<String> getTemplate(
            @Field("keyId") String keyId
    );

    /**
     * fileList is a single String field, so a set of files reaches the server only in whatever
     * form the caller packed into that string.
     */
    @FormUrlEncoded
    @POST("v1/homework/template/deal")
    Observable<String> dealTemplate(
            @Field("keyId") String keyId,
            @Field("teacherId") String teacherId,
            @Field("name") String name,
            @Field("totalScore") String totalScore,
            @Field("detail") String detail,
            @Field("requirement") String requirement,
            @Field("courseId") String courseId,
            @Field("fileList") String fileList
    );

    @FormUrlEncoded
    @POST("v1/homework/template/delete")
    Observable<String> delTemplate(
            @Field("keyId") String keyId
    );

    /**
     * classIdStr carries the classes as one string, and setTemplate, status and publishType are
     * strings too; a null argument drops that field from the form.
     */
    @FormUrlEncoded
    @POST("v1/homework/hwork/deal")
    Observable<String> dealWork(
            @Field("keyId") String keyId,
            @Field("name") String name,
            @Field("totalScore") String totalScore,
            @Field("detail") String detail,
            @Field("requirement") String requirement,
            @Field("classIdStr") String classIdStr,
            @Field("courseId") String courseId,
            @Field("deadline") String deadline,
            @Field("status") String status,
            @Field("teacherId") String teacherId,
            @Field("publishType") String publishType,
            @Field("publishTime") String publishTime,
            @Field("fileList") String fileList,
            @Field("setTemplate") String setTemplate
    );

    /**
     * score is an int and goes into the form as its decimal text, for example 85 becomes score=85.
     */
    @FormUrlEncoded
    @POST("v1/homework/hwork/mark")
    Observable<String> mark(
            @Field("keyId") String keyId,
            @Field("score") int score
    );

    @FormUrlEncoded
    @POST("v1/homework/hwork/delete")
    Observable<String> delHomework(
            @Field("keyId") String keyId
    );

    /**
     * Sends the target status as a String with the homework keyId.
     */
    @FormUrlEncoded
    @POST("v1/homework/hwork/startorclose")
    Observable<String> changeHomeworkStatus(
            @Field("keyId") String keyId,
            @Field("status") String status
    );

    /**
     * The Java parameter vCode is sent under the field name vcode.
     */
    @FormUrlEncoded
    @POST("v1/user/verify/mobile")
    Observable<String> verifyPhoneByChangePhone(
            @Field("mobile") String mobile,
            @Field("vcode") String vCode
    );

    @FormUrlEncoded
    @POST("v1/user/get/mobile/vcode?appType=1")
    Observable<String> getCodeWithLoginStatus(
            @Field("mobile") String mobile
    );

    @FormUrlEncoded
    @POST("v1/user/get/pwd/vcode?appType=1")
    Observable<String> getFindPwdCode(
            @Field("mobile") String mobile
    );

    /**
     * The password parameter is sent as newPassword, next to confirmPassword.
     */
    @FormUrlEncoded
    @POST("v1/user/get/back/password?appType=1")
    Observable<String> findPwdWithLoginStatus(
            @Field("mobile") String mobile,
            @Field("vcode") String vCode,
            @Field("newPassword") String password,
            @Field("confirmPassword") String confirmPassword
    );

    @FormUrlEncoded
    @POST("v1/user/get/new/mobile/vcode?appType=1")
    Observable<String> getNewPhoneCode(
            @Field("mobile") String mobile
    );

    /***
     * 更换手机号码
     *
     * @param oldMobile  旧手机号码
     * @param newMobile  新手机号码
     * @param vCode      验证码
     */
    @FormUrlEncoded
    @POST("v1/user/save/mobile")
    Observable<String> changePhone(
            @Field("mobile") String oldMobile,
            @Field("newMobile") String newMobile,
            @Field("vcode") String vCode
    );
}
