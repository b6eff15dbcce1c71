package org.devio.takephoto.model;

import java.lang.reflect.Method;

/**
 * Stand-in for TakePhoto's InvokeParam, written for this project: one TakePhoto call held back
 * while a permission is asked for (the real TakePhoto object it targets, the method and its
 * arguments), so it can be made once the permission is granted.
 */
public class InvokeParam {
    private final Object proxy;
    private final Method method;
    private final Object[] args;

    public InvokeParam(Object proxy, Method method, Object[] args) {
        this.proxy = proxy;
        this.method = method;
        this.args = args;
    }

    public Object getProxy() {
        return proxy;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
