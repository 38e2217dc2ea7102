/*
 * Supported languages, each with the language tag sent to the recognizers.
 */
package com.cy.sts.lang

enum class RegionLang(val tag: String) {
    ZH_CN("cmn-Hans-CN"),
    ZH_SICHUAN("zh-CN-x-sichuan"),
    EN_US("en-US")
}
