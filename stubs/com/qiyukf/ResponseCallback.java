// Stand-in for the Qiyu SDK's handler of the response to one request.
package com.qiyukf;

public abstract class ResponseCallback {
    final AIUserListTask request;

    public ResponseCallback(AIUserListTask request) {
        this.request = request;
    }

    public abstract void onResponse(BaseCommand command);
}
