// Stand-in for Facebook's FacebookCallback (g in com.facebook).
package com.facebook;

public interface g<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(i error);
}
