/*
 * Hosts five content pages inside one container and shows one at a time, with a row of tab views
 * that marks the visible one. When the view is created, pages restored into the container are
 * removed and the starting page chosen by param1 is added. Later tab taps create a page once, then
 * switchTo hides the current page and adds or shows the new one. mCurrentFragment and
 * mSelectedView track the visible page and highlighted tab and must be set by that first step
 * before any tap. A receiver registered in onAttach and removed in onDetach jumps to the viewpoint
 * tab on a "ykt.addArtical" broadcast.
 */
package com.telrazo.tougu.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telrazo.tougu.R;
import com.telrazo.tougu.ui.BaseFragment;

public class ServiceFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * The activity's fragment manager, not a child manager, so the pages are held by the activity
     * and outlive this fragment's view.
     */
    private FragmentManager mFragmentManager;
    private Fragment mCurrentFragment;
    private View mWisdomView;
    private View mViewpointView;
    private View mLiveView;
    private View mClassView;
    private View mQuestionView;
    private FrameLayout mContainer;
    private Fragment mWisdomFragment;
    private Fragment mViewpointFragment;
    private Fragment mQuestionFragment;
    private Fragment mLiveFragment;
    private Fragment mClassFragment;
    private View mSelectedView;
    private FragmentActivity mActivity;
    private ArticleReceiver mArticleReceiver;

    public ServiceFragment() {
        // Required empty public constructor
    }

    public static ServiceFragment newInstance(String param1, String param2) {
        ServiceFragment fragment = new ServiceFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_service, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Relies on onAttach having already set mActivity.
        mFragmentManager = mActivity.getSupportFragmentManager();
        mWisdomView = view.findViewById(R.id.service_wisdom);
        mViewpointView = view.findViewById(R.id.service_viewpoint);
        mQuestionView = view.findViewById(R.id.service_question);
        mLiveView = view.findViewById(R.id.service_live);
        mClassView = view.findViewById(R.id.service_class);
        mContainer = view.findViewById(R.id.service_fragment);

        mWisdomView.setOnClickListener(this);
        mViewpointView.setOnClickListener(this);
        mLiveView.setOnClickListener(this);
        mClassView.setOnClickListener(this);
        mQuestionView.setOnClickListener(this);

        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        // A recreated activity brings back the pages this view held; they go, and the first page
        // is added anew as on a first start.
        for (Fragment restored : mFragmentManager.getFragments()) {
            // Restored fragments are matched by container id because the activity's manager also
            // holds fragments that do not belong to this container.
            if (restored.getId() == R.id.service_fragment) transaction.remove(restored);
        }
        // Only these four argument values add a starting page; any other value adds none and
        // leaves mCurrentFragment and mSelectedView unset.
        switch (mParam1) {
            // Both values open the same wisdom page.
            case "postvideo":
            case "jnlist":
                mWisdomView.setSelected(true);
                mWisdomFragment = WisdomFragment.newInstance("", "");
                transaction.add(R.id.service_fragment, mWisdomFragment);
                transaction.commit();
                mSelectedView = mWisdomView;
                mCurrentFragment = mWisdomFragment;
                break;
            case "videolist":
                mViewpointView.setSelected(true);
                mViewpointFragment = ViewpointFragment.newInstance("", "");
                transaction.add(R.id.service_fragment, mViewpointFragment);
                transaction.commit();
                mSelectedView = mViewpointView;
                mCurrentFragment = mViewpointFragment;
                break;
            case "jigouremind":
                mQuestionView.setSelected(true);
                // Both question cases use the same tab and page class but pass their own value as
                // the first argument, whereas a page created later by a tap gets "".
                mQuestionFragment = QuestionFragment.newInstance("jigouremind", "");
                transaction.add(R.id.service_fragment, mQuestionFragment);
                transaction.commit();
                mSelectedView = mQuestionView;
                mCurrentFragment = mQuestionFragment;
                break;
            case "notanswer":
                mQuestionView.setSelected(true);
                mQuestionFragment = QuestionFragment.newInstance("notanswer", "");
                transaction.add(R.id.service_fragment, mQuestionFragment);
                transaction.commit();
                mSelectedView = mQuestionView;
                mCurrentFragment = mQuestionFragment;
                break;
        }
    }

    /**
     * A tap on the tab that is already selected does nothing. Each page is created once and
     * reused, so its state survives switching tabs.
     */
    @Override
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.service_wisdom:
                if (!mWisdomView.isSelected()) {
                    if (mWisdomFragment == null) {
                        mWisdomFragment = WisdomFragment.newInstance("", "");
                    }
                    switchTo(mWisdomFragment);
                    selectTab(mWisdomView);
                }
                break;
            case R.id.service_viewpoint:
                if (!mViewpointView.isSelected()) {
                    if (mViewpointFragment == null) {
                        mViewpointFragment = ViewpointFragment.newInstance("", "");
                    }
                    switchTo(mViewpointFragment);
                    selectTab(mViewpointView);
                }
                break;
            case R.id.service_question:
                if (!mQuestionView.isSelected()) {
                    if (mQuestionFragment == null) {
                        mQuestionFragment = QuestionFragment.newInstance("", "");
                    }
                    switchTo(mQuestionFragment);
                    selectTab(mQuestionView);
                }
                break;
            case R.id.service_live:
                if (!mLiveView.isSelected()) {
                    if (mLiveFragment == null) {
                        mLiveFragment = LiveFragment.newInstance("", "");
                    }
                    switchTo(mLiveFragment);
                    selectTab(mLiveView);
                }
                break;
            case R.id.service_class:
                if (!mClassView.isSelected()) {
                    if (mClassFragment == null) {
                        mClassFragment = ClassFragment.newInstance("", "");
                    }
                    switchTo(mClassFragment);
                    selectTab(mClassView);
                }
                break;
        }
    }

    /**
     * Switching to the page already shown is a no-op. The old page is hidden, not removed, so its
     * views and state are kept.
     */
    public void switchTo(Fragment fragment) {
        if (mCurrentFragment != fragment) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            if (!fragment.isAdded()) {
                // commitAllowingStateLoss lets a switch run after the activity saved its state,
                // for example from the broadcast receiver while in the background, without an
                // IllegalStateException; such a switch can be lost on restore.
                transaction.hide(mCurrentFragment).add(R.id.service_fragment, fragment).commitAllowingStateLoss();
            } else {
                transaction.hide(mCurrentFragment).show(fragment).commitAllowingStateLoss();
            }
            mCurrentFragment = fragment;
        }
    }

    /**
     * The new tab is marked before the old one is cleared, and mSelectedView must already be
     * non-null.
     */
    private void selectTab(View view) {
        view.setSelected(true);
        mSelectedView.setSelected(false);
        mSelectedView = view;
    }

    public void notifyListener(Uri path) {
        if (mListener != null) {
            mListener.onFragmentInteraction(path);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;

            // The receiver is registered on the activity and lives from attach to detach, so
            // broadcasts arriving while the view is gone still reach it.
            mArticleReceiver = new ArticleReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("ykt.addArtical");
            mActivity.registerReceiver(mArticleReceiver, filter);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        // Unregisters only if registration happened, because onAttach throws before creating the
        // receiver when the host lacks the listener interface.
        if (mActivity != null && mArticleReceiver != null) {
            mActivity.unregisterReceiver(mArticleReceiver);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When this fragment is hidden, the question page is told to stop playback; the cast holds
        // because that field is only assigned QuestionFragment instances.
        if (hidden && mQuestionFragment != null) {
            ((QuestionFragment) mQuestionFragment).stopPlayback();
        }
    }

    class ArticleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ykt.addArtical":
                    // performClick goes through the normal click path, so it does nothing when the
                    // viewpoint tab is already selected.
                    mViewpointView.performClick();
                    break;
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri path);
    }
}
