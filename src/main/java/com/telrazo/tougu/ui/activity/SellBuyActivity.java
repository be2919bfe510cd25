/*
 * Lets the user build and place a buy or sell order for one stock against the trade account passed
 * in by the launching intent. initData reads the direction and trade id, initView uses the
 * direction to theme the screen, and onContextReady creates the shared currentOrder, loads
 * holdings (and available cash when buying) and builds the stock search popup. Choosing a stock
 * from the popup or from the holdings list fills currentOrder's code fields and calls loadQuote,
 * which fills the five-level book, price limits, suspension and limit flags and the price field;
 * the price watcher then recomputes the valid amount. The amount field, ratio buttons and reason
 * picker complete currentOrder, checkAndSubmit validates it and asks for confirmation, and
 * submitTrade posts it and reloads holdings. After an accepted order, leaving the screen returns
 * RESULT_OK.
 */
package com.telrazo.tougu.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telrazo.tougu.R;
import com.telrazo.tougu.api.ApiService;
import com.telrazo.tougu.bean.BaseCode;
import com.telrazo.tougu.bean.Current;
import com.telrazo.tougu.bean.SellFive;
import com.telrazo.tougu.bean.Spirit;
import com.telrazo.tougu.bean.Storage;
import com.telrazo.tougu.bean.TradeReason;
import com.telrazo.tougu.bean.ValidMoney;
import com.telrazo.tougu.ui.BaseActivity;
import com.telrazo.tougu.ui.adapter.StorageAdapter;
import com.telrazo.tougu.utils.DialogHelper;
import com.telrazo.tougu.utils.KeyboardUtils;
import com.telrazo.tougu.utils.PopupHelper;
import com.telrazo.tougu.utils.PrefsUtils;
import com.telrazo.tougu.utils.QuoteApiClient;
import com.telrazo.tougu.utils.RequestSigner;
import com.telrazo.tougu.widget.FiveView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 卖出买出
 */
public class SellBuyActivity extends BaseActivity {

    /* Bundle keys */
    public static final String KEY_SELL_BUY = "sellbuy";
    /**
     * This key carries the trade id, read as a long in initData and sent as tradeid.
     */
    public static final String KEY_TRADE_ID = "sellOrBuy";

    private View topBar;
    private View backButton;
    private TextView titleView;

    private EditText codeInput;
    private TextView lowLimitView;
    private TextView upLimitView;
    private LinearLayout availableLayout;
    private EditText amountInput;
    private TextView validAmountView;
    private TextView reasonView;
    private TextView sellButton;

    private TextView ratioButtonOne;
    private TextView ratioButtonTwo;
    private TextView ratioButtonThree;
    private TextView ratioButtonFour;
    /**
     * The ratio button currently highlighted, or null. Picking another stock, tapping it again, or
     * typing a different amount clears it, so a highlight only stays while the amount still comes
     * from that ratio.
     */
    private TextView selectedRatioButton;

    private View priceLayout;
    private EditText priceInput;
    private View priceReduceView;
    private View pricePlusView;

    private RecyclerView storageRecyclerView;
    private StorageAdapter storageAdapter;

    /* Five-level views */
    private FiveView sellLevel5View;
    private FiveView sellLevel4View;
    private FiveView sellLevel3View;
    private FiveView sellLevel2View;
    private FiveView sellLevel1View;
    private FiveView buyLevel1View;
    private FiveView buyLevel2View;
    private FiveView buyLevel3View;
    private FiveView buyLevel4View;
    private FiveView buyLevel5View;

    /* State */
    private boolean isSell;
    /**
     * Cash available for buying, set only by a successful loadValidMoney reply; it stays 0 until
     * then and is never loaded in sell mode.
     */
    private double validMoney;
    /**
     * Sent as tradeid in the position, cash and order requests, so all of them refer to the same
     * account.
     */
    private long tradeId;

    /**
     * The order being built; it is created in onContextReady, and the listeners and callbacks
     * below dereference it on the assumption that this has already run.
     */
    private Current currentOrder;
    /**
     * Holdings from loadPositions; refreshValidAmount searches it by secucode in sell mode, and
     * the adapter is given this same list.
     */
    private List<Storage.ResultBean> storageList = new ArrayList<>();
    /**
     * Display names for the reason picker, built from reasonResultList in the same order, so a
     * picker index also indexes reasonResultList.
     */
    private List<String> reasonNameList = new ArrayList<>();
    private List<TradeReason.ResultBean> reasonResultList;
    /**
     * Current search results shown by the popup; a successful search reply replaces the list and
     * an error reply empties it.
     */
    private List<Spirit.ListBean> stockList;
    private PopupWindow stockPopup;
    private DialogHelper reasonDialogHelper;
    private PopupHelper stockSearchHelper;
    /**
     * Set once any order is accepted; both the back button and the system back key then return
     * RESULT_OK to the caller.
     */
    private boolean orderSubmitted = false;


    /* ----------------------------------------------------------------
     * Initialization
     * ---------------------------------------------------------------- */

    @Override
    public int getLayoutId() {
        return R.layout.activity_sell;
    }

    /**
     * A missing bundle leaves isSell false (buy mode) and tradeId 0, and missing keys give the
     * same defaults through getBoolean and getLong.
     */
    @Override
    public void initData(Bundle intentBundle) {
        if (intentBundle != null) {
            isSell = intentBundle.getBoolean(KEY_SELL_BUY);
            tradeId = intentBundle.getLong(KEY_TRADE_ID);
        }
    }

    /**
     * Reads isSell to choose the theme and texts, so initData must have set it before this runs.
     */
    @Override
    protected void initView() {
        /* --- Top bar --- */
        topBar = findViewById(R.id.sell_top);
        backButton = topBar.findViewById(R.id.back);
        titleView = topBar.findViewById(R.id.title);

        /* --- Code input --- */
        codeInput = findViewById(R.id.sell_name);
        // codeWatcher checks stockPopup, which stays null until the runnable posted in
        // onContextReady has run, so earlier text changes send no search.
        codeInput.addTextChangedListener(codeWatcher);
        lowLimitView = findViewById(R.id.sell_down);
        upLimitView = findViewById(R.id.sell_up);
        availableLayout = findViewById(R.id.sell_avil_ll);
        amountInput = findViewById(R.id.sell_buycount);
        amountInput.addTextChangedListener(amountWatcher);
        validAmountView = findViewById(R.id.sell_tobuy);
        reasonView = findViewById(R.id.sell_reason);
        sellButton = findViewById(R.id.sell_sell);

        /* --- Ratio buttons --- */
        ratioButtonOne = findViewById(R.id.sell_one);
        ratioButtonTwo = findViewById(R.id.sell_two);
        ratioButtonThree = findViewById(R.id.sell_three);
        ratioButtonFour = findViewById(R.id.sell_four);

        /* --- Price --- */
        priceLayout = findViewById(R.id.sell_price_ll);
        priceReduceView = findViewById(R.id.sell_price_reduce);
        pricePlusView = findViewById(R.id.sell_price_plus);
        priceInput = findViewById(R.id.sell_price);
        priceInput.addTextChangedListener(priceWatcher);

        /* --- Storage list --- */
        storageRecyclerView = findViewById(R.id.sell_rv);
        // With nested scrolling off, the list moves with its enclosing scroll container instead of
        // scrolling on its own.
        storageRecyclerView.setNestedScrollingEnabled(false);
        storageRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        storageAdapter = new StorageAdapter();
        storageAdapter.setListener(storageItemListener);
        storageRecyclerView.setAdapter(storageAdapter);

        /* --- Five-level views --- */
        sellLevel5View = findViewById(R.id.sell_sell_5);
        sellLevel4View = findViewById(R.id.sell_sell_4);
        sellLevel3View = findViewById(R.id.sell_sell_3);
        sellLevel2View = findViewById(R.id.sell_sell_2);
        sellLevel1View = findViewById(R.id.sell_sell_1);
        buyLevel1View = findViewById(R.id.sell_buy_1);
        buyLevel2View = findViewById(R.id.sell_buy_2);
        buyLevel3View = findViewById(R.id.sell_buy_3);
        buyLevel4View = findViewById(R.id.sell_buy_4);
        buyLevel5View = findViewById(R.id.sell_buy_5);

        // Every level shows dashes until loadQuote delivers a book.
        updateFiveLevels(true, null);

        /* --- Apply buy/sell theme --- */
        if (!isSell) {
            // Buy mode: red theme
            titleView.setText("买入");
            ratioButtonOne.setBackgroundResource(R.drawable.selector_sell_redround);
            ratioButtonTwo.setBackgroundResource(R.drawable.selector_sell_redround);
            ratioButtonThree.setBackgroundResource(R.drawable.selector_sell_redround);
            ratioButtonFour.setBackgroundResource(R.drawable.selector_sell_redround);
        } else {
            // Sell mode: blue theme
            titleView.setText("卖出");
            codeInput.setBackgroundResource(R.drawable.shape_sell_blueround_3);
            availableLayout.setBackgroundResource(R.drawable.shape_sell_blueround_3);
            reasonView.setBackgroundResource(R.drawable.shape_sell_blueround_3);
            sellButton.setBackgroundResource(R.drawable.selector_sell_blueround_text);
            ratioButtonOne.setBackgroundResource(R.drawable.selector_sell_blueround);
            ratioButtonTwo.setBackgroundResource(R.drawable.selector_sell_blueround);
            ratioButtonThree.setBackgroundResource(R.drawable.selector_sell_blueround);
            ratioButtonFour.setBackgroundResource(R.drawable.selector_sell_blueround);
            priceLayout.setBackgroundResource(R.drawable.shape_sell_price_blue);
            amountInput.setHint("卖出数量");
            validAmountView.setText("可卖--股");
            reasonView.setHint("卖出理由");
            sellButton.setText("卖出");
        }

        /* --- Listeners --- */
        backButton.setOnClickListener(this);
        ratioButtonOne.setOnClickListener(this);
        ratioButtonTwo.setOnClickListener(this);
        ratioButtonThree.setOnClickListener(this);
        ratioButtonFour.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        // Gaining focus either starts a search or shows the cached list again; see
        // codeFocusListener.
        codeInput.setOnFocusChangeListener(codeFocusListener);
        priceReduceView.setOnClickListener(priceStepListener);
        pricePlusView.setOnClickListener(priceStepListener);
        reasonView.setOnClickListener(this);
    }

    @Override
    protected void onContextReady(Context context) {
        reasonResultList = new ArrayList<>();
        stockList = new ArrayList<>();

        reasonDialogHelper = new DialogHelper(context);
        stockSearchHelper = new PopupHelper(context);

        // Posted so the chooser is built and anchored only once codeInput is attached. By the time
        // it runs, currentOrder below is already set, which its onSelect relies on.
        codeInput.post(new Runnable() {
            @Override
            public void run() {
                stockPopup = stockSearchHelper.createStockChooser(codeInput, stockList,
                        new PopupHelper.StockSelectListener() {
                            @Override
                            public void onSelect(int position) {
                                // A position of -1 empties the field rather than picking a stock.
                                if (position != -1) {
                                    try {
                                        Spirit.ListBean stock = stockList.get(position);
                                        codeInput.setText(stock.getSecucode() + "  " + stock.getStockName());

                                        currentOrder.setCode(stock.getSecucode());
                                        currentOrder.setName(stock.getStockName());
                                        currentOrder.setStockCode(stock.getStockCode());

                                        // Any ratio-based amount was worked out from the previous
                                        // stock's valid amount, so it is dropped along with its
                                        // highlight before the new quote arrives.
                                        if (selectedRatioButton != null) {
                                            selectedRatioButton.setSelected(false);
                                            selectedRatioButton.setTextColor(getResources().getColor(R.color.greyA0A0A0));
                                            selectedRatioButton = null;
                                            amountInput.setText("");
                                            currentOrder.setAmount(0);
                                        }
                                        loadQuote();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    codeInput.setText("");
                                }
                            }

                            @Override
                            public void onDismiss() {
                                // Clearing focus here means the next tap on the field is a real
                                // focus change, which is what triggers codeFocusListener again.
                                if (codeInput.isFocused()) {
                                    codeInput.clearFocus();
                                }
                                hideKeyboard(context, codeInput);
                            }
                        });
            }
        });

        currentOrder = new Current();
        currentOrder.setSell(isSell);
        loadPositions();
        // A buy is capped by cash, while a sell is capped by holdings, which loadPositions has
        // already requested above.
        if (!isSell) {
            loadValidMoney();
        }
    }


    /* ----------------------------------------------------------------
     * Data loading
     * ---------------------------------------------------------------- */

    private void requestSecurityKeys(String keyword) {
        final Map<String, String> params = new HashMap<>();
        params.put("action", "getNewSecurityKeyBord");
        params.put("type", "2");
        params.put("count", "10");
        params.put("key", keyword);
        // The signature covers only the four listed keys, in that order; source and encrypt are
        // added afterwards, so they are not part of what is signed.
        String hash = RequestSigner.signWithSecret(params, new String[]{"action", "type", "count", "key"}, "YOUR_QUOTE_SIGN_KEY");
        params.put("source", "tg_android");
        params.put("encrypt", hash);

        Call<Spirit> call = QuoteApiClient.getInstance().getApi().fetchSpirit(params);
        call.enqueue(new Callback<Spirit>() {
            @Override
            public void onResponse(Call<Spirit> call, Response<Spirit> response) {
                // Replies can arrive after the activity is gone, and the guard keeps them from
                // touching views or showing toasts then.
                if (isDestroyed()) return;
                Spirit body = response.body();
                // The quote service reports success as error 0. The new list replaces stockList
                // outright; a reply without a list counts as no matches.
                if (body != null && body.getError() == 0) {
                    stockList = body.getList() != null ? body.getList() : new ArrayList<Spirit.ListBean>();
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    stockList.clear();
                }
                // After either branch stockList is non-null, so the popup is refreshed with the
                // new matches or with an empty list.
                if (codeInput != null && stockList != null) {
                    stockSearchHelper.updateStockList(codeInput, stockList);
                }
            }

            @Override
            public void onFailure(Call<Spirit> call, Throwable t) {
                if (!isDestroyed()) {
                    Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Loads the quote for currentOrder's code and turns it into the five-level book, limit prices,
     * suspension and limit flags, and the price field.
     */
    private void loadQuote() {
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(context, "");

        Map<String, String> params = new HashMap<>();
        params.put("action", "getSecuReportBysecu");
        params.put("secucode", currentOrder.getCode());
        String hash = RequestSigner.signWithSecret(params, new String[]{"action", "secucode"}, "YOUR_QUOTE_SIGN_KEY");
        params.put("source", "tg_android");
        params.put("encrypt", hash);

        Call<SellFive> call = QuoteApiClient.getInstance().getApi().fetchSellFive(params);
        call.enqueue(new Callback<SellFive>() {
            @Override
            public void onResponse(Call<SellFive> call, Response<SellFive> response) {
                if (isDestroyed()) return;
                progressDialog.dismiss();

                SellFive body = response.body();
                if (body == null || body.getError() != 0) {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    return;
                }

                // A reply with no entries leaves the previous stock's quote on screen and the
                // order's price untouched.
                if (body.getList() == null || body.getList().size() <= 0) {
                    return;
                }

                try {
                    // Only the first entry is used; its bid/ask array feeds both the display and
                    // the limit check below.
                    SellFive.ListBean listBean = body.getList().get(0);
                    List<SellFive.ListBean.BidaskarrBean> bidAskList = listBean.getBidaskarr();

                    updateFiveLevels(false, bidAskList);

                    SellFive.ListBean.SecuBean secuData = listBean.getSecu();
                    currentOrder.setLowlimitPrice(secuData.getLowlimitPrice());
                    currentOrder.setUplimitPrice(secuData.getUplimitPrice());

                    // Two decimals, rounded: a limit of 10.456 shows as "跌停 10.46".
                    lowLimitView.setText("跌停 " + String.format("%.2f", currentOrder.getLowlimitPrice()));
                    upLimitView.setText("涨停 " + String.format("%.2f", currentOrder.getUplimitPrice()));
                    currentOrder.setCurrentPrice(secuData.getClose());

                    // A state beginning with "P" marks the stock as suspended; checkAndSubmit then
                    // refuses the order.
                    String suspended = secuData.getState();
                    if (!TextUtils.isEmpty(suspended) && suspended.length() > 0 && suspended.startsWith("P")) {
                        currentOrder.setStopTrade(true);
                    } else {
                        currentOrder.setStopTrade(false);
                    }

                    // Mark as limit when the first ask (selling) or first bid (buying) price is zero;
                    // any other stock is not, whatever the one picked before it was
                    if (isSell && bidAskList.get(0).getAskprice() == 0.0) {
                        currentOrder.setLimit(true);
                    } else if (!isSell && bidAskList.get(0).getBidprice() == 0.0) {
                        currentOrder.setLimit(true);
                    } else {
                        currentOrder.setLimit(false);
                    }

                    // Setting this text fires priceWatcher, which parses it back into currentPrice
                    // and refreshes the valid amount. The price therefore ends up rounded, for
                    // example a close of 10.456 becomes 10.46, and the call below repeats that
                    // refresh.
                    priceInput.setText(String.format("%.2f", currentOrder.getCurrentPrice()));
                    refreshValidAmount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<SellFive> call, Throwable t) {
                if (!isDestroyed()) {
                    progressDialog.dismiss();
                    Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /* ----------------------------------------------------------------
     * Five-level quote display
     * ---------------------------------------------------------------- */

    private void resetFiveLevels() {
        sellLevel5View.setLevel("卖5", "-", "-");
        sellLevel4View.setLevel("卖4", "-", "-");
        sellLevel3View.setLevel("卖3", "-", "-");
        sellLevel2View.setLevel("卖2", "-", "-");
        sellLevel1View.setLevel("卖1", "-", "-");
        buyLevel1View.setLevel("买1", "-", "-");
        buyLevel2View.setLevel("买2", "-", "-");
        buyLevel3View.setLevel("买3", "-", "-");
        buyLevel4View.setLevel("买4", "-", "-");
        buyLevel5View.setLevel("买5", "-", "-");
    }

    /**
     * reset true ignores the list, so null may be passed for it. Otherwise entry i feeds both ask
     * row i+1 (true) and bid row i+1 (false), with ask rows laid out from 5 at the top down to 1.
     * The book needs at least five entries; a shorter list falls back to dashes.
     */
    private void updateFiveLevels(boolean reset, List<SellFive.ListBean.BidaskarrBean> bidAskList) {
        if (reset) {
            resetFiveLevels();
            return;
        }

        if (bidAskList.size() >= 5) {
            sellLevel5View.setLevel("卖5", true, bidAskList.get(4));
            sellLevel4View.setLevel("卖4", true, bidAskList.get(3));
            sellLevel3View.setLevel("卖3", true, bidAskList.get(2));
            sellLevel2View.setLevel("卖2", true, bidAskList.get(1));
            sellLevel1View.setLevel("卖1", true, bidAskList.get(0));
            buyLevel1View.setLevel("买1", false, bidAskList.get(0));
            buyLevel2View.setLevel("买2", false, bidAskList.get(1));
            buyLevel3View.setLevel("买3", false, bidAskList.get(2));
            buyLevel4View.setLevel("买4", false, bidAskList.get(3));
            buyLevel5View.setLevel("买5", false, bidAskList.get(4));
        } else {
            resetFiveLevels();
        }
    }


    /* ----------------------------------------------------------------
     * Position / validation data
     * ---------------------------------------------------------------- */

    private void loadPositions() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "PositionInfoById");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("tradeid", String.valueOf(tradeId));

        String hash = RequestSigner.signWithSecret(params, new String[]{"action", "userid", "tradeid"}, "YOUR_TRADE_SIGN_KEY");
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");
        params.put("encrypt", hash);

        Call<Storage> call = ApiService.getInstance().fetchStorage(params);
        call.enqueue(new Callback<Storage>() {
            @Override
            public void onResponse(Call<Storage> call, Response<Storage> response) {
                if (isDestroyed()) return;
                Storage body = response.body();
                // The trade service reports success as errNo -1. On any other reply, or on
                // failure, the previous holdings stay in place.
                if (body != null && -1 == body.getErrNo()) {
                    storageList = body.getResult();
                    storageAdapter.setStorageList(storageList);
                }
            }

            @Override
            public void onFailure(Call<Storage> call, Throwable t) {
                // silently fail
            }
        });
    }

    /**
     * Fetches the account's available cash into validMoney for the buy-side valid amount. It runs
     * on start in buy mode and again after each accepted buy.
     */
    private void loadValidMoney() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "IaGetValidMoney");
        params.put("tradeid", String.valueOf(tradeId));
        params.put("userid", PrefsUtils.getString("uid"));

        String hash = RequestSigner.signWithSecret(params, new String[]{"action", "tradeid", "userid"}, "YOUR_TRADE_SIGN_KEY");
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");
        params.put("encrypt", hash);

        Call<ValidMoney> call = ApiService.getInstance().fetchValidMoney(params);
        call.enqueue(new Callback<ValidMoney>() {
            @Override
            public void onResponse(Call<ValidMoney> call, Response<ValidMoney> response) {
                if (isDestroyed()) return;
                ValidMoney body = response.body();
                // Success is again errNo -1; otherwise the server's own message is shown when it
                // sent one.
                if (body != null && -1 == body.getErrNo()) {
                    validMoney = body.getResult().getValidval();
                } else if (body != null && !TextUtils.isEmpty(body.getErrMsg())) {
                    Toast.makeText(context, body.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ValidMoney> call, Throwable t) {
                // silently fail
            }
        });
    }

    /**
     * Fetches the reasons for the current direction and then opens the picker. widgetClick only
     * calls it while no names are loaded yet.
     */
    private void loadTradeReasons() {
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(context, "获取交易理由中...");

        Map<String, String> params = new HashMap<>();
        params.put("action", "IaGetTradeReason");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("direction", isSell ? "sell" : "buy");

        String hash = RequestSigner.signWithSecret(params, new String[]{"action", "userid", "direction"}, "YOUR_TRADE_SIGN_KEY");
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");
        params.put("encrypt", hash);

        Call<TradeReason> call = ApiService.getInstance().fetchTradeReason(params);
        call.enqueue(new Callback<TradeReason>() {
            @Override
            public void onResponse(Call<TradeReason> call, Response<TradeReason> response) {
                if (isDestroyed()) return;
                progressDialog.dismiss();
                TradeReason body = response.body();
                if (body != null && -1 == body.getErrNo()) {
                    reasonResultList = body.getResult();
                }
                // When the reply is not a success, reasonResultList keeps its earlier value, which
                // starts as the empty list from onContextReady, so no names are added.
                for (int i = 0; i < reasonResultList.size(); i++) {
                    reasonNameList.add(reasonResultList.get(i).getReason());
                }
                showReasonPicker();
            }

            @Override
            public void onFailure(Call<TradeReason> call, Throwable t) {
                if (!isDestroyed()) {
                    progressDialog.dismiss();
                    // The picker still opens after a network failure, showing whatever names are
                    // already loaded, which may be none.
                    showReasonPicker();
                }
            }
        });
    }


    /* ----------------------------------------------------------------
     * Trade submission
     * ---------------------------------------------------------------- */

    private void checkAndSubmit() {
        if (stockPopup != null && stockPopup.isShowing()) {
            Toast.makeText(context, "请选择股票", Toast.LENGTH_SHORT).show();
            return;
        }
        if (currentOrder.isStopTrade()) {
            Toast.makeText(context, "停牌股票无法交易", Toast.LENGTH_SHORT).show();
            return;
        }
        // Trading is only allowed while the stored account status is "accepted".
        if (!"accepted".equals(PrefsUtils.getString("status"))) {
            Toast.makeText(context, getString(R.string.status_pending), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(currentOrder.getStockCode())) {
            Toast.makeText(context, "请填写正确的股票代码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (currentOrder.getCurrentPrice() <= 0.0) {
            Toast.makeText(context, "请填写正确的价格", Toast.LENGTH_SHORT).show();
            return;
        }
        // validAmount is already rounded down to a whole 100, so an amount that passes here cannot
        // exceed what the lot check below allows.
        if (currentOrder.getAmount() > currentOrder.getValidAmount()) {
            Toast.makeText(context, "请填写正确的数量", Toast.LENGTH_SHORT).show();
            return;
        }
        final int amount = currentOrder.getAmount();
        // Whole lots of 100 only: 250 fails (remainder 50), 0 and 50 fail as under 100, and 300
        // passes.
        if (amount % 100 != 0 || amount < 100) {
            Toast.makeText(context, "买卖股票必须以100股为单位", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(currentOrder.getReason())) {
            Toast.makeText(context, "请选择交易理由", Toast.LENGTH_SHORT).show();
            return;
        }

        // Limit price validation
        if (currentOrder.isLimit()) {
            if (currentOrder.isSell() && currentOrder.getCurrentPrice() <= currentOrder.getLowlimitPrice()) {
                Toast.makeText(context, "当前价格不能小于等于跌停价", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!currentOrder.isSell() && currentOrder.getCurrentPrice() >= currentOrder.getUplimitPrice()) {
                Toast.makeText(context, "当前价格不能大于等于涨停价", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Show confirmation dialog, then submit
        if (currentOrder == null || stockSearchHelper == null) {
            return;
        }
        // amount was captured as final above, so the confirm callback submits exactly the value
        // that was validated, even if the field changes while the dialog is open.
        stockSearchHelper.showSellBuyDialog(new PopupHelper.OnSellBuyConfirmListener() {
            @Override
            public void onConfirm() {
                submitTrade(amount);
            }
        }, currentOrder);
    }

    /**
     * Posts the confirmed order to the trade service and, if it is accepted, reloads cash and
     * holdings.
     */
    private void submitTrade(int amount) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "IaBuySell");
        params.put("userid", PrefsUtils.getString("uid"));
        params.put("tradeid", String.valueOf(tradeId));
        params.put("stockcode", currentOrder.getStockCode());
        params.put("market", currentOrder.getMarket());
        // The service's direction codes: "2" means sell and "1" means buy.
        if (isSell) {
            params.put("direction", "2");
        } else {
            params.put("direction", "1");
        }
        params.put("price", String.valueOf(currentOrder.getCurrentPrice()));
        params.put("num", String.valueOf(amount));
        params.put("reason", currentOrder.getReason());

        // All nine order fields are signed in this order; token, source and encrypt are added
        // after signing and stay outside the signature.
        String hash = RequestSigner.signWithSecret(params, new String[]{
                "action", "userid", "tradeid", "stockcode", "market", "direction", "price", "num", "reason"
        }, "YOUR_TRADE_SIGN_KEY");
        params.put("token", PrefsUtils.getString("access_token"));
        params.put("source", "jigou_android");
        params.put("encrypt", hash);

        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(context, "提交中...");

        Call<BaseCode> call = ApiService.getInstance().submitBuySell(params);
        call.enqueue(new Callback<BaseCode>() {
            @Override
            public void onResponse(@NonNull Call<BaseCode> call, @NonNull Response<BaseCode> response) {
                if (isDestroyed()) return;
                progressDialog.dismiss();

                if (response.isSuccessful()) {
                    BaseCode body = response.body();
                    // An accepted order sets orderSubmitted and reloads cash (buy only) and
                    // holdings, so later valid amounts take the trade into account.
                    if (body != null && -1 == body.getErrNo()) {
                        Toast.makeText(context, "委托成功", Toast.LENGTH_SHORT).show();
                        orderSubmitted = true;
                        if (!isSell) {
                            loadValidMoney();
                        }
                        loadPositions();
                    } else if (body != null && !TextUtils.isEmpty(body.getErrMsg())) {
                        Toast.makeText(context, body.getErrMsg(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseCode> call, Throwable t) {
                if (!isDestroyed()) {
                    progressDialog.dismiss();
                    Toast.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /* ----------------------------------------------------------------
     * Event handling
     * ---------------------------------------------------------------- */

    @Override
    public void widgetClick(View view) {
        // Back hides the keyboard and finishes, reporting RESULT_OK if an order went through.
        // Ratio buttons pass divisors 1 to 4, that is the whole, a half, a third or a quarter of
        // the valid amount.
        switch (view.getId()) {
            case R.id.back:
                KeyboardUtils.hideKeyboard(codeInput, context);
                if (orderSubmitted) {
                    setResult(RESULT_OK, new Intent());
                }
                finish();
                break;

            case R.id.sell_one:
                toggleRatioSelection(ratioButtonOne, 1);
                break;
            case R.id.sell_two:
                toggleRatioSelection(ratioButtonTwo, 2);
                break;
            case R.id.sell_three:
                toggleRatioSelection(ratioButtonThree, 3);
                break;
            case R.id.sell_four:
                toggleRatioSelection(ratioButtonFour, 4);
                break;

            case R.id.sell_reason:
                // Reasons are fetched lazily on the first tap and reused after that.
                if (reasonNameList.size() == 0) {
                    loadTradeReasons();
                } else {
                    showReasonPicker();
                }
                break;

            case R.id.sell_sell:
                checkAndSubmit();
                break;

            default:
                break;
        }
    }

    /**
     * Keeps the system back key in line with the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        if (orderSubmitted) {
            setResult(RESULT_OK, new Intent());
        }
        super.onBackPressed();
    }


    /* ----------------------------------------------------------------
     * Internal helpers
     * ---------------------------------------------------------------- */

    /**
     * Recalculate valid amount from position data or valid money
     */
    private void refreshValidAmount() {
        // Sell: the matching holding's validnum rounded down to a whole 100, so 1,250 gives 1,200,
        // and a stock not held gives 0. Buy: 1,000 is held back from the cash, the rest is divided
        // by the price and rounded down to 100. For example, cash 16,500 at price 12.00 gives
        // 15,500 / 12 = 1,291.67, minus the remainder 91.67, which is 1,200. The result is shown
        // through the order's formatted text.
        if (currentOrder == null) {
            return;
        }
        try {
            double validAmount;
            if (isSell) {
                // Find matching position
                validAmount = 0;
                for (int i = 0; i < storageList.size(); i++) {
                    Storage.ResultBean resultBean = storageList.get(i);
                    if (currentOrder.getCode().equals(resultBean.getSecucode())) {
                        validAmount = resultBean.getValidnum() - resultBean.getValidnum() % 100;
                        break;
                    }
                }
            } else {
                validAmount = ((validMoney - 1000.0) / currentOrder.getCurrentPrice())
                        - ((validMoney - 1000.0) / currentOrder.getCurrentPrice()) % 100;
            }
            currentOrder.setValidAmount(validAmount);
            validAmountView.setText(currentOrder.getValidAmounttext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Divides the valid amount by the ratio and rounds down to a whole 100: valid 2,000 with
     * divisor 3 gives 666.67, minus 66.67, which is 600. The result is then written into the
     * amount field.
     */
    private void updateBuyCount(int divisor) {
        if (currentOrder != null) {
            double count = currentOrder.getValidAmount() / divisor;
            currentOrder.setTrueBuyCount(count - (count % 100));
            amountInput.setText(currentOrder.getTrueBuyCountText());
        }
    }

    /**
     * The same listener and name list serve both directions; only the dialog title changes.
     */
    private void showReasonPicker() {
        if (isSell) {
            reasonDialogHelper.showSingleChoiceDialog("卖出理由", reasonNameList, reasonSelectListener);
        } else {
            reasonDialogHelper.showSingleChoiceDialog("买入理由", reasonNameList, reasonSelectListener);
        }
    }

    /**
     * Three cases: with nothing highlighted, the clicked button is selected; clicking the
     * highlighted button clears the highlight and the amount; clicking another button moves the
     * highlight and recomputes the amount. The buy and sell branches differ only in the highlight
     * colour.
     */
    private void toggleRatioSelection(TextView clickedButton, int divisor) {
        if (!isSell) {
            // Buy mode: red highlight
            if (selectedRatioButton == null) {
                clickedButton.setTextColor(getResources().getColor(R.color.redC10202));
                selectedRatioButton = clickedButton;
                clickedButton.setSelected(true);
                updateBuyCount(divisor);
            } else if (selectedRatioButton == clickedButton) {
                amountInput.setText("");
                currentOrder.setAmount(0);
                clickedButton.setTextColor(getResources().getColor(R.color.greyA0A0A0));
                clickedButton.setSelected(false);
                selectedRatioButton.setSelected(false);
                selectedRatioButton = null;
            } else {
                clickedButton.setTextColor(getResources().getColor(R.color.redC10202));
                selectedRatioButton.setTextColor(getResources().getColor(R.color.greyA0A0A0));
                clickedButton.setSelected(true);
                selectedRatioButton.setSelected(false);
                selectedRatioButton = clickedButton;
                updateBuyCount(divisor);
            }
        } else {
            // Sell mode: blue highlight
            if (selectedRatioButton == null) {
                clickedButton.setTextColor(getResources().getColor(R.color.blue0071D8));
                selectedRatioButton = clickedButton;
                clickedButton.setSelected(true);
                updateBuyCount(divisor);
            } else if (selectedRatioButton == clickedButton) {
                amountInput.setText("");
                currentOrder.setAmount(0);
                clickedButton.setTextColor(getResources().getColor(R.color.greyA0A0A0));
                clickedButton.setSelected(false);
                selectedRatioButton.setSelected(false);
                selectedRatioButton = null;
            } else {
                clickedButton.setTextColor(getResources().getColor(R.color.blue0071D8));
                selectedRatioButton.setTextColor(getResources().getColor(R.color.greyA0A0A0));
                clickedButton.setSelected(true);
                selectedRatioButton.setSelected(false);
                selectedRatioButton = clickedButton;
                updateBuyCount(divisor);
            }
        }
    }


    /* ----------------------------------------------------------------
     * Listeners
     * ---------------------------------------------------------------- */

    StorageAdapter.OnStorageClickListener storageItemListener = new StorageAdapter.OnStorageClickListener() {
        @Override
        public void onItemClick(int position) {
            if (stockPopup != null && stockPopup.isShowing()) {
                stockPopup.dismiss();
            }
            Storage.ResultBean item = storageList.get(position);
            currentOrder.setCode(item.getSecucode());
            currentOrder.setName(item.getSecuname());
            currentOrder.setStockCode(item.getStockcode());

            codeInput.setText(currentOrder.getCode() + "  " + currentOrder.getName());
            // Dropping focus means the next tap on the field fires codeFocusListener again.
            codeInput.clearFocus();

            if (selectedRatioButton != null) {
                selectedRatioButton.setSelected(false);
                selectedRatioButton.setTextColor(getResources().getColor(R.color.greyA0A0A0));
                selectedRatioButton = null;
                amountInput.setText("");
                currentOrder.setAmount(0);
            }
            loadQuote();
        }
    };

    View.OnFocusChangeListener codeFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            String keyword = codeInput.getText().toString();
            if (hasFocus) {
                if (keyword.length() > 6) {
                    keyword = keyword.substring(0, 6);
                    requestSecurityKeys(keyword);
                } else {
                    stockSearchHelper.updateStockList(codeInput, stockList);
                }
            }
        }
    };

    View.OnClickListener priceStepListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sell_price_reduce:
                    if (currentOrder.getCurrentPrice() > 0.0) {
                        double newPrice = currentOrder.getCurrentPrice() - 0.01;
                        currentOrder.setCurrentPrice(newPrice);
                        priceInput.setText(currentOrder.getCurrentPriceText());
                        refreshValidAmount();
                    }
                    break;
                case R.id.sell_price_plus:
                    if (currentOrder.getCurrentPrice() > 0.0) {
                        double newPrice = currentOrder.getCurrentPrice() + 0.01;
                        currentOrder.setCurrentPrice(newPrice);
                        priceInput.setText(currentOrder.getCurrentPriceText());
                        refreshValidAmount();
                    }
                    break;
            }
        }
    };

    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Keeps currentOrder's amount in step with the field; text that is not a number, or is out
        // of int range, is caught below and leaves the previous amount unchanged.
        @Override
        public void afterTextChanged(Editable s) {
            try {
                String amountStr = s.toString().trim();
                // An emptied field means no amount; parsing it would fail
                if (TextUtils.isEmpty(amountStr)) {
                    if (currentOrder != null) {
                        currentOrder.setAmount(0);
                    }
                    return;
                }
                Integer amount = Integer.valueOf(amountStr);

                // Only a value that differs from the stored amount drops the ratio highlight;
                // writing the same amount back leaves it in place.
                if (currentOrder != null && amount != currentOrder.getAmount() && selectedRatioButton != null) {
                    selectedRatioButton.setTextColor(getResources().getColor(R.color.greyA0A0A0));
                    selectedRatioButton.setSelected(false);
                    selectedRatioButton = null;
                }

                currentOrder.setAmount(amount);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    };

    TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString().trim()) || ".".equals(s.toString().trim())) {
                currentOrder.setCurrentPrice(0.0);
            } else {
                currentOrder.setCurrentPrice(Double.parseDouble(s.toString()));
            }
            refreshValidAmount();
        }
    };

    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String keyword = s.toString();
            if (stockPopup == null || !stockPopup.isShowing()) {
                return;
            }
            if (keyword.length() > 6) {
                keyword = keyword.substring(0, 6);
                requestSecurityKeys(keyword);
            } else {
                requestSecurityKeys(keyword);
            }
        }
    };

    DialogHelper.OnItemSelectListener reasonSelectListener = new DialogHelper.OnItemSelectListener() {
        @Override
        public void onItemSelected(int position) {
            currentOrder.setReason(reasonResultList.get(position).getReason());
            reasonView.setText(currentOrder.getReason());
        }
    };

    /**
     * Hide soft keyboard
     */
    public void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Only delegates to the superclass; pending network callbacks protect themselves by checking
     * isDestroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
