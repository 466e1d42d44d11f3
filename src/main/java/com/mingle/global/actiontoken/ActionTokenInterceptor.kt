/*
 * Computes a signature header for outgoing OkHttp requests whose path matches one of the
 * configured action settings. intercept hands each request to parseActionSetting. That method
 * strips the server address to get the path and picks the first matching setting. It then collects
 * that setting's parameter values from the JSON body and the query string and joins them into one
 * data string. The device id is taken from either source. TokenSigner hashes the setting's method
 * and path, the device id, the data string and the salt, and the result is sent as the
 * Action-Token header.
 */
package com.mingle.global.actiontoken

import com.mingle.global.model.ActionTokenSetting
import com.mingle.global.tokenhash.TokenSigner
import java.net.URLDecoder
import java.util.Stack
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

class ActionTokenInterceptor(private val serverAddress: String, private val salt: String, private val actionTokenSettings:List<ActionTokenSetting>) : Interceptor {

    private fun parseActionSetting(address: String, request :Request, settings: List<ActionTokenSetting>):ActionSettingParam {
        var path : String? = null
        var deviceID: String? = null
        var parsedData: String? = null
        val url = request.url().toString()
        val queryStartIndex = url.indexOf("?")
        var query: String = ""
        if (queryStartIndex >= 0) {
            path = url.substring(address.length + 1, queryStartIndex)
            query = url.substring(queryStartIndex + 1)
        } else {
            path = url.substring(address.length + 1)
        }
        val setting = findMatchingSetting(settings, path)
        if (setting != null) {
            val paramTable = LinkedHashMap<String, String>()
            request.body()?.run {
                val buffer = Buffer()
                this.writeTo(buffer)
                val jsonString = buffer.readUtf8()
                jsonString?.run{
                    val params = parseJsonParams(this, setting.paramKeys)
                    // Body values go in first, so a query parameter with the same key overwrites
                    // the body value.
                    paramTable.putAll(params.second)
                    if(params.first != null){
                        deviceID = params.first
                    }
                }
            }
            val queryParams = parseQueryParams(query, setting.paramKeys)
            paramTable.putAll(queryParams.second)
            // A device id found in the query takes precedence over one found in the body.
            if(queryParams.first != null){
                deviceID = queryParams.first
            }
            val queryList = mutableListOf<String>()
            // Values follow the order of paramKeys, and a key that was not found becomes an empty
            // segment. For example, keys [a, b, c] with only a=1 and c=2 give "1//2".
            setting.paramKeys.forEach {
                queryList.add(paramTable[it] ?: "")
            }
            parsedData = queryList.joinToString("/")
            return ActionSettingParam(setting, path, deviceID, parsedData)
        }
        return ActionSettingParam(null, null, null, null)
    }

    private fun findMatchingSetting(settings: List<ActionTokenSetting>, path: String): ActionTokenSetting? {
        return settings.firstOrNull { it.matches(path) }
    }

    /**
     * Returns the device id and a map of allowed keys to text values. A device_id or user_identity
     * key at any depth sets the id, and a later one overwrites an earlier one. If parsing fails,
     * the stack trace is printed and whatever was collected before the failure is returned.
     */
    private fun parseJsonParams(jsonString: String, allowedParams: List<String>): Pair<String?, Map<String, String>> {
        var deviceID: String? = null
        val parsedParams = mutableMapOf<String, String>()
        try {
            if (jsonString.isNotEmpty()) {
                val jsonObject = JSONObject(jsonString)
                // nested objects are walked depth-first through the stack
                val stack = Stack<JSONObject>()
                stack.add(jsonObject)
                while (!stack.isEmpty()) {
                    val currentObject = stack.pop()
                    for (key in currentObject.keys()) {
                        if("device_id" == key || "user_identity" == key){
                            deviceID = currentObject.get(key).toString()
                        }
                        if (allowedParams.contains(key)) {
                            // Array items are taken as text, numbers too; items are sorted so
                            // order does not change the value.
                            if (currentObject.get(key) is JSONArray) {
                                val array = currentObject.get(key) as JSONArray
                                // Empty arrays add no entry. Sorting is by text, so [10, 9]
                                // becomes "10,9".
                                if (array.length() > 0) {
                                    val list = ArrayList<String>()
                                    for(index in 0 until array.length()){
                                        list.add(array.get(index).toString())
                                    }
                                    list.sort()
                                    parsedParams[key] = list.joinToString(separator = ",")
                                }
                            } else if (currentObject.get(key) is JSONObject) {
                                // A nested object is only walked when its own key is an allowed
                                // parameter.
                                stack.push(currentObject.get(key) as JSONObject)
                            } else {
                                parsedParams[key] = currentObject.get(key).toString()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Pair(deviceID, parsedParams)
    }


    /**
     * Pairs without "=" are skipped, and so is the single empty piece an empty query splits into.
     * "[]" is removed from keys, so ids[]=3&ids[]=1 gives ids = "1,3". Repeated values are sorted
     * by text and joined with commas.
     */
    private fun parseQueryParams(query: String, allowedParams: List<String>): Pair<String?, Map<String, String>> {
        var deviceID: String? = null
        val parsedParams = mutableMapOf<String, String>()
        val queryParams = query.split("&")
        val dataHashMap = LinkedHashMap<String, MutableList<String>>()
        queryParams.forEach { param ->
            val equalsIndex = param.indexOf("=")
            if (equalsIndex >=0 ) {
                val key = URLDecoder.decode(param.subSequence(0,equalsIndex).toString(), "UTF-8").replace("[]", "")
                if("device_id" == key || "user_identity" == key){
                    deviceID = URLDecoder.decode(param.substring(equalsIndex + 1), "UTF-8")
                }
                if (allowedParams.contains(key)) {
                    if (!dataHashMap.containsKey(key)) {
                        dataHashMap[key] = mutableListOf()
                    }
                    val value = param.substring(equalsIndex + 1)
                    val decodeValue = URLDecoder.decode(value, "UTF-8")
                    decodeValue?.run {
                        dataHashMap[key]?.add(this)
                    }
                }
            }
        }
        dataHashMap.forEach {
            if(it.value.size > 0){
                val dataList = ArrayList<String>()
                it.value.forEach {
                    dataList.add(it)
                }
                dataList.sort()
                parsedParams[it.key] = dataList.joinToString(separator = ",")
            }
        }
        return Pair(deviceID, parsedParams)
    }

    /**
     * Both a matched setting and an unmatched request are reported through this holder. Equality
     * and hash cover all four fields.
     */
    class ActionSettingParam(
        val setting: ActionTokenSetting?,
        val path: String?,
        val deviceId: String?,
        val parsedData: String?,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ActionSettingParam) return false

            if (setting != other.setting) return false
            if (path != other.path) return false
            if (deviceId != other.deviceId) return false
            if (parsedData != other.parsedData) return false

            return true
        }

        override fun hashCode(): Int {
            var result = setting?.hashCode() ?: 0
            result = 31 * result + (path?.hashCode() ?: 0)
            result = 31 * result + (deviceId?.hashCode() ?: 0)
            result = 31 * result + (parsedData?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ActionSettingParam(setting=$setting, path=$path, deviceId=$deviceId, parsedData=$parsedData)"
        }
    }


    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val actionSettingParam = parseActionSetting(serverAddress, request, actionTokenSettings)
        // Requests with no matching setting are passed on unchanged.
        if(actionSettingParam.setting != null){
            val builder = request.newBuilder()
            // The signed method string is the setting's method, a slash, then the path without the
            // server address.
            val hash = TokenSigner.sign(salt,actionSettingParam.setting.method+"/"+ actionSettingParam.path, actionSettingParam.deviceId, actionSettingParam.parsedData)
            builder.header("Action-Token", hash)
            request = builder.build()
        }
        return chain.proceed(request)
    }
}
