/*
 * Empty model type with no fields or behaviour of its own.
 */
package com.evrinia.yueliao.module_im.contacts.bean;

public class MyCreateGroup {
}
