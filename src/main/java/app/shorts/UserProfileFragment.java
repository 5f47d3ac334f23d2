/*
 * Builds a user's profile screen from several Firebase Realtime Database nodes and wires up its
 * actions. onCreateView inflates the layout and decides which user is shown, falling back to
 * FirebaseAuth's h() value when no id was passed. It then picks an owner layout (edit, stats) or a
 * visitor layout (report flag), and attaches listeners that fill the image ad, name, avatar, VIP
 * badge, follow state and follower and following counts as their data arrives. The isFollowing
 * field is shared by the follow-state listener, the follow button and the follow/unfollow
 * callbacks, which keep it in step with the button's text and style. Sharing runs through
 * createShareLink, and ProfilePagerAdapter serves the two tabs.
 */
package app.shorts;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.binding.MainBinding;
import com.devlomi.fireapp.R;
import app.binding.RadioGroupBinding;
import app.video.ProfilePagerAdapter;

import com.devlomi.fireapp.comments.AppUtils;
import com.devlomi.fireapp.comments.MainActivity;
import com.devlomi.fireapp.cck.activity.FollowingFollowers;
import com.devlomi.fireapp.cck.activity.UpdateProfileActivity;
import com.devlomi.fireapp.cck.activity.UserActivity;
import com.devlomi.fireapp.cck.activity.ViewStatsActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.Map;

public class UserProfileFragment extends Fragment {
    /**
     * configureTab indexes this array by tab position, so if the pager adapter reported more than
     * two pages, tabTitles[position] would throw ArrayIndexOutOfBoundsException.
     */
    private final String[] tabTitles = new String[]{"Videos", "About"};
    /**
     * A non-null mainActivity hides logoImage in onCreateView. userActivity is what a logoImage
     * click calls onBackPressed on.
     */
    public MainActivity mainActivity;
    public UserActivity userActivity;
    public MainBinding binding;
    ProfilePagerAdapter pagerAdapter;
    /**
     * The profile being shown. When it is null, onCreateView replaces it with FirebaseAuth's h()
     * value before any database path is built from it.
     */
    String userId;
    /**
     * Mirrors whether followings/{currentUserKey}/{userId} reports c() as true. It is written by
     * that listener and by the follow/unfollow success callbacks. The follow button reads it to
     * choose which write to run.
     */
    boolean isFollowing;


    /**
     * Text of the radio option checked most recently in the report dialog. It is a field, so it
     * survives between dialog openings on the same fragment.
     */
    String reportReason;

    /**
     * When the system re-creates the fragment through the no-argument constructor, the two
     * activities are null and onCreateView reads userId back from the arguments; the logo stays
     * visible.
     */
    public UserProfileFragment(String userId, MainActivity mainActivity, UserActivity userActivity) {
        this.userId = userId;
        this.mainActivity = mainActivity;
        this.userActivity = userActivity;
        Bundle args = new Bundle();
        args.putString("userId", userId);
        setArguments(args);
    }

    public UserProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main, container, false);
        binding = MainBinding.bind(view);

        // Load Image Ads

        DatabaseReference referenceA = FirebaseDatabase.getInstance().getReference().child("imageAd");
        // The image ad is shown only when snapshot.exists() is true and visibility is exactly Boolean
        // true. Boolean.TRUE.equals treats a missing or non-boolean value as false, and the banner
        // then keeps whatever visibility the layout gives it.
        referenceA.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Log.e("imageAd","snapshot exists not");
                if (dataSnapshot.exists()) {
                    Log.e("imageAd","snapshot exists");
                    boolean visibility = Boolean.TRUE.equals(dataSnapshot.child("visibility").getValue(Boolean.class));
                    Log.e("imageAd","snapshot exists visi: "+visibility);
                    if (visibility) {
                        Log.e("imageAd","snapshot exists true");
                        String imgUrl = dataSnapshot.child("imgUrl").getValue(String.class);
                        String clickUrl = dataSnapshot.child("clickUrl").getValue(String.class);
                        binding.backImage.setVisibility(View.VISIBLE);
                        com.bumptech.glide.Glide.with(binding.backImage).load(imgUrl).into(binding.backImage);
                        binding.backImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // clickUrl is captured from this snapshot, so a click opens the
                                // URL from the latest data the listener saw.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                                startActivity(intent);
                            }
                        });
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        // Read once when the view is created. The follow button reads the current id again when
        // it is clicked, so a sign-in made while the screen is open is picked up.
        String currentUserKey = FirebaseAuth.getInstance().getUid();
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("userprofile");
        if (userId == null && getArguments() != null) {
            userId = getArguments().getString("userId");
        }
        if (userId == null) {
            userId = FirebaseAuth.getInstance().getUid();
        }

        // This is the visitor branch: FirebaseAuth's d() is null, or the shown id differs from
        // h(). Here the avatar button becomes a report flag. The else branch is the owner's own
        // profile, where the follow button is hidden and edit and stats actions are offered.
        if (FirebaseAuth.getInstance().getCurrentUser() == null || !userId.equals(FirebaseAuth.getInstance().getUid())) {
            binding.avatarImage.setImageResource(R.drawable.ic_gdr_flag);
            binding.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReportDialog();
                }
            });
        } else {
            binding.bottomLayout.setVisibility(View.VISIBLE);
            binding.signUpButton.setVisibility(View.GONE);
            binding.avatarImage.setImageResource(R.drawable.ic_edit);
            // One listener is shared by the avatar and the sign-in button, so both open
            // UpdateProfileActivity.
            View.OnClickListener editClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), UpdateProfileActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            };
            binding.avatarImage.setOnClickListener(editClickListener);
            binding.signInButton.setOnClickListener(editClickListener);
            binding.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), ViewStatsActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            });

        }

        // The listener fills the name, handle, avatar, VIP badge and share action from
        // userprofile/{userId}. When snapshot.exists() is false, nothing is changed.
        reference.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // The badge shows only when the vip child's h() result prints as "true", so a
                    // Boolean true and the string "true" both qualify. Any other value, or a vip
                    // child for which c() is false, hides it.
                    if (snapshot.child("vip").exists()){
                        if (snapshot.child("vip").getValue().toString().equals("true")){
                            binding.bannerImage.setVisibility(View.VISIBLE);
                        }else{
                            binding.bannerImage.setVisibility(View.GONE);
                        }
                    }else{
                        binding.bannerImage.setVisibility(View.GONE);
                    }
                    // infoText falls back to the plain uname when the userName child fails c(),
                    // has a null h(), or is empty. Otherwise it shows the handle with an '@'
                    // prefix. For example, userName "sam" gives "@sam", while an empty userName
                    // with uname "Sam" gives "Sam".
                    if (!snapshot.child("userName").exists() || snapshot.child("userName").getValue()==null || snapshot.child("userName").getValue().toString().isEmpty()){
                        binding.infoText.setText("" + snapshot.child("uname").getValue(String.class));
                    }else{
                        binding.infoText.setText("@" + snapshot.child("userName").getValue(String.class));
                    }
                    binding.captionText.setText("" + snapshot.child("uname").getValue(String.class));
                    String userImage = snapshot.child("uimage").getValue(String.class);
                    // The click reads captionText and infoText when it fires, not when it is set
                    // up, so it shares whatever text the listener wrote last.
                    binding.thumbnailImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String msg;
                            // Only the profile's owner gets the follow-me text. A null h() means
                            // no account, so that case gets the check-out text.
                            if (FirebaseAuth.getInstance().getUid() != null && FirebaseAuth.getInstance().getUid().equals(userId)) {
                                msg = "Hey there, Please follow me on Reelo app.";
                            } else {
                                msg = "Hey there, Check out this user in Reelo app.";
                            }
                            shareProfile(UserProfileFragment.this, userId, binding.captionText.getText().toString(), binding.infoText.getText().toString(), userImage, msg);
                        }
                    });

                    // The database callback can arrive after the fragment is detached, when
                    // getContext() returns null, which Glide.with cannot accept.
                    if (getContext() != null)
                        com.bumptech.glide.Glide.with(getContext()).load(userImage).into(binding.profileImage);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // Inside MainActivity the logo is hidden. Otherwise it acts as a back button through
        // userActivity.
        if (mainActivity != null) {
            binding.logoImage.setVisibility(View.GONE);
        }
        binding.logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userActivity.onBackPressed();
            }
        });


        // The follow-state path needs both ids, so without a current key no listener is attached.
        // The button then keeps its layout text, and isFollowing stays false.
        if (currentUserKey != null) {
            DatabaseReference followings = FirebaseDatabase.getInstance().getReference().child("followings").child(currentUserKey).child(userId);
            followings.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        isFollowing = true;
                        binding.signUpButton.setText("UnFollow");
                        binding.signUpButton.setBackgroundResource(R.drawable.outline_red);
                        // iconImage appears only while following someone other than yourself. The
                        // else branch always hides it.
                        if (!userId.equals(FirebaseAuth.getInstance().getUid())) {
                            binding.iconImage.setVisibility(View.VISIBLE);
                        }

                    } else {
                        isFollowing = false;
                        binding.signUpButton.setText("Follow");
                        binding.signUpButton.setBackgroundResource(R.drawable.blue_round_corner_btn);
                        binding.iconImage.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }

        // With no d() account the click opens the login dialog instead of writing anything.
        // Otherwise isFollowing picks between the two writes.
        binding.signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    String clickUserKey = FirebaseAuth.getInstance().getUid();
                    if (isFollowing) {
                        unfollow(userId, clickUserKey);
                    } else {
                        follow(userId, clickUserKey);
                    }
                } else {
                    MainActivity.showLoginDialog(getContext());
                }

            }
        });
        // The following count is the number of children under followings/{userId}. For example,
        // 1500 children go to formatCompactCount. When c() is false, the text keeps its layout
        // default instead of being set to zero.
        DatabaseReference referenceFollow = FirebaseDatabase.getInstance().getReference().child("followings").child(userId);
        referenceFollow.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Long followingCount = dataSnapshot.getChildrenCount();
                    binding.subtitleText.setText(AppUtils.formatCompactCount(followingCount));
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


        // The follower count is read the same way, from the children of followers/{userId}, and
        // written to titleText.
        DatabaseReference referenceFollower = FirebaseDatabase.getInstance().getReference().child("followers").child(userId);
        referenceFollower.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Long followingCount = dataSnapshot.getChildrenCount();
                    binding.titleText.setText(AppUtils.formatCompactCount(followingCount));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        // This must run after binding is assigned, because setupFollowListeners dereferences it
        // straight away.
        setupFollowListeners();
        pagerAdapter = new ProfilePagerAdapter(this, userId);
        // With saving disabled, the pager's state is not stored or restored with the view
        // hierarchy, so a re-created view starts from the adapter's first page.
        binding.pager.setSaveEnabled(false);
        binding.pager.setAdapter(pagerAdapter);
        // The mediator pairs each page with a tab, and configureTab gives each tab its title from
        // tabTitles.
        new TabLayoutMediator(binding.tabs, binding.pager,
                (tab, position) -> configureTab(tab, position)
        ).attach();

        return binding.getRoot();
    }


    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(tabTitles[position]);
    }

    /**
     * Forwards to the given fragment's createShareLink, so the share click can pass the enclosing
     * fragment explicitly.
     */
    static void shareProfile(UserProfileFragment fragment, String uid, String title, String desc, String image, String msg) {
        fragment.createShareLink(uid, title, desc, image, msg);
    }

    /**
     * postId receives the shown user's id, which the deep link carries as its userid query value.
     * A long link is built first, with title, description and image as social tags. A second
     * builder turns it into a short-link task whose result is shared. With no host activity there
     * is nothing to attach the dialog or the listener to, so the method returns.
     */
    private void createShareLink(String postId, String title, String desc, String image, final String msgThread) {
        if (getActivity() == null) return;

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Sharing..");
        progressDialog.show();

        String domainUri = "https://reelo.example";
        // The id is appended unencoded; for example, id abc ends the deep link with userid=abc.
        String deepLink = "https://reelo.example/myrefer.php?userid=" + postId;
        Uri link = Uri.parse(deepLink);

        DynamicLink.SocialMetaTagParameters.Builder socialTags = new DynamicLink.SocialMetaTagParameters.Builder()
                .setTitle(title)
                .setDescription(desc);
        if (image != null) {
            socialTags.setImageUrl(Uri.parse(image));
        }

        Uri dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(link)
                .setDomainUriPrefix(domainUri)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(getActivity().getPackageName()).setFallbackUrl(Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID")).build())
                .setSocialMetaTagParameters(socialTags.build())
                .buildDynamicLink()
                .getUri();

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(dynamicLink)
                .buildShortDynamicLink()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        // On success the shared text is the short link, a newline, then the
                        // message. The progress dialog is cancelled one second later. On failure
                        // its message changes to "Failed!" and it closes after the same delay,
                        // with no toast.
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();
                            Intent msg = new Intent();
                            msg.setAction(Intent.ACTION_SEND);
                            msg.putExtra(Intent.EXTRA_TEXT, shortLink.toString() + "\n" + msgThread);
                            msg.setType("text/plain");
                            startActivity(msg);
                            // Listeners added with an activity run on the main thread, so this
                            // Handler posts the delayed cancel to the main looper.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.cancel();
                                }
                            }, 1000);
                            Log.d("MainLink", "short link:" + shortLink);
                        } else {
                            // Error
                            progressDialog.setMessage("Failed!");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.cancel();
                                }
                            }, 1000);


                            Log.d("MainLink", "Error:" + task.getException());
                        }
                    }
                });
    }


    /**
     * Both targets open FollowingFollowers for the shown userId with infoText's current text. The
     * contentLayout passes type 0 and the footerLayout passes type 1.
     */
    public void setupFollowListeners() {
        binding.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), FollowingFollowers.class);
                i.putExtra("userId", userId);
                i.putExtra("name", binding.infoText.getText());
                i.putExtra("type", 0);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        binding.footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), FollowingFollowers.class);
                i.putExtra("userId", userId);
                i.putExtra("name", binding.infoText.getText());
                i.putExtra("type", 1);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
    }

    /**
     * The followers write starts only after the followings write succeeds, and both store the same
     * millisecond timestamp string. The button switches to UnFollow only after both succeed.
     * Either failure shows a toast and leaves isFollowing unchanged.
     */
    public void follow(String targetUserId, String currentUserId) {
        String currentTime = "" + System.currentTimeMillis();
        FirebaseDatabase.getInstance().getReference().child("followings").child(currentUserId).child(targetUserId).setValue(currentTime).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (task.isSuccessful()) {
                    FirebaseDatabase.getInstance().getReference().child("followers").child(targetUserId).child(currentUserId).setValue(currentTime).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            if (task.isSuccessful()) {
                                isFollowing = true;
                                binding.signUpButton.setText("UnFollow");
                                binding.signUpButton.setBackgroundResource(R.drawable.outline_red);
                                binding.iconImage.setVisibility(View.VISIBLE);

                            } else {
                                Toast.makeText(getContext(), "Failed to follow", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(getContext(), "Failed to follow", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * The local binding shadows the field, so inside this method binding refers to the dialog's
     * radio layout, not the profile. positiveButton only dismisses the dialog. negativeButton is
     * the submit action and is enabled when an option becomes checked.
     */
    public void showReportDialog() {
        final AlertDialog.Builder reportDialog = new AlertDialog.Builder(getContext());
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_radio_group, null);
        final RadioGroupBinding binding = RadioGroupBinding.bind(v);
        reportDialog.setView(binding.getRoot());
        final AlertDialog dialog = reportDialog.create();

        binding.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View.OnClickListener optionClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked option is looked up by id inside the dialog view, and its text
                // becomes reportReason only if the click left it checked.
                RadioButton checkedButton = v.findViewById(view.getId());
                if (checkedButton.isChecked()) {
                    binding.negativeButton.setTextColor(Color.CYAN);
                    binding.negativeButton.setEnabled(true);
                    reportReason = checkedButton.getText().toString();
                    Log.e("report", "report string: " + reportReason);
                }
                // Keep only the clicked option checked
                if (binding.optionOne.getId() != view.getId()) {
                    binding.optionOne.setChecked(false);
                }
                if (binding.optionTwo.getId() != view.getId()) {
                    binding.optionTwo.setChecked(false);
                }
                if (binding.optionThree.getId() != view.getId()) {
                    binding.optionThree.setChecked(false);
                }
                if (binding.optionFour.getId() != view.getId()) {
                    binding.optionFour.setChecked(false);
                }
                if (binding.optionFour.getId() != view.getId()) {
                    binding.optionFour.setChecked(false);
                }
                if (binding.optionFive.getId() != view.getId()) {
                    binding.optionFive.setChecked(false);
                }
                if (binding.optionSix.getId() != view.getId()) {
                    binding.optionSix.setChecked(false);
                }
                if (binding.optionSeven.getId() != view.getId()) {
                    binding.optionSeven.setChecked(false);
                }
            }
        };

        binding.optionOne.setOnClickListener(optionClick);
        binding.optionTwo.setOnClickListener(optionClick);
        binding.optionThree.setOnClickListener(optionClick);
        binding.optionFour.setOnClickListener(optionClick);
        binding.optionFive.setOnClickListener(optionClick);
        binding.optionSix.setOnClickListener(optionClick);
        binding.optionSeven.setOnClickListener(optionClick);


        // Each report holds the reporter's h() id, included only when d() is non-null, plus the
        // reason and the time in milliseconds as a string. It is sent through N to
        // reportedUsers/{userId}.
        binding.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new ArrayMap<>();
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    map.put("userId", FirebaseAuth.getInstance().getUid());
                }
                map.put("msg", reportReason);
                map.put("time", String.valueOf(System.currentTimeMillis()));
                FirebaseDatabase.getInstance().getReference().child("reportedUsers").child(userId).setValue(map).addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (task.isSuccessful()) {
                            // After a successful write, one specific reason opens an external form
                            // instead of showing the confirmation toast.
                            if(reportReason.equals("Copyrighted content")){
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://forms.gle/YOUR_FORM_ID")));
                            }else {
                                Toast.makeText(getContext(), "User is reported successfully.", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getContext(), "Failed.", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
            }
        });

        dialog.show();
    }


    /**
     * Removes the two entries in the same order as follow writes them: followings first, then
     * followers only if that succeeds. The button switches back to Follow only when both removals
     * succeed.
     */
    public void unfollow(String targetUserId, String currentUserId) {
        FirebaseDatabase.getInstance().getReference().child("followings").child(currentUserId).child(targetUserId).removeValue().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (task.isSuccessful()) {
                    FirebaseDatabase.getInstance().getReference().child("followers").child(targetUserId).child(currentUserId).removeValue().addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            if (task.isSuccessful()) {
                                isFollowing = false;
                                binding.signUpButton.setText("Follow");
                                binding.signUpButton.setBackgroundResource(R.drawable.blue_round_corner_btn);
                                binding.iconImage.setVisibility(View.GONE);

                            } else {
                                Toast.makeText(getContext(), "Failed to follow", Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
                } else {
                    Toast.makeText(getContext(), "Failed to follow", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }
}
