/*
 * RequestBuilder subclass returned by ImageRequestManager, so a load chain such as loadFile,
 * addListener and into keeps the ImageRequestBuilder type between calls. Each override hands the
 * work to Glide's RequestBuilder and casts the result. Raw casts are used, so the generic
 * parameter goes unchecked at those points. The constructor is package-private, so only code in
 * this package, here ImageRequestManager.as, creates instances.
 */
package com.jallavia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Arguments are passed straight to Glide; ImageRequestManager.as supplies the manager's own
     * glide and context.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> override(int resizeWidth, int resizeHeight) {
        return (ImageRequestBuilder) super.override(resizeWidth, resizeHeight);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> placeholder(int errorPlaceHolder) {
        // Drawable resource shown while the load is running.
        return (ImageRequestBuilder) super.placeholder(errorPlaceHolder);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> placeholder(Drawable errorDrawable) {
        return (ImageRequestBuilder) super.placeholder(errorDrawable);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> priority(Priority priority) {
        return (ImageRequestBuilder) super.priority(priority);
    }

    @Override
    public <Y> ImageRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (ImageRequestBuilder) super.set(option, value);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> signature(Key signature) {
        return (ImageRequestBuilder) super.signature(signature);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Must lie from 0 to 1; for example 0.5 on a 400-pixel target loads at 200 pixels.
        return (ImageRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        // true bypasses only the in-memory cache; disk caching follows diskCacheStrategy.
        return (ImageRequestBuilder) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> thumbnail(float thumbSizeMultiplier) {
        return (ImageRequestBuilder) super.thumbnail(thumbSizeMultiplier);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (ImageRequestBuilder) super.transform(transformation);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> useAnimationPool(boolean isTransitionEnabled) {
        return (ImageRequestBuilder) super.useAnimationPool(isTransitionEnabled);
    }

    /**
     * Replaces any listeners added before, whereas addListener keeps them.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        return (ImageRequestBuilder) super.listener(listener);
    }

    /**
     * Merges the options set on o into this builder's options.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> o) {
        return (ImageRequestBuilder) super.apply(o);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> centerCrop() {
        return (ImageRequestBuilder) super.centerCrop();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> centerInside() {
        return (ImageRequestBuilder) super.centerInside();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> circleCrop() {
        return (ImageRequestBuilder) super.circleCrop();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder) super.clone();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (ImageRequestBuilder) super.decode(resourceClass);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (ImageRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> dontAnimate() {
        // Turns off the transition when the resource is shown.
        return (ImageRequestBuilder) super.dontAnimate();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        return (ImageRequestBuilder) super.downsample(downsampleStrategy);
    }

    /**
     * Drawable resource shown when the load fails.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> error(int placeholderResourceId) {
        return (ImageRequestBuilder) super.error(placeholderResourceId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> format(DecodeFormat decodeFormat) {
        return (ImageRequestBuilder) super.format(decodeFormat);
    }

    /**
     * Keeps earlier listeners; SendImageDialog adds one here that reveals its send button once the
     * preview is ready.
     */
    public ImageRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        return (ImageRequestBuilder) super.addListener(listener);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Uri url) {
        return (ImageRequestBuilder) super.load(url);
    }

    /**
     * ImageRequestManager.loadFile reaches this override, because the manager's load builds the
     * request through its overridden as method.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> load(File file) {
        return (ImageRequestBuilder) super.load(file);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Integer bitmapResourceId) {
        return (ImageRequestBuilder) super.load(bitmapResourceId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Object model) {
        return (ImageRequestBuilder) super.load(model);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(String imageId) {
        return (ImageRequestBuilder) super.load(imageId);
    }

    /**
     * Skipped for resource types the crop cannot apply to, where centerCrop would fail.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (ImageRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> optionalCenterInside() {
        return (ImageRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (ImageRequestBuilder) super.optionalCircleCrop();
    }
}
