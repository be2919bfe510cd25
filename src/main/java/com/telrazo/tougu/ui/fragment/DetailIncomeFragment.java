/*
 * Shows the income figures of one WisdomDetailInfo.ResultBean passed in through the arguments and
 * makes no network call. onViewCreated finds the views, wires a help dialog to the question icon,
 * and binds the bean when one was passed. bindData is public, so it can also be called later with
 * new data, but it writes into views that only exist after onViewCreated. The host must be an
 * Activity that implements DetailIncomeInteractionListener.
 */
package com.telrazo.tougu.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrazo.tougu.R;
import com.telrazo.tougu.bean.WisdomDetailInfo;
import com.telrazo.tougu.ui.BaseFragment;
import com.telrazo.tougu.widget.DoubleTextView;

public class DetailIncomeFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private DetailIncomeInteractionListener listener;
    private TextView totalIncomeText;
    private DoubleTextView priceView;
    private DoubleTextView soldView;
    private DoubleTextView servingView;
    private DoubleTextView leftView;
    private DoubleTextView finishView;
    private DoubleTextView monthView;
    private WisdomDetailInfo.ResultBean bean;
    private Activity hostActivity;

    /**
     * The bean is stored as a Serializable argument, so the framework restores it when it
     * recreates the fragment.
     */
    public static DetailIncomeFragment newInstance(WisdomDetailInfo.ResultBean bean) {
        DetailIncomeFragment fragment = new DetailIncomeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, bean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when there are no arguments, and then onViewCreated leaves the figures
            // unbound.
            bean = (WisdomDetailInfo.ResultBean) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_detail_income, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        totalIncomeText = view.findViewById(R.id.wisdomdetail_incomeamount);
        priceView = view.findViewById(R.id.wisdomdetail_incomeprice);
        soldView = view.findViewById(R.id.wisdomdetail_incomesold);
        servingView = view.findViewById(R.id.wisdomdetail_incomeinserving);
        leftView = view.findViewById(R.id.wisdomdetail_incomeleft);
        finishView = view.findViewById(R.id.wisdomdetail_incomefinish);
        monthView = view.findViewById(R.id.wisdomdetail_incomemonth);
        // Tapping the question icon shows a dialog that says the income figures are for reference
        // only.
        view.findViewById(R.id.wisdomdetail_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on hostActivity, the Activity saved in onAttach.
                new AlertDialog.Builder(hostActivity)
                        .setTitle("温馨提示")
                        .setMessage("收入数据仅供参考\n具体以实际运营为准")
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
        if (bean != null) {
            bindData(bean);
        }
    }

    public void bindData(WisdomDetailInfo.ResultBean data) {
        try {
            // When the total is fractional, the int cast drops the fraction toward zero: 12.9 is
            // shown as 12, and -0.7 becomes 0 and is shown in the neutral colour.
            int amount = (int) data.getTotalincome();
            totalIncomeText.setText(String.valueOf(amount));
            // The colour follows the truncated amount: red above zero, green below zero,
            // black333333 at zero.
            if (amount > 0) {
                totalIncomeText.setTextColor(getResources().getColor(R.color.redC10202));
            } else if (amount < 0) {
                totalIncomeText.setTextColor(getResources().getColor(R.color.green069352));
            } else {
                totalIncomeText.setTextColor(getResources().getColor(R.color.black333333));
            }

            // Price and the monthly figure are also cut to whole numbers and shown with a 元
            // suffix; the counts are shown as they are.
            priceView.setContent((int) data.getPrice() + "元");
            soldView.setContent(data.getTotalsoldquantity() + "");
            servingView.setContent(data.getInserving() + "");
            leftView.setContent(data.getRemain() + "");
            finishView.setContent(data.getTotalserved() + "");
            monthView.setContent((int) data.getTotalmonth() + "元");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyListener(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast runs before the listener check, so a context that is not an Activity fails here
        // with a ClassCastException.
        hostActivity = (Activity) context;
        if (context instanceof DetailIncomeInteractionListener) {
            listener = (DetailIncomeInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement DetailIncomeInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface DetailIncomeInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
