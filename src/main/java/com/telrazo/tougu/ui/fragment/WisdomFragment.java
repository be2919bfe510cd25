/*
 * Shows the signed-in user's Wisdom items in a pull-to-refresh list, with a header that summarises
 * counts by status and total income. onViewCreated sets up the list, header, spacing and scroll
 * listener, then calls loadData. loadData signs a request with the stored uid and token and
 * handles the reply in a Retrofit callback. A successful reply replaces wisdomList and feeds the
 * adapter; when the list is non-empty, updateStatistics also recomputes the totals, and item
 * clicks index into that same list. Each reply that reaches a live fragment ends the refresh
 * indicator and shows topBgView again, which onRefresh hides before reloading.
 */
package com.telrazo.tougu.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jwenfeng.library.pulltorefresh.util.DisplayUtil;
import com.telrazo.tougu.R;
import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.bean.Wisdom;
import com.telrazo.tougu.ui.BaseFragment;
import com.telrazo.tougu.ui.activity.WisdomDetailActivity;
import com.telrazo.tougu.ui.adapter.WisdomAdapter;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.widget.DivItemDecoration;
import com.telrazo.tougu.widget.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.telrazo.tougu.utils.AppConstants.ERR_NO_SUCCESS;
import static com.telrazo.tougu.utils.AppConstants.FORMAT_TWO_DECIMALS;
import static com.telrazo.tougu.utils.AppConstants.KEY_ACTION;
import static com.telrazo.tougu.utils.AppConstants.KEY_ENCRYPT;
import static com.telrazo.tougu.utils.AppConstants.KEY_SOURCE;
import static com.telrazo.tougu.utils.AppConstants.KEY_TOKEN;
import static com.telrazo.tougu.utils.AppConstants.KEY_USER_ID;
import static com.telrazo.tougu.utils.AppConstants.SIGN_SECRET_KEY;
import static com.telrazo.tougu.utils.AppConstants.SOURCE_JIGOU_ANDROID;

public class WisdomFragment extends BaseFragment implements
        PullLoadMoreRecyclerView.OnPullLoadMoreListener {
    /**
     * Bundle keys shared by newInstance and onCreate, so the two strings pass through the
     * fragment's arguments rather than a constructor.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;
    private PullLoadMoreRecyclerView pullLoadMoreView;
    private TextView onSaleText;
    private TextView toSaleText;
    private TextView finishText;
    private TextView amountText;
    private TextView noneText;
    private View wisdomTop;
    private View topBgView;
    private ImageView addButton;
    private RecyclerView recyclerView;
    private WisdomAdapter adapter;
    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach, before any view callback, and used as the Context for inflating, toasts and
     * the detail Intent.
     */
    private FragmentActivity hostActivity;
    private int wisdomCount = 0;
    /**
     * Replaced whole by each successful reply, never appended to. The item click listener reads
     * entries by adapter position, so it must hold the same order as the list last given to the
     * adapter.
     */
    private List<Wisdom.ResultBean> wisdomList = new ArrayList<>();

    public WisdomFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WisdomFragment.
     */
    public static WisdomFragment newInstance(String param1, String param2) {
        WisdomFragment fragment = new WisdomFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wisdom, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        wisdomTop = view.findViewById(R.id.wisdom_top);
        onSaleText = view.findViewById(R.id.wisdom_onsale);
        toSaleText = view.findViewById(R.id.wisdom_tosale);
        finishText = view.findViewById(R.id.wisdom_finish);
        amountText = view.findViewById(R.id.wisdom_amount);
        pullLoadMoreView = view.findViewById(R.id.wisdom_rv);
        // The inner RecyclerView belongs to the pull-to-refresh wrapper; the decoration, scroll
        // listener and adapter are attached to it, not to the wrapper.
        recyclerView = pullLoadMoreView.getRecyclerView();
        addButton = view.findViewById(R.id.wisdom_add);
        topBgView = view.findViewById(R.id.wisdom_top_bg);
        // Of these two ids, only wisdom_add has a case in onViewClicked.
        addButton.setOnClickListener(this);
        wisdomTop.setOnClickListener(this);
        noneText = view.findViewById(R.id.wisdom_none);
        pullLoadMoreView.setLinearLayout();
        pullLoadMoreView.setOnPullLoadMoreListener(this);
        // Shows the refresh indicator for the first load started at the end of this method; the
        // reply callbacks clear it with setPullLoadMoreCompleted.
        pullLoadMoreView.setRefreshing(true);
        pullLoadMoreView.setPullRefreshEnable(true);
        // Push-to-load is off, so onLoadMore is never needed and the whole list comes in one
        // request.
        pullLoadMoreView.setPushRefreshEnable(false);
        // The adapter must exist before addHeaderView runs, because that method hands the header
        // to adapter.setHeaderView.
        adapter = new WisdomAdapter();
        addHeaderView(recyclerView);
        adapter.setOnClickListener(itemClickListener);
        // 15 dp converted to pixels for this screen, used for all four sides of each item's
        // spacing.
        int space = DisplayUtil.dp2Px(activity, 15.0F);
        RecyclerView.ItemDecoration itemDecoration = new DivItemDecoration(space, space, space, space);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        // Runs last because its callback uses noneText, topBgView and pullLoadMoreView, which are
        // all assigned above.
        loadData();
    }

    /**
     * Fades the header background out over 300 ms while the list is dragged or settling, and back
     * to full opacity once it is idle. Each state change starts a new animation from the current
     * alpha.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            switch (state) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    topBgView.animate().alpha(1.0f).setDuration(300);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    topBgView.animate().alpha(0.0f).setDuration(300);
                    break;
            }
        }
    };

    /**
     * 添加列表头部
     */
    private void addHeaderView(RecyclerView parent) {
        // Inflated against the parent for its layout params but not attached (false), since the
        // adapter places the header itself.
        LayoutInflater layoutInflater = LayoutInflater.from(hostActivity);
        View header = layoutInflater.inflate(R.layout.item_header_wisdom, parent, false);
        adapter.setHeaderView(header);
    }

    /**
     * 请求锦囊数据
     */
    private void loadData() {
        final Map<String, String> paramMap = new HashMap<>();
        paramMap.put(KEY_ACTION, "GetSelfJinnangList");
        paramMap.put(KEY_USER_ID, PrefsUtils.getString("uid"));
        // The signature covers only the two keys named in the array, action and user id. Encrypt,
        // source and token are added after it is computed, so they are not part of it.
        String encrypt = RequestSigner.signWithSecret
                (paramMap, new String[]{KEY_ACTION, KEY_USER_ID}, SIGN_SECRET_KEY);
        paramMap.put(KEY_ENCRYPT, encrypt);
        paramMap.put(KEY_SOURCE, SOURCE_JIGOU_ANDROID);
        paramMap.put(KEY_TOKEN, PrefsUtils.getString("access_token"));
        Call<Wisdom> wisdomListCall = ApiService.getInstance().fetchWisdom(paramMap);
        wisdomListCall.enqueue(new Callback<Wisdom>() {
            @Override
            public void onResponse(Call<Wisdom> call, Response<Wisdom> response) {
                // The reply can arrive after the user has left, so all UI work is skipped when
                // isFragmentAlive reports false.
                if (!isFragmentAlive()) return;
                try {
                    Wisdom wisdom = response.body();
                    // Success means errNo equals ERR_NO_SUCCESS (-1). A null body, as Retrofit
                    // gives for a non-2xx HTTP status, or any other errNo leaves the list and
                    // header as they were, but the refresh still ends below.
                    if (wisdom != null && wisdom.getErrNo() == ERR_NO_SUCCESS) {
                        wisdomList = wisdom.getResult();
                        // An empty result shows the empty-state text and empties the adapter,
                        // leaving the totals and wisdomCount unchanged.
                        if (wisdomList.size() == 0) {
                            noneText.setVisibility(View.VISIBLE);
                            adapter.setWisdoms(wisdomList);
                        } else {
                            noneText.setVisibility(View.GONE);
                            adapter.setWisdoms(wisdomList);
                            // updateStatistics reads the wisdomList field, so the field has to be
                            // assigned from the reply before this call.
                            updateStatistics();
                            wisdomCount = wisdomList.size();
                        }
                    } else if (wisdom != null && wisdom.getErrNo() == 410) {
                        // 410 暂不处理
                    }
                    // Reached for every errNo, not only on success, so the indicator never stays
                    // spinning after a parsed reply.
                    topBgView.setVisibility(View.VISIBLE);
                    pullLoadMoreView.setPullLoadMoreCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that cannot be shown (a success without its list) ends the loading too.
                    topBgView.setVisibility(View.VISIBLE);
                    pullLoadMoreView.setPullLoadMoreCompleted();
                }
            }

            @Override
            public void onFailure(Call<Wisdom> call, Throwable t) {
                // Same liveness guard as onResponse; a network or parse failure shows a toast but
                // keeps the current list.
                if (!isFragmentAlive()) return;
                pullLoadMoreView.setPullLoadMoreCompleted();
                topBgView.setVisibility(View.VISIBLE);
                Toast.makeText(hostActivity, getString(R.string.net_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 刷新所有锦囊的统计数据
     */
    private void updateStatistics() {
        // Tallies items by status and sums income over the current wisdomList. Status 2 counts as
        // on sale, 1 as to sale, and 3 or 4 as finished. Any other status adds to no count but
        // still adds its income. For example, statuses 2, 2, 1, 3 with incomes 10.5, 0, 4.25, 5
        // give 2, 1, 1 and an amount of 19.75.
        int onSaleCount = 0;
        int toSaleCount = 0;
        int finishCount = 0;
        double total = 0;
        try {
            for (int i = 0; i < wisdomList.size(); i++) {
                Wisdom.ResultBean wisdom = wisdomList.get(i);
                if (wisdom.getStatus() == 2) {
                    onSaleCount++;
                } else if (wisdom.getStatus() == 1) {
                    toSaleCount++;
                } else if (wisdom.getStatus() == 4 || wisdom.getStatus() == 3) {
                    finishCount++;
                }
                total = total + wisdom.getTotalincome();
            }
            // Texts are set only after the loop, so an exception partway through, such as a null
            // entry, leaves all four header values unchanged. The amount is rounded to two places
            // in the default locale's format.
            amountText.setText(String.format(FORMAT_TWO_DECIMALS, total));
            onSaleText.setText(onSaleCount + "");
            toSaleText.setText(toSaleCount + "");
            finishText.setText(finishCount + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Forwards to the host activity; does nothing after onDetach has cleared mListener.
     */
    public void dispatchUri(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast runs before the interface check, so the host must both be a FragmentActivity
        // and implement OnFragmentInteractionListener, or attaching fails with an exception.
        hostActivity = (FragmentActivity) context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewClicked(View view) {
        // wisdom_add only shows a notice, loading_neterror_text retries loadData, and any other id
        // is ignored.
        switch (view.getId()) {
            case R.id.wisdom_add:
                Toast.makeText(hostActivity, "发锦囊功能暂未开放", Toast.LENGTH_SHORT).show();
                break;
            case R.id.loading_neterror_text:
                loadData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Skipped while the view reports a load in progress, so repeated pulls do not stack
        // requests. topBgView stays hidden until a reply shows it again.
        if (pullLoadMoreView != null && !pullLoadMoreView.isLoading()) {
            topBgView.setVisibility(View.GONE);
            loadData();
        }
    }

    /**
     * Left empty because push-to-load is disabled in onViewCreated.
     */
    @Override
    public void onLoadMore() {
    }

    WisdomAdapter.OnItemClickListener itemClickListener = new WisdomAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // Items with status 3 or 4, the ones counted as finished in updateStatistics, do not
            // open the detail screen. Others pass the whole bean under the extra key
            // "WisdomDetailActivity".
            Wisdom.ResultBean wisdom = wisdomList.get(position);
            if (wisdom.getStatus() == 4 ||
                    wisdom.getStatus() == 3) return;
            Intent intent = new Intent(hostActivity, WisdomDetailActivity.class);
            intent.putExtra("WisdomDetailActivity", wisdom);
            startActivity(intent);
        }
    };
}
