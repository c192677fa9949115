/*
 * Parses the floating-button configuration JSON into a FloatConfig that holds top-level switch and
 * icon fields plus eight per-entry sub-configs. FloatConfig.parse first fills every lateinit
 * sub-config with a default instance. It then overwrites scalars and sub-configs only for keys
 * that hasJsonKey reports, handing nested objects to BaseConfig.parse or GmConfig.parse. Absent
 * keys therefore leave 0 and empty strings. A FloatConfig built with its constructor instead of
 * parse has unset sub-configs, and reading any of them throws.
 */
package cn.evmevex.eyuancomm.core.entity.bean

import cn.evmevex.support.JsonUtils.hasJsonKey

import org.json.JSONObject

class FloatConfig {

    var cfgS = 0

    /**
     * 会员基本信息
     */
    lateinit var memberCfg: BaseConfig

    lateinit var gifCfg: BaseConfig

    /**
     * GM服务基本信息
     */
    lateinit var gmCfg: GmConfig

    /**
     * 充值基本信息
     */
    lateinit var chargeCfg: BaseConfig

    /**
     * 邀请基本信息
     */
    lateinit var inviteCfg: BaseConfig

    /**
     * 登出基本信息
     */
    lateinit var logoutCfg: BaseConfig

    /**
     * 邮件基本信息
     */
    lateinit var emailCfg: BaseConfig

    lateinit var sale_cfg: BaseConfig

    /**
     * 悬浮球图
     */
    var floatIconLine = ""

    /**
     * 悬浮球左侧图
     */
    var floatIconLeftLine = ""

    /**
     * 悬浮球右侧图
     */
    var floatIconRightLine = ""


    /**
     * Open so that GmConfig can add its service line while sharing the cfg_s, icon_line and line
     * fields.
     */
    open class BaseConfig {
        var cfgS = 0
        var iconLine = ""
        var line = ""

        companion object {
            /**
             * Each key is copied only if present. getInt and getString throw JSONException when a
             * present value cannot be converted, and nothing in these parse methods catches it, so
             * the exception leaves parse.
             */
            fun parse(cfg: JSONObject): BaseConfig {
                val config = BaseConfig()

                if (hasJsonKey(cfg, "cfg_s")) {
                    config.cfgS = cfg.getInt("cfg_s")
                }

                if (hasJsonKey(cfg, "icon_line")) {
                    config.iconLine = cfg.getString("icon_line")
                }

                if (hasJsonKey(cfg, "line")) {
                    config.line = cfg.getString("line")
                }

                return config
            }
        }
    }

    class GmConfig : BaseConfig() {
        var serviceLine = ""

        companion object {
            /**
             * Repeats the BaseConfig field reads instead of calling BaseConfig.parse, which would
             * return a plain BaseConfig rather than a GmConfig that can hold serviceLine.
             */
            fun parse(cfg: JSONObject): GmConfig {
                val config = GmConfig()

                if (hasJsonKey(cfg, "cfg_s")) {
                    config.cfgS = cfg.getInt("cfg_s")
                }

                if (hasJsonKey(cfg, "icon_line")) {
                    config.iconLine = cfg.getString("icon_line")
                }

                if (hasJsonKey(cfg, "line")) {
                    config.line = cfg.getString("line")
                }

                if (hasJsonKey(cfg, "service_line")) {
                    config.serviceLine = cfg.getString("service_line")
                }

                return config
            }
        }
    }

    companion object {
        fun parse(floatCfg: JSONObject): FloatConfig {
            val config = FloatConfig()

            // Defaults are assigned first so every lateinit property is initialised even when its
            // key is missing. For example, {"cfg_s":1,"member_cfg":{"line":"x"}} yields cfgS 1,
            // memberCfg.line "x" with memberCfg.cfgS 0, and default configs for the other seven.
            config.memberCfg = BaseConfig()
            config.gifCfg = BaseConfig()
            config.gmCfg = GmConfig()
            config.chargeCfg = BaseConfig()
            config.inviteCfg = BaseConfig()
            config.logoutCfg = BaseConfig()
            config.emailCfg = BaseConfig()
            config.sale_cfg = BaseConfig()

            if (hasJsonKey(floatCfg, "cfg_s")) {
                config.cfgS = floatCfg.getInt("cfg_s")
            }
            if (hasJsonKey(floatCfg, "float_icon_line")) {
                config.floatIconLine = floatCfg.getString("float_icon_line")
            }
            if (hasJsonKey(floatCfg, "float_icon_left_line")) {
                config.floatIconLeftLine = floatCfg.getString("float_icon_left_line")
            }
            if (hasJsonKey(floatCfg, "float_icon_right_line")) {
                config.floatIconRightLine = floatCfg.getString("float_icon_right_line")
            }

            if (hasJsonKey(floatCfg, "member_cfg")) {
                // getJSONObject throws if member_cfg holds anything other than an object; the same
                // applies to each nested key below.
                val jsonObject = floatCfg.getJSONObject("member_cfg")
                config.memberCfg = BaseConfig.parse(jsonObject)
            }

            if (hasJsonKey(floatCfg, "gif_cfg")) {
                val jsonObject = floatCfg.getJSONObject("gif_cfg")
                config.gifCfg = BaseConfig.parse(jsonObject)
            }

            if (hasJsonKey(floatCfg, "gm_cfg")) {
                val jsonObject = floatCfg.getJSONObject("gm_cfg")
                // gm_cfg is the only sub-config parsed as GmConfig, so its service_line is kept.
                config.gmCfg = GmConfig.parse(jsonObject)
            }

            if (hasJsonKey(floatCfg, "charge_cfg")) {
                val jsonObject = floatCfg.getJSONObject("charge_cfg")
                config.chargeCfg = BaseConfig.parse(jsonObject)
            }

            if (hasJsonKey(floatCfg, "invite_cfg")) {
                val jsonObject = floatCfg.getJSONObject("invite_cfg")
                config.inviteCfg = BaseConfig.parse(jsonObject)
            }

            if (hasJsonKey(floatCfg, "logout_cfg")) {
                val jsonObject = floatCfg.getJSONObject("logout_cfg")
                config.logoutCfg = BaseConfig.parse(jsonObject)
            }

            if (hasJsonKey(floatCfg, "email_cfg")) {
                val jsonObject = floatCfg.getJSONObject("email_cfg")
                config.emailCfg = BaseConfig.parse(jsonObject)
            }

            if (hasJsonKey(floatCfg, "sale_cfg")) {
                val jsonObject = floatCfg.getJSONObject("sale_cfg")
                config.sale_cfg = BaseConfig.parse(jsonObject)
            }
            return config
        }
    }
}
