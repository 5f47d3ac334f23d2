/*
 * Bottom sheet that shows either a loading placeholder or a user's details, toggling two view
 * groups so that only one of them is visible. onCreateView inflates the layout, binds the views
 * and starts in the placeholder state. showUser and showPlaceholder then switch between the
 * states, and they may be called only after the view exists, because they use fields bound there.
 * The hosting context must implement Listener, which receives back and dismiss events.
 */
package app.ui.components;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chatui.UserPhotoAdapter;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.Group2;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.utils.ContactsHelper;
import com.devlomi.fireapp.utils.MyApp;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class UserProfileBottomSheet extends BottomSheetDialogFragment {

    private TextView countText;
    private ImageView photoView;

    private RecyclerView membersList;

    private TextView statusText;
    private TextView groupText;
    private TextView titleText;

    private Group placeholderGroup;
    private Group contentGroup;

    private Button actionButton;
    private Button dismissButton;

    /**
     * Set in onAttach from the host context; it is null before attach, so the callbacks check it.
     */
    Listener listener;

    /**
     * Must run before any other method touches these fields; a field stays null if its id is
     * missing from the inflated layout.
     */
    private void bindViews(View view) {

        countText = view.findViewById(R.id.countText);
        photoView = view.findViewById(R.id.photoView);
        membersList = view.findViewById(R.id.membersList);
        statusText = view.findViewById(R.id.statusText);
        groupText = view.findViewById(R.id.groupText);
        titleText = view.findViewById(R.id.titleText);

        placeholderGroup = view.findViewById(R.id.placeholderGroup);
        contentGroup = view.findViewById(R.id.contentGroup);

        actionButton = view.findViewById(R.id.actionButton);
        dismissButton = view.findViewById(R.id.dismissButton);
    }

    public void showUser(User user, int read) {
        placeholderGroup.setVisibility(View.GONE);
        contentGroup.setVisibility(View.VISIBLE);

        statusText.setText(user.getProperUserName());

        // Without a group, the group label, seen count, member list and photo keep whatever they
        // showed before, including content from an earlier call.
        Group2 group = user.getGroup();
        if (group != null) {

            String groupName = MyApp.getContext().getResources().getString(R.string.message_info_in) + " " + ContactsHelper.resolveContactName(group.getGroupName());
            groupText.setText(groupName);

            countText.setText(read +" "+MyApp.getContext().getResources().getString(R.string.message_info_seen));

            // Each call installs a new adapter and a horizontal layout manager, replacing the
            // previous ones.
            UserPhotoAdapter userPhotoAdapter = new UserPhotoAdapter(group.getUsers(), getActivity());
            membersList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            membersList.setAdapter(userPhotoAdapter);

            // Failures while starting the image load are printed and swallowed, so the text
            // already set still shows.
            try {
                Glide.with(getActivity()).load(user.getPhoto()).into(photoView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns to the loading state; unlike showUser, it also rewrites the title text.
     */
    public void showPlaceholder() {

        contentGroup.setVisibility(View.GONE);
        placeholderGroup.setVisibility(View.VISIBLE);

        titleText.setText(MyApp.getContext().getResources().getString(R.string.contact_loading));
    }


    public interface Listener {
        void onBackRequested();
        void onDismiss();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement Listener.
        listener = (Listener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_profile_bottom_sheet,container,false);
        bindViews(view);

        titleText.setText(MyApp.getContext().getResources().getString(R.string.contact_info_title));

        placeholderGroup.setVisibility(View.VISIBLE);
        contentGroup.setVisibility(View.GONE);
        // The dismiss button asks the host to go back rather than closing the sheet itself.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackRequested();
                }
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        return view;

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

}
