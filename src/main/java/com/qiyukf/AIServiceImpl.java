/*
 * Implements the AI service by building tagged PacketReader payloads and sending them through the
 * RequestDispatcher singleton. Each request method returns null; results and errors reach the
 * caller through the callback from getCallback(), which gets code 414 when parameters fail
 * validation. Request IDs are tracked in RequestIdCache: a model call is refused if its ID is
 * already marked used, the ID is added only after a successful response, and a successful stream
 * stop updates the cache entry for that ID.
 */
package com.qiyukf;

import com.qiyukf.nimlib.sdk.InvocationFuture;
import com.qiyukf.nimlib.sdk.ai.NIMAIListener;
import com.qiyukf.nimlib.sdk.ai.NIMAIService;
import com.qiyukf.nimlib.sdk.ai.config.NIMProxyAICallAntispamConfig;
import com.qiyukf.nimlib.sdk.ai.model.NIMAIUser;
import com.qiyukf.nimlib.sdk.ai.params.NIMAIModelStreamCallStopParams;
import com.qiyukf.nimlib.sdk.ai.params.NIMProxyAIModelCallParams;

import java.util.List;

public class AIServiceImpl extends BaseService implements NIMAIService {
    @Override
    public void addAIListener(NIMAIListener listener) {
        // Listeners are kept in AIListenerRegistry, not in this instance.
        AIListenerRegistry.addListener(listener);
    }

    @Override
    public void removeAIListener(NIMAIListener listener) {
        AIListenerRegistry.removeListener(listener);
    }

    @Override
    public InvocationFuture<List<NIMAIUser>> getAIUserList() {
        // The task gets an empty PacketReader, so the user list request carries no tagged fields.
        AIUserListTask task = new AIUserListTask(new PacketReader());
        task.setCallback(getCallback());
        RequestDispatcher.getInstance().dispatch(task, Priority.NORMAL);
        return null;
    }

    @Override
    public InvocationFuture<Void> proxyAIModelCall(NIMProxyAIModelCallParams params) {
        // A null or invalid params object is rejected before the request ID is checked, so the
        // cache is never consulted for it.
        if (params == null || !params.isValid()) {
            LogUtil.error("NIMAIService", "proxyAIModelCall params is invalid");
            getCallback().setCode(414).send();
            return null;
        }

        String requestId = params.getRequestId();
        // A reused request ID fails with 414 without dispatching anything.
        if (RequestIdCache.getInstance().isUsed(requestId)) {
            LogUtil.error("NIMAIService", "proxyAIModelCall requestId has used,requestId = " + requestId);
            getCallback().setCode(414).send();
            return null;
        }

        PacketReader reader = new PacketReader();
        reader.set(1, params.getAccountId());
        reader.set(3, params.getRequestId());
        reader.set(4, AIProtocolTransfer.contentToJson(params.getContent()));
        reader.set(2, AIProtocolTransfer.messagesToJson(params.getMessages()));
        reader.set(5, params.getPromptVariables());
        reader.set(6, AIProtocolTransfer.configToJson(params.getModelConfigParams()));

        // Tags 7 and 8 are set only when an antispam config is given; booleans are sent as 1 or 0.
        NIMProxyAICallAntispamConfig antispamConfig = params.getAntispamConfig();
        if (antispamConfig != null) {
            reader.set(7, antispamConfig.getAntispamBusinessId());
            reader.set(8, antispamConfig.isAntispamEnabled() ? 1 : 0);
        }
        reader.set(9, params.isAIStream() ? 1 : 0);
        AIModelCallRequest request = new AIModelCallRequest(reader);
        request.setCallback(getCallback());
        RequestDispatcher.getInstance().dispatch(new ResponseCallback(request) {
            @Override
            public void onResponse(BaseCommand command) {
                if (command.isSuccess()) {
                    // Marking the ID as used only on success lets a failed call be retried with
                    // the same request ID.
                    RequestIdCache.getInstance().add(requestId);
                }
            }
        });
        return null;
    }

    @Override
    public InvocationFuture<Void> stopAIModelStreamCall(NIMAIModelStreamCallStopParams params) {
        if (params == null) {
            LogUtil.error("NIMAIService", "stopAIModelStreamCall params is null");
            getCallback().setCode(414).send();
            return null;
        }
        if (!params.isValid()) {
            LogUtil.error("NIMAIService", "stopAIModelStreamCall params is invalid");
            getCallback().setCode(414).send();
            return null;
        }

        String requestId = params.getRequestId();
        PacketReader reader = new PacketReader();
        reader.set(2, requestId);
        reader.set(4, AccountUtils.getCurrentAccount());
        // The stop request uses its own tag numbers: 2 for the request ID, 4 for the current
        // account, 3 for the chunk type and 6 for the account from params.
        reader.set(3, AIStreamChunkType.AI_STREAM_CHUNK_TYPE_AGENT.getValue());
        reader.set(6, params.getAccountId());
        AIStreamStopRequest request = new AIStreamStopRequest(reader);
        request.setCallback(getCallback());
        RequestDispatcher.getInstance().dispatch(new ResponseCallback(request) {
            @Override
            public void onResponse(BaseCommand command) {
                if (command.isSuccess()) {
                    // On success the cache entry for this ID goes through cancel, remove, complete
                    // and clear, in that order.
                    RequestIdCache.getInstance().cancel(requestId);
                    RequestIdCache.getInstance().remove(requestId);
                    RequestIdCache.getInstance().complete(requestId);
                    RequestIdCache.getInstance().clear(requestId);
                }
            }
        });
        return null;
    }
}
