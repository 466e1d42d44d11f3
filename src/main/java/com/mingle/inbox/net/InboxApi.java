/*
 * Declares the inbox endpoints for Retrofit with RxJava 2 types. Reads return a Flowable of models
 * parsed by Gson; calls without a result return Completable. Path parameters name the resource,
 * and everything else comes from the map of BaseRequest.toMap or a subclass. sendMessage wraps its
 * result in Response, so an HTTP error status reaches the caller as a Response instead of an
 * error.
 */
package com.mingle.inbox.net;

import com.mingle.inbox.model.InboxConversation;
import com.mingle.inbox.model.InboxMessage;
import com.mingle.inbox.model.request.BaseRequest;
import com.mingle.inbox.model.request.SendMessage;
import com.mingle.inbox.model.request.UpdateConversationStatus;
import com.mingle.inbox.model.response.CanSendMessageResponse;
import com.mingle.inbox.model.response.GetMessagesResponse;

import java.util.ArrayList;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * The inbox REST API, relative to the inbox base URL. Every call carries the session fields of a
 * BaseRequest (as the query map, or as the body where there is one).
 */
public interface InboxApi {

    /**
     * This and the next call take the same kind of map, a session plus a last_message_created_at
     * cursor, and differ only in their path.
     */
    @GET("conversations/older")
    Flowable<ArrayList<InboxConversation>> getOlderConversations(@QueryMap Map<String, Object> params);

    @GET("conversations/all_older")
    Flowable<ArrayList<InboxConversation>> getAllOlderConversations(@QueryMap Map<String, Object> params);

    /**
     * The query map carries last_message_id, as built by GetNewConversations.
     */
    @GET("conversations/new")
    Flowable<ArrayList<InboxConversation>> getNewConversations(@QueryMap Map<String, Object> params);

    @GET("conversations/{conversation_id}")
    Flowable<InboxConversation> getConversation(@Path("conversation_id") int conversationId, @QueryMap Map<String, Object> params);

    @GET("users/{inbox_user_id}/conversation")
    Flowable<InboxConversation> getConversationByInboxUserId(@Path("inbox_user_id") int inboxUserId, @QueryMap Map<String, Object> params);

    /**
     * Paging lives entirely in the map: one built by GetMoreMessages carries before_message_id,
     * and one built by GetLatestMessages does not.
     */
    @GET("messages")
    Flowable<GetMessagesResponse> getMessages(@QueryMap Map<String, Object> params);

    /**
     * The SendMessage object is used twice. Gson writes all its fields into the body, session
     * fields included, and its toMap fills the query with conversation_id only when it is
     * positive, plus return_message.
     */
    @POST("messages")
    Flowable<Response<InboxMessage>> sendMessage(@Body SendMessage body, @QueryMap Map<String, Object> params);

    /**
     * Unlike every other call it takes no query map, so the session fields travel only in the JSON
     * body.
     */
    @POST("messages/{message_id}/broadcast")
    Completable requestBroadcastNewMessage(@Path("message_id") long messageId, @Body BaseRequest body);

    @DELETE("messages/{message_id}")
    Completable deleteMessage(@Path("message_id") long messageId, @QueryMap Map<String, Object> params);

    @POST("messages/{message_id}/read_flash")
    Completable sendReadFlashMessage(@Path("message_id") long messageId, @QueryMap Map<String, Object> params);

    @GET("users/{user_id}/can_send_message")
    Flowable<CanSendMessageResponse> canSendMessage(@Path("user_id") int userId, @QueryMap Map<String, Object> params);

    @POST("users/{other_user_id}/block")
    Flowable<InboxConversation> blockUser(@Path("other_user_id") int otherUserId, @QueryMap Map<String, Object> params);

    @POST("users/{other_user_id}/unblock")
    Flowable<InboxConversation> unblockUser(@Path("other_user_id") int otherUserId, @QueryMap Map<String, Object> params);

    @DELETE("conversations/{conversation_id}/messages")
    Completable deleteMessages(@Path("conversation_id") int conversationId, @QueryMap Map<String, Object> params);

    @POST("conversations/{conversation_id}/seen")
    Completable markConversationAsSeen(@Path("conversation_id") int conversationId, @QueryMap Map<String, Object> params);

    /**
     * The status object goes in the body while params fills the query; if params comes from the
     * same object's toMap, the session fields appear in both.
     */
    @PUT("conversations/{conversation_id}/status")
    Completable updateConversationStatus(@Body UpdateConversationStatus body, @Path("conversation_id") int conversationId,
                                         @QueryMap Map<String, Object> params);

    /**
     * No body here, so viewed_count must be in params.
     */
    @PUT("conversations/{conversation_id}/viewed_count")
    Completable updateConversationViewedCount(@Path("conversation_id") int conversationId, @QueryMap Map<String, Object> params);

    @POST("conversations/{conversation_id}/leave")
    Completable leaveConversation(@Path("conversation_id") int conversationId, @QueryMap Map<String, Object> params);
}
