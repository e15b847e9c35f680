/*
 * Remote-control keys; PCShare.sendKey maps each one to the code it sends the TV.
 */
package com.syvovio.pc;

/**
 * PCShare.sendKey方法有名称表示的参数
 */
enum RemoteKey {

	/**增大电视的音量*/
	KEY_VOL_ADD,
	/**减小电视的音量*/
	KEY_VOL_SUB,

	KEY_EXIT,
	KEY_LEFT,
	KEY_RIGHT,
	KEY_OK,
	KEY_UP,
	KEY_DOWN,
}
