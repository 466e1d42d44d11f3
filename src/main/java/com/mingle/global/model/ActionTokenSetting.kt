package com.mingle.global.model

/**
 * One entry of the server's action_token_settings: requests whose path matches [path] are signed
 * with [method] and the values of [paramKeys]. In [path] a segment written as {name} or * stands
 * for any one segment, e.g. "v5/users/{user_id}/like".
 */
data class ActionTokenSetting(
    val method: String = "",
    val path: String = "",
    val paramKeys: List<String> = emptyList(),
) {
    fun matches(requestPath: String): Boolean {
        // Slashes at either end are ignored, so "/v5/users/7/like/" matches
        // "v5/users/{user_id}/like". The segment counts must still be equal.
        val pattern = path.trim('/').split("/")
        val segments = requestPath.trim('/').split("/")
        if (pattern.size != segments.size) return false
        return pattern.indices.all { i ->
            val p = pattern[i]
            // A wildcard never matches an empty segment, as in "a//b". Any other segment must
            // match exactly.
            p == segments[i] || ((p == "*" || (p.startsWith("{") && p.endsWith("}"))) && segments[i].isNotEmpty())
        }
    }
}
