/*
 * Handles a history-message response by turning each returned property block into a
 * ChatHistoryRecord and saving the batch to MessageHistoryStore under the account of the request
 * that produced the command.
 */
package com.qiyukf;

import java.util.ArrayList;
import java.util.List;

public class HistoryMessageHandler extends ProtocolHandler {

    @Override
    public void handleMessages(BaseCommand baseCommand) {

        ArrayList<ChatHistoryRecord> records = new ArrayList<ChatHistoryRecord>();

        // The request that produced this command is looked up through the dispatcher and cast to
        // AccountInfo to get the account to store under.
        AccountInfo account = (AccountInfo) RequestDispatcher.getInstance().findRequest(baseCommand);
        String storeAccount = account.getAccount();

        // On failure the loop is skipped, and an empty list is still saved for that account.
        if (baseCommand.isSuccess()) {
            HistoryMessageResponse hisResponse = (HistoryMessageResponse) baseCommand;
            // Every record gets this same recipient, mapped from the session target.
            String to = com.qiyukf.nimlib.AccountMapper.toAccount(hisResponse.getSession().getTarget());
            List<PacketReader> readerList = hisResponse.getProperties();
            for (PacketReader reader : readerList) {
                ChatHistoryRecord record = new ChatHistoryRecord();
                record.setContent(reader.getString(3));
                record.setFromAccount(reader.getString(2));
                record.setMessageId(reader.getString(1));
                record.setType(reader.getInteger(4));
                record.setTime(reader.getLong(7));
                record.setAttach(reader.getString(8));
                record.setExt(reader.getString(9));
                record.setToAccount(to);
                records.add(record);
            }
        }

        MessageHistoryStore.getInstance().save(storeAccount, records);
    }

}
