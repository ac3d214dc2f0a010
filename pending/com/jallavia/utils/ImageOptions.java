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

/**
 * RequestOptions subclass whose overrides only narrow the return type, so chained calls stay
 * ImageOptions. Each cast relies on the superclass returning this instance or a copy of its class.
 */
final public class ImageOptions extends RequestOptions implements Cloneable {

    /**
     * ImageRequestManager passes foreign options through here, so its stored defaults are always
     * ImageOptions.
     */
    @Override
    public ImageOptions apply(BaseRequestOptions<?> o) {
        return (ImageOptions) super.apply(o);
    }

    @Override
    public ImageOptions c() {
        return (ImageOptions) super.c();
    }

    @Override
    public ImageOptions d() {
        return (ImageOptions) super.d();
    }

    @Override
    public ImageOptions e() {
        return (ImageOptions) super.e();
    }

    @Override
    public ImageOptions f() {
        return (ImageOptions) super.f();
    }

    @Override
    public ImageOptions clone() {
        // Object cloning keeps the runtime class, so the copy is still an ImageOptions.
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
    public ImageOptions k() {
        return (ImageOptions) super.k();
    }

    @Override
    public ImageOptions downsample(DownsampleStrategy strategy) {
        return (ImageOptions) super.downsample(strategy);
    }

    @Override
    public ImageOptions m(int i) {
        return (ImageOptions) super.m(i);
    }

    @Override
    public ImageOptions format(DecodeFormat format) {
        return (ImageOptions) super.format(format);
    }

    @Override
    public ImageOptions X() {
        return (ImageOptions) super.X();
    }

    @Override
    public ImageOptions Y() {
        return (ImageOptions) super.Y();
    }

    @Override
    public ImageOptions Z() {
        return (ImageOptions) super.Z();
    }

    @Override
    public ImageOptions a0() {
        return (ImageOptions) super.a0();
    }

    @Override
    public ImageOptions override(int i, int i1) {
        // Sizes are in pixels.
        return (ImageOptions) super.override(i, i1);
    }

    @Override
    public ImageOptions e0(int i) {
        return (ImageOptions) super.e0(i);
    }

    @Override
    public ImageOptions f0(Drawable drawable) {
        return (ImageOptions) super.f0(drawable);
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

    @Override
    public ImageOptions sizeMultiplier(float v) {
        return (ImageOptions) super.sizeMultiplier(v);
    }

    @Override
    public ImageOptions o0(boolean b) {
        return (ImageOptions) super.o0(b);
    }

    @Override
    public ImageOptions q0(Transformation<Bitmap> transformation) {
        return (ImageOptions) super.q0(transformation);
    }

    @Override
    public ImageOptions w0(boolean b) {
        return (ImageOptions) super.w0(b);
    }
}
