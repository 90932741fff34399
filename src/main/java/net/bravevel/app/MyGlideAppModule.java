/*
 * Empty app-level Glide module whose annotation triggers generation of the `GlideApp` API.
 */
package net.bravevel.app;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyGlideAppModule extends AppGlideModule {

}
