/*
 * Holds one stock's price, quantity and limit state, and keeps display strings in step with the
 * numeric setters. setTrueBuyCount also sets amount and its text, and setCurrentPrice formats a
 * two-decimal text. setValidAmount builds a buy or sell label from isSell, and setCode derives
 * market. Because setValidAmount reads isSell when it is called, setSell must run before it, or
 * the label stays stale until setValidAmount is called again.
 */
package com.telrazo.tougu.bean;

public class Current {
    private double trueBuyCount;
    private String name;
    private String trueBuyCountText;
    /**
     * Explicitly 0, the same as the double default; currentPriceText stays null until
     * setCurrentPrice runs.
     */
    private double currentPrice = 0;
    private String currentPriceText;
    private String code;
    private String market;
    private String stockCode;
    private int amount;
    private double lowlimitPrice;
    private double uplimitPrice;
    private String reason;
    private boolean isSell;
    private double validAmount;
    private String validAmounttext;
    private boolean isLimit = false;
    private boolean isStopTrade = false;

    public boolean isStopTrade() {
        return isStopTrade;
    }

    public void setStopTrade(boolean stopTrade) {
        isStopTrade = stopTrade;
    }

    public boolean isLimit() {
        return isLimit;
    }

    public void setLimit(boolean limit) {
        isLimit = limit;
    }

    public boolean isSell() {
        return isSell;
    }

    public void setSell(boolean sell) {
        isSell = sell;
    }

    public String getTrueBuyCountText() {
        return trueBuyCountText;
    }

    public void setTrueBuyCountText(String trueBuyCountText) {
        this.trueBuyCountText = trueBuyCountText;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getTrueBuyCount() {
        return trueBuyCount;
    }

    public void setTrueBuyCount(double trueBuyCount) {
        this.trueBuyCount = trueBuyCount;
        // Truncates toward zero: 150.9 gives amount 150 and text "150". A later setAmount changes
        // amount but neither this text nor trueBuyCount.
        this.amount = (int) trueBuyCount;
        setTrueBuyCountText(String.valueOf(amount));
    }

    public double getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(double currentPrice) {
        this.currentPrice = currentPrice;
        // Uses the default locale, so the decimal separator may not be a dot; 9.5 becomes 9.50.
        setCurrentPriceText(String.format("%.2f", currentPrice));
    }

    public String getCurrentPriceText() {
        return currentPriceText;
    }

    public void setCurrentPriceText(String currentPriceText) {
        this.currentPriceText = currentPriceText;
    }

    public double getLowlimitPrice() {
        return lowlimitPrice;
    }

    public void setLowlimitPrice(double lowlimitPrice) {
        this.lowlimitPrice = lowlimitPrice;
    }

    public double getUplimitPrice() {
        return uplimitPrice;
    }

    public void setUplimitPrice(double uplimitPrice) {
        this.uplimitPrice = uplimitPrice;
    }

    public double getValidAmount() {
        return validAmount;
    }

    public void setValidAmount(double validAmount) {
        this.validAmount = validAmount;
        if (isSell) {
            // A validAmount of 300.7 on the sell side gives 可卖300股, truncating the fraction.
            setValidAmounttext("可卖" + String.valueOf((int) validAmount) + "股");
        } else {
            setValidAmounttext("可买" + String.valueOf((int) validAmount) + "股");
        }
    }

    public String getValidAmounttext() {
        return validAmounttext;
    }

    public void setValidAmounttext(String validAmounttext) {
        this.validAmounttext = validAmounttext;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
        // Takes the last two characters: a code ending in SZ gives market "2", and any other
        // suffix gives "1". code must be non-null with at least two characters, or substring
        // throws. market has no setter, so only this method sets it.
        market = code.substring(code.length() - 2, code.length()).equals("SZ") ? "2" : "1";
    }

    public String getMarket() {
        return market;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

}
