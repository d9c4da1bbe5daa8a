/*
 * States of the tire-pressure module exchange. Each constant holds the bytes that sendCmdToDevice
 * writes, and TPMSDevice keeps the last one sent to choose how the next reply is read.
 * CMD_RELOAD_PROGRAM_CHECK and CMD_CONTINUE_DOWNLOAD_SDK are assigned to tpmsCmd directly instead
 * of being sent.
 */
package com.jallalor.mds.sdk.tpms;

public enum TpmsCmd {

	/**
	 * 空状态
	 */
	CMD_NULL(new byte[] {}),
	/**
	 * 内置胎压控制器读取返回包
	 */
	CMD_INNER_IDLE(new byte[] {}),
	/**
	 * 外置胎压控制器读取返回包
	 */
	CMD_OUTSIDE_IDLE(new byte[] {}),
	/**
	 * 读取设备当前搭载板程序
	 */
	CMD_READ_INFO(new byte[] {}),
	/**
	 * 重新上电指令:此指令是通信指令，发送此指令后，总线上TPMS模块，进入引导区。后续可以通过 ASCII_M进行控制
	 */
	CMD_UPDATE(new byte[] {}),
	/**
	 * 休眠指令:此指令是通信指令，发送此指令后，通信切换到tpms模块，从而使上位机可以通过tpms模块 所在通道执行相应功能 *
	 */
	CMD_AA(new byte[] {}),
	/**
	 * 复位指令:此指令是通信指令，发送此指令后，通信切换到tpms模块，从而使上位机可以通过tpms模块 所在通道执行相应功能 *
	 */
	CMD_RESTART(new byte[] {}),
	/**
	 * CPU 强制进入通信指令:此指令是通信指令，发送此指令后，通信切换到tpms模块，从而使上位机可以通过tpms模块
	 * 所在通道执行相应功能 *
	 */
	CMD_BLUETOOTH_COMMUNICATION_FORCE(new byte[] {}),
	/**
	 * 开始下载内置模块SDK
	 */
	CMD_START_DOWNLOAD_SDK(new byte[] {}),

	/**
	 * 开始下载内置模块APP
	 */
	CMD_START_DOWNLOAD_APP(new byte[] {}),
	/**
	 * 停止Bootloader APP指令:
	 * 此指令是系统指令，发送此指令后，总线上TPMS模块，进入引导区或蓝牙正常APP区。由蓝牙ID区域决定 *
	 */
	CMD_RELOAD_PROGRAM(new byte[] {}),

	/**
	 * State after a success reply to CMD_RELOAD_PROGRAM; the next reply decides between success
	 * and failure.
	 */
	CMD_RELOAD_PROGRAM_CHECK(new byte[] {}),
	/**
	 * 内置模块SDK下载中
	 */
	CMD_CONTINUE_DOWNLOAD_SDK(new byte[] {}),
	/**
	 * 内置模块APP下载中
	 */
	CMD_CONTINUE_DOWNLOAD_APP(new byte[] {});
	private byte[] cmdDatas;

	TpmsCmd(byte[] bytes) {
		this.cmdDatas = bytes;
	}

	/**
	 * Returns the stored array itself, so callers share it.
	 */
	public byte[] getCmdDatas() {
		return cmdDatas;
	}
}
