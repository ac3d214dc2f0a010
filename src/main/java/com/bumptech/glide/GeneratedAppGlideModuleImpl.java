/*
 * Supplies Glide's app-level module. It turns off manifest module parsing, excludes no modules,
 * and gives Glide a factory that builds an ImageRequestManager in place of Glide's default request
 * manager.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.jallavia.utils.ImageRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The module that Glide's annotation processor would generate for the app: it makes Glide hand out
 * the app's ImageRequestManager, which com.jallavia.utils.ImageLoader relies on.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    /**
     * The context is not kept or used.
     */
    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // With this false, Glide loads no modules declared in the manifest; only this module
        // applies.
        return false;
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no module class is skipped.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Glide calls this factory whenever it needs a new request manager. It passes the
        // factory's four arguments unchanged to ImageRequestManager, so every request manager
        // Glide creates has that type.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new ImageRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
