package app.listener;

import ads.InterstitialAd;

/**
 * Declares no members; abstract, so only subclasses can be instantiated.
 */
public abstract class BaseListener extends InterstitialAd
{
}
