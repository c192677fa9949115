// Stand-in for the Qiyu SDK's registry of AI listeners.
package com.qiyukf;

import com.qiyukf.nimlib.sdk.ai.NIMAIListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adds listeners to one shared list, duplicates kept.
 */
public class AIListenerRegistry {
    static final List<NIMAIListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addListener(NIMAIListener listener) {
        LISTENERS.add(listener);
    }

    public static void removeListener(NIMAIListener listener) {
        LISTENERS.remove(listener);
    }
}
