// Stand-in for the vivo union SDK: com.vivo.unionpay.sdk.open.VivoRoleInfo (the project passes an empty one).
package com.vivo.unionpay.sdk.open;

public class VivoRoleInfo {
}
