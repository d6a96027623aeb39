package com.evrinia.yueliao.module_base.base.util.photo;

import com.bumptech.glide.request.RequestOptions;

/**
 * The option type that GlideRequests keeps as its default options; plain RequestOptions are
 * copied into one of these.
 */
public final class GlideOptions extends RequestOptions {
}
