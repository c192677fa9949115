// Stand-in for the Qiyu SDK's response carrying history messages, one packet property each.
package com.qiyukf;

import java.util.List;

public abstract class HistoryMessageResponse extends BaseCommand {
    public abstract List<PacketReader> getProperties();
}
