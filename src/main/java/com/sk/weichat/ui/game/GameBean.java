/*
 * Holds a single private url field and has no accessors.
 */
package com.sk.weichat.ui.game;

public class GameBean {

    private String url;

}
