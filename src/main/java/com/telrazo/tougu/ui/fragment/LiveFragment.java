/*
 * Inflates a fixed layout for the live section with no data or network work. onCreate copies the
 * two string arguments into fields, and the host must implement LiveInteractionListener;
 * notifyListener passes a Uri to it until onDetach clears the reference.
 */
package com.telrazo.tougu.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrazo.tougu.R;
import com.telrazo.tougu.ui.BaseFragment;

public class LiveFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private LiveInteractionListener listener;

    /**
     * Both strings go into the argument Bundle, so they come back in onCreate even after the
     * framework recreates the fragment.
     */
    public static LiveFragment newInstance(String param1, String param2) {
        LiveFragment fragment = new LiveFragment();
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
        return inflater.inflate(R.layout.fragment_live, container, false);
    }

    public void notifyListener(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the interface throws at once, and the message names the
        // host.
        if (context instanceof LiveInteractionListener) {
            listener = (LiveInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement LiveInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface LiveInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
