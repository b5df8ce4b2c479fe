/*
 * Glide application module that declares nothing and keeps the inherited defaults.
 */
package com.ixtebex.germanforkid;

import com.bumptech.glide.module.AppGlideModule;

public final class MyGlideApp extends AppGlideModule {


}
