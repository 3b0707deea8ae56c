/*
 * Wraps a value given at construction so that each call returns that same value.
 */
package cn.pelrolor.readerlib.device;

import java.util.concurrent.Callable;

public class ICallable<T> implements Callable {
    private T data;
    ICallable(T data){
        this.data=data;
    }
    @Override
    public T call() throws Exception {
        return data;
    }
}
