/*
 * Fetches a user's contact list from the web API on a background thread and turns it into grouped
 * data for the UI thread's Handler. doInBackground runs three steps in order: parseJsonArray
 * checks the first entry, getGroupByJsonArray collects the group names and per-group counts, and
 * getGroupItemByJsonArray builds one ContactItem list per group name. Each step runs only while
 * the shared error flag is still false, and any step that throws sets it. onPostExecute then
 * reports either failure (what 1) or the three lists (what 0) in a Bundle.
 */
package com.solraren.ainuo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solraren.ainuo.bean.ContactItem;
import com.solraren.ainuo.utils.Logger;
import com.solraren.ainuo.web.WebApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadContactsTask extends AsyncTask<String, Void, Void> {
    private Context context;
    private Handler mHandler;
    private Logger logger = new Logger("LoadContactsTask");
    /**
     * Set by any parsing step that throws and never cleared, so one failure skips every later step
     * and selects the failure message.
     */
    private boolean error = false;
    private List<String> groupList;
    /**
     * The outer list runs parallel to groupList: index i holds the contacts whose groupName equals
     * groupList.get(i).
     */
    private List<List<ContactItem>> mList ;
    /**
     * One "n/n" string per group, in the same order as groupList; filled as a side effect of
     * getGroupByJsonArray.
     */
    private List<String> groupCount;
    public LoadContactsTask(Context context, Handler handler){
        this.context = context;
        this.mHandler = handler;
    }
    @Override
    protected Void doInBackground(String... strings) {
        // strings[0] is the user id; it is sent to the API and also passed on to parseJsonArray.
        JSONArray personList = new WebApi().listContactByUserId("contactsList",strings[0]);
        if (!error){
           // The returned list is not kept; the call matters for its side effect, since a null
           // array or a first entry that is not an object throws inside it and sets error before
           // grouping starts. An empty array returns null here without setting error.
           parseJsonArray(personList,strings[0]);
        }
        if (!error){
            groupList = getGroupByJsonArray(personList);
        }
        if (!error){
            mList = getGroupItemByJsonArray(groupList,personList);
        }
        return null;
    }

    private List<List<ContactItem>> getGroupItemByJsonArray(List<String> groupList, JSONArray personList) {
        List<List<ContactItem>> mlist = new ArrayList<>();
        try {
            JSONObject jsonObject = null;
            // Every group scans the whole array, so the work grows as groups times contacts, and
            // contacts are picked by exact groupName match rather than by position.
            for (int i = 0 ; i < groupList.size();i++){
                List<ContactItem> list = new ArrayList<>();
                for (int j = 0 ; j<personList.length();j++){
                    jsonObject = personList.getJSONObject(j);
                    if (groupList.get(i).equals(jsonObject.opt("groupName"))){
                        ContactItem item = new ContactItem();
                        item.setPersonId(jsonObject.optString("personId"));
                        item.setPersonName(jsonObject.optString("personName"));
                        item.setGroupName(jsonObject.optString("groupName"));
                        item.setPersonPhoto(jsonObject.optString("personImg"));
                        item.setPersonSignature(jsonObject.optString("signature"));
                        item.setPersonMobile(jsonObject.optString("personMobile"));
                        list.add(item);
                    }
                }
                mlist.add(list);
            }
        }catch (Exception e){
            logger.d("error 1");
            error = true;
            // On failure the whole result is dropped, including groups already built.
            mlist = null;
        }
        return mlist;
    }

    private List<String> getGroupByJsonArray(JSONArray jsonArray) {
        JSONObject user = null;
        JSONObject previous = null;int personCount = 0;
        List<String> groupnames = new ArrayList<>();
        groupCount = new ArrayList<>();
        try {
            // A new name is added only when an entry's groupName differs from the entry just
            // before it, so each group's members must sit next to each other in the array to get
            // one entry per group.
            for (int i = 0;i<jsonArray.length();i++){
                user = jsonArray.getJSONObject(i);
                if (i==0){
                    groupnames.add(user.optString("groupName"));
                    personCount++;
                }else {
                    previous = jsonArray.getJSONObject(i-1);
                    if (!user.optString("groupName").equals(previous.optString("groupName"))){
                        // Closes the run that just ended. Example: groups A, A, A, B, B give
                        // groupnames [A, B]; at index 3 the count 3 is stored as "3/3" and reset,
                        // and after the loop the remaining 2 adds "2/2".
                        groupCount.add(personCount+"/" + personCount);
                        personCount = 0;
                        groupnames.add(user.optString("groupName"));
                    }
                    personCount++;
                }
            }
            // The last run is closed here because no later change of name triggers it; an empty
            // array leaves personCount at 0, so both lists stay empty.
            if (personCount != 0)groupCount.add(personCount+"/" + personCount);
        }catch (Exception e){
            logger.d("error 2");
            error = true;
            groupnames = null;
        }
        return groupnames;
    }

    // 获取联系人信息（只取第一条，数组为空时返回 null）
    private ArrayList<Map<String, Object>> parseJsonArray(JSONArray jsonArray,String id) {
        ArrayList<Map<String, Object>> mapslist = new ArrayList<Map<String, Object>>();
        JSONObject user;
        int i = 0;
        try {
            if (i < jsonArray.length()) {
                Map<String, Object> tmpmap = new HashMap<String, Object>();
                user = jsonArray.getJSONObject(i);
                tmpmap.put("userid",id);
                tmpmap.put("personId", user.optString("personId"));
                tmpmap.put("personType", user.optString("personType"));
                tmpmap.put("groupName", user.optString("groupName"));
                tmpmap.put("personName", user.optString("personName"));
                tmpmap.put("personImg", user.optString("personImg"));
                tmpmap.put("personMobile", user.optString("personMobile"));
                mapslist.add(tmpmap);
            } else {
                mapslist = null;
            }
        } catch (Exception e) {
            logger.d("error 3");
            e.printStackTrace();
            error = true;
            mapslist = null;
        }
        return mapslist;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Message msg = new Message();
        // Failure goes through handleMessage, which runs the handler at once on the UI thread;
        // success is queued with sendMessage and handled on the handler's next turn.
        if (error){
            msg.what = 1;
            mHandler.handleMessage(msg);
        }else {
            Bundle bundle = new Bundle();
            // The casts rely on the lists being ArrayLists, which are Serializable; the receiver
            // reads them back under these three keys.
            bundle.putSerializable("groupList", (Serializable) groupList);
            bundle.putSerializable("itemList", (Serializable) mList);
            bundle.putSerializable("groupCount",(Serializable)groupCount);
            msg.setData(bundle);
            msg.what = 0;
            mHandler.sendMessage(msg);
        }
    }
}
