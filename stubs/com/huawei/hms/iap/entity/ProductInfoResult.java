// Stand-in for HUAWEI IAP: com.huawei.hms.iap.entity.ProductInfoResult (the project does not read it).
package com.huawei.hms.iap.entity;

public class ProductInfoResult {
}
