/*
 * Shows the signed-in user's course list in a pull-to-refresh list and opens a detail screen when
 * a course is tapped. onViewCreated sets up the list widget and adapter, then calls loadCourses,
 * which sends a signed request through apiHelper. Its callback either stores the returned list in
 * courses and hands it to the adapter, or shows the server's error text or a toast, and then ends
 * the widget's loading state. A pull refresh and a load-more both rerun the same full request,
 * with no page number. The click listener reads courses by position, so taps use whatever list the
 * last successful load stored.
 */
package com.telrazo.tougu.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jwenfeng.library.pulltorefresh.util.DisplayUtil;
import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.Course;
import com.telrazo.tougu.ui.BaseFragment;
import com.telrazo.tougu.ui.activity.ClassDetailActivity;
import com.telrazo.tougu.ui.adapter.ClassAdapter;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.widget.DivItemDecoration;
import com.telrazo.tougu.widget.PullLoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassFragment extends BaseFragment implements PullLoadMoreRecyclerView.OnPullLoadMoreListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    /**
     * Set in onAttach; used for the toasts and as the source of the detail-screen Intent.
     */
    private Context context;
    private String mParam1;
    private String mParam2;
    private ClassInteractionListener listener;
    private RecyclerView recyclerView;
    private ClassAdapter adapter;
    /**
     * Replaced as a whole on each successful load rather than appended to; the item click listener
     * indexes into this list by the position the adapter reports.
     */
    private List<Course.ResultBean> courses = new ArrayList<>();
    /**
     * Holds the empty-state message or the server's error message, and is set to "" when rows
     * arrive.
     */
    private TextView emptyText;

    /**
     * The two strings go into the argument Bundle, so the framework restores them when it
     * recreates the fragment, and onCreate reads them back.
     */
    public static ClassFragment newInstance(String param1, String param2) {
        ClassFragment fragment = new ClassFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_class, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        pullLoadMoreRecyclerView = view.findViewById(R.id.class_rv);
        recyclerView = pullLoadMoreRecyclerView.getRecyclerView();
        // setLinearLayout runs before the listener and refresh flags are set on the widget.
        pullLoadMoreRecyclerView.setLinearLayout();
        pullLoadMoreRecyclerView.setOnPullLoadMoreListener(this);
        // The refresh indicator is turned on here because loadCourses runs at the end of this
        // method; every callback path turns it off through setPullLoadMoreCompleted.
        pullLoadMoreRecyclerView.setRefreshing(true);
        pullLoadMoreRecyclerView.setPullRefreshEnable(true);
        // Push (load more at the bottom) is disabled, so pulling down is the only gesture that
        // reloads.
        pullLoadMoreRecyclerView.setPushRefreshEnable(false);

        emptyText = view.findViewById(R.id.class_none_text);

        adapter = new ClassAdapter();
        adapter.setItemClickListener(onItemClickListener);
        // Converts 15dp to pixels for the screen's density, and the same value pads all four sides
        // of each item.
        int padding = DisplayUtil.dp2Px(activity, 15.0F);
        DivItemDecoration itemDecoration = new DivItemDecoration(padding, padding, padding, padding);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        loadCourses();
    }

    private void loadCourses() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "SelfCourseList");
        params.put("userid", PrefsUtils.getString("uid"));
        // The signature is built only from the listed keys action and userid. token and source are
        // put in after it and are not part of what gets signed.
        params.put("encrypt", RequestSigner.signWithSecret(params, new String[]{"action", "userid"}, "YOUR_API_SIGN_SECRET"));
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");
        apiHelper.getApi()
                .fetchCourse(params)
                .enqueue(new Callback<Course>() {
                    @Override
                    public void onResponse(Call<Course> call, Response<Course> response) {
                        // A response can arrive after the view is gone, so nothing is touched
                        // unless isFragmentAlive() still allows it.
                        if (isFragmentAlive()) {
                            Course course = response.body();
                            // An errNo of -1 is the only value treated as success; anything else
                            // falls through to the error branches.
                            if (course != null && -1 == course.getErrNo()) {
                                courses = course.getResult();
                                if (courses.size() == 0) {
                                    emptyText.setText("暂无课程");
                                } else if (courses.size() != itemCount) {
                                    emptyText.setText("");
                                    adapter.setItems(course.getResult());
                                }
                            } else if (course != null && !TextUtils.isEmpty(course.getErrMsg())) {
                                emptyText.setText(course.getErrMsg());
                                Toast.makeText(context, course.getErrMsg(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            }
                            // Runs for every parsed response, whether it succeeded or not, so the
                            // indicator started in onViewCreated or by a pull always stops.
                            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                        }
                    }

                    @Override
                    public void onFailure(Call<Course> call, Throwable t) {
                        if (isFragmentAlive()) {
                            Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                            // A network failure also stops the indicator, but it leaves emptyText
                            // and the shown rows as they were.
                            pullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                        }
                    }
                });
    }

    private int itemCount = 0;

    @Override
    public void onRefresh() {
        loadCourses();
    }

    @Override
    public void onLoadMore() {
        if (pullLoadMoreRecyclerView != null) {
            // Skips a new request while the widget reports that one is already running, so two
            // requests do not overlap.
            if (!pullLoadMoreRecyclerView.isLoading()) {
                loadCourses();
            }
        }
    }

    /**
     * 点击详情
     */
    ClassAdapter.OnItemClickListener onItemClickListener = new ClassAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int pos) {
            // Courses whose status is 4 do not open a detail screen on tap.
            if (courses.get(pos).getStatus() != 4) {
                Intent intent = new Intent(context, ClassDetailActivity.class);
                Bundle bundle = new Bundle();
                // The course travels in the Intent as a Serializable under the key
                // "ClassDetailActivity"; the cast needs Course.ResultBean to implement
                // Serializable.
                bundle.putSerializable("ClassDetailActivity", (Serializable) courses.get(pos));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };


    /**
     * Passes a Uri to the host through the listener and does nothing once onDetach has cleared it.
     */
    public void notifyListener(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement ClassInteractionListener; if it does not, attaching fails at
        // once with a RuntimeException that names the host.
        if (context instanceof ClassInteractionListener) {
            listener = (ClassInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ClassInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means no callback reaches a host that is no longer attached.
        listener = null;
    }

    public interface ClassInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
