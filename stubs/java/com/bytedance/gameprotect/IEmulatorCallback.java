/*
 * Stand-in for GameProtect's emulator-check callback (the GameProtect anti-cheat SDK is absent here).
 */
package com.bytedance.gameprotect;

public interface IEmulatorCallback {
    void OnSuccess(boolean isEmulator, String channel);

    void OnFailure(String error);
}
