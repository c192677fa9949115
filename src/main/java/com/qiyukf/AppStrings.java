/*
 * Empty subclass of NimStrings; it adds no members and overrides nothing.
 */
package com.qiyukf;

import com.qiyukf.nimlib.sdk.NimStrings;

public class AppStrings extends NimStrings {
}
