package com.ixtebex.germanforkid;

import glide.AppGlideModule;

/**
 * Empty module: Glide's default configuration applies with no overrides here.
 */
public final class MyGlideApp extends AppGlideModule {


}
