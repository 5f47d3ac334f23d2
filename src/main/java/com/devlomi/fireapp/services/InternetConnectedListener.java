/*
 * Runs as a sticky service that watches the Firebase Realtime Database ".info/connected" location.
 * Each time that value turns true, it replays work queued in ChatRepository: pending messages
 * become network requests, invites and logs become state updates through ServiceLauncher, and
 * group records trigger GroupManager calls. It sets the online status when the app is in the
 * foreground. RxJava subscriptions are collected in one DisposableBag, disposed in onDestroy,
 * which then immediately restarts the service.
 */
package com.devlomi.fireapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.firebase.sync.CurrentUser;
import app.firebase.sync.GroupManager;
import app.media.ChatRepository;
import app.media.ContentLimits;
import app.media.ServiceLauncher;

import io.reactivex.disposables.CompositeDisposable;

import com.devlomi.fireapp.model.realms.GroupEvent;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.RealmGroupEvent;
import com.devlomi.fireapp.model.realms.Reminder;
import com.devlomi.fireapp.model.realms.Tag;
import com.devlomi.fireapp.utils.MyApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

public class InternetConnectedListener extends Service {


    DatabaseReference connectedRef;
    DatabaseReference presenceRef;
    private ValueEventListener connectedListener;
    private CompositeDisposable disposables = new CompositeDisposable();
    private CurrentUser messageSender = new CurrentUser();
    private GroupManager groupManager = new GroupManager();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Despite the name, this walks group records. Type 2 records fetch the group's events with the
     * stored GroupEvent; every other type fetches the group's users again.
     */
    private void sendPendingMessages() {
        for (RealmGroupEvent realmGroupEvent : ChatRepository.getInstance().getGroupRecords()) {

            String groupId = realmGroupEvent.getEventIdValue();
            if (realmGroupEvent.getType() == 2) {
                GroupEvent groupEvent = realmGroupEvent.getEventValue();

                disposables.add(groupManager.getGroupEvents(groupId, groupEvent).subscribe());
            } else {
                disposables.add(groupManager.fetchGroupUsers(groupId).subscribe());


            }


        }
    }

    private void sendPendingGroupInfo() {
        if (ChatRepository.getInstance().getPendingMessages().isEmpty()) return;
        // Each pending message is relaunched with its message id and chat id.
        for (Message message : ChatRepository.getInstance().getPendingMessages()) {
            ServiceLauncher.sendNetworkRequest(this, message.getMessageId(), message.getChatId());
        }


    }

    private void sendPendingGroupEvents() {
        for (Tag tag : ChatRepository.getInstance().getInvites()) {

            // Each invite Tag is sent as a state update, with null as the fourth argument.
            ServiceLauncher.updateMessageState(this, tag.getTagNameText(), tag.getTagValueText(), null, tag.getTagCountValue());
        }
    }


    private void sendPendingBroadcasts() {
        for (Reminder reminder : ChatRepository.getInstance().getLogs()) {
            // Each log Reminder (title = my uid, note = message id, as markMessageRead saves it) is
            // sent as a voice-message state update, with no chat id.
            ServiceLauncher.updateVoiceMessageState(this, reminder.getNoteText(), null, reminder.getTitleText());
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // ".info/connected" is a Firebase location whose boolean value follows the client's
        // connection to the database.
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        presenceRef = ContentLimits.presence.userPresence(CurrentUser.getCurrentUid());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        if (connectedListener != null) connectedRef.removeEventListener(connectedListener);
        // Starting itself again right after disposal keeps the listener alive whenever the service
        // is destroyed.
        startService(new Intent(this, InternetConnectedListener.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // One listener per service instance: a repeated start must not replay the queue twice.
        if (connectedListener == null) connectedRef.addValueEventListener(connectedListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean isConnected = dataSnapshot.getValue(Boolean.class);
                // Queued work is replayed on every reconnect, in a fixed order: messages, invites,
                // logs, group records, then online status.
                if (isConnected) {
                    sendPendingGroupInfo();
                    sendPendingGroupEvents();
                    sendPendingBroadcasts();
                    sendPendingMessages();

                    if (MyApp.isForeground()) {
                        disposables.add(messageSender.setOnlineStatus().subscribe(() -> { }, throwable -> { }));
                    }


                }
            }


            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // ServerValue.TIMESTAMP makes the database server, not the device clock, supply the stored
        // time.
        presenceRef.onDisconnect().setValue(ServerValue.TIMESTAMP);



        // START_STICKY has the system recreate the service after killing it, which runs
        // onStartCommand again.
        return Service.START_STICKY;
    }
}
