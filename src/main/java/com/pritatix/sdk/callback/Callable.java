/*
 * A single-method callback used across the SDK to hand back one result of type T.
 */
package com.pritatix.sdk.callback;

/**
 * 通用回调：结果通过 call 传回。
 */
public interface Callable<T> {

    void call(T result);
}
