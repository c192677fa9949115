// Stand-in for HUAWEI IAP: com.huawei.hms.iap.entity.IsEnvReadyResult (IAP can be used).
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
