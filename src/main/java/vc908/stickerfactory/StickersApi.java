/*
 * Retrofit service interface for the sticker backend. Each method maps to one HTTP endpoint
 * relative to the configured base URL and returns an RxJava Observable, so no request is sent
 * until it is subscribed.
 */
package vc908.stickerfactory;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

import vc908.stickerfactory.model.response.ContentResponse;
import vc908.stickerfactory.model.response.NetworkResponseModel;
import vc908.stickerfactory.model.response.PackInfoResponse;
import vc908.stickerfactory.model.response.StickersResponse;

/**
 * api интерфейс
 */
public interface StickersApi {

	String PARAM_IS_SUBSCRIBER = "is_subscriber";

	/**
	 * isSubscriber is sent as an integer query value, for example shop/my?is_subscriber=1.
	 */
	@GET("shop/my") Observable<StickersResponse> fetchMyShop(@Query(PARAM_IS_SUBSCRIBER) int isSubscriber);

	/**
	 * FormUrlEncoded puts type into the request body as purchase_type, while the pack name is
	 * URL-encoded into the path.
	 */
	@FormUrlEncoded @POST("packs/{packName}") Observable<PackInfoResponse> purchasePack(@Path("packName") String pack,
	                                                                                    @Field("purchase_type") String type);

	@DELETE("packs/{packName}") Observable<NetworkResponseModel> deletePack(@Path("packName") String pack);

	/**
	 * The body is sent as given, so the caller chooses its content and media type.
	 */
	@POST("statistics") Observable<NetworkResponseModel> sendStatistics(@Body RequestBody body);

	@GET("content/{contentId}") Observable<ContentResponse> fetchContent(@Path("contentId") String id);

	@PUT("user") Observable<NetworkResponseModel> updateUser(@Body RequestBody body);

	/**
	 * The token goes in a form-encoded body. The response is left untyped as Object.
	 */
	@FormUrlEncoded @POST("token") Observable<Object> requestToken(@Field("token") String token);
}
