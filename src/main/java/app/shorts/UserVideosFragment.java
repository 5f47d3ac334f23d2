/*
 * Lists one user's videos in a three-column grid, fetched from the callable Firebase function
 * getUserVideoList. onCreateView resolves the user key, falling back to FirebaseAuth's h() value,
 * creates a VideoAdapter over two parallel lists and starts loadVideos. The success callback turns
 * each returned map into a VideoDetails and a MediaItem2 at the same index. It then writes the
 * count into the parent profile's hintText and swaps the shimmer placeholder for the list. The
 * profile's owner sees every video, while other viewers see only VERIFIED ones.
 */
package app.shorts;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import app.binding.ShimmerListBinding;
import com.devlomi.fireapp.R;
import app.video.VideoAdapter;
import app.video2.VideoDetails;
import app.video2.VideoInfo;

import com.devlomi.fireapp.comments.MediaItem2;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserVideosFragment extends Fragment {

    /**
     * Raw lists kept in step: index i of each describes the same video. The adapter is given these
     * same list objects, so the clears and additions in loadVideos reach it once
     * notifyDataSetChanged runs.
     */
    public ArrayList videos, videoData;
    ShimmerListBinding binding;
    String logTag = "VideosListFragment", userKey;
    /**
     * Passed to VideoAdapter, and its binding's hintText receives the video count. It must be
     * non-null and have its view created by the time results arrive. A fragment the system
     * re-creates takes it as its parent fragment, whose pager holds this page.
     */
    UserProfileFragment profileFragment;

    public UserVideosFragment() {
    }

    public UserVideosFragment(String key, UserProfileFragment userProfileFragment) {
        this.userKey = key;
        this.profileFragment = userProfileFragment;
        // Kept in the arguments too, so a fragment the system re-creates reads it back in onCreate.
        Bundle args = new Bundle();
        args.putString("userKey", key);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (profileFragment == null) {
            userKey = requireArguments().getString("userKey");
            profileFragment = (UserProfileFragment) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shimmer_list, container, false);
        binding = ShimmerListBinding.bind(view);
        videos = new ArrayList<>();
        videoData = new ArrayList<>();
        // A null or empty key means the viewer's own videos.
        if (userKey == null || userKey.isEmpty()) {
            userKey = FirebaseAuth.getInstance().getUid();
        }
        final VideoAdapter adapter = new VideoAdapter(getActivity(), videos, videoData, getContext(), profileFragment);
        // With no key at all no request is made, so the recycler stays hidden and the shimmer
        // stays visible.
        if (userKey != null) {
            loadVideos(adapter);
        }

        binding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        binding.recyclerView.setAdapter(adapter);
        return binding.getRoot();
    }

    private void loadVideos(VideoAdapter adapter) {

        // Clearing first keeps a repeated call from appending duplicates to both lists.
        if (videos != null && videoData != null) {
            videos.clear();
            videoData.clear();
        }

        Map<String, Object> map = new HashMap<>();
        // The function receives the user key under listOfUser.
        map.put("listOfUser", userKey);

        FirebaseFunctions.getInstance()
                .getHttpsCallable("getUserVideoList")
                .call(map)
                .addOnSuccessListener(new OnSuccessListener<HttpsCallableResult>() {
                    @Override
                    public void onSuccess(HttpsCallableResult httpsCallableResult) {
                        Log.e(logTag, "VideoList data: " + httpsCallableResult.getData());

                        Object data = httpsCallableResult.getData();
                        if (data instanceof List) {
                            List<?> list = (List<?>) data;
                            for (Object o : list) {
                                if (o instanceof Map) {
                                    Map<?, ?> map = (Map<?, ?>) o;
                                    // The title key is read exactly as spelled, and it is cast
                                    // because the adapter needs a String. The other fields are
                                    // built with "" +, so a non-string value is turned into text
                                    // rather than failing a cast.
                                    String title = (String) map.get("tittle");
                                    String userId = "" + map.get("creatorId");
                                    String url = "" + map.get("url");
                                    String videoType = "" + map.get("status");
                                    String type;
                                    // VERIFIED videos take their own type field; any other status
                                    // becomes the type itself. For example, status PENDING gives
                                    // type PENDING, while VERIFIED with type short gives short.
                                    if (videoType.equals("VERIFIED")) {
                                        type = "" + map.get("type");
                                    } else {
                                        type = videoType;
                                    }
                                    Log.e(logTag, "type is : " + videoType+" typeShorts: "+type);
                                    String desc = "" + map.get("desc");
                                    String thumbnail = "" + map.get("thumbnail");

                                    String key = "" + map.get("key");
                                    int likeCount;
                                    // A missing likes value counts as 0 likes.
                                    if (map.get("likes") == null) {
                                        likeCount = 0;
                                    } else {
                                        likeCount = (int) map.get("likes");
                                    }

                                    String videoKey = "" + map.get("videoUserKey");
                                    VideoInfo videoInfo = null;
                                    // A quiz map takes priority over affiliation. An affiliation
                                    // map is used only when its affiliateLink is non-empty. In
                                    // every other case videoInfo stays null.
                                    if (map.get("quiz") instanceof Map) {
                                        Map<?, ?> quizMap = (Map<?, ?>) map.get("quiz");
                                        if (quizMap != null) {
                                            videoInfo = new VideoInfo(
                                                    true,
                                                    (String) quizMap.get("answer"),
                                                    (String) quizMap.get("question"),
                                                    (String) quizMap.get("optionA"),
                                                    (String) quizMap.get("optionB")
                                            );
                                        }
                                    } else if (map.get("affiliation") instanceof Map) {
                                        Map<?, ?> affMap = (Map<?, ?>) map.get("affiliation");
                                        if (affMap != null && !((String) affMap.get("affiliateLink")).isEmpty()) {
                                            videoInfo = new VideoInfo(
                                                    true,
                                                    (String) affMap.get("affiliateImg"),
                                                    (String) affMap.get("affiliateLink")
                                            );
                                        }
                                    }
                                    String currentUserId = FirebaseAuth.getInstance().getUid();
                                    // The owner's entries use userKey as the creator. Other
                                    // viewers get only VERIFIED entries, with the creator taken
                                    // from the item's creatorId.
                                    if (userKey.equals(currentUserId)) {
                                        videos.add(new VideoDetails(
                                                desc, title, thumbnail, url, videoType, key, userKey, videoKey, likeCount
                                        ));

                                        videoData.add(new MediaItem2(desc, title, thumbnail, url, type, key, userKey, likeCount, videoInfo));
                                    } else if (videoType.equals("VERIFIED")) {
                                        // Other users only see verified videos
                                        videos.add(new VideoDetails(
                                                desc, title, thumbnail, url, videoType, key, userId, videoKey, likeCount
                                        ));

                                        videoData.add(new MediaItem2(desc, title, thumbnail, url, type, key, userId, likeCount, videoInfo));
                                    }
                                } else {
                                    Log.e(logTag, "Unexpected item type: " + o.getClass());
                                }
                            }
                        } else {
                            Log.e(logTag, "Result data is not a list: " + data.getClass());
                        }
                        // hintText is written only for a non-empty list, so zero videos leaves its
                        // existing text. The shimmer is swapped out even when the data was not a
                        // list.
                        if (!videos.isEmpty()) {
                            profileFragment.binding.hintText.setText(String.valueOf(videos.size()));
                        }
                        binding.recyclerView.setVisibility(View.VISIBLE);
                        binding.shimmerLayout.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failure is only logged, so the shimmer placeholder stays on screen and
                        // the recycler stays hidden.
                        Log.e(logTag, "Recommendations error: " + e.getLocalizedMessage());
                    }
                });

    }
}
