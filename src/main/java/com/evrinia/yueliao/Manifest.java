/*
 * String constants naming the custom permissions used for push message delivery and push provider
 * access. Each name is namespaced under the application package.
 */
package com.evrinia.yueliao;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.evrinia.yueliao.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE = "com.evrinia.yueliao.permission.JPUSH_MESSAGE";
    public static final String MESSAGE = "com.evrinia.yueliao.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.evrinia.yueliao.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG = "com.evrinia.yueliao.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER = "com.evrinia.yueliao.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER = "com.evrinia.yueliao.permission.PUSH_WRITE_PROVIDER";
  }
}
