package cn.evmevex.support.permission;

import java.util.List;

public interface IPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);

    /** The request is over, whatever its answer. */
    void onProxyFinish();
}
