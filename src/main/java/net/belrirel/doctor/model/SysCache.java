/*
 * Holds process-wide static state: the logged-in user, the system info and the chat session list,
 * each loaded lazily from a local database. setContext must be called before any method that
 * reaches a database client, since mContext is what each client is given. setUser and setSysInfo
 * write to the database before they update the cached field. The chat list is recreated empty
 * wherever it is found null.
 */
package net.belrirel.doctor.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.belrirel.doctor.chathx.db.ChatSession;
import net.belrirel.doctor.chathx.db.HuanXinChatDBClient;
import net.belrirel.doctor.db.SysInfoDBClient;
import net.belrirel.doctor.db.UserDBClient;
import net.belrirel.doctor.model.entity.SysInfo;
import net.belrirel.doctor.model.entity.User;

import xtom.frame.util.XtomSharedPreferencesUtil;

public class SysCache
{

    private static SysInfo sysInfo;
    private static User user;
    private static Context mContext;
    private static List<ChatSession> chats = new ArrayList<ChatSession>();

    public static long startTime = 0;
    public static long endTime = 0;

    public static long dynamicTime = 0;

    public static User getUser()
    {
     
        // Loaded by the "mobile" value stored in shared preferences. Once non-null, the cached
        // user is returned until setUser replaces it; a null lookup is retried on the next call.
        if (user == null)
        {
            UserDBClient client = UserDBClient.get(mContext);
            user = client.selectByMobile(XtomSharedPreferencesUtil.get(
                    mContext,
                    "mobile"));
         
        }
        return user;
    }

    public static boolean isExist(String userName)
    {

        boolean bl = false;
        if (chats == null)
            chats = new ArrayList<ChatSession>();

        for (int i = 0; i < chats.size(); i++)
        {
            // userName must not be null; it is compared against each session's chatter.
            if (userName.equals(chats.get(i).getChatter()))
            {
                bl = true;
                break;
            }
        }
        return bl;
    }

    public static void setChats()
    {

        if (chats == null)
            chats = new ArrayList<ChatSession>();

        // The database is read only while the list is empty, and the list is then replaced by the
        // client's result, so later calls keep the in-memory list.
        if (chats.size() == 0)
        {
            HuanXinChatDBClient client = HuanXinChatDBClient.get(mContext);
            chats = client.selectAll();
        }

    }

    public static List<ChatSession> getChatS()
    {

        if (chats == null)
            chats = new ArrayList<ChatSession>();

        return chats;
    }

    public static void addChatSession(ChatSession chatsession)
    {
        if (chats == null)
            chats = new ArrayList<ChatSession>();
        chats.add(chatsession);
    }

    public static void deleteChatSession(ChatSession chatsession)
    {
        if (chats != null)
            chats.remove(chatsession);
        else
            chats = new ArrayList<ChatSession>();
    }

    public static void setUser(User user)
    {
        // A null user calls updateToken and clears the cache, so the next getUser reloads the user
        // from the database by mobile.
        if (user != null)
        {
            UserDBClient client = UserDBClient.get(mContext);
            client.insertOrUpdate(user);
        }
        else
        {
            UserDBClient client = UserDBClient.get(mContext);
            client.updateToken();
        }
        SysCache.user = user;
    }

    public static SysInfo getSysInfo()
    {
        // Read from the database once; after that the cached object is returned until setSysInfo
        // replaces it.
        if (sysInfo == null)
        {
            SysInfoDBClient client = SysInfoDBClient.get(mContext);
            sysInfo = client.select();
        }
        return sysInfo;
    }

    public static void setSysInfo(SysInfo sysInfo)
    {
        SysInfoDBClient client = SysInfoDBClient.get(mContext);
        client.insertOrUpdate(sysInfo);
        SysCache.sysInfo = sysInfo;
    }

    public static Context getContext()
    {
        return mContext;
    }

    public static void setContext(Context mContext)
    {
        SysCache.mContext = mContext;
    }
}
