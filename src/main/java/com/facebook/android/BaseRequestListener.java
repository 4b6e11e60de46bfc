package com.facebook.android;

/** The base of the app's Facebook request listeners; each subclass handles the answer. */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
}
