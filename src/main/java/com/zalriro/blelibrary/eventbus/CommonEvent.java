/*
 * Event object posted on EventBus, where what and type carry codes taken from the constants here.
 * Each constructor fills only the payload fields it takes. The rest stay null, zero or false.
 */
package com.zalriro.blelibrary.eventbus;

import java.io.File;

public class CommonEvent {

    public final static int LINKFAILUE = -1;//连接失败
    public final static int CONNECTSUCCESS = 0;//连接成功
    public final static int DISCOVERED = 2;//发现设备
    public final static int DATA_AVAILABLE = 3;//数据是可用的
    public final static int DETAILDATAFINISH = 4;//详细数据结束
    public final static int REALTIME = 5;//开始实时数据
    public final static int THREEDMODE = 7;//开始3D数据
    public final static int GETBATTERY = 8;//获取电量
    public final static int GETVERSION = 9;//获取版本号
    public final static int SETDEVICENAME = 10;//设置蓝牙名
    public final static int DISCONNECT = 15;//断开连接
    public final static int SETHAND = 16;//设置左右手
    public final static int SETDEVICETIME = 17;//设置蓝牙时间
    public final static int DETAILPROGRESS = 18;//当前数据被读到内存中的单圈数
    /**
     * Sits out of numeric order, so any new code must be checked against every value above to stay
     * distinct.
     */
    public final static int MAINDATAFINISH = 12;//获取主数据结束

    /**
     * These two form a separate set whose values 0 and 1 overlap CONNECTSUCCESS and DISCONNECT's
     * neighbours. Readers must know which set a field holds; for example, the disconnect event
     * uses what 1 from this set and type 15 from the set above.
     */
    public final static int REQUESTFAILUE = 0;//请求数据失败
    public final static int REQUESTSUEECCD = 1;//请求数据成功

    /**
     * Only the (String, boolean, int) constructor sets this; every other event keeps false.
     */
    public boolean change = false;

    public int what;
    public File file;
    public String msg;
    /**
     * Boxed, so it stays null unless a Long-taking constructor sets it.
     */
    public Long number;
    public int where;
    public int type;

    public CommonEvent(File file, int what, int type) {
        this.file = file;
        this.what = what;
        this.type = type;
    }

    public CommonEvent(String msg, int what, int type) {
        this.msg = msg;
        this.what = what;
        this.type = type;
    }

    public CommonEvent(String msg, boolean change, int type) {
        this.msg = msg;
        this.change = change;
        this.type = type;
    }

    /**
     * Leaves type at 0, the same value as CONNECTSUCCESS and REQUESTFAILUE.
     */
    public CommonEvent(String msg, int what) {
        this.msg = msg;
        this.what = what;
    }

    public CommonEvent(Long number, int what, int where, int type) {
        this.number = number;
        this.what = what;
        this.where = where;
        this.type = type;
    }

    public CommonEvent(Long number, int what, int type) {
        this.number = number;
        this.what = what;
        this.type = type;
    }

    public CommonEvent(int what, int type) {
        this.what = what;
        this.type = type;
    }

    public CommonEvent(String msg, int what, int where, int type) {
        this.msg = msg;
        this.what = what;
        this.where = where;
        this.type = type;
    }
}
