// Stand-in for TakePhoto (com.jph.takephoto): gallery pick, centre crop and compression.
package com.jph.takephoto.model;

import java.lang.reflect.Method;

/**
 * 一次被代理拦下的 TakePhoto 调用，授权后可重放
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
