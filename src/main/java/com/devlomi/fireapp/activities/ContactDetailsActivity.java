/*
 * Shows the contact card carried by a chat message. It reads the "messageId" and "extra-chat-id"
 * extras, loads the Message from ChatRepository, and shows its ItemGroup's name and item list. The
 * chat button launches whatever intent CallActionType builds from the group. Item clicks go to
 * MemberClickListener, which calls showProgressDialog, dismissDialog and startChatWith to look up
 * a member and open a chat.
 */
package com.devlomi.fireapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chatui.TitleListAdapter;
import app.media.CallActionType;
import app.media.ChatRepository;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.activities.main.messaging.ChatActivity;
import com.devlomi.fireapp.model.realms.ItemGroup;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;

public class ContactDetailsActivity extends BaseActivity {
    private TextView nameText;
    private RecyclerView membersRecycler;
    AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;
    private Button chatButton;

    static void startChatWith(ContactDetailsActivity activity, User user) {
        activity.openChat(user);
    }

    /**
     * Pads the toolbar container by the system-bar insets because EdgeToEdge lets content draw
     * behind the bars, and returns the insets unconsumed.
     */
    private static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_contact_details);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.toolbar_container), (v, insets) -> applyInsets(v, insets));

        nameText = findViewById(R.id.contact_name_text);
        membersRecycler = findViewById(R.id.members);
        chatButton = findViewById(R.id.chat_btn);

        // Without the extra, or later without a stored message, the screen stays with empty views
        // and no click listeners.
        if (!getIntent().hasExtra("messageId")) {
            return;
        }

        String messageId = getIntent().getStringExtra("messageId");
        String chatId = getIntent().getStringExtra("extra-chat-id");
        Message message = ChatRepository.getInstance().getMessageInChat(messageId, chatId);

        if (message == null) {
            return;
        }

        getSupportActionBar().setTitle(R.string.contact_info);

        ItemGroup group = message.getGroup();

        nameText.setText(group.getGroupNameText());

        TitleListAdapter adapter = new TitleListAdapter(group.getItemsList());

        membersRecycler.setLayoutManager(new LinearLayoutManager(this));
        membersRecycler.setAdapter(adapter);

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CallActionType.fromGroup(group));
            }
        });

        // The listener gets the same group as the adapter, so a clicked position indexes the same
        // getItemsList.
        adapter.setItemListener(new MemberClickListener(this, group));

    }

    private void openChat(User user) {

        Intent i = new Intent(this, ChatActivity.class);
        i.putExtra("uid", user.getUid());
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }


    /**
     * dialog is set only by showProgressDialog, so this must follow a call to it.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }

    public void showProgressDialog() {


        // Each call builds a fresh dialog and replaces the field, so dismissDialog closes only the
        // most recent one.
        dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.layout_loading_dialog, null);
        dialogBuilder.setView(dialogView);

        dialogBuilder.setCancelable(true);

        dialog = dialogBuilder.create();
        dialog.show();

    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }
}
