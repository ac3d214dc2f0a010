/*
 * RequestManager subclass that makes Glide hand out ImageRequestBuilder and ImageOptions in place
 * of the plain types. Overriding as is the hook: asBitmap, asDrawable and every load method create
 * their builder through it, so their casts to ImageRequestBuilder hold.
 */
package com.jallavia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class ImageRequestManager extends RequestManager {

    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Any other RequestOptions is applied onto a fresh ImageOptions, so the stored defaults
        // always keep the subclass type.
        if (requestOptions instanceof ImageOptions)
            super.setRequestOptions(requestOptions);
        else
            super.setRequestOptions(new ImageOptions().apply(requestOptions));
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public ImageRequestBuilder<Drawable> load(Uri uri) {
        return (ImageRequestBuilder<Drawable>) super.load(uri);
    }

    /**
     * Returns a Drawable request for a local file; SendImageDialog uses it for its preview.
     */
    public ImageRequestBuilder<Drawable> loadFile(File file) {
        return (ImageRequestBuilder<Drawable>) super.load(file);
    }

    public ImageRequestBuilder<Drawable> loadResourceId(Integer resourceId) {
        return (ImageRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    public ImageRequestBuilder<Drawable> load(String string) {
        return (ImageRequestBuilder<Drawable>) super.load(string);
    }

    /**
     * Merges options into this manager's defaults, which later requests start from. It is
     * synchronized on the manager and returns it for chaining.
     */
    public synchronized ImageRequestManager applyOptions(RequestOptions options) {
        super.applyDefaultRequestOptions(options);
        return this;
    }
}
