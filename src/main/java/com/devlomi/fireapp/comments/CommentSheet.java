/*
 * Shows the comment thread of one short video as a bottom sheet, backed by the node
 * comments/<pendingVideoType>/<pendingVideoId>, whose two keys come from static fields on
 * ShortsFragment. setupDialog inflates the sheet and builds two more BottomSheetDialogs, one for
 * per-comment actions and one for typing. It also reads the signed-in user's profile into
 * userImageUrl, commenterName and canComment, then attaches a CommentsAdapter to the list. A send
 * runs sendButton → postComment → onCommentPosted, which hands follow-up work to
 * UserProfileListener, ReplyNotifyListener and the two cancel runnables. isReplying and the reply
 * key fields are shared state read by the back key, the empty-state tap, the listeners and
 * cancelReply.
 */
package com.devlomi.fireapp.comments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.shorts.ShortsFragment;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.R;
import com.devlomi.fireapp.cck.activity.UpdateProfileActivity;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Random;

public class CommentSheet
        extends BottomSheetDialogFragment {

        FrameLayout commentsContainer;
        ProgressBar progressBar , postProgressBar;
        LinearLayout emptyLayout;
        View emptySeparator;

        DatabaseReference commentsRef , userProfileRef , topCommentsRef;
        FirebaseRecyclerOptions commentOptions;
        FirebaseRecyclerAdapter commentAdapter;
        String currentUserId;
        RecyclerView commentsList , replyList;
        BottomSheetDialog commentsDialog , inputDialog ;
        /**
         * True while the reply view is shown. It decides whether the back key cancels the reply,
         * which hint the input gets, and whether UserProfileListener sends a reply notification.
         * cancelReply sets it back to false only at the end of its 500 ms delayed block.
         */
        boolean isReplying = false;
        /**
         * An empty replyParentKey makes the next send a top-level comment stored with replyTo
         * "no". postComment empties both keys before writing, so a reply target applies to one
         * send only.
         */
        String replyParentKey = "" ;
        String replyTargetKey = "";
        /**
         * targetUserId is not assigned anywhere in this class. onCommentPosted compares it with
         * the signed-in uid and uses it as the notification topic. commenterName is filled by the
         * profile read in setupDialog.
         */
        public String targetUserId , commenterName;
        /**
         * parentCommentKey and targetCommentKey are copied from ShortsFragment's pending ids in
         * setupDialog and are cleared together in cancelReply.
         */
        String logTag = "commentSystemTag", parentCommentKey = null, targetCommentKey = null;
        LinearLayout replyLayout ;
        TextView headerText;
        ImageView backButton , mediaButton , sendButton , closeButton ;
        LinearLayout likeLayout , dislikeLayout, shareLayout, deleteLayout ;
        FrameLayout rootContainer , loadingContainer;
        EditText commentInput ,mainInput;
        CircleImageView userAvatar;
        TextView commentCountText , replyToText;
        String savedInputText = null;
        View inputSeparator ;
        Long lastPostTime = null;
        String[] placeholderNames = new String[6];
        String userImageUrl = null;
        /**
         * Stays false until the profile read sees a userName child. While it is false, postComment
         * prompts for profile setup instead of posting, and this includes a send made before that
         * read has returned.
         */
        boolean canComment = false;
        boolean replyPending = false;
        DatabaseReference emptyCheckRef , profileListenRef;
        ValueEventListener emptyCheckListener , profileListener;


        /**
         * Supplies the style that the base class uses when it builds this fragment's dialog.
         */
        @Override
        public int getTheme() {
                return R.style.BottomSheetDialog;
        }

        /**
         * Builds the sheet once per dialog in this order: views, key handling, profile read,
         * actions sheet, input sheet, then the comment list. The list comes last because
         * currentUserId, which the like and dislike listeners read, is set just before the adapter
         * starts listening.
         */
        @Override
        public void setupDialog(final Dialog dialog, int style) {
                super.setupDialog(dialog, style);

                View contentView = LayoutInflater.from(getContext()).inflate(R.layout.main_comment_dialog, null);
                dialog.setContentView(contentView);
                ((BottomSheetBehavior) BottomSheetBehavior.from(
                        ((View) contentView.getParent()))).setState(BottomSheetBehavior.STATE_EXPANDED);
                contentView.setFocusable(true);

                // close sheet button
                View close = contentView.findViewById(R.id.close_comment_sheet_green);
                close.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v){
                                dialog.dismiss();
                        }
                });

                commentsList = contentView.findViewById(R.id.comments_list);
                replyList = contentView.findViewById(R.id.reply_list);
                mediaButton = contentView.findViewById(R.id.media_comment_button_green);
                mainInput = contentView.findViewById(R.id.main_comment_input_green);

                headerText = contentView.findViewById(R.id.replies_header_text_green);
                backButton = contentView.findViewById(R.id.back_arrow_button_green);
                emptyLayout = contentView.findViewById(R.id.comment_empty_layout_green);
                emptySeparator = contentView.findViewById(R.id.reply_separator_green);
                commentCountText = contentView.findViewById(R.id.comment_count_text_green);
                replyLayout = contentView.findViewById(R.id.reply_actions_layout_green);
                closeButton = contentView.findViewById(R.id.cancel_reply_button_green);
                commentsContainer = contentView.findViewById(R.id.side_overlay_comment_green);
                loadingContainer = contentView.findViewById(R.id.reply_loading_green);
                progressBar = contentView.findViewById(R.id.progress_loading_green);
                postProgressBar = contentView.findViewById(R.id.progress_loading_comment_post_green_z);
                rootContainer = contentView.findViewById(R.id.comment_overlay_layout_green);

                this.replyPending = false;
                // Cancel Reply
                closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                cancelReply();
                        }
                });

                // When the back key arrives in reply mode, it returns the sheet to the top-level
                // list and the event is consumed. Otherwise false lets the dialog handle back as
                // usual and close.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                        if (isReplying) {
                                                cancelReply();
                                                return true;
                                        } else {
                                                return false; // pass on to be processed as normal
                                        }
                                }
                                return false;
                        }
                });

                // Fetch User Profile Details
                userProfileRef = FirebaseDatabase.getInstance().getReference().child("userprofile");

                if (FirebaseAuth.getInstance().getUid() != null) {
                        profileListenRef = userProfileRef.child(FirebaseAuth.getInstance().getUid());
                        profileListener = profileListenRef.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                        if (snapshot.exists()) {
                                                // uname is read only when uimage is present, so a
                                                // profile without uimage leaves commenterName unset.
                                                if (snapshot.child("uimage").getValue() != null) {
                                                        userImageUrl = snapshot.child("uimage").getValue().toString();
                                                        if (snapshot.child("uname").getValue() != null) {
                                                                commenterName =  snapshot.child("uname").getValue().toString() ;
                                                        }
                                                }
                                        }

                                        // canComment depends on a userName child, which is a
                                        // different key from the uname read above.
                                        if (snapshot.exists() && snapshot.child("userName").exists()) {
                                                canComment = true ;
                                        } else {
                                                canComment = false ;
                                        }
                                }

                                @Override
                                public void onCancelled(DatabaseError error) {

                                }
                        });
                }


                // Comment options sheet
                commentsDialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialog) ;
                commentsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                View commenterBottomSheet = LayoutInflater.from(getContext()).inflate(R.layout.comment_id_bottom_sheet_green, null);

                commentsDialog.setContentView(commenterBottomSheet);

                likeLayout = commentsDialog.findViewById(R.id.save_comment_button_green);
                dislikeLayout = commentsDialog.findViewById(R.id.dislike_comment_button_green);

                // share comment layout
                shareLayout = commentsDialog.findViewById(R.id.share_comment_button_green);
                deleteLayout = commentsDialog.findViewById(R.id.delete_comment_bottom_sheet_button_green);
                // Pending ids are taken only when both are set. cancelReply later clears them both
                // here and in ShortsFragment.
                if (ShortsFragment.pendingCommentId != null && ShortsFragment.pendingParentCommentId != null) {

                        parentCommentKey = ShortsFragment.pendingParentCommentId ;
                        targetCommentKey = ShortsFragment.pendingCommentId ;
                        Log.e(logTag , "commentParent: " + parentCommentKey + " targetComment: " + targetCommentKey   );

                }


                // Comment input sheet
                inputDialog = new BottomSheetDialog(getContext(), R.style.BottomSheetInputDialog) ;
                inputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View commentInputSheet = LayoutInflater.from(getContext()).inflate(R.layout.comment_input_bottom_sheet_green, null);
                inputDialog.setContentView(commentInputSheet);
                sendButton = inputDialog.findViewById(R.id.send_comment_button_green);
                commentInput = inputDialog.findViewById(R.id.comment_input_green);
                inputSeparator = inputDialog.findViewById(R.id.reply_input_separator_green);
                replyToText = inputDialog.findViewById(R.id.replied_to_text_green);
                userAvatar = inputDialog.findViewById(R.id.profile_image_comment_input_green);
                // The profile listener above may not have fired yet, so userImageUrl is often
                // still null here. onShow loads the avatar again once the input sheet appears.
                if (userImageUrl != null) {
                        Glide.with(getContext()).load(Uri.parse(userImageUrl)).into(userAvatar);
                }

                ((BottomSheetBehavior) BottomSheetBehavior.from(
                        ((View) commentInputSheet.getParent()))).setState(BottomSheetBehavior.STATE_EXPANDED);



                // SOFT_INPUT_STATE_VISIBLE asks for the keyboard when this window takes focus,
                // which pairs with focusCommentInput in onShow.
                inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
                inputDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                                focusCommentInput();
                                if (userImageUrl != null) {
                                        Glide.with(getContext()).load(Uri.parse(userImageUrl)).into(userAvatar);
                                }
                        }
                });

                // Dismissing resets the input to one empty line, so text typed but not sent is
                // discarded. The send path relies on this, because postComment dismisses the
                // sheet.
                inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                                commentInput.setLines(1);
                                commentInput.setText("");
                                savedInputText = null ;
                        }
                });

                // Keeps drags inside the input from being taken over by enclosing views; see
                // preventParentIntercept.
                commentInput.setOnTouchListener((view, event) -> preventParentIntercept(view, event));


                commentInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                if (charSequence.length() > 0 && !charSequence.toString().equals(savedInputText)) {
                                        sendButton.setVisibility(View.VISIBLE);
                                } else {
                                        sendButton.setVisibility(View.GONE);
                                }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                });

                // A signed-out user gets the login dialog and nothing is posted. Clearing
                // commentInput afterwards is harmless because postComment has already copied the
                // text.
                sendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                                        MainActivity.showLoginDialog(getContext());
                                } else {
                                        if (replyParentKey.isEmpty()) {
                                                // Posting a top-level comment
                                                postComment(commentInput, "no", "");
                                        } else {
                                                postComment(commentInput, replyParentKey, replyTargetKey);
                                        }
                                        if (!inputDialog.isShowing()) {
                                                commentInput.setText("");
                                        }
                                }

                        }
                });

                inputDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) ;
                inputDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)) ;
                inputDialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetInputDialogAnimation ;
                inputDialog.getWindow().setGravity(Gravity.BOTTOM);

                // currentUserId is "" when signed out. The like and dislike listeners check for ""
                // and then leave the icon state alone.
                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                if (firebaseUser == null) {
                        currentUserId = "";
                } else {
                        currentUserId = firebaseUser.getUid();
                }



                // The node is chosen from ShortsFragment.pendingVideoType and pendingVideoId as
                // they are at setup time. cancelReply rebuilds the reference from the same fields.
                commentsRef = FirebaseDatabase.getInstance().getReference().child("comments").child(ShortsFragment.pendingVideoType)
                        .child(ShortsFragment.pendingVideoId);

                // Runs after the input sheet is built because its empty-state click handler opens
                // inputDialog and changes its views.
                checkCommentsEmpty();


                // The same q("time") query with commentmodel rows is rebuilt in cancelReply when
                // the list returns to top-level comments.
                Query query = commentsRef.orderByChild("time");
                commentOptions = new FirebaseRecyclerOptions.Builder()
                        .setQuery(query, commentmodel.class)
                        .build();
                this.isReplying = false;

                commentAdapter = new CommentsAdapter(CommentSheet.this, commentOptions) ;
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) ;
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL) ;
                commentsList.setLayoutManager(linearLayoutManager) ;
                commentsList.setAdapter(commentAdapter) ;

                RecyclerView.ItemAnimator itemAnimator = commentsList.getItemAnimator();
                if (itemAnimator instanceof SimpleItemAnimator) {
                        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
                }


                // A FirebaseRecyclerAdapter receives no rows until startListening. cancelReply
                // stops it and starts it again around updateOptions.
                commentAdapter.startListening();

        }

        /**
         * Shows the empty-state layout when the video has no comments yet.
         */
        public void checkCommentsEmpty() {
                // The empty layout is shown only when snapshot.exists() is false. That layout also
                // becomes the tap target that opens the input sheet.
                emptyCheckRef = commentsRef;
                emptyCheckListener = commentsRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                                if (!snapshot.exists()) {
                                        // show empty layout view
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        emptyLayout.bringToFront();
                                        // rootContainer is raised after emptyLayout, so where they
                                        // share a parent, rootContainer ends up drawn above it.
                                        rootContainer.bringToFront();

                                        emptySeparator.setVisibility(View.VISIBLE);
                                        emptySeparator.bringToFront();
                                        progressBar.setVisibility(View.GONE);
                                        postProgressBar.setVisibility(View.GONE);
                                        emptyLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                        // isReplying is checked at tap time, not when the
                                                        // listener is attached, so the hint and the reply
                                                        // label follow the current mode.
                                                        if (!isReplying) {
                                                                inputSeparator.setVisibility(View.GONE);
                                                                replyToText.setVisibility(View.GONE);
                                                                commentInput.setHint("Add a Comment");
                                                        } else {
                                                                inputSeparator.setVisibility(View.VISIBLE);
                                                                replyToText.setVisibility(View.VISIBLE);
                                                                commentInput.setHint("Add a reply");
                                                        }
                                                        inputDialog.show();
                                                }
                                        });

                                } else {
                                        // The progress bars are left untouched in this branch;
                                        // only the two empty-state views are hidden.
                                        emptyLayout.setVisibility(View.GONE);
                                        emptySeparator.setVisibility(View.GONE);
                                }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {

                        }
                });
        }

        /**
         * Leaves reply mode in two phases, and does nothing unless isReplying is true. First it
         * clears the pending ids, shows the progress bar and starts 390 ms shrink and fade
         * animations on the reply views. After 500 ms it hides those views and points the same
         * adapter back at the top-level query.
         */
        public void cancelReply() {
                if (this.isReplying) {
                        progressBar.setVisibility(View.VISIBLE);
                        // Reset pending comment ids
                        targetCommentKey = parentCommentKey = null;
                        ShortsFragment.pendingParentCommentId = null;
                        ShortsFragment.pendingCommentId = null;

                        emptyLayout.setVisibility(View.VISIBLE);
                        emptySeparator.setVisibility(View.VISIBLE);
                        Animation topAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_top_to_bottom_short);
                        replyList.startAnimation(topAnimation);
                        replyLayout.startAnimation(topAnimation);
                        // fadeOut changes only alpha, so the faded views keep their space until
                        // the delayed block sets them GONE.
                        fadeOut(replyList, 390);
                        fadeOut(replyLayout, 390);
                        commentCountText.setVisibility(View.VISIBLE);


                        // The 500 ms delay is longer than the 390 ms fade, so the views are hidden
                        // only after they have faded out.
                        new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                        loadingContainer.bringToFront();
                                        rootContainer.bringToFront();
                                        loadingContainer.setVisibility(View.GONE);
                                        replyLayout.setVisibility(View.GONE);
                                        // The adapter is stopped before its options change and
                                        // restarted afterwards, so it listens to only one query at
                                        // a time.
                                        commentAdapter.stopListening();
                                        commentsRef = FirebaseDatabase.getInstance().getReference().child("comments").child(ShortsFragment.pendingVideoType)
                                                .child(ShortsFragment.pendingVideoId);
                                        Query query = commentsRef.orderByChild("time");
                                        commentOptions = new FirebaseRecyclerOptions.Builder()
                                                .setQuery(query, commentmodel.class)
                                                .build();

                                        commentAdapter.updateOptions(commentOptions);
                                        commentsContainer.setVisibility(View.VISIBLE);
                                        commentsList.setVisibility(View.VISIBLE);
                                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                        commentsList.setLayoutManager(linearLayoutManager);
                                        commentsList.setAdapter(commentAdapter);
                                        emptyLayout.setVisibility(View.GONE);
                                        emptySeparator.setVisibility(View.GONE);
                                        replyList.setAdapter(null);
                                        commentAdapter.startListening();
                                        commentAdapter.notifyDataSetChanged();


                                        // isReplying is cleared last. Until then, the back key
                                        // still routes to cancelReply.
                                        isReplying = false;

                                }
                        }, 500);


                }


        }

        /**
         * Below 1000 the count is formatted with grouping. For 1000 and up, the digit count picks
         * a suffix. For example, 1500 gives log10 ≈ 3.18, value 3, base 1, and 1500 / 10^3 = 1.5,
         * which prints as "1.5k"; 2,500,000 gives value 6, base 2 and "2.5M". For 0, log10 is
         * negative infinity, so value is far below 3 and the output is "0". Since any long has at
         * most 19 digits, base never goes past 6 and the bounds check always passes.
         */
        public String formatCount(Number count) {
                char[] suffix = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};

                long numValue = count.longValue();
                int value = (int) Math.floor(Math.log10(numValue));
                int base = value / 3;

                if (value >= 3 && base < suffix.length) {
                        // Format the Number
                        DecimalFormat decimalFormat = new DecimalFormat("#0.0");
                        return decimalFormat.format(numValue / Math.pow(10, base * 3)) + suffix[base];
                } else {
                        DecimalFormat decimalFormat = new DecimalFormat("#,##0");
                        return decimalFormat.format(numValue);
                }
        }

        /**
         * Asks the parent chain not to intercept touches while a gesture in the input is in
         * progress, and allows it again on ACTION_UP. ACTION_MASK removes the pointer index bits
         * before the comparison. Returning false lets the EditText still handle the event itself.
         */
        private static boolean preventParentIntercept(View view, MotionEvent event) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                final int action = event.getAction();
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
        }

        /**
         * Reads currentUserId again in case sign-in changed while paused. When getUid() is null, the
         * previous value is kept.
         */
        @Override
        public void onResume() {
                super.onResume();
                userProfileRef = FirebaseDatabase.getInstance().getReference().child("userprofile");

                if (FirebaseAuth.getInstance().getUid() != null) {
                        currentUserId = FirebaseAuth.getInstance().getUid();
                }


        }

        @Override
        public void onDestroyView() {
                if (commentAdapter != null) {
                        commentAdapter.stopListening();
                }
                if (emptyCheckListener != null) {
                        emptyCheckRef.removeEventListener(emptyCheckListener);
                }
                if (profileListener != null) {
                        profileListenRef.removeEventListener(profileListener);
                }
                super.onDestroyView();
        }

        /**
         * ViewPropertyAnimator starts on its own, so no start call is needed. Visibility is never
         * changed here.
         */
        void fadeIn(View view, int duration) {
                view.animate()
                        .alpha(1)
                        .setDuration(duration);
        }

        private void fadeOut(View view, int duration) {
                view.animate()
                        .alpha(0)
                        .setDuration(duration);
        }

        /**
         * Called from the input sheet's onShow so the field has focus as the sheet appears, which
         * together with SOFT_INPUT_STATE_VISIBLE raises the keyboard. On API 26 and above, the int
         * FOCUSABLE overload is applied as well.
         */
        public void focusCommentInput() {
                commentInput.setFocusable(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        commentInput.setFocusable(View.FOCUSABLE);
                }
                commentInput.requestFocus();

                new Handler().postDelayed(new Runnable() {
                        public void run() {
                        }
                }, 120);
        }

        /**
         * Tries the edit-profile dialog on the host activity first. If the cast to MainActivity or
         * the call throws, it starts UpdateProfileActivity instead. Nothing opens when there is no
         * activity, but the toast is still shown.
         */
        public void promptSetupProfile() {
                Toast.makeText(getContext() , "Setup your profile before commenting." , Toast.LENGTH_SHORT).show();
                if (getActivity() != null) {

                        try {
                                MainActivity mainActivity = ((MainActivity) getActivity());
                                mainActivity.showEditProfileDialog();
                        } catch (Exception e){
                                startActivity(new Intent(getContext(), UpdateProfileActivity.class));

                        }


                }



        }


        /**
         * Writes one comment under commentsRef and hands completion to onCommentPosted.
         * commentParent is "no" for a top-level comment or the parent key for a reply, and
         * replySub is the sub key, which may be empty.
         */
        void postComment(EditText comment , String commentParent , String replySub) {
                if (!canComment) {
                        promptSetupProfile();
                        return;
                }
                // Text over 200 characters is dropped silently. No dialog appears and the input
                // sheet stays open with its text.
                if (comment.getText().length() > 200) {
                        return;
                }

                String currentUid = FirebaseAuth.getInstance().getUid();

                final ProgressDialog postDialog = new ProgressDialog(getContext() , R.style.animDialog);
                postDialog.setMessage("posting Comment.");
                postDialog.setCancelable(false);
                postDialog.show();
                // The reply keys are reset before the write, so the next send defaults to
                // top-level even if this one fails.
                replyParentKey = "" ;
                replyTargetKey = "" ;


                String usermessage = comment.getText().toString();
                // The key is the uid followed by the current epoch milliseconds; for example, uid
                // "abc" at time 42 gives "abc42".
                String autoPostId = currentUid + System.currentTimeMillis();
                // The time is stored as a string of epoch milliseconds; the list's q("time") query
                // refers to this field.
                String usertime = String.valueOf(System.currentTimeMillis());


                HashMap userMap = new HashMap();
                userMap.put("uid", currentUid);
                userMap.put("usermsg", usermessage);
                userMap.put("time", usertime);
                userMap.put("replyTo", commentParent) ;

                // Values are passed into the lambda because the shared fields, such as the reply
                // keys and the input text, change before the task completes.
                commentsRef.child(autoPostId).updateChildren(userMap)
                        .addOnCompleteListener(task -> onCommentPosted(postDialog, currentUid, replySub, usermessage, autoPostId, task));

                new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                commentAdapter.notifyItemChanged(0);
                                commentAdapter.notifyDataSetChanged();
                        }
                }, 100);

                // Dismissing triggers the input sheet's onDismiss, which clears the text. That is
                // safe only because usermessage was copied above.
                inputDialog.dismiss();
        }

        /**
         * On success, it shows a confirmation, closes the dialog after 300 ms, starts the
         * reply-notification lookup and notifies the video owner. On failure, it shows "Failed!"
         * and closes after 1000 ms.
         */
        private void onCommentPosted(ProgressDialog postDialog, String currentUid, String replySub, String usermessage, String autoPostId, Task task) {
                if (task.isSuccessful()) {
                        mainInput.setText("");
                        postDialog.setProgress(0);
                        postDialog.setMessage("Comment Successfully Posted.");
                        new Handler().postDelayed(new PostCancelRunnable(this, postDialog), 300);


                        commentInput.setText("");

                        // Fetch User Profile details to notify the author of the replied comment
                        userProfileRef = FirebaseDatabase.getInstance().getReference().child("userprofile");
                        // Registered before the owner check below, so a reply notification can
                        // still go out when the poster owns the video. Read once: a live listener
                        // sent the reply push again on every later change of the poster's profile.
                        userProfileRef.child(currentUid).addListenerForSingleValueEvent(new ReplyAuthorListener(this, replySub, usermessage, autoPostId));

                        // get the video owner user id
                        Log.e(logTag, "fetched user id: "  + targetUserId) ;
                        // Check if video owner is the one who posted the comment
                        if (FirebaseAuth.getInstance().getUid() != null && targetUserId.equals(FirebaseAuth.getInstance().getUid())) {
                                return;
                        }

                        // Sent to topic "/topics/" + targetUserId, with the text in single quotes
                        // as the body; for example, hi becomes 'hi'.
                        FcmNotificationSender fcmNotificationSender = new FcmNotificationSender("/topics/" + targetUserId,
                                "'" + usermessage + "'",
                                commenterName + " commented on your video.",
                                getContext(), getActivity(), ShortsFragment.pendingVideoId,
                                autoPostId, commentsRef.getParent().getKey().toString(), userImageUrl);
                        fcmNotificationSender.sendNotification();
                } else {
                        postDialog.setProgress(0);
                        postDialog.setMessage("Failed!");
                        new Handler().postDelayed(new PostFailCancelRunnable(this, postDialog), 1000);

                }
        }

}
