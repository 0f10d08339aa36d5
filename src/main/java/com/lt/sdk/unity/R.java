package com.lt.sdk.unity;

public final class R { private R() {} }
