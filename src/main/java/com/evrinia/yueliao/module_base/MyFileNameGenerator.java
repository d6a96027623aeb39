/*
 * Builds cache file names for the video proxy cache from a URL: the MD5 of the full URL, followed
 * by the URL's extension when it has a short one.
 */
package com.evrinia.yueliao.module_base;

import android.text.TextUtils;

import com.danikula.videocache.ProxyCacheUtils;
import com.danikula.videocache.file.FileNameGenerator;

public class MyFileNameGenerator implements FileNameGenerator {
    private static final int MAX_EXTENSION_LENGTH = 4;


    @Override
    public String generate(String url) {
        String extension = this.getExtension(url);
        int index = url.lastIndexOf('.');
        // Both branches return the MD5 of the whole URL plus any extension, so the 18-character
        // test does not change the name.
        if(url.length()<=18||index<=18){
            url = ProxyCacheUtils.computeMD5(url);
            if (!TextUtils.isEmpty(extension)) {
                return url + "." + extension;
            }else {
                return url;
            }
        }else {
            // For a last dot past index 18, the name is the MD5 of the URL plus its
            // extension, if any.
            String cacheName = ProxyCacheUtils.computeMD5(url);
            return TextUtils.isEmpty(extension) ? cacheName : cacheName + "." + extension;
        }

    }

    private String getExtension(String url) {
        int dotIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/');
        // Keeps the text after the last dot only when it follows the last slash and is at most
        // four characters: "a/v.m3u8" gives "m3u8", while "a/v.mp4?t=1" gives "" because "mp4?t=1"
        // is seven.
        return dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + 4 > url.length()?url.substring(dotIndex + 1, url.length()):"";
    }
}
