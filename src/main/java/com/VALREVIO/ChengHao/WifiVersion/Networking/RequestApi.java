/*
 * Declares the cloud endpoints for Retrofit; each path is relative to the base URL that
 * NetworkManager.initRequest builds from MAIN_HOST(). Every POST sends a JSON body and headers
 * supplied by the caller, and every reply is parsed into the BackDataModel envelope. GroupAdapter
 * matches the suffixes group/create, group/edit and group/delete, so any other path ending the
 * same way would be handled as one of those.
 */
package com.VALREVIO.ChengHao.WifiVersion.Networking;

import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** Cloud calls; callers tell replies apart by the end of the URL path. */
public interface RequestApi {
    @POST("app/user/login")
    Call<BackDataModel> userLogin(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/user/register")
    Call<BackDataModel> userReg(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/user/delete")
    Call<BackDataModel> deleteUser(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/sms/regEmail")
    Call<BackDataModel> regEmailSMS(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/sms/passwordEmail")
    Call<BackDataModel> passwordEmailSMS(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/sms/regPhone")
    Call<BackDataModel> regPhoneSMS(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/sms/passwordPhone")
    Call<BackDataModel> passwordPhoneSMS(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    /**
     * group/list matches none of GroupAdapter's suffix checks, so its reply takes the rebuild
     * branch.
     */
    @POST("app/group/list")
    Call<BackDataModel> deviceGroup(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    /**
     * After a create, GroupAdapter asks for group/list again rather than adding the group locally.
     */
    @POST("app/group/create")
    Call<BackDataModel> createGroup(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    /**
     * Once this returns code 200, GroupAdapter renames the local entry whose roomId equals its
     * groupId.
     */
    @POST("app/group/edit")
    Call<BackDataModel> editGroup(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/group/delete")
    Call<BackDataModel> deletedGroup(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/device/page")
    Call<BackDataModel> groupDeviceList(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/device/appYDetail")
    Call<BackDataModel> deviceDetail(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    /**
     * This is the only GET: the mac value is placed in the path, which Retrofit URL-encodes, and
     * no body is sent.
     */
    @GET("app/device/property/{mac}")
    Call<BackDataModel> queryProperty(@Path("mac") String mac, @HeaderMap Map<String, Object> headers);

    @POST("app/device/move")
    Call<BackDataModel> moveDevice(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/device/delete")
    Call<BackDataModel> deletedDevice(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/device/newBindDevice")
    Call<BackDataModel> bindDevice(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/device/bind")
    Call<BackDataModel> cyDeviceBind(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/device/control")
    Call<BackDataModel> cyDeviceControl(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    /**
     * PersonalActivity sends the user id under "data" and passes the reply's data to
     * UserInfoModel.initData.
     */
    @POST("app/user/info")
    Call<BackDataModel> userInfo(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    /**
     * Takes fileName and a Base64 JPEG in file; the reply's data.avatar is a path that
     * PhotoActivity prefixes with MAIN_HOST() and "/".
     */
    @POST("app/user/avatar")
    Call<BackDataModel> uploadAvatar(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    /**
     * Takes nickname, already trimmed and limited to 1 to 16 characters by NicknameActivity.
     */
    @POST("app/user/nickname")
    Call<BackDataModel> editNickname(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    /**
     * Takes oldPassword and password; on code 200 LoginPasswordActivity updates the saved
     * password.
     */
    @POST("app/user/password")
    Call<BackDataModel> editPassword(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/user/resetPassword")
    Call<BackDataModel> resetPassword(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/user/contact")
    Call<BackDataModel> changeContact(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/sms/changePhone")
    Call<BackDataModel> changePhoneSMS(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/sms/changeEmail")
    Call<BackDataModel> changeEmailSMS(@Body JSONObject body, @HeaderMap Map<String, Object> headers);

    @POST("app/device/appYSetProperty")
    Call<BackDataModel> setDeviceProperty(@Body JSONObject body, @HeaderMap Map<String, Object> headers);
}
