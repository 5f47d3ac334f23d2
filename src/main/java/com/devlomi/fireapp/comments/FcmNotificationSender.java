/*
 * Sends one push message about a comment as an HTTP POST. The constructor stores the recipient
 * token, the texts and the ids, and points at the database node fcm. sendNotification reads that
 * node once, takes postUrl and fcmServerKey from it, builds a JSON body and posts it on a Volley
 * queue that every instance shares. Nothing is sent when the node is absent or either value is
 * empty, and the response and error callbacks do nothing.
 */
package com.devlomi.fireapp.comments;


import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmNotificationSender {

    String toToken;
    String titleText;
    String descText;
    Context context;
    Activity activity;
    String videoId;
    String commentId;
    String commentParent;
    String imgIcon;

    private String postUrl;
    private String fcmServerKey;
    private RequestQueue requestQueue;
    /**
     * This queue is static so all senders reuse one. It is created on the first send from the
     * activity's application context, which outlives the activity.
     */
    private static RequestQueue sharedRequestQueue;

    DatabaseReference fcmReference;

    public FcmNotificationSender(String toToken, String title, String body, Context context, Activity activity, String videoId, String commentId, String commentParent, String imgIcon) {
        this.toToken = toToken;
        this.titleText = title;
        this.descText = body;
        this.context = context;
        this.activity = activity;
        this.videoId = videoId;
        this.commentId = commentId;
        this.commentParent = commentParent;
        this.imgIcon = imgIcon;
        fcmReference = FirebaseDatabase.getInstance().getReference().child("fcm");
    }

    /**
     * Returns at once, because the read and the POST happen later in callbacks. postUrl and
     * fcmServerKey are read again from the database on every call.
     */
    public void sendNotification() {
        fcmReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists())
                    return;
                // Both children must exist once the node does, since getValue() is dereferenced
                // directly. Their string forms become the endpoint and the key for the
                // Authorization header.
                postUrl = dataSnapshot.child("postUrl").getValue().toString();
                fcmServerKey = dataSnapshot.child("fcmServerKey").getValue().toString();

                if (!postUrl.isEmpty() && !fcmServerKey.isEmpty()) {
                    if (sharedRequestQueue == null)
                        sharedRequestQueue = Volley.newRequestQueue(activity.getApplicationContext());
                    requestQueue = sharedRequestQueue;

                    // Body sent: {to, priority: high, android: {priority: high, time_to_live:
                    // 600s}, time_to_live: 600, data: {videoId, commentId, commentParent, ImgIcon,
                    // title_t, desc_t}}. There is no notification block, so the receiver gets the
                    // title and text only as title_t and desc_t inside data.
                    JSONObject mainObj = new JSONObject();
                    try {
                        //This`s Main Object
                        mainObj.put("to", toToken);
                        mainObj.put("priority", "high");
                        //This Object is for Handling Data Messages
                        JSONObject dataObj = new JSONObject();
                        // These keys, including the capitalised ImgIcon, are the names the
                        // receiving side has to read.
                        dataObj.put("videoId", videoId);
                        dataObj.put("commentId", commentId);
                        dataObj.put("commentParent", commentParent);
                        dataObj.put("ImgIcon", imgIcon);
                        dataObj.put("title_t", titleText);
                        dataObj.put("desc_t", descText);


                        JSONObject androidObj = new JSONObject();

                        //Set High Priority
                        androidObj.put("priority", "high");

                        // The android block states time to live as a duration string and the top
                        // level states it as a number of seconds; both equal 600 seconds.
                        androidObj.put("time_to_live", "600s");

                        mainObj.put("android", androidObj);


                        //setting priority
                        mainObj.put("priority", "high");
                        //Set Notification Time To Live
                        mainObj.put("time_to_live", 600);

                        mainObj.put("data", dataObj);


                        // 1 = POST
                        JsonObjectRequest request = new JsonObjectRequest(1, postUrl, mainObj, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                handleResponse(response);
                            }

                            public void handleResponse(JSONObject response) {


                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }

                        }) {
                            // Volley calls getHeaders when it sends the request. The Authorization
                            // value is "key=" followed by the fcmServerKey read from the database
                            // above.
                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> m = new HashMap<>();
                                m.put("content-type", "application/json");
                                m.put("Authorization", "key=" + fcmServerKey);

                                return m;
                            }
                        };
                        // Dispatch is asynchronous, and both listeners above ignore the outcome,
                        // so a failed POST leaves no trace.
                        requestQueue.add(request);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }

            // A cancelled read, such as one denied by database rules, sends nothing.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

}
