// Stand-in for the TikTok Business SDK's EventName: the standard events, with the names they are reported under.
package com.tiktok.appevents.base;

public enum EventName {
    ACHIEVE_LEVEL("AchieveLevel"),
    COMPLETE_TUTORIAL("CompleteTutorial"),
    UNLOCK_ACHIEVEMENT("UnlockAchievement"),
    JOIN_GROUP("JoinGroup"),
    CREATE_GROUP("CreateGroup"),
    SPEND_CREDITS("SpendCredits"),
    CREATE_ROLE("CreateRole"),
    LOGIN("Login"),
    REGISTRATION("Registration"),
    LAUNCH_APP("LaunchAPP");

    private final String eventName;

    EventName(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return eventName;
    }
}
