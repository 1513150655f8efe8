/*
 * Listener that receives a pushed object. It is passed together with a message to writeAndFlush.
 */
package com.quavinor.push.callback;

public interface ControlCallback {

	void OnPush(Object object);
}
