package cn.org.bjca.anysign.android.api.core;

/**
 * 工具类，仅供内部使用
 */
class SignRuleSwitchMap {

}
