package com.meituan.android.yoda.util;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 对象的代理类
 * <p>
 */
public class ObjectProxy {


    //只能通过 create() 创建
    private ObjectProxy() {
    }

    /**
     * Package-private factory; the constructor is private.
     */
    static ObjectProxy create() {
        return new ObjectProxy();
    }

    <T> T createProxy(@NonNull T target, @NonNull IProxyListener listener, Object[] methodArgs) {
        InvocationHandler handler = new ListenerHandler(target, listener, methodArgs);
        Set<Class<?>> interfaceProxies = new HashSet<>();
        Class<?> clazz = target.getClass();
        // getInterfaces() lists only directly declared interfaces, so the walk goes up the
        // hierarchy. The HashSet drops duplicates, which Proxy.newProxyInstance rejects.
        while (clazz != null) {
            interfaceProxies.addAll(Arrays.asList(clazz.getInterfaces()));
            clazz = clazz.getSuperclass();
        }
        // The proxy implements only the collected interfaces. Assigning it to a class type throws
        // ClassCastException.
        return (T) Proxy.newProxyInstance(
                target.getClass().getClassLoader(),
                interfaceProxies.toArray(new Class[interfaceProxies.size()]),
                handler);
    }

    public interface IProxyListener {

        /**
         * 方法调用通知监听器
         *
         * @param methodCalled     调用的函数method
         * @param methodArgs       函数的参数，Java按值传递，可以改变对象的内容但不能改变它的引用。
         * @param weakParamObjects 转为弱引用参数的列表，仅作为参考，防止内存泄漏
         */
        void onInvoke(Method methodCalled, Object[] methodArgs, Object[] weakParamObjects);
    }

    //处理代理的类
    private static class ListenerHandler implements InvocationHandler {

        //创建代理时传入参数的弱引用
        private WeakReference[] weakArgs;
        //原始被代理的对象
        private Object target;
        private IProxyListener listener;

        /**
         * 构造器
         * @param target 目标类
         * @param listener 函数监听器
         * @param args 参数
         */
        public ListenerHandler(Object target, IProxyListener listener, Object[] args) {
            this.target = target;
            this.listener = listener;
            //只保存弱引用参数
            if (args != null) {
                // Null args leave weakArgs null, and the listener then receives null. Referents
                // may already be cleared when the listener reads them.
                weakArgs = new WeakReference[args.length];
                for (int i = 0; i < args.length; i++) {
                    weakArgs[i] = new WeakReference(args[i]);
                }
            }
        }

        /**
         * 代理被调用的方法
         * @param proxy 代理对象
         * @param method 方法
         * @param args 参数
         * @return 被代理对象上该方法的返回值
         * @throws Throwable
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            //equals、hashCode、toString直接由被代理对象处理，不通知监听器
            if ("equals".equals(method.getName())) {
                // Compares identity with the unwrapped target or the proxy itself, and the listener is not notified.
                return target == args[0] || proxy == args[0];
            }
            if ("hashCode".equals(method.getName())) {
                return target.hashCode();
            }
            if ("toString".equals(method.getName())) {
                return target.toString();
            }

            //声明方法监听器的触发点
            listener.onInvoke(method, args, weakArgs);
            // The listener has already run, even if the target then throws. Exceptions from the
            // target are unwrapped from InvocationTargetException.
            try {
                final Object result = method.invoke(target, args); //通过反射调用对象target的method方法,使用args作为参数并返回结果
                return result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
