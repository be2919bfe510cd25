/*
 * Inflates the fragment_stock layout and keeps only its arguments and host listener. newInstance
 * stores param1 and param2 in the arguments bundle and onCreate reads them back. onAttach requires
 * the host to implement OnFragmentInteractionListener, and notifyListener forwards a Uri to it
 * until onDetach clears the reference.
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

public class StockFragment extends BaseFragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public StockFragment() {
    }

    /**
     * Arguments rather than fields keep both strings across system recreation of the fragment.
     */
    public static StockFragment newInstance(String param1, String param2) {
        StockFragment fragment = new StockFragment();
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
        return inflater.inflate(R.layout.fragment_stock, container, false);
    }


    public void notifyListener(Uri path) {
        // After onDetach the listener is null, so a late call is dropped instead of reaching a
        // detached host.
        if (mListener != null) {
            mListener.onFragmentInteraction(path);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attach fails with a RuntimeException naming the host when it lacks the interface.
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

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri path);
    }
}
