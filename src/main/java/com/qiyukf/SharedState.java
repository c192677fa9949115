/*
 * Exposes one eagerly created instance, shared across the process through getInstance.
 */
package com.qiyukf;

public class SharedState extends SingletonBase {
    private static final SharedState INSTANCE = new SharedState();

    public static SharedState getInstance() {
        return INSTANCE;
    }
}
