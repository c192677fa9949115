/*
 * Loads a reward-ad proxy class by name the first time it is requested and keeps one instance of
 * it. Calls are then forwarded to that instance by method name and parameter types through
 * reflection, and any exception is printed and swallowed.
 */
package cn.evmevex.eyuancomm.core.impl.ads

import java.lang.reflect.Method

object ReflectiveAdInvoker {

    private var proxyClass: Class<*>? = null
    private var proxyInstance: Any? = null

    fun getProxy(): Any? {
        if (proxyInstance == null) {
            try {
                proxyClass = Class.forName("cn.evmevex.eyuancomm.ads.RewardAdProxy")
                proxyInstance = proxyClass?.getDeclaredConstructor()?.newInstance()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return proxyInstance
    }

    /**
     * Does nothing until getProxy has loaded the class. The method is looked up on every call, so
     * an unknown name or signature only prints a stack trace.
     */
    fun invokeMethod(methodName: String, paramTypes: Array<Class<*>>, args: Array<Any?>) {
        try {
            val cls = proxyClass
            if (cls != null) {
                val method: Method = cls.getMethod(methodName, *paramTypes)
                method.invoke(proxyInstance, *args)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
