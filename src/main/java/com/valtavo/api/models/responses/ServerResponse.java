/*
 * Holds the JSON answer to the server-list POST: click counters and a delay, messages, redirect
 * and API URLs, a pool of Server entries, purchase data and a level. Every instance field has
 * @Expose, so a Gson that requires it still reads each one, and @SerializedName maps the short
 * wire keys to descriptive field names. Absent keys leave ints at 0 and references null, so
 * callers must check strings and lists before use.
 */
package com.valtavo.api.models.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServerResponse {

    public static final int ID = 3;
    public static final int PARAM_ID = 2;

    @Expose
    @SerializedName("ad2")
    private int adDelay;

    @Expose
    @SerializedName("url_apiac")
    private String registrationUrl;

    public int getAdDelay() {
        return adDelay;
    }

    public void setAdDelay(int adDelay) {
        this.adDelay = adDelay;
    }

    public String getRegistrationUrl() {
        return registrationUrl;
    }

    public void setRegistrationUrl(String registrationUrl) {
        this.registrationUrl = registrationUrl;
    }

    /**
     * The keys ad0, ad1, ad2 and ad3 map to afterClickCount, intervalClickCount, adDelay and
     * showStealthMode. Only the annotation ties each key to its field.
     */
    @Expose
    @SerializedName("ad0")
    private int afterClickCount;

    @Expose
    @SerializedName("ad1")
    private int intervalClickCount;

    @Expose
    @SerializedName("info_message")
    private String message;

    @Expose
    @SerializedName("url_redir")
    private String redirect;

    @Expose
    private String ip;

    /**
     * The key url_view is stored as host, so a search for the wire name finds only this
     * annotation.
     */
    @Expose
    @SerializedName("url_view")
    private String host;

    @Expose
    @SerializedName("url_apiwp")
    private String pathCheckingLogin;

    @Expose
    @SerializedName("url_apiwc")
    private String path;

    /**
     * Read from the key level; an absent key leaves 0, which looks the same as a 0 that was sent.
     */
    @Expose
    private int level;

    /**
     * Null when vpn_pool is missing and empty when it is sent as [].
     */
    @Expose
    @SerializedName("vpn_pool")
    private ArrayList<Server> data;

    @Expose
    @SerializedName("url_task")
    private String urlTask;

    @Expose
    @SerializedName("status_message")
    private String statusMessage;

    @Expose
    @SerializedName("btn_pay")
    private String buttonBuyText;

    @Expose
    @SerializedName("url_apibc")
    private String paymentUrl;

    /**
     * Must be a JSON array of strings; a single string sent here makes Gson throw while parsing
     * the whole response.
     */
    @Expose
    @SerializedName("sku")
    private ArrayList<String> skuArray;

    /**
     * Held as an int, so a JSON true or false under ad3 fails to parse, and callers compare it
     * against numbers.
     */
    @Expose
    @SerializedName("ad3")
    private int showStealthMode;

    public int getAfterClickCount() {
        return afterClickCount;
    }

    public void setAfterClickCount(int afterClickCount) {
        this.afterClickCount = afterClickCount;
    }

    public int getIntervalClickCount() {
        return intervalClickCount;
    }

    public void setIntervalClickCount(int intervalClickCount) {
        this.intervalClickCount = intervalClickCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPathCheckingLogin() {
        return pathCheckingLogin;
    }

    public void setPathCheckingLogin(String pathCheckingLogin) {
        this.pathCheckingLogin = pathCheckingLogin;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Returns the list Gson built, not a copy, so changes made through it alter this response.
     */
    public ArrayList<Server> getData() {
        return data;
    }

    public void setData(ArrayList<Server> data) {
        this.data = data;
    }

    public String getUrlTask() {
        return urlTask;
    }

    public void setUrlTask(String urlTask) {
        this.urlTask = urlTask;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getButtonBuyText() {
        return buttonBuyText;
    }

    public void setButtonBuyText(String buttonBuyText) {
        this.buttonBuyText = buttonBuyText;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    public ArrayList<String> getSkuArray() {
        return skuArray;
    }

    public void setSkuArray(ArrayList<String> skuArray) {
        this.skuArray = skuArray;
    }

    public int getShowStealthMode() {
        return showStealthMode;
    }

    public void setShowStealthMode(int showStealthMode) {
        this.showStealthMode = showStealthMode;
    }
}
