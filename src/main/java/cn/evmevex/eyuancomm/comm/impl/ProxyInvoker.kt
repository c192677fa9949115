package cn.evmevex.eyuancomm.comm.impl

import cn.evmevex.eyuancomm.comm.utils.Logger
import java.lang.reflect.InvocationTargetException

/**
 * Creates the channel proxy by name and calls its methods by name. It holds the proxy, so callers pass only the
 * method name, the exact parameter types and the arguments.
 */
object ProxyInvoker {

    private var proxyInstance: Any? = null

    /**
     * The proxy class is looked up by name; a build without it leaves the proxy null.
     */
    fun createProxy(channelId: String): Any? {
        proxyInstance = try {
            Class.forName("cn.evmevex.eyuancomm.impl.ImplSdkProxy")
                .getConstructor(String::class.java)
                .newInstance(channelId)
        } catch (e: Exception) {
            Logger.e("createProxy failed: $e")
            null
        }
        return proxyInstance
    }

    fun invoke(methodName: String, paramTypes: Array<Class<*>>, args: Array<Any?>) {
        invokeWithResult(methodName, paramTypes, args)
    }

    /**
     * Errors, including one thrown by the target, are logged and give null.
     */
    fun invokeWithResult(methodName: String, paramTypes: Array<Class<*>>, args: Array<Any?>): Any? {
        val proxy = proxyInstance ?: return null
        return try {
            proxy.javaClass.getMethod(methodName, *paramTypes).invoke(proxy, *args)
        } catch (e: InvocationTargetException) {
            Logger.e("invoke $methodName failed: ${e.targetException}")
            null
        } catch (e: Exception) {
            Logger.e("invoke $methodName failed: $e")
            null
        }
    }
}
