/*
 * Declares the content server's calls for Retrofit. ApiUtils.create turns it into a client whose
 * base URL is the _server_url setting, and ApiUtils.enqueue sends each call. The four GET
 * endpoints take the same four query values and differ only in path and answer type. The report is
 * a form POST.
 */
package com.dalmeria.bantrafficking.api.calls;

import com.dalmeria.bantrafficking.api.models.BaseResponse;
import com.dalmeria.bantrafficking.api.models.home.HomeResponse;
import com.dalmeria.bantrafficking.api.models.learn.LearnResponse;
import com.dalmeria.bantrafficking.api.models.quiz.QuizResponse;
import com.dalmeria.bantrafficking.api.models.signs.SignsResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The content server's endpoints, relative to the _server_url setting.
 */
interface ContentService
{
	@GET("home")
	Call<HomeResponse> home(@Query("language") String language, @Query("uuid") String uuid, @Query("time") String time, @Query("ip") String ip);

	@GET("learn")
	Call<LearnResponse> learn(@Query("language") String language, @Query("uuid") String uuid, @Query("time") String time, @Query("ip") String ip);

	@GET("signs")
	Call<SignsResponse> signs(@Query("language") String language, @Query("uuid") String uuid, @Query("time") String time, @Query("ip") String ip);

	@GET("quiz")
	Call<QuizResponse> quiz(@Query("language") String language, @Query("uuid") String uuid, @Query("time") String time, @Query("ip") String ip);

	/**
	 * The three values go in a form-encoded body, not the query. The answer is a bare
	 * BaseResponse, so only its meta decides between success and error.
	 */
	@FormUrlEncoded
	@POST("report")
	Call<BaseResponse> report(@Field("language") String language, @Field("subject") String subject, @Field("content") String content);
}
