/*
 * One process-wide holder for app state: network flag, device id, server message and code, update
 * and sync info, user info, article list and content, region lists and open activities. getIns
 * creates the instance on its first call and returns that same instance afterwards. The list
 * getters return the live lists, so a change made by any caller is seen by all. clear empties only
 * the region lists and the activity list.
 */
package com.jallazo.aijia.util;

import android.app.Activity;

import com.jallazo.aijia.bean.BaikeBean;
import com.jallazo.aijia.bean.SyncEntity;
import com.jallazo.aijia.bean.UpdateInfo;
import com.jallazo.aijia.bean.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Global data holder (singleton)
 *
 */
public class DataHandle {

    /**
     * After the first call, every call returns the same instance.
     */
    public static DataHandle getIns() {
        if (ins == null)
            ins = new DataHandle();
        return ins;
    }

    private static DataHandle ins = null;


    List<Activity> activityList = new ArrayList<>();
    private boolean isNetworkConnect = false;
    public String getContentBaike() {
        return contentBaike;
    }
    public void setContentBaike(String contentBaike) {
        this.contentBaike = contentBaike;
    }
    private String contentBaike;
    /**
     * Returns true when no bean in the list has the given id, meaning the id is new; a null or
     * empty list also gives true. For example, with ids "1" and "2", the id "2" gives false and
     * the id "3" gives true.
     */
    public boolean findBaike(List<BaikeBean> list, String id){
        if(list==null||list.size()<=0){
            return true;
        }
        for(BaikeBean bean:list){
            if(bean.getId().equals(id)){
                return false;
            }
        }
        return true;
    }

    public List<BaikeBean> getBaikeList() {
        return baikeList;
    }
    private List<BaikeBean> baikeList=new ArrayList<>();

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
    //for imei
    private String imei;


    public void setNetworkConnect(boolean b){
        isNetworkConnect=b;
    }
    public boolean getNetworkConnect(){
        return isNetworkConnect;
    }
    public List<Activity> getActivityList() {
        return activityList;
    }
    /**
     * There is no duplicate check, so an activity added twice appears twice.
     */
    public void addActivity(Activity activity){
        this.activityList.add(activity);
    }

    private String msg;
    private String code;
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
    //last version
    private UpdateInfo update;

    public UpdateInfo getUpdate() {
        return update;
    }

    public void setUpdate(UpdateInfo update) {
        this.update = update;
    }

    //sync info
    private SyncEntity syncInfo;

    public SyncEntity getSyncInfo() {
        return syncInfo;
    }

    public void setSyncInfo(SyncEntity syncInfo) {
        this.syncInfo = syncInfo;
    }

    //region info
    private List<Object> provinceList = new ArrayList<>();
    private List<Object> cityList = new ArrayList<>();
    private List<Object> countryList = new ArrayList<>();
    public List<Object> getProvinceList() {
        return provinceList;
    }
    public List<Object> getCityList() {
        return cityList;
    }
    public List<Object> getCountryList() {
        return countryList;
    }

    //个人信息
    private UserInfo userInfo;
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void test() {

    }

    /**
     * Only these four lists are emptied, and they are emptied in place, so references obtained
     * earlier also see them empty; user info, update, sync info, imei, message, code and article
     * data are kept.
     */
    public void clear() {
        if (provinceList != null)
            provinceList.clear();
        if (cityList != null)
            cityList.clear();
        if (countryList != null)
            countryList.clear();
        if (activityList != null)
            activityList.clear();
    }
}
