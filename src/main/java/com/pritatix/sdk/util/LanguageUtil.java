/*
 * Works out which language code the SDK should use. getLanguageCode first reads a code saved
 * earlier in SharedPreferences through getLastTimeLanguageCode. Only when that is blank does it
 * fall back to getSdkSysLanguageCode, which maps the device's first locale onto the SDK's code
 * set. Both helpers return "" instead of throwing.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class LanguageUtil {

    /**
     * 获取语言代码
     * */
    public static String getLanguageCode(Context mContext){
        /*读取之前存储的语言code*/
        String languageType = getLastTimeLanguageCode(mContext);

        /*判断之前是否存储过*/
        if (PreCheck.isAnyBlank(languageType)){
            // A saved choice always takes priority, so changing the device locale only has an
            // effect until the user picks a language and it is stored.
            languageType = getSdkSysLanguageCode(mContext);
        }
        return languageType;
    }

    /**
     * 获取语言代码
     * */
    public static String getSdkSysLanguageCode(Context context) {
        // "" is also the result when the locale is null or any step throws, so callers must treat
        // an empty code as unknown.
        String resultLang = "";
        if (context == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "context不能为空");
            return resultLang;
        }
        try {
            //系统语言代码
            Locale locale;
            // From API 24 the configuration holds a locale list, and only its first, preferred
            // entry is used. The older single locale field serves earlier versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            if (null != locale) {
                // Builds a language-country string such as "zh-TW", which is lowercased to "zh-tw"
                // below. A locale with no country gives "zh-", which the zh-CN check matches
                // exactly.
                String sysLang = locale.getLanguage() + "-" + locale.getCountry();
                if (!PreCheck.isAnyBlank(sysLang)) {
                    sysLang = sysLang.toLowerCase();
                    //处理系统语言
                    /**
                     *
                     * 系统语言代码转换为SDK使用的语言代码
                     * 系统语言:   zh_TW  ==》 zh-TW
                     * 系统语言:   zh_CN  ==》 zh-CN
                     * 系统语言:   zh_HK  ==》 zh-HK
                     * 系统语言:   zh_MO  ==》 zh-MO
                     * 系统语言:   zh_SG  ==》 zh-SG
                     * 系统语言:   pt_BR  ==》 pt-BR
                     * 系统语言:   其它  ==》 取 - 之前的
                     *
                     * */
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "getSdkSysLanguageCode===sysLang转小写=" + sysLang);
                    String languageScriptStr = "";
                    if (sysLang.startsWith("zh")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The script comes from Locale.getDefault(), not from the context's
                            // configuration. Because the Hans test runs before the region tests, a
                            // simplified-script locale such as zh-HK with Hans resolves to zh-CN.
                            languageScriptStr = Locale.getDefault().getScript();//将Locale的属性以String返回此语言环境的以下扩展之一：Hans表示简体中文。
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "getSdkSysLanguageCode===script=" + languageScriptStr);
                        }
                        //中国大陆
                        if (sysLang.contains("-cn") || "zh-".equals(sysLang) || "Hans".equals(languageScriptStr)) {
                            // The region tests use contains on the whole lowercased string, and
                            // only the cn test includes the dash.
                            resultLang = "zh-CN";
                        } else if (sysLang.contains("hk")) {//港澳特别行政区
                            resultLang = "zh-HK";
                        } else if (sysLang.contains("mo")) {//港澳特别行政区
                            resultLang = "zh-MO";
                        } else if (sysLang.contains("sg")) {//新加坡
                            resultLang = "zh-SG";
                        } else {
                            // Any other Chinese locale becomes zh-TW.
                            resultLang = "zh-TW";
                        }
                    } else if (sysLang.startsWith("pt")) {
                        //针对ptBR
                        if ("pt-br".equals(sysLang)) {
                            resultLang = "pt-BR";
                        } else {
                            resultLang = "pt";
                        }
                    } else {
                        // Keeps only the language part, so "en-us" becomes "en" and "fr-" becomes
                        // "fr".
                        String[] langStrArray = sysLang.split("-");
                        if (langStrArray != null && langStrArray.length > 0) {
                            resultLang = langStrArray[0];
                        }
                    }
                }
            }
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "getSdkSysLanguageCode===langCode=" + resultLang);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultLang;
    }

    /**
     * 获取上一次存储的语言code
     * */
    public static String getLastTimeLanguageCode(Context context){
        String languageType = "";
        try {
            // Reads key LANGUAGE_CHOOSE_TYPE from "localization_language_tags_file". Returns "" if
            // the key is absent or the read throws.
            languageType = (String) SharedPreferencesUtil.get(context, "localization_language_tags_file", LocalLanguageUtil.LANGUAGE_CHOOSE_TYPE, "");
        } catch (Exception e){
            e.printStackTrace();
        }
        return languageType;
    }
}
