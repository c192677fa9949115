// Stand-in for the Qiyu SDK's session account kept with a time by com.qiyukf.TimedAccount (obfuscated com.qiyukf.nimlib.session.a).
package com.qiyukf.nimlib.session;

import java.io.Serializable;

public class a_2 implements Serializable {
}
