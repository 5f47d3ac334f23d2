/*
 * Shows contacts to forward to or add to a group, letting the user toggle each one into a shared
 * selectedUsers list. The context must be a ForwardActivity. Selection changes call back into it
 * to refresh the selected names, to show the selection bar, or to reset once the last user is
 * removed, and they are also reported to an optional OnSelectionChangedListener. When a
 * disabledUsers list is supplied, disabled rows and non-group users with an unsupported app
 * version show a red bold-italic notice in place of their status. Taps on those users are ignored.
 * Blocked users are never selected; tapping them shows a snackbar.
 */
package app.chatui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.R;
import com.devlomi.fireapp.activities.ForwardActivity;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.google.android.material.snackbar.Snackbar;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

import app.media.AppVersion;
import io.reactivex.disposables.CompositeDisposable;
import app.theme.Theme;

public class ForwardContactAdapter extends RealmRecyclerViewAdapter {
    /**
     * Rows are counted and read from this collection, which is the same one handed to the Realm
     * base adapter.
     */
    private List contacts;
    /**
     * Owned by the caller and changed here in place. getSelectedUsers returns this same list, not
     * a copy.
     */
    List selectedUsers;
    /**
     * Users listed here show a notice and cannot be selected. A null list, as left by the shorter
     * constructor, turns these checks off during binding.
     */
    List disabledUsers;
    /**
     * Gates the disabled-user and version checks in onUserClicked. The longer constructor sets it
     * to whether disabledUsers exists; the shorter one leaves it false.
     */
    private boolean selectable = false;
    OnSelectionChangedListener selectionListener;
    ForwardActivity forwardActivity;
    /**
     * Chooses which notice disabled rows show: true gives the already-exists message, false the
     * already-in-group message.
     */
    private boolean groupMode = false;
    private Context context;
    private CompositeDisposable disposables = new CompositeDisposable();

    public ForwardContactAdapter(OrderedRealmCollection contacts, List selectedUsers, boolean selectable, Context context, OnSelectionChangedListener selectionListener) {
        // In this constructor the selectable argument goes only to the Realm base adapter; the
        // field keeps its default of false.
        super(contacts, selectable);

        this.contacts = contacts;
        this.context = context;
        this.selectedUsers = selectedUsers;
        this.selectionListener = selectionListener;
        // A ClassCastException is thrown here unless the context is a ForwardActivity.
        forwardActivity = (ForwardActivity) context;
    }

    /**
     * The user is added before the activity refreshes its names, so the refresh includes them. The
     * listener is told last.
     */
    private void selectUser(User user) {
        selectedUsers.add(user);
        forwardActivity.updateSelectedNames();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(user, true);
        }
    }

    private void deselectUser(User user) {
        selectedUsers.remove(user);
        forwardActivity.updateSelectedNames();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(user, false);
        }
    }

    private void onUserClicked(User user, ContactViewHolder holder) {
        // disabledUsers is consulted only while selectable is true, which the longer constructor
        // ties to the list being non-null.
        if (selectable && disabledUsers.contains(user)) {

            return;
        }

        // Non-group users whose app version AppVersion rejects cannot be picked, as binding marks
        // them.
        if (selectable && !user.isGroupBool() && !AppVersion.isSupported(user.getAppVer())) {

            return;
        }

        if (selectedUsers.contains(user)) {
            deselectUser(user);

            // Removing the last selected user hands control back to the activity through
            // resetSelection.
            if (selectedUsers.isEmpty()) {
                forwardActivity.resetSelection();
            }
            holder.checkBadge.hide();
        } else {
            // The selection bar is shown before the user is added. selectUser then refreshes the
            // names and notifies the listener.
            forwardActivity.showSelectionBar();
            holder.checkBadge.show();
            selectUser(user);
        }
    }

    /**
     * The image view is left unchanged for a null user or a user without a uid, and cleared for a
     * non-broadcast user without a thumbnail. Broadcasts get the themed group drawable instead of
     * a photo.
     */
    private void loadAvatar(User user, ImageView avatar) {
        if (user==null)
            return;

        if (user.getUid()==null)
            return;

        if (user.isBroadcastBool()){
            avatar.setImageDrawable(Theme.getNamedDrawable(context,R.drawable.group));
        }else if (user.getThumbImg() != null) {
            Glide.with(context)
                    .load(user.getThumbImg())
                    .into(avatar);
        } else {
            Glide.with(context).clear(avatar);
            avatar.setImageDrawable(null);
        }
    }

    private void bindStatus(ContactViewHolder holder, User user) {
        // A null status is shown as empty text.
        String status = user.getStatus() == null ? "" : user.getStatus();
        holder.statusView.setText(status);
        // Typeface and colour are reset because a recycled holder may still carry the bold-italic
        // red styling of a disabled row.
        holder.statusView.setTypeface(Typeface.create(holder.statusView.getTypeface(), Typeface.NORMAL));
        holder.statusView.setTextColor(context.getResources().getColor(R.color.textColorHint));
    }

    public List getSelectedUsers() {
        return selectedUsers;
    }

    public void disposeRequests() {
        // Disposes of everything held in the adapter's CompositeDisposable.
        disposables.dispose();
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;

        final User user = (User) contacts.get(position);
        String displayUsername = user.getProperUserName();

        contactViewHolder.nameView.setText(displayUsername);

        // Without a disabled list, every row shows its normal status, even for users whose app
        // version is unsupported.
        if (this.disabledUsers != null) {

            if (disabledUsers.contains(user)) {
                contactViewHolder.statusView.setText(groupMode
                        ? R.string.cant_send_the_message_already_exists
                        : R.string.user_is_already_in_the_group);

                contactViewHolder.statusView.setTypeface(contactViewHolder.statusView.getTypeface(), Typeface.BOLD_ITALIC);
                contactViewHolder.statusView.setTextColor(context.getResources().getColor(R.color.errorRed));
            }else if (!user.isGroupBool() && !AppVersion.isSupported(user.getAppVer())){
                contactViewHolder.statusView.setTextColor(context.getResources().getColor(R.color.errorRed));
                contactViewHolder.statusView.setText(R.string.upgrade_required);
                contactViewHolder.statusView.setTypeface(contactViewHolder.statusView.getTypeface(), Typeface.BOLD_ITALIC);
            }
            else {
                bindStatus(contactViewHolder, user);
            }
        } else {
            bindStatus(contactViewHolder, user);
        }

        contactViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Blocked users are turned away before any selection check, in every mode.
                if (user.isBlocked()) {
                    Snackbar.make(forwardActivity.findViewById(android.R.id.content), R.string.you_have_blocked_this_contact, Snackbar.LENGTH_SHORT).show();

                } else
                    onUserClicked(user, contactViewHolder);

            }
        });

        // Badge visibility is reapplied from selectedUsers on every bind, so recycled rows do not
        // keep another user's mark.
        if (selectedUsers.contains(user)) {
            contactViewHolder.checkBadge.setVisibility(View.VISIBLE);
        } else {
            contactViewHolder.checkBadge.setVisibility(View.INVISIBLE);
        }

        loadAvatar(user, contactViewHolder.avatar);
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_new_contact, parent, false);
        return new ContactViewHolder(view);
    }

    public ForwardContactAdapter(OrderedRealmCollection contacts, List selectedUsers, List disabledUsers, boolean groupMode, boolean selectable, Context context, OnSelectionChangedListener selectionListener) {
        super(contacts, selectable);

        this.contacts = contacts;
        this.context = context;
        this.selectionListener = selectionListener;
        this.selectedUsers = selectedUsers;
        this.disabledUsers = disabledUsers;
        this.groupMode = groupMode;
        // The selectable argument is not stored in this constructor. Selection checks are on
        // exactly when a disabled list is given, while the argument still goes to the base
        // adapter.
        this.selectable = disabledUsers != null;
        forwardActivity = (ForwardActivity) context;
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView statusView;
        HidelyImageView checkBadge;
        private RelativeLayout container;
        private ImageView avatar;

        public ContactViewHolder(@NonNull View view) {
            super(view);
            container = view.findViewById(R.id.contact_container);
            avatar = view.findViewById(R.id.contact_image);
            nameView = view.findViewById(R.id.contact_name_text);
            statusView = view.findViewById(R.id.status_text);
            checkBadge = view.findViewById(R.id.check_mark);

        }
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(User user, boolean selected);
    }
}
