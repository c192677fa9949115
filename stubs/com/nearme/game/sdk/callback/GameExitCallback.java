// Stand-in for the OPPO game SDK: the exit callback given to GameCenterSDK.onExit.
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
    void exitGame();
}
