/*
 * Names cache files for the video proxy cache: the MD5 of the full URL, followed by a short
 * extension when the URL ends in one.
 */
package com.evrinia.yueliao;

import android.text.TextUtils;

import com.danikula.videocache.ProxyCacheUtils;
import com.danikula.videocache.file.FileNameGenerator;

public class MyFileNameGenerator implements FileNameGenerator {

    private static final int MAX_EXTENSION_LENGTH = 4;

    @Override
    public String generate(String url) {
        String extension = getExtension(url);
        int first = url.lastIndexOf('.');
        // If the last dot is past index 18, name the file by the hash of the whole URL plus any
        // extension.
        if (url.length() > 18 && first > 18) {
            return !TextUtils.isEmpty(extension) ? (ProxyCacheUtils.computeMD5(url) + "." + extension) : ProxyCacheUtils.computeMD5(url);
        }
        String name = ProxyCacheUtils.computeMD5(url);
        return !TextUtils.isEmpty(extension) ? (name + "." + extension) : name;

    }

    private String getExtension(String url) {
        String extension;
        int dotIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/');
        extension = (dotIndex != -1) && (dotIndex > slashIndex) && (dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length()) ?
                url.substring(dotIndex + 1, url.length()) : "";
        return extension;
    }

}
