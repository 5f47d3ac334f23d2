package com.devlomi.fireapp.comments;

import O2.p_2;
import O2.u_2;

import P2.n_2;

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
    private O2.o_2 requestQueue;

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
        fcmReference = FirebaseDatabase.c().f().H("fcm");
    }

    public void sendNotification() {
        fcmReference.c(new ValueEventListener() {
            @Override
            public void n(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.c())
                    return;
                postUrl = dataSnapshot.b("postUrl").h().toString();
                fcmServerKey = dataSnapshot.b("fcmServerKey").h().toString();

                if (!postUrl.isEmpty() && !fcmServerKey.isEmpty()) {
                    requestQueue = n_2.a(activity);

                    JSONObject mainObj = new JSONObject();
                    try {
                        //This`s Main Object
                        mainObj.put("to", toToken);
                        mainObj.put("priority", "high");
                        //This Object is for Handling Data Messages
                        JSONObject dataObj = new JSONObject();
                        dataObj.put("videoId", videoId);
                        dataObj.put("commentId", commentId);
                        dataObj.put("commentParent", commentParent);
                        dataObj.put("ImgIcon", imgIcon);
                        dataObj.put("title_t", titleText);
                        dataObj.put("desc_t", descText);


                        JSONObject androidObj = new JSONObject();

                        //Set High Priority
                        androidObj.put("priority", "high");

                        androidObj.put("time_to_live", "600s");

                        mainObj.put("android", androidObj);


                        //setting priority
                        mainObj.put("priority", "high");
                        //Set Notification Time To Live
                        mainObj.put("time_to_live", 600);

                        mainObj.put("data", dataObj);


                        // 1 = POST
                        P2.i_2 request = new P2.i_2(1, postUrl, mainObj, new p_2.b_2() {
                            @Override
                            public void a(Object response) {
                                handleResponse((JSONObject) response);
                            }

                            public void handleResponse(JSONObject response) {


                            }

                        }, new p_2.a_2() {
                            @Override
                            public void a(u_2 error) {

                            }

                        }) {
                            @Override
                            public Map<String, String> m() {
                                Map<String, String> m = new HashMap<>();
                                m.put("content-type", "application/json");
                                m.put("Authorization", "key=" + fcmServerKey);

                                return m;
                            }
                        };
                        requestQueue.a(request);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void a(DatabaseError databaseError) {

            }
        });


    }

}
