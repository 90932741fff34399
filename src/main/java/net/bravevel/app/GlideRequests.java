/*
 * Narrows the return types of the Glide request manager to the app's own `GlideRequest` and
 * `GlideRequests` types, so callers can chain app-specific options without casting. The `as()`
 * override is the single point where request objects are created. The superclass's `asBitmap`,
 * `load` and `download` variants build their requests through `as()`, which is why each of those
 * overrides can safely cast its result to `GlideRequest`. Default options set on this manager are
 * always stored as `GlideOptions`.
 */
package net.bravevel.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {

    /**
     * Takes the same collaborators as the superclass and forwards them unchanged; it adds no state
     * of its own.
     */
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // Every typed request this manager hands out comes from here. Changing the created type
        // would break the casts in the overrides below.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }
    @Override
    public synchronized GlideRequests applyDefaultRequestOptions(RequestOptions requestOptions) {
        // Returns the same manager as the superclass; the cast only restores the subclass type for
        // chaining.
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }
    @Override
    public synchronized GlideRequests setDefaultRequestOptions(RequestOptions requestOptions) {
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }
    @Override
    public GlideRequests addDefaultRequestListener(RequestListener<Object> listener) {
        return (GlideRequests) super.addDefaultRequestListener(listener);
    }
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        // Raw cast: the superclass already produced a `GlideRequest` through `as()`, so only the
        // static type changes.
        return (GlideRequest) super.asBitmap();
    }
    @Override
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest) super.asGif();
    }
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest) super.asDrawable();
    }
    @Override
    public GlideRequest<Drawable> load(Bitmap bitmap) {
        return (GlideRequest) super.load(bitmap);
    }
    @Override
    public GlideRequest<Drawable> load(Drawable drawable) {
        return (GlideRequest) super.load(drawable);
    }
    @Override
    public GlideRequest<Drawable> load(String string) {
        return (GlideRequest) super.load(string);
    }
    @Override
    public GlideRequest<Drawable> load(Uri uri) {
        return (GlideRequest) super.load(uri);
    }
    @Override
    public GlideRequest<Drawable> load(File file) {
        return (GlideRequest) super.load(file);
    }
    @Override
    public GlideRequest<Drawable> load(Integer integer) {
        return (GlideRequest) super.load(integer);
    }
    @Override
    @Deprecated
    public GlideRequest<Drawable> load(URL url) {
        // Kept as a pass-through so the deprecated `URL` overload also yields the app request
        // type.
        return (GlideRequest) super.load(url);
    }
    @Override
    public GlideRequest<Drawable> load(byte[] bytes) {
        return (GlideRequest) super.load(bytes);
    }
    @Override
    public GlideRequest<Drawable> load(Object object) {
        return (GlideRequest) super.load(object);
    }
    @Override
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest) super.downloadOnly();
    }
    @Override
    public GlideRequest<File> download(Object object) {
        return (GlideRequest) super.download(object);
    }
    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest) super.asFile();
    }
    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        // Options that are already `GlideOptions` are stored as given; any other `RequestOptions`
        // is copied into a fresh `GlideOptions` via `apply`, so the stored defaults always have
        // the app's type.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
}
