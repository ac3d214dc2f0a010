/*
 * RequestOptions subclass whose overrides each call the Glide implementation and cast the result
 * back, so chained option calls keep the ImageOptions type. The option logic itself lives in
 * RequestOptions; these methods only narrow the return type. ImageRequestManager.setRequestOptions
 * wraps any plain RequestOptions in an ImageOptions through apply, so the manager's defaults are
 * held as this type.
 */
package com.jallavia.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

final public class ImageOptions extends RequestOptions implements Cloneable {

    /**
     * Copies the options set on o over this one's; ImageRequestManager uses it to convert plain
     * RequestOptions.
     */
    @Override
    public ImageOptions apply(BaseRequestOptions<?> o) {
        return (ImageOptions) super.apply(o);
    }

    /**
     * After this, each later option call works on a copy and leaves this instance unchanged.
     */
    @Override
    public ImageOptions autoClone() {
        return (ImageOptions) super.autoClone();
    }

    @Override
    public ImageOptions centerCrop() {
        return (ImageOptions) super.centerCrop();
    }

    @Override
    public ImageOptions centerInside() {
        return (ImageOptions) super.centerInside();
    }

    @Override
    public ImageOptions circleCrop() {
        return (ImageOptions) super.circleCrop();
    }

    /**
     * The copy keeps the ImageOptions runtime type, so the cast holds, and it can be changed
     * independently of this one.
     */
    @Override
    public ImageOptions clone() {
        return (ImageOptions) super.clone();
    }

    @Override
    public ImageOptions decode(Class<?> aClass) {
        return (ImageOptions) super.decode(aClass);
    }

    @Override
    public ImageOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public ImageOptions dontAnimate() {
        return (ImageOptions) super.dontAnimate();
    }

    @Override
    public ImageOptions downsample(DownsampleStrategy strategy) {
        return (ImageOptions) super.downsample(strategy);
    }

    @Override
    public ImageOptions error(int i) {
        return (ImageOptions) super.error(i);
    }

    @Override
    public ImageOptions format(DecodeFormat format) {
        return (ImageOptions) super.format(format);
    }

    /**
     * Freezes the options; later changes throw in Glide unless autoClone is set or a clone is
     * changed instead.
     */
    @Override
    public ImageOptions lock() {
        return (ImageOptions) super.lock();
    }

    /**
     * Optional variants are skipped for resource types the crop cannot apply to, where the plain
     * variant would fail.
     */
    @Override
    public ImageOptions optionalCenterCrop() {
        return (ImageOptions) super.optionalCenterCrop();
    }

    @Override
    public ImageOptions optionalCenterInside() {
        return (ImageOptions) super.optionalCenterInside();
    }

    @Override
    public ImageOptions optionalCircleCrop() {
        return (ImageOptions) super.optionalCircleCrop();
    }

    /**
     * Fixed target size in pixels, width first; for example 200, 100 decodes for a 200-wide,
     * 100-high target.
     */
    @Override
    public ImageOptions override(int i, int i1) {
        return (ImageOptions) super.override(i, i1);
    }

    @Override
    public ImageOptions placeholder(int i) {
        return (ImageOptions) super.placeholder(i);
    }

    @Override
    public ImageOptions placeholder(Drawable drawable) {
        return (ImageOptions) super.placeholder(drawable);
    }

    @Override
    public ImageOptions priority(Priority priority) {
        return (ImageOptions) super.priority(priority);
    }

    @Override
    public <Y> ImageOptions set(Option<Y> option, Y y) {
        return (ImageOptions) super.set(option, y);
    }

    @Override
    public ImageOptions signature(Key key) {
        return (ImageOptions) super.signature(key);
    }

    /**
     * Glide accepts values from 0 to 1; for example 0.5 on a 400-pixel target loads at 200 pixels.
     */
    @Override
    public ImageOptions sizeMultiplier(float v) {
        return (ImageOptions) super.sizeMultiplier(v);
    }

    /**
     * true bypasses the in-memory cache only; disk caching is still set by diskCacheStrategy.
     */
    @Override
    public ImageOptions skipMemoryCache(boolean b) {
        return (ImageOptions) super.skipMemoryCache(b);
    }

    @Override
    public ImageOptions transform(Transformation<Bitmap> transformation) {
        return (ImageOptions) super.transform(transformation);
    }

    @Override
    public ImageOptions useAnimationPool(boolean b) {
        return (ImageOptions) super.useAnimationPool(b);
    }
}
