package com.facebook.share.model;

/** STAND-IN for the Facebook SDK's ShareContent: what a share dialog is given. */
public abstract class ShareContent {
}
