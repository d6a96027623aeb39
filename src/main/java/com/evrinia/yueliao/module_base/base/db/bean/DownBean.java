package com.evrinia.yueliao.module_base.base.db.bean;

//要下载的文件
public class DownBean {
    public String name; //文件名字
    public String url; //文件下载地址
    public String filePath; //文件的路径
    public int state; //文件的下载状态
    /**
     * The download job for this file. It has no persistence annotation and is only kept in memory.
     */
    public Runnable task;
    /**
     * cur and max are sizes of the same file, so progress is cur / max. A max of 0 has to be
     * checked before dividing.
     */
    public long cur;    //文件已经下载的大小
    public long max;    //文件的大小
}
