/*
 * Declares the Retrofit calls to the reader server. Every method takes its endpoint through @Url,
 * so the caller supplies the full URL on each call, and each returns the body as a raw String for
 * the caller to parse. GET calls put everything in the query string, while form POST calls keep
 * action in the URL and send the rest as form fields; uploadAvatar is multipart. Retrofit leaves
 * out null @Query and @Field values, but primitive int and double parameters are always sent.
 */
package com.dalnevo.reader.http;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The server routes on the action query parameter; reads are GET, writes and credentials are form POSTs.
 */
public interface APIService {

    /**
     * page is a primitive int and is always sent; null string parameters are left out.
     */
    @GET
    Call<String> allChapterList(@Url String url, @Query("action") String action, @Query("module") String module,
                                @Query("bookid") String bookId, @Query("sourceid") String sourceId,
                                @Query("page") int page);

    /**
     * Identifies a chapter by bookid plus chapterid; no source id is sent.
     */
    @GET
    Call<String> chapterContent(@Url String url, @Query("action") String action, @Query("module") String module,
                                @Query("bookid") String bookId, @Query("chapterid") String chapterId);

    /**
     * Carries auth as a query parameter, unlike novelMark, which posts it in the form body.
     */
    @GET
    Call<String> getNovelMark(@Url String url, @Query("action") String action, @Query("module") String module,
                              @Query("auth") String auth, @Query("bookid") String bookId,
                              @Query("sourceid") String sourceId, @Query("mark") String mark,
                              @Query("type") String type);

    /**
     * Mixed encoding: action stays in the URL query, while every other value, speed included as a
     * double, goes in the form body.
     */
    @FormUrlEncoded
    @POST
    Call<String> novelMark(@Url String url, @Query("action") String action, @Field("module") String module,
                           @Field("auth") String auth, @Field("bookid") String bookId,
                           @Field("sourceid") String sourceId, @Field("num") String num, @Field("mark") String mark,
                           @Field("speed") double speed, @Field("type") String type);

    /**
     * type is a string here, and its values are chosen by callers.
     */
    @GET
    Call<String> addShelf(@Url String url, @Query("action") String action, @Query("module") String module,
                          @Query("auth") String auth, @Query("bookid") String bookId, @Query("type") String type);

    /**
     * Sends auth with a book and source pair, all as query parameters.
     */
    @GET
    Call<String> saveSource(@Url String url, @Query("action") String action, @Query("module") String module,
                            @Query("auth") String auth, @Query("bookid") String bookId,
                            @Query("sourceid") String sourceId);

    /**
     * Here type is an int and always sent, unlike the string type of other calls.
     */
    @GET
    Call<String> sourceList(@Url String url, @Query("action") String action, @Query("module") String module,
                            @Query("apiVersion") String apiVersion, @Query("bookid") String bookId,
                            @Query("type") int type);

    /**
     * Takes only the book id besides action and module.
     */
    @GET
    Call<String> getNovelById(@Url String url, @Query("action") String action, @Query("module") String module,
                              @Query("bookid") String bookId);

    /**
     * Takes only the book id besides action and module.
     */
    @GET
    Call<String> maxSource(@Url String url, @Query("action") String action, @Query("module") String module,
                           @Query("bookid") String bookId);

    /**
     * Sends apiVersion and auth alongside the book and source ids.
     */
    @GET
    Call<String> latestChapter(@Url String url, @Query("action") String action, @Query("module") String module,
                               @Query("apiVersion") String apiVersion, @Query("auth") String auth,
                               @Query("bookid") String bookId, @Query("sourceid") String sourceId);

    /**
     * Sends the user's uid in addition to auth.
     */
    @GET
    Call<String> seekUpdate(@Url String url, @Query("action") String action, @Query("module") String module,
                            @Query("auth") String auth, @Query("uid") String uid, @Query("bookid") String bookId);

    /**
     * Has pagesize but no page parameter.
     */
    @GET
    Call<String> novelRelated(@Url String url, @Query("action") String action, @Query("module") String module,
                              @Query("bookid") String bookId, @Query("pagesize") int pageSize);

    /**
     * Paged with page and pagesize; rid and tab are passed through as strings.
     */
    @GET
    Call<String> novelRankingList(@Url String url, @Query("action") String action, @Query("module") String module,
                                  @Query("rid") String rid, @Query("tab") String tab, @Query("page") int page,
                                  @Query("pagesize") int pageSize);

    /**
     * Only paging parameters besides action and module.
     */
    @GET
    Call<String> novelSpecialList(@Url String url, @Query("action") String action, @Query("module") String module,
                                  @Query("page") int page, @Query("pagesize") int pageSize);

    /**
     * recommend, classid and tagid are ints, so they are always sent, 0 included; only a null
     * order is dropped.
     */
    @GET
    Call<String> novelList(@Url String url, @Query("action") String action, @Query("module") String module,
                           @Query("apiVersion") String apiVersion, @Query("page") int page,
                           @Query("pagesize") int pageSize, @Query("recommend") int recommend,
                           @Query("classid") int classId, @Query("tagid") int tagId, @Query("order") String order);

    /**
     * Similar filters to novelList but typed as strings, so a null classid, tagid or state is left
     * out of the query.
     */
    @GET
    Call<String> novelCategoryList(@Url String url, @Query("action") String action, @Query("module") String module,
                                   @Query("apiVersion") String apiVersion, @Query("page") int page,
                                   @Query("pagesize") int pageSize, @Query("classid") String classId,
                                   @Query("tagid") String tagId, @Query("state") String state,
                                   @Query("order") String order);

    /**
     * Only action and module are sent.
     */
    @GET
    Call<String> novelCategories(@Url String url, @Query("action") String action, @Query("module") String module);

    /**
     * Adds apiVersion to action and module.
     */
    @GET
    Call<String> novelRankingType(@Url String url, @Query("action") String action, @Query("module") String module,
                                  @Query("apiVersion") String apiVersion);

    /**
     * A null type is left out, while page and pagesize are always sent.
     */
    @GET
    Call<String> novelSearch(@Url String url, @Query("action") String action, @Query("module") String module,
                             @Query("apiVersion") String apiVersion, @Query("keyword") String keyword,
                             @Query("type") String type, @Query("page") int page, @Query("pagesize") int pageSize);

    /**
     * Sends no module parameter, unlike most GET calls.
     */
    @GET
    Call<String> autoComplete(@Url String url, @Query("action") String action, @Query("apiVersion") String apiVersion,
                              @Query("keyword") String keyword, @Query("type") String type,
                              @Query("pagesize") int pageSize);

    /**
     * Username and password travel in the form body; only action is in the URL.
     */
    @FormUrlEncoded
    @POST
    Call<String> login(@Url String url, @Query("action") String action, @Field("username") String username,
                       @Field("password") String password);

    /**
     * Sends a device token and a device string instead of a username and password.
     */
    @FormUrlEncoded
    @POST
    Call<String> loginForToken(@Url String url, @Query("action") String action,
                               @Field("devicetoken") String deviceToken, @Field("device") String device);

    /**
     * Posts username, password, email and device; only action is in the URL.
     */
    @FormUrlEncoded
    @POST
    Call<String> register(@Url String url, @Query("action") String action, @Field("username") String username,
                          @Field("password") String password, @Field("email") String email,
                          @Field("device") String device);

    /**
     * flag is an int and always posted; any null string field is left out of the body.
     */
    @FormUrlEncoded
    @POST
    Call<String> snsLogin(@Url String url, @Query("action") String action, @Field("apiVersion") String apiVersion,
                          @Field("platform") String platform, @Field("openid") String openId,
                          @Field("accesstoken") String accessToken, @Field("expiration") String expiration,
                          @Field("username") String username, @Field("nickname") String nickname,
                          @Field("device") String device, @Field("flag") int flag, @Field("unionid") String unionId,
                          @Field("devicetoken") String deviceToken);

    /**
     * Posts only apiVersion and username besides the action query.
     */
    @FormUrlEncoded
    @POST
    Call<String> snsUserName(@Url String url, @Query("action") String action, @Field("apiVersion") String apiVersion,
                             @Field("username") String username);

    /**
     * Posts both password and repassword; this interface does not compare them.
     */
    @FormUrlEncoded
    @POST
    Call<String> snsRegister(@Url String url, @Query("action") String action, @Field("apiVersion") String apiVersion,
                             @Field("username") String username, @Field("password") String password,
                             @Field("repassword") String repassword, @Field("device") String device,
                             @Field("email") String email, @Field("phone") String phone);

    /**
     * Same third-party fields as snsLogin plus auth, without device, flag or devicetoken.
     */
    @FormUrlEncoded
    @POST
    Call<String> bindSnsAccount(@Url String url, @Query("action") String action,
                                @Field("apiVersion") String apiVersion, @Field("auth") String auth,
                                @Field("platform") String platform, @Field("openid") String openId,
                                @Field("accesstoken") String accessToken, @Field("expiration") String expiration,
                                @Field("username") String username, @Field("nickname") String nickname,
                                @Field("unionid") String unionId);

    /**
     * Posts nickname, phone, email and signature together; App.updateUser stores the same four
     * fields locally.
     */
    @FormUrlEncoded
    @POST
    Call<String> updateProfile(@Url String url, @Query("action") String action, @Field("auth") String auth,
                               @Field("apiVersion") String apiVersion, @Field("type") String type,
                               @Field("nickname") String nickname, @Field("phone") String phone,
                               @Field("email") String email, @Field("signature") String signature);

    /**
     * Old and new passwords are both sent in the form body.
     */
    @FormUrlEncoded
    @POST
    Call<String> changePassword(@Url String url, @Query("action") String action, @Field("auth") String auth,
                                @Field("apiVersion") String apiVersion, @Field("type") String type,
                                @Field("oldpasswd") String oldPasswd, @Field("passwd") String passwd);

    /**
     * Multipart request: data, appid, platform and versionCode go in the query string and the file
     * travels as the single part; there is no action parameter.
     */
    @Multipart
    @POST
    Call<String> uploadAvatar(@Url String url, @Query("data") String data, @Query("appid") String appId,
                              @Query("platform") String platform, @Query("versionCode") int versionCode,
                              @Part MultipartBody.Part file);

    /**
     * Like autoComplete, sends action and apiVersion but no module.
     */
    @GET
    Call<String> fontList(@Url String url, @Query("action") String action, @Query("apiVersion") String apiVersion);
}
