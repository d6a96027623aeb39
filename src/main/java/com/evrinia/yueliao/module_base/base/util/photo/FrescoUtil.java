/*
 * Static helpers around Fresco. init sets up the image pipeline with an OkHttp client, a disk
 * cache and a progress-reporting network interceptor; the load methods then build image requests
 * and swap controllers on SimpleDraweeView instances. Progress runs through the shared
 * responseBodyMap: the progress-taking load methods store a weak reference to a listener under the
 * request URL, the interceptor wraps each network response in ProgressResponseBody, and that body
 * looks the listener up by URL on the main thread, removing the entry once the download is done.
 * The request-building and cache methods depend on the pipeline that init creates. The OkHttp
 * client uses the platform trust manager with a socket factory that sets the enabled TLS protocols
 * on every socket.
 */
package com.evrinia.yueliao.module_base.base.util.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.logging.FLog;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evrinia.yueliao.module_base.ModuleBase;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class FrescoUtil {
    /**
     * Single background thread on which queryCache delivers its disk-cache results, so those
     * callbacks arrive off the main thread and in submission order.
     */
    private static Executor frescoExecutor = Executors.newSingleThreadExecutor();

    /**
     * Builds the OkHttp client, the disk cache config and the pipeline config, hands them to
     * Fresco.initialize, and then raises Fresco logging to verbose.
     */
    public static final void init(Context context) {
        Set<RequestListener> requestListeners = new HashSet<>();
        // Logs each pipeline request; it is paired with the verbose FLog level set at the end of
        // init.
        requestListeners.add(new RequestLoggingListener());

        // Connect, read and write are each capped at 10 seconds, so a stalled image download fails
        // after that long instead of holding the pipeline.
        OkHttpClient client = getOkHttpClientBuilder().connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addNetworkInterceptor(new Interceptor() {
                    // As a network interceptor, it runs only for responses that actually come over
                    // the network. Images served from Fresco's own caches never reach it and
                    // produce no progress callbacks.
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Request request = chain.request();

                        Response originalResponse = chain.proceed(request);
                        // Listener lookup is keyed by this string, so a caller must register
                        // exactly the URL that reaches the network; a redirected response, for
                        // example, carries the new URL.
                        String url = originalResponse.request().url().toString();
                        // Only the body is replaced; newBuilder keeps the status, headers and
                        // request of the original response.
                        ProgressResponseBody body = new ProgressResponseBody(url, originalResponse.body());
                        return originalResponse.newBuilder()
                                .body(body)
                                .build();
                    }
                })
                .build();

        // Main disk cache limits are 200 MiB normally, 100 MiB when the device reports low disk
        // space, and 10 MiB when space is very low.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setMaxCacheSize(200 * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(100 * 1024 * 1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(10 * 1024 * 1024)
                .build();


        // RGB_565 uses two bytes per pixel instead of four for ARGB_8888, which halves bitmap
        // memory but drops alpha. Downsampling and network resize/rotate let ResizeOptions shrink
        // images while they are decoded.
        Fresco.initialize(context, OkHttpImagePipelineConfigFactory.newBuilder(context, client)

                        .setRequestListeners(requestListeners)
                        .setBitmapsConfig(Bitmap.Config.RGB_565)
                        .setDownsampleEnabled(true)
                        .setDiskCacheEnabled(true)
                        .setMainDiskCacheConfig(diskCacheConfig)
                        .setResizeAndRotateEnabledForNetwork(true)
                        .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                        .build()

        );
        // Verbose is the most detailed level, so Fresco output at every level is printed from here
        // on.
        FLog.setMinimumLoggingLevel(FLog.VERBOSE);

    }

    /**
     * Returns an OkHttp builder whose TLS sockets use the platform's default trust store and have
     * TLSv1 through TLSv1.2 enabled. Any setup failure is rethrown as a RuntimeException, so init
     * fails immediately.
     */
    private static OkHttpClient.Builder getOkHttpClientBuilder() {
        try {
            // Use the platform's default trust manager
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            // OkHttp's sslSocketFactory(factory, trustManager) takes an X509TrustManager, so the
            // first one found is used; if there is none, setup stops with the exception below.
            for (TrustManager candidate : trustManagerFactory.getTrustManagers()) {
                if (candidate instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) candidate;
                    break;
                }
            }
            if (trustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; only the chosen trust
            // manager validates servers.
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

            // Create an ssl socket factory that enables TLSv1 to TLSv1.2 on every socket
            final SSLSocketFactory sslSocketFactory = new Tls12SocketFactory(sslContext.getSocketFactory());
            // Starts from OkHttp's default settings; init adds the timeouts and the interceptor to
            // this builder.
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.sslSocketFactory(sslSocketFactory, trustManager);

            return builder;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Shows a drawable resource directly, without the request-building path used for URLs.
     */
    public static final void setImageRes(SimpleDraweeView view, int resId) {
        view.setImageResource(resId);
    }


    /**
     * Width and height of 0 make the four-argument overload use the request without ResizeOptions.
     */
    private static final void setImageUrl(SimpleDraweeView view, String url) {
        setImageUrl(view, url, 0, 0);
    }
    /**
     * The postprocessor runs on the decoded bitmap before it is shown. Passing the view's old
     * controller lets Fresco reuse it instead of allocating a new one.
     */
    public static final void loadImagePostProcess(Uri uri, SimpleDraweeView view, BasePostprocessor basePostprocessor){
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)//是否允许渐进式打印
                .setLocalThumbnailPreviewsEnabled(true)//是否支持略缩图的显示(直接显示，默认不显示)
                .setPostprocessor(basePostprocessor)
                .build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco
                .newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .setAutoPlayAnimations(true)
                .build();
        view.setController(controller);
    }
    /**
     * Uses 0x0 so that no resize is applied, and keeps the caller's listener.
     */
    private static void setImageUrl(SimpleDraweeView view, String url, ControllerListener controllerListener) {
        setImageUrl(view, url, 0, 0, controllerListener);
    }
    /**
     * Unlike the setImageUrl paths, this sets no old controller, no tap-to-retry and no
     * progressive request. The string is parsed as-is, so a plain file path without a scheme is
     * not turned into a file URI here.
     */
    public static void loadImageControllerListener(SimpleDraweeView view, String uri, ControllerListener controllerListener) {
        PipelineDraweeController controller = (PipelineDraweeController) Fresco
                .newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(Uri.parse(uri))
                .build();
        view.setController(controller);

    }

    public static void setImageUrl(SimpleDraweeView view, String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = url.startsWith("http") ? Uri.parse(url) : Uri.fromFile(new File(url));
        ImageRequest request = width != 0 && height != 0 ? getResizeImageRequest(uri, width, height) : getImageRequest(uri);
        setController(view, request, true);
    }


    /**
     * The guard differs from the overload above: only null returns early. An empty string goes
     * through Uri.parse, so a controller is still built for an empty URI.
     */
    public static void setImageUrl(SimpleDraweeView view, String url, int width, int height, ControllerListener controllerListener) {
        if (url == null) {
            return;
        }
        Uri uri = TextUtils.isEmpty(url) || url.startsWith("http") ? Uri.parse(url) : Uri.fromFile(new File(url));
        ImageRequest request = width != 0 && height != 0 ? getResizeImageRequest(uri, width, height) : getImageRequest(uri);
        setController(view, request, true, controllerListener);
    }

    /**
     * The listener is registered under uri.toString(), which must equal the URL the interceptor
     * sees. lowUri is shown first while uri loads. Only a weak reference is stored, so the caller
     * must keep its own reference or updates stop once the listener is collected.
     */
    public static void loadImage(SimpleDraweeView view, Uri lowUri, Uri uri, ProgressResponseBody.ProgressListener progressListener, ControllerListener controllerListener) {
        WeakReference<ProgressResponseBody.ProgressListener> listener = new WeakReference<>(progressListener);
        // 进度回调按完整请求地址查找
        responseBodyMap.put(uri.toString(), listener);

        setController(view, lowUri, uri, controllerListener);
    }


    public static final void loadFile(SimpleDraweeView view, String url) {
        setImageUrl(view, url);
    }

    public static final void loadFile(SimpleDraweeView view, String url, int width, int height) {
        setImageUrl(view, url, width, height);
    }

    public static final void loadImage(SimpleDraweeView view, String url, ProgressResponseBody.ProgressListener progressListener) {


        WeakReference<ProgressResponseBody.ProgressListener> listener = new WeakReference<>(progressListener);
        // Registering the same URL again replaces the earlier listener, since the map holds one
        // entry per key.
        responseBodyMap.put(url, listener);
        setImageUrl(view, url);
    }

    public static final void loadImage(SimpleDraweeView view, String url, int width, int height, ProgressResponseBody.ProgressListener progressListener, ControllerListener controllerListener) {
        WeakReference<ProgressResponseBody.ProgressListener> listener = new WeakReference<>(progressListener);
        // The key is the raw string, while setImageUrl turns a non-http path into a file URI. Such
        // file loads never go through OkHttp, so their listener receives no updates.
        responseBodyMap.put(url, listener);
        setImageUrl(view, url, width, height, controllerListener);
    }

    public static final void loadImage(SimpleDraweeView view, String url, int width, int height, ProgressResponseBody.ProgressListener progressListener) {
        WeakReference<ProgressResponseBody.ProgressListener> listener = new WeakReference<>(progressListener);
        responseBodyMap.put(url, listener);
        setImageUrl(view, url, width, height);
    }

    public static final void loadImage(SimpleDraweeView view, String url) {
        setImageUrl(view, url);
    }

    public static final void loadImage(SimpleDraweeView view, String url, ControllerListener controllerListener) {
       setImageUrl(view, url, controllerListener);
    }

    /**
     * Tap-to-retry lets the user restart a failed load by tapping the view. autostart decides
     * whether animated images start playing once they are ready.
     */
    private static void setController(SimpleDraweeView view, ImageRequest request, boolean autostart) {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .setAutoPlayAnimations(autostart)
                .setTapToRetryEnabled(true)
                .build();
        view.setController(controller);
    }

    /**
     * Same as the overload above plus the caller's listener, which receives this controller's
     * submit, intermediate, final and failure events.
     */
    private static void setController(SimpleDraweeView view, ImageRequest request, boolean autostart, ControllerListener controllerListener) {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .setTapToRetryEnabled(true)
                .setControllerListener(controllerListener)
                .setAutoPlayAnimations(true)
                .build();
        view.setController(controller);
    }

    /**
     * lowReq is set as the low-resolution request, so Fresco shows lowUri until the full image at
     * uri is available. Neither request is resized.
     */
    private static void setController(SimpleDraweeView view, Uri lowUri, Uri uri, ControllerListener controllerListener) {

        ImageRequest lowReq = ImageRequestBuilder.newBuilderWithSource(lowUri)
                .setProgressiveRenderingEnabled(true)//是否允许渐进式打印
                .setLocalThumbnailPreviewsEnabled(true).build();//是否支持略缩图的显示(直接显示，默认不显示)

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)//是否允许渐进式打印
                .setLocalThumbnailPreviewsEnabled(true).build();//是否支持略缩图的显示(直接显示，默认不显示)

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(lowReq)
                .setImageRequest(request)
                .setOldController(view.getController())
                .setControllerListener(controllerListener)
                .setAutoPlayAnimations(true)
                .build();
        view.setController(controller);
    }


    /**
     * Decodes into the memory bitmap cache without binding a view; an empty path does nothing. A
     * later load hits this entry only if its request maps to the same key, for example the same
     * http URL with the same width and height through setImageUrl.
     */
    public static final void prefetchToBitmapCache(String path, int width, int height) {
        if (!TextUtils.isEmpty(path)) {

            ImageRequest request = getResizeImageRequest(Uri.parse(path), width, height);
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            imagePipeline.prefetchToBitmapCache(request, null);
        }
    }

    /**
     * Unresized counterpart, which matches later loads made with width or height 0.
     */
    public static final void prefetchToBitmapCache(String path) {
        if (!TextUtils.isEmpty(path)) {
            ImageRequest request = getImageRequest(Uri.parse(path));

            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            imagePipeline.prefetchToBitmapCache(request, null);
        }
    }

    /**
     * Progressive JPEGs are shown in passes as they download, following the
     * SimpleProgressiveJpegConfig set in init.
     */
    private static ImageRequest getImageRequest(Uri uri) {
        return ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)//是否允许渐进式打印
                .setLocalThumbnailPreviewsEnabled(true)//是否支持略缩图的显示(直接显示，默认不显示)
                .build();
    }

    /**
     * ResizeOptions make the decoder downsample toward width x height, so a large photo requested
     * at 100x100 is decoded into a much smaller bitmap. The values are pixels, so dp sizes need
     * dp2px first.
     */
    private static ImageRequest getResizeImageRequest(Uri uri, int width, int height) {
        return ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)//是否允许渐进式打印
                .setLocalThumbnailPreviewsEnabled(true)//是否支持略缩图的显示(直接显示，默认不显示)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
    }

    /**
     * Goes through the view's own URI setter, without the progressive, retry or resize settings
     * used by setController.
     */
    public static void setImgUrl(SimpleDraweeView simpleDraweeView, String path) {
        if (TextUtils.isEmpty(path)) return;
        simpleDraweeView.setImageURI(Uri.parse(path));
    }


    /**
     * Adding 0.5 before truncation rounds to the nearest integer for positive values: 45 px at
     * density 2.0 gives 22.5 + 0.5 = 23.0, so the result is 23.
     */
    public static final int px2dp(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((float) pxValue / scale + 0.5F);
    }

    /**
     * Rounding works the same way: 10.5 dp at density 1.5 is 15.75, plus 0.5 is 16.25, so the
     * result is 16 px.
     */
    public static final int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5F);

    }
    /**
     * Fetches and decodes the full image. With CallerThreadExecutor, the subscriber's callbacks
     * run on whichever pipeline thread finishes the request, not on the main thread.
     */
    public static void loadToBitmap(String url, BaseBitmapDataSubscriber baseBitmapDataSubscriber){
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)//是否允许渐进式打印
                .build();
        Fresco.getImagePipeline().fetchDecodedImage(imageRequest, ModuleBase.getContext()).subscribe(baseBitmapDataSubscriber, CallerThreadExecutor.getInstance());
    }



    /**
     * Finds the encoded file for a URL in the main disk cache without any network access, and
     * returns null when the cache holds no entry for the key. The key is derived from the parsed
     * URL, so entries stored under a different URI string, such as a file URI, are not found.
     */
    public static File getCacheFile(String bitmapUrl){

        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(bitmapUrl))
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.DISK_CACHE)
                .build();

        CacheKey cacheKey =
                DefaultCacheKeyFactory
                        .getInstance()
                        .getEncodedCacheKey(request, null);

        BinaryResource resource = ImagePipelineFactory
                .getInstance()
                .getMainFileCache()
                .getResource(cacheKey);

        if (resource == null) {
            return null;
        }
        FileBinaryResource fileBinaryResource = (FileBinaryResource) resource;
        return fileBinaryResource.getFile();

    }


    /**
     * Asks asynchronously whether the URI's encoded image is in the disk cache; the Boolean result
     * reaches the subscriber on frescoExecutor's single thread.
     */
    public static final void queryCache(Uri uri, DataSubscriber<Boolean> dataSubscriber) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();

        imagePipeline.isInDiskCache(uri).subscribe(dataSubscriber,frescoExecutor);
    }


    //保存请求地址和监听器的map
    private static Map<String, WeakReference<ProgressResponseBody.ProgressListener>> responseBodyMap = new HashMap<>();


    /**
     * ResponseBody wrapper that counts bytes as the pipeline reads the stream. It posts every read
     * to the main thread, where the listener registered for url in the static responseBodyMap
     * receives the running total, so a large image can produce many main-thread callbacks.
     */
    public static final class ProgressResponseBody extends ResponseBody {

        //实际的待包装响应体
        private final ResponseBody responseBody;
        //实际的进度回调接口
        private ProgressListener proxyProgressListener = new ProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                // The lookup happens at callback time, not at construction, so a listener
                // registered or replaced mid-download still gets later updates. A missing or
                // collected listener turns the update into a no-op.
                WeakReference<ProgressListener> progressResponseBodyWeakReference = responseBodyMap.get(url);
                if (progressResponseBodyWeakReference == null || progressResponseBodyWeakReference.get() == null) {
                    return;
                }
                //上下文，这里就是回调给外面使用者的监听器
                progressResponseBodyWeakReference.get().update(bytesRead, contentLength, done);
                // done becomes true only after the wrapped source has returned -1.
                if (done) {
                    //包装完成,移除
                    responseBodyMap.remove(url);
                }
            }
        };
        //包装完成的BufferedSource
        private BufferedSource bufferedSource;

        String url;
        /**
         * The handler is bound to the main looper, so listener calls, and the lookups and removals
         * in responseBodyMap they trigger, all run on the main thread.
         */
        Handler handler;

        public ProgressResponseBody(String url, ResponseBody responseBody) {
            this.responseBody = responseBody;
            this.url = url;
            //初始化主线程Handler对象，回调会在主线程中执行。当然你可以按你的方式做调整
            this.handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        /**
         * May be -1 when the server sends no Content-Length; that value is passed to the listener
         * unchanged.
         */
        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        /**
         * The wrapped stream is created once and cached, so repeated source() calls return the
         * same counting stream and no bytes are counted twice.
         */
        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                //包装
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {

            return new ForwardingSource(source) {
                //当前已读取的字节数
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    // An end-of-stream read adds nothing to the total and is reported as done. If
                    // the main thread keeps up, reads of 8192, 8192 and 1000 bytes followed by the
                    // end give updates of 8192, 16384 and 17384, then 17384 with done set.
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead +=
                            bytesRead != -1 ? bytesRead : 0;   //计算当前读取的字节数，如果读完了则为-1
                    // The runnable reads totalBytesRead when it runs, so an update can already
                    // include bytes from later reads; bytesRead is captured per call.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //回调进度接口
                            proxyProgressListener.update(totalBytesRead, responseBody.contentLength(),
                                    bytesRead == -1);
                        }
                    });

                    return bytesRead;
                }
            };
        }

        //下载进度回调接口
        public interface ProgressListener {
            /**
             * bytesRead is the cumulative count, contentLength may be -1 when unknown, and done is
             * true on the final call.
             */
            void update(long bytesRead, long contentLength, boolean done);

        }
    }

    /**
     * Decorator over the context's socket factory: each create method delegates and then enables
     * TLSv1, TLSv1.1 and TLSv1.2 on the returned socket. This matters on older Android releases
     * that support TLS 1.1 and 1.2 but do not enable them by default.
     */
    static class Tls12SocketFactory extends SSLSocketFactory {
        private final String[] TLS_SUPPORT_VERSION = {"TLSv1", "TLSv1.1", "TLSv1.2"};

        final SSLSocketFactory delegate;

        public Tls12SocketFactory(SSLSocketFactory base) {
            this.delegate = base;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return patch(delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return patch(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
            return patch(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return patch(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return patch(delegate.createSocket(address, port, localAddress, localPort));
        }

        /**
         * Non-SSL sockets are returned unchanged. setEnabledProtocols throws
         * IllegalArgumentException if the socket does not support one of the listed versions.
         */
        private Socket patch(Socket s) {
            if (s instanceof SSLSocket) {
                ((SSLSocket) s).setEnabledProtocols(TLS_SUPPORT_VERSION);
            }
            return s;
        }
    }

}
