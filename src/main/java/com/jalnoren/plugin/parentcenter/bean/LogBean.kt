package com.jalnoren.plugin.parentcenter.bean

/**
 * 学习日志的一条：type 0 打开游戏、1 关闭游戏、其它为事件；time 为毫秒
 */
data class LogBean(var type: Int, var time: Long, var logMessage: String)
