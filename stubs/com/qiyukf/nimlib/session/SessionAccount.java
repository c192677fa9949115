// Stand-in for the Qiyu SDK's session account kept with a time by com.qiyukf.TimedAccount.
package com.qiyukf.nimlib.session;

import java.io.Serializable;

public class SessionAccount implements Serializable {
}
