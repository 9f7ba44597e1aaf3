/*
 * Holds one soft-input update for the player; a() either calls access$7800 when clear is set or
 * passes a non-null string to native code, then reports closing separately.
 */
package com.unity3d.player;

final class UnityPlayerSoftInputTask extends UnityPlayer.c
{
  final UnityPlayer unityPlayer;

  final boolean clear;
  
  final String inputString;
  
  final int state;
  
  UnityPlayerSoftInputTask(UnityPlayer unityPlayer, boolean clear, String inputString, int state)
  {
    unityPlayer.super((byte) 0);
    this.unityPlayer = unityPlayer;
    this.clear = clear;
    this.inputString = inputString;
    this.state = state;
  }
  
  @Override
  public final void a()
  {
    // clear wins over inputString; with clear false and a null string, nothing is sent, yet the
    // state check below still runs.
    if (clear)
    {
      UnityPlayer.access$7800(unityPlayer);
    }
    else if (inputString != null)
    {
      unityPlayer.nativeSetInputString(inputString);
    }
    // a state of 1 means the soft input was closed
    if (state == 1) {
      unityPlayer.nativeSoftInputClosed();
    }
  }
}
